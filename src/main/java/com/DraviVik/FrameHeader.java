/*
 * Holds a JPEG frame header's marker, length, precision, dimensions and component list, tied to
 * its JpegDecoder.
 */
package com.DraviVik;

final class FrameHeader
{

    FrameHeader(JpegDecoder jpegdecoder)
    {
        owner = jpegdecoder;
    }

    FrameComponent components[];
    int marker;
    int length;
    int precision;
    int height;
    int width;
    int componentCount;
    final JpegDecoder owner;
}
