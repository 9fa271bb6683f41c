/*
 * Static helpers: reading 32-bit integers from byte arrays, loading and scaling bitmaps,
 * formatting a time, drawing digits from a glyph strip, opening a URL through the current
 * activity, and measuring and wrapping text with TextMetrics.
 */
package com.DraviVik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.MelteVex.AComic2;
import com.MelteVex.R;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import com.PRIDARA.TextMetrics;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class Utils {

    private static boolean initialized = false;
    private static StringBuffer sharedBuffer = null;

    /**
     * Reads the first four bytes, most significant first; & 255 stops sign extension, so {0, 0, 1,
     * 2} gives 258.
     */
    public static final int readIntBigEndian(byte[] data) {
        return ((data[0] & 255) << 24) | ((data[1] & 255) << 16) | ((data[2] & 255) << 8) | ((data[3] & 255) << 0);
    }

    /**
     * Reads four bytes from offset, least significant first, so {2, 1, 0, 0} at offset 0 gives
     * 258.
     */
    public static final int readIntLittleEndian(byte[] data, int offset) {
        return ((data[offset + 0] & 255) << 0) | ((data[offset + 1] & 255) << 8) | ((data[offset + 2] & 255) << 16) | ((data[offset + 3] & 255) << 24);
    }

    /**
     * Returns null when the resource cannot be opened or decoded, because every exception is
     * swallowed.
     */
    public static final BitmapImage loadImage(int resId) {
        BitmapImage image = null;
        try {
            image = BitmapImage.fromStream(AComic2.getAppContext().getResources().openRawResource(resId));
        } catch (Exception e) {
        }
        return image;
    }

    /**
     * width and height are the target size, so 100x50 to 200x100 scales both axes by 2. The
     * blank image only holds the result, and its bitmap is replaced.
     */
    public static BitmapImage scaleImage(BitmapImage src, int width, int height) {
        int ow = src.getWidth();
        int oh = src.getHeight();
        BitmapImage output = BitmapImage.createBlank(ow, oh);
        Matrix matrix = new Matrix();
        // The float cast keeps fractions, so scaling 100 px to 50 gives 0.5 rather than 0.
        float scalex = (float) width / ow;
        float scaley = (float) height / oh;
        matrix.postScale(scalex, scaley);
        Bitmap resizedBmp = Bitmap.createBitmap(src.getBitmap(), 0, 0, ow, oh, matrix, true);
        output.setBitmap(resizedBmp);
        return output;
    }

    public static final String formatTime(Date date) {
        StringBuffer sb = new StringBuffer();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Hour of day and minute, so 9:05 formats as "09:05".
        appendPadded(sb, c.get(Calendar.HOUR_OF_DAY), ":");
        appendPadded(sb, c.get(Calendar.MINUTE), "");
        return sb.toString();
    }

    /**
     * Each character shows one 8×8 cell of a horizontal glyph strip: the clip is set to the
     * character's cell and the strip is drawn shifted left by digit × 8, so '3' shows the cell at
     * 24 px. Characters below '0' show the cell at 96 px.
     */
    public static final void drawDigits(Graphics g, String str, int x, int y) {
        int len = str.length();
        for (int i = 0; i < len; i++) {
            int digit = str.charAt(i) - '0';
            g.setClipRect((i * 8) + x, y, 8, 8);
            if (digit < 0) {
                g.drawImage(AppSettings.getImage(R.drawable.i4), ((i * 8) + x) - 96, y);
            } else {
                g.drawImage(AppSettings.getImage(R.drawable.i4), ((i * 8) + x) - (digit * 8), y);
            }
            g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
        }
    }

    /**
     * Inserts a zero before a one-character number, so 5 becomes 05; longer results such as 12 or
     * -5 are unchanged.
     */
    private static final void appendPadded(StringBuffer sb, int num, String suffix) {
        int startLen = sb.length();
        sb.append(Integer.toString(num));
        if (sb.length() - startLen == 1) {
            sb.insert(sb.length() - 1, "0");
        }
        sb.append(suffix);
    }

    /**
     * Returns true for null input, and also when no activity exists even though nothing opens. It
     * returns false only when parsing or starting the activity throws, e.g. when no app handles
     * the URI.
     */
    public static final boolean openUrl(String str) {
        if (str != null) {
            try {
                Uri uri = Uri.parse(str);
                Activity activity = AComic2.getActivity();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (activity != null) {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Breaks by measured width at any character, not at words. A line ends before a \n (skipped)
     * or \r\n (both skipped), at the string's end, or when measureSubstring reaches maxWidth; a
     * too-wide "ab\ncd" gives "ab" and "cd".
     */
    public static final String[] wrapText(String str, int maxWidth) {
        String[] result;
        if (str == null) {
            return null;
        }
        Vector lines = new Vector();
        int strLen = str.length();
        if (stringWidth(str) <= maxWidth) {
            lines.addElement(str);
        } else {
            int newLineFound = 0;
            int carriageReturnFound = 0;
            int lastBreakAt = 0;
            int i = 0;
            while (i < strLen) {
                // j starts at 1, so every line takes at least one character even if that character
                // is wider than maxWidth.
                int j = 1;
                while (true) {
                    if (i + j < strLen) {
                        if (str.charAt(i + j) == '\n') {
                            newLineFound = 1;
                            lastBreakAt = j;
                            break;
                        }
                        if (str.charAt(i + j) == '\r' && str.charAt(i + j + 1) == '\n') {
                            carriageReturnFound = 1;
                            lastBreakAt = j;
                            break;
                        }
                        if (i + j == strLen - 1) {
                            lastBreakAt = j + 1;
                            break;
                        }
                        if (TextMetrics.measureSubstring(str, i, j + 1) >= maxWidth) {
                            lastBreakAt = j;
                            break;
                        }
                        j++;
                    } else {
                        lastBreakAt = j;
                        break;
                    }
                }
                lines.addElement(str.substring(i, i + lastBreakAt));
                i += lastBreakAt;
                if (newLineFound != 0) {
                    i++;
                    newLineFound = 0;
                } else if (carriageReturnFound != 0) {
                    i += 2;
                    carriageReturnFound = 0;
                }
            }
        }
        result = new String[lines.size()];
        for (int index = 0; index < result.length; index++) {
            result[index] = (String) lines.elementAt(index);
        }
        return result;
    }

    /**
     * Null and empty strings measure 0 without calling TextMetrics.
     */
    public static final int stringWidth(String str) {
        if (str == null || str.equals("")) {
            return 0;
        }
        return TextMetrics.measureString(str);
    }
}
