/*
 * Runs one file-system action per instance on a background thread that the constructor starts, and
 * reports the outcome into a FileBrowser list. The mode selects the action: 1 and 11 list a
 * directory, 2 creates a directory and relists, 4 writes the stream given to setStream into the
 * download path, 5 closes open streams, and 6 deletes a file and relists. The directory being
 * shown lives in static fields shared by every instance, so constructing a new operation changes
 * the path for any that is still running. openCurrent opens the selected file separately and
 * publishes its stream through getFileStream.
 */
package com.DraviVik;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

public final class FileOperation implements Runnable {
   private static DataInputStream stream = null;
   private static FileInputStream fileStream = null;
   /**
    * Kept ending in '/': the constructor turns "/sdcard" into "/sdcard/" and "/sdcard//" into
    * "/sdcard/", and relativePath is appended to it directly.
    */
   private static String basePath = null;
   private static String relativePath = null;
   private static String currentPath = null;
   private Thread worker;
   private FileBrowser listView;
   private FileStore currentFile = null;
   private int mode;
   /**
    * Root listing from the last time one was read; a null name in the constructor clears it so the
    * next listing reads the roots again.
    */
   private static Vector cachedEntries = null;

   /**
    * All static path state is set before the worker starts, because run reads it at once on the
    * new thread.
    */
   public FileOperation(FileBrowser fileBrowser, int mode, String directory, String name) {
      this.listView = fileBrowser;
      this.mode = mode;
      if (directory != null) {
         if (directory.endsWith("//")) {
            directory = directory.substring(0, directory.length() - 1);
         } else if (!directory.endsWith("/")) {
            directory = directory + "/";
         }
      }

      basePath = directory;
      relativePath = name;
      if (name == null) {
         cachedEntries = null;
         relativePath = "";
      }

      this.worker = new Thread(this);
      this.worker.start();
   }

   private static FileStore openFile(String path) {
      return new FileStore(path);
   }

   /**
    * Opens basePath plus relativePath, publishes its input stream through getFileStream and wakes
    * any thread waiting on this instance. A failure is swallowed, leaving the previous stream in
    * place and sending no notification.
    */
   public final void openCurrent() {
      try {
         this.currentFile = openFile(basePath + relativePath);
         fileStream = this.currentFile.openInput();
         synchronized (this) {
            notifyAll();
         }
      } catch (Exception e) {
      }

   }

   public static String getCurrentPath() {
      return currentPath;
   }

   /**
    * The file a download is written to, opened from and recorded as: the default download folder
    * (AppSettings.getDeviceId), one '/', then the file name (AppSettings.getCurrentUrl).
    */
   static String getDownloadPath() {
      String path = AppSettings.getDeviceId();
      // A slash is added unless the id already ends with one.
      if (path != null && path.lastIndexOf('/') < path.length() - 1) {
         path = path + "/";
      }

      return path + AppSettings.getCurrentUrl();
   }

   public static void setStream(DataInputStream dataInputStream) {
      stream = dataInputStream;
   }

   public static FileInputStream getFileStream() {
      return fileStream;
   }

   /**
    * An exception in any mode is shown in the list as message 0x84 followed by the exception text.
    */
   public final void run() {
      try {
         String path;
         switch(this.mode) {
         case 1:
            this.listDirectory();
            break;
         case 2:
            // One trailing slash is dropped from the name before the directory is created under
            // basePath.
            if (relativePath != null && relativePath.endsWith("/")) {
               path = relativePath.substring(0, relativePath.length() - 1);
            } else {
               path = relativePath;
            }

            this.currentFile = openFile(basePath + "/" + path);
            this.currentFile.ensureDirectory();
            // After creating, the path returns to the current directory, and mode 11 makes the
            // relisting preselect its first entry.
            relativePath = "";
            this.mode = 11;
            this.listDirectory();
            break;
         case 3:
         default:
            break;
         case 4:
            this.currentFile = openFile(getDownloadPath());
            this.currentFile.writeFrom(stream);
            break;
         case 5:
            try {
               if (this.currentFile != null) {
                  this.currentFile.closeStreams();
               }

               if (fileStream != null) {
                  fileStream.close();
               }
               break;
            } catch (Exception e) {
               break;
            }
         case 6:
            try {
               // A failed delete is swallowed here, so the list is neither refreshed nor given an
               // error message.
               this.currentFile = openFile(basePath + relativePath);
               this.currentFile.deleteFile();
               relativePath = "";
               this.mode = 11;
               this.listDirectory();
            } catch (Exception e) {
            }
            break;
         case 11:
            this.listDirectory();
         }
      } catch (Exception e) {
         if (this.listView != null) {
            this.listView.setMessage(AppSettings.getMessage( 0x84) + "\r\n" + e.getMessage());
         }
      }

   }

   /**
    * Empties the list, shows a loading label, then fills the list either with the storage roots or
    * with the entries of basePath plus relativePath.
    */
   private void listDirectory() {
      try {
         if (this.listView.count > 0) {
            this.listView.items.removeAllElements();
            this.listView.items = null;
            this.listView.selected = 0;
            this.listView.count = 0;
         }

        this.listView.setMessage(AppSettings.getLabel( 0x57));
        String fullPath;
         // Joining "/" with "/" would give "//", so the root is used as it stands.
         if (basePath != null && basePath.equals("/") && relativePath != null && relativePath.equals("/")) {
            fullPath = basePath;
         } else {
            fullPath = basePath + relativePath;
         }
         boolean atRoot = false;
         if (fullPath != null && fullPath.equals("/")) {
            atRoot = true;
         }

         // at the root (or without a cached listing) show the storage roots
         if (atRoot || cachedEntries == null) {
            // When roots are found the method returns after adding them; an empty root listing
            // shows message 0x84 and falls through to the ordinary directory listing.
            cachedEntries = openFile(fullPath).listFiles();
            if (cachedEntries != null && cachedEntries.size() > 0) {
               for(int i = 0; i < cachedEntries.size(); ++i) {
                  File root = (File)cachedEntries.elementAt(i);
                  String entryName;
                  if (root != null) {
                     entryName = root.getName();
                     // A root with an empty name is shown as "/".
                     if (entryName != null && entryName.equals("")) {
                        entryName = "/";
                     }
                  } else {
                     entryName = "";
                  }

                  FileEntry entry = new FileEntry(0, entryName);
                  entry.path = fullPath;

                  this.listView.reset();
                  if (this.mode == 11 && i == 0) {
                     entry.selectedFlag = true;
                     this.listView.selected = 0;
                  }

                  this.listView.addItem(entry);
               }

               currentPath = basePath;
               return;
            }

            this.listView.setMessage(AppSettings.getMessage( 0x84));
         }

        if (basePath != null && !basePath.equals("/")) {
            if (basePath.endsWith("//")) {
               basePath = basePath.substring(0, basePath.length() - 1);
            }
         }

         currentPath = basePath + relativePath;
         if (currentPath != null && currentPath.endsWith("//")) {
            currentPath = currentPath.substring(0, currentPath.length() - 1);
         }

         this.currentFile = openFile(currentPath);
         Vector files = this.currentFile.listFiles();
         this.listView.reset();
         // No ".." entry is offered in the external storage directory itself.
         if (!basePath.equals(Environment.getExternalStorageDirectory().getPath())) {
            FileEntry parentEntry = new FileEntry(0, "..");

         parentEntry.path = currentPath;

         if (this.mode == 11) {
            parentEntry.selectedFlag = true;
            this.listView.selected = 0;
         }

         this.listView.addItem(parentEntry);
      }
         if (files != null && files.size() > 0) {
            for(int i = 0; i < files.size(); ++i) {
               File child = (File)files.elementAt(i);
               FileStore childStore = openFile(child.getPath());
               // Entry types: 2 for files, 1 for anything else, and 0 for roots and "..".
               int itemType = childStore.isFile() ? 2 : 1;
               childStore.closeStreams();
               String entryName = child.getName();
               FileEntry fileEntry = new FileEntry(itemType, entryName);
               // Each entry records the directory it was listed from.
               fileEntry.path = basePath + relativePath;
               this.listView.addItem(fileEntry);
            }
         }

         this.currentFile.closeStreams();
      } catch (Exception e) {
         String message = e.getMessage();
         if (message != null) {
            this.listView.setMessage(AppSettings.getMessage( 0x84) + "\r\n" + message);
         }

         this.currentFile.closeStreams();
      }

   }
}
