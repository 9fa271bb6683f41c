package com.DraviVik;

import com.PRIDARA.Graphics;
import com.PRIDARA.NamedValue;
import com.PRIDARA.TextMetrics;

public class Widget {

	private boolean hasListeners;
	protected boolean bordered = false;
	boolean visible = true;
	
	private String title;
	private Marker2 keyListener;	
	protected NamedValue task;

	protected Callback layout;
	protected SelectListener callback;

	
	protected int bgColor;
	protected int fgColor;
	protected int style;
    private int anchorX = -1;
    private int anchorY = -1;
	
	/*tree*/
	protected Widget parent;
	
	/* layout*/
	protected int width;		
	protected int height;
	protected boolean done;
	int offsetX;
	int offsetY;
	protected TextMetrics font;
	protected boolean focused; 
	boolean selected;
	
	public Widget(){
		Theme prefs = GameView.getTheme();
		bgColor = prefs.getColor("bg.color");
		fgColor = prefs.getColor("fg.color");
	}
	
	public void layout(){
		this.done = true;
	}
	
	protected void onKey(int keyCode) {}
	
	protected void onPointer(int x, int y) {
	}
	/**
	 * Assign {@link TextMetrics} to this widget
	 *
	 * @param font the {@link TextMetrics}
	 */
	public final void setFont(TextMetrics font)
	{
		this.font = font;
	}
	
	public void paint(Graphics g) {
	}	

	public final void setTask(NamedValue task)
	{
		this.task = task;
		hasListeners = hasListeners || callback != null || keyListener != null 
				|| layout != null || task != null;
	}
	
	/**
	 * Set callback
	 */
	public final void setCallback(SelectListener callback)
	{
		this.callback = callback;
		
		hasListeners = hasListeners || this.callback != null || keyListener != null 
				|| layout != null || task != null;
	}	
	
	protected final void moveChildren( int[] delta, int start){
		for (int i = start; i < ((Container)this).children.size(); i++) {
		    Widget w = (Widget)((Container)this).children.elementAt(i);
		    if (w instanceof LinkLabel){
		    	LinkLabel link = (LinkLabel) w;
		    	if (link != null) {
		    	    if (link.leftPad > 0) {
		    	    	link.leftPad = link.leftPad + delta[0];
		    	    } else if (link.leftPad == 0) {
		    	    	break;
		    	    }
		    	}
	    	}  else if (w instanceof LinkItem || w instanceof TextAreaTarget) {
	    	    if (w != null) {
	    	    	w.offsetX = w.offsetX + delta[0];
	    	    }
	    	}
		}
	}	
	
	public final boolean overlaps( int aX, int aY, int aW, int aH )
	{
		int bW = width;
		int bH = height;
		
		// check if both rectangles are non-empty:
		if ( ( aW <= 0 ) || ( aH <= 0 ) || ( bW <= 0 ) || ( bH <= 0 ) ) {
			return false;
		}
		
		int bX = offsetX;
		int bY = offsetY;
		int aX2 = aX + aW;
		int aY2 = aY + aH;
		int bX2 = bW + bX;
		int bY2 = bH + bY;
		
		// each pair checks for overflow or intersection
		return ( aX2 < aX || aX2 > bX )
			   && ( aY2 < aY || aY2 > bY )
			   && ( bX2 < bX || bX2 > aX )
			   && ( bY2 < bY || bY2 > aY );
	}

	/**
	 * Shifts the offset of this widget by the given delta.
	 *
	 * @param delta the x and y offset change
	 * @return the size change, always zero here
	 */
	protected int[] shiftOffset( int[] delta, boolean newSize, int idx )
	{
		offsetX += delta[0];
		offsetY += delta[1];
		
		return new int[]{ 0, 0};
	}	
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}	
	
	protected void onKeyUp(int keyCode) {}	
	
	/**
	 * Grows this widget and its ancestors by the given width/height delta and
	 * shifts the children that follow the changed one.
	 *
	 * @param delta the width and height change
	 * @param firstChild the index of the first child of this widget to shift
	 */
	protected final void translateTree( int[] delta, int firstChild )
	{
		// increment size by the delta:
		Widget w = this;

		do
		{
			w.width += delta[0];
			w.height += delta[1];

			if (w instanceof Container) {
	            for (int i = firstChild; i < ((Container)w).children.size(); i++) {
					Widget child = (Widget)((Container)w).children.elementAt(i);
					child.shiftOffset(delta, false, i);
	            }
			}
			
			if  (w.parent == null || w.parent instanceof ScrollPanel) break;
			
			Widget parent = w.parent;
			int idx = 0;
            if (parent != null && w != null && parent instanceof Container) {
                for (int i = 0; i < ((Container)parent).children.size(); i++) {
                    if (((Widget)((Container)parent).children.elementAt(i)).equals(w)) {
                        idx = i;
                        break;
                    }
                }
            }
			
			w = w.parent;
			firstChild = idx + 1;
		}
		while ( true );
	}	
	
	protected void onKeyDown(int keyCode) {}	
	
	protected void onResize(int width, int height) {}
	
	protected void onPointerMove(int x, int y) {      
    }    
	
	/**
	 * Set the title shown by {@link #toString()}.
	 */
	public final void setTitle(String title)
	{
		this.title = title;
	}
	
	
	/**
	 * Set the anchor point of this widget; negative values are ignored.
	 * Marks the layout as not done.
	 * @param anchorX the x coordinate of the anchor
	 * @param anchorY the y coordinate of the anchor
	 */
	public final void setAnchor( int anchorX, int anchorY )
	{
		if (anchorX >= 0 && anchorY >= 0) {
			this.anchorX = anchorX;
			this.anchorY = anchorY;		
			done = false;
		}
	}

	public int[] getPreferredSize()
	{
		return new int[]{ 0, 0};
	}	
	
	
	public int getTotalHeight() {
		return 0;
	} 
	
	/**
	 * Set the width of this item.
	 *
	 * @param width the requested width
	 */
	public final void setWidth( int width )
	{
		if (width >= 0)	{
		    this.width = width;
		}
	}	
	
	/**
	 * Set text color
	 */
	public final void setFgColor(int color) {
		fgColor = color;
	}
	
	/**
	 * Set background color
	 */	
	public final void setBgColor(int color) {
		bgColor = color;
	}	
	
	/**
	 * Set the style bits of this widget.
	 *
	 * @param style the style bits
	 */	
	public final void setStyle( int style )
	{
		this.style = style;
	}

	public final int getHeight()
	{
		return height;
	}

	public final int getWidth()
	{
		return width;
	}	
	public String toString() {
		String string = super.toString();
		return string + (title != null ? " ["+ title+"]" : "");
	}	
	
	
	

    public final int[] getAnchor(){
    	return ((anchorX != -1) && (anchorY != -1)) ? new int[]{ anchorX, anchorY } : null;
    }

	/**
	 * @return this widget's current style bits
	 */
	public final int getStyle() {
		return style;
	}  	
	/**
	 * @return {@code true} if a listener was set or {@link #enable()} was called
	 */
	public boolean isInteractive()
	{
		return hasListeners;
	}
	
	public final void enable()
	{
     	hasListeners = true;
	}
	
	/**
	 * Returns the vertical alignment among the stored style bits: 32 middle, 8 top, 16 bottom.
	 */
	public final int getVerticalAlign() {
	    if((style & 0x20) == 32) {
	        return 32;
	    }
	    if((style & 8) == 8) {
	        return 8;
	    }
	    if((style & 0x10) == 16) {
	        return 16;
	    }
		return 8; // else, assume default size
	}		

	/**
	 * Returns the horizontal alignment among the stored style bits: 1 centre, 4 left, 2 right.
	 */
	public final int getHorizontalAlign()
	{
	    if((style & 1) == 1) {
	        return 1;
	    }
	    if((style & 4) == 4) {
	        return 4;
	    }
	    if((style & 2) == 2) {
	        return 2;
	    }
		return 4;
	}		
	/**
	 * Draw a border around this widget
	 */
	public final void showBorder() {
		this.bordered = true;
	}
	
	public boolean contains(int x, int y) { 
        return x >= 0 && y >= 0 && x < width && y < height;
    }   
}
