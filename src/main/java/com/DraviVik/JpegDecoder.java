/*
 * Decodes a baseline JPEG stream and hands each decoded pixel, as packed ARGB, to a PixelListener.
 * decode walks the markers in order: it loads Huffman and quantization tables through the helper
 * loaders, reads the frame header and reports the image size, then for each scan binds tables to
 * scan positions. After that it repeatedly calls decodeScan to entropy-decode, dequantize and
 * inverse-transform one MCU into blockData, and outputPixels to convert it to RGB. decodeHuffman
 * and receiveAndExtend share the bit reader state (one-element bitBuffer and bitsLeft arrays), and
 * report a marker found inside entropy data as a return value of at least 0xFF00.
 */
package com.DraviVik;

import java.io.IOException;
import java.io.InputStream;

public final class JpegDecoder {
   /**
    * Indexed by the coefficient position k in stream order; gives the slot in coefficients that
    * decodeScan writes that coefficient to.
    */
   private static final int[] zigzagOrder = 
      {0, 5, 40, 16, 45, 2, 7, 42, 21, 56, 8, 61, 18, 47, 1, 4, 41,
       23, 58, 13, 32, 24, 37, 10, 63, 17, 44, 3, 6, 43, 20, 57, 15,
       34, 29, 48, 53, 26, 39, 9, 60, 19, 46, 22, 59, 12, 33, 31, 50,
       55, 25, 36, 11, 62, 14, 35, 28, 49, 52, 27, 38, 30, 51, 54};

   /**
    * Package-visible index table that scaleQuantTable uses to choose which quantization entries
    * each pass multiplies.
    */
   static final int[] naturalOrder = {0, 1, 5, 6, 14, 15, 27, 28, 2,
      4, 7, 13, 16, 26, 29, 42, 3, 8, 12, 17, 25, 30, 41, 43, 9, 11,
      18, 24, 31, 40, 44, 53, 10, 19, 23, 32, 39, 45, 52, 54, 20, 22,
      33, 38, 46, 51, 55, 60, 21, 34, 37, 47, 50, 56, 59, 61, 35, 36,
      48, 49, 57, 58, 62, 63};

   private int frameHeight;
   private int scanComponentCount;
   /**
    * Sampling factors of the frame component with id 1, checked to be 1 or 2; they set the MCU
    * size in pixels (8 times each factor) used by outputPixels.
    */
   private int horizontalFactor;
   private int verticalFactor;
   private int imageWidth;
   private int imageHeight;
   /**
    * Byte read after a 0xFF inside entropy-coded data; 0 means the 0xFF was a stuffed data byte
    * rather than a marker.
    */
   private int pendingMarker;
   /**
    * Indexed by position within the current scan, not by table id; decode fills one entry per scan
    * component.
    */
   private int[][] quantTables = new int[10][];
   private int[][] dcTables = new int[10][];
   private int[][] acTables = new int[10][];
   /**
    * Blocks per MCU for each scan position, the product of that component's horizontal and
    * vertical sampling.
    */
   private int[] blockCount = new int[10];
   /**
    * Either 0 or 9. While it is 9, a decode step that leaves bitsLeft below 9 returns the pending
    * marker instead of data and resets this to 0.
    */
   private int markerState = 0;
   /**
    * Number of MCUs between restart markers; 0 means the scan has none.
    */
   private int restartInterval = 0;
   /**
    * IDCT output for one MCU: [scan position][block][64 samples]; the block dimension of 4 caps
    * blockCount.
    */
   private int[][][] blockData;
   /**
    * Top-left pixel of the next MCU to be written; outputPixels moves it during and after each
    * MCU.
    */
   private int pixelX;
   private int pixelY;
   private int mcuCount;
   private int outputRow;
   /**
    * Dequantized coefficients of the block being decoded; cleared before every block and reused.
    */
   private int[] coefficients;
   private FrameHeader frameHeader;
   private ScanHeader scanHeader;
   private QuantTableLoader quantTableLoader;
   private HuffTableLoader huffTableLoader;
   /**
    * Lookup tables per table id 0..3, with [0] for DC and [1] for AC; 12800 entries are 50 pages
    * of 256, the first page direct and the rest reached through page pointers built by
    * buildHuffmanLookup.
    */
   int[][][] huffmanTables;

   public JpegDecoder() {
      this.blockData = new int[10][4][64];
      this.pixelX = 0;
      this.pixelY = 0;
      this.mcuCount = 0;
      this.outputRow = 0;
      this.coefficients = new int[64];
      this.frameHeader = new FrameHeader(this);
      this.scanHeader = new ScanHeader(this);
      this.quantTableLoader = new QuantTableLoader(this);
      this.huffTableLoader = new HuffTableLoader(this);
      this.huffmanTables = new int[4][2][12800];
   }

   /**
    * Reads size bits and sign-extends them as a JPEG coefficient; size 0 yields 0. If a pending
    * marker is reached first, returns (0xFF00 | marker) << 8 instead of a value.
    */
   private int receiveAndExtend(InputStream in, int size, int[] bitBuffer, int[] bitsLeft) {
      int value;
      if (size == 0) {
         value = 0;
      } else {
         // Reserve the bits first; a non-negative remainder means they are already in bitBuffer.
         bitsLeft[0] -= size;
         if (bitsLeft[0] >= 0) {
            if (bitsLeft[0] < this.markerState) {
               this.markerState = 0;
               return (this.pendingMarker | 0xff00) << 8;
            }

            value = bitBuffer[0] >> bitsLeft[0];
            // Keep only the unread low bits; for bitsLeft 3 the mask is 65535 >> 13 = 7.
            bitBuffer[0] &= 65535 >> 16 - bitsLeft[0];
         } else {
            // Not enough bits: shift in one byte, and a second one below if still short, since
            // size can exceed 8.
            bitBuffer[0] <<= 8;
            int first = readByte(in);
            // A 0xFF is followed by a byte that tells a stuffed 0xFF (0) from a marker; the 0xFF
            // itself is still merged as data.
            if (first == 255) {
               this.pendingMarker = readByte(in);
               if (this.pendingMarker != 0) {
                  this.markerState = 9;
               }
            }

            bitBuffer[0] = first | bitBuffer[0];
            bitsLeft[0] += 8;
            if (bitsLeft[0] < 0) {
               if (this.markerState != 0) {
                  this.markerState = 0;
                  return (this.pendingMarker | 0xff00) << 8;
               }

               bitBuffer[0] <<= 8;
               int second = readByte(in);
               if (second == 255) {
                  this.pendingMarker = readByte(in);
                  if (this.pendingMarker != 0) {
                     this.markerState = 9;
                  }
               }

               bitBuffer[0] = second | bitBuffer[0];
               bitsLeft[0] += 8;
            }

            if (bitsLeft[0] < this.markerState) {
               this.markerState = 0;
               return (this.pendingMarker | 0xff00) << 8;
            }

            value = bitBuffer[0] >> bitsLeft[0];
            bitBuffer[0] &= 65535 >> 16 - bitsLeft[0];
         }

         // values below half the range are negative
         if (value < 1 << size - 1) {
            value += (-1 << size) + 1;
         }
      }

      return value;
   }

   /**
    * Decodes one MCU: for each scan position, blockCount blocks in turn. Returns 0 on success, or
    * a code of at least 65280 (0xFF00) when a marker is met, leaving that MCU unfinished.
    */
   private int decodeScan(InputStream in, int[] dcPredictors, int[] bitBuffer, int[] bitsLeft) {
      for (int component = 0; component < this.scanComponentCount; ++component) {
         int[] quantTable = this.quantTables[component];
         int[] acTable = this.acTables[component];
         int[] dcTable = this.dcTables[component];

         for (int blockIndex = 0; blockIndex < this.blockCount[component]; ++blockIndex) {
            for (int i = 0; i < this.coefficients.length; ++i) {
               this.coefficients[i] = 0;
            }

            // The DC symbol is the bit length of the difference that follows.
            int code = this.decodeHuffman(dcTable, bitBuffer, bitsLeft, in);
            if (code >= 65280) {
               return code;
            }

            // DC is coded as a difference from the previous block of the same component; the
            // predictor keeps the undequantized sum, so the multiply comes after.
            int previous = dcPredictors[component];
            dcPredictors[component] = this.coefficients[0] = this.receiveAndExtend(in, code, bitBuffer, bitsLeft) + previous;
            this.coefficients[0] *= quantTable[0];

            for (int k = 1; k < 64; ++k) {
               code = this.decodeHuffman(acTable, bitBuffer, bitsLeft, in);
               if (code >= 65280) {
                  return code;
               }

               // High nibble is a count of zero coefficients to skip and low nibble the bit length
               // of the next value; 0x00 ends the block, and 0xF0 skips 15 here plus 1 from the
               // loop increment.
               k += code >> 4;
               if (k > 63) {
                  break;
               }

               if ((code & 0xf) == 0) {
                  if (code >> 4 == 0) {
                     break;
                  }
               } else {
                  // The quantization entry is taken at stream position k, while the coefficient
                  // goes to the slot that zigzagOrder gives for k.
                  this.coefficients[zigzagOrder[k]] = this.receiveAndExtend(in, code & 0xf, bitBuffer, bitsLeft) * quantTable[k];
               }
            }

            // fixed-point 8x8 inverse DCT: columns into the workspace, then rows into the block
            int[] block = this.blockData[component][blockIndex];
            // First pass reads coefficient columns at stride 8 and writes workspace columns; the
            // second pass transforms each workspace row into 8 consecutive block samples.
            int[][] workspace = new int[8][8];
            int out = 0;

            for (int col = 0; col < 8; ++col) {
               int c0 = this.coefficients[col + 0];
               int c1 = this.coefficients[col + 8];
               int diff23 = this.coefficients[col + 16] - this.coefficients[col + 24];
               int sum23 = this.coefficients[col + 24] + this.coefficients[col + 16];
               int diff47 = this.coefficients[col + 32] - this.coefficients[col + 56];
               int diff56 = this.coefficients[col + 40] - this.coefficients[col + 48];
               int sum56 = this.coefficients[col + 40] + this.coefficients[col + 48];
               int sum47 = this.coefficients[col + 32] + this.coefficients[col + 56];
               int odd0 = -diff47 * 480 - diff56 * 192;
               int odd1 = (sum56 - sum47) * 384;
               int odd2 = diff56 * 480 - diff47 * 192;
               int odd3 = (sum56 + sum47) * 256;
               int even0 = c0 * 256;
               int even1 = c1 * 256;
               int even2 = sum23 * 256;
               int sum01 = even0 + even1;
               int diff01 = even0 - even1;
               int even3 = diff23 * 384 - even2;
               int e0 = sum01 + even2;
               int e1 = diff01 + even3;
               int e2 = diff01 - even3;
               int e3 = sum01 - even2;
               int o3 = odd2 - odd0 - odd1 - odd3;
               int o2 = odd1 - odd2 + odd3;
               int o1 = odd2 - odd3;
               // Adding 4096 before the shift by 13 rounds to the nearest multiple of 8192; for
               // example 12288 gives (12288 + 4096) >> 13 = 2.
               workspace[0][col] = e0 + odd3 + 4096 >> 13;
               workspace[1][col] = e1 + o1 + 4096 >> 13;
               workspace[2][col] = e2 + o2 + 4096 >> 13;
               workspace[3][col] = e3 + o3 + 4096 >> 13;
               workspace[4][col] = e3 - o3 + 4096 >> 13;
               workspace[5][col] = e2 - o2 + 4096 >> 13;
               workspace[6][col] = e1 - o1 + 4096 >> 13;
               workspace[7][col] = e0 - odd3 + 4096 >> 13;
            }

            for (int row = 0; row < 8; ++row) {
               int c0 = workspace[row][0];
               int c1 = workspace[row][1];
               int diff23 = workspace[row][2] - workspace[row][3];
               int sum23 = workspace[row][3] + workspace[row][2];
               int diff47 = workspace[row][4] - workspace[row][7];
               int diff56 = workspace[row][5] - workspace[row][6];
               int sum56 = workspace[row][5] + workspace[row][6];
               int sum47 = workspace[row][4] + workspace[row][7];
               int odd0 = -diff47 * 480 - diff56 * 192;
               int odd1 = (sum56 - sum47) * 384;
               int odd2 = diff56 * 480 - diff47 * 192;
               int odd3 = (sum56 + sum47) * 256;
               int even0 = c0 * 256;
               int even1 = c1 * 256;
               int even2 = sum23 * 256;
               int sum01 = even0 + even1;
               int diff01 = even0 - even1;
               int even3 = diff23 * 384 - even2;
               int e0 = sum01 + even2;
               int e1 = diff01 + even3;
               int e2 = diff01 - even3;
               int e3 = sum01 - even2;
               int o3 = odd2 - odd0 - odd1 - odd3;
               int o2 = odd1 - odd2 + odd3;
               int o1 = odd2 - odd3;
               block[out++] = e0 + odd3 + 4096 >> 13;
               block[out++] = e1 + o1 + 4096 >> 13;
               block[out++] = e2 + o2 + 4096 >> 13;
               block[out++] = e3 + o3 + 4096 >> 13;
               block[out++] = e3 - o3 + 4096 >> 13;
               block[out++] = e2 - o2 + 4096 >> 13;
               block[out++] = e1 - o1 + 4096 >> 13;
               block[out++] = e0 - odd3 + 4096 >> 13;
            }
         }
      }

      return 0;
   }

   /**
    * Decodes one Huffman symbol from an 8-bit peek at bitBuffer >> bitsLeft, following a page
    * pointer for longer codes. Returns the symbol (0..255) or 0xFF00 | pendingMarker when a marker
    * is reached.
    */
   private int decodeHuffman(int[] table, int[] bitBuffer, int[] bitsLeft, InputStream in) {
      // With fewer than 8 bits below the peek window, a new byte is shifted in and bitsLeft stays
      // put; otherwise the window slides down 8 bits.
      if (bitsLeft[0] < 8) {
         bitBuffer[0] <<= 8;
         int next = readByte(in);
         if (next == 255) {
            this.pendingMarker = readByte(in);
            if (this.pendingMarker != 0) {
               this.markerState = 9;
            }
         }

         bitBuffer[0] = next | bitBuffer[0];
      } else {
         bitsLeft[0] -= 8;
      }

      // Entry layout: low byte is the symbol and bits from 8 up are the code length, or, with the
      // top bit set, the low byte is a page number.
      int code = table[bitBuffer[0] >> bitsLeft[0]];
      // codes longer than 8 bits continue in a second-level page
      if ((0x80000000 & code) != 0) {
         if (this.markerState != 0) {
            this.markerState = 0;
            return 0xff00 | this.pendingMarker;
         }

         bitBuffer[0] &= 65535 >> 16 - bitsLeft[0];
         bitBuffer[0] <<= 8;
         int next = readByte(in);
         if (next == 255) {
            this.pendingMarker = readByte(in);
            if (this.pendingMarker != 0) {
               this.markerState = 9;
            }
         }

         bitBuffer[0] = next | bitBuffer[0];
         // The second level is addressed as page * 256 plus the next 8 bits.
         code = table[(code & 0xff) * 256 + (bitBuffer[0] >> bitsLeft[0])];
         bitsLeft[0] += 8;
      }

      // Give back the peeked bits the code did not use; a 3-bit code adds 5, and a 12-bit code
      // adds 8 then -4, so 4 in total.
      bitsLeft[0] += 8 - (code >> 8);
      int value;
      if (bitsLeft[0] < this.markerState) {
         this.markerState = 0;
         value = 0xff00 | this.pendingMarker;
      } else {
         bitBuffer[0] &= 65535 >> 16 - bitsLeft[0];
         value = code & 0xff;
      }

      return value;
   }

   /**
    * Converts the decoded MCU to RGB and sends each in-image pixel to the listener. Luma comes
    * from every block of scan position 0; chroma comes only from the first block of positions 1
    * and 2, with one chroma sample spread over horizontalFactor by verticalFactor pixels.
    */
   private void outputPixels(PixelListener listener) {
      int[] cbBlock = this.blockData[1][0];
      int[] crBlock = this.blockData[2][0];
      this.mcuCount++;
      int lumaBlock = 0;

      for (int row = 0; row < this.verticalFactor; ++row) {
         for (int col = 0; col < this.horizontalFactor; ++col) {
            // Each luma block starts at its own offset in the chroma block: with both factors 2,
            // the block at row 1, column 1 starts at index 32 + 4 = 36, which is chroma row 4,
            // column 4.
            int chromaColStart = col * 4;
            int chromaCol = chromaColStart;
            int chromaRow = row * 32;

            for (int k = 0; k < 64; ++k) {
               // Padding pixels beyond the image are skipped, but the position still advances so
               // the block layout stays aligned.
               if (this.pixelX < this.imageWidth && this.pixelY < this.imageHeight) {
                  int x = this.pixelX;
                  int y = this.pixelY;
                  // Adds 128 to undo the level shift; only the lower bound is clamped here, since
                  // each channel is clamped below.
                  int luma = this.blockData[0][lumaBlock][k] + 128;
                  int cb = cbBlock[chromaRow + chromaCol];
                  int cr = crBlock[chromaRow + chromaCol];
                  if (luma < 0) {
                     luma = 0;
                  }

                  // YCbCr to RGB in 16.16 fixed point
                  int blue = (116130 * cb >> 16) + luma;
                  if (blue < 0) {
                     blue = 0;
                  } else if (blue > 255) {
                     blue = 255;
                  }

                  int green = luma - (cb * 22554 + 46802 * cr >> 16);
                  if (green < 0) {
                     green = 0;
                  } else if (green > 255) {
                     green = 255;
                  }

                  // For example cr 10 gives 918810 >> 16 = 14, added to luma.
                  int red = luma + (cr * 91881 >> 16);
                  if (red < 0) {
                     red = 0;
                  } else if (red > 255) {
                     red = 255;
                  }

                  // Packs red, green and blue into the low 24 bits with alpha forced to 0xFF.
                  listener.onPixel(x, y, (red << 16) + (green << 8) + blue | 0xff000000);
               }

               ++this.pixelX;
               if (this.pixelX % this.horizontalFactor == 0) {
                  ++chromaCol;
               }

               // After 8 pixels, go to the start of the next row of this block; the chroma column
               // resets, and the chroma row advances once every verticalFactor rows.
               if (this.pixelX % 8 == 0) {
                  ++this.pixelY;
                  this.pixelX -= 8;
                  if (this.pixelY % this.verticalFactor == 0) {
                     chromaRow += 8;
                     chromaCol = chromaColStart;
                  } else {
                     chromaCol = chromaColStart;
                  }
               }
            }

            ++lumaBlock;
            // Move to the next block to the right and back up to its top row.
            this.pixelX += 8;
            this.pixelY -= 8;
         }

         // After a row of blocks, go back to the left edge and down 8 rows.
         this.pixelX -= this.horizontalFactor * 8;
         this.pixelY += 8;
      }

      // Move to the top-left of the next MCU; with both factors 2, the MCU at (0,0) leaves pixelX
      // 16 and pixelY 0, and crossing the image width wraps to the next MCU row.
      this.pixelX += this.horizontalFactor * 8;
      this.pixelY -= this.verticalFactor * 8;
      if (this.pixelX >= this.imageWidth) {
         this.pixelY += this.verticalFactor * 8;
         this.pixelX = 0;
      }

      this.outputRow = this.pixelY;
   }

   // Multiplies a quantization table by the IDCT row and column scale factors.
   static void scaleQuantTable(int[] table) {
      // Scales the entries selected by each group of 8 naturalOrder indexes, one factor per group.
      for (int i = 0; i < 8; ++i) {
         table[naturalOrder[i + 0]] *= 90;
         table[naturalOrder[i + 32]] *= 90;
         table[naturalOrder[i + 16]] *= 118;
         table[naturalOrder[i + 48]] *= 49;
         table[naturalOrder[i + 40]] *= 71;
         table[naturalOrder[i + 8]] *= 126;
         table[naturalOrder[i + 56]] *= 25;
         table[naturalOrder[i + 24]] *= 106;
      }

      // Same factors again, this time applied by position within each group of 8.
      for (int i = 0; i < 8; ++i) {
         table[naturalOrder[i * 8 + 0]] *= 90;
         table[naturalOrder[i * 8 + 4]] *= 90;
         table[naturalOrder[i * 8 + 2]] *= 118;
         table[naturalOrder[i * 8 + 6]] *= 49;
         table[naturalOrder[i * 8 + 5]] *= 71;
         table[naturalOrder[i * 8 + 1]] *= 126;
         table[naturalOrder[i * 8 + 7]] *= 25;
         table[naturalOrder[i * 8 + 3]] *= 106;
      }

      // Divide by 64; an entry of 1 hit by 90 in both passes becomes 8100, and 8100 >> 6 = 126.
      for (int i = 0; i < 64; ++i) {
         table[i] >>= 6;
      }
   }

   // Builds a lookup table: codes up to 8 bits are found directly, longer codes
   // through 256-entry pages that the first level points to.
   static void buildHuffmanLookup(int[] lookup, int[] counts, int[][] symbols) {
      // counts[length] is the number of codes that are length + 1 bits long, and symbols[length]
      // lists their symbols in order.
      int pos = 0;
      for (int length = 0; length < 8; ++length) {
         for (int n = 0; n < counts[length]; ++n) {
            // A code of L bits fills every entry that starts with it, 256 >> L entries; a 2-bit
            // code fills 64.
            for (int repeat = 0; repeat < 256 >> length + 1; ++repeat) {
               lookup[pos] = symbols[length][n] | length + 1 << 8;
               pos++;
            }
         }
      }

      // Any first-level entries left over become pointers to pages numbered from 1, with the top
      // bit set as a flag.
      int page = 1;
      for (; pos < 256; ++pos) {
         lookup[pos] = 0x80000000 | page;
         page++;
      }

      int offset = 0;
      int pageIndex = 1;
      for (int length = 8; length < 16; ++length) {
         for (int n = 0; n < counts[length]; ++n) {
            // A code of L bits, L over 8, fills 256 >> (L - 8) entries of its page: 128 for 9
            // bits, 1 for 16.
            for (int repeat = 0; repeat < 256 >> length - 7; ++repeat) {
               lookup[pageIndex * 256 + offset] = symbols[length][n] | length + 1 << 8;
               offset++;
            }

            // Start the next page once the current one is full; pages fill in the same order as
            // the first-level pointers.
            if (offset >= 256) {
               pageIndex++;
               offset = 0;
            }
         }
      }
   }

   /**
    * Skips the segment length and returns the restart interval that follows it.
    */
   private static int readRestartInterval(InputStream in) {
      readUnsignedShort(in);
      return readUnsignedShort(in);
   }

   /**
    * The length includes its own two bytes, so length - 2 bytes are read, one char per byte.
    */
   private static String readComment(InputStream in) {
      StringBuffer buffer = new StringBuffer();
      int length = readUnsignedShort(in);
      for (int i = 2; i < length; ++i) {
         buffer.append((char) readByte(in));
      }

      return buffer.toString();
   }

   private static int skipSegment(InputStream in) {
      int length = readUnsignedShort(in);
      for (int i = 2; i < length; ++i) {
         readByte(in);
      }

      return length;
   }

   /**
    * Returns -1 both at end of stream and on an IOException.
    */
   static int readByte(InputStream in) {
      int value;
      try {
         value = in.read();
      } catch (IOException e) {
         value = -1;
      }

      return value;
   }

   /**
    * If the second read gives -1, the result is -1 regardless of the first byte, which matches the
    * -1 cases in decode.
    */
   static int readUnsignedShort(InputStream in) {
      int value;
      try {
         value = in.read() << 8 | in.read();
      } catch (IOException e) {
         value = -1;
      }

      return value;
   }

   /**
    * Decodes a whole image, calling listener.onSizeChanged once and then onPixel for each pixel.
    * Returns silently at end of image, at end of stream, or when a header value fails a check; a
    * null stream does nothing.
    */
   public final void decode(InputStream in, PixelListener listener) {
      int[] dcPredictors = new int[10];
      if (in != null) {
         this.pixelX = 0;
         this.pixelY = 0;
         this.outputRow = 0;
         this.mcuCount = 0;
         // Decoding only proceeds if the stream starts with 0xFFD8, the JPEG start-of-image
         // marker.
         if (readUnsignedShort(in) == 65496) {
            int marker;
            // Loops until a marker in 0xFFC0..0xFFCF other than 0xFFC4 and 0xFFCC is reached,
            // treating that marker as the frame header; -1 shifted right stays -1, so end of
            // stream also enters the switch.
            for (marker = readUnsignedShort(in); marker >> 4 != 4092 || marker == 65476 || marker == 65484; marker = readUnsignedShort(in)) {
               switch (marker) {
                  case 65476:
                     this.huffTableLoader.readTables(in);
                     break;
                  case -1: // end of stream before a frame header
                  case 65484:
                     return;
                  case 65499:
                     this.quantTableLoader.readTables(in);
                     break;
                  case 65501:
                     this.restartInterval = readRestartInterval(in);
                     break;
                  case 65504:
                  case 65505:
                  case 65506:
                  case 65507:
                  case 65508:
                  case 65509:
                  case 65510:
                  case 65511:
                  case 65512:
                  case 65513:
                  case 65514:
                  case 65515:
                  case 65516:
                  case 65517:
                  case 65518:
                  case 65519:
                     skipSegment(in);
                     break;
                  case 65534:
                     readComment(in);
                     break;
                  default:
                     break;
               }
            }

            this.frameHeader.marker = marker;
            this.frameHeader.length = readUnsignedShort(in);
            this.frameHeader.precision = readByte(in);
            this.frameHeader.height = readUnsignedShort(in);
            this.frameHeader.owner.frameHeight = this.frameHeader.height;
            this.frameHeader.width = readUnsignedShort(in);
            this.frameHeader.componentCount = readByte(in);
            // Indexed by component id rather than read order, so the array holds componentCount +
            // 1 slots.
            this.frameHeader.components = new FrameComponent[this.frameHeader.componentCount + 1];

            for (int i = 0; i <= this.frameHeader.componentCount; ++i) {
               this.frameHeader.components[i] = new FrameComponent(this.frameHeader.owner);
            }

            for (int i = 1; i <= this.frameHeader.componentCount; ++i) {
               int componentId = readByte(in);
               // An id outside 0..componentCount would fall outside the array, so decoding stops.
               if (componentId < 0 || componentId > this.frameHeader.componentCount) {
                  return;
               }

               this.frameHeader.components[componentId].id = componentId;
               int sampling = readByte(in);
               // High nibble is the horizontal factor, low nibble the vertical one.
               this.frameHeader.components[componentId].horizontalSampling = sampling >> 4;
               this.frameHeader.components[componentId].verticalSampling = sampling & 0xf;
               this.frameHeader.components[componentId].quantTable = readByte(in);
            }

            int segmentMarker = readUnsignedShort(in);
            listener.onSizeChanged(this.frameHeader.width, this.frameHeader.height);
            int scanCount = 0;

            while (true) {
               // 0xFFDA starts a scan; any other marker is handled in the switch and the next one
               // is read.
               if (segmentMarker != 65498) {
                  switch (segmentMarker) {
                     case 65476:
                        this.huffTableLoader.readTables(in);
                        break;
                     case 65484:
                     case 65499:
                        this.quantTableLoader.readTables(in);
                        break;
                     case 65501:
                        this.restartInterval = readRestartInterval(in);
                        break;
                     case 65504:
                     case 65505:
                     case 65506:
                     case 65507:
                     case 65508:
                     case 65509:
                     case 65510:
                     case 65511:
                     case 65512:
                     case 65513:
                     case 65514:
                     case 65515:
                     case 65516:
                     case 65517:
                     case 65518:
                     case 65519:
                        skipSegment(in);
                        break;
                     case 65534:
                        readComment(in);
                        break;
                     case -1: // end of stream before the end-of-image marker
                        return;
                     default:
                        break;
                  }

                  segmentMarker = readUnsignedShort(in);
                  continue;
               }

               this.scanHeader.length = readUnsignedShort(in);
               this.scanHeader.componentCount = readByte(in);
               // Ten is the most the per-position arrays can hold.
               if (this.scanHeader.componentCount < 0 || this.scanHeader.componentCount > this.quantTables.length) {
                  return;
               }

               this.scanHeader.components = new ScanComponent[this.scanHeader.componentCount];

               for (int i = 0; i < this.scanHeader.componentCount; ++i) {
                  this.scanHeader.components[i] = new ScanComponent(this.scanHeader.owner);
                  this.scanHeader.components[i].componentId = readByte(in);
                  int tables = readByte(in);
                  // High nibble selects the DC table id, low nibble the AC table id.
                  this.scanHeader.components[i].dcTable = tables >> 4;
                  this.scanHeader.components[i].acTable = tables & 0xf;
               }

               // Read to move past the rest of the scan header.
               this.scanHeader.spectralStart = readByte(in);
               this.scanHeader.spectralEnd = readByte(in);
               int approximation = readByte(in);
               this.scanHeader.approximationHigh = approximation >> 4;
               this.scanHeader.approximationLow = approximation & 0xf;
               this.scanComponentCount = this.scanHeader.componentCount;

               for (int i = 0; i < this.scanComponentCount; ++i) {
                  int componentId = this.scanHeader.components[i].componentId;
                  if (componentId < 0 || componentId >= this.frameHeader.components.length) {
                     return;
                  }

                  int quantIndex = this.frameHeader.components[componentId].quantTable;
                  // The referenced quantization table must already be loaded.
                  if (quantIndex < 0 || quantIndex >= this.quantTableLoader.tables.length || this.quantTableLoader.tables[quantIndex] == null) {
                     return;
                  }

                  if (this.scanHeader.components[i].dcTable < 0 || this.scanHeader.components[i].dcTable >= this.huffmanTables.length
                        || this.scanHeader.components[i].acTable < 0 || this.scanHeader.components[i].acTable >= this.huffmanTables.length) {
                     return;
                  }

                  this.quantTables[i] = this.quantTableLoader.tables[quantIndex];
                  this.blockCount[i] = this.frameHeader.components[componentId].horizontalSampling * this.frameHeader.components[componentId].verticalSampling;
                  // More than four blocks per MCU would overrun blockData.
                  if (this.blockCount[i] > this.blockData[i].length) {
                     return;
                  }

                  this.dcTables[i] = this.huffmanTables[this.scanHeader.components[i].dcTable][0];
                  this.acTables[i] = this.huffmanTables[this.scanHeader.components[i].acTable][1];
               }

               // The MCU layout comes from the frame component with id 1, so it must exist and
               // have factors of 1 or 2.
               if (this.frameHeader.componentCount < 1
                     || this.frameHeader.components[1].horizontalSampling < 1 || this.frameHeader.components[1].horizontalSampling > 2
                     || this.frameHeader.components[1].verticalSampling < 1 || this.frameHeader.components[1].verticalSampling > 2) {
                  return;
               }

               this.horizontalFactor = this.frameHeader.components[1].horizontalSampling;
               this.verticalFactor = this.frameHeader.components[1].verticalSampling;
               this.imageWidth = this.frameHeader.width;
               this.imageHeight = this.frameHeader.height;
               scanCount++;

               // decode MCUs, restarting after each RSTn marker
               do {
                  // The bit reader and the DC predictors start over at each restart interval.
                  int[] bitBuffer = new int[1];
                  int[] bitsLeft = new int[1];
                  bitBuffer[0] = 0;
                  bitsLeft[0] = 0;

                  for (int i = 0; i < 10; ++i) {
                     dcPredictors[i] = 0;
                  }

                  // Without a restart interval, MCUs are decoded until decodeScan returns a
                  // marker; the MCU cut off by that marker is not output.
                  if (this.restartInterval == 0) {
                     for (segmentMarker = this.decodeScan(in, dcPredictors, bitBuffer, bitsLeft); segmentMarker == 0; segmentMarker = this.decodeScan(in, dcPredictors, bitBuffer, bitsLeft)) {
                        this.outputPixels(listener);
                     }
                     break;
                  }

                  for (int i = 0; i < this.restartInterval; ++i) {
                     segmentMarker = this.decodeScan(in, dcPredictors, bitBuffer, bitsLeft);
                     // Output happens even when this MCU returned a marker.
                     this.outputPixels(listener);
                     if (segmentMarker != 0) {
                        break;
                     }
                  }

                  // After a full interval, the restart marker is either already pending from the
                  // bit reader or is the next two bytes.
                  if (segmentMarker == 0) {
                     if (this.markerState != 0) {
                        segmentMarker = 0xff00 | this.pendingMarker;
                        this.markerState = 0;
                     } else {
                        segmentMarker = readUnsignedShort(in);
                     }
                  }
               } while (segmentMarker >= 65488 && segmentMarker <= 65495);

               // 0xFFDC after the first scan is skipped: length then a line count.
               if (segmentMarker == 65500 && scanCount == 1) {
                  readRestartInterval(in);
                  segmentMarker = readUnsignedShort(in);
               }

               // 0xFFD9 ends the image; any other marker goes back to the segment switch.
               if (segmentMarker == 65497) {
                  return;
               }
            }
         }
      }
   }
}
