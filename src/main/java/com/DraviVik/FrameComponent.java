package com.DraviVik;

/**
 * A component of a JPEG frame header: its id, sampling factors and quantization table, tied to the
 * JpegDecoder passed in.
 */
final class FrameComponent {

    int horizontalSampling;
    int verticalSampling;
    int id;
    int quantTable;
    private JpegDecoder owner;

    FrameComponent(JpegDecoder jpegDecoder) {
        owner = jpegDecoder;
    }
}
