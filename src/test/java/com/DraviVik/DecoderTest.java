/*
 * Builds tiny BMP and GIF files byte by byte in memory and checks the pixels that BmpDecoder and
 * GifDecoder give. It also checks that JpegDecoder returns on cut-off input and that an image made
 * from the bytes 1, 2, 3 draws nothing. The helpers le, bmp and gif write little-endian fields in
 * the order the formats lay them out. bmp returns the decoded pixels top row first, so a test can
 * compare a whole image as one array string. No harness or server is used; native graphics mode
 * gives the Bitmaps real pixels.
 */
package com.DraviVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The BMP, GIF and JPEG decoders on small images built here, and drawing an undecodable image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecoderTest {
  /**
   * Fully opaque ARGB colours.
   */
  static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff;

  /**
   * Writes the low bytes of value, least significant first. ByteArrayOutputStream.write keeps only
   * the low 8 bits of each shifted value, so le(out, 0x1234, 2) writes 0x34 then 0x12.
   */
  static void le(ByteArrayOutputStream out, int value, int bytes) {
    for (int i = 0; i < bytes; i++) out.write(value >> 8 * i);
  }

  /** A bitmap file: an info header of infoSize bytes (zeros after the first 40), the palette, then rows. */
  static int[] bmp(int bpp, int width, int height, int infoSize, int[] palette, int... rows) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Pixel data starts after the 14-byte file header, the info header and 4 bytes per palette
    // entry. With a 40-byte header and four colours that is 14 + 40 + 16 = 70.
    int offset = 14 + infoSize + palette.length * 4;
    out.write('B');
    out.write('M');
    // The file size is the pixel offset plus the row bytes.
    le(out, offset + rows.length, 4);
    le(out, 0, 4);
    le(out, offset, 4);
    // Size, width, height, one plane and bpp fill the first 16 bytes of the info header. The loop
    // below zero-fills from 16 up to infoSize: 24 bytes for 40, 92 for 108.
    le(out, infoSize, 4);
    le(out, width, 4);
    le(out, height, 4);
    le(out, 1, 2);
    le(out, bpp, 2);
    for (int i = 16; i < infoSize; i++) out.write(0);
    // The low byte of 0xRRGGBB goes first, so each entry is written as blue, green, red, 0, and
    // the alpha byte is dropped.
    for (int color : palette) le(out, color & 0xffffff, 4);
    for (int b : rows) out.write(b);
    Bitmap bitmap = new BmpDecoder(new ByteArrayInputStream(out.toByteArray())).image.getBitmap();
    // Pixels come back as ARGB ints, top row first.
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    return pixels;
  }

  @Test
  public void bitmapRowsSkipTheirPaddingAndPalettesAreOpaque() {
    // The palette is written without alpha, so the expected values carry 0xff alpha only if the
    // decoder makes looked-up colours opaque.
    int[] palette = {RED, GREEN, BLUE, WHITE};
    // rows bottom-up, each padded to 4 bytes
    String top = "[-1, -65536, -16711936, ";
    // At 8 bpp the bottom row is 0, 1, 2 plus one pad byte and the top row is 3, 0, 1 plus pad.
    // The result starts with the top row: white, red, green, then red, green, blue.
    assertEquals(top + "-65536, -16711936, -16776961]", Arrays.toString(
        bmp(8, 3, 2, 40, palette, 0, 1, 2, 0, 3, 0, 1, 0)));
    // At 4 bpp each byte holds two pixels, high nibble first: 0x01 0x20 gives 0, 1, 2 and 0x30
    // 0x10 gives 3, 0, 1. Each row is padded to 4 bytes.
    assertEquals(top + "-65536, -16711936, -16776961]", Arrays.toString(
        bmp(4, 3, 2, 40, palette, 0x01, 0x20, 0, 0, 0x30, 0x10, 0, 0)));
    // 16 bits: 5 bits each of R, G, B
    assertEquals("[" + 0xfff80000 + ", " + 0xff0000f8 + "]", Arrays.toString(
        bmp(16, 1, 2, 40, new int[0], 0x1f, 0, 0, 0, 0, 0x7c, 0, 0)));
    // a 108-byte info header before the palette
    assertEquals("[-16776961, -65536]", Arrays.toString(
        bmp(8, 2, 1, 108, palette, 2, 0, 0, 0)));
  }

  /** A GIF of width x 1 with the colours red and blue; each frame is {left, width, disposal, codes...}. */
  static byte[] gif(int width, int[]... frames) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
    le(out, width, 2);
    le(out, 1, 2);
    // Global colour table flag with size field 0, which gives two entries.
    out.write(0x80);
    le(out, 0, 2);
    // Entry 0 is written as ff 00 00, which is red, and entry 1 as 00 00 ff, which is blue.
    le(out, 0xff, 3);
    le(out, 0xff0000, 3);
    for (int[] f : frames) {
      // Graphic control extension: block size 4, then a packed byte with the disposal method in
      // bits 2 to 4 and no transparency flag, a delay of 10, an unused transparent index and the
      // terminator.
      out.write(0x21); out.write(0xf9); out.write(4); out.write(f[2] << 2); le(out, 10, 2); out.write(0); out.write(0);
      // Image descriptor: left f[0], top 0, width f[1], height 1, and no local colour table.
      out.write(0x2c); le(out, f[0], 2); le(out, 0, 2); le(out, f[1], 2); le(out, 1, 2); out.write(0);
      // LZW minimum code size 2, then one sub-block of f.length - 3 code bytes, then the
      // zero-length block that ends the image data.
      out.write(2);
      out.write(f.length - 3);
      for (int i = 3; i < f.length; i++) out.write(f[i]);
      out.write(0);
    }
    out.write(0x3b);
    return out.toByteArray();
  }

  // LZW codes (min size 2): clear, 0, 0, end gives two red pixels; clear, 1, end one blue pixel.
  static final int[] TWO_RED = {0, 2, 1, 0x04, 0x0a}, ONE_RED = {0, 1, 1, 0x44, 0x01};

  @Test
  public void gifLaterFrameKeepsTheAreaItDoesNotCover() {
    // The second frame covers only x 1 with disposal 1, so x 0 must keep the red from the first
    // frame while x 1 turns blue.
    GifDecoder gif = new GifDecoder(new ByteArrayInputStream(gif(2, TWO_RED, new int[] {1, 1, 1, 0x4c, 0x01})));
    Bitmap second = gif.getFrame(1).getBitmap();
    assertEquals(RED + " " + BLUE, second.getPixel(0, 0) + " " + second.getPixel(1, 0));
  }

  @Test
  public void gifColourTableComesInPieces() {
    byte[] data = gif(2, TWO_RED);
    // Every bulk read returns at most one byte, so the colour table arrives in pieces and the
    // decoder must keep reading until it has all of it.
    GifDecoder gif = new GifDecoder(new ByteArrayInputStream(data) {
      @Override
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, Math.min(len, 1));
      }
    });
    assertEquals(RED, gif.getFrame(0).getBitmap().getPixel(1, 0));
  }

  @Test
  public void gifPaintsFramesPast128() {
    // 130 one-pixel frames, so frame indexes go past 128.
    int[][] frames = new int[130][];
    Arrays.fill(frames, ONE_RED);
    GifDecoder gif = new GifDecoder(new ByteArrayInputStream(gif(1, frames)));
    Bitmap screen = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    Graphics g = new Graphics(screen);
    // three paints a frame: paint 384 shows frame 128
    for (int i = 0; i < 384; i++) gif.onPaint(g);
    // The screen is cleared first, so only the next paint can make the pixel red.
    screen.eraseColor(0);
    gif.onPaint(g);
    assertEquals(RED, screen.getPixel(0, 0));
  }

  @Test
  public void jpegDecodeEndsWhenTheStreamEndsEarly() throws Exception {
    // A start-of-image marker and a baseline frame header declaring 8 by 8 pixels with three
    // components, with nothing after it.
    int[] sof = {0xff, 0xd8, 0xff, 0xc0, 0, 17, 8, 0, 8, 0, 8, 3, 1, 0x22, 0, 2, 0x11, 1, 3, 0x11, 1};
    // only the start-of-image marker, then a frame header without a scan
    for (int length : new int[] {2, sof.length}) {
      byte[] data = new byte[length];
      for (int i = 0; i < length; i++) data[i] = (byte) sof[i];
      // Decoding runs on a daemon thread that is joined for at most 5 s. A decoder stuck on the
      // cut input then fails the assertion instead of hanging the test run.
      Thread decode = new Thread(() -> new JpegDecoder().decode(new ByteArrayInputStream(data), new PixelListener() {
        public void onSizeChanged(int w, int h) {}
        public void onPixel(int x, int y, int color) {}
      }));
      decode.setDaemon(true);
      decode.start();
      decode.join(5000);
      assertFalse("decode of " + length + " bytes still running", decode.isAlive());
    }
  }

  @Test
  public void undecodableImageDrawsNothing() {
    // Drawing both through Graphics and straight onto a Canvas must leave the transparent screen
    // untouched.
    BitmapImage image = BitmapImage.fromBytes(new byte[] {1, 2, 3}, 0, 3);
    Bitmap screen = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
    new Graphics(screen).drawImage(image, 0, 0);
    image.draw(new Canvas(screen));
    assertEquals(0, screen.getPixel(0, 0));
  }
}
