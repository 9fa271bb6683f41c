package com.DraviVik;

/**
 * Holds offset, rows and index, which start at zero, together with the decoder it was created
 * with.
 */
final class ScrollPosition {
   int offset;
   int rows;
   int index;
   private JpegDecoder source;

   ScrollPosition(JpegDecoder source) {
      this.source = source;
   }
}
