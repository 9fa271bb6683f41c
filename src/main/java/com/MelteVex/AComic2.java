/*
 * Runs the app as a full-screen activity. onCreate first checks whether a mobile or Wi-Fi
 * connection is connected or connecting. If neither is, it opens the system wireless settings and
 * builds nothing else. Otherwise it stores itself, the window manager and the display in static
 * fields, sets a new GameView as the content and creates an AdManager. Other classes reach these
 * through the static getters, which return null until a networked onCreate has run.
 * dispatchTouchEvent lets the views handle each touch first; a tap in the top strip can then
 * report a charge of 1 for the reader's current target, at most once per tap interval.
 */
package com.MelteVex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.PRIDARA.MIDlet;
import com.DraviVik.AppSettings;
import com.DraviVik.ComicReader;
import com.DraviVik.DisplayElement;
import com.DraviVik.GameView;
import com.DraviVik.ReaderScreen;

public class AComic2 extends MIDlet
{
  // the one and only instance
  private static AComic2  instance     = null;
  private static Display  display      = null;
  public static GameView  gameView     = null;
  private static Activity activity     = null;
  private static Context  appContext   = null;
  private static WindowManager windowManager      = null;
  private static AdManager adManager   = null;
  /**
   * Epoch seconds of the last counted top-strip tap. It starts at 0, so the first tap is measured
   * against 0 and passes the interval check.
   */
  private        long     lastTouchTime = 0;
  //---------------------------------------------------------------------------
  public static AdManager getAdManager()
  {
    return adManager;
  }
  //---------------------------------------------------------------------------
  public static void close()
  {
    display  = null;
    gameView = null;
    try
    {
      activity.finish();
      instance.finish();
    }
    catch (Exception ex)
    {
    }
  }
  //---------------------------------------------------------------------------
  public static WindowManager getSharedWindowManager()
  {
    return windowManager;
  }
  //---------------------------------------------------------------------------
  public static Context getAppContext()
  {
    return appContext;
  }
  //---------------------------------------------------------------------------
  public static AComic2 getInstance()
  {
    return instance;
  }
  //---------------------------------------------------------------------------
  public void onReaderClosed()
  {
    adManager.refreshBackground();
  }
  //---------------------------------------------------------------------------
  public static Activity getActivity()
  {
    return activity;
  }
  //---------------------------------------------------------------------------
  @Override
  public boolean dispatchTouchEvent(MotionEvent e)
  {
    float x = e.getX();
    int y = (int) e.getY();

    // The touch is delivered to the views first. Their result is returned whatever the strip check
    // decides, so the check never consumes an event.
    boolean handled =  super.dispatchTouchEvent(e);

    // Only touches in the top strip count, lower than two base sizes, and only while ads are on.
    if ((y > 0) && (y < GameView.baseSize * 2) && AppSettings.isAdsEnabled())
    {
      // Example of the throttle with a tap interval of 5 and the last counted tap at second 100: a
      // tap at 103 gives 3 < 5 and returns early, while a tap at 105 gives 5 and is counted,
      // becoming the new mark.
      if (lastTouchTime < 0)
        lastTouchTime = System.currentTimeMillis() / 1000;
      else
      {
        long currentTime = System.currentTimeMillis() / 1000;
        if ((currentTime - lastTouchTime) < AppSettings.getTapInterval())
          return handled;
        else
          lastTouchTime = currentTime;
      }

      // The cast expects the data store's current element to be a ReaderScreen or null; any other
      // type throws ClassCastException here.
      DisplayElement displayElement = (ReaderScreen) GameView.getDataStore().getCurrent();
      // Only the main screen (state 5) reports; state 11 then takes the reply back to 5.
      if (displayElement != null && GameView.getState() == 5) {
        GameView.setState(11);
        ComicReader.postUserCharge(displayElement.getTarget(), 1);
      }
    }

    return handled;
  }
  //---------------------------------------------------------------------------
  @Override
  public int getRequestedOrientation()
  {
    return super.getRequestedOrientation();
  }
  //---------------------------------------------------------------------------
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    if (getResources().getConfiguration().orientation !=
        Configuration.ORIENTATION_LANDSCAPE)
      getResources().getConfiguration();
  }
  //---------------------------------------------------------------------------
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Android requires requestFeature to be called before setContentView, so the title bar is
    // removed before any content is set.
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);

    ConnectivityManager connManager = 
       (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean networkAlive =  false;
    // A device without a mobile radio or without Wi-Fi has no info for it.
    NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    // Null info gives a null state, which matches neither CONNECTED nor CONNECTING and so counts
    // as no network.
    NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
    NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();
    
    // CONNECTING counts as alive, so start-up goes on while a link is still being set up.
    if (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING)
      networkAlive = true;
    
    if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING)
      networkAlive = true;
    
    if (!networkAlive)
    {
      // On this path no statics are set and no content view exists. The settings screen opens on
      // top, and nothing is built until onCreate runs again.
      Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
      startActivity(intent);
    }
    else
    {
      appContext = this;
      instance   = this;
      activity   = this;

      windowManager      = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      display            = windowManager.getDefaultDisplay();
      // The static view can outlive an earlier activity instance. It is dropped so that the new
      // GameView is bound to this activity.
      if (gameView != null)
        gameView =  null;

      if (gameView == null)
        gameView = new GameView(this);
      setContentView(gameView);

      // Created after the content view is set. The constructor builds the banner views but adds
      // none; run, when called, adds the selected one over the game view.
      adManager = new AdManager(this);
    }
  }
  //---------------------------------------------------------------------------
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // no ad manager exists when start-up stopped for lack of a network
    if (adManager != null)
      adManager.destroy();
    finish();
  }
  //---------------------------------------------------------------------------
  @Override
  public void onStop()
  {
    super.onStop();
  }
  //---------------------------------------------------------------------------
  @Override
  public void setRequestedOrientation(int orientation)
  {
   super.setRequestedOrientation(orientation);
  }
  //---------------------------------------------------------------------------
}
