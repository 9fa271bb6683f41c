package com.MelteVex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import com.DraviVik.AppSettings;
import com.DraviVik.ComicReader;
import com.DraviVik.DownloadPage;
import com.DraviVik.FileBrowser;
import com.DraviVik.FileOperation;
import com.DraviVik.FileEntry;
import com.DraviVik.FileStore;
import com.DraviVik.GameView;
import com.DraviVik.PageLoader;
import com.DraviVik.ReaderScreen;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Issue 8: download a book (progress, pause, close, resume, completion), the Local tab, reading a book file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp-port-mdpi")
public class DownloadTest extends AppTestBase {
  /**
   * Both are y positions on the 320x480 screen; the link, like the bar, takes one tap to select
   * and a second to act.
   */
  static final int BAR = 468, LINK = 345; // the bottom bar; the book page's 下载到手机 link
  /**
   * comics is the default download folder, and it is made only when a test asks for it.
   */
  final File ext = Environment.getExternalStorageDirectory(), comics = new File(ext, "comics");
  final File book = new File(comics, "shiliubian.cmc");

  /** The stand-in's book 1001 and its fields: bytes (the book file), reads, downloads. */
  Object book1001() throws Exception {
    return ((Map<?, ?>) field(h.server, h.server.getClass(), "books")).get("1001");
  }

  byte[] bookBytes() throws Exception {
    return (byte[]) field(book1001(), book1001().getClass(), "bytes");
  }

  int count(String what) throws Exception {
    // what names an int field of the record such as reads or downloads; field() returns it boxed,
    // and the cast unboxes it.
    return (Integer) field(book1001(), book1001().getClass(), what);
  }

  static String dialog() {
    AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
    // Only the latest AlertDialog is looked at, and a dismissed one counts as none, so conditions
    // can poll this until a message appears.
    return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
  }

  static Object listener() throws Exception {
    // Reads GameView's static listener field (hence the null object); tests check whether it is a
    // ComicReader.
    return field(null, GameView.class, "listener");
  }

  /** Bottom bar slot 0..3 (320 px wide: 50 px slots from x 73): a tap selects it, a second acts. */
  void slot(int i) {
    // For example slot 2 is tapped at x 185, inside the third 50 px slot.
    h.tap(85 + 50 * i, BAR);
    h.tap(85 + 50 * i, BAR);
  }

  /** Starts logged in with the default download folder ext/comics (made) and the book 1001 page open. */
  void startAtBook(boolean folder) throws Exception {
    prefs("2.6_ps_pm").edit().putString("pm", "1").commit(); // manual page turning
    prefs("2.6_ps_ps").edit().putString("ps", "0").commit();
    if (folder) {
      comics.mkdirs();
      // Records the folder under 2.6_ddd; without it the download link is refused, as
      // refusedWithoutDefaultFolderOrFile shows.
      prefs("2.6_ddd").edit().putString("2.6_ddd", comics.getPath()).commit();
    }
    start(0);
    h.tap(45, 155);
    until("book page", () -> GameView.getState() == 5 && h.frame() != null);
    // The extra pump lets the book page settle before a test taps its link.
    h.pump(1500);
  }

  /**
   * Taps the download link; once the stand-in has answered the subscription, a thread holds its
   * lock, so the FileDownload reply waits until release.
   */
  void downloadHeld(CountDownLatch release) throws Exception {
    Object b = book1001();
    // A snapshot taken before the tap; the thread waits for the count to rise past it.
    int reads = count("reads");
    CountDownLatch held = new CountDownLatch(1);
    new Thread(() -> {
      try {
        for (;;) {
          synchronized (h.server) {
            if ((Integer) field(b, b.getClass(), "reads") > reads) {
              held.countDown();
              release.await();
              return;
            }
          }
          Thread.sleep(1);
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }).start();
    h.tap(60, LINK);
    h.tap(60, LINK);
    // Returns only after the monitor is held, so the download cannot yet have finished.
    held.await();
  }

  /** Starts the download and pauses it (slot 0) part way. */
  void downloadPaused() throws Exception {
    CountDownLatch release = new CountDownLatch(1);
    downloadHeld(release);
    h.tap(85, BAR); // selects slot 0
    release.countDown();
    h.tap(85, BAR); // pauses
    h.pump(1200);
    assertTrue(FileStore.isPaused());
  }

  @Test
  public void downloadWithProgressCompletionAndReading() throws Exception {
    startAtBook(true);
    int downloads = count("downloads");
    h.tap(60, LINK);
    h.tap(60, LINK);
    // until() pumps up to 150 times 100 ms before it fails.
    until("completion dialog", () -> dialog() != null && dialog().startsWith("下载已完成"));
    assertArrayEquals(bookBytes(), Files.readAllBytes(book.toPath()));
    // 2.6_di maps the book id to its file path, while the resume offset in 2.6_din_os is empty
    // once the download is complete.
    assertEquals(book.getPath(), prefs("2.6_di").getString("1001", ""));
    assertEquals("", prefs("2.6_din_os").getString("1001", ""));
    assertEquals(downloads + 1, count("downloads")); // StoreUpdate.action
    assertEquals((long) bookBytes().length, field(null, DownloadPage.class, "totalBytes"));
    // The positive button opens the book from its file; the wait then needs 16 pages counted and
    // an image decoded.
    h.button(AlertDialog.BUTTON_POSITIVE);
    until("the book read from its file", () -> {
      try {
        Object r = listener();
        return r instanceof ComicReader && (Integer) field(r, ComicReader.class, "pageCount") == 16 && field(r, ComicReader.class, "decodedImage") != null;
      } catch (Exception e) {
        return false;
      }
    });
    // bookName holds the file's path, not a title.
    assertEquals(book.getPath(), field(listener(), ComicReader.class, "bookName"));
  }

  @Test
  public void pauseResumeAndRefusals() throws Exception {
    startAtBook(true);
    downloadPaused();
    // part is what reached the disk before the pause, and it must be less than the whole book.
    long part = book.length();
    assertTrue(part < bookBytes().length);
    h.drag(60, 200, 220, 205); // a horizontal drag on the 下载 tab (a ChapterStrip cast threw here)
    h.pump(800);
    // An unchanged length after the drag and the pump shows that the paused download wrote nothing
    // more.
    assertEquals(part, book.length());
    h.tap(65, 33); // back on the book's tab: a second download is refused while this one runs
    h.pump(500);
    h.tap(60, LINK);
    h.tap(60, LINK);
    // Only equality with AppSettings label 92 is checked.
    assertEquals(AppSettings.getLabel(92), dialog());
    h.button(AlertDialog.BUTTON_POSITIVE);
    h.tap(290, 33); // the 下载 tab
    h.pump(300);
    // Closing the tab while the download runs asks first.
    slot(3); // close? 否 goes on
    assertEquals("正在下载，确定要关闭吗？", dialog());
    // Exactly one dialog is showing, so the close question is not stacked on the earlier refusal.
    assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
    h.button(AlertDialog.BUTTON_NEGATIVE);
    // Answering no also resumes the paused download.
    assertFalse(FileStore.isPaused());
    until("whole file", () -> book.length() == 36564 && FileStore.isFinished());
    assertArrayEquals(bookBytes(), Files.readAllBytes(book.toPath()));
  }

  @Test
  public void closeKeepsProgressAndDownloadResumes() throws Exception {
    startAtBook(true);
    downloadPaused();
    slot(3);
    // Yes saves the offset in 2.6_din_os, equal to the bytes on disk, and the full length in
    // 2.6_din_ln.
    h.button(AlertDialog.BUTTON_POSITIVE); // 是: keep the progress, close the tab
    long part = Long.parseLong(prefs("2.6_din_os").getString("1001", "-1"));
    assertEquals(part, book.length());
    assertEquals(String.valueOf(bookBytes().length), prefs("2.6_din_ln").getString("1001", ""));
    assertEquals(null, GameView.getDataStore().findItem("下载"));
    // The length is checked again after the stream is let go, so nothing more was written after
    // the close.
    until("the cancelled download lets go of its stream", FileStore::isFinished);
    assertEquals(part, book.length());
    h.pump(1200);
    h.tap(60, LINK);
    h.tap(60, LINK); // again: FileDownload.action?id=1001&os=part
    until("completion dialog", () -> dialog() != null && dialog().startsWith("下载已完成"));
    assertArrayEquals(bookBytes(), Files.readAllBytes(book.toPath()));
  }

  @Test
  public void refusedWithoutDefaultFolderOrFile() throws Exception {
    startAtBook(false);
    h.tap(60, LINK);
    h.tap(60, LINK);
    // With no folder recorded, the link is refused with label 105 and nothing is written.
    assertEquals(AppSettings.getLabel(105), dialog());
    h.button(AlertDialog.BUTTON_POSITIVE);
    comics.mkdirs();
    // saveDeviceId is given the folder path; localTabManagesFolders reads the same value back
    // through getDeviceId.
    AppSettings.saveDeviceId(comics.getPath());
    PageLoader loader = ((ReaderScreen) GameView.getDataStore().getSelected()).getTarget();
    Method run = PageLoader.class.getDeclaredMethod("runCommand", String.class);
    run.setAccessible(true);
    // Calls the private runCommand directly with a DOWNLOAD command for book 1001, not through the
    // link taps.
    run.invoke(loader, "<DOWNLOAD>1001,");
    h.pump(200);
    assertEquals(AppSettings.getLabel(98), dialog());
    // The refusal opens no 下载 tab.
    assertEquals(null, GameView.getDataStore().findItem("下载"));
  }

  FileBrowser browser() {
    // Null until the Local tab's form exists, which openLocal waits on.
    return ((ReaderScreen) GameView.getDataStore().getSelected()).getLayer().getForm();
  }

  /** Taps a listed entry: a tap selects it, a tap on the selected entry opens it. */
  void tapEntry(String name) {
    FileBrowser f = browser();
    for (int r = 0; r < f.count; r++)
      if (((FileEntry) f.items.elementAt(r)).name.equals(name)) {
        int row = GameView.baseSize + 4;
        // Rows are baseSize + 4 high below itemHeight + itemSpacing, and the tap lands mid-row;
        // row 0 is hit at itemHeight + itemSpacing + row / 2.
        h.tap(60, GameView.itemHeight + GameView.itemSpacing + r * row + row / 2);
        h.pump(500);
        return;
      }
    throw new AssertionError(name + " not listed");
  }

  boolean listed(String name) {
    FileBrowser f = browser();
    for (int r = 0; r < f.count; r++)
      if (((FileEntry) f.items.elementAt(r)).name.equals(name))
        return true;
    return false;
  }

  void openLocal() {
    slot(2);
    // The list counts as ready once the browser exists and has at least one entry.
    until("local list", () -> browser() != null && browser().count > 0);
  }

  @Test
  public void localTabManagesFolders() throws Exception {
    startAtBook(false);
    openLocal();
    slot(1); // New: JCreateDir
    // Slot 1 opens a name prompt; its text_edit gets the folder name and confirm makes it.
    h.type("text_edit", "comics");
    h.click("confirm");
    until("comics made", () -> comics.isDirectory() && listed("comics"));
    // The first tap selects the folder, and the second opens it.
    tapEntry("comics");
    tapEntry("comics");
    until("in comics", () -> comics.getPath().equals(new File(String.valueOf(FileOperation.getCurrentPath())).getPath()));
    slot(0); // Set: the default download folder
    // Inside comics, slot 0 asks with label 85 before setting the folder, and confirming records
    // its path.
    assertEquals(AppSettings.getLabel(85), dialog());
    h.button(AlertDialog.BUTTON_POSITIVE);
    assertEquals(comics.getPath(), new File(AppSettings.getDeviceId()).getPath());
    slot(1);
    h.type("text_edit", "old");
    h.click("confirm");
    until("old made", () -> listed("old"));
    tapEntry("old");
    // tapEntry("old") only selected it, so Del removes that entry.
    slot(2); // Del
    until("old deleted", () -> !new File(comics, "old").exists() && !listed("old"));
    // At most 8 levels up; the loop stops as soon as the current path is the root.
    for (int up = 0; up < 8 && !"/".equals(FileOperation.getCurrentPath()); up++)
      tapEntry(".."); // selected after each listing: one tap goes up
    assertEquals("/", FileOperation.getCurrentPath());
    slot(0);
    // At the root, setting the folder gives label 89 and making a new one gives label 104; neither
    // changes the recorded folder.
    assertEquals(AppSettings.getLabel(89), dialog());
    h.button(AlertDialog.BUTTON_POSITIVE);
    slot(1);
    assertEquals(AppSettings.getLabel(104), dialog());
    h.button(AlertDialog.BUTTON_POSITIVE);
    slot(3); // closes the tab
    assertEquals(null, GameView.getDataStore().findItem("本地"));
    assertEquals(comics.getPath(), new File(AppSettings.getDeviceId()).getPath());
  }

  @Test
  public void readDownloadedBookFromLocalTab() throws Exception {
    startAtBook(false);
    comics.mkdirs();
    Files.write(book.toPath(), bookBytes());
    openLocal();
    tapEntry("comics");
    // If comics is still listed, the first tap only selected it, and this tap opens it.
    if (listed("comics"))
      tapEntry("comics");
    tapEntry("shiliubian.cmc");
    tapEntry("shiliubian.cmc");
    until("page 1", () -> pageShown(1));
    int[] seen = new int[4];
    for (int p = 2; p <= 3; p++) {
      // Each page is sampled after 3 s so the animation has ended and the pixel is the page's own.
      h.pump(3000); // a page still animating takes no key
      h.key(KeyEvent.KEYCODE_DPAD_RIGHT);
      int page = p;
      until("page " + p, () -> pageShown(page));
      h.pump(3000);
      seen[p] = h.frame().getPixel(60, 150);
    }
    // Pages 2 and 3 differ at the sample point, so the later match proves that page 2 was drawn
    // again.
    assertNotEquals(seen[2], seen[3]);
    h.key(KeyEvent.KEYCODE_DPAD_LEFT); // back to page 2: read again from the file
    until("page 2 again", () -> pageShown(2));
    h.pump(3000);
    assertEquals(seen[2], h.frame().getPixel(60, 150));
    // Centre opens the bar, left moves to exit, and centre leaves the reader.
    h.key(KeyEvent.KEYCODE_DPAD_CENTER); // the bar, then exit
    h.key(KeyEvent.KEYCODE_DPAD_LEFT);
    h.key(KeyEvent.KEYCODE_DPAD_CENTER);
    until("reader closed", () -> {
      try {
        return !(listener() instanceof ComicReader);
      } catch (Exception e) {
        return false;
      }
    });
    // 2.6_bk keeps "2" for book 1001, the page shown when the reader closed.
    assertEquals("2", prefs("2.6_bk").getString("1001", ""));
  }

  boolean pageShown(int page) {
    try {
      Object r = listener();
      // True only once the wanted page is targeted and its image decoded; a failed reflective read
      // counts as not yet.
      return r instanceof ComicReader && (Integer) field(r, ComicReader.class, "targetPage") == page
          && field(r, ComicReader.class, "decodedImage") != null;
    } catch (Exception e) {
      return false;
    }
  }

  @Test
  public void notABookShowsFormatError() throws Exception {
    startAtBook(false);
    comics.mkdirs();
    // A file whose bytes are not a book, so opening it must fail with message 99.
    Files.write(new File(comics, "bad.cmc").toPath(), "not a book file".getBytes());
    openLocal();
    tapEntry("comics");
    if (listed("comics"))
      tapEntry("comics");
    tapEntry("bad.cmc");
    tapEntry("bad.cmc");
    until("format error", () -> AppSettings.getMessage(99).equals(dialog()));
    // The reader still holds the input while the error shows.
    assertTrue(listener() instanceof ComicReader);
    h.button(android.content.DialogInterface.BUTTON_POSITIVE);
    h.pump(500);
    java.lang.reflect.Field held = ComicReader.class.getDeclaredField("formatErrorDialog");
    held.setAccessible(true);
    Object loading = held.get(listener());
    // After the positive button the held dialog is cleared or closed, so the reader takes keys
    // again.
    assertTrue("the reader takes input again", loading == null || ((com.DraviVik.MessageDialog) loading).closed);
  }

  @Test
  public void recordedBookWithoutItsFileShowsFormatError() throws Exception {
    // Records a download path for 1001 that has no file, before the app starts.
    prefs("2.6_di").edit().putString("1001", new File(comics, "gone.cmc").getPath()).commit();
    startAtBook(false);
    h.tap(35, 308);
    h.tap(35, 308); // 在线阅读 reads a recorded download from its file
    until("format error", () -> AppSettings.getMessage(99).equals(dialog()));
  }
}
