package com.DraviVik;

final class GridCache
{

    GridCache(JpegDecoder jpegdecoder)
    {
        owner = jpegdecoder;
    }

    ScrollPosition cells[];
    int rows;
    int cols;
    int selected;
    int offsetX;
    int offsetY;
    int count;
    final JpegDecoder owner;
}
