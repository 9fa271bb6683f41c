// Stand-in for the Youmi ad SDK (net.youmi.android): no network; shows a plain banner.
package net.youmi.android;

import adbanner.BannerView;
import android.content.Context;

/** A cyan banner, 50dp high, with the network's name on it. */
public class AdView extends BannerView {
  public AdView(Context context) {
    super(context, "Youmi ad", 0xFF80DEEA);
  }
}
