// Shared by the ad SDK stand-ins in stubs/: the plain banner each of them shows. No network.
package adbanner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/** A solid banner, 50dp high, in the network's colour with its name on it. */
public class BannerView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final String name;
  private final int color;
  protected int textColor = Color.BLACK;

  public BannerView(Context context, String name, int color) {
    super(context);
    this.name = name;
    this.color = color;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize((int) (50 * getResources().getDisplayMetrics().density), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawColor(color);
    paint.setColor(textColor);
    paint.setTextSize(getHeight() * 0.4f);
    paint.setTextAlign(Paint.Align.CENTER);
    canvas.drawText(name, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
  }
}
