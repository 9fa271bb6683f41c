/*
 * A tab that keeps a stack of scrollable windows, each wrapping the result of a PageLoader load,
 * and paints a loading spinner, the current and previous windows, queued dialogs and a bottom menu
 * bar. Key and pointer input goes to a pending dialog, to the menu or to the current window.
 * Finished loads arrive in onResult, which first branches on GameView's state and then, unless a
 * branch returned, wraps the loader's root in a new window. Keys 2 and 5 step back and forward
 * through the windows with a slide, and menu items open other tabs or close this one depending on
 * depth. windows, windowCount, currentIndex and previousWindow form one shared state that
 * addWindow, removeCurrentWindow and the key handlers keep in step.
 */
package com.DraviVik;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import cn.domob.android.ads.DomobAdView;

import com.MelteVex.AComic2;
import com.MelteVex.AdManager;
import com.MelteVex.R;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import com.casee.adsdk.CaseeAdView;
import com.wooboo.adlib_android.WoobooAdView;

import java.io.File;
import java.util.Vector;

import net.youmi.android.AdView;

public final class ReaderScreen extends DisplayElement implements LoadListener,
		PathListener {
	/**
	 * Bottom menu bar. While it is pressed, onKeyUp sends every key to it, and key 8 runs the item
	 * at selectedIndex, which is 0 to 3.
	 */
	private Navigator menu = new Navigator();
	private String title;
	private String actionTarget;
	private int tabState;
	private boolean loadingFlag;
	private int lastInput;
	/**
	 * Spinner frame from 0 to 7. onPaint advances it once per paint while flipping and wraps it to
	 * 0 after 7.
	 */
	private int flipFrame;
	/**
	 * True while a load is running. It drives the spinner, makes getName return the loading label
	 * and makes isReady return true.
	 */
	private boolean flipping;
	private PageLoader loader;
	/**
	 * Stack of open windows. windowCount mirrors its size through addWindow and
	 * removeCurrentWindow, and currentIndex picks the window shown.
	 */
	private Vector windows;
	/**
	 * Window painted under the current one during a slide; a forward step with key 5 sets it.
	 */
	private ScrollPanel previousWindow;
	private boolean touchActive;
	private int windowCount;
	/**
	 * Queue of PageView dialogs. Only element 0 is painted and receives pointer input.
	 * pendingCount is refreshed to the queue size after a finished dialog is dropped.
	 */
	private Vector dialogs;
	public int pendingCount;
	/**
	 * Any value above 0 makes onPointerUp send the release to the first overlay; setup resets it
	 * to 0.
	 */
	private int dragState;
	private Vector overlays;
	/**
	 * Strip of 31-pixel-wide spinner frames; onPaint shifts it by flipFrame * 31 so one frame
	 * falls inside the clip.
	 */
	private BitmapImage spinnerImage;
	private int currentIndex;
	private boolean animating;
	private static byte[] PNG_SIGNATURE = new byte[] { -119, 80, 78, 71, 13,
			10, 26, 10 };
	private int gestureState;

	/**
	 * filePath becomes the initial title that getName returns. setup then creates an empty window
	 * stack and a PageLoader whose callback is this tab.
	 */
	public ReaderScreen(ChapterStrip chapters, String filePath) {
		super(chapters.getContext());
		title = filePath;
		setup();
	}

	/**
	 * Appends the window unless an equal one is already stacked, then always makes the last window
	 * current, even when the given window was a duplicate. Null is ignored. For example, adding a
	 * third window to two makes windowCount 3 and currentIndex 2.
	 */
	private void addWindow(ScrollPanel window) {
		boolean exist = false;
		if (window == null) {
			return;
		}
		if (windows != null) {
			for (int i = 0; i < windowCount; i++) {
				ScrollPanel existing = (ScrollPanel) windows.elementAt(i);
				if (existing.equals(window)) {
					exist = true;
					break;
				}
			}
			if (!(exist)) {
				windows.addElement(window);
				windowCount++;
			}
		} else {
			windows = new Vector();
			windows.addElement(window);
			windowCount++;
		}

		currentIndex = (windowCount - 1);
	}

	/*
	 * Shows a message dialog
	 */
	public static void showMessageDialog(String title, String message,
			String positiveLabel, String negativeLabel) {

		// The new dialog is not stored, so constructing it is the whole action here.
		new MessageDialog(title, message,
				positiveLabel, negativeLabel);
	}

	/**
	 * Returns the shared static array itself, so a caller that writes into it changes it for every
	 * later caller.
	 */
	public static byte[] getPngSignature() {
		return PNG_SIGNATURE;
	}

	/**
	 * Builds a mode-3 window for the external storage root, makes it the current window and hands
	 * its browser a FileOperation. Passing true preselects entry 0 and uses operation type 11;
	 * passing false leaves the selection at -1 and uses type 1.
	 */
	private void openLocalBrowser(boolean ifExistedBrowser) {
		FileBrowser browser = null;
		int dialogType = 1;
		String title = AppSettings.getMessage(119);

		File file = Environment.getExternalStorageDirectory();

		ScrollPanel layer = new ScrollPanel(this, null);

		layer.setMode(3);
		browser = layer.ensureForm(this);
		browser.markLoaded();

		if (!ifExistedBrowser) {
			browser.selected = -1;
		} else {
			browser.selected = 0;
			dialogType = 11;
		}

		// The title is set as well, so getName shows the browser's label.
		addWindow(layer);
		layer.setLabel(title);
		this.title = title;
		browser.setCommand(new FileOperation(browser, dialogType, file.getPath(), "/"));
	}

	/*
	 * operation 1 scrolls back, -1 scrolls forward, 0 resets the scroll
	 */
	private void scrollWindows(int operation) {
		ScrollPanel window = getLayer();
		// With one window or none there is nothing to slide, so the window is only reset.
		if (windowCount <= 1) {
			if (window != null) {
				window.startScroll(0, 0, 0);
			}
			return;
		}
		if (window != null) {
			// When the current window is the same object as previousWindow, sliding would move one
			// window two ways, so it is only reset.
			if (previousWindow != null && window.equals(previousWindow)) {
				window.startScroll(0, 0, 0);
				return;
			}
		}
		if (window != null) {
			// The current window's second argument and the previous window's third argument carry
			// the view width with opposite signs. On a 320-pixel view, going back (1) passes -320
			// to the current window and 320 to the previous one; going forward (-1) swaps the
			// signs.
			if (operation == 1) {
				window.startScroll(operation, 0 - GameView.getViewWidth(), 0);
			} else if (operation == -1) {
				window.startScroll(operation, GameView.getViewWidth(), 0);
			} else if (operation == 0) {
				window.startScroll(0, 0, operation);
			}
		}
		if (previousWindow != null) {
			if (operation == 1) {
				previousWindow.startScroll(operation, 0, GameView
						.getViewWidth());
			} else if (operation == -1) {
				previousWindow.startScroll(operation, 0, 0 - GameView
						.getViewWidth());
			} else if (operation == 0) {
				previousWindow.startScroll(0, 0, operation);
			}
		}
	}

	/**
	 * Acts only when more than one window is open. It cancels the current window's load, restores
	 * the ad view if that window is the home window, and removes it only when currentIndex is
	 * above 0, so the first window stays.
	 */
	private void removeCurrentWindow() {
		if (windows == null) {
			return;
		}
		if (windowCount > 1) {
			ScrollPanel window = getLayer();
			if (window != null) {
				LoaderThread loader = window.getListener();
				if (loader != null) {
					// Clearing flipping before the cancel stops the spinner and the loading label.
					flipping = false;
					loader.cancel();
				}
				String label = window.getLabel();
				if (label != null) {
					// Closing the window labelled with label 20, which showHomeWindow adds,
					// restores the ad view for the current ad mode: visible when ads are on,
					// otherwise invisible. Mode 0 has no ad view.
					if (label.equals(AppSettings.getLabel(20))) {
						boolean isLogin = AppSettings.isAdsEnabled();
						int mode = AppSettings.getAdMode();
						AdManager ad_manager = AComic2.getAdManager();

						int ad_visibility = isLogin ? View.VISIBLE
								: View.INVISIBLE;
						// Each mode maps to one ad view from AdManager, and a missing view is
						// skipped. Modes outside 0 to 8 match no case and change nothing.
						switch (mode) {
						case 0: {
							break;
						}
						case 1: {
							AdView youmiAdView = ad_manager.getYoumiAdView();
							if (youmiAdView != null) {
								youmiAdView.setVisibility(ad_visibility);
							}
							break;
						}
						case 2: {
							DomobAdView domobAdView = ad_manager
									.getDomobAdView();
							if (domobAdView != null) {
								domobAdView.setVisibility(ad_visibility);
							}
							break;
						}
						case 6: {
							com.madhouse.android.ads.AdView madhouseAdView = ad_manager
									.getMadhouseAdView();
							if (madhouseAdView != null) {
								madhouseAdView.setVisibility(ad_visibility);
							}
							break;
						}
						case 3: {
							WoobooAdView woobooAdView = ad_manager
									.getWoobooAdView();
							if (woobooAdView != null) {
								woobooAdView.setVisibility(ad_visibility);
							}
							break;
						}
						case 4: {
							com.wiyun.ad.AdView wyAdView = ad_manager
									.getWiyunAdView();
							if (wyAdView != null) {
								wyAdView.setVisibility(ad_visibility);
							}
							break;
						}
						case 5: {
							CaseeAdView caseeAdView = ad_manager
									.getCaseeAdView();
							if (caseeAdView != null) {
								caseeAdView.setVisibility(ad_visibility);
							}
							break;
						}
						case 7: {
							// EnergySource holds no view: a_2.c shows its ad, a_2.d hides it.
							if (isLogin) {
								com.energysource.szj.embeded.a_2.c();
							} else {
								com.energysource.szj.embeded.a_2.d();
							}
							break;
						}
						case 8: {
							com.google.ads.AdView googleAdView = ad_manager
									.getGoogleAdView();
							if (googleAdView != null) {
								googleAdView.setVisibility(ad_visibility);
							}
							break;
						}
						}
					}
				}
			}

			if (currentIndex > 0 && currentIndex < windows.size()) {
				windows.removeElementAt(currentIndex);
				windowCount--;
				currentIndex--;
				if (currentIndex < 0) {
					currentIndex = (windowCount - 1);
				}
				// For example, removing index 3 of four windows leaves currentIndex 2, windowCount
				// 3 and previousWindow at index 1. Removing index 2 leaves currentIndex 1 and
				// previousWindow null.
				if (currentIndex > 1) {
					previousWindow = (ScrollPanel) windows
							.elementAt(currentIndex - 1);
				} else {
					previousWindow = null;
				}
			}
		}
	}

	@Override
	public final void setup() {
		tabState = 0;
		dragState = 0;
		pendingCount = 0;
		animating = true;
		gestureState = 0;
		loadingFlag = false;
		touchActive = false;
		windows = new Vector();
		windowCount = 0;
		depth = 1;
		menu.setPressed(false);

		spinnerImage = Utils.loadImage(R.drawable.i33);

		// A new loader with this tab as callback, so its results come back through onResult.
		loader = new PageLoader();
		loader.setCallback(this);
	}

	@Override
	public final void onEvent(byte eventType, int eventCode) {
		// lastInput keeps eventCode for every event type, including types the switch ignores.
		lastInput = eventCode;
		// 16 starts the loading animation, 112 stops it
		switch (eventType) {
		case 16:
			flipping = true;
			flipFrame = 0;
			break;
		case 112:
			flipping = false;
			flipFrame = 0;
			break;
		}
	}

	@Override
	public final void onKeyDown(int keyCode) {
		// Only the current window sees key-downs; the menu and window switching react to key-ups.
		ScrollPanel window = getLayer();
		if (window != null) {
			window.onKeyDown(keyCode);
		}
	}

	@Override
	public final void onPathChosen(String path) {
		ReaderScreen page = null;
		ChapterStrip chapters = GameView.getDataStore();
		boolean alreadyExists = true;
		if (!(chapters.hasItem(AppSettings.getMessage(119)))) {
			page = new ReaderScreen(chapters, AppSettings.getMessage(119));
			page.actionTarget = null;
			page.setDepth(4);
			chapters.addItem(page);
			chapters.selectLast();
			alreadyExists = false;
		} else {
			chapters.selectByName(AppSettings.getMessage(119));
			page = ((ReaderScreen) (chapters.getSelected()));
		}
		if (page != null) {
			page.openLocalBrowser(alreadyExists);
			if (!alreadyExists) {
				page.setEnabled(true);
			}
		}
	}

	@Override
	public final void onResult(String path, LoaderThread loader) {
		// State 3 hands AdManager to the UI thread. The finally block then selects the first tab,
		// enables it and moves to state 5, even if the ad step threw.
		if (GameView.getState() == 3) {
			try {
				Activity activity = AComic2.getActivity();
				activity.runOnUiThread(AComic2.getAdManager());
			} catch (Exception e) {
			} finally {
				GameView.getDataStore().selectIndex(0);
				DisplayElement element = GameView.getDataStore().getSelected();
				if (element != null) {
					element.setEnabled(true);
				}

				GameView.setState(5);
				GameView.setListener(GameView.getDataStore());
			}
		} else if (GameView.getState() == 6) {
			ConfigLoader.loadLoginWithNick(loader.getInput());
			GameView.stop();
			return;
		} else if (GameView.getState() == 11) {
			GameView.setState(5);
			if (loader.getElementCount() <= 0) {
				return;
			}
		} else if (GameView.getState() == 12) {
			GameView.setState(5);
			if (loader.getElementCount() > 0) {
				AppSettings.setChapterCount(0);
				AppSettings.setSavePath(null);
			} else {
				if (AppSettings.getChapterCount() == 1) {
					GameView.setListener(new ComicReader(AppSettings
							.getSavePath(), "", null, 0));
					return;
				} else if (AppSettings.getChapterCount() == 2) {
					ChapterStrip chapters = GameView.getDataStore();
					DisplayElement currentPage = chapters
							.findItem(AppSettings.getMessage(46));
					String[] infos = AppSettings.getDownloadInfo(AppSettings
							.getSavePath());
					if (currentPage == null) {
						currentPage = new DownloadPage(chapters, AppSettings
								.getSavePath(), AppSettings.getMessage(46));
						chapters.addItem(currentPage);
					} else {
						currentPage.setup();
					}
					chapters.selectLast();
					ServerApi.downloadFile(currentPage.getTarget(), "?id="
							+ AppSettings.getSavePath() + "&" + "os" + "="
							+ infos[0]);

					AppSettings.setRootDir("?id=" + AppSettings.getSavePath()
							+ "&" + "os" + "=" + infos[0]);

				}

				return;
			}
		} else if (GameView.getState() == 13) {
			GameView.setState(5);
			flipping = false;
			if (loader.getElementCount() <= 0) {
				GameView.setState(15);
				ServerApi.getBoard(this.loader);
				return;
			}
		} else if (GameView.getState() == 14) {
			GameView.setState(5);
			flipping = false;
			ConfigLoader.loadResource(loader.getInput());
			return;
		} else if (GameView.getState() == 15) {
			GameView.setState(5);
			if (windows != null && windowCount > 0) {
				windows.removeAllElements();
				windowCount = 0;
				currentIndex = 0;
				System.gc();
			}
		}
		// this.loader is the tab's own loader, which differs from the loader parameter that
		// delivered this result.
		String url = AppSettings.getCurrentTitle();
		if (url != null && !url.equals("")) {
			if (getLayer() != null) {
				title = AppSettings.getMessage(134);
			}
			this.loader.reload(url);
		}
		if (loader != null && loader.getLoadMode() < 3) {
			ScrollPanel window = null;
			String message = null;
			String baseUrl = "";
			window = new ScrollPanel(this, loader.getRoot());
			window.setListener(loader);
			if (loader.getPending() == null) {
				window.requestScrollReset();
			}

			addWindow(window);
			if (!(window.done)) {
				window.layout();
			}
			// The label is the loader's title. When the title is null it is message 134 if a
			// reload url was set, otherwise message 136; when the title is empty it is label 88.
			message = loader.getTitle();
			if (message == null) {
				if (url != null && !url.equals("")) {
					message = AppSettings.getMessage(134);
				} else {
					message = AppSettings.getMessage(136);
				}
			} else if (message.equals("")) {
				message = AppSettings.getLabel(88);
			} else {
				message = loader.getTitle();
			}
			window.setLabel(message);
			this.title = message;
			// The base url is the host of this tab's connector. If that host is null or empty, or
			// there is no connector, the path argument is used instead.
			if (this.loader != null && this.loader.connector != null) {
				baseUrl = this.loader.connector.getBaseHost();
			}

			if (baseUrl != null && (baseUrl == null || !baseUrl.equals(""))) {
				window.setBaseUrl(baseUrl);
			} else {
				window.setBaseUrl(path);
			}

			window.enableDrag();
		}
	}

	@Override
	public final void onActivate(boolean isActive) {
	}

	@Override
	public final void onPointerDown(int x, int y) {
		ScrollPanel window = getLayer();
		touchActive = false;
		if (pendingCount > 0) {
			PageView dialog = (PageView) dialogs.elementAt(0);
			if (dialog != null) {
				dialog.onPointerDown(x, y);
			}
		} else {
			if (window != null) {
				window.pointerReleased(x, y);
			}
		}
	}

	@Override
	public final void onPaint(Graphics graphics) {
		// deltaY is the top bar height, one item plus spacing. The value of GameView.getFps()
		// serves as the bottom bar height. Window clips span between the two bars.
		int deltaY = GameView.getItemHeight() + GameView.getItemSpacing();
		int bottomBarHeight = GameView.getFps();

		ScrollPanel activeWindow = getLayer();

		int space = GameView.getItemHeight() + GameView.getItemSpacing();

		if (flipping && GameView.getState() != 6
				&& GameView.getState() != 11) {
			flipFrame++;
			if (flipFrame > 7) {
				flipFrame = 0;
			}
			// The 31x31 clip at x 3 shows one frame of the strip. Its y, (space - 31) / 2 + 1,
			// centres the frame in the top bar; for example, space 41 gives y 6.
			graphics.setClipRect(3, ((space - 31) / 2 + 1), 31, 31);

			if (spinnerImage != null) {
				graphics.drawImage(spinnerImage, 3 - (flipFrame * 31),
						((space - 31) / 2 + 1));
			}
			graphics.setClipRect(0, 0, GameView.getViewWidth(), GameView
					.getViewHeight());
		} else {
			BitmapImage startImg = AppSettings.getImage(R.drawable.i1);
			if (startImg != null) {
				graphics.drawImage(startImg, 3,
						((space - 31) / 2 + 1));
			}
		}

		if (activeWindow != null) {
			if (previousWindow != null) {
				int previous_scroll_x = previousWindow.getScrollX();
				// Each window is clipped from its own scroll x, so it is hidden while it slides in
				// from outside the view.
				graphics.setClipRect(previous_scroll_x, deltaY, GameView
						.getViewWidth(), GameView.getViewHeight() - deltaY
						- bottomBarHeight);
				previousWindow.onPaint(graphics);
			}
			int scroll_x = activeWindow.getScrollX();
			graphics.setClipRect(scroll_x, deltaY, GameView.getViewWidth(),
					GameView.getViewHeight() - deltaY - bottomBarHeight);
			activeWindow.onPaint(graphics);
			graphics.setClipRect(0, 0, GameView.getViewWidth(), GameView
					.getViewHeight());
		}

		if (dialogs != null && dialogs.size() > 0
				&& dialogs.elementAt(0) != null) {
			PageView dialog = (PageView) dialogs.elementAt(0);
			if (!(dialog.finished)) {
				dialog.onPaint(graphics);
			} else if (pendingCount > 0) {
				dialogs.removeElementAt(0);
				pendingCount = dialogs.size();
			}
		}

		if (overlays != null && overlays.size() > 0
				&& overlays.elementAt(0) != null) {
			final MessageDialog dialog = (MessageDialog) overlays.elementAt(0);
			dialog.onPaint(graphics);
		}

		if (menu != null) {
			menu.onPaint(graphics);
		}
	}

	@Override
	public final void onKeyUp(int keyCode) {
		ReaderScreen page = null;
		ScrollPanel window = getLayer();

		if (GameView.softLeftHeld || GameView.softRightHeld) {
			menu.setPressed(true);
			setEnabled(false);
			if (GameView.softLeftHeld) {
				menu.selectedIndex = 0;
			}
			if (GameView.softRightHeld) {
				menu.selectedIndex = 3;
			}
		}

		if (keyCode == 1 || keyCode == 6) {
			menu.setPressed(false);
		}

		if (menu.isPressed()) {
			menu.onKeyUp(keyCode);
			if (keyCode == 8) {
				ChapterStrip chapters = GameView.getDataStore();
				// For depth 3 or less, item 0 cancels a running load, or calls reload with null
				// when nothing is loading. Item 1 opens or reuses the "Go" tab. Item 2 opens the
				// browser tab. Item 3 logs out when this tab is current, otherwise removes it.
				if (depth <= 3) {
					if (menu.selectedIndex == 0) {
						if (isReady()) {
							PageLoader loader = getTarget();
							if (loader != null) {
								loader.cancel();
							}
							onRelease();
						} else {
							PageLoader loader = getTarget();
							loader.reload((String) null);
						}
						menu.setPressed(false);
					} else if (menu.selectedIndex == 1) {
						menu.setPressed(false);

						if (!(chapters.hasItem("Go"))) {
							page = new ReaderScreen(chapters, "Go");
							page.actionTarget = "Go.action";
							page.setDepth(2);
							page.setEnabled(true);
							chapters.addItem(page);
							page.onReset();
							chapters.selectLast();

						} else {
							chapters.selectByName("Go");
							page = ((ReaderScreen) (chapters.findItem("Go")));
							page.setEnabled(true);
						}

					} else if (menu.selectedIndex == 2) {
						menu.setPressed(false);
						ReaderScreen browserPage = null;
						if (!(chapters.hasItem(AppSettings.getMessage(119)))) {
							browserPage = new ReaderScreen(chapters, AppSettings
									.getMessage(119));
							browserPage.actionTarget = null;
							browserPage.setDepth(4);
							chapters.addItem(browserPage);
							chapters.selectLast();
						} else {
							chapters.selectByName(AppSettings
									.getMessage(119));
							browserPage = ((ReaderScreen) (chapters.getSelected()));
						}
						if (browserPage != null) {
							browserPage.openLocalBrowser(false);
							browserPage.setEnabled(true);
						}
					} else if (menu.selectedIndex == 3) {
						DisplayElement element = chapters.getCurrent();
						if (element == this) {
							GameView.setState(6);
							ServerApi.sendLogout(element.getTarget());
						} else {
							chapters.removeItem(this);
							System.gc();
						}
					}
				} else if (depth == 4) {
					if (menu.selectedIndex == 0) {
						String name = FileOperation.getCurrentPath();
						menu.setPressed(false);
						if (name != null) {
							if (name.equalsIgnoreCase("/")) {
								showMessageDialog(
										AppSettings.getMessage(80),
										AppSettings.getLabel(89),
										AppSettings.getLabel(21),
										null);
							} else {
								AppSettings.saveDeviceId(name);
								showMessageDialog(
										AppSettings.getMessage(80),
										AppSettings.getLabel(85),
										AppSettings.getLabel(21),
										null);

							}

						}
					} else if (menu.selectedIndex == 1) {
						ScrollPanel win = getLayer();
						FileBrowser browser = win.getForm();
						String path = FileOperation.getCurrentPath();
						menu.setPressed(false);
						if (path != null) {
							if (path.equalsIgnoreCase("/")) {
								showMessageDialog(AppSettings.getMessage(80),
										AppSettings.getLabel(104),
										AppSettings.getLabel(21),
										null);

							} else {
								Activity activity = AComic2.getActivity();
								Intent intent = new Intent();
								intent.setClass(AComic2.getAppContext(),
										JCreateDir.class);

								activity.startActivityForResult(intent, 1);

								JCreateDir.setOwner(browser);
							}
						}
					} else if (menu.selectedIndex == 2) {
						ScrollPanel win = getLayer();
						FileBrowser browser = win.getForm();
						menu.setPressed(false);
						if (browser != null) {
							FileEntry entry = browser.getSelected();
							new FileOperation(browser, 6,
									FileOperation.getCurrentPath(),
									entry.name);
						}
					} else if (menu.selectedIndex == 3) {
						menu.setPressed(false);
						chapters.removeItem(this);
						int index = chapters.getPreviousIndex();
						chapters.selectIndex(index);
						System.gc();
					}
				}
			}
			return;
		}

		// Key 2 goes back and removes the current window. Key 5 goes forward and wraps from the
		// last window to the first; for example, with three windows at index 2 it moves to index
		// 0.
		if (keyCode == 2 || keyCode == 5) {
			int startIndex = currentIndex;
			String title = null;
			if (keyCode == 2) {
				removeCurrentWindow();
				scrollWindows(1);
			} else if (keyCode == 5) {
				previousWindow = getLayer();
				currentIndex++;
				if (currentIndex > (windowCount - 1)) {
					currentIndex = 0;
				}
				scrollWindows(-1);
			}
			// The title follows the newly shown window only when the index actually changed.
			if (startIndex != currentIndex) {
				ScrollPanel newWindow = getLayer();
				if (newWindow != null) {
					title = newWindow.getLabel();
					this.title = title;
				}

			}
		} else {
			if (window != null) {
				window.onKeyUp(keyCode);
			}
		}
	}

	/**
	 * Points this tab's loader at its own page, baseUrl + its action.
	 */
	public final PageLoader getPageRequest() {
		// The url is rebuilt from ServerApi.baseUrl on every call, so a changed base takes effect.
		loader.currentUrl = ServerApi.baseUrl + actionTarget;
		return loader;
	}

	public final void setActionTarget(String actionTarget) {
		this.actionTarget = actionTarget;
	}

	@Override
	public final void onPointerUp(int x, int y) {
		ScrollPanel window = getLayer();
		if (touchActive) {
			touchActive = false;
		}
		boolean clickHandled = dragState > 0;
		if (clickHandled) {
			MessageDialog dialog = (MessageDialog) overlays.elementAt(0);
			if (dialog != null) {
				dialog.onPointerUp(x, y);
			}
			onKeyUp(0);
			return;
		}
		// touch inside the bottom bar
		if (y > GameView.getViewHeight() - 25
				&& y < GameView.getViewHeight()) {
			int tabOffset;
			int tabWidth;
			if (GameView.getViewWidth() > 220) {
				tabWidth = 50;
			} else {
				tabWidth = 30;
			}
			tabOffset = (GameView.getViewWidth() - tabWidth * 4) / 2;
			tabOffset = tabOffset + (tabWidth - 24) / 2;
			if (!menu.isPressed()) {
				menu.setPressed(true);
				for (int i = 0; i <= 4; i++) {
					if (x > i * tabWidth + tabOffset && x < (i + 1) * tabWidth + tabOffset) {
						menu.selectedIndex = i;
						break;
					}
				}
			} else {
				int i = 0;
				for (i = 0; i <= 4; i++) {
					if (x > i * tabWidth + tabOffset && x < (i + 1) * tabWidth + tabOffset) {
						break;
					}
				}
				// A tap that matches no tab leaves i at 5, and a tap on tab 4 also fails this
				// test, so both are ignored. Tapping the selected tab again runs it; tapping
				// another tab moves the selection.
				if (i <= 3) {
					if (menu.selectedIndex == i) {
						onKeyUp(8);
					} else {
						onKeyUp(0);
						menu.selectedIndex = i;
					}
				}
			}
		} else {
			menu.setPressed(false);
			// A touch outside the bar releases the menu, and the window gets pointerPressed.
			if (window != null) {
				window.pointerPressed(x, y);
			}
		}
	}

	@Override
	public final void onKeyRepeat(int keyCode) {
		// Repeats act exactly like key-ups, including menu actions on key 8.
		onKeyUp(keyCode);
	}

	@Override
	public final void onPointerMove(int x, int y) {
		ScrollPanel window = getLayer();
		touchActive = true;
		if (pendingCount > 0) {
			PageView dialog = (PageView) dialogs.elementAt(0);
			if (dialog != null) {
				dialog.onPointerMove(x, y);
			}
		} else {
			if (window != null) {
				window.pointerDragged(x, y);
			}
		}
	}

	@Override
	public final PageLoader getTarget() {
		return loader;
	}

	@Override
	public final String getName() {
		String message = "";
		if (flipping) {
			if (GameView.getState() != 6
					&& GameView.getState() != 11) {
				message = AppSettings.getLabel(121);
			} else {
				message = title;
			}
		} else {
			message = title;
		}
		return message;
	}

	/*
	 * Loads the action target while no window is open
	 */
	@Override
	public final void onReset() {
		// Loads only before any window exists, once GameView's state is 5 or more, and when
		// baseUrl and actionTarget are both non-empty. Tabs with a null actionTarget, such as the
		// browser tab, never load here.
		if (windowCount <= 0
				&& GameView.getState() >= 5) {
			if (ServerApi.baseUrl != null && !(ServerApi.baseUrl.equals(""))
					&& actionTarget != null && !(actionTarget.equals(""))) {
				loader.startLoad(ServerApi.baseUrl + actionTarget,
						"GET", 1, null, null);
				// Resetting the callback makes the result come back to this tab's onResult.
				loader.setCallback(this);
			}
		}
	}

	@Override
	public final void onUpdate() {
		// Drops this tab's loader reference and empties the window list.
		loader = null;
		if (windows != null) {
			windows.removeAllElements();
		}
	}

	@Override
	public final ScrollPanel getLayer() {
		if (windows != null && windowCount > 0) {
			// The modulo keeps the index inside the stack if currentIndex has run past
			// windowCount. With no windows the result is null.
			return (ScrollPanel) windows.elementAt(currentIndex % windowCount);
		}
		return null;
	}

	@Override
	public final void onDone() {
		flipping = false;
	}

	@Override
	public final boolean isReady() {
		// Menu item 0 uses this to choose between cancelling a load and reloading.
		return flipping;
	}

	@Override
	public final void onRelease() {
		flipping = false;
	}

	public final void resumeCurrentWindow() {
		// Same steps as key 2: drop the current window and slide back, then take the new window's
		// label as the title.
		removeCurrentWindow();
		scrollWindows(1);
		String label = getLayer().getLabel();
		if (label != null) {
			title = label;
		}
	}

	public final void clearPreviousWindow() {
		getLayer();
		// With no previous window, painting shows only the current one and scrollWindows moves
		// only that one.
		previousWindow = null;
	}

	/*
	 * Adds a window in display mode 2 and makes it the current one
	 */
	public final void showHomeWindow() {
		// removeCurrentWindow compares window labels with label 20 to restore the ad view when
		// this window closes.
		final String title = AppSettings.getLabel(20);
		ScrollPanel window = new ScrollPanel(this, null);
		window.setMode(2);
		// The returned menu is not kept; the call is made for its effect on the window.
		window.getMenu();
		addWindow(window);
		window.setLabel(title);
		this.title = title;
	}
}
