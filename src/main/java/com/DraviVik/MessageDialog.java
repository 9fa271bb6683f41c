/*
 * Shows a platform AlertDialog with a title, message text and a positive and optional negative
 * button, and also implements InputListener with a painted version of the same box. onPaint draws
 * the frame, the message in the title bar (scrolling it when too wide), any item lines and the
 * button labels, using layout sizes held in static fields. onPointerUp only raises GameView's held
 * flags from hit boxes; onKeyUp then turns a held flag or key 8 into closing the dialog and
 * passing the chosen button text to the callback.
 */
package com.DraviVik;

import android.app.AlertDialog;

import com.MelteVex.AComic2;
import com.MelteVex.R;

public final class MessageDialog implements InputListener {
   /**
    * Static layout values shared by every dialog; marginX is the left edge of the painted box.
    */
   private static int margin = 20;
   private static int marginX = 5;
   private static int textInset = 4;
   private String message;
   private String[] items;
   private String positiveText;
   private String negativeText;
   private static com.PRIDARA.BitmapImage icon;
   private int scrollOffset;
   private PathListener callback;
   /**
    * Hit box as {left, top, right, bottom}, tested with strict bounds in onPointerUp.
    */
   private int[] positiveBounds = new int[]{0, 0, 0, 0};
   private int[] negativeBounds = new int[]{0, 0, 0, 0};
   private static int itemInset = 5;
   private static int lineGap = 2;
   private static int dialogWidth;
   private static int dialogHeight;
   private static int titleHeight;
   private static int buttonsHeight;
   private static int maxVisible;
   private int itemCount;
   private int scrollDir;
   private int scrollTicks;
   /**
    * Set when a button with non-null text is chosen by onKeyUp.
    */
   public boolean closed;

   /**
    * The fields are assigned before the builder is posted, so they are set whenever the UI thread
    * runs it.
    */
   public MessageDialog(String title, String text, String positive, String negative) {
      this.message = text;
      this.positiveText = positive;
      this.negativeText = negative;
      // A Dialog needs the UI thread, and loading threads build these too.
      AComic2.getActivity().runOnUiThread(() -> {
         AlertDialog.Builder builder = new AlertDialog.Builder(AComic2.getActivity());
         builder.setIcon(R.drawable.i5).setTitle(title).setMessage(text).setPositiveButton(positive, new PositiveButtonListener(this));
         // The negative button is added only for non-empty text.
         if (negative != null && !negative.equals("")) {
            builder.setNegativeButton(negative, new NegativeButtonListener(this));
         }

         builder.create().show();
      });
   }

   public final PathListener getCallback() {
      return this.callback;
   }

   @Override
   public final void onActivate(boolean active) {
   }

   @Override
   public final void onKeyDown(int key) {
   }

   @Override
   public final void onPaint(com.PRIDARA.Graphics graphics) {
      // The box is centred vertically and the item lines start below its title bar.
      int listTop = (GameView.getViewHeight() - dialogHeight) / 2 + titleHeight;
      int listPadding;
      if (this.items != null) {
         // Centres the item lines between title and buttons; e.g. height 200, title 30, buttons 30
         // and 4 lines of 16 + 2 px give (140 - 72) / 2 = 34.
         listPadding = (dialogHeight - titleHeight - buttonsHeight - this.items.length * (GameView.baseSize + lineGap)) / 2;
      } else {
         listPadding = 0;
      }

      int top = (GameView.getViewHeight() - dialogHeight) / 2;
      graphics.setClipRect(marginX - 2, top - 2, dialogWidth + 4, dialogHeight + 4);
      graphics.setColor(AppSettings.getThemeColor(3));
      // Outer frame 2 px larger than the box on every side.
      graphics.drawRectangle(marginX - 2, top - 2, dialogWidth + 4, dialogHeight + 4 - 4);
      graphics.setColor(AppSettings.getThemeColor(2));
      graphics.drawRectangle(marginX, top, dialogWidth, dialogHeight - 4);
      graphics.setColor(AppSettings.getThemeColor(3));
      graphics.drawRectangle(marginX + 1, top + 1, dialogWidth - 2, titleHeight - 2);
      if (this.message != null) {
         int titleX = (GameView.getViewWidth() - dialogWidth) / 2 + textInset;
         int titleY = (GameView.getViewHeight() - dialogHeight) / 2;
         int iconWidth;
         if (icon != null) {
            int iconHeight = icon.getHeight();
            iconWidth = icon.getWidth();
            graphics.drawImage(icon, titleX, (titleHeight - iconHeight) / 2 + titleY - 1);
         } else {
            iconWidth = 0;
         }

         if (this.message != null) {
            graphics.setColor(AppSettings.getThemeColor(5));
            int textWidth = Utils.stringWidth(this.message);
            // The title counts as too wide when it exceeds the box width minus the icon and 8 px.
            if (textWidth > dialogWidth - (iconWidth + 6 + 2)) {
               // Title too wide: scroll it back and forth
               ++this.scrollTicks;
               // The offset moves 1 px on every third paint.
               if (this.scrollTicks > 2) {
                  this.scrollTicks = 0;
                  if (this.scrollDir == 0) {
                     --this.scrollOffset;
                  } else {
                     ++this.scrollOffset;
                  }
               }

               String text = this.message;
               titleX += 2;
               int textX = titleX + iconWidth + 2;
               int offset = this.scrollOffset;
               if (text != null) {
                  int clipInset;
                  if (icon != null) {
                     clipInset = icon.getWidth();
                  } else {
                     clipInset = 0;
                  }

                  clipInset += 2;
                  graphics.setClipRect(textX, titleY, dialogWidth - (clipInset + 2 + 4) - 3, titleHeight);
                  // Moving left stops once the right end of the text passes viewWidth - marginX,
                  // and moving right stops once the offset becomes positive.
                  if (this.scrollDir == 0) {
                     if (textWidth + (textX + offset) < GameView.getViewWidth() - marginX) {
                        this.scrollDir = 1;
                     }
                  } else if (textX + offset > textX) {
                     this.scrollDir = 0;
                  }

                  titleY += 2;
                  graphics.drawString(text, textX + offset, titleY, 20);
                  graphics.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
               }
            } else {
               String text = this.message;
               titleX += 2;
               graphics.drawString(text, titleX + iconWidth + 2, titleY + (titleHeight - GameView.baseSize) / 2 - 1, 20);
            }
         }
      }

      int lineY = listTop + listPadding;
      String[] lines = this.items;
      if (lines != null) {
         this.itemCount = lines.length;
         graphics.setClipRect(marginX, (GameView.getViewHeight() - dialogHeight) / 2 + titleHeight, dialogWidth, dialogHeight - titleHeight - buttonsHeight);
         // Lines get a 3 px indent only when all of them fit within maxVisible.
         int indent = this.itemCount > maxVisible ? 0 : 3;
         int lineX = marginX + itemInset;

         for (int index = 0; index < lines.length; ++index) {
            graphics.resetTypeface();
            graphics.setColor(16777215);
            // Lines below the box are cut off by the clip; the list does not scroll.
            graphics.drawString(lines[index], lineX + indent, lineY, 20);
            lineY += GameView.baseSize + lineGap;
         }

         graphics.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
      }

      String positive = this.positiveText;
      String negative = this.negativeText;
      graphics.setColor(AppSettings.getThemeColor(7));
      int positiveX = (GameView.getViewWidth() - dialogWidth) / 2 + itemInset;
      // Top of the buttons band: both labels are bottom-aligned to it, positive at the left and
      // negative at the right, and the separator line is drawn at the same y.
      int buttonY = (GameView.getViewHeight() - dialogHeight) / 2 + dialogHeight - buttonsHeight;
      if (positive != null) {
         graphics.drawString(positive, positiveX, buttonY, com.PRIDARA.Graphics.ALIGN_BOTTOM | com.PRIDARA.Graphics.ALIGN_LEFT);
      }

      int negativeX = GameView.getViewWidth() - marginX - itemInset;
      if (negative != null) {
         graphics.drawString(negative, negativeX, buttonY, com.PRIDARA.Graphics.ALIGN_BOTTOM | com.PRIDARA.Graphics.ALIGN_RIGHT);
      }

      graphics.setColor(AppSettings.getThemeColor(12));
      graphics.drawLineSegment(marginX + 2, buttonY, GameView.getViewWidth() - marginX - 4 + 1, buttonY);
      graphics.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
   }

   @Override
   public final void onPointerDown(int x, int y) {
   }

   public final String getPositiveText() {
      return this.positiveText;
   }

   @Override
   public final void onKeyUp(int key) {
      // Soft-left or key 8 chooses the positive button; otherwise only a held soft-right chooses
      // the negative one. The held flag is cleared first so one press acts once, and the callback
      // may receive null text.
      if (!GameView.softLeftHeld && key != 8) {
         if (GameView.softRightHeld) {
            GameView.softRightHeld = false;
            if (this.negativeText != null) {
               this.closed = true;
            }

            if (this.callback != null) {
               this.callback.onPathChosen(this.negativeText);
            }
         }
      } else {
         if (GameView.softLeftHeld) {
            GameView.softLeftHeld = false;
         }

         if (this.positiveText != null) {
            this.closed = true;
         }

         if (this.callback != null) {
            this.callback.onPathChosen(this.positiveText);
         }
      }

   }

   @Override
   public final void onPointerUp(int x, int y) {
      // Only sets GameView's held flags; the action itself happens in onKeyUp.
      int languageCode = GameView.languageCode;
      int left = (GameView.getViewWidth() - dialogWidth) / 2;
      int top = (GameView.getViewHeight() - dialogHeight) / 2 + titleHeight + 8;
      if (x > this.positiveBounds[0] && x < this.positiveBounds[2] && y > this.positiveBounds[1] && y < this.positiveBounds[3]) {
         GameView.softLeftHeld = true;
      }

      if (x > this.negativeBounds[0] && x < this.negativeBounds[2] && y > this.negativeBounds[1] && y < this.negativeBounds[3]) {
         GameView.softRightHeld = true;
      }

      // Two bands, 10 and 35 px below the list top, set exitHeld; each starts languageCode * 3 px
      // to the right of the box's left edge + 10.
      if (x > languageCode * 3 + left + 10 && x < GameView.getViewWidth() - left && y > top + 10 && y < top + 10 + GameView.baseSize + 2) {
         GameView.exitHeld = true;
      }

      if (x > languageCode * 3 + left + 10 && x < GameView.getViewWidth() - left && y > top + 35 && y < top + 35 + GameView.baseSize + 2) {
         GameView.exitHeld = true;
      }

   }

   public final String getNegativeText() {
      return this.negativeText;
   }

   @Override
   public final void onKeyRepeat(int key) {
   }

   @Override
   public final void onPointerMove(int x, int y) {
   }
}
