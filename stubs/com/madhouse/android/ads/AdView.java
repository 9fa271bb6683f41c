// Stand-in for the Madhouse ad SDK (com.madhouse.android.ads): no network; shows a plain banner.
package com.madhouse.android.ads;

import adbanner.BannerView;
import android.app.Activity;

/** A pink banner, 50dp high, with the network's name on it. */
public class AdView extends BannerView {
  private final String spaceId;
  private k listener;

  public AdView(Activity activity, String spaceId) {
    super(activity, "Madhouse ad", 0xFFF48FB1);
    this.spaceId = spaceId;
  }

  public void a(k listener) {
    this.listener = listener;
  }
}
