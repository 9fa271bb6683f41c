package com.MelteVex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.DraviVik.GameView;
import comicserver.ComicServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host's part for running AComic2 under Robolectric: the comic server stand-in, the activity,
 * a main looper that keeps running, touches and keys, screenshots, the activities the app starts
 * and its dialogs. Use it from a test class run with RobolectricTestRunner and
 * {@code @GraphicsMode(NATIVE)}. The app creates all of its own classes.
 */
public class AppHarness {
  public static final int PORT = 5108; // AppSettings.serverPort

  static {
    // ServerApi builds its URLs from this when it loads, so it must be set before any app class.
    System.setProperty("comicserver.host", System.getProperty("comicserver.host", "127.0.0.1"));
  }

  /** A step that cannot be done (no dialog, no such view, bad step): the app is not at fault. */
  public static class StepError extends RuntimeException {
    public StepError(String message) {
      super(message);
    }
  }

  public final ComicServer server;
  public ActivityController<AComic2> app;
  /** The activity that input, type, click and shots go to: the app, or one it started. */
  public Activity target;
  private ActivityController<? extends Activity> child;
  private Intent childIntent;
  private boolean finished;
  /** Every intent that the app started, in order. */
  public final List<Intent> started = new ArrayList<>();
  private final Set<Dialog> seen = Collections.newSetFromMap(new IdentityHashMap<>());
  private Bitmap frame;
  private String frameScene;

  /**
   * Starts the stand-in on port 5108 unless withServer is false (to try the app without it). The
   * port is fixed by the app, so when another run holds it this waits up to three minutes for it.
   */
  public AppHarness(boolean withServer) throws IOException, InterruptedException {
    ComicServer s = null;
    for (int tries = 0; withServer && s == null; tries++) {
      try {
        s = ComicServer.start(PORT);
      } catch (BindException e) {
        if (tries == 0)
          System.out.println("port " + PORT + " is in use, waiting for it");
        if (tries == 180)
          throw e;
        Thread.sleep(1000);
      }
    }
    server = s;
  }

  /** Creates, starts and resumes AComic2, then lets it run for a moment. */
  public AppHarness start() {
    app = Robolectric.buildActivity(AComic2.class).setup();
    target = app.get();
    pump(100);
    return this;
  }

  /** Lets the app run for ms milliseconds: main looper tasks, render thread, loading threads. */
  public void pump(long ms) {
    long end = System.currentTimeMillis() + ms;
    do {
      try {
        Thread.sleep(25);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
      turn();
      watch();
      frame();
    } while (System.currentTimeMillis() < end);
  }

  /**
   * Turns the display when the app asks for landscape or portrait and the screen is the other way,
   * and hands the change to the activity as a device does (the manifest's configChanges keep it).
   */
  private void turn() {
    int want = finished ? -1 : app.get().getRequestedOrientation();
    boolean land = want == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    if ((land || want == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        && land != (app.get().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
      RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
      app.configurationChange();
    }
  }

  /** Dialogs shown, activities started, activities finished. */
  private void watch() {
    for (Dialog d : ShadowDialog.getShownDialogs())
      if (seen.add(d)) System.out.println("  dialog: " + describe(d));
    Intent next;
    while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
      startChild(next);
    if (child != null && child.get().isFinishing()) {
      ShadowActivity s = shadowOf(child.get());
      System.out.println("  " + child.get().getClass().getSimpleName() + " finished, result " + s.getResultCode());
      child.pause();
      shadowOf(app.get()).receiveResult(childIntent, s.getResultCode(), s.getResultIntent());
      app.resume();
      child.stop().destroy();
      child = null;
      target = app.get();
    }
    if (!finished && app.get().isFinishing()) {
      finished = true;
      System.out.println("  app finished");
      app.pause().stop().destroy();
    }
  }

  private void startChild(Intent intent) {
    started.add(intent);
    System.out.println("  started: " + intent);
    if (intent.getComponent() == null || child != null) {
      System.out.println("  (not started in the host: not an activity of the app, or one is open already)");
      return;
    }
    try {
      Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      app.pause();
      childIntent = intent;
      child = Robolectric.buildActivity(cls, intent).setup();
      target = child.get();
    } catch (ClassNotFoundException e) {
      System.out.println("  (no such class: " + e.getMessage() + ")");
    }
  }

  public boolean appFinished() {
    return finished;
  }

  static String describe(Dialog d) {
    if (!(d instanceof AlertDialog))
      return d.getClass().getName();
    AlertDialog a = (AlertDialog) d;
    ShadowAlertDialog s = shadowOf(a);
    StringBuilder b = new StringBuilder("title '" + s.getTitle() + "' message '" + s.getMessage() + "' buttons");
    for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
      Button btn = a.getButton(which);
      if (btn != null && btn.getVisibility() == View.VISIBLE)
        b.append(which == AlertDialog.BUTTON_POSITIVE ? " positive '" : which == AlertDialog.BUTTON_NEGATIVE ? " negative '" : " neutral '").append(btn.getText()).append("'");
    }
    return b.toString();
  }

  /** Clicks a button of the latest alert dialog: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
  public void button(int which) {
    AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
    if (a == null || !a.isShowing())
      throw new StepError("no dialog showing");
    Button b = a.getButton(which);
    if (b == null || b.getVisibility() != View.VISIBLE)
      throw new StepError("the dialog has no such button");
    b.performClick();
    pump(100);
  }

  private void touch(int action, long down, float x, float y) {
    MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
    target.dispatchTouchEvent(e);
    e.recycle();
  }

  public void tap(int x, int y) {
    long down = SystemClock.uptimeMillis();
    touch(MotionEvent.ACTION_DOWN, down, x, y);
    pump(100);
    touch(MotionEvent.ACTION_UP, down, x, y);
    pump(100);
  }

  public void drag(int x1, int y1, int x2, int y2) {
    long down = SystemClock.uptimeMillis();
    touch(MotionEvent.ACTION_DOWN, down, x1, y1);
    for (int i = 1; i <= 5; i++) {
      pump(30);
      touch(MotionEvent.ACTION_MOVE, down, x1 + (x2 - x1) * i / 5f, y1 + (y2 - y1) * i / 5f);
    }
    touch(MotionEvent.ACTION_UP, down, x2, y2);
    pump(100);
  }

  /** Presses and releases a key (KeyEvent.KEYCODE_...) in the target activity. */
  public void key(int code) {
    // A device focuses the first focusable view of a window; Robolectric may leave none focused.
    if (target.getCurrentFocus() == null) target.getWindow().getDecorView().requestFocus();
    long down = SystemClock.uptimeMillis();
    target.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
    pump(100);
    target.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    pump(100);
  }

  /** Sets the text of a view of the target activity, by resource name (e.g. text_edit). */
  public void type(String id, String text) {
    ((TextView) view(id)).setText(text);
    pump(50);
  }

  public void click(String id) {
    view(id).performClick();
    pump(100);
  }

  public View view(String id) {
    int res = target.getResources().getIdentifier(id, "id", target.getPackageName());
    View v = res == 0 ? null : target.findViewById(res);
    if (v == null)
      throw new StepError("no view " + id + " in " + target.getClass().getSimpleName());
    return v;
  }

  /**
   * The screen as last drawn. Like a device, this draws a new frame only when something asked for
   * one (invalidate, as the render thread's postInvalidate does), a dialog came or went, or the
   * target changed, so the app's frame-counted timers run at the render loop's pace.
   */
  public Bitmap frame() {
    View decor = target.getWindow().getDecorView();
    int w = decor.getWidth(), h = decor.getHeight();
    boolean dirty = decor.isDirty() || frame == null || frame.getWidth() != w || frame.getHeight() != h;
    String scene = target.toString();
    for (Dialog d : ShadowDialog.getShownDialogs())
      if (d.isShowing()) {
        scene += d;
        dirty |= d.getWindow().getDecorView().isDirty();
      }
    if (w == 0 || h == 0 || !dirty && scene.equals(frameScene))
      return frame;
    frameScene = scene;
    if (frame == null || frame.getWidth() != w || frame.getHeight() != h)
      frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(frame);
    c.drawColor(Color.BLACK);
    decor.draw(c);
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      View dv = d.getWindow().getDecorView();
      if (d.isShowing() && dv.getWidth() > 0) {
        c.save();
        c.translate((w - dv.getWidth()) / 2f, (h - dv.getHeight()) / 2f);
        dv.draw(c);
        c.restore();
      }
    }
    return frame;
  }

  /** Writes the current screen as a PNG. */
  public void shot(File file) throws IOException {
    Bitmap b = frame();
    if (b == null)
      throw new StepError("nothing laid out to draw");
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file)) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("  wrote " + file);
  }

  /** Ends the render loop, destroys what still runs and stops the stand-in. */
  public void close() {
    GameView.stop();
    GameView view = AComic2.gameView;
    if (view != null && view.thread != null) {
      try {
        view.thread.join(1000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    if (child != null)
      child.pause().stop().destroy();
    if (app != null && !finished)
      app.pause().stop().destroy();
    if (server != null)
      server.stop();
  }
}
