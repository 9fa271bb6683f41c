/*
 * Holds one row of the file list: its type (0 heads a group), name, path and root, its child
 * count, and the collapsed and selectedFlag flags that FileBrowser reads and sets.
 */
package com.DraviVik;

public final class FileEntry {
   public int type;
   public String name;
   public String path;
   public String root;
   public int childCount;
   public boolean collapsed;
   public boolean selectedFlag;
   private boolean dirty;
   
   private int cachedIndex;
   private long timestamp;
   private String label;
   private String extra;
   private long size;

   public FileEntry(int type, String name) {
      this.type = type;
      this.name = name;
      this.cachedIndex = 0;
      this.childCount = 0;
      this.collapsed = false;
      this.selectedFlag = false;
      this.dirty = false;
      this.timestamp = 0L;
      this.label = null;
      this.extra = null;
      this.size = 0L;
   }
}
