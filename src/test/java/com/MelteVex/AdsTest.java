/*
 * Checks the ad banners picked by the ad mode, the ads-off setting, the banner refresh after the
 * reader closes, reports from touches on the top strip, the render loop's ping, and the teardown
 * of ad views on exit. Each test sets the system property comicserver.admode, or passes a mode to
 * start, before the app launches. It uses the inherited helpers for starting, waiting, reading
 * server accounts, reading fields by reflection and opening preferences.
 */
package com.MelteVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import com.DraviVik.ComicReader;
import com.DraviVik.GameView;
import com.energysource.szj.embeded.a_2;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Issue 10: the ad banners of Init's ad mode, the ad-strip reports, the ping, and leaving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class AdsTest extends AppTestBase {

  /** Ad mode -> its banner's colour on screen (0 for none; 7 EnergySource draws no view). */
  static final int[] BANNER = {0, 0, 0xFF90CAF9, 0xFFA5D6A7, 0xFFFFF59D, 0xFFFFCC80, 0xFFF48FB1, 0, 0xFFCE93D8};

  @Test
  public void eachAdModeOfInitShowsItsBanner() throws Exception {
    // Mode 0 starts the app and each later mode restarts it, so every mode is seen by a fresh
    // launch.
    for (int mode = 0; mode <= 8; mode++) {
      System.setProperty("comicserver.admode", String.valueOf(mode));
      if (mode == 0) start(0);
      else restart();
      h.pump(300);
      AdManager m = AComic2.getAdManager();
      // Indexed by mode; entries 1 and 7 are null because no View is checked for them, and mode 7
      // is checked through a_2's static shown field.
      View[] views = {m.getYoumiAdView(), null, m.getDomobAdView(), m.getWoobooAdView(), m.getWiyunAdView(),
          m.getCaseeAdView(), m.getMadhouseAdView(), null, m.getGoogleAdView()};
      for (int v = 0; v <= 8; v++)
        if (views[v] != null)
          assertEquals("mode " + mode + ", view " + v, v == mode, views[v].isShown());
      assertEquals("mode " + mode + ": EnergySource", mode == 7, field(null, a_2.class, "shown"));
      // For modes with a non-zero BANNER entry, pixel (5, 5) of the harness's last frame must be
      // that colour.
      if (BANNER[mode] != 0) assertEquals("mode " + mode, BANNER[mode], h.frame().getPixel(5, 5));
    }
  }

  @Test
  public void adsOffHidesTheAdMobBannerAndTheEnergySourceAd() throws Exception {
    start(8);
    View admob = AComic2.getAdManager().getGoogleAdView();
    openSettings();
    h.key(KeyEvent.KEYCODE_DPAD_DOWN);
    h.key(KeyEvent.KEYCODE_DPAD_DOWN);
    h.key(KeyEvent.KEYCODE_DPAD_CENTER); // 关闭
    h.key(KeyEvent.KEYCODE_DPAD_LEFT);
    assertFalse(admob.isShown());
    System.setProperty("comicserver.admode", "7");
    // After the restart, the ads-off choice must still hold, with AdsEnabled false and no
    // EnergySource ad even in mode 7.
    restart(); // ads stay off: the next run shows no ad
    assertFalse(com.DraviVik.AppSettings.isAdsEnabled());
    assertFalse((Boolean) field(null, a_2.class, "shown"));
  }

  @Test
  public void closingTheReaderRefreshesTheBanner() throws Exception {
    start(3);
    View wooboo = AComic2.getAdManager().getWoobooAdView();
    // The banner has no background before the reader opens; once the reader closes it must have a
    // white ColorDrawable.
    assertEquals(null, wooboo.getBackground());
    h.tap(50, 155); // 十六变
    h.pump(1500);
    h.tap(30, 308); // 在线阅读
    until("the reader", () -> GameView.getListener() instanceof ComicReader);
    h.pump(2000);
    h.tap(260, 466); // Exit, twice: select, then press
    h.tap(260, 466);
    until("the reader closed", () -> !(GameView.getListener() instanceof ComicReader));
    assertEquals(Color.WHITE, ((ColorDrawable) wooboo.getBackground()).getColor());
  }

  @Test
  public void stripTouchesReportTheAdModeAtMostOnceEveryTapSeconds() throws Exception {
    start(3);
    // A tap at the top edge touches the ad strip; the server counts one ad report and the
    // account's credits become 101.
    h.tap(160, 10);
    until("a report", () -> account("demo").ads == 1);
    assertEquals("counted as a credit", 101, account("demo").credits);
    until("back on the main screen", () -> GameView.getState() == 5);
    h.tap(160, 10);
    h.pump(1000);
    // A second tap about 1 s after the first is dropped; after 2 s more a third tap counts, so
    // reports are at least 3 s apart.
    assertEquals("within 3 s: dropped", 1, account("demo").ads);
    h.pump(2000);
    h.tap(160, 10);
    until("a second report", () -> account("demo").ads == 2);
  }

  @Test
  public void bannerTouchesDuringLoginLeaveTheMainScreenToCome() throws Exception {
    System.setProperty("comicserver.admode", "2");
    prefs("2.6_fir").edit().putString("2.6_fir", "1").commit();
    prefs("2.6_ui").edit().putString("userid", "demo").putString("password", "123456").commit();
    h = new AppHarness(true).start();
    // Up to ten strip taps during login, stopping once state 5 is reached; login must still end on
    // the main screen.
    for (int i = 0; i < 10 && GameView.getState() != 5; i++) h.tap(160, 10);
    until("main screen", () -> GameView.getState() == 5);
  }

  @Test
  public void theRenderLoopPingsOnceATimeoutFromTheMainScreenOnly() throws Exception {
    System.setProperty("comicserver.admode", "0");
    h = new AppHarness(true).start();
    GameView view = AComic2.gameView;
    Field last = GameView.class.getDeclaredField("lastSaveTime");
    last.setAccessible(true);
    // lastSaveTime is private and in seconds; setting it to 0 makes a ping due at once, while the
    // app is still on the start screen.
    last.setLong(view, 0); // due on the start screen: no tab yet
    h.pump(500);
    // The render thread must keep running after a ping comes due with no tab selected.
    assertTrue("the render loop runs on", view.thread.isAlive());
    until("main screen", () -> GameView.getState() == 5); // first run: registers
    String uid = com.DraviVik.AppSettings.userId;
    // The ping that came due on the start screen must not have reached the server.
    assertEquals(0, account(uid).pings);
    // Pushing the last time 5 min and 2 s back makes a ping due now that the app is on the main
    // screen.
    last.setLong(view, System.currentTimeMillis() / 1000 - 5 * 60 - 2); // Init's ping is 5 minutes
    until("a ping", () -> account(uid).pings == 1);
    h.pump(1000);
    // One more second must not bring a second ping, so only one is sent for each timeout.
    assertEquals(1, account(uid).pings);
  }

  @Test
  public void leavingTheAppDestroysTheAdNetworks() throws Exception {
    start(7);
    assertTrue((Boolean) field(null, a_2.class, "shown"));
    com.google.ads.AdView admob = AComic2.getAdManager().getGoogleAdView();
    // Before exit the AdMob view holds a request; after BACK finishes the app, both the
    // EnergySource flag and the request must be cleared.
    assertTrue(field(admob, com.google.ads.AdView.class, "request") != null);
    h.key(KeyEvent.KEYCODE_BACK);
    assertTrue(h.appFinished());
    assertFalse((Boolean) field(null, a_2.class, "shown"));
    assertEquals(null, field(admob, com.google.ads.AdView.class, "request"));
  }
}
