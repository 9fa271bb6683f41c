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
  static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff;

  static void le(ByteArrayOutputStream out, int value, int bytes) {
    for (int i = 0; i < bytes; i++) out.write(value >> 8 * i);
  }

  /** A bitmap file: an info header of infoSize bytes (zeros after the first 40), the palette, then rows. */
  static int[] bmp(int bpp, int width, int height, int infoSize, int[] palette, int... rows) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    int offset = 14 + infoSize + palette.length * 4;
    out.write('B');
    out.write('M');
    le(out, offset + rows.length, 4);
    le(out, 0, 4);
    le(out, offset, 4);
    le(out, infoSize, 4);
    le(out, width, 4);
    le(out, height, 4);
    le(out, 1, 2);
    le(out, bpp, 2);
    for (int i = 16; i < infoSize; i++) out.write(0);
    for (int color : palette) le(out, color & 0xffffff, 4);
    for (int b : rows) out.write(b);
    Bitmap bitmap = new BmpDecoder(new ByteArrayInputStream(out.toByteArray())).image.getBitmap();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    return pixels;
  }

  @Test
  public void bitmapRowsSkipTheirPaddingAndPalettesAreOpaque() {
    int[] palette = {RED, GREEN, BLUE, WHITE};
    // rows bottom-up, each padded to 4 bytes
    String top = "[-1, -65536, -16711936, ";
    assertEquals(top + "-65536, -16711936, -16776961]", Arrays.toString(
        bmp(8, 3, 2, 40, palette, 0, 1, 2, 0, 3, 0, 1, 0)));
    assertEquals(top + "-65536, -16711936, -16776961]", Arrays.toString(
        bmp(4, 3, 2, 40, palette, 0x01, 0x20, 0, 0, 0x30, 0x10, 0, 0)));
    // 16 bits: 5 bits each of R, G, B
    assertEquals("[" + 0xfff80000 + ", " + 0xff0000f8 + "]", Arrays.toString(
        bmp(16, 1, 2, 40, new int[0], 0x1f, 0, 0, 0, 0, 0x7c, 0, 0)));
    // a 108-byte info header before the palette
    assertEquals("[-16776961, -65536]", Arrays.toString(
        bmp(8, 2, 1, 108, palette, 2, 0, 0, 0)));
  }
}
