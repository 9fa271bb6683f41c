package com.MelteVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import com.DraviVik.AppSettings;
import com.DraviVik.GameView;
import com.DraviVik.PageView;
import com.PRIDARA.BitmapImage;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 9: the settings window, skin colours, ads on/off, cmwap/cmnet, the cover image and what is saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class SettingsTest extends AppTestBase {
  @Test
  public void eachThemeRecoloursTheTabBandAndTheBars() throws Exception {
    start(0);
    openSettings();
    Set<Integer> band = new HashSet<>(), bar = new HashSet<>();
    for (int theme = 0; theme < 4; theme++) {
      // Menu rows 1 to 4 are the four themes, and row 0 is the header.
      choose(1 + theme);
      h.pump(300);
      assertEquals(String.valueOf(theme), saved("s1"));
      Bitmap f = h.frame();
      band.add(f.getPixel(300, 30));
      // The samples sit in the tab band and in the bottom bar, and four distinct values in each
      // set mean that no two themes share a colour at either point.
      bar.add(f.getPixel(20, 472));
    }
    assertEquals("four tab band colours", 4, band.size());
    assertEquals("four bar colours", 4, bar.size());
  }

  @Test
  public void adsSwitchHidesTheBannerAndTheStripReportsWhenTheWindowCloses() throws Exception {
    start(2);
    View banner = AComic2.getAdManager().getDomobAdView();
    assertEquals(View.VISIBLE, banner.getVisibility());
    openSettings();
    // keys: the cursor opens on the saved theme; down twice reaches 关闭, centre confirms, left closes
    h.key(KeyEvent.KEYCODE_DPAD_DOWN);
    h.key(KeyEvent.KEYCODE_DPAD_DOWN);
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    // The banner still shows after the choice, because the change takes effect only when left
    // closes the window.
    assertEquals(View.VISIBLE, banner.getVisibility());
    h.key(KeyEvent.KEYCODE_DPAD_LEFT);
    assertEquals(View.INVISIBLE, banner.getVisibility());
    h.tap(160, 10);
    h.pump(1000);
    // With ads off, the tap at 160,10 and a second's pumping leave the demo account with no ad
    // report.
    assertEquals("no report while ads are off", 0, account("demo").ads);
    h.key(KeyEvent.KEYCODE_DPAD_CENTER); // the 设置 link keeps the focus: centre opens it again
    choose(6); // 开启
    h.key(KeyEvent.KEYCODE_DPAD_LEFT);
    assertEquals(View.VISIBLE, banner.getVisibility());
    h.tap(160, 10);
    until("a report", () -> account("demo").ads == 1);
  }

  @Test
  public void cmwapSendsEveryRequestThroughTheProxySetting() throws Exception {
    start(0);
    List<String> proxied = new ArrayList<>();
    // Port 0 lets the system pick a free port, which is read back for the property below.
    HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    proxy.createContext("/", ex -> { // a gateway: forwards to the host in X-Online-Host
      String host = ex.getRequestHeaders().getFirst("X-Online-Host");
      proxied.add(host + ex.getRequestURI().getPath());
      HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + ex.getRequestURI()).openConnection();
      c.setRequestMethod(ex.getRequestMethod());
      for (String k : new String[] {"Cookie", "Content-Type"})
        if (ex.getRequestHeaders().getFirst(k) != null) c.setRequestProperty(k, ex.getRequestHeaders().getFirst(k));
      byte[] body = ex.getRequestBody().readAllBytes();
      if (body.length > 0) {
        c.setDoOutput(true);
        c.getOutputStream().write(body);
      }
      byte[] reply = c.getInputStream().readAllBytes();
      for (String k : new String[] {"Content-Type", "Set-Cookie", "XML-Length"})
        if (c.getHeaderField(k) != null) ex.getResponseHeaders().set(k, c.getHeaderField(k));
      // For an empty reply the length is given as -1, meaning no body, as HttpExchange requires.
      ex.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
      ex.getResponseBody().write(reply);
      ex.close();
    });
    proxy.start();
    try {
      // AppTestBase.close clears this property after each test.
      System.setProperty("cmwap.proxy", "127.0.0.1:" + proxy.getAddress().getPort());
      openSettings();
      choose(9); // cmwap方式
      assertEquals(1, AppSettings.getNetworkType());
      h.key(KeyEvent.KEYCODE_DPAD_LEFT);
      h.tap(35, SETTINGS_Y + 40); // 帮助: a page of the server
      // proxied records each forwarded host and path, so this entry shows that the help page went
      // through the gateway.
      until("the page through the proxy", () -> proxied.contains(System.getProperty("comicserver.host") + ":5108/Goto.action"));
      openSettings();
      choose(10); // cmnet方式
      h.key(KeyEvent.KEYCODE_DPAD_LEFT);
      int n = proxied.size();
      h.tap(35, SETTINGS_Y + 40);
      h.pump(1500);
      // After cmnet is chosen, the same tap adds nothing to proxied.
      assertEquals("cmnet goes straight to the server", n, proxied.size());
    } finally {
      proxy.stop(0);
    }
  }

  /** The marked rows of the open menu: rows with the marker's orange in the marker column. */
  Set<Integer> markedRows() {
    Bitmap f = h.frame();
    Set<Integer> rows = new HashSet<>();
    // Rows 0 to 10 are scanned, and 3 px are trimmed from each row's edges so a neighbour's marker
    // is not counted.
    for (int r = 0; r < 11; r++)
      for (int y = rowTop(r) + 3; y < rowTop(r + 1) - 3; y++)
        for (int x = 23; x < 34; x++) {
          int p = f.getPixel(x, y);
          // Orange means red above 200, green between 120 and 220, and blue under 90.
          if ((p >> 16 & 255) > 200 && (p >> 8 & 255) > 120 && (p >> 8 & 255) < 220 && (p & 255) < 90) rows.add(r);
        }
    return rows;
  }

  @Test
  public void choicesAndTheBackKeyToggleHoldAfterARestartAsTheMenuMarksThem() throws Exception {
    start(0);
    openSettings();
    // On the first run, rows 4, 6 and 10 are marked, and each is one choice of its group.
    assertEquals("first run: theme 3, ads on, cmnet", Set.of(4, 6, 10), markedRows());
    System.setProperty("cmwap.proxy", System.getProperty("comicserver.host") + ":" + AppHarness.PORT); // the stand-in answers proxied requests
    choose(3); // 梦幻粉
    choose(9); // cmwap方式
    h.key(KeyEvent.KEYCODE_DPAD_LEFT);
    h.key(KeyEvent.KEYCODE_BACK); // ads off (ChapterStrip), and the back key leaves the app
    assertTrue(h.appFinished());
    // The record is Base64 of three ints in big-endian order, as DataInputStream reads them:
    // theme, ads and network.
    DataInputStream record = new DataInputStream(new ByteArrayInputStream(Base64.decode(saved("2.6_set"), 0)));
    assertArrayEquals("the record: theme, ads off, cmwap", new int[] {2, 1, 1},
        new int[] {record.readInt(), record.readInt(), record.readInt()});
    restart();
    assertEquals(0xd24570, AppSettings.getThemeColor(0));
    assertFalse(AppSettings.isAdsEnabled());
    assertEquals(1, AppSettings.getNetworkType());
    openSettings();
    // Rows 3, 7 and 9 now carry the mark, matching the saved choices.
    assertEquals(Set.of(3, 7, 9), markedRows());
  }

  @Test
  public void coverImageIsSavedShownAndLoadedAgainAfterARestart() throws Exception {
    start(0);
    File wp = new File(Environment.getExternalStorageDirectory(), "wp.png");
    byte[] theme1 = Files.readAllBytes(new File("stubs/comicserver/data/theme/1.png").toPath());
    h.tap(40, COVER_Y); // 换封面: theme mode 1
    until("saved to wp.png", () -> wp.exists() && wp.length() == theme1.length);
    BitmapImage cover = AppSettings.getCoverImage();
    assertNotNull(cover);
    h.tap(100, COVER_Y); // 看图片: theme mode 2, shown but not saved
    // A new BitmapImage object shows that the second image replaced the first.
    until("another image shown", () -> AppSettings.getCoverImage() != cover);
    // width * 10000 + height folds both sizes into one number, so the two images must differ in at
    // least one dimension.
    assertNotEquals(cover.getWidth() * 10000 + cover.getHeight(),
        AppSettings.getCoverImage().getWidth() * 10000 + AppSettings.getCoverImage().getHeight());
    // 看图片 shows an image without saving it, so wp.png still holds theme 1.
    assertArrayEquals(theme1, Files.readAllBytes(wp.toPath()));
    restart();
    // After the restart the cover is loaded from wp.png, so its size matches the first one.
    assertEquals(cover.getWidth(), AppSettings.getCoverImage().getWidth());
    assertEquals(cover.getHeight(), AppSettings.getCoverImage().getHeight());
  }

  @Test
  public void accountDetailsFromTheStartScreenConfirmedLogInAndCancelledChangeNothing() throws Exception {
    System.setProperty("comicserver.admode", "0");
    h = new AppHarness(true); // sets the stand-in's host before ServerApi loads
    // Clearing baseUrl makes the wait below end only once Init's reply sets it again.
    com.DraviVik.ServerApi.baseUrl = null;
    h.start(); // first run: nothing saved
    until("Init's reply", () -> com.DraviVik.ServerApi.baseUrl != null);
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    h.type("text_edit_userid", "guest");
    h.click("cancel");
    // Cancel saves nothing, so the user id stays null or empty.
    assertEquals("", AppSettings.userId == null ? "" : AppSettings.userId);
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    h.type("text_edit_userid", "demo");
    h.type("text_edit_password", "123456");
    h.type("text_edit_nickname", "Ming");
    h.click("confirm");
    assertEquals("Ming", AppSettings.nickName);
    // the login dialog shows them; its left button logs in
    h.tap((320 - PageView.boxWidth) / 2 + 5, (480 - PageView.boxHeight) / 2 + PageView.boxHeight - PageView.footerHeight / 2);
    until("main screen", () -> GameView.getState() == 5);
    assertEquals("demo", AppSettings.userId);
  }
}
