/*
 * Keeps a flat vector of FileEntry rows, where a type 0 entry heads a group and is followed by its
 * childCount children, and draws them as a scrolling list with a selection frame, a marquee for a
 * selected name that is too wide and a scroll-bar thumb. Key codes, drags and taps all end in
 * moveUp, moveDown, selectRow or activate, which share selected (an index into items), pageIndex
 * (rows scrolled past), visibleIndex (the selected row within the page) and topY (pixel y of row
 * 0). addItem fills the list and sets mode 1, while setMessage sets mode 3, where draw shows only
 * the message and up and down scroll pageLines instead. activate replaces the pending
 * FileOperation only while one is set, and opens a type 2 entry only after markLoaded.
 */
package com.DraviVik;

import com.MelteVex.R;

import java.util.Vector;

public final class FileBrowser {
   /**
    * Flat list in display order: each type 0 entry is directly followed by its childCount child
    * entries.
    */
   public Vector items;
   /**
    * Equals items.size() as of the last addItem; the empty-list checks use it rather than the
    * vector.
    */
   public int count;
   
   /**
    * Set to 1 by addItem and to 3 by setMessage; in mode 2 draw paints nothing, and in mode 3
    * scrolling moves pageLines instead of the selection.
    */
   private int mode;
   /**
    * Press point of the current drag gesture, recorded on its first onDrag event and compared with
    * the release point in onPointer.
    */
   private int pressX;
   private int pressY;
   /**
    * Vertical movement summed since the press; onPointer sets it back to 0 on release.
    */
   private int dragDelta;
   private String message;
   /**
    * activate opens a type 2 entry only when this is 2, which markLoaded sets.
    */
   private int loadState;
   /**
    * Index into items, not a row number; -1 after moving up past the first entry.
    */
   public int selected;
   /**
    * Pixel y of the first row; scrolling by whole rows keeps it at topYBase - pageIndex *
    * rowHeight.
    */
   private int topY;
   private int topYBase;
   private int unusedY;
   /**
    * Rows scrolled past the top; pageIndex + visibleIndex is the selected row number that places
    * the scroll-bar thumb.
    */
   private int pageIndex;
   private int visibleIndex;
   private int totalRows;
   /**
    * Static, so every FileBrowser shares the value the latest constructor computed.
    */
   private static int rowHeight;
   private int visibleRows;
   /**
    * Slide-in direction of xOffset: 1 adds scrollStep until xOffset exceeds 0, -1 subtracts until
    * it drops below 0, and either then pins it to 0 and stops.
    */
   private int scrollDir;
   private int scrollStep;
   /**
    * 0 moves the marquee left and 1 moves it right; one shared offset means only one marquee runs
    * at a time.
    */
   private int textScrollDir;
   private int textScrollOffset;
   /**
    * Counts draw calls; the marquee moves 3 px on every third one.
    */
   private int scrollTicks;
   private int xOffset;
   /**
    * activate acts on a type 0 or 1 entry only while this is set, and always replaces it with a
    * new command.
    */
   private FileOperation pendingCommand;
   /**
    * Enabled when the selection leaves the list past its top and disabled as soon as moveDown runs
    * in list mode.
    */
   private DisplayElement controller;
   /**
    * Set by onDrag; the next onPointer treats the release as the end of a swipe, or the next draw
    * replays a tap at dragX, dragY.
    */
   private boolean dragActive;
   private int dragX;
   private int dragY;
   private boolean dragging;
   /**
    * Text lines scrolled in mode 3; lineOffset is the index of the first visible one.
    */
   private String[] pageLines;
   private int lineOffset;
   private int pendingTicks;

   public FileBrowser(DisplayElement controller) {
      this.controller = controller;
      this.items = null;
      this.items = new Vector();
      // Each row is the text size plus 4 px of padding.
      rowHeight = GameView.baseSize + 4;
      this.scrollStep = GameView.getViewWidth() / 6;
      this.scrollDir = 1;
      this.textScrollOffset = 0;
      this.textScrollDir = 0;
      this.scrollTicks = 0;
      this.pendingTicks = 0;
      this.visibleIndex = 0;
      this.pageIndex = 0;
      this.totalRows = 0;
      this.selected = 0;
      if (this.pageLines != null) {
         this.lineOffset = 0;
      }

      // The list starts below the header band, with 4 px of extra spacing.
      this.topY = GameView.itemHeight + GameView.itemSpacing + 1 + 2 + 1;
      this.topYBase = this.topY;
      this.dragging = false;
      // Whole rows that fit between the list top and the bottom band; for a 320 px view, topYBase
      // 40, fps 20 and rowHeight 20 that is (320 - 40 - 20) / 20 = 13.
      this.visibleRows = (GameView.getViewHeight() - this.topYBase - GameView.fps) / rowHeight;
      this.dragActive = false;
      this.unusedY = 0;
      this.dragX = 0;
      this.dragY = 0;
   }

   /**
    * Wraps the text to maxWidth; if it needs more than one line, the first line loses its last
    * character and gets "...", and if that is still wider than maxWidth + 3 it loses three
    * characters instead. Null or unwrappable text gives "".
    */
   private static String truncateText(String text, int maxWidth) {
      if (text == null) {
         return "";
      } else {
         String[] lines = Utils.wrapText(text, maxWidth);
         if (lines != null) {
            if (lines.length > 1 && lines[0] != null) {
               String shortened = lines[0].substring(0, lines[0].length() - 1) + "...";

               if (Utils.stringWidth(shortened) > maxWidth + 3) {
                  shortened = lines[0].substring(0, lines[0].length() - 3) + "...";
               }

               return shortened;
            } else {
               return lines[0] == null ? "" : lines[0];
            }
         } else {
            return "";
         }
      }
   }

   /**
    * Draws text clipped to the given box and then puts the caller's clip back; a row whose top
    * lies above the current clip top is not drawn at all.
    */
   private static void drawFixedText(com.PRIDARA.Graphics graphics, String text, int x, int y, int width, int height) {
      if (text != null) {
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         if (y >= clipY) {
            graphics.setClipRect(x, y, width, height);
            graphics.setColor(AppSettings.getThemeColor(31));
            graphics.drawString(text, x, y, 20);
            graphics.setClipRect(clipX, clipY, clipWidth, clipHeight);
         }

      }
   }

   /**
    * Draws the text shifted by offset inside a clip that ends 12 px before the right edge, and
    * flips textScrollDir for the next steps, which draw computes.
    */
   private void drawScrollingText(com.PRIDARA.Graphics graphics, String text, int x, int y, int textWidth, int height, int offset) {
      if (text != null) {
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         if (y >= clipY) {
            graphics.setClipRect(x, y, GameView.getViewWidth() - x - 10 - 2, height);
            // Reverse the marquee direction when the text reaches either end
            if (this.textScrollDir == 0) {
               // With x 30, textWidth 300 and a 240 px view, leftward movement stops once offset
               // drops below 230 - 330 = -100.
               if (x + offset + textWidth < GameView.getViewWidth() - 10) {
                  this.textScrollDir = 1;
               }
            } else if (x + offset > x) {
               this.textScrollDir = 0;
            }

            graphics.setColor(AppSettings.getThemeColor(31));
            graphics.drawString(text, x + offset, y, 20);
            graphics.setClipRect(clipX, clipY, clipWidth, clipHeight);
         }

      }
   }

   /**
    * Hit-tests y against the visible rows, walks items to the entry drawn on that row and either
    * activates it, if it is already selected, or moves the selection to it; returns true when a
    * row took the tap.
    */
   private boolean selectRow(int x, int y) {
      int rowTop = GameView.itemHeight + GameView.itemSpacing;
      boolean handled = false;
      if (this.count > 0) {
         this.countRows();
         // Taps below the last row are ignored.
         if (y <= this.totalRows * rowHeight + rowTop) {
            this.items.elementAt(0);
            int rowBottom = rowHeight + rowTop;
            int size = this.items.size();
            int row = 0;

            // Row bounds are strict, so a tap exactly on a row border matches no row.
            while (row < this.visibleRows) {
               if (y > rowTop && y < rowBottom) {
                  FileEntry current;
                  if (this.selected >= 0 && this.selected < size) {
                     current = (FileEntry)this.items.elementAt(this.selected);
                  } else {
                     current = null;
                  }

                  int index = 0;

                  FileEntry entry;
                  // Skips the rows scrolled past; a group whose collapsed is false takes one row,
                  // so the index jumps over its children, as in a header at 0 with childCount 3
                  // moving index from 0 to 4.
                  for (int skipped = 0; skipped < this.pageIndex; ++skipped) {
                     if (index < size) {
                        entry = (FileEntry)this.items.elementAt(index);
                     } else {
                        entry = null;
                     }

                     if (entry != null) {
                        if (entry.type == 0 && !entry.collapsed) {
                           index += entry.childCount + 1;
                        } else {
                           ++index;
                        }
                     }
                  }

                  FileEntry target;
                  if (index < size) {
                     target = (FileEntry)this.items.elementAt(index);
                  } else {
                     target = null;
                  }

                  // Then walks the rows above the tapped one within the page the same way.
                  for (int skipped = 0; skipped < row; ++skipped) {
                     if (index < size) {
                        entry = (FileEntry)this.items.elementAt(index);
                     } else {
                        entry = null;
                     }

                     if (entry != null) {
                        if (entry.type == 0 && !entry.collapsed) {
                           index += entry.childCount + 1;
                        } else {
                           ++index;
                        }
                     }
                  }

                  if (index < size) {
                     target = (FileEntry)this.items.elementAt(index);
                  } else {
                     target = null;
                  }

                  // Tapping the already selected row opens it
                  if (current != null && current.name != null && target != null && target.name != null && current.name.equals(target.name)) {
                     if (!this.dragActive) {
                        // The right 30 px strip belongs to the scroll bar, so a tap there on the
                        // selected row does not open it.
                        if (x < GameView.getViewWidth() - 30) {
                           this.activate();
                           return true;
                        }

                        return false;
                     }

                     return false;
                  }

                  // Only one entry keeps selectedFlag: the old one is cleared before the new one
                  // is marked.
                  if (current != null && current.selectedFlag) {
                     current.selectedFlag = false;
                  }

                  this.selected = index;
                  if (target != null && !target.selectedFlag) {
                     target.selectedFlag = true;
                  }

                  // The tapped row becomes the position of the selection within the page;
                  // pageIndex stays unchanged.
                  this.visibleIndex = row;
                  return true;
               }

               int nextBottom = rowHeight + rowBottom;
               ++row;
               rowTop = rowBottom;
               rowBottom = nextBottom;
            }

            return false;
         }
      }

      return handled;
   }

   // Acts on the selected entry: types 0 and 1 are listed through a new command, type 2 is opened
   private void activate() {
      FileEntry entry = this.getSelected();
      if (entry != null) {
         if (entry.type != 0 && entry.type != 1) {
            // Entries of other types are ignored here.
            if (entry.type == 2 && this.loadState != 1 && this.loadState == 2) {
               String folder;
               // Joins path and name with one '/' between them.
               if (entry.path != null && entry.path.endsWith("/")) {
                  folder = entry.path;
               } else if (entry.path != null && entry.path.endsWith("//")) {
                  folder = entry.path.substring(0, entry.path.length() - 1);
               } else {
                  folder = entry.path + "/";
               }

               GameView.setListener(new ComicReader(entry.root, folder + entry.name, null, 1));
            }
         } else if (this.pendingCommand != null) {
            // Cleared before the new command is built, so the old one is dropped even when no new
            // one replaces it.
            this.pendingCommand = null;
            if (entry.name != null && entry.name.equals("..")) {
               String parent;
               if (entry.path.endsWith("/")) {
                  parent = entry.path.substring(0, entry.path.length() - 1);
               } else {
                  parent = entry.path;
               }

               // "/a/b/" becomes "/a/b" and then "/a/". A path with no '/' becomes "".
               parent = parent.substring(0, parent.lastIndexOf('/') + 1);
               // ".." lists the parent folder with an empty name.
               this.pendingCommand = new FileOperation(this, 11, parent, "");
            } else {
               this.pendingCommand = new FileOperation(this, 11, entry.path, entry.name);
            }
         }
      }
   }

   /**
    * Taps between the header band and the bottom band either select a row or, on the right 30 px
    * strip, act as scroll-bar paging; taps at x 2 or less are ignored.
    */
   private void handleTap(int x, int y) {
      int listTop = GameView.itemHeight + GameView.itemSpacing;
      if (y >= listTop && y <= GameView.getViewHeight() - GameView.fps) {
         if (x > 2 && x < GameView.getViewWidth() - 30) {
            if (Math.abs(0) <= 5) {
               this.selectRow(x, y);
            }
         } else if (x > GameView.getViewWidth() - 30 && (this.totalRows > this.visibleRows || this.totalRows * (GameView.baseSize + 2) > GameView.getViewHeight() - (GameView.fps + listTop))) {
            // Taps on the scroll bar page up or down relative to the thumb
            int scaled = (this.pageIndex + this.visibleIndex) * (GameView.getViewHeight() - listTop - GameView.fps) / (this.totalRows - 1) + listTop;
            int thumbY = listTop;
            if (scaled >= listTop) {
               if (scaled > GameView.getViewHeight() - GameView.fps - 10) {
                  thumbY = GameView.getViewHeight() - GameView.baseSize - 5 - 10 + 1;
               } else {
                  thumbY = scaled;
               }
            }

            // selectRow does not check x, so a tap level with a row still selects it; only taps
            // below the last row page.
            if (!this.selectRow(x, y)) {
               if (y > thumbY) {
                  this.moveDown();
               } else {
                  this.moveUp();
               }
            }
         }
      }

   }

   /**
    * In mode 3, scrolls the text one line up, stopping at the first line; otherwise moves the
    * selection to the previous row, stepping over hidden group children.
    */
   private void moveUp() {
      this.countRows();
      if (this.mode == 3) {
         if (this.pageLines != null) {
            this.topY += rowHeight;
            if (this.topY > this.topYBase) {
               this.topY = this.topYBase;
            }

            --this.lineOffset;
            if (this.lineOffset < 0) {
               this.lineOffset = 0;
            }
         }
      } else if (this.items != null && this.count > 0) {
         // With no selection it stays at -1 and focus goes back to the controller.
         if (this.selected < 0) {
            this.selected = -1;
            if (this.controller != null) {
               this.controller.setEnabled(true);
            }
         } else {
            ((FileEntry)this.items.elementAt(this.selected)).selectedFlag = false;
            --this.selected;
            if (this.selected < 0) {
               this.selected = -1;
               this.pageIndex = 0;
               this.visibleIndex = 0;
               this.topY = this.topYBase;
               if (this.controller != null) {
                  this.controller.setEnabled(true);
               }
            } else {
               FileEntry entry = (FileEntry)this.items.elementAt(this.selected);
               // Landing on a child means the previous row may be a group whose children are
               // hidden; e.g. a header at 2 with childCount 3 and collapsed false, moving up from
               // 6 gives 5, finds the header at 2 and lands on 5 - 3 = 2.
               if (entry.type != 0) {
                  // Find the group header above and step over its children
                  for (int index = this.selected; index >= 0; --index) {
                     entry = (FileEntry)this.items.elementAt(index);
                     if (entry.type == 0) {
                        break;
                     }
                  }

                  if (!entry.collapsed) {
                     this.selected -= entry.childCount;
                  }

                  if (this.selected < 0) {
                     this.selected = 0;
                  }
               }

               ((FileEntry)this.items.elementAt(this.selected)).selectedFlag = true;
               // Leaving the top of the page scrolls the list up one row and recomputes topY.
               --this.visibleIndex;
               if (this.visibleIndex < 0) {
                  this.visibleIndex = 0;
                  --this.pageIndex;
                  if (this.pageIndex < 0) {
                     this.pageIndex = 0;
                  }

                  this.topY = this.topYBase - this.pageIndex * rowHeight;
               }

            }
         }
      }
   }

   /**
    * In mode 3, scrolls the text one line down, clamped so the last line stays at the list bottom;
    * otherwise moves the selection to the next row, jumping past the children of a group whose
    * collapsed is false.
    */
   private void moveDown() {
      this.countRows();
      if (this.mode == 3) {
         if (this.pageLines != null) {
            this.topY -= rowHeight;
            if (this.topY + this.pageLines.length * rowHeight < GameView.getViewHeight() - GameView.fps) {
               this.topY = GameView.getViewHeight() - GameView.fps - this.pageLines.length * rowHeight;
            }

            ++this.lineOffset;
            // With 30 lines and 13 visible rows, lineOffset stops at 30 - 1 - 13 = 16.
            if (this.lineOffset + this.visibleRows > this.pageLines.length - 1) {
               this.lineOffset = this.pageLines.length - 1 - this.visibleRows;
            }
         }
      } else if (this.items != null && this.count > 0) {
         // Moving down hands focus from the controller to the list.
         if (this.controller != null) {
            this.controller.setEnabled(false);
         }

         FileEntry entry;
         // At the last entry the selection stays put and only its flag is set again.
         if (this.selected >= this.count - 1) {
            entry = (FileEntry)this.items.elementAt(this.selected);
            if (entry != null) {
               entry.selectedFlag = true;
            }
         } else if (this.selected >= 0) {
            entry = (FileEntry)this.items.elementAt(this.selected);
            entry.selectedFlag = false;
            // A header at 2 with childCount 3 moves the selection to 6, unless 6 is past the end,
            // in which case the selection stays at 2.
            if (entry.type == 0 && !entry.collapsed) {
               if (this.selected + entry.childCount + 1 < this.items.size()) {
                  this.selected += entry.childCount + 1;
               }
            } else {
               ++this.selected;
            }

            ((FileEntry)this.items.elementAt(this.selected)).selectedFlag = true;
            if (this.selected >= this.items.size()) {
               this.selected = this.items.size() - 1;
            }

            // Passing the bottom of the page scrolls the list down one row; pageIndex is clamped
            // so the last page ends on the last row, e.g. 20 rows with 13 visible gives at most 7.
            ++this.visibleIndex;
            if (this.visibleIndex > this.visibleRows - 1) {
               this.visibleIndex = this.visibleRows - 1;
               ++this.pageIndex;
               if (this.pageIndex + this.visibleRows - 1 > this.totalRows - 1) {
                  this.pageIndex = this.totalRows - 1 - (this.visibleRows - 1);
               }

               this.topY = this.topYBase - this.pageIndex * rowHeight;
            }

            if (this.visibleIndex > this.totalRows - 1) {
               this.visibleIndex = this.totalRows - 1;
            }
         } else {
            // From no selection (-1) the first entry is selected and the view returns to the top.
            this.selected = 0;
            ((FileEntry)this.items.elementAt(this.selected)).selectedFlag = true;
            this.pageIndex = 0;
            this.visibleIndex = 0;
            this.topY = this.topYBase;
         }
      }

   }

   // Counts the rows of the list; children count only when their group's collapsed flag is set
   private void countRows() {
      if (this.items != null) {
         this.totalRows = 0;

         for (int index = 0; index < this.items.size(); ++index) {
            FileEntry entry = (FileEntry)this.items.elementAt(index);
            if (entry.type == 0) {
               ++this.totalRows;
               if (entry.collapsed) {
                  this.totalRows += entry.childCount;
               }

               // The index always skips the children, so none of them is counted a second time;
               // with childCount 3 a header adds 1 row, or 4 when collapsed is true.
               index += entry.childCount;
            } else {
               ++this.totalRows;
            }
         }

      }
   }

   /**
    * Scrolls back to the top without changing selected or any selectedFlag.
    */
   public final void reset() {
      this.topY = this.topYBase;
      this.pageIndex = 0;
      this.visibleIndex = 0;
   }

   public final void onKey(int key) {
      if (key == 6) {
         this.moveDown();
      } else if (key == 1) {
         this.moveUp();
      } else if (key == 8) {
         this.activate();
      }

   }

   /**
    * Handles a pointer release. After a drag, a swipe that moved less than 20 px sideways moves
    * the selection one step toward the release point; otherwise the release is handled as a tap.
    */
   public final void onPointer(int x, int y) {
      this.dragDelta = 0;
      // Clearing dragging makes the next onDrag start a new gesture.
      this.dragging = false;
      if (this.dragActive) {
         this.dragActive = false;
         if (Math.abs(x - this.pressX) < 20) {
            if (y > this.pressY) {
               this.moveDown();
            } else if (y < this.pressY) {
               this.moveUp();
            }
         }
      } else {
         this.handleTap(x, y);
      }

   }

   /**
    * Slides the list horizontally, then draws the mode 3 message or, except in mode 2, the list
    * rows, marquee text and scroll-bar thumb.
    */
   public final void draw(com.PRIDARA.Graphics graphics) {
      if (this.scrollDir == 1) {
         this.xOffset += this.scrollStep;
         if (this.xOffset > 0) {
            this.xOffset = 0;
            this.scrollDir = 0;
         }
      } else if (this.scrollDir == -1) {
         this.xOffset -= this.scrollStep;
         if (this.xOffset < 0) {
            this.xOffset = 0;
            this.scrollDir = 0;
         }
      } else if (this.scrollDir == 0) {
         this.xOffset = 0;
      }

      if (this.mode == 3) {
         if (this.message != null && !this.message.equals("")) {
            graphics.setColor(0);
            graphics.drawString(this.message, (GameView.getViewWidth() - Utils.stringWidth(this.message)) / 2, GameView.getViewHeight() / 2 - GameView.baseSize, 20);
         }
      } else if (this.mode != 2) {
         int listTop = GameView.itemHeight + GameView.itemSpacing;
         // All list drawing is clipped to the area between the header band and the bottom band.
         graphics.setClipRect(0, listTop - 1, GameView.getViewWidth(), GameView.getViewHeight() - (listTop + GameView.fps));
         int offsetX = this.xOffset;
         int iconWidth = 0;
         com.PRIDARA.BitmapImage icon = null;
         // A drag with no release yet is replayed as a tap at its last point.
         if (this.dragActive) {
            this.handleTap(this.dragX, this.dragY);
            this.dragActive = false;
         }

         listTop = GameView.itemHeight + GameView.itemSpacing;
         graphics.setColor(16777215);
         graphics.fillRect(0, listTop, GameView.getViewWidth(), GameView.getViewHeight() - listTop - GameView.getFps());
         if (this.items != null) {
            this.countRows();
            int index = 0;
            int row = 0;

            // index walks items while row counts the rows drawn; every row is drawn at topY + row
            // * rowHeight, and rows outside the list area are cut off by the clip rather than
            // skipped.
            while (index < this.items.size()) {
               FileEntry entry = (FileEntry)this.items.elementAt(index);
               if (entry.selectedFlag) {
                  int rowY = this.topY + rowHeight * row;
                  graphics.setColor(AppSettings.getThemeColor(19));
                  graphics.drawFrame(offsetX + 4 - 1 + 11 + 2, rowY, GameView.getViewWidth() - 2 - 4 - 1 - 5 - 4 + 1 - 13, GameView.baseSize + 2);
               }

               if (entry.type == 0) {
                  icon = AppSettings.getImage(R.drawable.i3);
                  if (icon != null) {
                     int iconHeight = icon.getHeight();
                     iconWidth = icon.getWidth();
                     int rowY = this.topY + rowHeight * row;
                     graphics.drawImage(icon, offsetX + 4, (rowHeight - iconHeight) / 2 + rowY);
                  }

                  // The same collapsed rule as countRows, so the rows drawn match totalRows.
                  if (!entry.collapsed) {
                     index += entry.childCount;
                  }

                  graphics.setColor(AppSettings.getThemeColor(30));
                  int textWidth = Utils.stringWidth(entry.name);
                  int textX = iconWidth + 4 + 3 + offsetX;
                  int textY = this.topY + rowHeight * row + (rowHeight - GameView.baseSize) / 2;
                  // Names wider than the space left for them scroll on the selected row and are
                  // cut down with "..." on the others.
                  if (textWidth > GameView.getViewWidth() - textX - 10) {
                     if (entry.selectedFlag) {
                        ++this.scrollTicks;
                        if (this.scrollTicks > 2) {
                           this.scrollTicks = 0;
                           if (this.textScrollDir == 0) {
                              this.textScrollOffset -= 3;
                           } else {
                              this.textScrollOffset += 3;
                           }
                        }

                        this.drawScrollingText(graphics, entry.name, textX, textY, textWidth, rowHeight, this.textScrollOffset);
                     } else {
                        String shortName = truncateText(entry.name, GameView.getViewWidth() - textX - 10);
                        drawFixedText(graphics, shortName, textX, textY, GameView.getViewWidth() - textX - 10 - 2, rowHeight);
                     }
                  } else {
                     graphics.setColor(AppSettings.getThemeColor(31));
                     graphics.drawString(entry.name, textX, textY, 20);
                  }
               } else if (entry.type == 1 || entry.type == 2 || entry.type == 3) {
                  if (entry.type == 1) {
                     icon = AppSettings.getImage(R.drawable.i3);
                  } else if (entry.type == 2) {
                     icon = null;
                  } else if (entry.type == 3) {
                     icon = AppSettings.getImage(R.drawable.i3);
                  }

                  if (icon != null) {
                     int iconHeight = icon.getHeight();
                     iconWidth = icon.getWidth();
                     int rowY = this.topY + rowHeight * row;
                     graphics.drawImage(icon, offsetX + 4, (rowHeight - iconHeight) / 2 + rowY);
                  } else {
                     // Rows without an icon indent their text as if the icon were 11 px wide.
                     iconWidth = 11;
                  }

                  graphics.setColor(AppSettings.getThemeColor(31));
                  int textWidth = Utils.stringWidth(entry.name);
                  int textX = iconWidth + 4 + 3 + offsetX;
                  int textY = this.topY + rowHeight * row + (rowHeight - GameView.baseSize) / 2;
                  if (textWidth > GameView.getViewWidth() - textX - 10) {
                     if (entry.selectedFlag) {
                        ++this.scrollTicks;
                        if (this.scrollTicks > 2) {
                           this.scrollTicks = 0;
                           if (this.textScrollDir == 0) {
                              this.textScrollOffset -= 3;
                           } else {
                              this.textScrollOffset += 3;
                           }
                        }

                        this.drawScrollingText(graphics, entry.name, textX, textY, textWidth, rowHeight, this.textScrollOffset);
                     } else {
                        String shortName = truncateText(entry.name, GameView.getViewWidth() - textX - 10);
                        drawFixedText(graphics, shortName, textX, textY, GameView.getViewWidth() - textX - 10 - 2, rowHeight);
                     }
                  } else {
                     graphics.setColor(AppSettings.getThemeColor(31));
                     graphics.drawString(entry.name, textX, textY, 20);
                  }
               }

               ++index;
               ++row;
            }

            // The thumb is hidden while the list is still sliding in.
            if (offsetX == 0) {
               if (this.totalRows > this.visibleRows || this.totalRows * (GameView.baseSize + 2) > GameView.getViewHeight() - (GameView.itemHeight + GameView.itemSpacing + GameView.fps)) {
                  Theme theme = GameView.getTheme();
                  int thumbHeight = Theme.defaultSize;
                  // Row number times the track height over the last row index; e.g. row 5 of 11
                  // over a 250 px track puts the thumb 5 * 250 / 10 = 125 px below listTop + 3.
                  int thumbY = listTop + 3 + (this.pageIndex + this.visibleIndex) * (GameView.getViewHeight() - listTop - GameView.fps - 3 - 5) / (this.totalRows - 1);
                  if (thumbY < listTop + 3) {
                     thumbY = listTop + 3 - 3;
                  } else if (thumbY > GameView.getViewHeight() - GameView.fps - thumbHeight - 5) {
                     thumbY = GameView.getViewHeight() - GameView.baseSize - 5 - thumbHeight + 1 - 5 + 5;
                  }

                  graphics.setColor(theme.getColor("scrollbar.color"));
                  graphics.fillRect(GameView.getViewWidth() - 3 - 1 + offsetX - 3 - 2, thumbY, Theme.defaultMargin, thumbHeight);
               }
            }
         }

         // Puts back the full-view clip for whatever is drawn next.
         graphics.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
      }
   }

   /**
    * Appends an entry and switches to list mode; the first entry added becomes selected, but its
    * selectedFlag is left unset.
    */
   public final void addItem(FileEntry entry) {
      if (this.mode != 1) {
         this.mode = 1;
      }

      if (this.items == null) {
         this.items = new Vector();
      }

      if (this.items.size() == 0) {
         this.selected = 0;
      }

      this.items.addElement(entry);
      this.count = this.items.size();
   }

   public final void setCommand(FileOperation command) {
      this.pendingCommand = command;
   }

   /**
    * Switches to message mode; the list is kept but no longer drawn.
    */
   public final void setMessage(String message) {
      this.mode = 3;
      this.message = message;
   }

   public final void markLoaded() {
      this.loadState = 2;
   }

   public final void onDrag(int x, int y) {
      // The first drag event of a gesture is its press point and the baseline of its movement.
      if (!this.dragging) {
         this.dragging = true;
         this.pressX = x;
         this.pressY = y;
         this.dragY = y;
      }

      // The sum is not reset after a step, so once past 10 px each later drag event steps again;
      // moves of 4, 4 and 4 reach 12 and call moveDown on the third event.
      this.dragDelta += y - this.dragY;
      if (this.dragDelta > 10) {
         this.moveDown();
      } else if (this.dragDelta < -10) {
         this.moveUp();
      }

      // Tells onPointer and draw that this gesture was a drag.
      this.dragActive = true;
      this.dragX = x;
      this.dragY = y;
   }

   /**
    * Returns null for an empty list or no selection (selected -1, after moving up past the top).
    */
   public final FileEntry getSelected() {
      return this.count > 0 && this.selected >= 0 ? (FileEntry)this.items.elementAt(this.selected) : null;
   }
}
