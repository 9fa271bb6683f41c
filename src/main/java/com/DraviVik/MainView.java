/*
 * Drives start-up with a splash and progress screen that requests the server config, then
 * registers or logs in, and finally asks for the current reader screen's page. Progress is kept in
 * GameView's numeric state: negative while starting, 0 awaiting config, 1 after sendRegister, 2
 * after sendLogin, 3 after login succeeds; onResult reads that state to decide what each
 * PageLoader reply means and which request comes next. On a first run a LoginScreen is created,
 * and while it is open drawing and pointer input go to it. Softkey flags set on GameView are
 * consumed in onPaint and onKeyUp.
 */
package com.DraviVik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.MelteVex.AComic2;
import com.MelteVex.R;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;

public final class MainView extends View implements LoadListener, InputListener {
    private static LoginScreen loginScreen;
    private static PageLoader pageLoader;
    public static String statusMessage = null;
    /**
     * Private and never reset, and incremented by both onResult and onDone, so at most two init
     * retries happen in total across all MainView instances.
     */
    private static int retryCount = 0;
    private BitmapImage logoImage = null;
    private BitmapImage splashImage = null;
    /**
     * Frames counted in state 0 on a first run after the config loads; registration starts
     * automatically past 120.
     */
    private int autoRegisterTicks = 0;
    /**
     * Slider x relative to the bar's left edge, moved 4 px per frame.
     */
    private int barOffset = 0;
    private boolean movingRight;
    /**
     * Two thirds of the view width; 240 px gives 160.
     */
    private final int barWidth;
    private String loginText = AppSettings.getLabel(66);
    private final int barHeight;
    private final int sliderWidth;
    /**
     * Softkey hit boxes as {left, top, right, bottom}, filled in the constructor and tested with
     * strict inequalities in onPointerUp.
     */
    private int[] leftSoftkeyArea = new int[4];
    private int[] rightSoftkeyArea = new int[4];
    /**
     * Frames drawn since construction; the splash phase lasts 40.
     */
    private int frameCount;
    /**
     * Set once the config reply parses; enables the first-run auto-register timer and hint.
     */
    private boolean configLoaded;

    public MainView(Context context) {
        super(context);
        this.barWidth = (GameView.getViewWidth() * 2) / 3;
        this.barHeight = 16;
        this.sliderWidth = 25;
        this.autoRegisterTicks = 0;
        this.movingRight = true;
        this.configLoaded = false;
        this.frameCount = 0;
        if (this.logoImage == null) {
            this.logoImage = AppSettings.getImage(R.drawable.i32);
        }
        pageLoader = new PageLoader();
        pageLoader.setCallback(this);
        GameView.setState(-2);
        // The login screen exists only on first run. On later runs loginScreen is null, also when
        // the activity starts again in the same process, so the touch and key code checks it
        // before use.
        loginScreen = null;
        if (AppSettings.firstRun) {
            statusMessage = AppSettings.getLabel(83);
            loginScreen = new LoginScreen();
            // finished set to true means the login box is not shown yet; the user opens it with
            // the left softkey.
            loginScreen.finished = true;
            LoginScreen.computeLayout();
        }
        GameView.setState(-1);
        // A reply arriving while the state is negative matches no branch in onResult and is
        // ignored; onPaint sets state 0 and sends the init again after 40 frames.
        ServerApi.sendInit(pageLoader, null);
        // Runs after the first-run setup, so it replaces the status text set there.
        if (AppSettings.getNetworkType() == 1) {
            statusMessage = AppSettings.getLabel(83);
        } else if (AppSettings.getNetworkType() == 2) {
            statusMessage = AppSettings.getLabel(91);
        } else {
            statusMessage = AppSettings.getLabel(67);
        }
        // Softkey boxes are label 45's width plus 10 wide and baseSize + 2 tall at the bottom
        // corners; a 50 px label on 240x320 with baseSize 16 gives a left box 0..60 by 302..320
        // and a right box 180..240.
        int optionStringWidth = Utils.stringWidth(AppSettings.getLabel(45));
        int softkeyTop = GameView.baseSize + 2;
        this.leftSoftkeyArea[0] = 0;
        this.leftSoftkeyArea[1] = GameView.getViewHeight() - softkeyTop;
        this.leftSoftkeyArea[2] = optionStringWidth + 10;
        this.leftSoftkeyArea[3] = GameView.getViewHeight();
        this.rightSoftkeyArea[0] = (GameView.getViewWidth() - optionStringWidth) - 10;
        this.rightSoftkeyArea[1] = GameView.getViewHeight() - softkeyTop;
        this.rightSoftkeyArea[2] = GameView.getViewWidth();
        this.rightSoftkeyArea[3] = GameView.getViewHeight();
    }

    public static PageLoader getPageLoader() {
        return pageLoader;
    }

    @Override
    public final void onResult(String url, LoaderThread result) {
        if (GameView.getState() == 0) {
            if (ConfigLoader.loadConfig(result.getInput())) {
                this.configLoaded = true;
                ConfigLoader.serverHost = null;
                if (loginScreen == null || loginScreen.finished) {
                    if (AppSettings.userId == null || AppSettings.userId.equals("") || AppSettings.password == null || AppSettings.password.equals("")) {
                        if (!AppSettings.firstRun) {
                            GameView.setState(1);
                            ServerApi.sendRegister(pageLoader);
                        }
                    } else {
                        GameView.setState(2);
                        ServerApi.sendLogin(pageLoader, "1");
                    }
                }
            } else {
                if (++retryCount < 3) {
                    if (ConfigLoader.goUrl == null || ConfigLoader.goUrl.equals("")) {
                        ServerApi.sendInit(pageLoader, null);
                    } else {
                        String query = null;
                        int index = ConfigLoader.goUrl.indexOf("?");
                        // Both go-URL branches reset the state to -1, so replies are ignored until
                        // onPaint sets 0 again; the empty go-URL branch keeps state 0.
                        GameView.setState(-1);
                        if (index >= 0) {
                            query = ConfigLoader.goUrl.substring(index).trim();
                            ServerApi.sendInit(pageLoader, query);
                            return;
                        }
                        ServerApi.sendInit(pageLoader, null);
                    }
                }
            }
        } else if (GameView.getState() == 1) {
            // A successful registration goes straight to login; a failure opens the login box for
            // manual entry.
            if (ConfigLoader.loadLogin(result.getInput())) {
                GameView.setState(2);
                ServerApi.sendLogin(pageLoader, "1");
                return;
            }
            if (loginScreen != null)
                loginScreen.finished = false;
        } else if (GameView.getState() != 2) {
        } else {
            // After login the state becomes 3, and the current reader screen, if any, has its page
            // request sent.
            if (ConfigLoader.loadLoginWithNick(result.getInput())) {
                GameView.setState(3);
                ReaderScreen currentReaderScreen = (ReaderScreen) GameView.getDataStore().getCurrent();
                if (currentReaderScreen != null) {
                    ServerApi.sendPageRequest(currentReaderScreen.getPageRequest());
                }
            } else if (loginScreen != null) {
                loginScreen.finished = false;
            }
        }
    }

    @Override
    public final void onDone() {
        if (++retryCount < 3 && GameView.getState() == 0) {
            GameView.setState(-1);
            ServerApi.sendInit(pageLoader, null);
        }
    }

    @Override
    public final void onEvent(byte eventCode, int eventData) {
    }

    @Override
    public final void onPaint(Graphics g) {
        // Softkey flags are acted on here only while the login box is open: left logs in and right
        // registers, each closing the box first, while exit launches JChanges with request code 1.
        if (loginScreen != null && !loginScreen.finished) {
            if (GameView.softLeftHeld) {
                GameView.softLeftHeld = false;
                loginScreen.finished = true;
                GameView.setState(2);
                ServerApi.sendLogin(pageLoader, "1");
            } else if (GameView.softRightHeld) {
                GameView.softRightHeld = false;
                loginScreen.finished = true;
                GameView.setState(1);
                ServerApi.sendRegister(pageLoader);
            } else if (GameView.exitHeld) {
                GameView.exitHeld = false;
                Activity context = AComic2.getActivity();
                Intent intent = new Intent();
                intent.setClass(AComic2.getAppContext(), JChanges.class);
                context.startActivityForResult(intent, 1);
            }
        }
        this.frameCount++;
        // For the first 40 frames only the splash image is drawn, if set; from frame 41 on, while
        // the state stays negative, each frame sets state 0 and resends the init.
        if (GameView.getState() < 0) {
            if (this.frameCount > 40) {
                GameView.setState(0);
                ServerApi.sendInit(pageLoader, null);
            } else if (this.splashImage != null) {
                g.drawImage(this.splashImage, (GameView.getViewWidth() - this.splashImage.getWidth()) / 2, (GameView.getViewHeight() - this.splashImage.getHeight()) / 2);
            }
        } else {
            if (AppSettings.firstRun && GameView.getState() == 0 && this.configLoaded) {
                // The post-increment lets the check pass on the 122nd qualifying frame, when the
                // counter held 121; clearing firstRun keeps registration from starting twice.
                if (this.autoRegisterTicks++ > 120) {
                    GameView.setState(1);
                    ServerApi.sendRegister(pageLoader);
                    AppSettings.firstRun = false;
                }
            }
            g.resetTypeface();
            g.setColor(0);
            g.fillRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
            if (loginScreen == null || loginScreen.finished) {
                // The logo's y is 2*logoOffset + H/4 - 15. For example, 240x320 gives -30 + 80 -
                // 15 = 35.
                int logoOffset = GameView.getViewWidth() <= 176 ? -20 : -15;
                if (this.logoImage != null) {
                    g.drawImage(this.logoImage, (GameView.getViewWidth() - this.logoImage.getWidth()) / 2, logoOffset + (((GameView.getViewHeight() / 4) + logoOffset) - 15));
                }
                if (this.movingRight) {
                    this.barOffset += 4;
                } else {
                    this.barOffset -= 4;
                }
                // Centres the bar: a 240 px view gives (240 - 160) / 2 = 40.
                int barLeft = (GameView.getViewWidth() - this.barWidth) / 2;
                int barTop;
                // barTop is the height minus 52 to 100 by size band: 208 gives 156, 320 gives 240,
                // 480 gives 380.
                if (GameView.getViewHeight() <= 220) {
                    barTop = (((GameView.getViewHeight() - 20) - 20) - 20) + 8;
                } else if (GameView.getViewHeight() <= 320) {
                    barTop = (((GameView.getViewHeight() - 20) - 20) - 20) - 20;
                } else if (GameView.getViewHeight() <= 360) {
                    barTop = ((((GameView.getViewHeight() - 20) - 20) - 20) - 20) - 10;
                } else {
                    barTop = ((((GameView.getViewHeight() - 20) - 20) - 20) - 20) - 20;
                }
                g.setColor(AppSettings.getThemeColor(0));
                if (GameView.getState() <= 0) {
                    // Every state's label gets its x from loginText's width, whichever label is
                    // drawn.
                    g.drawString(AppSettings.getLabel(114), (GameView.getViewWidth() - Utils.stringWidth(this.loginText)) / 2, (barTop - GameView.baseSize) - 3, 20);
                } else if (GameView.getState() == 1) {
                    g.drawString(AppSettings.getLabel(115), (GameView.getViewWidth() - Utils.stringWidth(this.loginText)) / 2, (barTop - GameView.baseSize) - 3, 20);
                } else if (GameView.getState() == 2) {
                    g.drawString(this.loginText, (GameView.getViewWidth() - Utils.stringWidth(this.loginText)) / 2, (barTop - GameView.baseSize) - 3, 20);
                } else if (GameView.getState() >= 3) {
                    g.drawString(AppSettings.getLabel(118), (GameView.getViewWidth() - Utils.stringWidth(this.loginText)) / 2, (barTop - GameView.baseSize) - 3, 20);
                }
                g.setClipRect(barLeft - 1, barTop - 1, this.barWidth + 2, this.barHeight + 2);
                g.setColor(AppSettings.getThemeColor(1));
                g.drawFrame(barLeft, barTop, this.barWidth, this.barHeight);
                // bounce the slider between the ends of the progress bar
                if (this.barOffset + barLeft + this.sliderWidth > GameView.getViewWidth() - barLeft) {
                    this.movingRight = !this.movingRight;
                    this.barOffset -= 8;
                } else if (this.barOffset < 0) {
                    this.movingRight = !this.movingRight;
                    this.barOffset += 8;
                }
                // Second guard: an offset at or below 0 becomes 2, and one past barWidth -
                // sliderWidth becomes 2 less than that limit.
                if (this.barOffset <= 0) {
                    this.barOffset = 2;
                } else if (this.barOffset > (this.barWidth - this.sliderWidth) - 0) {
                    this.barOffset = (this.barWidth - this.sliderWidth) - 2;
                }
                int fillColor = AppSettings.getThemeColor(3);
                int edgeColor = AppSettings.getThemeColor(4);
                // The gradient type, 5 or 6, follows the direction of travel. The slider is inset 2
                // px top and bottom, giving 16 - 4 = 12 px of height.
                if (this.movingRight) {
                    AppSettings.drawGradient(g, 5, fillColor, edgeColor, barLeft + this.barOffset, (barLeft + this.barOffset) + this.sliderWidth, barTop + 2, (barTop + 2) + ((this.barHeight - 0) - 4));
                } else {
                    AppSettings.drawGradient(g, 6, fillColor, edgeColor, barLeft + this.barOffset, (barLeft + this.barOffset) + this.sliderWidth, barTop + 2, (barTop + 2) + ((this.barHeight - 0) - 4));
                }
                g.setClipRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
                g.resetTypeface();
                g.setColor(AppSettings.getThemeColor(0));
                if (statusMessage != null) {
                    // Drawn at barTop + 21, 7 px below the slider's bottom at barTop + 14.
                    g.drawString(statusMessage, (GameView.getViewWidth() - Utils.stringWidth(statusMessage)) / 2, (((barTop + 2) + (this.barHeight - 0)) - 4) + 5 + 2, 20);
                }
                if (AppSettings.firstRun && GameView.getState() <= 0 && this.configLoaded) {
                    // First-run hint at the bottom left while waiting for auto-registration.
                    g.drawString(AppSettings.getLabel(113), 2, (GameView.getViewHeight() - GameView.baseSize) - 2, 20);
                }
                // The bottom-right label's x is the width minus twice languageCode minus 2.
                g.drawString(AppSettings.getLabel(59), (GameView.getViewWidth() - (GameView.languageCode * 2)) - 2, (GameView.getViewHeight() - GameView.baseSize) - 2, 20);
                return;
            }
            // Reaching here means the login box is open, so the first-run timer and hint are
            // turned off.
            AppSettings.firstRun = false;
            loginScreen.onPaint(g);
            // The status line stays below the box, so a refused login shows the server's reason.
            if (statusMessage != null) {
                g.setColor(AppSettings.getThemeColor(0));
                g.drawString(statusMessage, (GameView.getViewWidth() - Utils.stringWidth(statusMessage)) / 2, GameView.getViewHeight() - GameView.baseSize * 3, 20);
            }
        }
    }

    @Override
    public final void onActivate(boolean pressed) {
    }

    @Override
    public final void onPointerDown(int x, int y) {
        // Pointer presses reach the login box only while it is open.
        if (loginScreen != null && !loginScreen.finished) {
            loginScreen.onPointerDown(x, y);
        }
    }

    @Override
    public final void onPointerUp(int x, int y) {
        // With the box closed, a release strictly inside the left softkey box opens it and ends
        // first-run mode, and one inside the right box stops GameView; with the box open, the
        // release goes to the box, which is then reset.
        if (loginScreen == null || loginScreen.finished) {
            boolean inside;
            if (x <= this.leftSoftkeyArea[0] || x >= this.leftSoftkeyArea[2] || y <= this.leftSoftkeyArea[1] || y >= this.leftSoftkeyArea[3]) {
                inside = false;
            } else {
                inside = true;
            }
            if (inside && loginScreen != null) {
                if (loginScreen.finished) {
                    loginScreen.finished = false;
                    AppSettings.firstRun = false;
                } else {
                    loginScreen.reset();
                }
            } else {
                if (x <= this.rightSoftkeyArea[0] || x >= this.rightSoftkeyArea[2] || y <= this.rightSoftkeyArea[1] || y >= this.rightSoftkeyArea[3]) {
                    inside = false;
                } else {
                    inside = true;
                }
                if (inside) {
                    GameView.stop();
                }
            }
        } else {
            loginScreen.onPointerUp(x, y);
            loginScreen.reset();
        }
    }

    @Override
    public final void onPointerMove(int x, int y) {
    }

    @Override
    public final void onKeyDown(int key) {
    }

    @Override
    public final void onKeyRepeat(int key) {
    }

    @Override
    public final void onKeyUp(int key) {
        if (loginScreen != null) {
            // With the box closed, left opens it unless it is a first run with state 0 or lower
            // and no config yet. With the box open, the flag stays set so the next onPaint sends
            // the login, and the box is reset.
            if (GameView.softLeftHeld) {
                if (!AppSettings.firstRun || GameView.getState() > 0 || this.configLoaded) {
                    if (loginScreen.finished) {
                        GameView.softLeftHeld = false;
                        loginScreen.finished = false;
                        return;
                    }
                    loginScreen.reset();
                }
            } else if (GameView.softRightHeld) {
                // Closed box: stop GameView. Open box: the flag stays set for onPaint to send the
                // registration.
                if (loginScreen.finished) {
                    GameView.softRightHeld = false;
                    GameView.stop();
                    return;
                }
                loginScreen.reset();
            } else if (key == 8) {
                GameView.exitHeld = true;
                loginScreen.reset();
            }
        } else if (GameView.softRightHeld) {
            GameView.softRightHeld = false;
            GameView.stop();
        }
    }
}
