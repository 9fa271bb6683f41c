// Stand-in for the Casee ad SDK (com.casee.adsdk): no network; shows a plain banner.
package com.casee.adsdk;

import adbanner.BannerView;
import android.app.Activity;

/** A orange banner, 50dp high, with the network's name on it. */
public class CaseeAdView extends BannerView {
  private final String id;

  public CaseeAdView(Activity activity, String id) {
    super(activity, "Casee ad", 0xFFFFCC80);
    this.id = id;
  }

  /** Refreshes the banner: the stand-in just redraws it. */
  public void e() {
    invalidate();
  }
}
