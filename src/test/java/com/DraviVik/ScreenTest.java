/*
 * Runs ChapterStrip, MenuScreen, ScrollPanel and FileBrowser directly on a 240x260 dp portrait
 * screen and checks their key, pointer and scroll handling. Each test gets a fresh AppHarness
 * started without the comic server, so the activity is running before the widgets are built, and
 * close tears it down afterwards. Tab is a minimal DisplayElement that only records activation, so
 * the strip test can see which tab the strip switched on.
 */
package com.DraviVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.MelteVex.AComic2;
import com.MelteVex.AppHarness;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tab strip, the settings menu, the scroll panel and the file list, on a small screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h260dp-port-mdpi")
public class ScreenTest {
  /**
   * A new instance is made for each test, so this starts null and is set by start.
   */
  AppHarness h;

  @Before
  public void start() throws Exception {
    // Passing false skips the server and its port wait; start builds and resumes AComic2 and pumps
    // the looper for 100 ms before any test body runs.
    h = new AppHarness(false).start();
  }

  @After
  public void close() {
    // The null check covers a start that threw before h was set, so close does not throw a second
    // error.
    if (h != null) h.close();
  }

  /**
   * Every hook is an empty or null-returning stub except onActivate and getName, so the strip's
   * own logic is all that runs.
   */
  static class Tab extends DisplayElement {
    final String name;
    /**
     * Set by onActivate, so the test can see which tab the strip turned on and which it turned
     * off.
     */
    boolean active;

    Tab(Context c, String name) {
      super(c);
      this.name = name;
    }

    @Override public void onActivate(boolean value) { active = value; }
    @Override protected String getName() { return name; }
    @Override protected void onUpdate() {}
    @Override protected void onReset() {}
    @Override protected void onRelease() {}
    @Override protected ScrollPanel getLayer() { return null; }
    @Override protected boolean isReady() { return true; }
    @Override protected void setup() {}
    @Override public PageLoader getTarget() { return null; }
    @Override public void onKeyDown(int keyCode) {}
    @Override public void onKeyUp(int keyCode) {}
    @Override public void onKeyRepeat(int keyCode) {}
    @Override public void onPointerDown(int x, int y) {}
    @Override public void onPointerUp(int x, int y) {}
    @Override public void onPointerMove(int x, int y) {}
    @Override public void onPaint(com.PRIDARA.Graphics g) {}
  }

  @Test
  public void theNextTabKeyLeavesOneTabActiveAndARemovedTabLeavesTheRowWhereItIsPainted() {
    Context c = AComic2.getAppContext();
    ChapterStrip strip = new ChapterStrip(c, "");
    Tab[] tabs = new Tab[8];
    // Eight tabs named Chapter1 to Chapter8; the tap position below assumes each name is drawn
    // shortened as "Chap...".
    for (int i = 0; i < tabs.length; i++) strip.addItem(tabs[i] = new Tab(c, "Chapter" + (i + 1)));
    strip.selectIndex(0);
    // Key code 5 on key-up moves the selection from index 0 to 1, and activation must move with
    // it, leaving tabs[0] inactive.
    strip.onKeyUp(5);
    assertSame(tabs[1], strip.getSelected());
    assertTrue(tabs[1].active);
    assertFalse(tabs[0].active);

    // Removing the last tab selects the one before it, drawn to end 12 px short of the right edge;
    // a tap one tab further left selects the tab painted there.
    strip.selectLast();
    strip.removeItem(tabs[7]);
    assertSame(tabs[6], strip.getSelected());
    // Tab width as the test computes it: the text width of the shortened label plus 6 px.
    int w = Utils.stringWidth("Chap...") + 6;
    int tabY = GameView.baseSize + 2 + (GameView.itemSpacing / 2);
    // Going 12 px in from the right edge reaches the right end of tabs[6], w further left is the
    // right end of tabs[5], and w / 2 more is its centre.
    strip.onPointerUp(GameView.getViewWidth() - 12 - w - w / 2, tabY);
    assertSame(tabs[5], strip.getSelected());
  }

  @Test
  public void theLastMenuItemScrolledIntoViewCanBeTapped() {
    PreferenceStore.putPreference(AppSettings.storeNames[1], "s1", "0");
    PreferenceStore.putPreference(AppSettings.storeNames[1], "s3", "1");
    new ScrollPanel(null, new Container((byte) 0)).layout(); // a confirm repaints the panels' background
    MenuScreen menu = new MenuScreen();
    int row = GameView.baseSize + 2;
    // Visible rows are the view height less itemHeight, itemSpacing and fps, divided by a row of
    // baseSize + 2; this must be under 11, so the last item is reachable only by scrolling.
    int rows = (GameView.getViewHeight() - GameView.itemHeight - GameView.itemSpacing - GameView.fps) / row;
    assertTrue("the 11 rows need scrolling", rows < 11);
    // Ten key-ups of code 6 step the cursor from item 0 to item 10, the eleventh and last.
    for (int i = 0; i < 10; i++) menu.onKeyUp(6);
    // The cursor is on the last item (cmwap); a tap on it confirms it.
    int listTop = GameView.itemHeight + GameView.baseSize + 2 + 4;
    // Taps the middle of the bottom visible row, (rows - 1) rows below listTop plus half a row,
    // where the scrolled cursor sits.
    menu.onPointerUp(100, listTop + (rows - 1) * row + row / 2);
    assertEquals("2", PreferenceStore.getPreference(AppSettings.storeNames[1], "s3"));
  }

  @Test
  public void contentNarrowerThanTheViewStaysInPlaceWhenScrolled() {
    Container content = new Container((byte) 0);
    content.setAnchor(100, 50);
    ScrollPanel panel = new ScrollPanel(null, content);
    panel.layout();
    // The offsets after layout are the baseline, and a vertical scroll of 40 must leave both
    // unchanged.
    int x = content.offsetX, y = content.offsetY;
    panel.scrollVertical(40);
    assertEquals(x, content.offsetX);
    assertEquals(y, content.offsetY);
  }

  @Test
  public void aShortDragStepsOneRowTowardTheDrag() {
    FileBrowser list = new FileBrowser(null);
    for (int i = 0; i < 5; i++) list.addItem(new FileEntry(2, "f" + i + ".cmc"));
    ((FileEntry) list.items.elementAt(0)).selectedFlag = true;
    // A drag from y 100 down to 108 ends in onPointer and moves selected from 0 to 1; the drag
    // from 200 up to 192 then steps it back to 0.
    list.onDrag(150, 100);
    list.onDrag(150, 105);
    list.onPointer(150, 108);
    assertEquals(1, list.selected);
    list.onDrag(150, 200);
    list.onDrag(150, 196);
    list.onPointer(150, 192);
    assertEquals(0, list.selected);
  }
}
