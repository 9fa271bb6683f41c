/*
 * Decodes an uncompressed BMP image from an input stream into a BitmapImage, all inside the
 * constructor. readBitmap reads the 14-byte file header and the info header field by field, then
 * the palette if the depth uses one, then the pixel rows, filling the instance fields in that
 * order. The stream is read strictly in sequence and never skipped by offset, so dataOffset is
 * used only to work out how many palette entries there are. Every rejection returns null, which
 * leaves image null.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;

import java.io.InputStream;

public final class BmpDecoder {
	private InputStream stream;
	private int fileSize, reserved, dataOffset, infoHeaderSize;
	private short planes, bitsPerPixel;
	int width, height, drawX, drawY;
	private int compression, imageSize, xPixelsPerMeter, yPixelsPerMeter;
	private int colorsUsed, colorsImportant;
	private int[] palette = null, pixels = null;
	BitmapImage image;

	/**
	 * Decoding runs right away. A thrown exception is swallowed, so a read failure also leaves
	 * image null, just like a rejected file.
	 */
	public BmpDecoder(InputStream input) {
		stream = input;
		try {
			image = readBitmap();
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns 0 to 255 for a byte, -1 at end of stream as InputStream.read does, or 0 if the read
	 * throws. Callers mask with 0xff, so an end-of-stream -1 becomes 0xff.
	 */
	private int readByte() {
		int i = 0;
		try {
			i = stream.read();
		} catch (Exception e) {
		}
		return i;

	}

	private boolean inPalette(int index) {
		return palette != null && index >= 0 && index < palette.length;
	}

	private BitmapImage readBitmap() {
		// The two signature bytes are combined big-endian and must be 0x42 then 0x4D.
		if ((readByte() << 8 | readByte()) != 0x424D) {
			return null;
		}
		// Every multi-byte header field is little-endian, so the bytes 36 00 0C 00 give
		// 0x000C0036.
		fileSize = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		reserved = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		if (reserved != 0) {
			return null; // reserved bytes must be zero
		}
		dataOffset = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		infoHeaderSize = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		width = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		height = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		planes = (short) (readByte() & 0xff | (readByte() & 0xff) << 8);
		if (planes != 1) {
			return null; // only one plane is allowed
		}
		bitsPerPixel = (short) (readByte() & 0xff | (readByte() & 0xff) << 8);

		compression = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		if (compression != 0) {
			return null; // compressed images not allowed
		}
		imageSize = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		xPixelsPerMeter = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		yPixelsPerMeter = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		colorsUsed = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		colorsImportant = readByte() & 0xff | (readByte() & 0xff) << 8
				| (readByte() & 0xff) << 16 | (readByte() & 0xff) << 24;
		// a larger info header (108 or 124 bytes) has more fields after these 40 bytes
		for (int i = 40; i < infoHeaderSize; i++) {
			readByte();
		}
		// The check divides instead of multiplying, so the test itself cannot overflow. For
		// example, 65536 by 65536 is rejected because Integer.MAX_VALUE / 65536 is 32767. A
		// negative height, as used by top-down files, is also rejected.
		if (width <= 0 || height <= 0 || width > Integer.MAX_VALUE / height) {
			return null;
		}
		try {
			pixels = new int[width * height];
		} catch (OutOfMemoryError e) {
			return null;
		}
		// A depth other than 4, 8, 16, 24 or 32 matches no case, so the returned image keeps the
		// zero-filled array, which is transparent black.
		switch (bitsPerPixel) {
		case 4: {
			// The palette lies between the 14-byte file header plus the info header and the pixel
			// data, and each palette entry is 4 bytes. With a 40-byte info header, a dataOffset of
			// 118 gives 16 entries.
			int paletteSize = (dataOffset - 14 - infoHeaderSize) / 4;
			if (paletteSize != 0) {
				palette = new int[paletteSize];
				for (int i = 0; i < paletteSize; i++) {
					// Entries are stored B, G, R, reserved, so they assemble to an opaque
					// 0xFFRRGGBB and the reserved byte is skipped.
					palette[i] = readByte() & 0xff | (readByte() & 0xff) << 8
							| (readByte() & 0xff) << 16 | 0xff000000;
					readByte();
				}
				// Rows are stored bottom-up, so the first row read fills y = height - 1.
				for (int y = height - 1; y >= 0; y--) {
					byte b;
					for (int x = 0; x < width; x += 2) {
						b = (byte) readByte();
						if (!inPalette((b & 0xf0) >> 4) || !inPalette(b & 0xf)) {
							return null;
						}
						// The high nibble is the left pixel of each pair.
						pixels[y * width + x] = palette[(b & 0xf0) >> 4];
						if (x + 1 < width) {
							pixels[y * width + x + 1] = palette[b & 0xf];
						}
					}
					// each row is padded to a multiple of 4 bytes
					for (int rowBytes = (width + 1) / 2; rowBytes % 4 != 0; rowBytes++) {
						readByte();
					}
				}
			} else {
				for (int y = height - 1; y >= 0; y--) {
					int b;
					for (int x = 0; x < width; x += 2) {
						b = (readByte() & 0xff);
						if (!inPalette((b & 0xf0) >> 4) || !inPalette(b & 0xf)) {
							return null;
						}
						pixels[y * width + x] = palette[(b & 0xf0) >> 4];
						if (x + 1 < width) {
							pixels[y * width + x + 1] = palette[b & 0xf];
						}
					}
				}
			}
		}
			break;
		case 8: {
			// The palette count uses the same formula as the 4-bit case.
			int paletteSize = (dataOffset - 14 - infoHeaderSize) / 4;
			imageSize = fileSize - dataOffset;

			int n;
			if (paletteSize != 0) {
				palette = new int[paletteSize];
				for (int i = 0; i < paletteSize; i++) {
					palette[i] = readByte() & 0xff | (readByte() & 0xff) << 8
							| (readByte() & 0xff) << 16 | 0xff000000;
					readByte();
				}
				for (int y = height - 1; y >= 0; y--) {
					for (int x = 0; x < width; x++) {
						n = (readByte() & 0xff);
						if (!inPalette(n)) {
							return null;
						}
						pixels[y * width + x] = palette[n];
					}
					// One byte per pixel, so a width of 5 reads 3 pad bytes to reach 8.
					for (int rowBytes = width; rowBytes % 4 != 0; rowBytes++) {
						readByte();
					}
				}
			} else {
				for (int y = height - 1; y >= 0; y--) {
					for (int x = 0; x < width; x++) {
						n = (readByte() & 0xff);
						if (!inPalette(n)) {
							return null;
						}
						pixels[y * width + x] = palette[n];
					}
				}
			}

		}
			break;
		case 16:
			int paletteSize = (dataOffset - 14 - infoHeaderSize) / 4;
			int n;
			if (paletteSize == 0) {
				for (int y = height - 1; y >= 0; y--) {
					for (int x = 0; x < width; x++) {

						// Each 16-bit value is read little-endian as 5 bits each of R, G, B and
						// widened to an opaque 0xFFRRGGBB.
						n = readByte() & 0xff | (readByte() & 0xff) << 8;
						// For n = 0x7FFF, the masks and shifts give 0xF80000 | 0xF800 | 0xF8,
						// which is 0xFFF8F8F8. The low 3 bits of each channel stay zero.
						pixels[y * (width) + x] = 0xff000000 | (n & 0x7c00) << 9 | (n & 0x3e0) << 6
								| (n & 0x1f) << 3;
					}
					for (int rowBytes = width * 2; rowBytes % 4 != 0; rowBytes++) {
						readByte();
					}
				}
			} else {
				palette = new int[paletteSize];
				for (int i = 0; i < paletteSize; i++) {
					palette[i] = readByte() & 0xff | (readByte() & 0xff) << 8
							| (readByte() & 0xff) << 16 | 0xff000000;
					readByte();
				}
				for (int y = height - 1; y >= 0; y--) {
					for (int x = 0; x < width; x++) {
						// With a palette, each little-endian 16-bit value is used as a palette
						// index.
						n = readByte() & 0xff | (readByte() & 0xff) << 8;
						if (!inPalette(n)) {
							return null;
						}
						pixels[y * width + x] = palette[n];
					}
					for (int rowBytes = width * 2; rowBytes % 4 != 0; rowBytes++) {
						readByte();
					}
				}
			}
			break;
		case 24:
			for (int y = height - 1; y >= 0; y--) {
				int rowBytes = 0;
				// rowBytes grows by 3 per pixel, so a width of 5 ends at 15 and the loop below
				// reads 1 pad byte.
				for (int x = 0; x < width; x++, rowBytes += 3) {
					// Stored B, G, R, so this builds an opaque 0xFFRRGGBB.
					pixels[y * width + x] = readByte() & 0xff
							| (readByte() & 0xff) << 8
							| (readByte() & 0xff) << 16 | 0xff000000;
				}

				// each row is padded to a multiple of 4 bytes
				for (; (rowBytes % 4 != 0); rowBytes++) {
					readByte();
				}
			}
			break;
		case 32:
			// The fourth byte is kept as alpha instead of being forced opaque. Each pixel is 4
			// bytes, so rows are already aligned and no padding is read.
			for (int y = height - 1; y >= 0; y--) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = readByte() & 0xff
							| (readByte() & 0xff) << 8
							| (readByte() & 0xff) << 16
							| (readByte() & 0xff) << 24;
				}
			}
			break;
		}
		// Pixels are copied row-major from offset 0 with a stride of width.
		BitmapImage result = BitmapImage.createBlank(width, height);
		result.getBitmap().setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}

}
