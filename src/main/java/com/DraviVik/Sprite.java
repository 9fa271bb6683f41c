/*
 * Abstract base for a full-screen picture made of a base image and an optional overlay. layout
 * centres the image in the current view and restarts the phase counter. After that, a subclass's
 * draw advances threshold toward maxPhase and sets state when done. Subclasses such as
 * PatternSprite fill in the grid and clip fields. setFastMode and the subclasses also change
 * GameView's frame delay, which paces the whole loop.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;

 public abstract class Sprite
{
    public short width;
    public short height;
    protected boolean animated;
    protected BitmapImage image;
    protected BitmapImage overlay;
    protected short id;
    protected byte type;
    protected byte variant;
    public byte pattern;
    public byte maxPhase;
    protected short originX;
    protected short originY;
    protected short overlayWidth;
    protected short overlayHeight;
    protected byte maxFrames;
    protected byte shakeOffset;
    protected byte shakeTimer;
    public byte threshold;
    protected byte state;
    protected byte alpha;
    protected boolean dirty;
    protected short startX;
    protected short startY;
    protected short clipX;
    protected short clipY;
    protected short cellWidth;
    protected short cellHeight;
    public short tileWidth;
    public short tileHeight;
    protected boolean partial;

    public Sprite(short id, byte type, byte variant, byte pattern, byte maxPhase)
    {
        this.id = id;
        this.type = type;
        this.variant = variant;
        this.pattern = pattern;
        this.maxPhase = maxPhase;
        alpha = 0;
        dirty = false;
    }

    /**
     * Switches the shared loop to 10 ms or 50 ms per pass; the result is always false.
     */
    public static boolean setFastMode(boolean fast)
    {
        try
        {
            if (fast)
                GameView.setFrameDelay(10);
            else
                GameView.setFrameDelay(50);
        } catch(Exception exception) { }
        return false;
    }

    public void reset()
    {
        image = null;
        overlay = null;
    }

    public final void setAlpha(byte alphaLevel)
    {
        alpha = alphaLevel;
    }

    public final void setImage(BitmapImage bitmapImage)
    {
        image = null;
        image = bitmapImage;
    }

    public abstract void draw(Graphics graphics);

    public void layout()
    {
        // Without an image nothing is measured and state stays unchanged.
        if (image == null)
            return;
        width = (short)image.getWidth();
        height = (short)image.getHeight();
        // Centring uses integer halves, e.g. a 400-pixel image in a 480-pixel view gets originX
        // 40; an image larger than the view gets a negative origin.
        originX = (short)((GameView.getViewWidth() - width) / 2);
        originY = (short)((GameView.getViewHeight() - height) / 2);
        if (overlay != null)
        {
            overlayWidth = (short)overlay.getWidth();
            overlayHeight = (short)overlay.getHeight();
        } else
        {
            overlayWidth = 0;
            overlayHeight = 0;
        }
        // state 1 and threshold 0 restart the transition from its first phase.
        state = 1;
        threshold = 0;
        if (animated)
            shakeOffset = 0;
    }

    public final void setOverlay(BitmapImage bitmapImage)
    {
        overlay = null;
        overlay = bitmapImage;
    }

    public final void drawShake(Graphics graphics)
    {
        // Even offsets lift the image by the offset mod 4 and odd offsets drop it, e.g. 2 draws 2
        // pixels up, 3 draws 3 pixels down and 6 draws 2 pixels up.
        if (shakeOffset % 2 == 0)
            graphics.drawImage(image, originX, originY - shakeOffset % 4);
        else
            graphics.drawImage(image, originX, originY + shakeOffset % 4);
    }

    public final void clearOverlay()
    {
        if (overlay != null)
            overlay = null;
    }

    public final void start()
    {
        animated = true;
        if (animated)
        {
            shakeOffset = 0;
            shakeTimer = 8;
        }
    }
}
