// Stand-in for the Domob ad SDK (cn.domob.android.ads): no network; shows a plain banner.
package cn.domob.android.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A light blue banner, 50dp high, with the network's name on it. */
public class DomobAdView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int textColor = Color.BLACK;
  private int refreshSeconds;

  public DomobAdView(Activity activity) {
    super(activity);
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

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(0xFF90CAF9);
    paint.setColor(textColor);
    paint.setTextSize(getHeight() * 0.4f);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText("Domob ad", getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
  }
}
