/*
 * Holds a JPEG scan header's fields: its components and their count, the segment length, the
 * spectral range and the approximation bits.
 */
package com.DraviVik;

final class ScanHeader
{

    ScanHeader(JpegDecoder jpegdecoder)
    {
        owner = jpegdecoder;
    }

    ScanComponent components[];
    int componentCount;
    int length;
    int spectralStart;
    int spectralEnd;
    int approximationHigh;
    int approximationLow;
    final JpegDecoder owner;
}
