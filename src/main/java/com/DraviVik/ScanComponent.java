package com.DraviVik;

/**
 * A component of a JPEG scan header: its DC table, AC table and component id, which start at
 * zero, together with the decoder it was created with.
 */
final class ScanComponent {
   int dcTable;
   int acTable;
   int componentId;
   private JpegDecoder source;

   ScanComponent(JpegDecoder source) {
      this.source = source;
   }
}
