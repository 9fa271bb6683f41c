package com.DraviVik;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes the bytes to wp.png on the external storage (/sdcard) on its own thread, replacing any
 * existing file. All errors are swallowed.
 */
final class ImageSaver extends Thread {
   private byte[] data;

   ImageSaver(byte[] data) {
      this.data = data;
   }

   @Override
   public final void run() {
      File file = new File(Environment.getExternalStorageDirectory(), "wp.png");
      int length = this.data.length;

      try {
         if (file.exists()) {
            file.delete();
         }

         file.createNewFile();
         file.canRead();
         file.canWrite();
         FileOutputStream stream = new FileOutputStream(file);
         // Large images are written in 4096 byte chunks
         if (length >= 4096) {
            int offset = 0;

            while (offset < length) {
               if (offset + 4096 >= length) {
                  stream.write(this.data, offset, length - offset);
                  break;
               }

               stream.write(this.data, offset, 4096);
               offset += 4096;
            }
         } else {
            stream.write(this.data, 0, length);
         }

         stream.close();
      } catch (Exception e) {
      }

   }
}
