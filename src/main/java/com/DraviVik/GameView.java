package com.DraviVik;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.Display;

import com.MelteVex.AComic2;
import com.PRIDARA.Graphics;
import com.PRIDARA.KeyMappedView;
import com.PRIDARA.TextMetrics;

// 游戏窗口
public final class GameView extends KeyMappedView implements Runnable {

	private static boolean pendingReset = false;
	private static TextMetrics engine;	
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
	private static int softLeftCode = -6;
	private static int softRightCode = -7;
	private static boolean running = false;
	public static boolean loading = false;
	private static InputListener listener;
	private static int frameDelay;
	private static int state = -1;
	public static int baseSize;
	public static int languageCode;
	private static Theme prefs;
	private static Graphics offscreen;
	// FPS
	public static int fps;
	public static int itemHeight;
	public static int itemSpacing;
	private static Context context;
	private static Viewport viewport;
	private static ChapterStrip dataStore;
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

	private int pendingKey = 1000;
	private long lastKeyTime = 0L;
	private long repeatDelay = 200L;
	private static boolean initialized = false;

	public GameView(Context paramContext) {
		super(paramContext);
		context = paramContext;
		// 当前时间
		lastSaveTime = System.currentTimeMillis() / 1000L;
		// 按键重复
		repeatEnabled = true;
		// 获取窗口数据
		Display localDisplay = AComic2.getSharedWindowManager()
				.getDefaultDisplay();
		orientation = 0;
		screenWidth = localDisplay.getWidth();
		screenHeight = localDisplay.getHeight();
		// 窗口对象
		viewport = new Viewport(screenWidth, screenHeight);
		// 绘制循环
		GameView.frameDelay = Math.abs(100);
		// 主题
		prefs = new Theme();
		// 封面
		AppSettings.loadCoverImage();
		// 文字绘制工具
		engine = TextMetrics.init();
		languageCode = Utils.stringWidth("我");
		baseSize = TextMetrics.getLineHeight();
		new AppSettings();
		// 缓存
		Bitmap localBitmap = Bitmap.createBitmap(getViewWidth(),
				getViewHeight(), Bitmap.Config.ARGB_8888);
		GameView.offscreen = new Graphics(localBitmap);
		GameView.running = true;	
		// 绘制线程
		this.thread = new Thread(this);
		this.thread.start();		
		itemSpacing = ((itemHeight = (this.baseSize + 2)));
		// frame 25
		fps = 25;
		GameView.dataStore = new ChapterStrip(context, "");
		// 首先显示主菜单
		GameView.setListener(new MainView(AComic2.getAppContext()));
	}

	public static final void setListener(InputListener paramKeyListener) {
		if (paramKeyListener == null) {
			return;
		}
		if (GameView.listener != null) {
			GameView.listener.onActivate(false);
		}
		if (paramKeyListener != null) {
			GameView.listener = paramKeyListener;
			GameView.listener.onActivate(true);
		}
	}

	private void setKeyRepeat(boolean paramBoolean, int paramInt) {
		if (paramBoolean) {
			this.pendingKey = paramInt;
			this.lastKeyTime = SystemClock.uptimeMillis();
		} else {
			this.repeatDelay = 200L;
			this.pendingKey = -1000;
		}
	}

	public static final int getItemHeight() {
		return itemHeight;
	}

	public static final void setFrameDelay(int delay) {
		GameView.frameDelay = Math.abs(delay);
	}

	public static final int getItemSpacing() {
		return itemSpacing;
	}

	public static void setState(int paramInt) {
		state = paramInt;
	}

	public static final int getFps() {
		return fps;
	}

	private void releaseKey(int paramInt) {
		if (paramInt == softLeftCode) {
			softLeftHeld = true;
		}
		if (paramInt == softRightCode) {
			softRightHeld = true;
		}
		int i = paramInt;
		if (this.repeatEnabled) {
			setKeyRepeat(false, i);
		}
		if (listener != null) {
			listener.onKeyUp(i);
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

	public static final int getViewWidth() {
		return orientation == 0 ? screenWidth : screenHeight;
	}

	public static final int getViewHeight() {
		return orientation == 0 ? screenHeight : screenWidth;
	}

	public static final void rotateScreen() {
		orientation++;
		if (orientation > 2) {
			orientation = 0;
		}
		Activity localObject = AComic2.getActivity();
		if (orientation > 0) {
			localObject.setRequestedOrientation(0);
		}
		if (orientation == 0) {
			localObject.setRequestedOrientation(1);
		}
	}

	public static final int getOrientation() {
		return orientation;
	}

	public static final void resetOrientation() {
		Activity activity = AComic2.getActivity();
		orientation = 0;
		activity.setRequestedOrientation(1);
	}

	public static Theme getTheme() {
		return prefs;
	}

	public static int getState() {
		return state;
	}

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

	public final void onDraw(Canvas paramCanvas) {
		if (listener != null) {
			offscreen.setCanvas(paramCanvas);
			Graphics localGraphics = offscreen;

			try {
				// 旋转180度
				if (orientation == 1) {
					localGraphics.getCanvas().save();
					localGraphics.getCanvas().rotate((float) 180,
							GameView.getViewWidth() / 2,
							GameView.getViewHeight() / 2);
				}
				if (listener != null) {
					listener.onPaint(localGraphics);
				}
				if (orientation == 1)
					localGraphics.getCanvas().restore();
			} catch (OutOfMemoryError e) {

			} catch (Throwable e) {

			}

		}

	}

	public final boolean onKeyDown(int paramInt,
			android.view.KeyEvent paramKeyEvent) {
		int i = mapKeyCode(paramKeyEvent.getKeyCode());
		keyDown = true;
		if (repeatEnabled) {
			setKeyRepeat(true, i);
		}
		if (listener != null) {
			listener.onKeyDown(i);
		}
		return super.onKeyDown(paramInt, paramKeyEvent);
	}

	public final boolean onKeyMultiple(int paramInt1, int paramInt2,
			android.view.KeyEvent paramKeyEvent) {
		if ((mapKeyCode(paramKeyEvent.getKeyCode()) == 6)
				|| (mapKeyCode(paramKeyEvent.getKeyCode()) == 1)
				|| (mapKeyCode(paramKeyEvent.getKeyCode()) == 2)
				|| (mapKeyCode(paramKeyEvent.getKeyCode()) == 5)) {
			releaseKey(mapKeyCode(paramKeyEvent.getKeyCode()));
		}
		return super.onKeyMultiple(paramInt1, paramInt2, paramKeyEvent);
	}

	public final boolean onKeyUp(int paramInt,
			android.view.KeyEvent paramKeyEvent) {
		// the back key is the held back key that ChapterStrip toggles the ads with
		if (paramKeyEvent.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
			backHeld = true;
		}
		releaseKey(mapKeyCode(paramKeyEvent.getKeyCode()));

		return super.onKeyUp(paramInt, paramKeyEvent);
	}

	public final boolean onTouchEvent(android.view.MotionEvent paramMotionEvent) {
		int i;
		int j;

		if (paramMotionEvent.getAction() == 0) {
			i = (int) paramMotionEvent.getX();
			j = (int) paramMotionEvent.getY();
			if (listener != null) {
				listener.onPointerDown(i, j);
			}

			this.lastKeyTime = paramMotionEvent.getDownTime();

		} else if (paramMotionEvent.getAction() == 1) {
			i = (int) paramMotionEvent.getX();
			j = (int) paramMotionEvent.getY();
			if (listener != null) {
				listener.onPointerUp(i, j);
			}

			if (GameView.softLeftHeld) {
				GameView.softLeftHeld = false;
			}
			if (GameView.softRightHeld) {
				GameView.softRightHeld = false;
			}
		} else if (paramMotionEvent.getAction() == 2) {
			i = (int) paramMotionEvent.getX();
			j = (int) paramMotionEvent.getY();
			if (listener != null) {
				listener.onPointerMove(i, j);
			}
		}
		return true;

	}

	public final void run() {
		while (GameView.running) {
			// 当前时间
			long l1 = SystemClock.uptimeMillis();

			// 按键重复
			if ((this.repeatEnabled)
					&& (this.pendingKey != -1000)
					&& (l1 - this.lastKeyTime > this.repeatDelay)) {
				this.repeatDelay = 200L;
				this.lastKeyTime = l1;
				int i = this.pendingKey;

				if (i != 35)
					if (i != 42)
						if (listener != null)
							listener.onKeyRepeat(i);

			}

			// 绘图
			postInvalidate();
			if (redrawPending) {
				redrawPending = false;
			}

			int m = (int) (SystemClock.uptimeMillis() - l1);

			long l2 = System.currentTimeMillis() / 1000L;
			// 阅读时间
			int timeout = AppSettings.getTimeout();
			if (l2 - lastSaveTime > timeout * 60) {
				ReaderScreen localReaderScreen3 = (ReaderScreen) dataStore
						.getCurrent();
				// No tab yet on the start screen; only the main screen (state 5) pings.
				if (localReaderScreen3 != null && state == 5) {
					state = 11;
					ComicReader.postUserCharge(localReaderScreen3.getTarget(), 0);
				}
				lastSaveTime = l2;
			}

			int k = frameDelay - m;
			try {
				// fps
				if (k > 0)
					Thread.sleep(k);
				else {
					Thread.yield();
				}
			} catch (Exception localException) {
			}

		}

		AComic2.close();
	}
}
