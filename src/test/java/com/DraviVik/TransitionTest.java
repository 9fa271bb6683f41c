/*
 * Draws transition sprites straight into a 240x320 bitmap, without starting the app, and checks
 * pixels of chosen frames. Before each test, setup writes GameView's private screen size and
 * orientation by reflection and sets ComicReader.displayMode to 2. sprite then gives an effect its
 * image, overlay and clip offset and calls layout before any draw. The images are solid colours or
 * a vertical gradient, so one pixel's colour shows which image, and which row of it, is on screen.
 */
package com.DraviVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import java.lang.reflect.Field;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Page effects drawn on their own, on a 240x320 view: what each frame shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransitionTest {
  Bitmap frame;
  Graphics g;

  @Before
  public void view() throws Exception {
    // These are static fields, hence setInt on null, so code reading GameView's size sees 240x320
    // without a running view.
    for (String[] f : new String[][] {{"screenWidth", "240"}, {"screenHeight", "320"}, {"orientation", "0"}}) {
      Field field = GameView.class.getDeclaredField(f[0]);
      field.setAccessible(true);
      field.setInt(null, Integer.parseInt(f[1]));
    }
    ComicReader.displayMode = 2;
    frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
    // Every draw in a test paints into this one bitmap, so each frame overwrites the one before
    // it.
    g = new Graphics(frame);
  }

  static BitmapImage image(int w, int h, int color) {
    BitmapImage i = BitmapImage.createBlank(w, h);
    i.getBitmap().eraseColor(color);
    return i;
  }

  static <S extends Sprite> S sprite(S s, BitmapImage image, BitmapImage overlay, int clipX, int clipY) {
    s.setImage(image);
    s.setOverlay(overlay);
    // The clip offsets are shorts, and the ints passed in are cast unchecked, so they must fit in
    // a short.
    s.clipX = (short) clipX;
    s.clipY = (short) clipY;
    // layout runs after the image and overlay are set, so it sees both; tests that change alpha
    // afterwards call it again.
    s.layout();
    return s;
  }

  @Test
  public void dissolveRevealsFewTilesOnItsFirstFrame() {
    PixelDissolve s = sprite(new PixelDissolve((short) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 10),
        image(200, 200, Color.RED), image(100, 100, Color.BLUE), 70, 110);
    s.draw(g);
    int shown = 0, tiles = 0;
    // Samples every 5 px from (22, 62) up to (217, 257): 40 columns by 40 rows, 1600 points in
    // all.
    for (int y = 62; y < 260; y += 5)
      for (int x = 22; x < 220; x += 5, tiles++)
        if (frame.getPixel(x, y) == Color.RED) shown++;
    // With integer arithmetic, tiles * 3 / 10 is 480, so under 30% of the samples may show the red
    // image on the first frame.
    assertTrue(shown + " of " + tiles + " tiles", shown < tiles * 3 / 10);
  }

  @Test
  public void shrinkingOverlayTallerThanTheViewStaysOnScreenUntilTheEnd() {
    SlideEffect s = sprite(new SlideEffect((short) 1, (byte) 1, (byte) 1, (byte) 2, (byte) 4),
        image(240, 320, Color.RED), image(240, 1000, Color.BLUE), 0, -300);
    for (int n = 0; n < 4; n++) s.draw(g); // the last draw before maxPhase: rows 123..196 of the overlay left
    // The blue overlay still covers the centre of the view, while the red image already shows at
    // row 110 above it.
    assertEquals(Color.BLUE, frame.getPixel(120, 160));
    assertEquals(Color.RED, frame.getPixel(120, 110));
  }

  @Test
  public void pagedSlidesWithoutStepsLayOut() {
    PageSlideEffect first = sprite(new PageSlideEffect((short) 1, (byte) 1, (byte) 2, (byte) 2, (byte) 0),
        image(480, 320, Color.RED), null, 0, 0);
    first.setAlpha((byte) 2); // back from page 2 to page 1
    first.layout();
    PageSlideEffect last = sprite(new PageSlideEffect((short) 1, (byte) 2, (byte) 2, (byte) 2, (byte) 0),
        image(480, 320, Color.RED), null, 0, 0);
    last.setAlpha((byte) 1); // on from page 1 to page 2
    last.layout();
    // At most 40 draws, and the loop stops as soon as state reaches 3, so a slide that never
    // finishes fails the assert instead of looping forever.
    for (int n = 0; n < 40 && last.state < 3; n++) last.draw(g);
    assertEquals(3, last.state);
  }

  @Test
  public void downwardPagedSlideStartsAndEndsAtItsPageSteps() {
    BitmapImage tall = image(240, 920, 0);
    int[] row = new int[240];
    for (int y = 0; y < 920; y++) {
      // Row y has red y / 4, so red 50 marks image row 200 and red 100 marks row 400, and the
      // view's top pixel shows which row is drawn there.
      java.util.Arrays.fill(row, Color.rgb(y / 4, 0, 0));
      tall.getBitmap().setPixels(row, 0, 240, 0, y, 240, 1);
    }
    // part 3 of 4, come from part 2: the view moves from image row 200 to row 400 (steps of 200)
    PageSlideEffect s = sprite(new PageSlideEffect((short) 1, (byte) 3, (byte) 4, (byte) 4, (byte) 4), tall, null, 0, 0);
    s.setAlpha((byte) 2);
    s.layout();
    s.draw(g);
    // On the first frame the top of the view shows image row 200, the start step.
    assertEquals(Color.rgb(50, 0, 0), frame.getPixel(120, 0));
    for (int n = 0; n < 40 && s.state < 3; n++) s.draw(g);
    // Once the state reaches 3, the top shows row 400, one step of 200 further down.
    assertEquals(Color.rgb(100, 0, 0), frame.getPixel(120, 0));
  }

  @Test
  public void splitDrawnAfterResetWithoutOverlay() {
    SplitTransition s = sprite(new SplitTransition((short) 1, (byte) 1, (byte) 1, (byte) 1, (byte) 4),
        image(200, 200, Color.RED), null, 0, 0);
    s.draw(g);
    // After reset, the new green image and no overlay must be drawn in the centre, with no red
    // left over.
    s.reset();
    s.setImage(image(200, 200, Color.GREEN));
    s.draw(g);
    assertEquals(Color.GREEN, frame.getPixel(120, 160));
  }

  @Test
  public void bottomRightWipeOverALargeOverlayShowsOnlyThatCorner() {
    WipeTransition s = sprite(new WipeTransition((short) 1, (byte) 1, (byte) 1, (byte) 2, (byte) 4),
        image(240, 320, Color.RED), image(240, 320, Color.BLUE), 0, 0);
    // The first draw is the starting frame, and the second is step 1.
    s.draw(g);
    s.draw(g); // step 1: a 60x80 corner of the image
    assertEquals(Color.RED, frame.getPixel(230, 310));
    // Only the bottom-right corner turns red; the top-right and bottom-left stay blue.
    assertEquals(Color.BLUE, frame.getPixel(230, 10));
    assertEquals(Color.BLUE, frame.getPixel(10, 310));
  }
}
