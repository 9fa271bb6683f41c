/*
 * Owns one banner view per ad network, built and configured once in the constructor, and shows the
 * one that AppSettings.getAdMode selects. run adds that view to the activity's content, visible or
 * hidden according to the ads switch. refreshBackground re-applies that view's background colours
 * when AComic2.onReaderClosed calls it. destroy is called from AComic2.onDestroy. Mode numbers tie
 * these methods together: modes 2 to 6 and 8 each pick one view, mode 7 picks the network driven
 * through static calls, and modes 0 and 1 show nothing.
 */
package com.MelteVex;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.domob.android.ads.DomobAdView;

import com.DraviVik.AppSettings;
import com.casee.adsdk.CaseeAdView;
import com.energysource.szj.embeded.a_2;
import com.google.ads.d;
import com.google.ads.g;
import com.madhouse.android.ads.r;
import com.wooboo.adlib_android.WoobooAdView;

import net.youmi.android.AdView;

/**
 * Builds one view per ad network at construction. run() reads the ad mode and shows the view
 * that mode selects. run() adds views to the activity, so it must run on the UI thread.
 */
public final class AdManager implements Runnable
{
  /**
   * Activity whose content receives the banners; addContentView stacks each one over the content
   * already set.
   */
  private Activity   activity;
  private AdView     youmiAdView;
  private DomobAdView     domobAdView;
  private WoobooAdView    woobooAdView;
  private com.wiyun.ad.AdView     wiyunAdView;
  private CaseeAdView     caseeAdView;
  private com.madhouse.android.ads.AdView madhouseAdView;
  private com.google.ads.AdView    googleAdView;
  /**
   * One shared layout, full width and as tall as its content, used for every view added.
   */
  private ViewGroup.LayoutParams layoutParams;
  //---------------------------------------------------------------------------
  public AdManager(Activity activity)
  {
    this.activity = activity;

    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
    		                            ViewGroup.LayoutParams.WRAP_CONTENT);

    // Each view is built here only once. A second run in the same mode would add a view that
    // already has a parent, which Android rejects with IllegalStateException.
    domobAdView = new DomobAdView(activity);
    domobAdView.setBackgroundColor(Color.WHITE);
    domobAdView.b(Color.BLACK);
    domobAdView.a(30);

    woobooAdView = new WoobooAdView(activity, "YOUR_WOOBOO_ID");

    wiyunAdView = new com.wiyun.ad.AdView(activity);
    wiyunAdView.a("YOUR_WIYUN_ID");
    wiyunAdView.setBackgroundColor(Color.WHITE);
    wiyunAdView.b(Color.BLACK);
    wiyunAdView.a(30);
    wiyunAdView.g();
    wiyunAdView.i();
    wiyunAdView.d();
    wiyunAdView.a(new WiyunAdListener(this));

    caseeAdView = new CaseeAdView(activity, "YOUR_CASEE_ID");

    r.a(activity, "YOUR_MADHOUSE_APP_ID");

    madhouseAdView = new com.madhouse.android.ads.AdView(activity, "YOUR_MADHOUSE_SPACE_ID");
    madhouseAdView.setBackgroundColor(Color.BLACK);
    madhouseAdView.a(new MadhouseAdListener(this));

    a_2.a(activity, "YOUR_ENERGYSOURCE_ID");

    googleAdView = new com.google.ads.AdView(activity, g.c,
                                             "YOUR_ADMOB_ID");
    d adRequest = new d();
    googleAdView.a(adRequest);
  }
  //---------------------------------------------------------------------------
  private void showDomobAd(boolean show)
  {
    // A false argument does nothing. These methods only add a view, never remove one, and the
    // visibility follows AppSettings.isAdsEnabled as it is at the moment of the call.
    if (domobAdView != null)
      if (show)
      {
        activity.addContentView(domobAdView, layoutParams);
        // INVISIBLE keeps the banner's layout space, so the strip stays occupied while ads are
        // off.
        domobAdView.setVisibility(AppSettings.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  private void showWoobooAd(boolean show)
  {
    if (woobooAdView != null)
      if (show)
      {
        activity.addContentView(woobooAdView, layoutParams);
        woobooAdView.setVisibility(AppSettings.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  private void showWiyunAd(boolean show)
  {
    if (wiyunAdView != null)
      if (show)
      {
        activity.addContentView(wiyunAdView, layoutParams);
        wiyunAdView.setVisibility(AppSettings.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE);
        wiyunAdView.a();
      }
  }
  //---------------------------------------------------------------------------
  private void showCaseeAd(boolean show)
  {
    if (caseeAdView != null)
      if (show)
      {
        activity.addContentView(caseeAdView, layoutParams);
        caseeAdView.setVisibility(AppSettings.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  private void showMadhouseAd(boolean show)
  {
    if (madhouseAdView != null)
      if (show)
      {
        // The Madhouse view is first placed in its own LinearLayout, and that wrapper, not the
        // view itself, is what gets added to the content.
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(madhouseAdView);
        activity.addContentView(linearLayout, layoutParams);
        madhouseAdView.setVisibility(AppSettings.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  private static void showEnergySourceAd(boolean show)
  {
    // This network is driven through static calls instead of a view. Any false argument, or ads
    // being off, takes the second branch, so a run in modes 0 to 8 ends in a_2.d() unless the mode
    // is 7 with ads on.
    if (show && AppSettings.isAdsEnabled())
      a_2.c();
    else
      a_2.d();
  }
  //---------------------------------------------------------------------------
  private void showGoogleAd(boolean show)
  {
    if (googleAdView != null)
      if (show)
      {
        activity.addContentView(googleAdView, layoutParams);
        googleAdView.setVisibility(AppSettings.isAdsEnabled() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  public final void destroy()
  {
    // Only the statically driven network and the Google view receive a teardown call; the other
    // views are left to the activity's own teardown.
    a_2.b();
    
    if (googleAdView != null)
    	googleAdView.a();
  }
  //---------------------------------------------------------------------------
  public final void refreshBackground()
  {
    // Modes 0, 1, 7, 8 and any value outside 0 to 8 change nothing. Only mode 6 checks its view
    // for null; the other modes use the views the constructor built.
    int mode = AppSettings.getAdMode();

    if (mode == 0)
    {	
    }
    else if (mode == 1)
    {
    }
    else if (mode == 2)
    {
      domobAdView.setBackgroundColor(Color.WHITE);
      domobAdView.b(Color.BLACK);
    }
    else if (mode == 3)
    	woobooAdView.setBackgroundColor(Color.WHITE);
    else if (mode == 4)
    {
    	wiyunAdView.setBackgroundColor(Color.WHITE);
      wiyunAdView.b(Color.BLACK);
    }
    else if (mode == 5)
    {
    	caseeAdView.setBackgroundColor(Color.WHITE);
      caseeAdView.e();
    }
    else if (mode == 6)
    {
    	if (madhouseAdView != null)
    	  madhouseAdView.setBackgroundColor(Color.WHITE);
    }
  }
  //---------------------------------------------------------------------------
  public final AdView getYoumiAdView()
  {
    return youmiAdView;
  }
  //---------------------------------------------------------------------------
  public final DomobAdView getDomobAdView()
  {
    return domobAdView;
  }
  //---------------------------------------------------------------------------
  public final WoobooAdView getWoobooAdView()
  {
    return woobooAdView;
  }
  //---------------------------------------------------------------------------
  public final com.wiyun.ad.AdView getWiyunAdView()
  {
    return wiyunAdView;
  }
  //---------------------------------------------------------------------------
  public final CaseeAdView getCaseeAdView()
  {
    return caseeAdView;
  }
  //---------------------------------------------------------------------------
  public final com.madhouse.android.ads.AdView getMadhouseAdView()
  {
    return madhouseAdView;
  }
  //---------------------------------------------------------------------------
  public final com.google.ads.AdView getGoogleAdView()
  {
    return googleAdView;
  }
  //---------------------------------------------------------------------------
  @Override
  public final void run()
  {
    // Show methods other than showEnergySourceAd ignore false. Modes 0 and 1 therefore only reach
    // a_2.d(), and values outside 0 to 8 change nothing.
    // With ads off (the settings' switch, kept from run to run) the banner is added hidden;
    // ReaderScreen.removeCurrentWindow shows it when the switch is turned on.
    int mode = AppSettings.getAdMode();
    
    // Mode 0 runs this block and then reaches the separate if/else-if chain below, where it
    // matches no further branch.
    if (mode == 0)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    
    if (mode == 1)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (mode == 2)
    {
      // Example with mode 2 and ads off: the Domob view is added INVISIBLE, the other view calls
      // do nothing, and a_2.d() runs.
      showDomobAd(true);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (mode == 3)
    {
      showDomobAd(false);
      showWoobooAd(true);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }    	
    else if (mode == 4)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(true);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (mode == 5)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(true);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (mode == 6)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(true);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (mode == 7)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(true);
      showGoogleAd(false);
    }
    else if (mode == 8)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(true);
    }
  }
  //---------------------------------------------------------------------------  
}
