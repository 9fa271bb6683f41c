/*
 * Listener that AdManager registers on the Wiyun view; it keeps that manager and adds no behaviour
 * of its own.
 */
package com.MelteVex;

import com.wiyun.ad.ak;

final class WiyunAdListener implements ak
{
  private AdManager adManager;

  WiyunAdListener(AdManager adManager)
  {
    this.adManager = adManager;
  }
}
