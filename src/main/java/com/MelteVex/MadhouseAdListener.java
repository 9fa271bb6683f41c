/*
 * Listener that AdManager registers on the Madhouse view; it keeps that manager and adds no
 * behaviour of its own.
 */
package com.MelteVex;

import com.madhouse.android.ads.k;

final class MadhouseAdListener implements k
{
  private AdManager adManager;
  
  MadhouseAdListener(AdManager adManager)
  {
    this.adManager = adManager;
  }
}
