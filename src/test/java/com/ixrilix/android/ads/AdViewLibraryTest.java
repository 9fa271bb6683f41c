/*
 * Tests the banner view by placing an AdView in a FrameLayout inside a Robolectric activity and
 * feeding it AdData through setAdListener. It then renders the whole window with native graphics
 * into a 320x480 bitmap and counts pixels of an expected colour inside the banner's own rectangle.
 * Each test calls show first, which builds a fresh activity and banner, and only then calls screen
 * and count, because count reads the banner's position and size from the latest layout pass.
 */
package com.ixrilix.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The banner view library: an AdView in a layout shows a text, an image and a GIF on screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewLibraryTest {
  private Activity activity;
  private AdView ad;

  /**
   * Each call replaces both the activity and ad fields, so a test must finish with one banner
   * before calling show again. The four rounds advance the main looper by 3.2 seconds in all.
   */
  private void show(AdData data) {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    FrameLayout layout = new FrameLayout(activity);
    ad = new AdView(activity, null);
    layout.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT));
    activity.setContentView(layout);
    ad.setAdListener(data);
    for (int i = 0; i < 4; i++) { // drawing steps the flip; the looper runs the GIF timer's posts
      screen();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }
  }

  /**
   * Measuring and laying out the decor view at exactly 320x480 fixes the banner's width and
   * position whatever the default display is. The grey fill marks pixels that nothing drew, so
   * they match none of the black, white or red checks.
   */
  private Bitmap screen() {
    View root = activity.getWindow().getDecorView();
    root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, 320, 480);
    Bitmap b = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.GRAY);
    root.draw(new Canvas(b));
    return b;
  }

  /** Pixels of the given colour (to within 8 a channel) in the banner's box. */
  private int count(Bitmap b, int color) {
    int n = 0;
    int[] at = new int[2];
    ad.getLocationInWindow(at);
    // The banner's window coordinates are used as bitmap coordinates, which holds because the root
    // is laid out at (0, 0). A pixel counts only if all three channels differ by less than 8, so
    // the grey background (136 a channel) never counts as black or white.
    for (int y = at[1]; y < at[1] + ad.getHeight(); y++)
      for (int x = at[0]; x < at[0] + ad.getWidth(); x++) {
        int p = b.getPixel(x, y);
        if (Math.abs(Color.red(p) - Color.red(color)) < 8 && Math.abs(Color.green(p) - Color.green(color)) < 8
            && Math.abs(Color.blue(p) - Color.blue(color)) < 8) n++;
      }
    return n;
  }

  @Test
  public void textAdShowsItsTextOnTheBanner() {
    show(AdData.text("Comics!", null));
    Bitmap b = screen();
    // Measured in pixels, after the last layout pass run by screen.
    assertTrue("a 50dp banner", ad.getHeight() >= 50);
    int area = ad.getWidth() * ad.getHeight();
    // For a 320 by 50 banner the area is 16000, so more than 8000 pixels must be black.
    assertTrue("black ground", count(b, Color.BLACK) > area / 2);
    assertTrue("white text", count(b, Color.WHITE) > 20);
  }

  @Test
  public void imageAdFlipsInAndShowsTheImage() {
    Bitmap red = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    red.compress(Bitmap.CompressFormat.PNG, 100, png);
    show(AdData.image(png.toByteArray(), "http://ads.example/x"));
    Bitmap b = screen();
    assertTrue("the image fills the banner", count(b, Color.RED) > ad.getWidth() * ad.getHeight() / 2);
    // The touch goes straight to the banner at (10, 10) in its own coordinates, with no dispatch
    // through the window. Robolectric records the intent that it starts, and the next line reads
    // it back.
    ad.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("http://ads.example/x", opened.getDataString());
  }

  @Test
  public void gifAdShowsItsFrame() throws Exception {
    // The path is relative to the working directory, so the test must run from the project root.
    byte[] gif = Files.readAllBytes(Paths.get("stubs/comicserver/data/img/a.gif"));
    show(AdData.gif(gif, null));
    Bitmap b = screen();
    // The reference colour is the top-left pixel of the same GIF, decoded on its own. Only a
    // quarter of the banner must match, since other colours in the frame do not count.
    Bitmap frame = new GifPlayer(gif).getFrame();
    int color = frame.getPixel(0, 0);
    assertTrue("the frame's colours fill the banner", count(b, color) > ad.getWidth() * ad.getHeight() / 4);
    ((ViewGroup) ad.getParent()).removeView(ad);
    // Both this lookup and the read on the next lines fail if the banner's first child is not a
    // ContentView.
    Field f = ContentView.class.getDeclaredField("timer");
    f.setAccessible(true);
    // Timer.schedule throws IllegalStateException once the timer has been cancelled. Reaching fail
    // therefore means that removing the banner from its parent left the timer running.
    try {
      ((Timer) f.get(ad.getChildAt(0))).schedule(new TimerTask() { public void run() {} }, 0);
      fail("the GIF timer runs on after the banner left the screen");
    } catch (IllegalStateException cancelled) {
    }
  }
}
