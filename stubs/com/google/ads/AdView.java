// Stand-in for the Google AdMob ad SDK (com.google.ads): no network; shows a plain banner.
package com.google.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A light purple banner, 50dp high, with the network's name on it. */
public class AdView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int textColor = Color.BLACK;
  private final g size;
  private final String id;
  private d request;

  public AdView(Activity activity, g size, String id) {
    super(activity);
    this.size = size;
    this.id = id;
  }

  /** Loads an ad: the stand-in keeps the request and redraws its banner. */
  public void a(d request) {
    this.request = request;
    invalidate();
  }

  /** Destroys the view: the stand-in drops the request. */
  public void a() {
    request = null;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(0xFFCE93D8);
    paint.setColor(textColor);
    paint.setTextSize(getHeight() * 0.4f);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText("AdMob ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
  }
}
