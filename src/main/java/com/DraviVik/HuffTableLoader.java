/*
 * Reads one segment of Huffman table definitions from a JPEG stream and rebuilds the decoder's
 * lookup tables. For each table, readTables reads a header byte, sixteen code-length counts and
 * then the symbols for each length into per-table arrays. It then asks JpegDecoder to build a
 * lookup for every table marked present. Because these arrays belong to this object, tables
 * defined by earlier calls are rebuilt again.
 */
package com.DraviVik;

import java.io.InputStream;

final class HuffTableLoader {

    private int segmentLength;
    private JpegDecoder owner;
    /**
     * presentFlags[id][type] marks tables that have been defined; codeValues keeps up to 200
     * symbols for each of the sixteen code lengths.
     */
    private int[][] presentFlags;
    private int[] usedFlags;
    private int[][][] codeLengths;
    private int[][][][] codeValues;

    public HuffTableLoader(JpegDecoder decoder) {
        this.owner = decoder;
        this.presentFlags = new int[4][2];
        this.usedFlags = new int[4];
        this.codeLengths = new int[4][2][16];
        this.codeValues = new int[4][2][16][200];
        this.presentFlags[0][0] = 0;
        this.presentFlags[1][0] = 0;
        this.presentFlags[2][0] = 0;
        this.presentFlags[3][0] = 0;
        this.presentFlags[0][1] = 0;
        this.presentFlags[1][1] = 0;
        this.presentFlags[2][1] = 0;
        this.presentFlags[3][1] = 0;
        this.usedFlags[0] = 0;
        this.usedFlags[1] = 0;
        this.usedFlags[2] = 0;
        this.usedFlags[3] = 0;
    }

    /**
     * Returns 1 on success. It returns 0 when a table id or type is out of range or a count
     * exceeds 200, leaving the stream part-way through the segment.
     */
    final int readTables(InputStream stream) {
        this.segmentLength = JpegDecoder.readUnsignedShort(stream);
        // The length field itself counts two bytes
        int position = 0 + 2;
        // For example, a length of 31 holds one table of 12 symbols: 2 length bytes, 1 header, 16
        // counts and 12 symbols.
        while (position < this.segmentLength) {
            int info = JpegDecoder.readByte(stream);
            position++;
            // The low nibble gives the table id, 0 to 3, and the high nibble the type, 0 or 1.
            int tableId = info & 0xf;
            int tableType = info >> 4;
            if (tableId >= this.usedFlags.length || tableType < 0 || tableType >= this.presentFlags[tableId].length) {
                return 0;
            }
            this.usedFlags[tableId] = 1;
            this.presentFlags[tableId][tableType] = 1;
            for (int lengthIndex = 0; lengthIndex < 16; lengthIndex++) {
                this.codeLengths[tableId][tableType][lengthIndex] = JpegDecoder.readByte(stream);
                position++;
            }
            for (int lengthIndex = 0; lengthIndex < 16; lengthIndex++) {
                int length = this.codeLengths[tableId][tableType][lengthIndex];
                if (length < 0 || length > this.codeValues[tableId][tableType][lengthIndex].length) {
                    return 0;
                }
                for (int valueIndex = 0; valueIndex < length; valueIndex++) {
                    this.codeValues[tableId][tableType][lengthIndex][valueIndex] = JpegDecoder.readByte(stream);
                    position++;
                }
            }
        }
        for (int tableId = 0; tableId < 4; tableId++) {
            for (int tableType = 0; tableType < 2; tableType++) {
                if (this.presentFlags[tableId][tableType] != 0) {
                    JpegDecoder.buildHuffmanLookup(this.owner.huffmanTables[tableId][tableType], this.codeLengths[tableId][tableType], this.codeValues[tableId][tableType]);
                }
            }
        }
        return 1;
    }
}
