/*
 * Shows banner content in one of three modes: a still image, an animated GIF, or text. showImage
 * puts the bitmap on the child ImageView and starts a 3D rotation. startGif schedules a repeating
 * timer task, and handleMessage copies the player's frame onto the ImageView. onDraw paints the
 * background, centred bitmap or text for the current mode. Each show method cancels the previous
 * timer before switching mode. Window attach and detach stop the GIF timer and start it again.
 */
package com.ixrilix.android.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;

public final class ContentView extends LinearLayout implements Handler.Callback {
	private StringBuffer text = new StringBuffer();
	private Matrix matrix = new Matrix();
	/**
	 * Chooses the branch onDraw paints and whether onAttachedToWindow restarts the GIF timer.
	 */
	private ContentMode mode = ContentMode.ENONE;
	private int textColor = Color.WHITE;
	private int backColor = Color.BLACK;
	private Bitmap bitmap = null;
	private Paint paint = null;
	private Typeface typeface = null;
	private GifPlayer gifPlayer = null;
	private Timer timer = null;
	Handler handler = null;
	ImageView imageView = null;
	AdPresenter presenter = null;
	
	protected void setPresenter(AdPresenter presenter) {
		this.presenter = presenter;
	}
	
	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init( context );
	}
	
	public ContentView(Context context) {
		super(context);
		init( context );
	}
	
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	private void init(Context context) {
		// A LinearLayout skips onDraw by default; this makes onDraw run so the mode content is
		// painted.
		setWillNotDraw(false);
		typeface = Typeface.create("宋体", Typeface.BOLD);
		// The handler uses this view as its callback, so messages sent to it run handleMessage on
		// the creating thread's looper.
		handler = new Handler(this);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A text ad sets no bitmap: this keeps a 50dp banner, for the text and for touches.
		imageView.setMinimumHeight((int) (50 * context.getResources().getDisplayMetrics().density));
		// A weight of 0 keeps the image at its own measured height.
		addView(imageView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0));
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (presenter != null) {
						presenter.onTouch( event);
					} 
					break;
				}
				// Returning true consumes the gesture so later events also come here, but only
				// ACTION_DOWN is forwarded.
				return true;
			}
		});

	}
	
	/**
	 * The bitmap is drawn centred at scale 1. If the view is 320 wide, a 300-wide bitmap starts at
	 * x 10. A 400-wide bitmap gives -40, which is clamped to 0, so it draws from the left edge and
	 * is cropped.
	 */
	private void drawCentered(Canvas canvas, Bitmap bmp) {
		Rect rect = new Rect();
		getHitRect(rect);
		int iWidth = 0;
		int iHeight = 0;
		matrix.reset();
		matrix.postScale(1, 1);
		Bitmap bitmapOrg = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		iWidth = bitmapOrg.getWidth();
		iHeight = bitmapOrg.getHeight();
		iWidth = (rect.width() - iWidth) / 2;
		iHeight = (rect.height() - iHeight) / 2;
		canvas.drawBitmap(bitmapOrg, (iWidth > 0 ? iWidth : 0), (iHeight > 0 ? iHeight : 0), null);
	}
	
	protected final void showImage(Bitmap bmp) {		
		cancelTimer();
		bitmap = bmp;
		mode = ContentMode.EIMG;		
		imageView.setImageBitmap(bitmap);
		// Build a new 3D animation
		float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;    	
    	// Turns the view from 0 to 90 degrees over 750 ms. The listener receives the new bitmap.
    	Rotate3dAnimation rotation = new Rotate3dAnimation(0, 90, centerX, centerY, true);
        rotation.setDuration( 750L );
        rotation.setFillAfter( true );
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener( new FlipAnimationListener(this, bitmap) );
        startAnimation(rotation);
	}
	
	protected final void startGif(GifPlayer player) {
		gifPlayer = player;
		cancelTimer();			
		timer = new Timer();
		// The first run is immediate, then every 2000 ms.
		timer.schedule(new RefreshTask(this), 0, 2000L);
		mode = ContentMode.EGIF;
	}

	protected final void showText(String message) {
		cancelTimer();		
		text.setLength(0);
		text.append(message);
		mode = ContentMode.ETXT;
		this.invalidate();
	}	
	
	@Override
	public final boolean handleMessage(Message msg) {
		// gifPlayer must have been set by startGif first. The frame is advanced only after a
		// non-null frame is shown.
		bitmap = gifPlayer.getFrame();
		if( bitmap != null ) {
			imageView.setImageBitmap(bitmap);
			gifPlayer.advance();	
		}	
		return true;
	}
	
	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// draw content to canvas according to mode
		if (paint == null) {
			paint = new Paint( );
		}		
		Rect rect = new Rect();
		getHitRect(rect);
		if (ContentMode.EIMG == mode) {
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect, paint);
			if (bitmap != null) {
				drawCentered(canvas, bitmap);
			}
		} else if (ContentMode.EGIF == mode) {
			// Unlike handleMessage, this advances before fetching the frame.
			gifPlayer.advance();
			Bitmap gifBmp = gifPlayer.getFrame();
			if (gifBmp != null) {
				drawCentered(canvas, gifBmp);
			} else {
				AdLogger.warn("onDraw, Gif bmp is null");
			}

		} else if (ContentMode.ETXT == mode) {
			paint.setColor(backColor);
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect, paint);
			
			paint.setColor(textColor);
			paint.setTypeface(typeface);
			// The y argument is the baseline, so the text sits just above the vertical middle,
			// starting at x 0.
			canvas.drawText(text.toString(), 0, rect.height() / 2, paint);
		}		
	}
	
	/**
	 * A GIF's timer stops when the view leaves the window and starts again when it comes back.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// startGif reuses the stored player.
		if (ContentMode.EGIF == mode) {
			startGif(gifPlayer);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancelling before super stops timer tasks from running while the view is detached.
		cancelTimer();
		super.onDetachedFromWindow();
	}

	@Override
	public final void setBackgroundColor( int color ) {
		// super is not called, so the view's own background stays unchanged. backColor only fills
		// the text mode.
		backColor = color;
	}
}
