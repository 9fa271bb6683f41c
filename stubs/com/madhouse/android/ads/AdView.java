// Stand-in for the Madhouse ad SDK (com.madhouse.android.ads): no network; shows a plain banner.
package com.madhouse.android.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A pink banner, 50dp high, with the network's name on it. */
public class AdView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int textColor = Color.BLACK;
  private final String spaceId;
  private k listener;

  public AdView(Activity activity, String spaceId) {
    super(activity);
    this.spaceId = spaceId;
  }

  public void a(k listener) {
    this.listener = listener;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(0xFFF48FB1);
    paint.setColor(textColor);
    paint.setTextSize(getHeight() * 0.4f);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText("Madhouse ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
  }
}
