/*
 * Wraps an Android Bitmap as a Drawable and, for blank images, as a drawing target. createBlank
 * makes a mutable ARGB_8888 bitmap together with a Graphics bound to it; images from fromStream or
 * fromBytes have no Graphics, so getGraphics returns null for them. Decoded images keep whatever
 * BitmapFactory returns, which is null when the data cannot be decoded. getWidth, getHeight and
 * draw treat a null bitmap as an empty image.
 */
package com.PRIDARA;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public final class BitmapImage extends Drawable
{
  /**
   * Set by createBlank: getGraphics draws onto this image's own bitmap, whichever blank image
   * another thread creates meanwhile.
   */
  private Graphics graphics;
  /**
   * May be null after a failed decode or after setBitmap(null). setBitmap does not rebuild the
   * graphics, which keep drawing onto the bitmap they were created with.
   */
  private Bitmap bitmap;
  //---------------------------------------------------------------------------
  public static BitmapImage createBlank(int width, int height)
  {
    BitmapImage image   = new BitmapImage();
    // Each pixel takes four bytes, so a 320 by 480 image needs 614,400 bytes. Bitmap.createBitmap
    // throws IllegalArgumentException when the width or height is zero or negative.
    Bitmap bitmap       = image.bitmap = Bitmap.createBitmap(width, height,
                                                             Bitmap.Config.ARGB_8888);
    image.graphics = new Graphics(bitmap);
    return image;
  }
  //---------------------------------------------------------------------------
  public static BitmapImage fromStream(InputStream stream)
  {
    Bitmap bitmap = BitmapFactory.decodeStream(stream);
    BitmapImage image = new BitmapImage();
    image.bitmap = bitmap;
    return image;
  }
  //---------------------------------------------------------------------------
  public static BitmapImage fromBytes(byte[] bytes, int start, int len)
  {
    // start and len select the slice of the array to decode; bytes outside that slice are ignored.
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, start, len);
    BitmapImage image = new BitmapImage();
    image.bitmap = bitmap;
    return image;
  }
  //---------------------------------------------------------------------------
  public final Graphics getGraphics()
  {
    return graphics;
  }
  //---------------------------------------------------------------------------
  public final Bitmap getBitmap()
  {
    return bitmap;
  }
  //---------------------------------------------------------------------------
  public final void setBitmap(Bitmap bitmap)
  {
    this.bitmap = bitmap;
  }
  //---------------------------------------------------------------------------
  public final int getWidth()
  {
    // Returns 0 for an image without a bitmap, so callers measuring it get an empty size instead
    // of a NullPointerException.
    return (bitmap != null) ? bitmap.getWidth() : 0;
  }
  //---------------------------------------------------------------------------
  public final int getHeight()
  {
    return (bitmap != null) ? bitmap.getHeight() : 0;
  }
  //---------------------------------------------------------------------------
  @Override
  public final void setAlpha(int alpha)
  {
  }
  //---------------------------------------------------------------------------
  @Override
  public final void setColorFilter(ColorFilter cf)
  {
  }
  //---------------------------------------------------------------------------
  @Override
  public final int getOpacity()
  {
    return 0xFF;
  }
  //---------------------------------------------------------------------------
  @Override
  public final void draw(Canvas canvas)
  {
  	// Draws at the canvas origin with an identity matrix. Bounds set on the drawable are not used.
  	// An image whose data could not be decoded draws nothing.
  	Paint paint = new Paint();
    Matrix matrix = new Matrix();
    if (bitmap != null) {
      canvas.drawBitmap(bitmap, matrix, paint);
    }
  }
  //---------------------------------------------------------------------------
}
