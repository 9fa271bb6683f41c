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
 * Builds one view per ad network at construction. run() reads the download mode and shows the view
 * that mode selects. run() adds views to the activity, so it must run on the UI thread.
 */
public final class AdManager implements Runnable
{
  private Activity   activity;
  private AdView     youmiAdView;
  private DomobAdView     domobAdView;
  private WoobooAdView    woobooAdView;
  private com.wiyun.ad.AdView     wiyunAdView;
  private CaseeAdView     caseeAdView;
  private com.madhouse.android.ads.AdView madhouseAdView;
  private com.google.ads.AdView    googleAdView;
  private ViewGroup.LayoutParams layoutParams;
  //---------------------------------------------------------------------------
  public AdManager(Activity activity)
  {
    this.activity = activity;

    // Shared by every ad view: full width, and the height of the ad content.
    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
    		                            ViewGroup.LayoutParams.WRAP_CONTENT);

    LinearLayout linearLayout = new LinearLayout(activity);
    linearLayout.setOrientation(LinearLayout.VERTICAL);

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
  private void showDomobAd(boolean showed)
  {
    if (domobAdView != null)
      if (showed)
      {
        activity.addContentView(domobAdView, layoutParams);
        domobAdView.setVisibility(AppSettings.isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  private void showWoobooAd(boolean showed)
  {
    if (woobooAdView != null)
      if (showed)
      {
        activity.addContentView(woobooAdView, layoutParams);
        woobooAdView.setVisibility(AppSettings.isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  private void showWiyunAd(boolean showed)
  {
    if (wiyunAdView != null)
      if (showed)
      {
        activity.addContentView(wiyunAdView, layoutParams);
        wiyunAdView.setVisibility(AppSettings.isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
        wiyunAdView.a();
      }
  }
  //---------------------------------------------------------------------------
  private void showCaseeAd(boolean showed)
  {
    if (caseeAdView != null)
      if (showed)
      {
        activity.addContentView(caseeAdView, layoutParams);
        caseeAdView.setVisibility(AppSettings.isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  private void showMadhouseAd(boolean showed)
  {
    // The view goes into a new LinearLayout on each call, but the view keeps the parent from the
    // first call.
    if (madhouseAdView != null)
      if (showed)
      {
        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.addView(madhouseAdView);
        activity.addContentView(linearLayout, layoutParams);
        madhouseAdView.setVisibility(AppSettings.isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  private static void showEnergySourceAd(boolean showed)
  {
    if (showed && AppSettings.isLoggedIn())
      a_2.c();
    else
      a_2.d();
  }
  //---------------------------------------------------------------------------
  private void showGoogleAd(boolean showed)
  {
    if (googleAdView != null)
      if (showed)
      {
        activity.addContentView(googleAdView, layoutParams);
        googleAdView.setVisibility(AppSettings.isLoggedIn() ? View.VISIBLE : View.INVISIBLE);
      }
  }
  //---------------------------------------------------------------------------
  public final void destroy()
  {
    a_2.b();
    
    if (googleAdView != null)
    	googleAdView.a();
  }
  //---------------------------------------------------------------------------
  public final void refreshBackground()
  {
    // Reapplies background colours for the current mode. Modes 0, 1, 7 and 8, and any other value,
    // change nothing.
    int index = AppSettings.getDownloadMode();

    if (index == 0)
    {	
    }
    else if (index == 1)
    {
    }
    else if (index == 2)
    {
      domobAdView.setBackgroundColor(Color.WHITE);
      domobAdView.b(Color.BLACK);
    }
    else if (index == 3)
    	woobooAdView.setBackgroundColor(Color.WHITE);
    else if (index == 4)
    {
    	wiyunAdView.setBackgroundColor(Color.WHITE);
      wiyunAdView.b(Color.BLACK);
    }
    else if (index == 5)
    {
    	caseeAdView.setBackgroundColor(Color.WHITE);
      caseeAdView.e();
    }
    else if (index == 6)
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
    int index = AppSettings.getDownloadMode();
    
    if (index == 0)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    
    if (index == 1)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (index == 2)
    {
      showDomobAd(true);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (index == 3)
    {
      showDomobAd(false);
      showWoobooAd(true);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }    	
    else if (index == 4)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(true);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (index == 5)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(true);
      showMadhouseAd(false);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (index == 6)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(true);
      showEnergySourceAd(false);
      showGoogleAd(false);
    }
    else if (index == 7)
    {
      showDomobAd(false);
      showWoobooAd(false);
      showWiyunAd(false);
      showCaseeAd(false);
      showMadhouseAd(false);
      showEnergySourceAd(true);
      showGoogleAd(false);
    }
    else if (index == 8)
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
