/*
 * A custom Android view that passes key, touch and paint events to one active InputListener. It
 * also runs its own thread, which drives repaints, key repeat and a timed reading ping. Nearly all
 * state is static, so other classes read the view size, theme, data store, frame delay and
 * held-key flags through static members once the constructor has filled them in. The constructor
 * measures the display, builds the offscreen Graphics, starts the loop thread and lastly installs
 * MainView as the first listener. The loop repeats until stop() clears running, then closes the
 * app through AComic2.close().
 */
package com.DraviVik;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;

import com.MelteVex.AComic2;
import com.PRIDARA.Graphics;
import com.PRIDARA.KeyMappedView;
import com.PRIDARA.TextMetrics;

// 游戏窗口
public final class GameView extends KeyMappedView implements Runnable {

	private static boolean pendingReset = false;
	private static TextMetrics textMetrics;	
	// 方向
	private static int orientation = -1;
	// 重画
	private static boolean redrawPending = false;
	// 窗口
	private static int screenWidth;
	private static int screenHeight;
	public Thread thread;
	// 按键
	public static boolean softLeftHeld;
	public static boolean softRightHeld;
	public static boolean rightHeld;
	public static boolean actionHeld;
	public static boolean upHeld;
	public static boolean downHeld;
	public static boolean leftHeld;
	public static boolean menuHeld;
	public static boolean backHeld;
	public static boolean exitHeld;
	public static boolean keyDown;
	/**
	 * Mapped key codes that releaseKey treats as the left and right soft keys when it sets
	 * softLeftHeld and softRightHeld.
	 */
	private static int softLeftCode = -6;
	private static int softRightCode = -7;
	private static boolean running = false;
	public static boolean loading = false;
	private static InputListener listener;
	/**
	 * Target length of one loop pass in milliseconds; run sleeps for whatever is left after the
	 * work, and sprites set it to 10, 30 or 50.
	 */
	private static int frameDelay;
	/**
	 * Screen state read by the loop: it starts at -1, the reading ping fires only while it is 5,
	 * and the ping then moves it to 11.
	 */
	private static int state = -1;
	public static int baseSize;
	public static int languageCode;
	private static Theme theme;
	/**
	 * Drawing wrapper over a view-sized bitmap; onDraw points it at the canvas it is given before
	 * each paint.
	 */
	private static Graphics offscreen;
	// FPS
	public static int fps;
	public static int itemHeight;
	public static int itemSpacing;
	private static Context context;
	private static Viewport viewport;
	private static ChapterStrip dataStore;
	/**
	 * Time of the last ping check, in whole seconds since the epoch.
	 */
	private long lastSaveTime;
	private boolean repeatEnabled;

	private static final Object[][] keyTable = {			
			{ "Nokia", new Integer(-6), new Integer(-7) },
			{ "ricsson", new Integer(-6), new Integer(-7) },
			{ "iemens", new Integer(-1), new Integer(-4) },
			{ "otorola", new Integer(-21), new Integer(-22) },
			{ "harp", new Integer(-21), new Integer(-22) },
			{ "j2me", new Integer(-6), new Integer(-7) },
			{ "intent JTE", new Integer(57345), new Integer(57346) },
			{ "RIM", new Integer(-21), new Integer(27) } };

	public static final ChapterStrip getDataStore() {
		return dataStore;
	}

	/**
	 * Mapped code of the key currently held for repeat; -1000 means no key is held.
	 */
	private int pendingKey = 1000;
	private long lastKeyTime = 0L;
	/**
	 * Milliseconds a key must stay held before the loop sends the next onKeyRepeat.
	 */
	private long repeatDelay = 200L;
	private static boolean initialized = false;

	public GameView(Context context) {
		super(context);
		GameView.context = context;
		// 当前时间
		lastSaveTime = System.currentTimeMillis() / 1000L;
		// 按键重复
		repeatEnabled = true;
		// 获取窗口数据
		Display display = AComic2.getSharedWindowManager()
				.getDefaultDisplay();
		// Orientation cycles through 0, 1 and 2. Only 0 keeps the display's own width and height,
		// and 1 also rotates drawing by 180 degrees.
		orientation = 0;
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// 窗口对象
		viewport = new Viewport(screenWidth, screenHeight);
		// 绘制循环
		GameView.frameDelay = 100;
		// 主题
		theme = new Theme();
		// 封面
		AppSettings.loadCoverImage();
		// 文字绘制工具
		textMetrics = TextMetrics.init();
		// Width that Utils.stringWidth reports for a single Chinese character.
		languageCode = Utils.stringWidth("我");
		baseSize = TextMetrics.getLineHeight();
		new AppSettings();
		// 缓存
		Bitmap bitmap = Bitmap.createBitmap(getViewWidth(),
				getViewHeight(), Bitmap.Config.ARGB_8888);
		GameView.offscreen = new Graphics(bitmap);
		GameView.running = true;	
		// 绘制线程
		this.thread = new Thread(this);
		this.thread.start();		
		// Rows are one text line high plus 2 pixels, e.g. a 16-pixel line gives 18.
		itemSpacing = itemHeight = baseSize + 2;
		// frame 25
		fps = 25;
		GameView.dataStore = new ChapterStrip(context, "");
		// 首先显示主菜单
		GameView.setListener(new MainView(AComic2.getAppContext()));
	}

	/**
	 * Swaps the active screen. A null argument is ignored and keeps the current one; otherwise the
	 * old listener gets onActivate(false) before the new one gets onActivate(true).
	 */
	public static final void setListener(InputListener newListener) {
		if (newListener == null) {
			return;
		}
		if (GameView.listener != null) {
			GameView.listener.onActivate(false);
		}
		if (newListener != null) {
			GameView.listener = newListener;
			GameView.listener.onActivate(true);
		}
	}

	/**
	 * Pressing records the key and its time so run can repeat it; releasing clears the key to
	 * -1000 and restores the 200 ms delay.
	 */
	private void setKeyRepeat(boolean pressed, int keyCode) {
		if (pressed) {
			this.pendingKey = keyCode;
			this.lastKeyTime = SystemClock.uptimeMillis();
		} else {
			this.repeatDelay = 200L;
			this.pendingKey = -1000;
		}
	}

	public static final int getItemHeight() {
		return itemHeight;
	}

	/**
	 * Negative delays are taken as their absolute value, so -30 becomes 30 ms.
	 */
	public static final void setFrameDelay(int delay) {
		GameView.frameDelay = Math.abs(delay);
	}

	public static final int getItemSpacing() {
		return itemSpacing;
	}

	public static void setState(int newState) {
		state = newState;
	}

	public static final int getFps() {
		return fps;
	}

	/**
	 * Soft-key flags are raised just before the listener's onKeyUp and cleared right after it,
	 * together with actionHeld, menuHeld, backHeld and keyDown, so every key release resets them.
	 */
	private void releaseKey(int keyCode) {
		if (keyCode == softLeftCode) {
			softLeftHeld = true;
		}
		if (keyCode == softRightCode) {
			softRightHeld = true;
		}
		if (this.repeatEnabled) {
			setKeyRepeat(false, keyCode);
		}
		if (listener != null) {
			listener.onKeyUp(keyCode);
		}
		if (softLeftHeld) {
			softLeftHeld = false;
		}
		if (softRightHeld) {
			softRightHeld = false;
		}
		if (actionHeld) {
			actionHeld = false;
		}
		if (menuHeld) {
			menuHeld = false;
		}
		if (backHeld) {
			backHeld = false;
		}
		if (keyDown) {
			keyDown = false;
		}
	}

	/**
	 * Width and height swap whenever orientation is 1 or 2; a 480 by 800 display reports width 800
	 * in those states.
	 */
	public static final int getViewWidth() {
		return orientation == 0 ? screenWidth : screenHeight;
	}

	public static final int getViewHeight() {
		return orientation == 0 ? screenHeight : screenWidth;
	}

	/**
	 * Steps orientation from 0 to 1 to 2 and back to 0; states 1 and 2 request landscape, state 0
	 * requests portrait.
	 */
	public static final void rotateScreen() {
		orientation++;
		if (orientation > 2) {
			orientation = 0;
		}
		Activity activity = AComic2.getActivity();
		if (orientation > 0) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (orientation == 0) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public static final int getOrientation() {
		return orientation;
	}

	public static final void resetOrientation() {
		Activity activity = AComic2.getActivity();
		orientation = 0;
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static Theme getTheme() {
		return theme;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Clears the direction, soft-key, menu, action and exit flags; keyDown and backHeld are left
	 * as they are.
	 */
	public static final void clearFlags() {
		softLeftHeld = false;
		softRightHeld = false;
		leftHeld = false;
		rightHeld = false;
		upHeld = false;
		downHeld = false;
		exitHeld = false;
		menuHeld = false;
		actionHeld = false;
		pendingReset = false;
	}

	public static InputListener getListener() {
		return listener;
	}

	public static final void stop() {
		running = false;
	}

	/**
	 * Nothing is painted until a listener exists. In orientation 1 the canvas is rotated 180
	 * degrees about the view centre and restored after the listener paints. Any error thrown while
	 * painting is swallowed, so the frame is skipped and the exception does not leave onDraw.
	 */
	public final void onDraw(Canvas canvas) {
		if (listener != null) {
			offscreen.setCanvas(canvas);

			try {
				// 旋转180度
				if (orientation == 1) {
					offscreen.getCanvas().save();
					offscreen.getCanvas().rotate(180,
							GameView.getViewWidth() / 2,
							GameView.getViewHeight() / 2);
				}
				if (listener != null) {
					listener.onPaint(offscreen);
				}
				if (orientation == 1)
					offscreen.getCanvas().restore();
			} catch (OutOfMemoryError e) {

			} catch (Throwable e) {

			}

		}

	}

	/**
	 * Raw Android key codes are translated by mapKeyCode before keyDown is raised, repeat tracking
	 * starts and the listener sees the key.
	 */
	public final boolean onKeyDown(int keyCode,
			android.view.KeyEvent event) {
		int code = mapKeyCode(event.getKeyCode());
		keyDown = true;
		if (repeatEnabled) {
			setKeyRepeat(true, code);
		}
		if (listener != null) {
			listener.onKeyDown(code);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * For mapped codes 6, 1, 2 and 5 a multiple-key event is handled as a key release.
	 */
	public final boolean onKeyMultiple(int keyCode, int repeatCount,
			android.view.KeyEvent event) {
		if ((mapKeyCode(event.getKeyCode()) == 6)
				|| (mapKeyCode(event.getKeyCode()) == 1)
				|| (mapKeyCode(event.getKeyCode()) == 2)
				|| (mapKeyCode(event.getKeyCode()) == 5)) {
			releaseKey(mapKeyCode(event.getKeyCode()));
		}
		return super.onKeyMultiple(keyCode, repeatCount, event);
	}

	public final boolean onKeyUp(int keyCode,
			android.view.KeyEvent event) {
		// the back key is the held back key that ChapterStrip toggles the ads with
		if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
			backHeld = true;
		}
		releaseKey(mapKeyCode(event.getKeyCode()));

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Only down, up and move are passed on as pointer callbacks, and returning true consumes every
	 * touch event. The down time is written to lastKeyTime, which pushes back the next key repeat.
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		int x;
		int y;

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			x = (int) event.getX();
			y = (int) event.getY();
			if (listener != null) {
				listener.onPointerDown(x, y);
			}

			this.lastKeyTime = event.getDownTime();

		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			x = (int) event.getX();
			y = (int) event.getY();
			if (listener != null) {
				listener.onPointerUp(x, y);
			}

			// A touch release also clears the soft-key flags.
			if (GameView.softLeftHeld) {
				GameView.softLeftHeld = false;
			}
			if (GameView.softRightHeld) {
				GameView.softRightHeld = false;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			x = (int) event.getX();
			y = (int) event.getY();
			if (listener != null) {
				listener.onPointerMove(x, y);
			}
		}
		return true;

	}

	/**
	 * Each pass may fire one key repeat, requests a redraw, checks the ping timer and sleeps to
	 * keep passes about frameDelay milliseconds apart.
	 */
	public final void run() {
		while (GameView.running) {
			// 当前时间
			long frameStart = SystemClock.uptimeMillis();

			// 按键重复
			if ((this.repeatEnabled)
					&& (this.pendingKey != -1000)
					&& (frameStart - this.lastKeyTime > this.repeatDelay)) {
				// A repeat fires once the held key has waited longer than repeatDelay; the
				// timestamp moves to now so the next repeat waits another full delay.
				this.repeatDelay = 200L;
				this.lastKeyTime = frameStart;
				int key = this.pendingKey;

				// Mapped codes 35 and 42 are never repeated.
				if (key != 35)
					if (key != 42)
						if (listener != null)
							listener.onKeyRepeat(key);

			}

			// 绘图
			postInvalidate();
			if (redrawPending) {
				redrawPending = false;
			}

			int frameTime = (int) (SystemClock.uptimeMillis() - frameStart);

			long l2 = System.currentTimeMillis() / 1000L;
			// 阅读时间
			int timeout = AppSettings.getPingInterval();
			// The interval is in minutes, so a value of 5 pings after more than 300 seconds.
			if (l2 - lastSaveTime > timeout * 60) {
				ReaderScreen localReaderScreen3 = (ReaderScreen) dataStore
						.getCurrent();
				// No tab yet on the start screen; only the main screen (state 5) pings.
				if (localReaderScreen3 != null && state == 5) {
					// Moving state to 11 keeps later timer passes from pinging again until
					// something sets the state back to 5.
					state = 11;
					ComicReader.postUserCharge(localReaderScreen3.getTarget(), 0);
				}
				// The timer restarts even when no ping was sent.
				lastSaveTime = l2;
			}

			// With frameDelay 100 and 12 ms of work the thread sleeps 88 ms; when the work takes
			// as long as the delay or longer it only yields.
			int sleepTime = frameDelay - frameTime;
			try {
				// fps
				if (sleepTime > 0)
					Thread.sleep(sleepTime);
				else {
					Thread.yield();
				}
			} catch (Exception e) {
			}

		}

		// Reached only after stop() clears running.
		AComic2.close();
	}
}
