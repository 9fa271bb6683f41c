package com.DraviVik;

final class GridBuffer
{

    GridBuffer(JpegDecoder jpegdecoder)
    {
        owner = jpegdecoder;
    }

    LayoutBox items[];
    int cols;
    int rows;
    int selected;
    int offsetX;
    int offsetY;
    int count;
    final JpegDecoder owner;
}
