package com.DraviVik;

/**
 * Four edge values tied to the JpegDecoder passed in.
 */
final class LayoutBox {

    int top;
    int right;
    int left;
    int bottom;
    private JpegDecoder owner;

    LayoutBox(JpegDecoder jpegDecoder) {
        owner = jpegDecoder;
    }
}
