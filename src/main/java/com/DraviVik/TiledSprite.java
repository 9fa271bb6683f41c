/*
 * Draws a transition between the sprite's image and an overlay. Both are cut into a grid of tiles,
 * and on each frame draw widens or narrows one strip of every tile by a cell. layout sizes the
 * tiles and cells, possibly adding a row or column, and draw depends on those sizes; reset
 * restores the counts layout began with. Patterns 1 and 2 move strips horizontally and patterns 3
 * and 4 vertically. state advances from 1 to 2 to 3 as threshold reaches maxPhase, and by state 3
 * the overlay is no longer drawn.
 */
package com.DraviVik;

import com.PRIDARA.Graphics;

public final class TiledSprite extends Sprite{
	
	/**
	 * Size of one whole tile as computed by layout; draw derives tileWidth and tileHeight from it
	 * on each frame.
	 */
	private short fullTileWidth;
	
	private short fullTileHeight;
	
	/**
	 * The grid counts as they were before layout rounded them up; reset copies them back.
	 */
	private short originalRows;
	
	private short originalColumns;
	
	public short rows;
	
	public short columns;

	public TiledSprite(short id, byte type, byte variant, byte pattern, byte maxPhase){
	    super(id, type, variant, pattern, maxPhase);
	  	this.maxFrames = 5;
	}
	
	@Override
	public final void reset(){     
	    // Undoes the extra row or column that layout may add. Without this, a second layout would
	    // save the enlarged counts as the originals.
	    super.reset();
	    this.rows = originalRows;
	    this.columns = originalColumns;
	}

	// tiles alternate like a checkerboard: one half moves in state 1, the other half in state 2
	@Override
	public final void draw(Graphics g) {
	    
	    // Without an overlay there is nothing to transition to, so only the image is drawn.
	    if(this.overlay == null) {
	      g.drawImage(this.image, this.originX, this.originY);
	    }
	    else if(this.pattern == 1 || this.pattern == 2){ 
	      // Partial mode draws the image whole, then the overlay clipped per tile, shrinking away
	      // over it.
	      if(this.partial){
	        g.drawImage(this.image, this.originX, this.originY);
	        if(this.state<3) {
	          short x = 0;
	          boolean rowStart=true;
	          for(int i=0;i<this.rows;i++){
	            // firstHalf flips per column and rowStart per row, so neighbouring tiles always differ.
	            boolean firstHalf=rowStart;
	            for(int j=0;j<this.columns;j++){
	              // First-half tiles shrink in state 1 and are hidden in state 2. The other tiles
	              // stay whole in state 1 and shrink in state 2.
	              if(firstHalf){
	                if(this.state==1){ 
	                  if(this.threshold<this.maxPhase) {
	                    // With fullTileWidth 40 and cellWidth 10, threshold 1 gives x 10 and a 30 px
	                    // strip. At maxPhase the strip is gone.
	                    x = (short)(this.cellWidth * this.threshold);
	                    this.tileWidth = (short)(this.fullTileWidth - x);
	                    if(this.tileWidth<=0) this.tileWidth = 0;
	                  }
	                  else{
	                    this.tileWidth=0;
	                    x=0;
	                  }
	                }
	                else if(this.state==2){ 
	                  this.tileWidth=0;
	                  x=0;
	                }
	              }
	              else if(this.state==1){
	                this.tileWidth = this.fullTileWidth;
	                x=0;
	              }
	              else if(this.state==2){
	                if(this.threshold<this.maxPhase){ 
	                  x = (short)(this.cellWidth * this.threshold);
	                  this.tileWidth = (short)(this.fullTileWidth - x);
	                  if(this.tileWidth<=0) this.tileWidth = 0;
	                }
	                else{
	                  this.tileWidth=0;
	                  x=0;
	                }
	              }
	              this.tileHeight = this.fullTileHeight;
	              // Pattern 1 starts the clip at x, so each strip keeps its right part. Pattern 2
	              // keeps its left part.
	              if( this.pattern == 1 ) {
	                g.setClipRect(this.startX + this.fullTileWidth * j + x, this.startY + this.fullTileHeight * i, this.tileWidth, this.tileHeight);
	              }
	              else if( this.pattern == 2 ) {
	                g.setClipRect(this.startX + this.fullTileWidth * j, this.startY + this.fullTileHeight * i, this.tileWidth, this.tileHeight);
	              }
	              // The overlay is drawn at its own position, so the clip decides which part
	              // shows; the clip is then reset to the whole view for the next tile.
	              g.drawImage(this.overlay, this.clipX, this.clipY);
	              g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
	              firstHalf = firstHalf? false:true;
	            }
	            rowStart = rowStart? false:true;
	          }
	        }
	      }
	      else {
	        // Otherwise the overlay is drawn whole and the image grows over it in strips, covering
	        // it in state 3, once the overlay is no longer drawn.
	        if(this.state<3) {
	            g.drawImage(this.overlay, this.clipX, this.clipY);
	        }
	        boolean rowStart=true;
	        for(int i=0;i<this.rows;i++){
	          boolean firstHalf=rowStart;
	          for(int j=0;j<this.columns;j++){
	            // First-half tiles grow in state 1 and stay whole afterwards. The other tiles are
	            // empty in state 1, grow in state 2 and are whole in state 3. For example,
	            // cellWidth 10 at threshold 2 gives a 20 px strip.
	            if(firstHalf){
	              if(this.state==1){ 
	                if(this.threshold>=this.maxPhase) this.tileWidth = this.fullTileWidth;
	                else{
	                  this.tileWidth = (short)(this.cellWidth * this.threshold);
	                  if(this.tileWidth >= this.fullTileWidth) this.tileWidth = this.fullTileWidth;
	                }
	              }
	              else this.tileWidth = this.fullTileWidth;
	            }
	            else if(this.state==1) this.tileWidth=0;
	            else if(this.state==2){ 
	              if(this.threshold>=this.maxPhase) this.tileWidth = this.fullTileWidth;
	              else{
	                this.tileWidth = (short)(this.cellWidth * this.threshold);
	                if(this.tileWidth >= this.fullTileWidth) this.tileWidth = this.fullTileWidth;
	              }
	            }
	            else this.tileWidth = this.fullTileWidth;
	            this.tileHeight = this.fullTileHeight;
	            if( this.pattern == 1 ) {
	              g.setClipRect(this.startX + this.fullTileWidth * j, this.startY + this.fullTileHeight * i, this.tileWidth, this.tileHeight);
	            }
	            else if( this.pattern == 2 ) {
	              // Pattern 2 starts fullTileWidth - tileWidth into the tile, so its strip grows
	              // from the right edge.
	              g.setClipRect(this.startX + this.fullTileWidth * j + this.fullTileWidth - this.tileWidth, this.startY + this.fullTileHeight * i, this.tileWidth, this.tileHeight);
	            }
	            g.drawImage(this.image, this.originX, this.originY);	            
	            g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
	            firstHalf = firstHalf? false:true;
	          }
	          rowStart = rowStart? false:true;
	        }
	      }
	    } 
	    else if(this.pattern == 3 || this.pattern == 4) {
	      // Same two modes with heights and cellHeight instead of widths. In partial mode, pattern
	      // 3 strips keep their lower part and pattern 4 strips their upper part.
	      if(this.partial){
	        g.drawImage(this.image, this.originX, this.originY);
	        if(this.state<3) {
	          short y = 0;
	          boolean rowStart=true;
	          for(int i=0;i<this.rows;i++){
	            boolean firstHalf=rowStart;
	            for(int j=0;j<this.columns;j++){
	              if(firstHalf){
	                if(this.state==1){
	                  if(this.threshold<this.maxPhase) {
	                    y = (short)(this.cellHeight * this.threshold);
	                    this.tileHeight = (short)(this.fullTileHeight - y);
	                    if(this.tileHeight<=0) this.tileHeight = 0;
	                  }
	                  else{  
	                    this.tileHeight=0;
	                    y=0;
	                  }
	                }
	                else if(this.state==2){  
	                  this.tileHeight=0;
	                  y=0;
	                }
	              }
	              else if(this.state==1){
	                this.tileHeight = this.fullTileHeight;
	                y=0;
	              }
	              else if(this.state==2){
	                if(this.threshold<this.maxPhase){  
	                  y = (short)(this.cellHeight * this.threshold);
	                  this.tileHeight = (short)(this.fullTileHeight - y);
	                  if(this.tileHeight<=0) this.tileHeight = 0;
	                }
	                else{
	                  this.tileHeight=0;
	                  y=0;
	                }
	              }
	              this.tileWidth = this.fullTileWidth;
	              if( this.pattern == 3 ) {
	                g.setClipRect(this.startX + this.fullTileWidth * j, this.startY + this.fullTileHeight * i + y, this.tileWidth, this.tileHeight);
	              }
	              else if( this.pattern == 4 ) {
	                g.setClipRect(this.startX + this.fullTileWidth * j, this.startY + this.fullTileHeight * i, this.tileWidth, this.tileHeight);
	              }
	              g.drawImage(this.overlay, this.clipX, this.clipY);
	              g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
	              firstHalf = firstHalf? false:true;
	            }
	            rowStart = rowStart? false:true;
	          }
	        }
	      }
	      else{
	        if(this.state<3) {
		        g.drawImage(this.overlay, this.clipX, this.clipY);
	        }
	        boolean rowStart=true;
	        for(int i=0;i<this.rows;i++){
	          boolean firstHalf=rowStart;
	          for(int j=0;j<this.columns;j++){
	            if(firstHalf){
	              if(this.state==1){  
	                if(this.threshold>=this.maxPhase) this.tileHeight = this.fullTileHeight;
	                else {
	                  this.tileHeight = (short)(this.cellHeight * this.threshold);
	                  if(this.tileHeight >= this.fullTileHeight) this.tileHeight = this.fullTileHeight;
	                }
	              }
	              else this.tileHeight = this.fullTileHeight;
	            }
	            else if(this.state==1) this.tileHeight=0;
	            else if(this.state==2){
	              if(this.threshold>=this.maxPhase) this.tileHeight = this.fullTileHeight;
	              else {
	                this.tileHeight = (short)(this.cellHeight * this.threshold);
	                if(this.tileHeight >= this.fullTileHeight) this.tileHeight = this.fullTileHeight;
	              }
	            }
	            else this.tileHeight = this.fullTileHeight;
	            this.tileWidth = this.fullTileWidth;
	            if( this.pattern == 3 ) {
	              g.setClipRect(this.startX + this.fullTileWidth * j, this.startY + this.fullTileHeight * i, this.tileWidth, this.tileHeight);
	            }
	            else if( this.pattern == 4 ) {
	              // Pattern 4 starts fullTileHeight - tileHeight down, so its strip grows from the
	              // bottom; pattern 3 grows from the top.
	              g.setClipRect(this.startX + this.fullTileWidth * j, this.startY + this.fullTileHeight * i + this.fullTileHeight - this.tileHeight, this.tileWidth, this.tileHeight);
	            }
	            g.drawImage(this.image, this.originX, this.originY);
	            g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
	            firstHalf = firstHalf? false:true;
	          }
	          rowStart = rowStart? false:true;
	        }
	      }
	    }
	    // The post-increment compares the old value, so each state lasts maxPhase + 1 frames. With
	    // maxPhase 5, thresholds 0 to 5 are drawn, and then state 1 becomes state 2 with threshold
	    // 0.
	    if(this.threshold++ >= this.maxPhase) {
	      if( this.state == 1 ) { 
	        this.state = 2;
	        this.threshold = 0;
	      }
	      else if( this.state == 2 ) {
	        this.state = 3;
	        // From here on threshold only grows, and every branch treats a value of maxPhase or
	        // more as the final size.
	        this.threshold = this.maxPhase;
	      }
	    }
	}

	@Override
	public final void layout() {
	    super.layout();
	    // An empty grid clears a tile size and stops here, before the divisions and remainders by
	    // rows and columns below, which would throw on zero.
	    if(this.rows==0) this.fullTileWidth = 0;
	    if(this.columns==0) this.fullTileHeight = 0;
	    if(this.rows==0 || this.columns==0) return;
	  	this.partial=false;
	  	this.originalRows = this.rows;
	  	this.originalColumns = this.columns;
	  	
	    // maxPhase divides fullTileWidth and fullTileHeight at the end, so zero becomes 1.
	    if(this.maxPhase==0) {
      		this.maxPhase=1;
    	}
		if(this.overlay != null) {
	      	this.overlayWidth = (short)this.overlay.getWidth();
	      	this.overlayHeight = (short)this.overlay.getHeight();
	      	
	      	// An overlay smaller than both the view and the sprite means the tiles split the
	      	// sprite's own area, starting from its origin.
	      	if( this.overlayWidth < GameView.getViewWidth() && overlayHeight< GameView.getViewHeight() && overlayWidth < this.width && overlayHeight < this.height) {
	        		if( this.columns > 0 ) this.fullTileWidth = (short)( this.width / this.columns );
	    	      	// An uneven split adds one tile so that the grid still covers the width. For
	    	      	// example, width 100 over 3 columns gives 33 px tiles and 4 columns, spanning
	    	      	// 132 px.
	    	      	if( this.width % this.columns != 0 ) this.columns += 1;
	    			if( this.rows > 0 ) this.fullTileHeight = (short)( this.height / this.rows );
	    			if( this.height % this.rows != 0 ) this.rows += 1;
	    			this.startX = this.originX;
	    			this.startY = this.originY;
	    	}
		    else{
		  			// Each axis picks its own span. When the overlay is at least view-sized, the
		  			// span is the whole view from 0. When it is at least as large as the sprite,
		  			// the span is the overlay from clipX or clipY. Otherwise it is the sprite from
		  			// its origin.
		  			this.partial=true;
		    		if( this.overlayWidth >= GameView.getViewWidth() ) {
		      			if( this.columns > 0 ) this.fullTileWidth = (short)( GameView.getViewWidth() / this.columns );
		      			if( GameView.getViewWidth() % this.columns != 0 ) this.columns += 1;
		      			this.startX = 0;
		    		}
		    		else if( this.overlayWidth >= this.width ) {
		      			if( this.columns > 0 ) this.fullTileWidth = (short)( this.overlayWidth / this.columns );
		      			if( this.overlayWidth % this.columns != 0 ) this.columns += 1;
		      			this.startX = this.clipX;
		    		} else {
		      			if( this.columns > 0 ) this.fullTileWidth = (short)( this.width / this.columns );
		      			if( this.width % this.columns != 0 ) this.columns += 1;
		      			this.startX = this.originX;
		    		}

		    		if( this.overlayHeight >= GameView.getViewHeight() ) {
		      			if( this.rows > 0 ) this.fullTileHeight = (short)( GameView.getViewHeight() / this.rows );
		      			if( GameView.getViewHeight() % this.rows != 0 ) this.rows += 1;
		      			this.startY = 0;
		    		} 
		    		else if( this.overlayHeight >= this.height ) {
		      			if( this.rows > 0 ) this.fullTileHeight = (short)( this.overlayHeight / this.rows );
		      			if( this.overlayHeight % this.rows != 0 ) this.rows += 1;
		      			this.startY = this.clipY;
		    		} 
		    		else {
		      			if( this.rows > 0 ) this.fullTileHeight = (short)( this.height / this.rows );
		      			if( this.height % this.rows != 0 ) this.rows += 1;
		      			this.startY = this.originY;
		    		}
		    	}
		}
		
	    // Pixels a strip changes per frame. Integer division drops the remainder: 33 px over
	    // maxPhase 5 gives 6, so thresholds 0 to 4 give 0 to 24 px, and draw's maxPhase branch
	    // jumps to the full 33.
	    this.cellWidth = (short)(this.fullTileWidth / this.maxPhase);
	    this.cellHeight = (short)(this.fullTileHeight / this.maxPhase);
	  
	}


}
