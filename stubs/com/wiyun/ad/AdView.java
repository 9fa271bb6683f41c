// Stand-in for the WiYun ad SDK (com.wiyun.ad): no network; shows a plain banner.
package com.wiyun.ad;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A yellow banner, 50dp high, with the network's name on it. */
public class AdView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int textColor = Color.BLACK;
  private String id;
  private int refreshSeconds;
  private ak listener;

  public AdView(Activity activity) {
    super(activity);
  }

  /** Publisher id. */
  public void a(String id) {
    this.id = id;
  }

  /** Text colour. */
  public void b(int color) {
    textColor = color;
    invalidate();
  }

  /** Refresh interval in seconds. */
  public void a(int seconds) {
    refreshSeconds = seconds;
  }

  /** SDK options set once after construction; the stand-in has none. */
  public void g() {
  }

  public void i() {
  }

  public void d() {
  }

  public void a(ak listener) {
    this.listener = listener;
  }

  /** Requests an ad: the stand-in just redraws its banner. */
  public void a() {
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(0xFFFFF59D);
    paint.setColor(textColor);
    paint.setTextSize(getHeight() * 0.4f);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText("WiYun ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
  }
}
