/*
 * Drives the app through AppHarness on a 320x480 mdpi portrait screen with native graphics, logged
 * in with a saved demo account, and browses the pages the harness's server sends by tapping,
 * pressing keys and dragging. Most tests call start() first. Because pages load asynchronously,
 * they then wait with until(), which pumps the harness until a condition holds. The selected tab's
 * window label, read from GameView.getDataStore(), is the usual sign that a navigation has
 * finished. Private fields of ChapterStrip, ScrollPanel and the server are read by reflection. A
 * few tests call PageLoader, FormRequest, the decoders or CssStyles directly instead of going
 * through the screen.
 */
package com.DraviVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;
import com.MelteVex.AppHarness;
import com.PRIDARA.BitmapImage;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The tabs as small browsers: pages, links, images, forms, the bottom bar and built-in commands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class BrowseTest {
  /**
   * Set by start() and closed after each test; tests that never call start() leave it null, which
   * is why close() checks it.
   */
  AppHarness h;

  @After
  public void close() {
    if (h != null) h.close();
  }

  /**
   * Polled by until(); unlike BooleanSupplier it may throw, so conditions can make reflective
   * reads or casts directly.
   */
  interface Check {
    boolean done() throws Exception;
  }

  /**
   * Makes at most 200 checks with 100 ms of pumping after each failed one, about 20 s of harness
   * time. The final assertTrue evaluates the condition again, so a condition that became true
   * during the last pump still passes.
   */
  void until(String what, Check done) throws Exception {
    for (int i = 0; i < 200 && !done.done(); i++) h.pump(100);
    assertTrue(what, done.done());
  }

  /**
   * The demo account is stored before the harness starts, so the app can log in as it launches.
   * After the home page label appears, one more second of pumping passes before the test acts.
   */
  void start() throws Exception {
    StartTest.saveAccount("demo", "123456");
    h = new AppHarness(true).start();
    until("home page", () -> "漫画首页".equals(label()));
    h.pump(1000);
  }

  /**
   * Returns null at the first missing step (no data store yet, no selected tab, or a tab without a
   * window), so it can be polled while the app is still starting.
   */
  static String label() {
    DisplayElement tab = GameView.getDataStore() == null ? null : GameView.getDataStore().getSelected();
    ScrollPanel window = tab == null ? null : tab.getLayer();
    return window == null ? null : window.getLabel();
  }

  /**
   * A second tap is made only when the first did not already open the titled tab, because a first
   * tap can merely select the link. The method then waits for the title.
   */
  void open(String title, int x, int y) throws Exception {
    h.tap(x, y);
    if (!title.equals(label())) h.tap(x, y);
    until(title, () -> title.equals(label()));
  }

  /** Taps a bottom bar slot twice: the first tap selects it, the second acts. */
  void bar(int slot) {
    // Slots are 50 px apart, starting at x 98 on the bar row at y 466: slot 1 is at x 148 and slot
    // 3 at x 248.
    h.tap(98 + slot * 50, 466);
    h.pump(200);
    h.tap(98 + slot * 50, 466);
    h.pump(300);
  }

  @Test
  public void channelPageShowsItsTitleAndTheGreetingAboveTheTabs() throws Exception {
    start();
    // The greeting is kept in ChapterStrip's private title field on the data store object.
    Field title = ChapterStrip.class.getDeclaredField("title");
    title.setAccessible(true);
    assertEquals("欢迎你，小明", title.get(GameView.getDataStore()));
  }

  @Test
  public void aLinkOpensANewWindowAndLeftClosesIt() throws Exception {
    start();
    // The link at (40, 155) opens the book window; DPAD_LEFT must bring the home page label back.
    open("十六变", 40, 155);
    h.key(KeyEvent.KEYCODE_DPAD_LEFT);
    h.pump(300);
    assertEquals("漫画首页", label());
  }

  @Test
  public void dragAndKeysScrollAPage() throws Exception {
    start();
    open("十六变", 40, 155);
    // getScrollY is private, so it is called by reflection on the selected tab's window.
    Method scrollY = ScrollPanel.class.getDeclaredMethod("getScrollY");
    scrollY.setAccessible(true);
    ScrollPanel window = GameView.getDataStore().getSelected().getLayer();
    // Four DPAD_DOWN presses must leave a positive scroll offset, which the drag below must then
    // reduce.
    for (int i = 0; i < 4; i++) h.key(KeyEvent.KEYCODE_DPAD_DOWN);
    h.pump(500);
    int scrolled = (Integer) scrollY.invoke(window);
    assertTrue("scrolled " + scrolled, scrolled > 0);
    h.drag(160, 400, 160, 100); // the page follows the drag as a scroll bar would: up
    h.pump(500);
    assertTrue((Integer) scrollY.invoke(window) < scrolled);
  }

  @Test
  public void imagesOfEachFormatAreDecodedOnThePage() throws Exception {
    start();
    open("图片格式", 95, 361);
    // Extra pumping lets the image loads finish before the frame is taken.
    h.pump(1500);
    Bitmap frame = h.frame();
    // Each spot is {x, y, expected ARGB}, one point inside each image on the page.
    int[][] spots = {{50, 75, 0xffdd2222}, {65, 155, 0xff22aa44}, {60, 255, 0xff2255cc}, {58, 352, 0xff9933aa}};
    for (int[] s : spots) {
      int c = frame.getPixel(s[0], s[1]);
      // Each channel may differ by less than 60. For an expected red channel of 0xdd (221), any
      // value from 162 to 255 passes.
      assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(s[2])) < 60
          && Math.abs(Color.green(c) - Color.green(s[2])) < 60 && Math.abs(Color.blue(c) - Color.blue(s[2])) < 60);
    }
  }

  @Test
  public void aGetFormSearches() throws Exception {
    start();
    // Two DPAD_RIGHT presses move two tabs to the right of the home tab, where the search page is
    // expected.
    h.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    h.pump(300);
    h.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    until("search page", () -> "搜索".equals(label()));
    // The field at (118, 53) must become the harness target as a TextArea; a second tap is made
    // only when the first did not focus it.
    h.tap(118, 53);
    if (!(h.target instanceof TextArea)) h.tap(118, 53);
    // Text is typed into the text_edit view, and confirm commits it to the page's field.
    h.type("text_edit", "猫");
    h.click("confirm");
    h.pump(300);
    // The button at (190, 53) submits the form. The test reads the selected ReaderScreen
    // connector's referer as the URL sent, so a referer without q= leads to one more tap.
    h.tap(190, 53);
    h.pump(300);
    String referer = ((ReaderScreen) GameView.getDataStore().getSelected()).getTarget().getConnector().getReferer();
    if (referer == null || !referer.contains("q=")) h.tap(190, 53);
    // String.valueOf turns a null referer into "null", which fails the check instead of throwing.
    // The expected query is the typed character 猫 percent-encoded from UTF-8 in lowercase hex.
    until("search result", () -> String.valueOf(((ReaderScreen) GameView.getDataStore().getSelected()).getTarget()
        .getConnector().getReferer()).contains("Search.action?q=%e7%8c%ab"));
  }

  @Test
  public void aPostFormLeavesAMessage() throws Exception {
    start();
    // Three DPAD_RIGHT presses, each followed by 300 ms of pumping, reach the message board tab.
    for (int i = 0; i < 3; i++) {
      h.key(KeyEvent.KEYCODE_DPAD_RIGHT);
      h.pump(300);
    }
    until("board page", () -> "留言板".equals(label()));
    // Same focus-then-type pattern as the search form, with the field at (180, 53).
    h.tap(180, 53);
    if (!(h.target instanceof TextArea)) h.tap(180, 53);
    h.type("text_edit", "好看");
    h.click("confirm");
    h.pump(300);
    // The submit at (265, 53) posts the message. Success is checked in the server's stored board,
    // not on screen.
    h.tap(265, 53);
    h.pump(300);
    if (!boardHas("好看")) h.tap(265, 53);
    until("message stored", () -> boardHas("好看"));
  }

  /**
   * Reads the harness server's private board list. Each entry is a String array whose element 1 is
   * compared with the text. Reflection failures are rethrown as AssertionError, so they fail the
   * test instead of being declared.
   */
  boolean boardHas(String text) {
    try {
      Field f = h.server.getClass().getDeclaredField("board");
      f.setAccessible(true);
      for (Object m : (List<?>) f.get(h.server))
        if (((String[]) m)[1].equals(text)) return true;
      return false;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /**
   * The number of tabs, taken from ChapterStrip's private itemCount on the data store object.
   */
  static int tabs() throws Exception {
    Field count = ChapterStrip.class.getDeclaredField("itemCount");
    count.setAccessible(true);
    return count.getInt(GameView.getDataStore());
  }

  @Test
  public void bottomBarAndCloseTabCloseGoAndSlot3LogsOutFromTheFirstTab() throws Exception {
    start();
    // Bar slot 1 opens the Go tab, after which six tabs must exist.
    bar(1);
    until("Go tab", () -> "快速跳转".equals(label()));
    assertEquals(6, tabs());
    h.pump(500);
    h.tap(50, 128); // 关闭本页: <CLOSETAB>
    h.pump(500);
    // Closing that page must remove its tab, leaving five.
    assertEquals(5, tabs());
    bar(1);
    until("Go tab again", () -> "快速跳转".equals(label()));
    // On a tab other than the first, slot 3 must leave the tab count unchanged. Only after the
    // first tab is selected does slot 3 finish the app.
    bar(3);
    assertEquals(5, tabs());
    h.tap(80, 32); // the first tab
    h.pump(300);
    bar(3);
    until("logged out and left", h::appFinished);
  }

  @Test
  public void aRefreshPageLoadsItsTargetAfterTheDelay() throws Exception {
    start();
    // The page at (175, 361) must go on to the help page by itself after its delay, with no more
    // input.
    open("请稍候", 175, 361);
    until("refreshed to help", () -> "帮助".equals(label()));
  }

  @Test
  public void builtInCommandsGoOpenTheBrowserAndExit() throws Exception {
    start();
    open("帮助", 35, 361);
    h.key(KeyEvent.KEYCODE_DPAD_LEFT);
    h.pump(300);
    // Two taps: the first selects the command, the second runs it. The command must start a view
    // intent for the about page.
    h.tap(80, 380);
    h.tap(80, 380);
    h.pump(300);
    // The harness records started intents in order, so the newest one is last.
    Intent view = h.started.get(h.started.size() - 1);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertTrue(view.getDataString().endsWith("Goto.action?p=about"));
    h.tap(80, 32); // back to the first tab
    until("home page", () -> "漫画首页".equals(label()));
    h.pump(500);
    h.tap(35, 398); // 退出: <EXIT>
    until("exit", h::appFinished);
  }

  @Test
  public void aLoadReportsItsStartAndEndAndAnEmptyReplyHasNoLimit() throws Exception {
    start();
    // Each callback appends a token, so the order of events and results can be compared as one
    // string.
    List<String> seen = new ArrayList<>();
    PageLoader loader = new PageLoader();
    loader.setCallback(new LoadListener() {
      public void onEvent(byte code, int data) {
        seen.add("event " + code);
      }

      public void onResult(String url, LoaderThread page) {
        // Records only whether the loaded page has any elements.
        seen.add("limit " + (page.getElementCount() > 0));
      }

      public void onDone() {
      }
    });
    loader.startLoad(ServerApi.baseUrl + "Goto.action?p=help", "GET", 1, null, null);
    // Each load reports two events and one result, so three entries mark the end of the first load
    // and six the end of the second.
    until("page", () -> seen.size() == 3);
    loader.startLoad(ServerApi.baseUrl + "StoreUpdate.action?id=1001", "GET", 1, null, null);
    until("empty reply", () -> seen.size() == 6);
    // Both loads report events 16 then 112. The help page yields elements; the empty StoreUpdate
    // reply yields none.
    assertEquals("[event 16, event 112, limit true, event 16, event 112, limit false]", seen.toString());
  }

  @Test
  public void aNewerPageLoadTakesThePlaceOfOneStillRunning() throws Exception {
    start();
    List<Integer> limits = new ArrayList<>();
    // A one-element array, so the anonymous listener can increment it.
    int[] dropped = {0};
    PageLoader loader = new PageLoader();
    loader.setCallback(new LoadListener() {
      public void onEvent(byte code, int data) {
      }

      public void onResult(String url, LoaderThread page) {
        limits.add(page.getElementCount());
      }

      // Each onDone is counted as a load that ended without a result.
      public void onDone() {
        dropped[0]++;
      }
    });
    String go = ServerApi.baseUrl + "Go.action";
    loader.startLoad(go, "GET", 1, null, null);
    until("page", () -> limits.size() == 1);
    // Two loads started back to back: the second replaces the first while it is still running.
    loader.startLoad(go, "GET", 1, null, null);
    loader.startLoad(go, "GET", 1, null, null);
    // Three outcomes are expected in all: the first result, plus a result or an onDone for each of
    // the two later loads.
    until("both loads ended", () -> limits.size() + dropped[0] == 3);
    // Extra pumping lets any late callback show up in the counts before they are compared.
    h.pump(500);
    // The same Go page gives the same element count every time. So both results must equal the
    // first, and exactly one load must have ended with onDone.
    assertEquals("[" + limits.get(0) + ", " + limits.get(0) + "] 1", limits + " " + dropped[0]);
  }

  @Test
  public void decodersKeepTheirImages() throws Exception {
    // A path relative to the working directory, so the sample images are found only when tests run
    // from the project root.
    String img = "stubs/comicserver/data/img/";
    GifDecoder gif = new GifDecoder(new ByteArrayInputStream(Files.readAllBytes(Paths.get(img + "a.gif"))));
    assertTrue(gif.getFrame(0) != null);
    BitmapImage bmp = new BmpDecoder(new ByteArrayInputStream(Files.readAllBytes(Paths.get(img + "c.bmp")))).image;
    // The BMP's first pixel must come out fully opaque.
    assertEquals(0xff, Color.alpha(bmp.getBitmap().getPixel(0, 0)));
  }

  @Test
  public void verticalMiddleIs32() {
    assertEquals(32, CssStyles.parseVerticalAnchor("middle"));
  }

  @Test
  public void aGetFormSentTwiceCarriesItsFieldsOnce() throws Exception {
    start();
    List<String> pages = new ArrayList<>();
    PageLoader loader = new PageLoader();
    loader.setCallback(new LoadListener() {
      public void onEvent(byte code, int data) {
      }

      public void onResult(String url, LoaderThread page) {
        pages.add(url);
      }

      public void onDone() {
      }
    });
    // The form sends a GET to Search.action through the loader. A type 1 field named q carries the
    // value, and the type 6 field is the one passed to onSelected.
    FormRequest form = new FormRequest(loader, ServerApi.baseUrl + "Search.action", "GET", null);
    TextAreaTarget q = new TextAreaTarget((byte) 1);
    q.setName("q");
    q.setValue("cat");
    form.addField(q);
    TextAreaTarget go = new TextAreaTarget((byte) 6);
    form.addField(go);
    Task submit = new Task("form", Task.TYPE_FORM, ServerApi.baseUrl + "Search.action", form);
    // The same Task is submitted twice, and the second URL must hold q=cat just once.
    form.onSelected(submit, go);
    until("first search", () -> pages.size() == 1);
    form.onSelected(submit, go);
    until("second search", () -> pages.size() == 2);
    assertEquals(ServerApi.baseUrl + "Search.action?q=cat", pages.get(1));
  }

  @Test
  public void theFirstBulletOfAListSitsOnItsLineAsTheOthersDo() throws Exception {
    start();
    bar(1);
    until("Go tab", () -> "快速跳转".equals(label()));
    h.pump(500);
    Field content = ScrollPanel.class.getDeclaredField("content");
    content.setAccessible(true);
    List<Container> todo = new ArrayList<>();
    todo.add((Container) content.get(GameView.getDataStore().getSelected().getLayer()));
    List<Integer> bulletToItem = new ArrayList<>();
    while (!todo.isEmpty()) {
      Container c = todo.remove(0);
      for (int i = 0; i < c.size(); i++) {
        // A LinkItem followed directly by a Container counts as a bullet and its item, and the
        // difference between their offsetY values is recorded.
        if (c.get(i) instanceof Container) todo.add((Container) c.get(i));
        else if (c.get(i) instanceof LinkItem && i + 1 < c.size() && c.get(i + 1) instanceof Container)
          bulletToItem.add(c.get(i).offsetY - c.get(i + 1).offsetY);
      }
    }
    // The Go page must hold four such pairs, and all four gaps must equal the last one, so the
    // first bullet sits like the others.
    assertEquals(4, bulletToItem.size());
    assertEquals(Collections.nCopies(4, bulletToItem.get(3)), bulletToItem);
  }
}
