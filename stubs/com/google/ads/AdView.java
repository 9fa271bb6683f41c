// Stand-in for the Google AdMob ad SDK (com.google.ads): no network; shows a plain banner.
package com.google.ads;

import adbanner.BannerView;
import android.app.Activity;

/** A light purple banner, 50dp high, with the network's name on it. */
public class AdView extends BannerView {
  private final g size;
  private final String id;
  private d request;

  public AdView(Activity activity, g size, String id) {
    super(activity, "AdMob ad", 0xFFCE93D8);
    this.size = size;
    this.id = id;
  }

  /** Loads an ad: the stand-in keeps the request and redraws its banner. */
  public void a(d request) {
    this.request = request;
    invalidate();
  }

  /** Destroys the view: the stand-in drops the request. */
  public void a() {
    request = null;
  }
}
