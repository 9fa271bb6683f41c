/*
 * Parses a JPEG quantization-table segment from a stream into up to four 64-entry tables, indexed
 * by the id in each table's first byte. readTables reads the two-byte segment length, then
 * consumes tables until the bytes counted reach that length, passing each filled table to
 * JpegDecoder.scaleQuantTable. The tables persist between calls, so a later segment overwrites
 * only the ids it carries.
 */
package com.DraviVik;

import java.io.InputStream;

final class QuantTableLoader {

  private int[]      bitDepths;
  private int[] hasData;
  
  int[][]  tables;
  private JpegDecoder owner;
  private int length; 

  public QuantTableLoader (JpegDecoder decoder) {
      owner = decoder;
      bitDepths = new int[4];
      hasData = new int[4];
      tables = new int[4][64];

      hasData[0] = 0;
      hasData[1] = 0;
      hasData[2] = 0;
      hasData[3] = 0;
  }

  final int readTables (InputStream in) {
      int position=0,       
      tableID, 
      bitDepth;  


      length = JpegDecoder.readUnsignedShort(in);
      // The segment length counts its own two bytes, so position starts at 2.
      position=2;
      // One 8-bit table takes 65 bytes, so a segment holding two of them has length 2 + 65 + 65 =
      // 132, and the loop runs twice.
      while (position < length) {

          tableID = JpegDecoder.readByte(in);
          position++;
       
          // high nibble: precision, low nibble: table id
          bitDepth = tableID >> 4;
          tableID &= 15;

          // Ids 4 to 15 have no slot. Their 64 entries are still read, so the next table starts at
          // the right byte.
          if (tableID >= tables.length) {
              for (int j=0; j< 64; j++) {
                  if (bitDepth == 0) {
                      JpegDecoder.readByte(in);
                      position++;
                  }
                  else {
                      JpegDecoder.readUnsignedShort(in);
                      position+=2;
                  }
              }
              continue;
          }

          bitDepths[tableID] = bitDepth;

          if (bitDepths[tableID] == 0) {
              bitDepths[tableID] = 8;
          }
          else if (bitDepths[tableID] == 1) {
              bitDepths[tableID] = 16;
          }

          hasData[tableID] = 1;
          // Any precision other than 0 is read as two-byte entries.
          if (bitDepths[tableID] == 8) {
              for (int j=0; j< 64; j++) {
                  tables[tableID][j] = JpegDecoder.readByte(in);
                  position++;
              }
              JpegDecoder.scaleQuantTable(tables[tableID]);
          }
          else {
              for (int j=0; j< 64; j++) {
                  tables[tableID][j] = JpegDecoder.readUnsignedShort(in);
                  position+=2;
              }
              JpegDecoder.scaleQuantTable(tables[tableID]);

          }
      }
      return 1;

  }
}
