/*
 * Drives AComic2 through AppHarness from launch to the main screen: first-run registration, login
 * with an account saved in shared preferences, a wrong password, the JChanges login activity, a
 * missing server, no network, cancel, and a Wi-Fi-only start. Each test builds its own harness,
 * with the comic server unless the test is about its absence, and close shuts down the activities
 * and the server. until pumps the app in short steps until a condition holds, so the asserts
 * follow the app's own threads rather than a fixed delay.
 */
package com.DraviVik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.KeyEvent;
import com.MelteVex.AppHarness;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Start, register, login, tabs and exit, against the comic server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class StartTest {
  /**
   * Set by each test; it stays null if a test fails before building it, which close checks.
   */
  AppHarness h;

  @After
  public void close() {
    if (h != null) h.close();
  }

  void until(String what, BooleanSupplier done) {
    // Each pump lasts at least 100 ms, so with at most 200 pumps a condition gets roughly 20 s or
    // more before the assert below fails with the given message.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) h.pump(100);
    // Checked once more after the loop, so a condition that turns true on the last pump still
    // passes.
    assertTrue(what, done.getAsBoolean());
  }

  static void saveAccount(String uid, String pwd) {
    // Writes "1" under the key "2.6_fir" in the preferences file of the same name; the later-run
    // tests set it and the first-run test does not.
    RuntimeEnvironment.getApplication().getSharedPreferences("2.6_fir", 0).edit().putString("2.6_fir", "1").commit();
    // userid and password in "2.6_ui" are the saved account; commit writes synchronously, so the
    // values are in place before the harness starts.
    RuntimeEnvironment.getApplication().getSharedPreferences("2.6_ui", 0).edit()
        .putString("userid", uid).putString("password", pwd).commit();
  }

  @Test
  public void firstRunRegistersSavesTheAccountAndShowsOneTabPerChannel() throws Exception {
    h = new AppHarness(true).start();
    // State 5 is what these tests wait for as the main screen.
    until("main screen", () -> GameView.getState() == 5);
    String uid = PreferenceStore.getPreference("2.6_ui", "userid");
    // Registration leaves an id the test expects to begin with "200", and the saved password must
    // equal AppSettings.password.
    assertTrue(uid, uid.startsWith("200"));
    assertEquals(AppSettings.password, PreferenceStore.getPreference("2.6_ui", "password"));
    // findItem returning null means that tab is missing, so each of the four names must be
    // present.
    for (String tab : new String[] {"排行", "搜索", "留言", "我的"})
      assertTrue(tab, GameView.getDataStore().findItem(tab) != null);
    // The selected tab's page loads after the tabs appear, so this waits separately until the tab
    // has a layer.
    until("first channel page", () -> GameView.getDataStore().getSelected().getLayer() != null);
  }

  @Test
  public void laterRunLogsInWithTheSavedAccountAndTabsSwitchByKey() throws Exception {
    saveAccount("demo", "123456");
    h = new AppHarness(true).start();
    until("main screen", () -> GameView.getState() == 5);
    assertEquals("小明", AppSettings.nickName);
    h.pump(1000);
    String first = GameView.getDataStore().getSelected().getName();
    // DPAD_RIGHT must change the selection to a tab whose name starts with "排行" and differs from
    // the first one.
    h.key(KeyEvent.KEYCODE_DPAD_RIGHT);
    h.pump(300);
    assertTrue(GameView.getDataStore().getSelected().getName().startsWith("排行"));
    assertFalse(first.equals(GameView.getDataStore().getSelected().getName()));
    until("the tab loads its page", () -> GameView.getDataStore().getSelected().getLayer() != null);
  }

  @Test
  public void wrongPasswordShowsTheServersMessage() throws Exception {
    saveAccount("demo", "wrong");
    h = new AppHarness(true).start();
    // statusMessage is static and holds the app's message; the test waits until it contains "密码".
    until("refused", () -> MainView.statusMessage != null && MainView.statusMessage.contains("密码"));
    // A state below 3 shows that the refused login never reached the main screen.
    assertTrue(GameView.getState() < 3);
  }

  @Test
  public void loginBoxTakesTheAccountFromJChangesAndLogsIn() throws Exception {
    h = new AppHarness(true).start();
    h.pump(3000);
    h.tap(20, 470); // 老用户
    h.tap(200, 215); // the account field
    // The tap on the account field starts JChanges, and the harness makes it the target, so the
    // typing and click below go to it.
    assertEquals(JChanges.class.getName(), h.target.getClass().getName());
    h.type("text_edit_userid", "demo");
    h.type("text_edit_password", "123456");
    // Pressing confirm finishes JChanges; on the next pump the harness passes its result to
    // AComic2 and makes AComic2 the target again, before the login tap.
    h.click("confirm");
    h.pump(300);
    h.tap(80, 297); // 登录
    until("main screen", () -> GameView.getState() == 5);
    assertEquals("demo", AppSettings.userId);
  }

  @Test
  public void withTheServerDownTheStartScreenStays() throws Exception {
    h = new AppHarness(false).start();
    // Runs for 12 s without a server: the app must neither finish nor leave the start state, and
    // no tab may be selected.
    h.pump(12000);
    assertFalse(h.appFinished());
    assertTrue(GameView.getState() <= 0);
    assertNull(GameView.getDataStore().getSelected());
  }

  @Test
  public void withNoNetworkTheWirelessSettingsOpen() throws Exception {
    h = new AppHarness(false);
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Both mobile and Wi-Fi are reported disconnected before start, so the app sees no connection
    // when it launches.
    for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI})
      shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
    h.start();
    // The harness records every started intent in order, so index 0 is the first thing the app
    // launched.
    assertEquals(Settings.ACTION_WIRELESS_SETTINGS, h.started.get(0).getAction());
  }

  @Test
  public void cancelOnTheStartScreenExits() throws Exception {
    h = new AppHarness(true).start();
    h.pump(3000);
    h.tap(300, 470); // 取消
    until("app finished", h::appFinished);
  }

  @Test
  public void withNoMobileRadioTheAppStartsOverWifi() throws Exception {
    saveAccount("demo", "123456");
    h = new AppHarness(true);
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null NetworkInfo for TYPE_MOBILE means there is no mobile radio; with only Wi-Fi
    // connected, the saved account must still reach the main screen.
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    h.start();
    until("main screen", () -> GameView.getState() == 5);
  }

  @Test
  public void theLoginBoxKeepsTheSavedNicknameWhenTheSavedAccountIsSentAgain() throws Exception {
    RuntimeEnvironment.getApplication().getSharedPreferences("2.6_ui", 0).edit()
        .putString("userid", "demo").putString("password", "wrong").putString("nickname", "小明").commit();
    h = new AppHarness(true).start();
    until("refused", () -> MainView.statusMessage != null && MainView.statusMessage.contains("密码"));
    // Cleared so that the second wait sees only the reply to the repeated login.
    MainView.statusMessage = null;
    h.tap(80, 297); // 登录, with the saved account in the box
    until("refused again", () -> MainView.statusMessage != null && MainView.statusMessage.contains("密码"));
    assertEquals("小明", AppSettings.nickName);
  }
}
