/*
 * Holds an origin and size; the sized constructor places the origin at 0, 0.
 */
package com.DraviVik;

public final class Viewport
{
    private int originX;
    private int originY;
    private int width;
    private int height;

    public Viewport()
    {
    }

    public Viewport(int w, int h)
    {
        originX = 0;
        originY = 0;
        width = w;
        height = h;
    }
}
