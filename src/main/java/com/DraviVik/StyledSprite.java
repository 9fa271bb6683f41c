/*
 * Sprite that draws its image at originX, originY with nothing else, and sets state to 3 after
 * every draw, even when there is no image; reset and layout only defer to Sprite.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class StyledSprite extends Sprite {

    public StyledSprite(short id, byte type, byte variant, byte pattern, byte maxPhase) {
        super(id, type, variant, pattern, maxPhase);
    }

    @Override
    public final void reset() {
        super.reset();
    }

    @Override
    public final void draw(Graphics g) {
        if (this.image != null) {
            g.drawImage(this.image, this.originX, this.originY);
        }

        this.state = 3;
    }

    @Override
    public final void layout() {
        super.layout();
    }
}
