package com.DraviVik;

import com.PRIDARA.BitmapImage;

/**
 * Decodes the bytes of an image on its own thread into the cover image shown behind the tabs,
 * without saving them. Errors are swallowed.
 */
final class CoverImageLoader extends Thread {
   private byte[] data;

   CoverImageLoader(byte[] data) {
      this.data = data;
   }

   @Override
   public final void run() {
      try {
         AppSettings.setCoverImage(BitmapImage.fromBytes(this.data, 0, this.data.length));
      } catch (Exception e) {
      }
   }
}
