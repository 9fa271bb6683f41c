/*
 * A horizontal tab strip view that keeps DisplayElement tabs in a Vector, draws their shortened
 * names in a scrolling row under a title line, and passes input on to the selected tab.
 * selectedIndex and scrollX are shared by navigation (nextItem, previousItem, selectIndex and tab
 * taps) and by painting. Each tab is as wide as its abbreviated name plus 3 pixels of padding on
 * each side. Navigation moves scrollX so that the selected tab stays between scrollStart and 12
 * pixels short of the view's right edge. Key 2 and key 5 switch tabs, and horizontal swipes are
 * turned into those keys; other keys and pointer events go to the selected tab.
 */
package com.DraviVik;

import android.content.Context;
import android.view.View;

import com.MelteVex.R;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;

import java.util.Vector;

public final class ChapterStrip extends View implements InputListener
{
	private String chapterName;
	private String title;
	private int titleColor;

	/**
	 * Holds DisplayElement tabs in display order; itemCount is kept equal to items.size() by
	 * addItem and removeItem.
	 */
	private Vector items;
	private int itemCount;
	private int previousIndex;
	/**
	 * Y of the tab row, set to baseSize + 2 so that the row sits under the title line; the hit
	 * tests also use it as the height of the title band.
	 */
	private int itemTop;
	private int labelX;
	private int defaultSpacing;

	/**
	 * Sum of all tab widths, recomputed over every tab in addItem and removeItem.
	 */
	private int textWidthTotal;
	private BitmapImage arrowImage;

	private boolean dragging;

	/**
	 * Index of the selected tab; reads apply % itemCount so that the index stays inside the
	 * Vector.
	 */
	private int selectedIndex;
	private int dragX;
	private int dragY;
	
	
	/**
	 * Pointer-down position; onPointerUp and onPointerMove compare against it to tell a horizontal
	 * swipe from other movement.
	 */
	private int pressX ,  pressY;
	
	private int downX;
	private int downY;
	/**
	 * X of the first tab's left edge; it goes negative once the row has scrolled left past the
	 * view.
	 */
	private int scrollX;

	private int pendingIndex;

	private int titleWidth;
	
	final private int baseOffset = 0;

	/**
	 * Leftmost x where the tabs may begin, just past the arrow images; the constructor computes it
	 * and scrolling returns to it.
	 */
	private int scrollStart;

	private BitmapImage cachedArrow;

	/**
	 * Shortens a name to its first four characters plus "..." when it is longer than four, and
	 * turns null into "", so "Chapter" becomes "Chap...". Painting, hit testing and scrolling all
	 * measure this form, so drawn positions match tap positions.
	 */
	private static String abbreviate(String s) {
		if (s == null)
			return "";
		if (s.length() > 4)
			return s.substring(0, 4) + "...";
		return s;
	}

	/**
	 * Deactivates the current tab, then moves to the next, wrapping from the last tab to the
	 * first. It also scrolls so the new tab's right edge stays between scrollStart and 12 pixels
	 * short of the view's right edge. Nothing happens with fewer than two tabs.
	 */
	private void nextItem()
	{
		DisplayElement element;

		if (getSelected() == null)
			return;

		if (itemCount < 2)
			return;			

		// The modulo keeps the lookup in range even when selectedIndex was left larger than a
		// smaller itemCount.
		element = (DisplayElement)items.elementAt(selectedIndex % itemCount);

		if ( element != null )
			element.onActivate(false);

		previousIndex = selectedIndex;
		selectedIndex++;

		if(selectedIndex > itemCount-1)
			selectedIndex = 0;

		// width of all tabs up to and including the selected one
		int width = 0;
		// A wrap to index 0 leaves width at 0, and the check further down then puts the row back
		// at scrollStart.
		if(selectedIndex != 0) {
			for(int k=0;k<selectedIndex+1;k++) {
				DisplayElement tab = (DisplayElement) items.elementAt(k);
		
				if ( tab != null )
				{				
					width += Utils.stringWidth(abbreviate(tab.getName())) + 3 + 3 + 0;
				}	
			}
		}


		element = (DisplayElement)items.elementAt(selectedIndex);
		element.setEnabled(true);
		
		// Tabs whose kind is zero or negative get onReset every time they become selected.
		if(element.kind <= 0)
			element.onReset();

		// Clamps the right edge of the selected tab (scrollX + width) into range. For example, with a
		// view width of 240 and width = 300, scrollX becomes 240 - 12 - 300 = -72.
		if(scrollX+width< scrollStart)
			 scrollX = scrollStart-width;

		if(scrollX+width > GameView.getViewWidth() - 12)
			scrollX = GameView.getViewWidth() - 12 - width;

		if ( width == 0)
			scrollX = scrollStart; 

		element = (DisplayElement)items.elementAt(selectedIndex % itemCount);
		
		 if ( element != null )					 
			 element.onActivate(true);				
	}

	/**
	 * Mirrors nextItem but moves left, wrapping from the first tab to the last. On a wrap, width
	 * includes the last tab itself (its right edge). Otherwise width covers only the tabs before
	 * the new one (its left edge), so the clamps keep that left edge inside the allowed range.
	 */
	private void previousItem()
	{
		DisplayElement element;

		if (getSelected() == null)
			return;

		if (itemCount < 2)
			return;

		if (itemCount > 0)
		{
			element = (DisplayElement)items.elementAt(selectedIndex % itemCount);

			 if ( element != null )					 
				element.onActivate(false);										
		}

		previousIndex = selectedIndex;
		selectedIndex--;
		int width=0;

		if(selectedIndex < 0)
		{
			selectedIndex = itemCount -1;

			 width=0;
			for(int k=0;k< selectedIndex +1;k++)
			{
				DisplayElement tab = (DisplayElement) items.elementAt(k);
		
				if ( tab != null )
				{											
					width += Utils.stringWidth(abbreviate(tab.getName())) + 3 + 3 + 0;
				}		
			}
		}
		else {


			 width=0;
			for(int k=0;k<selectedIndex ;k++)
			{
				DisplayElement tab = (DisplayElement) items.elementAt(k);
		
				if ( tab != null )
				{									
					width += Utils.stringWidth(abbreviate(tab.getName())) + 3 + 3 + 0;
				}		
			}
		}
		

		element = (DisplayElement)items.elementAt(selectedIndex);

  		 element.setEnabled(true);

		if(element.kind <= 0)
			element.onReset();		

		if(scrollX+width< scrollStart)
			 scrollX = scrollStart-width;

		if(scrollX+width > GameView.getViewWidth() - 12)
			scrollX = GameView.getViewWidth() - 12 - width;


		element = (DisplayElement)items.elementAt(selectedIndex % itemCount);
		
		 if ( element != null )					 
			 element.onActivate(true);						
	}

	public final int getPreviousIndex() {
		return previousIndex;
	}

	/**
	 * Keys go only to the selected tab; an empty strip ignores them.
	 */
	@Override
	public final void onKeyDown(int keyCode) 
	{
		DisplayElement selected = null;

       	if(itemCount>0)
       	{
       		selected = getSelected();
       		if(selected != null)
        		selected.onKeyDown(keyCode);
       	} 
	}

	/**
	 * Ignores a null element or a missing Vector. After appending, the whole row is re-measured,
	 * and scrollX is pulled left when the row's right end reaches 12 pixels short of the right
	 * edge. For example, with a view width of 240, a total of 260 and scrollX 30: 290 >= 228, so
	 * scrollX becomes 228 - 260 = -32.
	 */
	public final void addItem(DisplayElement element)
	{
		if(items == null)
			return;

		if(element == null)
			return;

		items.addElement(element);
		itemCount = items.size();

		textWidthTotal = 0;
		for(int i=0;i<itemCount;i++)
		{					
			String name;

			name = ((DisplayElement)(items.elementAt(i))).getName();
		
			name = abbreviate(name);
			
			textWidthTotal += Utils.stringWidth(name) + 3 + 3 + 0;
		}

		if(scrollX + textWidthTotal >= GameView.getViewWidth() - 12)
			scrollX = GameView.getViewWidth() - 12 - textWidthTotal;			
	}

	/**
	 * Passes the activation state to the selected tab only.
	 */
	@Override
	public final void onActivate(boolean value)
	{
       	DisplayElement element;

       	if(itemCount>0)
       	{
        	element = (DisplayElement)items.elementAt(selectedIndex % itemCount);
        	if(element != null)
        		element.onActivate(value);
        }
	}
	
	/**
	 * True when some tab's name equals name exactly; a null name gives false.
	 */
	public final boolean hasItem(String name)
	{
		DisplayElement item;
		int i;

		if(name == null)
			return false;

		for(i=0;i<itemCount;i++)
		{
			item = (DisplayElement)items.elementAt(i);

			if( item.getName().equals(name) )
				return true;		
		}
		return false;
	}

	/**
	 * Returns the first tab whose name equals name, or null when none does.
	 */
	public final DisplayElement findItem(String name)
	{
		for(int i=0;i<itemCount;i++)
		{
			DisplayElement item = (DisplayElement)items.elementAt(i);

			if( item.getName().equals(name) )
				return item;
		}
		return null;
	}

	/**
	 * Stores the press point for swipe detection in onPointerUp. Presses in the title band right
	 * of scrollStart and above itemTop go nowhere; every other press reaches the selected tab
	 * only.
	 */
	@Override
	public final void onPointerDown(int x,int y)
	{
       	InputListener listener;
       	int i;

       	pressX = x;
       	pressY = y;

       	if ( x > scrollStart && x < GameView.getViewWidth() && y > 0 && y < itemTop )
		{
			return;
		}
		
		if( itemCount > 0)
		{
			for(i=0;i<itemCount;i++)
			{
	       		listener = (InputListener)items.elementAt(i);

	       		if( i == (selectedIndex % itemCount) )
	       		{	      			
		       		listener.onPointerDown(x, y);		       		
	       			return;
	       		}
			}			
		}
	}
	
	@Override
	public final void onPaint(Graphics g)
	{
		int i;		
		DisplayElement element;
		DisplayElement current;
		String label = "";
		BitmapImage cover;
		int barColor;

		// The whole view is first cleared to white, so an empty strip shows a blank view.
		g.setColor(0xffffff);
		g.fillRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());

		if ( itemCount <= 0 )
			return;

	    cover = AppSettings.getCoverImage();

	    // The gradient header and the bar under it are clipped to the header band, itemHeight +
	    // itemSpacing high.
	    g.setClipRect(0, 0, GameView.getViewWidth(), GameView.itemHeight + GameView.itemSpacing);

	    cachedArrow = null;

    	if(cachedArrow == null) {
					
    		int lightColor = AppSettings.getThemeColor( 3 );
    		int darkColor  = AppSettings.getThemeColor( 4 );
    	
    		// The gradient and the bar are drawn only when there is no cover image; otherwise the
    		// cover is centred in the view instead.
    		if(cover == null) {
	    		int yShadow = 0;
	    		int bevel = 2;
	    		int x2 = GameView.getViewWidth();
	    		int y2 = GameView.itemHeight;
	    	
	    		AppSettings.drawGradient(g, bevel,lightColor, darkColor, 0, x2, yShadow, y2 );
						
				barColor = AppSettings.getThemeColor( 18 );

				g.setColor ( barColor );
			
				g.fillRect( 0 ,GameView.itemHeight,GameView.getViewWidth(),GameView.itemSpacing - 2 + 4);
    		}
    	}

		g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());

		if(cover != null) {			
			g.drawImage(cover, (GameView.getViewWidth() - cover.getWidth() )/2, (GameView.getViewHeight() - cover.getHeight() )/2);
		}

		g.resetTypeface();
		
    	if ( titleColor > 0)
    		g.setColor(titleColor);
    	else 
    		g.setColor(AppSettings.getThemeColor( 28 ));
		g.setColor(255 << 16);
		
		// An empty or null title falls back to label 0; either text is centred horizontally and
		// shifted by GameView.languageCode.
		if ( title != null && !title.equals("") ){
			g.drawString(title, ( GameView.getViewWidth() - Utils.stringWidth(title) )/2 + GameView.languageCode, 1, 20 ) ;
		}
		else 
			g.drawString(AppSettings.getLabel( 0 ), ( GameView.getViewWidth() -Utils.stringWidth(AppSettings.getLabel( 0 )) )/2 + GameView.languageCode, 1, 20 ) ;
		
		current = (DisplayElement)items.elementAt(selectedIndex % itemCount);

		if (current.getName() != null) {
			titleWidth = Utils.stringWidth(abbreviate(current.getName()));
		}
		
		BitmapImage leftArrow = AppSettings.getImage(R.drawable.i1);
		BitmapImage rightArrow = AppSettings.getImage(R.drawable.i3);
		int arrowOffset;
			
		if ( leftArrow != null && rightArrow != null )
			arrowOffset = leftArrow.getWidth() + 8 + 2;
		else
			arrowOffset = 0;

		labelX = rightArrow.getWidth() + arrowOffset + 2;
		// Names start 3 pixels right of scrollX, inside their left padding. labelX then advances
		// by each full tab width, matching the widths that navigation and taps use.
		labelX = scrollX + 3;
		
		// Names are clipped to a band from x = 50 to 10 pixels short of the right edge, so tabs
		// scrolled outside it are cut off.
		g.setClipRect(50, itemTop, GameView.getViewWidth() - 50 - 10, GameView.baseSize + 1 + 1 );

			for(i=0;i < itemCount;i++)
			{
				element = (DisplayElement)items.elementAt(i % itemCount);

				label = abbreviate(element.getName());
		
				// The selected name gets a rectangle, green when the tab is enabled and theme
				// colour 3 when not, and is drawn one pixel lower than the others.
				if( selectedIndex == i )
				{
					if ( element.isEnabled() )
			    		g.setColor(0xff00);					
					else										
						g.setColor(AppSettings.getThemeColor( 3 ));
					
					g.drawRectangle(labelX + 1 - 2, itemTop - 1 + 1, Utils.stringWidth(label) + 2, itemTop + 2 + 1);	
					g.resetTypeface();
					g.setColor(AppSettings.getThemeColor( 27 ));
					g.drawString(label, labelX , itemTop + 1 + 1, 20);
				}									
				else {																																	
					g.resetTypeface();
					g.setColor(AppSettings.getThemeColor( 28 ));
					g.setColor(0xff00);
					g.drawString(label, labelX, itemTop + 1, 20);
				}		
					
				labelX += Utils.stringWidth(label) + 3 + 3 + 0;
			}			
		
		g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
		
		// Arrow images appear only when there is another tab to switch to.
		if(itemCount > 1) {				
			int arrowHeight = 0;
			
			BitmapImage arrow = AppSettings.getImage(R.drawable.i3);
			if ( arrow != null)
				arrowHeight = arrow.getHeight();
						
			g.drawImage( AppSettings.getImage(R.drawable.i2), arrowOffset + 2, itemTop + ( itemTop - arrowHeight ) / 2 );				
			BitmapImage right = AppSettings.getImage(R.drawable.i3);
			g.drawImage( right, GameView.getViewWidth() - 1, ( itemTop - arrowHeight ) / 2 + itemTop );	
		}
		
		// The selected tab paints last, over the strip.
		current.onPaint(g);		
	}

	/**
	 * A held back key toggles the ads switch and saves it, and every key release clears the
	 * vibration flag. Key 2 selects the previous tab and key 5 the next, but only when an element
	 * at or before the selected index is enabled. Any other key goes to the selected element.
	 */
	@Override
	public final void onKeyUp(int keyCode)
	{
		DisplayElement element;

       	int i;
       	if(GameView.backHeld)
       	{
       		GameView.backHeld = false;		
       		AppSettings.setAdsEnabled(!AppSettings.isAdsEnabled() );
       		
			AppSettings.saveSettings();
       	}
       	

       	if ( Settings.vibrationEnabled)
			Settings.vibrationEnabled = false;

       	if(itemCount>0)
       	{
       		// The scan stops at the first enabled tab for keys 2 and 5. For any other key it runs
       		// until the selected index and hands the key to that tab.
       		for(i=0;i < itemCount;i++)
       		{
       			element = (DisplayElement)items.elementAt(i);            

       			if(element.isEnabled())
       			{
					if(keyCode == 2)
					{
						// The enabled tab is turned off before switching; the switch then enables
						// the newly selected tab.
						element.setEnabled(false);
						previousItem();
						return;    
					}
					else if(keyCode == 5)
					{
						element.setEnabled(false);							
						nextItem();
						return;   
					}
       			}

       			if(i == (selectedIndex % itemCount))
       			{
           			element.onKeyUp(keyCode);
           			return;
       			}
       		}
       	} 
	}

	/**
	 * Finds the first tab whose name matches the item's name, calls onUpdate on the given item and
	 * removes it. Then it picks a new selection, moves the scroll and recomputes textWidthTotal. A
	 * null item, a missing Vector or an empty strip changes nothing.
	 */
	public final void removeItem(DisplayElement item)
	{
		int i,newIndex;
		int deleted;
		int width;
		DisplayElement other;
			
		width = 0;

		i=0;
		newIndex=0;
		deleted = 0;
		if(itemCount > 0 && items != null){

			if ( item == null)
				return;

			for(i=0;i<itemCount;i++)
			{
				other = (DisplayElement)items.elementAt(i);

				if ( other.getName() != null && item.getName() != null && other.getName().equals(item.getName()) && deleted == 0)
				{				
					deleted = 1;
					newIndex=i;
				}
				else
				{
					Utils.stringWidth(other.getName());
				}
			}

			if ( deleted == 1)
			{
				item.onUpdate();
				items.removeElement(item);
				itemCount = items.size();
			}			

			// newIndex equals itemCount only when the removed tab was the last one. For example,
			// removing index 3 of 4 leaves three tabs, and index 2 is selected.
			if( newIndex == itemCount)
			{
				selectIndex(itemCount-1);
				newIndex = itemCount -1;
			}
			else if ( itemCount >0 )
			{
				// When the earlier selection lay beyond the current one, it is moved to just
				// before the current one and not below 0; that tab is then selected.
				if( previousIndex > selectedIndex)
				{
					previousIndex = selectedIndex - 1;
					if(previousIndex < 0)
						previousIndex = 0;
				}											

				newIndex = previousIndex;
				selectIndex(previousIndex);
			}
			else
			{
				newIndex = 0;
			}

			if (deleted == 1 ){
			
				width = 0;
		
				DisplayElement tab;
				// width is the right edge of the newly selected tab. scrollX shifts left only when
				// that edge passes the right limit; otherwise, or when the first tab is selected,
				// the row goes back to scrollStart.
				for( i=0;i<newIndex+1;i++)
				{
					tab = (DisplayElement) items.elementAt(i);

					if ( tab != null )
					{
						if ( tab.getName() != null )
							width += 3 + Utils.stringWidth(abbreviate(tab.getName())) + 3;
					}			
				}															
			
				if(scrollX + width >= GameView.getViewWidth() - 12)			
					scrollX = GameView.getViewWidth() - 12 - width;									
				else 
					scrollX = scrollStart;
			
				if ( width ==0 )
					scrollX = scrollStart;
			
				if ( selectedIndex == 0)
					scrollX = scrollStart;
						
				textWidthTotal = 0;
				for( i=0;i<itemCount;i++)
				{
					tab = (DisplayElement) items.elementAt(i);

					if ( tab != null ){
						if ( tab.getName() != null)
							textWidthTotal += 3 + Utils.stringWidth(abbreviate(tab.getName())) + 3;
					}			
				}				
			}
		}		
	}

	/**
	 * A drag whose vertical travel stays under baseSize + 10 becomes a swipe once its horizontal
	 * travel passes a quarter of the view width. Rightward travel sends key 5 and leftward sends
	 * key 2. With a width of 240, that takes more than 60 pixels.
	 */
	@Override
	public final void onPointerUp(int x, int y)
	{
       	InputListener listener;
       	int i;
		
		dragX = x;
		dragY = y;

		if( dragging )
		{			
			dragging = false;
			if ( Math.abs(dragY - pressY) < GameView.baseSize +  10 )
			{
				if ( (dragX - pressX ) > GameView.getViewWidth()/4) // swipe right
				{
					onKeyUp(5);
					return;
				}
				else if ((dragX - pressX) < 0-GameView.getViewWidth()/4){
					onKeyUp(2);
					return;
				}
			}
		}
		
		if(itemCount > 0)
		{
			// In the band down to the bottom of the row: left of scrollStart - 12 sends key 8, the
			// 12 pixels just before scrollStart select the previous tab, and the last 12 pixels of
			// the view select the next tab.
			if ( x > 0 && x < scrollStart - 12 && y > 0 && y < itemTop + GameView.itemSpacing )
			{
				onKeyUp(8);
				return;
			}
			else if ( x > scrollStart - 12 && x < scrollStart && y > itemTop && y < itemTop + GameView.itemSpacing)
			{
				previousItem();
				getSelected();

				return;
			}
			else if ( x > GameView.getViewWidth()-12 && x < GameView.getViewWidth() && y > itemTop && y < itemTop + GameView.itemSpacing)
			{
				nextItem();
				getSelected();

				return;
			}
			else if ( y > itemTop && y < itemTop + GameView.itemSpacing )
			{
				int tabX;
				DisplayElement tab;
				
				// tabX walks the row from scrollX using the same widths as painting. For example,
				// with scrollX 30 and tabs 40 and 50 wide, x = 75 falls in 70..120 and selects
				// index 1.
				tabX = scrollX;

				int logicalW;
				int logicalX;
		
				for( i=0;i < itemCount;i++ )
				{
					tab = (DisplayElement)items.elementAt(i);

					if ( tab != null && tab.getName() != null)
					{
						int tabWidth = Utils.stringWidth(abbreviate(tab.getName())) + 3 + 3 + 0;

						previousIndex = selectedIndex;

						// tapped on this tab
						if ( x > tabX  && x < tabX + tabWidth)
						{
							selectedIndex = i;

							if(selectedIndex != 0)
							{
								logicalW = 0;
								for( int k=0;k<selectedIndex + 1;k++)
								{
									tab = (DisplayElement)items.elementAt(k);

									if ( tab != null )
									{																		
										logicalW += Utils.stringWidth(abbreviate(tab.getName())) + 3 + 3 + 0;
									}		
								}

								// logicalW is the tapped tab's right-edge offset and logicalX its
								// left-edge offset from the row start. The right edge is clamped
								// first and the left edge last, so the left edge stays visible
								// when the tab cannot fit.
								logicalX = logicalW - ( Utils.stringWidth(abbreviate(tab.getName())) + 3 + 3 + 0 );
							}
							else
							{
								logicalW = 0;
								logicalX = 0;
							}
	
							DisplayElement selected = (DisplayElement)items.elementAt(selectedIndex);				
							selected.setEnabled(true);
						
							if(selected instanceof ReaderScreen)
								((ReaderScreen)tab).clearPreviousWindow();	

							if(scrollX+logicalW<scrollStart)
							     scrollX = scrollStart-logicalW;	
					
							if(scrollX+logicalW > GameView.getViewWidth() - 12)
								scrollX = GameView.getViewWidth() - 12 - logicalW;	
					
							if (logicalW == 0)
								scrollX = scrollStart;
					
							if(scrollX+logicalX<scrollStart)
							     scrollX = scrollStart-logicalX;	

						
							if ( (selected instanceof ReaderScreen) && selected.kind <= 0)
								selected.onReset();
										
							return;
						}
						
						tabX += tabWidth;
						
					}			
				}
			}
			else 
			{
				// Taps below the row turn the selected tab off before the tap is forwarded to it.
				DisplayElement tab = (DisplayElement)items.elementAt(selectedIndex);				
				tab.setEnabled(false);	  
			}
				
       		// Taps inside the row that miss every tab also reach this point and go to the selected
       		// tab.
       		if(itemCount>0)
       		{
       			for(i=0;i <itemCount;i++)
       			{
       				listener = (InputListener)items.elementAt(i);

					if( i == (selectedIndex % itemCount))
					{
						 listener.onPointerUp(x, y);
						 	
						 return;
					}				   					
       			}			
       		}			
		}
	}

	/**
	 * Returns the first tab whatever the selection is, or null when the strip is empty.
	 */
	public final DisplayElement getCurrent()
	{
		if(items == null || itemCount <= 0)
			return null;

		return (DisplayElement)items.elementAt(0 % itemCount);
	}

	/**
	 * Repeats are handled as releases, so holding key 2 or 5 keeps switching tabs.
	 */
	@Override
	public final void onKeyRepeat(int keyCode) {
		onKeyUp(keyCode);	
	}

	public final void selectLast() {
		if(itemCount > 0) {
			selectIndex( itemCount - 1 );
		}
	}	

	/**
	 * Moves inside the bottom GameView.fps pixels clear the drag flag. Any other move sets it, so
	 * the following pointer-up is checked for a swipe. Otherwise the move goes to the selected
	 * tab.
	 */
	@Override
	public final void onPointerMove(int x, int y)
	{
		InputListener listener;
       	int i;

       	downX = x;
		downY = y;
		
		// moves inside the bottom bar are not drags
		if ( downY > GameView.getViewHeight() - GameView.fps && downY < GameView.getViewHeight() )
		{	
			dragging = false;
			return;			
		}

		dragging = true;		

		if( itemCount > 0)
		{			
			// While a selected ReaderScreen has pending entries, a near-horizontal move is
			// delivered as a press.
			if ( Math.abs(downY - pressY) < GameView.baseSize +  10 && items != null )
			{				
       			listener = (InputListener)items.elementAt(selectedIndex);
				
       			if ( listener instanceof ReaderScreen && ((ReaderScreen)listener).pendingCount > 0) {					
       				listener.onPointerDown(x, y);	
       				return;
       			}
			}
			
			for(i=0;i<itemCount;i++)
			{
				if(selectedIndex == i)
				{
		       		listener = (InputListener)(items.elementAt(i));

		       		if(listener != null)
		       		{
		       			listener.onPointerMove(x, y);
		       			return;
		       		}
				}				
			}			
		}
    }

	/**
	 * Selects the first tab with that name; a null name or an unknown name changes nothing.
	 */
	public final void selectByName(String name)
	{
		DisplayElement element;
		int i;

    	if(name == null)
    		return;

       	if(itemCount>0)
       	{
       		for(i=0;i < itemCount;i++)
       		{
       			element = (DisplayElement)items.elementAt(i);

       			if(element.getName() != null)
       				if(element.getName().equals(name))
       					{selectIndex(i);return;}
       		}
       	} 
	}

	/**
	 * Returns null for an empty strip; the modulo keeps the lookup valid.
	 */
	public final DisplayElement getSelected()
	{
		if(itemCount == 0)
			return null;

		return (DisplayElement)items.elementAt(selectedIndex % itemCount);
	}	

	/**
	 * Deactivates the current tab, then wraps the index: below 0 goes to the last tab and past the
	 * last goes to 0. width sums the tabs before the requested index, which is the new tab's left
	 * edge. scrollX shifts left only when that edge reaches the right limit, and index 0 puts it
	 * back at scrollStart. Finally the new tab is reset if its kind is zero or negative, and
	 * activated.
	 */
	public final void selectIndex(int index) {
       	int width;
       	int i;
       	DisplayElement item;

       	if(itemCount>0) {

			previousIndex = selectedIndex;
			
			item = ((DisplayElement)items.elementAt(selectedIndex % itemCount));
			if ( item != null )				
				item.onActivate(false);

			selectedIndex = index;
			pendingIndex = index;	
			
			if(selectedIndex < 0)
				selectedIndex = itemCount -1;

			if(selectedIndex > itemCount-1)
				selectedIndex = 0;	
			
			if(pendingIndex < 0)
				pendingIndex = itemCount -1;

			if(pendingIndex > itemCount)
				pendingIndex = 0;

			width = 0;			
			String name;
			for( i = 0;i < index ; i++ )
			{
				item = ((DisplayElement)items.elementAt(i));

				name = item.getName();
				name = abbreviate(name);
				width += Utils.stringWidth(name) + 3 + 3 + 0;
			}

			if(scrollX+width >= GameView.getViewWidth() - 12)
				scrollX = GameView.getViewWidth() - 12 - width;
			
			if(selectedIndex == 0)
				scrollX = scrollStart;

       		item = (DisplayElement)items.elementAt(selectedIndex % itemCount);

       		if (item.kind <= 0)
       			item.onReset();

         	if(item != null)
         		item.onActivate(true);
       	}
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the selected tab's layer, or null when nothing is selected.
	 */
	public final ScrollPanel getSelectedData() {
		DisplayElement element;

		element = getSelected();
		if(element != null)
			return element.getLayer();
		return null;
	}

	 /**
	  * scrollStart becomes the i3 image width plus 10 plus the i1 image width, so the first tab
	  * begins right after the arrow area. Both images must load, since their widths are read
	  * directly.
	  */
	 public ChapterStrip(Context context, String chapter)
	 {
		 super(context);

       	chapterName = chapter;

       	items = new Vector();
		
		itemTop = GameView.baseSize + 2;
       	
       	defaultSpacing = 10;

       	textWidthTotal = 0;

	  	arrowImage = AppSettings.getImage(R.drawable.i3);                 	

    	// tabs start after both arrow images
    	scrollX = 0;
    	
    	scrollX += arrowImage.getWidth();
		scrollX += 8;
    	
    	scrollX += 2;

    	arrowImage = AppSettings.getImage(R.drawable.i1);
    	scrollX += arrowImage.getWidth();
    	
    	scrollStart = scrollX;
    		
    	previousIndex = 0;
    	
    	if(GameView.loading) 
    	{
			pressX = 0;
			pressY = 0;
			dragX =0;
			dragY = 0;
			downX = 0;
			downY = 0;
			
		}
	 }

	public final void setTitleColor(int color) {
		titleColor = color;		
	}
}
