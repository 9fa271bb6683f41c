package com.MelteVex;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import com.DraviVik.GameView;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

/** What SettingsTest and AdsTest share: the app against the stand-in, its restart, the settings window. */
abstract class AppTestBase {
  static final int SETTINGS_Y = 323, COVER_Y = 343; // the home page's 设置 and 换封面 / 看图片 links
  AppHarness h;

  @After
  public void close() {
    if (h != null) h.close();
    System.clearProperty("cmwap.proxy");
    System.clearProperty("comicserver.admode");
  }

  static SharedPreferences prefs(String name) {
    return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
  }

  void until(String what, BooleanSupplier done) {
    for (int i = 0; i < 150 && !done.getAsBoolean(); i++) h.pump(100);
    assertTrue(what, done.getAsBoolean());
  }

  /** Starts the app as the stand-in's demo account (past the first run) and waits for the main screen. */
  void start(int adMode) throws Exception {
    System.setProperty("comicserver.admode", String.valueOf(adMode));
    prefs("2.6_fir").edit().putString("2.6_fir", "1").commit();
    prefs("2.6_ui").edit().putString("userid", "demo").putString("password", "123456").commit();
    h = new AppHarness(true).start();
    until("main screen", () -> GameView.getState() == 5);
  }

  /** Leaves the app (render loop ended, activity destroyed) and starts it again. */
  void restart() throws Exception {
    GameView old = AComic2.gameView;
    GameView.stop();
    old.thread.join(2000);
    h.pump(300); // the harness ends the finished app the first time; later ones are ended here
    if (!h.app.get().isDestroyed()) h.app.pause().stop().destroy();
    h.start();
    until("main screen again", () -> GameView.getState() == 5);
  }

  void openSettings() {
    h.tap(35, SETTINGS_Y);
    h.pump(500);
  }

  /** Top of the menu's painted row r (0 the first header); rows are baseSize + 2 high. */
  static int rowTop(int r) {
    int row = GameView.baseSize + 2;
    return row + GameView.baseSize + 2 + 4 + r * row;
  }

  /** Taps an item twice just inside the top of its painted row: the first moves, the second confirms. */
  void choose(int r) {
    h.tap(60, rowTop(r) + 2);
    h.tap(60, rowTop(r) + 2);
  }

  static String saved(String key) {
    return prefs("2.6_set").getString(key, "");
  }

  /** What the stand-in holds for an account: credits, ad reports, pings. */
  static final class Account {
    int credits, ads, pings;
  }

  Account account(String uid) {
    try {
      Field f = h.server.getClass().getDeclaredField("accounts");
      f.setAccessible(true);
      Object a = ((Map<?, ?>) f.get(h.server)).get(uid);
      Account r = new Account();
      for (Field n : Account.class.getDeclaredFields()) {
        Field s = a.getClass().getDeclaredField(n.getName());
        s.setAccessible(true);
        n.setInt(r, s.getInt(a));
      }
      return r;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  static Object field(Object o, Class<?> c, String name) throws Exception {
    Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

}
