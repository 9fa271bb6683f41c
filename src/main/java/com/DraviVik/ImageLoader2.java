package com.DraviVik;

import com.PRIDARA.BitmapImage;

/**
 * Decodes the bytes of an image on its own thread into the cover image shown behind the tabs,
 * without saving them. Errors are swallowed.
 */
final class ImageLoader2 extends Thread {
   private byte[] data;

   ImageLoader2(byte[] data) {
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
