// Stand-in for the Domob ad SDK (cn.domob.android.ads): no network; shows a plain banner.
package cn.domob.android.ads;

import adbanner.BannerView;
import android.app.Activity;

/** A light blue banner, 50dp high, with the network's name on it. */
public class DomobAdView extends BannerView {
  private int refreshSeconds;

  public DomobAdView(Activity activity) {
    super(activity, "Domob ad", 0xFF90CAF9);
  }

  /** Text colour. */
  public void b(int color) {
    textColor = color;
    invalidate();
  }

  /** Refresh interval in seconds. */
  public void a(int seconds) {
    refreshSeconds = seconds;
  }
}
