// Stand-in for the WiYun ad SDK (com.wiyun.ad): no network; shows a plain banner.
package com.wiyun.ad;

import adbanner.BannerView;
import android.app.Activity;

/** A yellow banner, 50dp high, with the network's name on it. */
public class AdView extends BannerView {
  private String id;
  private int refreshSeconds;
  private ak listener;

  public AdView(Activity activity) {
    super(activity, "WiYun ad", 0xFFFFF59D);
  }

  /** Publisher id. */
  public void a(String id) {
    this.id = id;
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

  /** SDK options set once after construction; the stand-in has none. */
  public void g() {
  }

  public void i() {
  }

  public void d() {
  }

  public void a(ak listener) {
    this.listener = listener;
  }

  /** Requests an ad: the stand-in just redraws its banner. */
  public void a() {
    invalidate();
  }
}
