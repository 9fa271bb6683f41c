package com.PRIDARA;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * @class Graphics
 * Draws text, lines, rectangles and images onto a bitmap through an internal
 * canvas and keeps track of the current clip and translation.
 */
public final class Graphics extends android.graphics.Canvas {
	// font alignment constants
	public static int ALIGN_LEFT = 0x0004;
	/**
	 * Bits can be combined. drawString tests RIGHT before HCENTER and BOTTOM before VCENTER, so
	 * RIGHT wins when both horizontal bits are set.
	 */
	public static int ALIGN_RIGHT = 0x0008;
	public static int ALIGN_BOTTOM = 0x0010;
	private static int ALIGN_TOP = 0x0020;
	private static int ALIGN_HCENTER = 0x0001;
	private static int ALIGN_VCENTER = 0x0002;
	public static int ALIGN_DEFAULT = 0x0000;

	/**
	 * All drawing goes to this inner canvas, not to the Canvas this class extends. setCanvas can
	 * redirect it.
	 */
	private Canvas canvas;

	private Bitmap bitmap;
	private Paint paint;

	private Rect clipBounds;
	private int clipX;
	private int clipY;
	private int clipWidth;
	private int clipHeight;

	private int translateX;
	private int translateY;

	public final Canvas getCanvas() {
		return canvas;
	}

	public final void setColor(int color) {
		// The alpha bits are always forced to 0xFF, so 0x00FF0000 becomes 0xFFFF0000 and any alpha
		// passed in is lost.
		paint.setColor(0xff000000 | color);
	}

	public Graphics(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.canvas = new Canvas(this.bitmap);
		// The canvas clip starts as the whole bitmap. The stored clip fields stay 0 until
		// setClipRect or clipRect updates them.
		this.canvas.clipRect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		this.canvas.save(Canvas.CLIP_SAVE_FLAG);
		this.paint = new Paint();

		clipBounds = canvas.getClipBounds();
		clipX      = 0;
		clipY      = 0;
		clipWidth  = 0;
		clipHeight = 0;

		translateX = 0;
		translateY = 0;
	}

	public final void setCanvas(Canvas canvas) {
		this.canvas = canvas;
	}

	public final int getClipX() {
		return clipX;
	}

	public final int getClipY() {
		return clipY;
	}

	public final int getClipWidth() {
		return clipWidth;
	}

	public final int getClipHeight() {
		return clipHeight;
	}

	public final void setClipRect(int x, int y, int w, int h) {
		clipX      = x;
		clipY      = y;
		clipWidth  = w;
		clipHeight = h;
		// REPLACE drops the current clip instead of narrowing it. Rect takes right and bottom, so
		// (10, 20, 30, 40) becomes Rect(10, 20, 40, 60).
		clipBounds = new Rect(x, y, x + w, y + h);
		canvas.clipRect(clipBounds, Region.Op.REPLACE);
	}

	/**
	 * Offsets the (x, y) origin of this graphics instance's translation by the
	 * amounts specified by the x and y parameter. The stored clip position is
	 * moved by the inverse of the x and y amounts.
	 */
	public final void moveOrigin(int dx, int dy) {
		translateX += dx;
		translateY += dy;
		// The stored clip is kept in the new coordinates. After moveOrigin(5, 3), a clip at (10,
		// 10) reads (5, 7). Translations add up over calls.
		clipX -= dx;
		clipY -= dy;
		canvas.translate(dx, dy);
	}

	/**
	 * Draw an outline of the specified rectangle.
	 */
	public final void drawFrame(int x, int y, int w, int h) {
		// top
		this.canvas.drawLine(1 + x, y, 1 + x + w - 2, y, this.paint);
		// bottom
		this.canvas.drawLine(1 + x, 1 + y + h - 2, 1 + x + w - 2, 1 + y + h
				- 2, this.paint);
		// left
		this.canvas.drawLine(x, 1 + y, x, 1 + y + h - 2, this.paint);
		// right
		this.canvas.drawLine(1 + x + w - 2, 1 + y, 1 + x + w - 2,
				1 + y + h - 2, this.paint);
	}

	/**
	 * Draws the specified image with its top-left corner at (x, y); an image without a bitmap (its
	 * data could not be decoded) draws nothing.
	 */
	public final void drawImage(BitmapImage image, int x, int y) {
		Bitmap bitmap = image.getBitmap();
		if (bitmap != null) {
			this.canvas.drawBitmap(bitmap, x, y, this.paint);
		}
	}

	/**
	 * Draws the specified String using the current color and font. The x,y
	 * position is the position of the anchor point.
	 */
	public final void drawString(String text, int x, int y, int alignment) {
		Rect textDimension = new Rect();

		// text must not be null.
		paint.getTextBounds(text, 0, text.length(), textDimension);
		int w = textDimension.width();
		int h = textDimension.height();

		// For text 40 wide at x = 100, RIGHT starts at 60 and HCENTER at 80.
		int textX = x;
		if ((ALIGN_RIGHT & alignment) != 0)
			textX = x - w;
		else if ((ALIGN_HCENTER & alignment) != 0)
			textX = x - (w >> 1);

		// y is the baseline for drawText, so by default the text sits above y. With h = 12 and y =
		// 50, BOTTOM puts the baseline at 62 and VCENTER at 56.
		int textY = y;
		if ((ALIGN_BOTTOM & alignment) != 0)
			textY = h + y;
		else if ((ALIGN_VCENTER & alignment) != 0)
			textY = (h >> 1) + y;

		// Each call reapplies the shared typeface and size 16.
		paint.setTypeface(TextMetrics.getTypeface());
		paint.setTextSize(16);
		canvas.drawText(text, textX, textY, paint);
	}

	public final void resetTypeface() {
		paint.setTypeface(null);
	}

	/**
	 * Draw a rectangle using the current color.
	 */
	public final void drawRectangle(int x, int y, int width, int height) {
		// Uses whatever style the last fillRect or drawStrokeRect left on the paint. (0, 0, 10,
		// 10) draws Rect(1, 1, 9, 9).
		canvas.drawRect(new Rect(x + 1, y + 1, x + 1 + width - 2, y + 1 + height - 2), paint);
	}

	public final void fillRect(int x, int y, int w, int h) {
		// Style and anti-aliasing stay set on the shared paint for later calls.
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * Intersects the current clip with the specified rectangle. The resulting
	 * clipping area is the intersection of the current clipping area and the
	 * specified rectangle. This method can only be used to make the current
	 * clip smaller.
	 */
	@Override
	public final boolean clipRect(int x, int y, int w, int h) {
		// Unlike Canvas.clipRect, the last two arguments are width and height. It always returns
		// true, even when the clip ends up empty.
		Rect rect = new Rect(x, y, x + w, y + h);
		canvas.clipRect(rect, Region.Op.INTERSECT);

		// Fields are read back from the canvas, so they hold the intersection. A clip of (0, 0,
		// 100, 100) with clipRect(50, 50, 100, 100) gives x 50, y 50, width 50, height 50.
		clipBounds = canvas.getClipBounds();
		clipX      = clipBounds.left;
		clipY      = clipBounds.top;
		clipWidth  = clipBounds.width();
		clipHeight = clipBounds.height();
		return true;
	}

	/**
	 * Draws a line segment the specified coordinates using the current color
	 * and stroke style.
	 */
	public final void drawLineSegment(int x1, int y1, int x2, int y2) {
		// Uses the style and anti-aliasing last set on the shared paint.
		canvas.drawLine(x1, y1, x2, y2, paint);
	}

	public final void drawStrokeRect(int x, int y, int w, int h) {
		RectF rect = new RectF(x, y, x + w, y + h);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		canvas.drawRect(rect, paint);
	}

	public final int getTranslateX() {
		return translateX;
	}

	public final int getTranslateY() {
		return translateY;
	}

}
