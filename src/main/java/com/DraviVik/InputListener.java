/*
 * Callbacks GameView sends to the active screen: key, repeat, pointer and paint events, and
 * onActivate on each switch.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public interface InputListener
{

    public abstract void onKeyDown(int code);

    void onPaint(Graphics g);
    void onPointerUp(int x, int y);
    void onKeyRepeat(int keyCode);
    void onKeyUp(int code);
    void onActivate(boolean isShown);    
    void onPointerDown(int x, int y);
    void onPointerMove(int x, int y);


}
