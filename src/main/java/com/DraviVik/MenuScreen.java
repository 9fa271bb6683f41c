/*
 * Draws and drives a settings menu of three groups, each a header row followed by its choices:
 * four theme items, two items that turn ads on or off, and two network items. Each group's
 * ItemList keeps its chosen item in mode. The constructor reads those choices from
 * PreferenceStore, and confirming an item writes all three back and applies them through
 * AppSettings. Input moves a cursor given as a group and an item. cursorRow, visibleCursor,
 * scrollOffset and drawY record where that cursor sits in the list and in the window, and how far
 * the list is scrolled; handleKey keeps them in step and onPaint reads them.
 */
package com.DraviVik;

import com.MelteVex.R;
import com.PRIDARA.Graphics;
import com.PRIDARA.BitmapImage;

import java.util.Vector;

public final class MenuScreen implements InputListener{

	/**
	 * The selected group, and the item within it; a confirm stores that item as the group's mode.
	 */
	private int groupCursor;
	private int itemCursor;
	private int groupCount;
	private Vector groups;
	/**
	 * Set by the first confirm that changes any mode and never cleared, so every later confirm
	 * rewrites all three preferences and applies them again.
	 */
	private boolean changed = false;
	
	private int scrollOffset;
	/**
	 * Cursor row counted from the top of the window, from 0 to visibleRows - 1. It starts at 1
	 * because row 0 is the first header.
	 */
	private int visibleCursor;
	private int offsetX = 0;		
	private int cursorRow;
	private int marginX = 20;		
	private int textOffset = 20;	
	private int drawY = GameView.itemHeight + GameView.baseSize + 2 + 4; 
	                        
	private int rowPadding = 2;	
	/**
	 * Takes drawY's first value; this works only because field initialisers run in textual order.
	 * It is the unscrolled top from which drawY is recomputed as listTop minus scrollOffset row
	 * heights.
	 */
	private int listTop = drawY;
	private int visibleRows = 6;	
	private int rowCount;		
	private int listHeight;		
	private int arrowSize;		
	private int headerHeight;	
	private int bottomMargin;	
	private int reserved;
	
	/**
	 * Set when a step down meets an empty next group and shifts drawY up one row. It stops that
	 * shift from repeating until a step up clears it.
	 */
	private boolean wrapped;	
	
	public MenuScreen() {
		visibleRows = (GameView.getViewHeight() - listTop - GameView.fps)/(GameView.baseSize + 2);
		// Counts the rows that fit below the top bar. For example, a 480 px view with itemHeight
		// 40, itemSpacing 10, fps 30 and baseSize 18 gives (480 - 40 - 10 - 30) / 20 = 20 rows.
		this.visibleRows = (GameView.getViewHeight() - GameView.itemHeight - GameView.itemSpacing
		                - GameView.fps)/(GameView.baseSize + 2);
		rowCount = 0;
		listHeight = GameView.getViewHeight() - GameView.itemHeight - GameView.itemSpacing
		- GameView.fps;
		arrowSize = 0;
		
		bottomMargin = GameView.fps;
		this.headerHeight = 0;
		this.reserved = 0;
		this.groupCursor = 0;
		this.itemCursor = 0;
		this.groupCount = 0;
		if(this.groups == null) this.groups = new Vector();
		if(this.groups != null) {
			this.groups = null;
			this.groups = new Vector();
			// Row 1 is the first theme item, and adding the saved theme below moves the window
			// cursor onto it. For example, theme 3 gives 4.
			this.visibleCursor = 1;
			ItemList itemList = new ItemList(AppSettings.getLabel(22));
			itemList.addItem(AppSettings.getLabel(24));
			itemList.addItem(AppSettings.getLabel(26));
			itemList.addItem(AppSettings.getLabel(25));
			itemList.addItem(AppSettings.getLabel(23));
			this.groups.addElement(itemList);
			this.rowCount += 5;
			this.groupCount++;
			String saved = PreferenceStore.getPreference(AppSettings.storeNames[1], "s1");
			// A missing or empty value means the starting theme 3, as AppSettings starts from. A
			// non-numeric value makes parseInt throw.
			if(saved==null ||saved.equals("")) itemList.mode = 3;
			else itemList.mode = Integer.parseInt(saved);
			this.itemCursor = itemList.mode;
			this.visibleCursor += this.itemCursor;
			itemList = new ItemList(AppSettings.getLabel(27));
			itemList.addItem(AppSettings.getLabel(28));
			itemList.addItem(AppSettings.getLabel(29));
			this.groups.addElement(itemList);
			this.rowCount += 3;
			this.groupCount++;
			saved = PreferenceStore.getPreference(AppSettings.storeNames[1], "s2");
			if(saved==null || saved.equals("")) itemList.mode = 0;
			else itemList.mode = Integer.parseInt(saved);
			itemList = new ItemList(AppSettings.getLabel(69));
			itemList.addItem(AppSettings.getLabel(70));
			itemList.addItem(AppSettings.getLabel(71));
			this.groups.addElement(itemList);
			this.rowCount += 3;
			this.groupCount++;
			saved = PreferenceStore.getPreference(AppSettings.storeNames[1], "s3");
			// s3 is stored one higher than the mode (see handleKey), so it is read back minus one.
			// A missing value means cmnet (mode 1), as AppSettings starts from.
			if(saved==null ||saved.equals("")) itemList.mode = 1;
			else itemList.mode = Integer.parseInt(saved)-1;
		}
		this.cursorRow = this.rowIndex(groupCursor, itemCursor);
		this.wrapped = false;
	}

	// row of the given item, counting one header row per group
	private int rowIndex(int group, int item) {
		// For example, group 1, item 0 counts group 0's header and its four items (5), then group
		// 1's header, and returns 6. Group 0, item 0 returns 1.
		int index = 0;
		for(int groupIndex=0;groupIndex<this.groups.size();groupIndex++){
			ItemList list = (ItemList) this.groups.elementAt(groupIndex);
			index++;
			if(group == groupIndex) {
    			for(int itemIndex=0;itemIndex<list.items.size();itemIndex++){
    				if(itemIndex==item) return index;
    				index++;
    			}
			} 
			else
				index+=list.items.size();
		}

		// Reached when group or item is out of range.
		return index;
	}

	/**
	 * Keys act on release in onKeyUp, while key down and key repeat do nothing, so holding a key
	 * moves the cursor only once.
	 */
	@Override
	public final void onKeyDown(int keyCode) {
	}
	@Override
	public final void onActivate(boolean status) {
	}
	@Override
	public final void onPointerDown(int x, int y) {
	}
	

	@Override
	public final void onPaint(Graphics g) {
		String label;
		int markHeight=0; 	
		int itemTop = GameView.baseSize + 2;
		int leftEdge = this.marginX;
		int textLeft = leftEdge + this.textOffset;
		int currentY = this.drawY;
		// Rows are laid out from drawY downwards with the headers included, so scrolling only has
		// to move drawY.
		for( int i = 0; i < this.groups.size(); i++ ) {
			ItemList itemList = (ItemList) this.groups.elementAt(i);
			g.setColor(0);
			g.drawString(itemList.name, offsetX+leftEdge, currentY, 20);
			currentY += itemTop;
			BitmapImage mark = AppSettings.getImage(R.drawable.i3);
			if(mark!=null) markHeight=mark.getHeight();
			for( int j = 0; j < itemList.items.size(); j++ ) {

				label = (String) itemList.items.elementAt(j);
				// The mark goes beside the group's chosen item (its mode), not beside the cursor,
				// and is centred in the row. With itemTop 20 and a 12 px mark it sits 4 - 1 = 3 px
				// below the row top.
				if(mark!=null && j==itemList.mode)
					g.drawImage(mark, leftEdge+2+offsetX, (itemTop-markHeight)/2 + currentY - 1);
				g.setColor(GameView.getTheme().getColor("link.fg.color"));
				g.drawString(label, offsetX+textLeft, currentY+1, 20);
				currentY += itemTop;
				}
		}
	
		g.setColor(AppSettings.getThemeColor(19));
		// The offsets -5 + 4 + 1 add to zero, so the frame sits cursorRow rows below drawY and
		// scrolls with the list.
		g.drawFrame( this.marginX + offsetX ,
		             this.drawY + itemTop * this.cursorRow - 5 + 4 + 1,
					 GameView.getViewWidth() - this.marginX - 20 + 3 + 1 - 3 - 2,
					 GameView.baseSize + 2 - 0 );
		
		int visibleHeight = GameView.getViewHeight() - GameView.itemHeight - GameView.itemSpacing
		- GameView.fps;
		g.setColor(16777215);
		g.fillRect(GameView.getViewWidth() - Theme.defaultMargin + 1 + offsetX,
						GameView.itemHeight + GameView.itemSpacing, Theme.defaultMargin - 1, visibleHeight);
		if( this.rowCount > this.visibleRows ) {
			// Track length. headerHeight and arrowSize stay 0, so listHeight 400 with fps 30 gives
			// 400 - 30 - 2 = 368.
			int margin = this.listHeight - this.headerHeight - this.bottomMargin - this.arrowSize * 2 - 2;
			g.setColor(GameView.getTheme().getColor("scrollbar.color"));
			int scrollPos = 0;
			// The thumb sits at the top while nothing is scrolled and the cursor is on the first
			// item. Otherwise it follows the cursor's list row; for example, scrollOffset 2 and
			// visibleCursor 3 give 5 * 368 / 10 = 184 px below listTop. The clamp below keeps a
			// thumb Theme.defaultSize tall inside the track.
			if(this.scrollOffset==0 && this.visibleCursor == 1)
				scrollPos = GameView.itemHeight + GameView.itemSpacing;
		else scrollPos = this.listTop + (this.scrollOffset + this.visibleCursor) * margin / (
				       this.rowCount - 1);
			if(scrollPos > this.listTop + margin - Theme.defaultSize)
				scrollPos = this.listTop + margin - Theme.defaultSize + 1;
			g.fillRect(GameView.getViewWidth() - Theme.defaultMargin + 1 + 1 + offsetX,
		                        scrollPos, Theme.defaultMargin - 1 - 1, Theme.defaultSize);
		}
		
		g.setClipRect(offsetX+0, 0, GameView.getViewWidth(), GameView.getViewHeight());
	}


	@Override
	public final void onPointerUp(int x, int y) {
		int rowHeight  = GameView.baseSize + this.rowPadding;
		int oldGroup = this.groupCursor ;
		int oldItem = this.itemCursor;
		if( x > this.marginX && x < GameView.getViewWidth() - this.marginX) {
			int row = 0;
			// Finds the window row whose band holds y. A y outside every band leaves row at
			// rowCount, and the clamps below turn that into the last row that is both visible and
			// in the list.
			while( row < this.rowCount ) {
				if( y >= this.listTop + row * rowHeight && y < this.listTop + (row+1) * rowHeight) {
					break;
				}
				row++;
			}
			if(row >= visibleRows) row = this.visibleRows - 1;
			if(row >= this.rowCount) row = this.rowCount - 1;
			if( row >=0 && row<this.visibleRows) {
				// map the touched row to a group and an item within it
				row += this.scrollOffset;
				// The boundaries follow the fixed layout: rows 0-4 are the theme group, 5-7 the
				// ads group and 8-10 the network group. A header row yields item -1, which is
				// raised to 0 below; row 6, for example, gives group 1, item 0.
				if(row < 5) {
					this.groupCursor = 0;
					this.itemCursor = row - 1;
				}
				else if(row < 8) {
					this.groupCursor = 1;
					this.itemCursor = row - 5 - 1;
				}
				else if(row < this.rowCount) {
					this.groupCursor = 2;
					this.itemCursor = row - 8 - 1;
				}
				if(itemCursor<0) itemCursor=0;	
			// Tapping another item only moves the frame, and visibleCursor and scrollOffset keep
			// their values. Tapping the item already under the cursor confirms it, as key 8 does.
			if( this.groupCursor != oldGroup || (this.groupCursor == oldGroup && this.itemCursor != oldItem)) {					     
					this.cursorRow = this.rowIndex(this.groupCursor, this.itemCursor);
				}
				else this.handleKey( 8 );
			}
		}
	}

	@Override
	public final void onKeyUp(int keyCode) { this.handleKey(keyCode);}
	@Override
	public final void onKeyRepeat(int keyCode) {	}
	@Override
	public final void onPointerMove(int x,int y){}

	// 8 confirms the highlighted item, 1 moves up, 6 moves down
	public final void handleKey(int key) {
		if( key == 8 ) {
			// The cursor item becomes its group's choice. The values saved and applied below are
			// then taken from all three groups, not only from the one that changed.
			ItemList itemList = (ItemList)this.groups.elementAt(this.groupCursor);
			if(itemList.mode != itemCursor) {
				itemList.mode = itemCursor;
				this.changed = true;
			} 
			if(this.changed) {
				itemList = (ItemList)this.groups.elementAt(0);
				PreferenceStore.putPreference(AppSettings.storeNames[1], 
				        "s1", String.valueOf(itemList.mode));
				AppSettings.setTheme(itemList.mode);
	              ScrollPanel.updateBackground();
				itemList = (ItemList)this.groups.elementAt(1);
				PreferenceStore.putPreference(AppSettings.storeNames[1], 
				        "s2", String.valueOf(itemList.mode));
				// In group 1, item 0 turns ads on and item 1 turns them off.
				if(itemList.mode==0) AppSettings.setAdsEnabled(true);
				else if(itemList.mode==1) AppSettings.setAdsEnabled(false);
				// s3 holds mode + 1, the same number passed to setNetworkType: mode 0 gives type
				// 1, and mode 1 gives type 2.
				itemList = (ItemList)this.groups.elementAt(2);
				PreferenceStore.putPreference(AppSettings.storeNames[1], 
				        "s3", String.valueOf(itemList.mode+1));
				if(itemList.mode == 0) AppSettings.setNetworkType(1);
				else if(itemList.mode == 1) AppSettings.setNetworkType(2);
			}
		}
		else if( key == 1) {
			// Step up. Leaving the top of a group lands on the last item of the previous group,
			// two list rows up because a header lies between, so visibleCursor drops twice. At the
			// first theme item the cursor stays put and the list scrolls up so that header row 0
			// shows.
			this.wrapped = false;
			this.itemCursor--;
			ItemList itemList = (ItemList)this.groups.elementAt(this.groupCursor);
			if(this.itemCursor<0){
				this.groupCursor--;
				if(this.groupCursor<0){
					this.groupCursor=0;
					this.itemCursor++;
					this.scrollOffset--;
					if(this.scrollOffset<0) this.scrollOffset=0;
					this.drawY = this.listTop - this.scrollOffset * (GameView.baseSize + this.rowPadding);
				}
				else {
					this.itemCursor = ((ItemList)this.groups.elementAt(this.groupCursor)).items.size()-1;
					this.visibleCursor--;
					if(this.visibleCursor<0){
						this.scrollOffset--; this.visibleCursor=0;
						if(this.scrollOffset<0) this.scrollOffset=0;
						this.drawY = this.listTop - this.scrollOffset * (GameView.baseSize + this.rowPadding);
					}
					this.visibleCursor--;
					if(this.visibleCursor<0){
						this.scrollOffset--; this.visibleCursor=0;
						if(this.scrollOffset<0) this.scrollOffset=0;
						this.drawY = this.listTop - this.scrollOffset * (GameView.baseSize + this.rowPadding);
					}
				}
			}
			else {this.visibleCursor--;
			if(this.visibleCursor<0){
				this.scrollOffset--; this.visibleCursor=0;
				if(this.scrollOffset<0) this.scrollOffset=0;
				this.drawY = this.listTop - this.scrollOffset * (GameView.baseSize + this.rowPadding);
			}
			}
			this.cursorRow = this.rowIndex(this.groupCursor, this.itemCursor);	
		}
	else if( key == 6) {
			// Step down, mirroring the step up. Entering the next group skips its header, so
			// visibleCursor rises twice; past the last item of the last group, the cursor stays
			// where it is.
			this.itemCursor++;
			ItemList itemList = (ItemList)this.groups.elementAt(this.groupCursor);
				if(this.itemCursor>itemList.items.size()-1){
					this.groupCursor++;
					if(this.groupCursor>this.groupCount-1){
						this.groupCursor=this.groupCount-1;
						this.itemCursor--;
					}
					else{
						if(((ItemList)this.groups.elementAt(this.groupCursor)).items.size()<=0){
							this.groupCursor--;this.itemCursor--;
							this.cursorRow = this.rowIndex(this.groupCursor, this.itemCursor);
							if(!this.wrapped) {this.wrapped = true; 
							this.drawY -= (GameView.baseSize + this.rowPadding);}
							return;
						}
						this.itemCursor=0;
						this.visibleCursor++;
						// Past the window bottom the list scrolls one row and the cursor stays on
						// the last window row. For example, with 6 visible rows, visibleCursor
						// going from 5 to 6 is set back to 5 and scrollOffset rises by one.
						if(this.visibleCursor>this.visibleRows-1){
							this.scrollOffset++;
							this.visibleCursor=this.visibleRows-1;
							// This clamps scrollOffset to rowCount - visibleRows, so the last row stays
							// visible; with 11 rows and 6 visible, it is at most 5.
							if(this.scrollOffset + this.visibleRows > this.rowCount)
								this.scrollOffset = this.rowCount - this.visibleRows;
							this.drawY = this.listTop - this.scrollOffset * (GameView.baseSize + this.rowPadding);
						}
						this.visibleCursor++;
						if(this.visibleCursor>this.visibleRows-1){
							this.scrollOffset++;
							this.visibleCursor=this.visibleRows-1;
							if(this.scrollOffset + this.visibleRows > this.rowCount)
								this.scrollOffset = this.rowCount - this.visibleRows;
							this.drawY = this.listTop - this.scrollOffset * (GameView.baseSize + this.rowPadding);
						}
					}
				}
				else {this.visibleCursor++;
				if(this.visibleCursor>this.visibleRows-1){
					this.scrollOffset++;
					this.visibleCursor=this.visibleRows-1;
					if(this.scrollOffset + this.visibleRows > this.rowCount)
						this.scrollOffset = this.rowCount - this.visibleRows;
					this.drawY = this.listTop - this.scrollOffset * (GameView.baseSize + this.rowPadding);
				}
			}
			this.cursorRow = this.rowIndex(this.groupCursor, this.itemCursor);	
			}
	}

	/**
	 * Shifts everything onPaint draws, the clip included, by offsetX pixels; onPointerUp does not
	 * use it.
	 */
	public final void setOffset(int offsetX) {
		this.offsetX = offsetX;
	}

}
