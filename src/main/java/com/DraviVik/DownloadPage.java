/*
 * Shows the progress of one book's download and handles the keys, touches and dialog choices made
 * while it runs. The constructor wires the PageLoader's results back to this page and calls setup,
 * which restores saved byte counts for bookId and enters state 4. In state 4, onResult either
 * hands the response stream to FileOperation (mode 2) or parses a framed stream of entries into
 * PreferenceStore (mode 1). Each onPaint recomputes the downloaded bytes from FileStore, then
 * draws the bar, speed and counts. Once the download has been finished for long enough, onPaint
 * moves to state 5 and shows a completion AlertDialog. Navigator button 0 toggles the FileStore
 * pause, and button 3 either asks to cancel or removes the page.
 */
package com.DraviVik;

import android.app.AlertDialog;

import com.MelteVex.AComic2;
import com.MelteVex.R;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Download progress screen for one book. It receives loader results (LoadListener) and dialog choices
 * (PathListener). The byte counters are static, so every instance shares them.
 */
public final class DownloadPage extends DisplayElement implements LoadListener, PathListener {

    /**
     * Phase of the page: setup sets 4 while downloading, and onPaint sets 5 once completion is
     * confirmed. onResult acts only in 4, the cancel prompt needs 4, and the reader opens only in
     * 5.
     */
    private int state;
    /**
     * Count of open in-page dialogs. onPointerUp and onPaint route to the dialog only while it is
     * above zero, and closeDialog lowers it.
     */
    private int dialogDepth;
    private PageLoader loader;
    private String url;
    private boolean ready;
    /**
     * Frames painted while progress is at 100% or more; onPaint waits on this before confirming
     * completion.
     */
    private int finishedFrames;
    /**
     * Selects how onResult consumes a response: 1 parses entries here, 2 streams to FileOperation.
     * setup sets 2.
     */
    private int mode;
    /**
     * Set once the completion dialog is shown, so onPaint never shows it a second time.
     */
    private boolean confirmShown;
    /**
     * Frames since the last speed sample; onPaint resets it every 20 frames.
     */
    private int speedTick;
    /**
     * Byte count at the last speed sample, used as the base for the next one.
     */
    private static long lastBytes;
    private int speed;
    private Navigator navigator;
    private MessageDialog dialog;
    private FileBrowser inputHandler;
    /**
     * Downloaded count restored at setup; each painted frame adds FileStore's progress to it.
     */
    private static long startBytes;

    String bookId;
    static long totalBytes;
    static long downloadedBytes;
    private static boolean paused;

    /**
     * navigator is created before setup runs, because setup ends by calling navigator.setPressed.
     */
    public DownloadPage(ChapterStrip strip, String id, String downloadUrl) {
        super(strip.getContext());
        url = downloadUrl;
        bookId = id;
        navigator = new Navigator();
        ready = true;
        loader = new PageLoader();
        loader.setCallback(this);
        setup();
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final void onKeyDown(int keyCode) {
    }

    @Override
    public final void onPointerMove(int screenX, int screenY) {
    }

    @Override
    public final void onRelease() {
        // After release, isReady reports false.
        ready = false;
    }

    @Override
    public final String getName() {
        return url;
    }

    public final int getState() {
        return state;
    }

    @Override
    public final boolean isReady() {
        return ready;
    }

    @Override
    public final ScrollPanel getLayer() {
        return null;
    }

    @Override
    public final void onKeyRepeat(int keyCode) {
    }

    /**
     * The decrement happens only when a dialog exists, so repeated calls cannot drive dialogDepth
     * below the number of dialogs that were opened.
     */
    private void closeDialog() {
        if (dialog != null) {
            dialog = null;
            dialogDepth--;
        }
    }

    @Override
    public final void onReset() {
    }

    @Override
    public final void onDone() {
    }

    @Override
    public final void onEvent(byte eventType, int data) {
    }

    /**
     * Null and empty choices are ignored. A choice equal to message 88 (the positive label of the
     * cancel prompt) saves the counters, removes this page and reselects the previous item. A
     * choice equal to message 89 presses the navigator again.
     */
    @Override
    public final void onPathChosen(String path) {
        if (path != null) {
            if (!path.equals("")) {
                if (path.equals(AppSettings.getMessage(88))) {
                    ChapterStrip dataStore = GameView.getDataStore();
                    // Both counters are saved as decimal strings, which setup parses back with
                    // Long.parseLong the next time this book opens.
                    AppSettings.saveDownloadInfo(bookId, String.valueOf(downloadedBytes), String.valueOf(totalBytes));
                    dataStore.removeItem(this);
                    dataStore.selectIndex(dataStore.getPreviousIndex());
                    System.gc();
                } else if (path.equals(AppSettings.getMessage(89))) {
                    navigator.setPressed(true);
                }
            }
        }
    }

    /**
     * Responses are ignored unless state is 4, so results that arrive after completion (state 5)
     * change nothing.
     */
    @Override
    public final void onResult(String operation, LoaderThread response) {
        DataInputStream inputStream;
        int contentLength;

        if (state == 4) {
            if (mode != 1) {
                if (mode == 2) {
                    inputStream = response.getInput();
                    contentLength = response.getContentLength();

                    // A total restored by setup is kept, and the response's content length is used
                    // only while the total is still 0.
                    if (totalBytes == 0) {
                        totalBytes = contentLength;
                    }

                    // The stream is registered statically first, so the FileOperation built on the
                    // next line can read from it.
                    FileOperation.setStream(inputStream);
                    new FileOperation(null, 4, AppSettings.getDeviceId(), AppSettings.getCurrentUrl());
                }
            } else {
                DataInputStream dataStream = response.getInput();
                int streamLength = response.getContentLength();
                int headerLength = 0;

                if (dataStream != null) {
                    streamLength -= 0;
                }

                try {
                    PreferenceStore primaryStore = new PreferenceStore();
                    PreferenceStore secondaryStore = new PreferenceStore();
                    primaryStore.startWriting();
                    secondaryStore.startWriting();
                    primaryStore.openEditor(bookId, true);

                    // The stream begins with 16 fixed bytes: two ints and four single bytes, which
                    // are skipped here, then four bytes of trailer length. Every byte read is
                    // added to AppSettings.totalSpent.
                    dataStream.readInt();
                    AppSettings.totalSpent += 4;

                    dataStream.readInt();
                    AppSettings.totalSpent += 4;

                    for (int i = 0; i < 4; i++) {
                        dataStream.readByte();
                        AppSettings.totalSpent += 1;
                    }

                    // little-endian trailer length
                    for (int i = 0; i < 4; i++) {
                        // The bytes are assembled lowest first: bytes 16,0,0,0 give 16, and
                        // 0,1,0,0 give 256.
                        headerLength |= (dataStream.readByte() & 255) << (i * 8);
                        AppSettings.totalSpent += 1;
                    }

                    Thread.sleep(20);

                    // The body is what remains after the 16 fixed bytes and the trailer. For
                    // example, a streamLength of 1000 with a headerLength of 84 gives 900.
                    totalBytes = streamLength - (headerLength + 16);

                    // When the computed size is not below -204800, a message dialog is created,
                    // the shared paused flag is set and the method returns before any entry is
                    // read.
                    if (totalBytes >= -204800) {
                        new MessageDialog(AppSettings.getLabel(45), AppSettings.getLabel(123), AppSettings.getLabel(21), null);
                        paused = true;
                        return;
                    }

                    int bytesRead = 0;
                    // Each entry is a 4-byte little-endian value, a 4-byte little-endian length,
                    // then that many data bytes. The loop ends only when bytesRead lands exactly
                    // on the body length.
                    while (bytesRead != streamLength - (headerLength + 16)) {
                        int entryValue = 0;
                        int dataLength = 0;

                        for (int i = 0; i < 4; i++) {
                            byte read = dataStream.readByte();
                            bytesRead++;
                            entryValue |= (read & 255) << (i * 8);
                            AppSettings.totalSpent += 1;
                        }

                        for (int i = 0; i < 4; i++) {
                            byte read = dataStream.readByte();
                            bytesRead++;
                            dataLength |= (read & 255) << (i * 8);
                            AppSettings.totalSpent += 1;
                        }

                        // A negative length, or one longer than the bytes left when the stream
                        // length is known, throws. The empty catch below then ends parsing, and
                        // the closing steps after the loop never run.
                        if (dataLength < 0 || (streamLength >= 0 && dataLength > streamLength - bytesRead)) {
                            throw new IOException();
                        }

                        byte[] dataBuffer = new byte[dataLength];
                        int pos = 0;
                        // read the entry in chunks of at most 20480 bytes
                        while (pos < dataLength) {
                            int chunkSize;
                            byte[] chunkBuffer;

                            // The data is read in chunks of at most 20480 bytes. An entry of 50000
                            // bytes is read as 20480, 20480 and then 9040.
                            if (dataLength - pos > 20480) {
                                chunkSize = 20480;
                                chunkBuffer = new byte[chunkSize];
                                AppSettings.totalSpent += chunkSize;
                            } else {
                                chunkSize = dataLength - pos;
                                chunkBuffer = new byte[chunkSize];
                                AppSettings.totalSpent += chunkSize;
                            }

                            // readFully either fills the whole chunk or throws at end of stream,
                            // so pos advances by exactly chunkSize.
                            dataStream.readFully(chunkBuffer);
                            int readLength = chunkBuffer.length;
                            System.arraycopy(chunkBuffer, 0, dataBuffer, pos, readLength);
                            pos += readLength;
                            bytesRead += readLength;

                            Thread.sleep(5);
                        }

                        // Only positive entry values are recorded, each followed by a 0. The
                        // entry's data bytes are read but not stored.
                        if (entryValue > 0) {
                            secondaryStore.writeInt(entryValue);
                            secondaryStore.writeInt(0);
                        }
                        // Updated after each entry, so the counter only ever reflects whole
                        // entries read.
                        downloadedBytes = bytesRead;
                        Thread.sleep(20);
                    }

                    // The trailer follows the body and is read and discarded.
                    dataStream.readFully(new byte[headerLength]);
                    AppSettings.totalSpent += headerLength;

                    secondaryStore.toByteArray();
                    AppSettings.saveTotalSpent();
                    primaryStore.closeStreams();
                    secondaryStore.closeStreams();
                } catch (Exception e) {
                }

                System.gc();
            }
        }
    }

    /**
     * When a dialog is open, soft-left or key 8 takes the positive action and soft-right takes the
     * negative one. Otherwise soft keys and keys 1 and 6 drive the navigator, and key 8 triggers
     * the selected button.
     */
    @Override
    public final void onKeyUp(int keyCode) {
        if (dialog != null) {
            if (GameView.softLeftHeld || keyCode == 8) {
                GameView.softLeftHeld = false;
                if (dialog.getPositiveText() != null) {
                    if (dialog.getCallback() != null) {
                        // The callback receives the positive label text; onPathChosen compares
                        // that text with messages 88 and 89.
                        dialog.getCallback().onPathChosen(dialog.getPositiveText());
                    } else {
                        closeDialog();
                        // Once the dialog is closed, the reader opens only when state is 5 and the
                        // download is not paused.
                        if (state != 1 && !paused && state == 5) {
                            // The path is built before the current URL is cleared on the next
                            // lines.
                            String path = FileOperation.getDownloadPath();
                            ComicReader reader = new ComicReader(bookId, path, this, 0);
                            AppSettings.setCurrentUrl(null);
                            GameView.setListener(reader);
                        }
                    }
                }
            } else if (GameView.softRightHeld) {
                GameView.softRightHeld = false;
                if (dialog.getNegativeText() != null) {
                    closeDialog();
                }
            }
        } else {
            // With no dialog open, a soft key presses the navigator, deactivates the page and
            // selects button 0 for left or 3 for right. If both are held, 3 wins because it is
            // assigned last.
            if (GameView.softLeftHeld || GameView.softRightHeld) {
                navigator.setPressed(true);
                onActivate(false);

                if (GameView.softLeftHeld) {
                    navigator.selectedIndex = 0;
                }

                if (GameView.softRightHeld) {
                    navigator.selectedIndex = 3;
                }
            }

            // Key 1 activates the page and key 6 deactivates it; either one releases the
            // navigator.
            if (keyCode == 1 || keyCode == 6) {
                if (keyCode == 1) {
                    onActivate(true);
                }
                if (keyCode == 6) {
                    onActivate(false);
                }
                navigator.setPressed(false);
            }

            // While the navigator is not pressed, keys go to inputHandler. setup sets it to null,
            // so those keys are dropped until it is assigned.
            if (!navigator.isPressed()) {
                if (inputHandler != null) {
                    inputHandler.onKey(keyCode);
                }
            } else {
                navigator.onKeyUp(keyCode);

                if (keyCode == 8) {
                    ChapterStrip dataStore = GameView.getDataStore();

                    if (navigator.selectedIndex == 0) {
                        navigator.setPressed(false);
                        // Button 0 flips the FileStore pause state each time it is triggered.
                        FileStore.setPaused(!FileStore.isPaused());
                    } else if (navigator.selectedIndex == 3) {
                        navigator.setPressed(false);

                        // While still downloading (state exactly 4), the transfer is paused before
                        // the cancel prompt appears. In any other state, the page is removed at
                        // once.
                        if (state < 5 && state >= 4) {
                            FileStore.setPaused(true);

                            AlertDialog.Builder builder = new AlertDialog.Builder(AComic2.getActivity());
                            builder.setIcon(R.drawable.i5).setTitle(AppSettings.getLabel(45)).setMessage(AppSettings.getMessage(97)).setPositiveButton(AppSettings.getMessage(88), new RestartClickListener(this, this)).setNegativeButton(AppSettings.getMessage(89), new NegativeClickListener(this)).create().show();
                        } else {
                            dataStore.removeItem(this);
                            dataStore.selectIndex(dataStore.getPreviousIndex());
                            System.gc();
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets the phase, the speed counters and the flags for a fresh run. The static byte counters
     * are filled from saved info for bookId, and an empty saved field counts as 0.
     */
    @Override
    public final void setup() {
        state = 4;
        speed = 0;
        speedTick = 0;

        try {
            String downloadInfo[] = AppSettings.getDownloadInfo(bookId);
            // When nothing is saved, the static counters keep whatever values an earlier instance
            // left.
            if (downloadInfo != null) {

                if (!downloadInfo[0].equals("")) {
                    // A malformed saved number throws into the empty catch. Every later assignment
                    // in the block is then skipped, leaving mode at 0, which makes onResult do
                    // nothing.
                    downloadedBytes = Long.parseLong(downloadInfo[0]);
                } else {
                    downloadedBytes = 0;
                }

                if (!downloadInfo[1].equals("")) {
                    totalBytes = Long.parseLong(downloadInfo[1]);
                } else {
                    totalBytes = 0;
                }

            }
            startBytes = downloadedBytes;
            // Because the sample base starts at 0, the first speed reading includes the restored
            // bytes: 51200 restored bytes show at least 50 on the first sample.
            lastBytes = 0;
            paused = false;
            // A new download starts unpaused, also after a closed (and so paused) one.
            FileStore.setPaused(false);
            enabled = true;
            GameView.setState(10);
            inputHandler = null;
            // Mode 2 makes onResult stream the response into FileOperation.
            mode = 2;
            depth = 3;
            finishedFrames = 0;
            confirmShown = false;
            navigator.setPressed(false);
        } catch (Exception e) {
        }

    }

    @Override
    public final void onPointerDown(int touchX, int touchY) {
    }

    /**
     * When a dialog is open, the touch goes to it, and then onKeyUp(0) runs the dialog's soft-key
     * checks. Otherwise, touches in the bottom bar select or trigger navigator buttons 0 and 3.
     */
    @Override
    public final void onPointerUp(int touchX, int touchY) {
        if (dialogDepth > 0) {
            if (dialog != null) {
                dialog.onPointerUp(touchX, touchY);
                onKeyUp(0);
            }
        } else if (touchY > GameView.getViewHeight() - 25 && touchY < GameView.getViewHeight()) {
            // The segments are 50 pixels wide on views wider than 220 pixels and 30 otherwise.
            // With a width of 240, startX is (240-200)/2 + (50-24)/2 = 33, so segment i spans
            // 33+50i to 83+50i, with both edges excluded.
            int segmentWidth = GameView.getViewWidth() > 220 ? 50 : 30;
            int startX = (GameView.getViewWidth() - segmentWidth * 4) / 2 + (segmentWidth - 24) / 2;

            if (!navigator.isPressed()) {
                navigator.setPressed(true);

                // Five segments are tested, but only indices 0 and 3 survive the check below. Any
                // other hit, or a miss, clears the selection and releases the navigator.
                for (int i = 0; i <= 4; i++) {
                    if (touchX > i * segmentWidth + startX && touchX < (i + 1) * segmentWidth + startX) {
                        navigator.selectedIndex = i;
                    }
                }

                if (navigator.selectedIndex != 0 && navigator.selectedIndex != 3) {
                    navigator.selectedIndex = -1;
                    navigator.setPressed(false);
                }
            } else {
                // On the second tap, newIndex ends at 5 when no segment matched. Tapping the
                // already selected button fires key 8, and tapping elsewhere moves the selection.
                int newIndex;
                for (newIndex = 0; newIndex <= 4; newIndex++) {
                    if (touchX > newIndex * segmentWidth + startX && touchX < (newIndex + 1) * segmentWidth + startX) {
                        break;
                    }
                }

                if (navigator.selectedIndex != 0 && navigator.selectedIndex != 3) {
                    navigator.selectedIndex = -1;
                    navigator.setPressed(false);
                } else if (navigator.selectedIndex == newIndex) {
                    onKeyUp(8);
                } else {
                    onKeyUp(0);
                    navigator.selectedIndex = newIndex;
                }
            }
        } else {
            // A touch outside the bar releases the navigator.
            navigator.setPressed(false);
        }
    }

    @Override
    public final PageLoader getTarget() {
        return loader;
    }

    @Override
    public final void onActivate(boolean activated) {
        enabled = activated;
    }

    /**
     * Draws the body, the status text, the progress bar, the speed and byte counts, any dialog and
     * the navigator. It then checks for completion.
     */
    @Override
    public final void onPaint(Graphics graphics) {
        int menuHeight = GameView.getItemHeight() + GameView.getItemSpacing();
        int navHeight = GameView.getFps();
        int primaryColor = AppSettings.getThemeColor(3);
        int secondaryColor = AppSettings.getThemeColor(4);

        graphics.setColor(16777215);
        graphics.fillRect(0, menuHeight, GameView.getViewWidth(), GameView.getViewHeight() - navHeight);

        BitmapImage menuIcon = AppSettings.getImage(R.drawable.i1);
        if (menuIcon != null) {
            // Centers the icon vertically in the menu strip: the offset is (menuHeight + 2 -
            // iconHeight) / 2.
            graphics.drawImage(menuIcon, 7, (menuHeight - 2 + 4 - menuIcon.getHeight()) / 2);
        }

        graphics.setColor(255);
        String statusText;
        if (paused) {
            statusText = AppSettings.getMessage(135);
        } else {
            statusText = AppSettings.getMessage(131);
        }

        graphics.drawString(statusText, (GameView.getViewWidth() - Utils.stringWidth(statusText)) / 2, GameView.getViewHeight() / 2 - GameView.baseSize * 2, 20);

        // The bar is two thirds of the view width and centered: a view 240 wide gives a 160-pixel
        // bar starting at x 40.
        int barStartX = (GameView.getViewWidth() - GameView.getViewWidth() * 2 / 3) / 2;
        int barStartY = GameView.getViewHeight() / 2 - GameView.baseSize * 1;

        if (FileStore.getProgress() != null) {
            // Overwrites the count every frame, including any count onResult set, with the
            // restored baseline plus FileStore's reported progress.
            downloadedBytes = startBytes + FileStore.getProgress();
        } else {
            downloadedBytes = startBytes;
        }

        int progressPercent = 0;
        // The total must be positive, which prevents division by zero. The multiply happens in
        // long arithmetic, so 300 of 1200 bytes gives 25.
        if (downloadedBytes >= 0 && totalBytes > 0) {
            progressPercent = (int) (100 * downloadedBytes / totalBytes);
        }

        graphics.setColor(8421504);
        graphics.fillRect(barStartX, barStartY, GameView.getViewWidth() * 2 / 3, GameView.baseSize + 8 - 1);

        // The fill ends at width*2*percent/300, that is percent of the two-thirds bar. With a
        // width of 240 at 50%, 80 of the 160 pixels are filled.
        AppSettings.drawGradient(graphics, 1, primaryColor, secondaryColor, barStartX, barStartX + GameView.getViewWidth() * 2 * progressPercent / 300, barStartY, barStartY + GameView.baseSize + 8 - 1);
        graphics.setColor(16777215);

        String percentText = progressPercent + "%";
        graphics.drawString(percentText, (GameView.getViewWidth() - Utils.stringWidth(percentText)) / 2, barStartY + 4 + 1, 20);

        // recompute the speed (KB per 20 frames) every 20 frames
        speedTick++;
        // For example, a gain of 40960 bytes over 20 frames shows a speed of 40.
        if (speedTick >= 20) {
            speed = (int) ((downloadedBytes - lastBytes) / 1024);
            speedTick = 0;
            lastBytes = downloadedBytes;
        }

        StringBuffer statusBuffer = new StringBuffer();
        graphics.setColor(255);

        graphics.drawString(statusBuffer.append(AppSettings.getMessage(67)).append(speed).append(AppSettings.getMessage(68)).toString(), barStartX, barStartY + GameView.baseSize + 10, 20);
        graphics.drawString(new StringBuffer().append(AppSettings.getMessage(71)).append(downloadedBytes).append("/").append(totalBytes).toString(), barStartX, barStartY + GameView.baseSize * 2 + 10, 20);

        // The dialog is painted only while dialogDepth is positive.
        if (dialogDepth > 0) {
            dialog.onPaint(graphics);
        }

        if (navigator != null) {
            navigator.onPaint(graphics);
        }

        // Completion fires once, after more than 20 painted frames at 100% and only when FileStore
        // reports finished. finishedFrames advances only while progress is at least 100.
        if (progressPercent >= 100) {
            // The post-increment means the check sees the earlier count, so the first chance to
            // fire is the 22nd frame at 100%. If FileStore is not yet finished, counting continues
            // and completion fires on a later frame.
            if (finishedFrames++ > 20 && !confirmShown && FileStore.isFinished()) {
                String path = FileOperation.getDownloadPath();
                confirmShown = true;
                state = 5;

                // Records where the book was saved and drops the resume info, so setup no longer
                // restores partial counters for it.
                AppSettings.saveDownloadEntry(bookId, path);
                AppSettings.removeDownloadInfo(bookId);
                GameView.setState(5);

                // Any result delivered back to onResult is ignored there, because state is now 5.
                ServerApi.updateStore(loader, "?id=" + bookId);

                AlertDialog.Builder builder = new AlertDialog.Builder(AComic2.getActivity());
                builder.setIcon(R.drawable.i5).setTitle(AppSettings.getLabel(45)).setMessage(AppSettings.getMessage(133)).setPositiveButton(AppSettings.getLabel(46), new ConfirmClickListener(this, this)).setNegativeButton(AppSettings.getLabel(47), new DownloadCancelClickListener(this)).create().show();
            }
        }
    }
}
