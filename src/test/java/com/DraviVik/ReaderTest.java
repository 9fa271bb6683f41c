/*
 * Drives the comic reader through AppHarness on a 320x480 screen. Preferences are written, the app
 * is started, and a book link and then its read link are tapped on the home page. After that,
 * tests press keys, tap and drag, and read ComicReader's private fields by reflection. shows(n) is
 * the main check: it compares the drawn frame with the book's page PNG from the stub server's data
 * folder, sampling every eighth pixel. until() pumps in 100 ms steps and reports the current
 * sprite's id and state and the reader's targetPage when it fails. Some tests change the harness
 * server's book table so that it answers differently.
 */
package com.DraviVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import com.MelteVex.AComic2;
import com.MelteVex.AppHarness;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reading a book online: the read link, ClipGet, the pages and their effects, the reader bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class ReaderTest {
  /**
   * Simple class names expected for the sprites of pages 1 to 16, indexed by page number minus
   * one.
   */
  static final String[] KINDS = {"StillSprite", "PageSlideEffect", "SplitTransition", "SlideEffect", "TiledSprite",
      "TileAnimation", "SlideTransition", "CrossSlideEffect", "PageCurlEffect", "PatternSprite", "WipeTransition",
      "ZoomSprite", "SliceTransition", "PixelDissolve", "MoveTransition", "StyledSprite"}; // book 1001, a kind a page
  final Map<Integer, Bitmap> pages = new HashMap<>(); // the book's page images, as decoded here
  AppHarness h;

  @After
  public void close() {
    if (h != null) h.close();
  }

  /**
   * Mode 0 is Context.MODE_PRIVATE.
   */
  static SharedPreferences prefs(String name) {
    return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
  }

  void until(String what, BooleanSupplier done) {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) h.pump(100);
    Sprite s = page();
    // When a page sprite exists, the failure message adds its id and state and the reader's
    // targetPage.
    assertTrue(what + (s == null ? "" : ": page " + s.id + " state " + s.state + " of " + num("targetPage")),
        done.getAsBoolean());
  }

  /** Starts the app as uid, with display mode pm (1 manual, 2 auto play), and waits for the home page. */
  void start(String uid, String pwd, int pm) throws Exception {
    // Preferences are committed before the harness starts, so the app finds them at launch.
    prefs("2.6_fir").edit().putString("2.6_fir", "1").commit();
    prefs("2.6_ui").edit().putString("userid", uid).putString("password", pwd).commit();
    prefs("2.6_ps_pm").edit().putString("pm", String.valueOf(pm)).commit();
    prefs("2.6_ps_ps").edit().putString("ps", "0").commit(); // without it pm is not read either
    h = new AppHarness(true).start();
    until("home page", () -> "漫画首页".equals(tab()));
  }

  /**
   * Label of the current tab's layer, or null while there is no data store, no current tab or no
   * layer.
   */
  static String tab() {
    DisplayElement tab = GameView.getDataStore() == null ? null : GameView.getDataStore().getCurrent();
    return tab == null || tab.getLayer() == null ? null : tab.getLayer().getLabel();
  }

  void read(String book, int y) {
    // 308 is the y of the read link on the book pages these tests use; the three-argument form
    // takes another.
    read(book, y, 308);
  }

  /** Taps the book's link on the home page, then its read link (在线阅读) at y link. */
  void read(String book, int y, int link) {
    h.tap(40, y);
    if (!book.equals(tab())) h.tap(40, y);
    until(book, () -> book.equals(tab()));
    again(link);
  }

  /** Taps the read link on the book's page, twice when the first only selects it. */
  void again(int link) {
    h.tap(35, link);
    h.pump(500);
    // reader() stays null until GameView's input listener is a ComicReader, so null here means the
    // first tap did not open the reader.
    if (reader() == null) h.tap(35, link);
  }

  static ComicReader reader() {
    InputListener l = GameView.getListener();
    return l instanceof ComicReader ? (ComicReader) l : null;
  }

  /**
   * getDeclaredField finds only fields declared on the object's own class; any failure becomes an
   * AssertionError.
   */
  static Object get(Object o, String name) {
    try {
      Field f = o.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static int num(String name) {
    return ((Number) get(reader(), name)).intValue();
  }

  static Sprite page() {
    return reader() == null ? null : (Sprite) get(reader(), "currentPage");
  }

  /**
   * True when the screen shows page n of book 1001 centred and its sprite has finished (the top
   * three quarters: pan mode draws its overview over the bottom right).
   */
  boolean shows(int n) {
    Sprite s = page();
    if (s == null || s.id != n || s.state != 3) return false;
    Bitmap f = h.frame();
    // Page images are decoded once and cached in pages by number; %02d names page 7 as 07.png.
    Bitmap p = pages.computeIfAbsent(n, k -> {
      try {
        byte[] b = Files.readAllBytes(Paths.get(String.format("stubs/comicserver/data/books/1001/%02d.png", k)));
        return BitmapFactory.decodeByteArray(b, 0, b.length);
      } catch (IOException e) {
        throw new AssertionError(e);
      }
    });
    // The page is expected centred. For example, a 320-wide frame and a 300-wide page give x0 =
    // 10.
    int x0 = (f.getWidth() - p.getWidth()) / 2, y0 = (f.getHeight() - p.getHeight()) / 2;
    // Every 8th pixel in both directions is sampled over the top three quarters. A difference
    // above 8 in the blue, green or red byte fails the match; alpha is not compared.
    for (int y = 0; y < p.getHeight() * 3 / 4; y += 8)
      for (int x = 0; x < p.getWidth(); x += 8) {
        int a = f.getPixel(x0 + x, y0 + y), b = p.getPixel(x, y);
        for (int sh = 0; sh < 24; sh += 8)
          if (Math.abs((a >> sh & 255) - (b >> sh & 255)) > 8) return false;
      }
    return true;
  }

  /** A key, then time enough for the reader's 500 ms between presses. */
  void press(int code) {
    h.key(code);
    h.pump(400);
  }

  /**
   * Sets the private price field of the book object stored under that id in the harness server's
   * books map.
   */
  void setPrice(String book, int price) throws Exception {
    Object b = ((Map<?, ?>) get(h.server, "books")).get(book);
    Field f = b.getClass().getDeclaredField("price");
    f.setAccessible(true);
    f.setInt(b, price);
  }

  @Test
  public void theReadLinkOpensTheBookWithItsFirstTwoClipsAndAutoPlayTurnsThePage() throws Exception {
    // Display mode 2 makes the reader turn pages by itself.
    start("demo", "123456", 2);
    read("十六变", 155);
    until("page 1", () -> shows(1));
    assertEquals(20, GameView.getState());
    assertEquals(16, num("pageCount"));
    // clipCache keys are the clip ids fetched so far. Opening the book must have fetched clips 1
    // and 2, and both must be loaded.
    Hashtable<?, ?> clips = (Hashtable<?, ?>) get(reader(), "clipCache");
    assertEquals("[1, 2]", new TreeSet<>(clips.keySet()).toString());
    for (Object c : clips.values()) assertTrue(((CacheEntry) c).loaded);
    // The server's read counter for book 1001 must be 1 after one opening.
    assertEquals(1, get(((Map<?, ?>) get(h.server, "books")).get("1001"), "reads"));
    until("page 2 by itself", () -> shows(2));
    assertEquals(2, num("targetPage"));
  }

  @Test
  public void aBookBeyondTheCreditsShowsTheServersPageAndNoReader() throws Exception {
    start("guest", "000000", 2);
    // The guest's book link sits at y 174 and its read link at y 330.
    read("小猫钓鱼", 174, 330);
    until("the server's page", () -> "积分不足".equals(tab()));
    assertEquals(5, GameView.getState());
    assertEquals(null, reader());
  }

  @Test
  public void keysTapsAndSwipesTurnPagesAndPastTheLastComesTheEndScreen() throws Exception {
    // A saved bookmark of 14 for book 1001 makes the reader open at page 14.
    prefs("2.6_bk").edit().putString("1001", "14").commit();
    start("demo", "123456", 1);
    read("十六变", 155);
    until("page 14", () -> shows(14));
    press(KeyEvent.KEYCODE_DPAD_RIGHT);
    until("page 15", () -> shows(15));
    press(KeyEvent.KEYCODE_DPAD_LEFT);
    until("page 14 again", () -> shows(14));
    press(KeyEvent.KEYCODE_DPAD_RIGHT);
    until("page 15 again", () -> shows(15));
    // Taps near the right edge (x 300) and the left edge (x 10) of the 320-wide screen turn
    // forward and back.
    h.tap(300, 240);
    h.pump(400);
    until("page 16 by the right edge", () -> shows(16));
    h.tap(10, 240);
    h.pump(400);
    until("page 15 by the left edge", () -> shows(15));
    // A left-to-right drag must turn forward here, from 15 to 16.
    h.drag(100, 240, 250, 240);
    h.pump(400);
    until("page 16 by a swipe", () -> shows(16));
    // A right press on the last page opens the end screen: the menu and bar are open, the
    // selection is 5, and targetPage stays at 16.
    press(KeyEvent.KEYCODE_DPAD_RIGHT);
    until("end screen", () -> (Boolean) get(reader(), "menuOpen"));
    assertTrue((Boolean) get(reader(), "barOpen"));
    assertEquals(5, num("menuSelection"));
    assertEquals(16, num("targetPage"));
  }

  @Test
  public void aPageStillAnimatingTakesNoKeyAndAPageSeenBeforeShowsItsOwnImage() throws Exception {
    start("demo", "123456", 1);
    read("十六变", 155);
    until("page 1", () -> shows(1));
    // The events go straight to the target view with no pumping, so page 2 is still animating when
    // the second press arrives.
    KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
    KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
    h.target.dispatchKeyEvent(down);
    h.target.dispatchKeyEvent(up);
    assertEquals(2, page().id);
    Thread.sleep(600); // past the 500 ms between presses, with no frame drawn: page 2 has not moved yet
    h.target.dispatchKeyEvent(down);
    h.target.dispatchKeyEvent(up);
    until("page 2", () -> shows(2));
    h.pump(1000);
    // The second press, sent while page 2 was still animating, must not have moved targetPage past
    // 2.
    assertEquals(2, num("targetPage"));
    press(KeyEvent.KEYCODE_DPAD_RIGHT);
    until("page 3", () -> shows(3));
    // Going back must show page 2's own image again.
    press(KeyEvent.KEYCODE_DPAD_LEFT);
    until("page 2 again", () -> shows(2));
  }

  @Test
  public void theBarSwitchesModeSpeedAndRotationAndJumpsFivePages() throws Exception {
    start("demo", "123456", 2);
    read("十六变", 155);
    until("page 1", () -> shows(1));
    // The first centre press opens the bar and stops auto play. Further centre presses on the
    // first button cycle the display mode through 3, 1, 2.
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertTrue((Boolean) get(reader(), "barOpen"));
    assertFalse((Boolean) get(reader(), "autoScroll"));
    for (int mode : new int[] {3, 1, 2}) {
      h.key(KeyEvent.KEYCODE_DPAD_CENTER);
      assertEquals(mode, ComicReader.displayMode);
    }
    h.key(KeyEvent.KEYCODE_DPAD_RIGHT); // to the speed button
    // On the speed button, each press cycles autoDelay through 90, 160, 30.
    for (int delay : new int[] {90, 160, 30}) {
      h.key(KeyEvent.KEYCODE_DPAD_CENTER);
      assertEquals(delay, num("autoDelay"));
    }
    h.key(KeyEvent.KEYCODE_DPAD_RIGHT); // to rotate
    // Rotate cycles GameView's orientation through 1, 2, 0. At 1 the activity requests landscape;
    // at 2 the frame must become 480 wide; at 0 it requests portrait (1).
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(1, GameView.getOrientation());
    assertEquals(0, AComic2.getActivity().getRequestedOrientation()); // landscape
    assertEquals(3, ComicReader.displayMode);
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(2, GameView.getOrientation());
    until("page 1 centred on the turned screen", () -> h.frame().getWidth() == 480 && shows(1));
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(0, GameView.getOrientation());
    assertEquals(1, AComic2.getActivity().getRequestedOrientation());
    h.key(KeyEvent.KEYCODE_DPAD_RIGHT); // to the previous page button
    // Down on the previous page button adds 5 to targetPage (1 + 5 = 6). The page itself changes
    // only when the bar closes.
    h.key(KeyEvent.KEYCODE_DPAD_DOWN); // +5
    assertEquals(6, num("targetPage"));
    h.key(KeyEvent.KEYCODE_0); // another key closes the bar, which applies the jump
    until("page 6", () -> shows(6));
    assertFalse((Boolean) get(reader(), "barOpen"));
  }

  @Test
  public void exitSavesBookmarkModeAndSpeedAndTheBookReopensThere() throws Exception {
    start("demo", "123456", 2);
    read("十六变", 155);
    until("page 2 by auto play", () -> shows(2));
    // Centre opens the bar, right then centre sets speed 90, and two lefts reach the exit button.
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    int at = num("targetPage");
    h.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    h.key(KeyEvent.KEYCODE_DPAD_CENTER); // speed 90 frames
    h.key(KeyEvent.KEYCODE_DPAD_LEFT);
    h.key(KeyEvent.KEYCODE_DPAD_LEFT); // to exit
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    assertEquals(5, GameView.getState());
    assertEquals(null, reader());
    assertEquals("十六变", tab());
    // Exit stores the page under the book id, pm 2 and ps 1.
    assertEquals(String.valueOf(at), prefs("2.6_bk").getString("1001", ""));
    assertEquals("2", prefs("2.6_ps_pm").getString("pm", ""));
    assertEquals("1", prefs("2.6_ps_ps").getString("ps", ""));
    // The book's tab stays current, so the same read link reopens the reader at the bookmark with
    // the saved speed.
    again(308);
    until("the reader again", () -> reader() != null);
    assertEquals(at, num("targetPage"));
    assertEquals(90, num("autoDelay"));
    until("page " + at, () -> shows(at));
  }

  @Test
  public void everyEffectKindShowsItsPageInTheEnd() throws Exception {
    start("demo", "123456", 1);
    read("十六变", 155);
    until("page 1", () -> shows(1));
    // Each page from 2 to 16 must finish on its own image and use the sprite class listed for it
    // in KINDS.
    for (int n = 2; n <= 16; n++) {
      press(KeyEvent.KEYCODE_DPAD_RIGHT);
      int p = n;
      until("page " + n, () -> shows(p));
      assertEquals(KINDS[n - 1], page().getClass().getSimpleName());
    }
  }

  @Test
  public void aServerFailureShowsTheErrorDialogAndOkClosesTheReader() throws Exception {
    start("demo", "123456", 1);
    read("十六变", 155);
    until("page 1", () -> shows(1));
    setPrice("1001", 99); // the next ClipGet answers <ret id="0"/>
    press(KeyEvent.KEYCODE_DPAD_RIGHT);
    until("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
        && ShadowAlertDialog.getLatestAlertDialog().isShowing());
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    // The dialog title must be AppSettings' label 95, and the positive button must leave the
    // reader.
    assertEquals(AppSettings.getLabel(95), String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()));
    h.button(AlertDialog.BUTTON_POSITIVE);
    assertEquals(5, GameView.getState());
    assertEquals(null, reader());
  }

  @Test
  public void goingBackToAPageNotYetLoadedKeepsThePageNumberUntilItArrives() throws Exception {
    // With the bookmark at 2, the reader opens on page 2 and fetches clip 3 ahead, but not clip 1.
    prefs("2.6_bk").edit().putString("1001", "2").commit();
    start("demo", "123456", 1);
    read("十六变", 155);
    until("page 2", () -> shows(2));
    assertNotNull(((Hashtable<?, ?>) get(reader(), "clipCache")).get("3"));
    press(KeyEvent.KEYCODE_DPAD_LEFT); // clip 1 was never asked for
    // The first left press cannot show page 1 before clip 1 arrives, so targetPage and the screen
    // stay at 2. A later press reaches page 1.
    assertEquals(2, num("targetPage"));
    assertTrue(shows(2));
    press(KeyEvent.KEYCODE_DPAD_LEFT);
    until("page 1", () -> shows(1));
    assertEquals(1, num("targetPage"));
  }

  @Test
  public void aClipResponseCutOffInItsHeaderLetsTheNextRequestGo() throws Exception {
    start("demo", "123456", 1);
    read("十六变", 155);
    until("page 1", () -> shows(1));
    // No real request must be out before loadMode is set by hand, so the two do not overlap.
    until("no request out", () -> ComicReader.loadMode == 0);
    ComicReader.loadMode = 1; // a request out, and its connection drops inside the header
    // readPageData is private. It gets a stream that ends inside the ret element, and the later
    // page turns must still fetch their clips.
    Method m = ComicReader.class.getDeclaredMethod("readPageData", String.class, DataInputStream.class);
    m.setAccessible(true);
    m.invoke(reader(), "40", new DataInputStream(new ByteArrayInputStream("<rsp><ret id=\"100\">".getBytes())));
    press(KeyEvent.KEYCODE_DPAD_RIGHT);
    until("page 2", () -> shows(2));
    press(KeyEvent.KEYCODE_DPAD_RIGHT);
    until("page 3, asked for at page 2", () -> shows(3));
  }

  /** Presses the key until the reader's position changes (pan mode takes presses to reach the edge). */
  void step(int code) {
    // listPos counts page parts, not pages. Up to 12 presses, 600 ms apart, are made until it
    // changes; one more second of pumping then lets the change draw.
    int at = num("listPos");
    for (int i = 0; i < 12 && num("listPos") == at; i++) {
      h.key(code);
      h.pump(600);
    }
    h.pump(1000);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void panModeStepsThroughThePartsOfTheFirstAndLastPage() throws Exception {
    start("demo", "123456", 3);
    // A temporary book 1009 uses the first three pages of 1001, and its properties give pages 1
    // and 3 two parts each. In order, listPos 0 and 1 belong to page 1, 2 to page 2, and 3 and 4
    // to page 3.
    File dir = new File(java.nio.file.Files.createTempDirectory("book").toFile(), "1009"); // pages 1 and 3 in two parts
    dir.mkdirs();
    for (int n = 1; n <= 3; n++)
      Files.copy(Paths.get(String.format("stubs/comicserver/data/books/1001/%02d.png", n)), new File(dir, String.format("%02d.png", n)).toPath());
    Files.write(new File(dir, "book.properties").toPath(),
        "name=two\nfile=two.cmc\npage.1=1 1 0 0 0;1 1 0 0 0\npage.2=1 1 0 0 0\npage.3=1 1 0 0 0;1 1 0 0 0\n".getBytes(StandardCharsets.UTF_8));
    // The server's nested Book class is built by reflection from the folder and added to its books
    // map under 1009.
    Constructor<?> book = Class.forName("comicserver.ComicServer$Book").getDeclaredConstructor(File.class);
    book.setAccessible(true);
    ((Map<String, Object>) get(h.server, "books")).put("1009", book.newInstance(dir));
    ((ReaderScreen) GameView.getDataStore().getSelected()).getTarget().runCommand("<DOPLAY>1009");
    // The selected tab runs the <DOPLAY>1009 command, which opens the reader without tapping a
    // book page. This check waits for page 1's sprite to reach state 3 instead of comparing
    // pixels.
    until("page 1", () -> page() != null && page().id == 1 && page().state == 3);
    assertEquals(3, ComicReader.displayMode);
    // Two steps forward must end at listPos 3, and a third must reach 4, the last part, with
    // targetPage 3.
    step(KeyEvent.KEYCODE_DPAD_RIGHT);
    step(KeyEvent.KEYCODE_DPAD_RIGHT);
    assertEquals(3, num("listPos")); // page 3, part 1
    step(KeyEvent.KEYCODE_DPAD_RIGHT);
    assertEquals(4, num("listPos"));
    assertEquals(3, num("targetPage"));
    // Stepping back mirrors this: two steps to listPos 1, then 0 with targetPage 1 and page 1's
    // sprite current.
    step(KeyEvent.KEYCODE_DPAD_LEFT);
    step(KeyEvent.KEYCODE_DPAD_LEFT);
    assertEquals(1, num("listPos")); // page 1, part 2
    step(KeyEvent.KEYCODE_DPAD_LEFT);
    assertEquals(0, num("listPos"));
    assertEquals(1, num("targetPage"));
    assertEquals(1, page().id);
  }
}
