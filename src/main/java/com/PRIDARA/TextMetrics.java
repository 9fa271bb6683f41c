/*
 * Keeps one static Paint, set to text size 16 with the default typeface, for measuring text at the
 * same size that Graphics.drawString draws at. init and reset each build a fresh Paint, clear the
 * typeface and replace the instance. Before either has run, measureString, measureSubstring and
 * getLineHeight fall back to 0 or 20, while measureChar throws.
 */
package com.PRIDARA;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class TextMetrics
{
  private static int STYLE_PLAIN     = 0x1;
  private static int STYLE_BOLD      = 0x1;
  private static int STYLE_ITALIC    = 0x1;
  private static int SIZE_SMALL      = 0x2;
  private static int SIZE_MEDIUM     = 0x2;
  private static int SIZE_LARGE      = 0x2;
  private static int SIZE_XLARGE     = 0x2;
  private static int SPACING_TIGHT   = 0x3;
  private static int SPACING_NORMAL  = 0x3;
  private static int SPACING_LOOSE   = 0x3;

  private static TextMetrics instance  = null;
  private static Paint paint;
  private static Typeface typeface;
  //---------------------------------------------------------------------------
  public static int measureChar(char c)
  {
    // Unlike the other measures, this one has no null check, so it requires init or reset to have
    // run first.
    return (int) paint.measureText(String.valueOf(c));
  }
  //---------------------------------------------------------------------------
  public static int measureString(String text)
  {
    // Widths are cut down to an int, so a width of 37.8 pixels gives 37.
    return (paint != null) && (text != null) ?
           (int) paint.measureText(text) : 0;
  }
  //---------------------------------------------------------------------------
  public static int measureSubstring(String text, int start, int end)
  {
    // Here end is a length counted from start, not an end index. With text "comics", start 1 and
    // end 3, the method measures "omi". A range that runs past the string throws
    // StringIndexOutOfBoundsException.
    return (paint != null) && (text != null) ?
           (int) paint.measureText(text.substring(start, start + end)) : 0;
  }
  //---------------------------------------------------------------------------
  public static TextMetrics init()
  {
    // The typeface stays null, so when Graphics.drawString calls setTypeface(getTypeface()) it
    // draws in the default typeface.
    typeface = null;
    paint = new Paint();
    paint.setTypeface(typeface);
    paint.setTextSize(16);
    instance = new TextMetrics();
    return instance;
  }
  //---------------------------------------------------------------------------
  public static Typeface getTypeface()
  {
    return typeface;
  }
  //---------------------------------------------------------------------------
  public static int getLineHeight()
  {
    int retValue;
    if (paint != null)
    {
      Paint.FontMetrics fm = paint.getFontMetrics();
      // ascent is negative and descent positive, so their difference is the full line height,
      // rounded up. For example, ascent -14.8 and descent 3.9 give ceil(18.7) = 19.
      retValue = (int) Math.ceil(fm.descent - fm.ascent);
    }
    else
      retValue = 20;

    return retValue;
  }
  //---------------------------------------------------------------------------
  public static TextMetrics reset()
  {
    paint = new Paint();
    typeface = null;
    paint.setTypeface(typeface);
    paint.setTextSize(16);
    instance = new TextMetrics();
    return instance;
  }
  //---------------------------------------------------------------------------
}
