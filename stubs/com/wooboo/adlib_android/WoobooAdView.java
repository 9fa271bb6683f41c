// Stand-in for the Wooboo ad SDK (com.wooboo.adlib_android): no network; shows a plain banner.
package com.wooboo.adlib_android;

import adbanner.BannerView;
import android.app.Activity;

/** A light green banner, 50dp high, with the network's name on it. */
public class WoobooAdView extends BannerView {
  private final String id;

  public WoobooAdView(Activity activity, String id) {
    super(activity, "Wooboo ad", 0xFFA5D6A7);
    this.id = id;
  }
}
