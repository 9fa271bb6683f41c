// Stand-in for the Casee ad SDK (com.casee.adsdk): no network; shows a plain banner.
package com.casee.adsdk;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A orange banner, 50dp high, with the network's name on it. */
public class CaseeAdView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int textColor = Color.BLACK;
  private final String id;

  public CaseeAdView(Activity activity, String id) {
    super(activity);
    this.id = id;
  }

  /** Refreshes the banner: the stand-in just redraws it. */
  public void e() {
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(0xFFFFCC80);
    paint.setColor(textColor);
    paint.setTextSize(getHeight() * 0.4f);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText("Casee ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
  }
}
