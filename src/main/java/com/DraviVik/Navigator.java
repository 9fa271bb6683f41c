/*
 * Draws the bottom toolbar as a strip barTop pixels high holding up to four 24-pixel icon buttons.
 * It picks the icons from the depth of the element selected in GameView's data store and moves the
 * selected button on key releases. Taps released inside the bottom-left or bottom-right corner set
 * GameView's soft-key flags. The corner rectangles are static, filled by the constructor only
 * while GameView.loading is true, and read by the static hit tests, so every instance shares them.
 * pressed, set by a tap or by setPressed, decides whether the red frame around the selected button
 * is drawn.
 */
package com.DraviVik;

import com.MelteVex.R;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;

import java.util.Date;

public final class Navigator implements InputListener {
  /**
   * Button slot from 0 to 3; onPaint multiplies it by the slot width to place the frame.
   */
  public int selectedIndex;
  /**
   * Height of the strip, taken from GameView.fps when constructed.
   */
  public int barTop;
  private int barLeft;
  private boolean visible;
  private String prefix = "";
  private String suffix = "";
  private int columns = 0x4;
  private int rows = 0x2;
  /**
   * Each rectangle holds left, top, right and bottom; while all four stay 0 no point can fall
   * inside, since the tests are strict.
   */
  private static int[] hitRectLeft = { 0x0, 0x0, 0x0, 0x0 };
  private static int[] hitRectRight = { 0x0, 0x0, 0x0, 0x0 };
  private boolean pressed = false;
  private int tick = 0;
  private long startTime = System.currentTimeMillis();
  private String dateText = Utils.formatTime(new Date());
  private BitmapImage leftIcon;
  private BitmapImage centerIcon;
  private BitmapImage rightIcon;

  public final boolean isPressed() {
    return this.pressed;
  }

  public Navigator() {
    this.leftIcon = AppSettings.getImage(R.drawable.i1);
    this.centerIcon = AppSettings.getImage(R.drawable.i12);
    this.rightIcon = AppSettings.getImage(R.drawable.i13);
    this.barTop = GameView.fps;
    this.barLeft = GameView.getViewWidth() - ((this.leftIcon.getWidth() - this.centerIcon.getWidth()) / 2);
    this.visible = true;
    // Outside loading, the corner zones keep their earlier values.
    if ( !GameView.loading ) {
      return;
    }

    // touch zones for the left and right soft keys at the bottom corners
    int labelZoneWidth = Utils.stringWidth( AppSettings.getLabel( 0x2d ) );
    hitRectLeft[ 0x0 ] = 0x0;
    hitRectLeft[ 0x1 ] = GameView.getViewHeight() - this.barTop;
    hitRectLeft[ 0x2 ] = labelZoneWidth + 0xa;
    hitRectLeft[ 0x3 ] = GameView.getViewHeight();
    hitRectRight[ 0x0 ] = GameView.getViewWidth() - labelZoneWidth - 0xa;
    hitRectRight[ 0x1 ] = GameView.getViewHeight() - this.barTop;
    hitRectRight[ 0x2 ] = GameView.getViewWidth();
    hitRectRight[ 0x3 ] = GameView.getViewHeight();
  }

  @Override
  public final void onKeyDown( int key ) {
  }

  @Override
  public final void onKeyUp( int key ) {
    // At depths 1, 2 and 4, key 2 moves the selection left and key 5 moves it right, wrapping
    // between slots 0 and 3, so key 2 on slot 0 gives slot 3. At depth 3 only slots 0 and 3 are
    // drawn, so either key swaps between them and any other slot is left unchanged.
    DisplayElement currentElement = GameView.getDataStore().getSelected();
    if ((currentElement != null) && ((currentElement.getDepth() == 0x1) || (currentElement.getDepth() == 0x2) || (currentElement.getDepth() == 0x4))) {
      if (key == 0x2) {
        this.selectedIndex -= 1;
        if (this.selectedIndex < 0) {
          this.selectedIndex = 0x3;
        }
      }

      if (key == 0x5) {
        this.selectedIndex += 1;
        if (this.selectedIndex > 0x3) {
          this.selectedIndex = 0x0;
        }
      }

    }
    else if ((currentElement != null) && (currentElement.getDepth() == 0x3)) {
      if (key == 0x2) {
        if (this.selectedIndex == 0x0) {
          this.selectedIndex = 0x3;
        }
        else if (this.selectedIndex == 0x3) {
          this.selectedIndex = 0x0;
        }
      }

      if (key == 0x5) {
        if (this.selectedIndex == 0x0) {
          this.selectedIndex = 0x3;
        }
        else if (this.selectedIndex == 0x3) {
          this.selectedIndex = 0x0;
        }
      }

    }
  }

  @Override
  public final void onKeyRepeat( int key ) {
  }

  @Override
  public final void onPointerDown( int x, int y ) {
  }

  @Override
  public final void onPointerUp( int x, int y ) {
    // pressed stays true after a tap until setPressed(false) is called.
    if (isInLeftArea(x, y)) {
      GameView.softLeftHeld = true;
      this.pressed = true;
    }

    if (isInRightArea(x, y)) {
      GameView.softRightHeld = true;
      this.pressed = true;
    }

  }

  @Override
  public final void onPointerMove( int x, int y ) {
  }

  @Override
  public final void onPaint( Graphics g ) {
    BitmapImage backgroundImage = AppSettings.getCoverImage();
    // All drawing below is clipped to the strip; the clip is widened back to the whole view at the
    // end.
    g.setClipRect(0, GameView.getViewHeight() - this.barTop, GameView.getViewWidth(), this.barTop);
    if ( backgroundImage == null ) {
      AppSettings.drawGradient( g, 2, AppSettings.getThemeColor(3), AppSettings.getThemeColor(4), 0, GameView.getViewWidth(),
        GameView.getViewHeight() - this.barTop, GameView.getViewHeight() );
    }

    // Slots are 30 pixels wide, or 50 on views wider than 220, and the icons are centered as a
    // group. For a 240-pixel view the total is 200 and the start is (240-200)/2 + (50-24)/2 = 33,
    // so icons sit at x = 33, 83, 133 and 183.
    int buttonWidth = 30;
    if (GameView.getViewWidth() > 220) {
      buttonWidth = 50;
    }

    int totalButtonWidth = buttonWidth * 4;
    int buttonStartX = (GameView.getViewWidth() - totalButtonWidth) / 2 + (buttonWidth - 24) / 2;
    DisplayElement currentDisplayElement = GameView.getDataStore().getSelected();
    // Depths up to 2 show four buttons with the first depending on isReady; depth 3 shows only the
    // first and last, the first depending on FileStore.isPaused; depth 4 shows a third set; other
    // depths draw no buttons.
    if ((currentDisplayElement != null) && (currentDisplayElement.getDepth() <= 2)) {
      if (currentDisplayElement.isReady()) {
        // Icons are centered vertically as if 21 pixels high: with a 30-pixel strip, (30-21)/2
        // puts them 4 pixels below its top.
        g.drawImage(AppSettings.getImage(R.drawable.i17), buttonStartX, GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      }
      else {
        g.drawImage(AppSettings.getImage(R.drawable.i11), buttonStartX, GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      }

      g.drawImage(AppSettings.getImage(R.drawable.i12), buttonWidth * 1 + buttonStartX,
        GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      g.drawImage(AppSettings.getImage(R.drawable.i13), buttonWidth * 2 + buttonStartX,
        GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      g.drawImage(AppSettings.getImage(R.drawable.i14), buttonWidth * 3 + buttonStartX,
        GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      if (this.pressed) {
        g.setColor(0xFF0000);
        // The 24x24 frame starts one pixel left of the icon and one pixel below the strip's top
        // edge.
        g.drawFrame(buttonWidth * this.selectedIndex + (buttonStartX - 2) + 1,
          GameView.getViewHeight() - this.barTop + 1, 24, 24);
      }
    }
    else if ((currentDisplayElement != null) && (currentDisplayElement.getDepth() == 0x3)) {
      if (!FileStore.isPaused()) {
        g.drawImage(AppSettings.getImage(R.drawable.i17), buttonStartX, GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      }
      else {
        g.drawImage(AppSettings.getImage(R.drawable.i16), buttonStartX, GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      }

      g.drawImage(AppSettings.getImage(R.drawable.i14), buttonWidth * 3 + buttonStartX,
        GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      if (this.pressed) {
        g.setColor(0xFF0000);
        g.drawFrame(buttonWidth * this.selectedIndex + (buttonStartX - 2) + 1,
          GameView.getViewHeight() - this.barTop + 1, 24, 24);
      }
    }
    else if ((currentDisplayElement != null) && (currentDisplayElement.getDepth() == 0x4)) {
      g.drawImage(AppSettings.getImage(R.drawable.i29), buttonStartX, GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);

      g.drawImage(AppSettings.getImage(R.drawable.i30), buttonWidth * 1 + buttonStartX,
        GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      g.drawImage(AppSettings.getImage(R.drawable.i31), buttonWidth * 2 + buttonStartX,
        GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      g.drawImage(AppSettings.getImage(R.drawable.i14), buttonWidth * 3 + buttonStartX,
        GameView.getViewHeight() - this.barTop + (this.barTop - 21) / 2);
      if (this.pressed) {
        g.setColor(0xFF0000);
        g.drawFrame(buttonWidth * this.selectedIndex + (buttonStartX - 2) + 1,
          GameView.getViewHeight() - this.barTop + 1, 24, 24);
      }

    }

    g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
  }

  @Override
  public final void onActivate( boolean isActive ) {
  }

  public final void setPressed( boolean value ) {
    this.pressed = value;
  }

  /**
   * Points on a rectangle's edges count as outside.
   */
  public static final boolean isInLeftArea( int x, int y ) {
    return (x > hitRectLeft[ 0x0 ]) && (x < hitRectLeft[ 0x2 ]) && (y > hitRectLeft[ 0x1 ]) && (y < hitRectLeft[ 0x3 ]);
  }

  public static final boolean isInRightArea( int x, int y ) {
    return (x > hitRectRight[ 0x0 ]) && (x < hitRectRight[ 0x2 ]) && (y > hitRectRight[ 0x1 ]) && (y < hitRectRight[ 0x3 ]);
  }
}
