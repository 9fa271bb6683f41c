/*
 * Shows a book one page image at a time, fetching what it needs from the server. readPageData
 * reads the key and index blocks, and loadIndex turns the index into the pages Vector of Sprite
 * parts. showPage takes a page's bytes from clipCache (filled by batched clip requests from
 * loadPage when offline is set) or from cacheFile, XORs them with keyData and decodes a
 * BitmapImage for currentPage. Key and pointer callbacks only set GameView held flags; onPaint
 * calls handleInput every frame to act on them, then draws. The static loadMode allows one batch
 * request at a time.
 */
package com.DraviVik;

import android.app.AlertDialog;

import com.MelteVex.AComic2;
import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Plays three listener roles: onResult receives server replies for PageLoader requests, the input
 * callbacks and onPaint come from the view loop, and onPathChosen closes the reader when the
 * chosen label matches label 21.
 */
public final class ComicReader implements LoadListener, InputListener, PathListener {
   /**
    * Set by a failed reply in readPageData or by setAlertMessage, and cleared by onPaint once the
    * dialog has been built. Being static, a message queued while one reader is active is shown by
    * whichever reader paints next.
    */
   private static boolean messagePending;
   private static String message;
   /**
    * Created lazily in requestClip only, so the batch request in loadPage relies on requestClip
    * having run first; loadPage also re-registers this reader as callback after each start.
    */
   private static PageLoader netClient;
   private static boolean running;
   /**
    * 1 while a clip request is outstanding, 0 otherwise. loadPage sends no new batch and showPage
    * skips its look-ahead check while it is 1; readPageData sets it back to 0 after a clip reply,
    * after a key/index reply when offline, and on any parse exception.
    */
   static byte loadMode = 0;
   /**
    * Reading mode 1 to 3, cycled by the menu key and bar button 0 and saved in release. Mode 2
    * turns on autoScroll when the bar closes, and mode 3 enables dragStep panning, page steps by
    * whole page and the mini-map.
    */
   public static short displayMode = 2;
   /**
    * Both arrays hold left, top, right and bottom in pixels, filled by the constructor for a strip
    * 20 pixels high along the bottom edge, each as wide as label 45 plus 10.
    */
   private static int[] leftLabelBounds = new int[]{0, 0, 0, 0};
   private static int[] rightLabelBounds = new int[]{0, 0, 0, 0};
   /**
    * Index into pages, not a page id; pageIdAt converts it. maxIndex is the last valid index and
    * stays 0 for an empty list.
    */
   private int listPos;
   private int maxIndex;
   private Sprite currentPage;
   private int pageCount;
   /**
    * Raw index XML as received; loadIndex parses it and then drops it.
    */
   private byte[] indexData;
   private byte[] pageData;
   private byte[] cacheData;
   /**
    * 32 bytes per page starting at (page - 1) * 32, laid out as four pairs of a little-endian int
    * position and 4 data bytes. The 16 data bytes are the XOR key in showPage and the pairs also
    * name the 4-byte spans restored into the page bytes.
    */
   private byte[] keyData;
   private int imageHeight;
   private PreferenceStore loader;
   private int frameCounter;
   /**
    * Despite its use here, counts frames while the bar is fully shown; onPaint starts closing the
    * bar once it passes 200, and key actions on the bar reset it to 0 to keep the bar open.
    */
   private short dragOffset;
   /**
    * Visible height of the bar in pixels, 0 to 28, moved by 2 per frame in onPaint; every bar
    * element is drawn at view height minus this value.
    */
   private int slideOffset;
   private boolean autoPlay;
   private short tickCounter;
   private boolean blinkState;
   private int buttonOffset;
   private int buttonSize;
   /**
    * Read sequentially by openBook and seeked by showPage when offline is not set; release closes
    * it only in that case.
    */
   FileInputStream cacheFile;
   private MarkupParser dataParser;
   private MessageDialog formatErrorDialog;
   private int readingPage;
   private String clipUrl;
   private MarkupParser indexParser;
   /**
    * Pan position of the page in mode 3, centred by showPage on each new page. atEdge records that
    * the last pan hit a border, so a second push against the same border sets the page state to 3
    * and lets the next key change page.
    */
   private short panX;
   private short panY;
   private boolean atEdge;
   /**
    * Lazily loaded once and reused for every loading screen.
    */
   private BitmapImage loadingImage;
   /**
    * The previous page image, kept so it can be drawn at pendingX and pendingY while the next one
    * is fetched; showPage hands it to the new sprite as overlay and clears it.
    */
   private BitmapImage pendingImage;
   private short pendingX;
   private short pendingY;
   private BitmapImage decodedImage;
   /**
    * One Sprite per index item in file order; a page with variant greater than 1 occupies that
    * many consecutive entries sharing the same id. A Sprite's dirty flag means its page bytes are
    * present.
    */
   private Vector pages;
   /**
    * targetPage at the moment the bar was opened; refreshPage only reloads when targetPage differs
    * from it.
    */
   private int savedPage;
   /**
    * Set by bar selections 3 and 4 and the five-page jumps; onPaint applies the jump through
    * refreshPage once the bar has slid fully shut.
    */
   private boolean jumpPending;
   boolean firstRun = true;
   private short dragStep = 40;
   private boolean ready = true;
   private DisplayElement book;
   String bookId;
   private String bookName;
   /**
    * Ten slots, of which loadPage fills at most six per batch with page id and file offset;
    * readPageData walks clipIndexes in the same order to match the returned blocks and stops at
    * the first 0.
    */
   private int[] clipOffsets;
   private int[] clipIndexes;
   private int openMode;
   int pageNumber;
   int initialPage;
   int lastPage;
   private long lastKeyTime;
   private byte blinkTick;
   private int redrawCounter;
   private int dragState;
   /**
    * The batch limit in loadPage is 60 percent of this value.
    */
   private long totalBytes;
   /**
    * While true, offline is set and loadMode is 1, onPaint blinks the download indicator;
    * readPageData clears it when a clip arrives.
    */
   private boolean pageDirty;
   private boolean blinkOn;
   /**
    * Bar button 0 to 5: 0 mode, 1 speed, 2 rotate, 3 and 4 page step, 5 close, matching the
    * handling in handleInput's exit branch.
    */
   private int menuSelection;
   private int speedIndex;
   private boolean showCurrent;
   private boolean wasDown;
   private boolean closing;
   private Navigator touchArea;
   private int pressX;
   private int pressY;
   private int dragX;
   private int dragY;
   private int releaseX;
   private int releaseY;
   private boolean dragged;
   private boolean autoScroll;
   private boolean menuOpen;
   private boolean barOpen;
   private boolean menuClosing;
   /**
    * All four maps use strings as keys and values. offsetMap holds the clip file offset per page
    * id, pageIndexMap the first pages index of each page id, and clipCache the CacheEntry per page
    * id.
    */
   private Hashtable sizeMap;
   private Hashtable offsetMap;
   private Hashtable pageIndexMap;
   private Hashtable clipCache;
   /**
    * Chooses the data path: when set, page bytes come from clipCache via batched clip requests;
    * when clear, they come from cacheFile and the key/index reply opens the book.
    */
   private boolean offline;
   private int autoDelay;
   private boolean needsRedraw;
   /**
    * Page id shown or being moved to; release saves it as the bookmark and the bar prints it.
    */
   int targetPage;

   /**
    * Reads the bookmark, play settings and label sizes, then starts loading. Any exception inside
    * the try block is dropped, so the reader may be left without a request sent.
    */
   public ComicReader(String bookId, String bookName, DisplayElement book, int openMode) {
      this.book = book;
      GameView.setState(20);
      running = true;
      this.bookId = bookId;
      this.bookName = bookName;
      this.clipOffsets = new int[10];
      this.clipIndexes = new int[10];
      this.openMode = openMode;
      // With a null or empty id, pageNumber, initialPage and lastPage keep their default 0 and
      // targetPage starts at 0.
      if(bookId != null && !bookId.equals("")) {
         this.pageNumber = AppSettings.getBookmarkPage(bookId);
         this.initialPage = this.pageNumber;
         this.lastPage = this.pageNumber;
      }

      this.lastKeyTime = 0L;
      this.blinkTick = 0;
      this.redrawCounter = 0;
      this.dragState = 0;
      this.totalBytes = 0L;
      this.pageDirty = true;
      loadMode = 0;
      this.blinkOn = false;
      this.menuSelection = 0;
      this.speedIndex = 0;
      this.showCurrent = true;
      this.wasDown = false;
      this.closing = false;
      this.touchArea = new Navigator();
      this.pressX = 0;
      this.pressY = 0;
      this.dragX = 0;
      this.dragY = 0;
      this.releaseX = 0;
      this.releaseY = 0;
      this.dragged = false;
      // Example: a label 30 pixels wide in a 240 by 320 view gives left bounds 0, 300, 40, 320 and
      // right bounds 200, 300, 240, 320.
      int labelWidth = Utils.stringWidth(AppSettings.getLabel(45));
      leftLabelBounds[0] = 0;
      leftLabelBounds[1] = GameView.getViewHeight() - 20;
      leftLabelBounds[2] = labelWidth + 10;
      leftLabelBounds[3] = GameView.getViewHeight();
      rightLabelBounds[0] = GameView.getViewWidth() - labelWidth - 10;
      rightLabelBounds[1] = GameView.getViewHeight() - 20;
      rightLabelBounds[2] = GameView.getViewWidth();
      rightLabelBounds[3] = GameView.getViewHeight();
      // Index 0 is the stored display mode and index 1 the speed index; mode 2 starts auto
      // scrolling straight away.
      int[] margins = AppSettings.getPlaySettings();
      displayMode = (short)margins[0];
      if(displayMode == 2) {
         this.autoScroll = true;
      }

      this.speedIndex = margins[1];
      this.menuOpen = false;
      this.barOpen = false;
      this.menuClosing = false;
      messagePending = false;

      try {
         this.sizeMap = null;
         this.offsetMap = null;
         this.pageIndexMap = null;
         this.clipCache = null;
         this.sizeMap = new Hashtable();
         this.offsetMap = new Hashtable();
         this.pageIndexMap = new Hashtable();
         this.clipCache = new Hashtable();
         // In open mode 0 offline is set only when the book has no download entry; a found entry
         // also supplies the name when none was passed in.
         if(openMode == 0) {
            String entry = AppSettings.getDownloadEntry(this.bookId);
            if(entry != null && !entry.equals("")) {
               this.offline = false;
               if(this.bookName == null || this.bookName.equals("")) {
                  this.bookName = entry;
               }
            } else {
               this.offline = true;
            }
         } else {
            this.offline = false;
         }

         // Speed 0 waits 30 frames, 1 waits 90 and 2 waits 160; any other value also gives 30.
         this.autoDelay = this.speedIndex == 1 ? 90 : (this.speedIndex == 2 ? 160 : 30);
         // targetPage keeps the bookmark while initialPage becomes 0, so loadPage only requests
         // the key and index blocks; readPageData later loads targetPage once the index is in.
         if(this.offline) {
            this.needsRedraw = true;
            this.targetPage = this.initialPage;
            this.initialPage = 0;
            this.loadPage(bookId, this.initialPage, 0);
         } else {
            this.targetPage = this.initialPage;
            this.needsRedraw = true;
            ResourceLoaderThread loaderThread = new ResourceLoaderThread(this, this.bookName);
            loaderThread.start();
         }

         GameView.setFrameDelay(50);
      } catch (Exception e) {
      }

   }

   /**
    * Returns the status from showPage, or 0 for page 0, which instead asks only for the key and
    * index blocks. When the page is missing or the pages after it are, and no request is running,
    * it frees far clips and sends one batch for the next missing ones.
    */
   private int loadPage(String bid, int page, int previousIndex) {
      int status;
      if(page == 0) {
         this.requestClip(bid, "-100");
         status = 0;
      } else {
         if(this.currentPage != null) {
            this.pendingImage = this.decodedImage;
            this.pendingX = this.currentPage.originX;
            this.pendingY = this.currentPage.originY;
         }

         // Status 0 means shown, 1 missing bytes, 2 shown but a following page is missing, -1 a
         // format error; only the positive cases go on to the request below.
         status = this.showPage(this.listPos, previousIndex);
         if(status == 0) {
            status = 0;
         } else if(status != -1 && loadMode != 1) {
            int pageId = this.pageIdAt(this.listPos);
            if(status > 0 && this.pages != null) {
               this.pages.size();
               int index = pageId - 1;

               // release pages that are far away from the current one
               for(int n = 1; n < this.pageCount + 1; ++n) {
                  // Keeps clips for pageId - 2 through pageId + 5; with pageId 10 pages 8 to 15
                  // keep their bytes and every other loaded page is released.
                  if(n < pageId - 2 || n > pageId + 5) {
                     if(this.pageIndexMap != null) {
                        String value = (String)this.pageIndexMap.get(String.valueOf(n));
                        if(value != null) {
                           // When a page id has no map entry, index keeps its value from the
                           // previous page, starting from pageId - 1.
                           index = Integer.parseInt(value);
                        }
                     }

                     Sprite sprite = (Sprite)this.pages.elementAt(index);
                     if(sprite != null && sprite.dirty) {
                        sprite.dirty = false;
                        ((CacheEntry)this.clipCache.get(String.valueOf(n))).reset();
                        this.clipCache.remove(String.valueOf(n));
                        if(sprite.variant > 1) {
                           for(int part = 1; part < sprite.variant; ++part) {
                              sprite = (Sprite)this.pages.elementAt(index + part);
                              if(sprite != null) {
                                 sprite.dirty = false;
                              }
                           }
                        }
                     }
                  }
               }

               System.gc();
               // Example: with totalBytes 100000 the limit is 60000, so with 25000-byte clips two
               // are requested, since the third would raise the total to 75000.
               long limit = this.totalBytes * 6L / 10L;

               for(int n = 0; n < this.clipOffsets.length; ++n) {
                  this.clipIndexes[n] = 0;
                  this.clipOffsets[n] = 0;
               }

               int position = pageId;
               long requested = 0L;
               int count = 0;

               // collect the next missing clips to request
               for(; pageId < this.pageCount + 1; ++pageId) {
                  if(this.pageIndexMap != null) {
                     String value = (String)this.pageIndexMap.get(String.valueOf(pageId));
                     if(value != null) {
                        position = Integer.parseInt(value);
                     }
                  }

                  Sprite sprite = (Sprite)this.pages.elementAt(position);
                  // Only pages whose first sprite has no bytes yet are requested; loaded ones are
                  // skipped but the scan continues past them.
                  if(sprite == null || !sprite.dirty) {
                     String offsetValue = (String)this.offsetMap.get(String.valueOf(pageId));
                     if(offsetValue != null) {
                        int offset = Integer.parseInt(offsetValue);
                        String nextValue = (String)this.offsetMap.get(String.valueOf(pageId + 1));
                        int nextOffset;
                        // A clip's length is the next page's offset minus its own minus the 8-byte
                        // header; offsets 1000 and 5008 give 4000. The last page has no next
                        // offset, so its entry stores the 65535 marker and readPageData uses the
                        // length from the reply instead.
                        if(nextValue == null) {
                           nextOffset = 65535;
                        } else {
                           nextOffset = Integer.parseInt(nextValue);
                        }

                        if(nextOffset == 65535) {
                           requested += 0L;
                        } else {
                           requested += nextOffset - offset - 8;
                        }

                        // The first two clips are always taken, whatever their size; only from the
                        // third on can the limit stop the batch.
                        if(requested > limit && count > 1) {
                           break;
                        }

                        this.clipIndexes[count] = pageId;
                        this.clipOffsets[count] = offset;
                        CacheEntry entry = nextOffset == 65535 ? new CacheEntry(pageId, 65535L) : new CacheEntry(pageId, nextOffset - offset - 8L);
                        this.clipCache.put(String.valueOf(pageId), entry);
                        // At most six pages are requested per batch, below both the ten slots and
                        // the eight that readPageData reads back.
                        if(++count > 5) {
                           break;
                        }
                     }
                  }
               }

               if(count > 0) {
                  int[] offsets = this.clipOffsets;
                  StringBuffer buffer = new StringBuffer();
                  buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                  buffer.append("<req xmlns=\"");
                  buffer.append(ServerApi.host);
                  buffer.append("\">");
                  // Each clip gets its own command id from 200 upward; readPageData treats every
                  // id of 200 or more as a clip length entry.
                  int commandId = 200;

                  for(int n = 0; n < count; ++n) {
                     buffer.append("<cmd id=\"" + commandId + "\" name=\"book_clip_get\">");
                     ServerApi.appendParam(buffer, "bid", bid);
                     ServerApi.appendParam(buffer, "os", String.valueOf(offsets[n]));
                     buffer.append("</cmd>");
                     ++commandId;
                  }

                  buffer.append("</req>");

                  try {
                     this.clipUrl = ServerApi.baseUrl + "ClipGet.action?id=" + this.bookId;
                     netClient.startLoad(this.clipUrl, "POST", 2, null, buffer.toString().getBytes());
                     netClient.setCallback(this);
                  } catch (Exception e) {
                  }

                  // Marks the batch as running so no further batch or look-ahead check starts
                  // until readPageData resets it.
                  loadMode = 1;
               }
            }
         }
      }

      return status;
   }

   /**
    * Reads one item and returns its Sprite, or null on a null parser or any parse error. The kind
    * attribute picks the subclass and unknown kinds become StillSprite. The two values are passed to
    * constructors second value first. Event 2 is a start tag and 3 an end tag, as in XmlPull.
    */
   private static Sprite parsePage(MarkupParser parser, short pageId, byte groupId, byte itemId) {
      Sprite sprite;
      if(parser == null) {
         sprite = null;
      } else {
         sprite = null;

         try {
            // Walks child elements until the item's end tag; if several kind elements appear, only
            // the sprite from the last one is returned.
            while(parser.next() != 3) {
               parser.require(2, null);
               if(parser.getName().trim().equals(AppSettings.getParamKey(5))) {
                  // The first attribute is the kind number; the next element's first two
                  // attributes are the values passed to the constructors, and some kinds read
                  // extra attributes from the same element.
                  byte kind = Byte.parseByte(parser.getAttributeValue(0));
                  parser.next();
                  parser.require(2, null);
                  if(parser.getName().trim().equals(AppSettings.getParamKey(6))) {
                     byte firstValue = Byte.parseByte(parser.getAttributeValue(0));
                     byte secondValue = Byte.parseByte(parser.getAttributeValue(1));
                     switch(kind) {
                     case 1:
                        sprite = new StillSprite(pageId, itemId, groupId);
                        break;
                     case 2: {
                        PageSlideEffect slide = new PageSlideEffect(pageId, itemId, groupId, secondValue, firstValue);
                        sprite = slide;
                        String value = parser.getAttributeValue(2);
                        if(value != null && value.equals("1")) {
                           slide.suppress();
                        }
                        break;
                     }
                     case 3:
                        sprite = new SplitTransition(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     case 4:
                        sprite = new SlideEffect(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     case 5: {
                        TiledSprite tiled = new TiledSprite(pageId, itemId, groupId, secondValue, firstValue);
                        sprite = tiled;
                        tiled.rows = Byte.parseByte(parser.getAttributeValue(2));
                        tiled.columns = Byte.parseByte(parser.getAttributeValue(3));
                        break;
                     }
                     case 6: {
                        TileAnimation animation = new TileAnimation(pageId, itemId, groupId, secondValue, firstValue);
                        sprite = animation;
                        animation.rows = Byte.parseByte(parser.getAttributeValue(2));
                        animation.cols = Byte.parseByte(parser.getAttributeValue(3));
                        break;
                     }
                     case 7:
                        sprite = new SlideTransition(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     case 8:
                        sprite = new CrossSlideEffect(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     case 9:
                        sprite = new PageCurlEffect(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     case 10: {
                        PatternSprite pattern = new PatternSprite(pageId, itemId, groupId, secondValue, firstValue);
                        sprite = pattern;
                        pattern.rows = Byte.parseByte(parser.getAttributeValue(2));
                        pattern.cols = Byte.parseByte(parser.getAttributeValue(3));
                        break;
                     }
                     case 11:
                        sprite = new WipeTransition(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     case 12:
                        sprite = new ZoomSprite(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     case 13: {
                        SliceTransition slice = new SliceTransition(pageId, itemId, groupId, secondValue, firstValue);
                        sprite = slice;
                        // Slice counts come from attribute 2 when the second value is 1 or 2, from
                        // attribute 3 when it is 3 or 4, and are left unset otherwise.
                        if(secondValue != 1 && secondValue != 2) {
                           if(secondValue != 3 && secondValue != 4) {
                              break;
                           }

                           slice.sliceCount = Byte.parseByte(parser.getAttributeValue(3));
                           break;
                        }

                        slice.sliceCount = Byte.parseByte(parser.getAttributeValue(2));
                        break;
                     }
                     case 14:
                        sprite = new PixelDissolve(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     case 15:
                        sprite = new MoveTransition(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     case 16:
                        sprite = new StyledSprite(pageId, itemId, groupId, secondValue, firstValue);
                        break;
                     default:
                        sprite = new StillSprite(pageId, itemId, groupId);
                     }
                  }

                  parser.next();
                  parser.require(3, null);
               }
            }

            // The item must end with the closing tag named by parameter key 5, otherwise the whole
            // item is discarded as null.
            parser.require(3, AppSettings.getParamKey(5));
         } catch (Exception e) {
            sprite = null;
         }
      }

      return sprite;
   }

   /**
    * Mode 1 sends the stored ad mode as ix, other modes send 0. Nothing is sent without a
    * base URL.
    */
   public static final void postUserCharge(PageLoader loader, int mode) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      buffer.append("<req xmlns=\"");
      buffer.append(ServerApi.host);
      buffer.append("\">");
      buffer.append("<cmd id=\"100\" name=\"code\">");
      // The cookie goes in command 100 and the ix value in command 101, both inside one request
      // element.
      appendParam(buffer, "id", "" + AppSettings.getCookie());
      buffer.append("</cmd>");
      buffer.append("<cmd id=\"101\" name=\"id\">");
      if(mode == 1) {
         appendParam(buffer, "ix", "" + AppSettings.getAdMode());
      } else {
         appendParam(buffer, "ix", "0");
      }

      buffer.append("</cmd>");
      buffer.append("</req>");
      if(ServerApi.baseUrl != null && !ServerApi.baseUrl.equals("")) {
         loader.startLoad(ServerApi.baseUrl + "UserCharge.action", "POST", 1, null, buffer.toString().getBytes());
      }

   }

   /**
    * Sends a GET with the query appended unchanged to the action name and no body, only when a
    * base URL is set.
    */
   public static final void postSubscribe(PageLoader loader, String query) {
      if(ServerApi.baseUrl != null && !ServerApi.baseUrl.equals("")) {
         loader.startLoad(ServerApi.baseUrl + "ComicSubscrible.action" + query, "GET", 1, null, null);
      }

   }

   /**
    * Reads one reply from the stream in a fixed order: the XML header, then the key block, the
    * index block and clip blocks, each only when the header gave it a length. Because the stream
    * is sequential, changing this order misaligns every later block.
    */
   private void readPageData(String headerSize, DataInputStream stream) {
      int clipLength = 0;

      try {
         // The first headerSize bytes are the XML header; everything after it in the stream is raw
         // binary blocks.
         int headerLength = Integer.parseInt(headerSize);
         if(headerLength != 0) {
            byte[] header = readBlock(stream, headerLength);
            AppSettings.totalSpent += headerLength;
            if(this.dataParser == null) {
               this.dataParser = new MarkupParser();
            }

            // Every block length read is added to AppSettings.totalSpent.
            this.dataParser.setInput(new ByteArrayInputStream(header), AppSettings.getParamKey(4));
            this.dataParser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed");
            this.dataParser.next();
            this.dataParser.require(2, AppSettings.getParamKey(11));
            int keyLength = 0;
            String errorText = "";
            int requestedOffset = 0;
            boolean hasClips = false;
            boolean failed = false;
            int indexLength = 0;

            // response header: one command entry per returned block
            while(this.dataParser.next() != 3) {
               this.dataParser.require(2, AppSettings.getParamKey(12));
               int commandId = Integer.parseInt(this.dataParser.getAttributeValue(0));
               // Command ids other than 0, 1 and 2 carry a child element whose first attribute is
               // a number: 100 the key length, 101 the index length, 102 the offset echoed back,
               // and 200 or more a clip length, where the last such entry wins.
               if(commandId != 0 && commandId != 1 && commandId != 2) {
                  this.dataParser.next();
                  this.dataParser.require(2, null);
                  if(commandId == 100) {
                     keyLength = Integer.parseInt(this.dataParser.getAttributeValue(0));
                  }

                  if(commandId == 101) {
                     indexLength = Integer.parseInt(this.dataParser.getAttributeValue(0));
                  }

                  if(commandId == 102) {
                     requestedOffset = Integer.parseInt(this.dataParser.getAttributeValue(0));
                  }

                  if(commandId >= 200) {
                     clipLength = Integer.parseInt(this.dataParser.getAttributeValue(0));
                     hasClips = true;
                  }

                  this.dataParser.next();
                  this.dataParser.require(3, null);
                  this.dataParser.next();
                  continue;
               }

               // Status entries 0 to 2 may hold a text event, event 4 in XmlPull terms; an empty
               // or missing text is replaced by label 76.
               if(this.dataParser.next() == 4) {
                  errorText = this.dataParser.getText();
                  this.dataParser.next();
               }

               if(errorText == null || errorText.equals("")) {
                  errorText = AppSettings.getLabel(76);
               }

               // Status id 0 means the request failed. Nothing more is read from the stream, and
               // the text is shown by the next onPaint.
               if(commandId == 0) {
                  failed = true;
               }

               this.dataParser.require(3, null);
            }

            // On failure no block is read; auto scrolling and the pending redraw are stopped so
            // the reader waits on the shown message.
            if(failed) {
               messagePending = true;
               message = errorText;
               if(this.autoScroll) {
                  this.autoScroll = false;
               }

               if(this.needsRedraw) {
                  this.needsRedraw = false;
               }
            } else {
               // The key block is read before the index block to match the order the server writes
               // them.
               if(keyLength != 0) {
                  this.keyData = null;
                  this.keyData = readBlock(stream, keyLength);
                  AppSettings.totalSpent += keyLength;
               }

               if(indexLength != 0) {
                  this.indexData = null;
                  this.indexData = readBlock(stream, indexLength);
                  AppSettings.totalSpent += indexLength;
               }

               // When offline is clear, the key reply is where the book is opened, the index
               // parsed and the bookmarked page shown for the first time.
               if(!this.offline && keyLength != 0) {
                  this.openBook(this.bookId);
                  this.loadIndex();
                  this.listPos = this.findPageIndex(this.targetPage);
                  this.showPage(this.listPos, 0);
                  this.firstRun = false;
               }

               // The index is parsed again only when the reply did not come from a request with an
               // explicit offset, which is the case for the key and index request built with -100.
               if(indexLength != 0 && requestedOffset == 0) {
                  this.loadIndex();
               }

               if(this.needsRedraw) {
                  this.listPos = this.findPageIndex(this.targetPage);
               }

               if(hasClips) {
                  System.gc();

                  for(int n = 0; n < 8; ++n) {
                     int index = 0;
                     if(this.closing) {
                        break;
                     }

                     int clipPage = this.clipIndexes[n];
                     if(clipPage == 0) {
                        break;
                     }

                     this.readingPage = clipPage;
                     CacheEntry entry = (CacheEntry)this.clipCache.get(String.valueOf(clipPage));
                     // Example: the last page's entry holds 65535, so with a clip length of 12000
                     // in the header 12000 bytes are read; other entries read their precomputed
                     // size.
                     if(entry.size == 65535L && clipLength > 0) {
                        entry.data = null;
                        entry.data = readBlock(stream, clipLength);
                        AppSettings.totalSpent += clipLength;
                     } else {
                        entry.data = null;
                        entry.data = readBlock(stream, (int)entry.size);
                        AppSettings.totalSpent += entry.size;
                     }

                     entry.loaded = true;
                     if(this.pageIndexMap != null) {
                        String value = (String)this.pageIndexMap.get(String.valueOf(clipPage));
                        if(value != null) {
                           index = Integer.parseInt(value);
                        }

                        if(index < 0) {
                           return;
                        }
                     }

                     Sprite sprite = (Sprite)this.pages.elementAt(index);
                     // Marks every part of the page as having its bytes, which lets showPage and
                     // the look-ahead find them, and stops the download blink.
                     sprite.dirty = true;
                     this.pageDirty = false;
                     if(sprite.variant > 1) {
                        for(int part = 2; part <= sprite.variant; ++part) {
                           sprite = (Sprite)this.pages.elementAt(part - 1 + index);
                           sprite.dirty = true;
                        }
                     }

                     // The first clip to arrive while a redraw is waiting shows the current
                     // position right away; a second showPage runs after the loop if a redraw is
                     // still waiting.
                     if(this.needsRedraw) {
                        this.needsRedraw = false;
                        this.showPage(this.listPos, 0);
                     }
                  }

                  loadMode = 0;
                  if(this.needsRedraw && !this.closing) {
                     this.needsRedraw = false;
                     this.showPage(this.listPos, 0);
                  }

                  return;
               }

               // Offline key/index reply without clips: the request is finished, initialPage takes
               // the bookmark if still 0, and loadPage on targetPage finds no bytes and sends the
               // first clip batch.
               if(this.offline) {
                  loadMode = 0;
                  if(this.initialPage == 0) {
                     this.initialPage = this.targetPage;
                  }

                  this.loadPage(this.bookId, this.targetPage, 0);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         // A broken response ends the request, so loadPage may send the next one.
         loadMode = 0;
      }

   }

   /**
    * Always asks for commands 100 and 101 with offsets -2 and -1, whose replies readPageData reads
    * as key and index lengths; the special offset -100 leaves out command 102.
    */
   private void requestClip(String bid, String offset) {
      StringBuffer buffer = new StringBuffer();
      buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      buffer.append("<req xmlns=\"");
      buffer.append(ServerApi.host);
      buffer.append("\">");
      buffer.append("<cmd id=\"100\" name=\"book_clip_get\">");
      ServerApi.appendParam(buffer, "bid", bid);
      ServerApi.appendParam(buffer, "os", "-2");
      buffer.append("</cmd>");
      buffer.append("<cmd id=\"101\" name=\"book_clip_get\">");
      ServerApi.appendParam(buffer, "bid", bid);
      ServerApi.appendParam(buffer, "os", "-1");
      buffer.append("</cmd>");
      if(!offset.equals("-100")) {
         buffer.append("<cmd id=\"102\" name=\"book_clip_get\">");
         ServerApi.appendParam(buffer, "bid", bid);
         ServerApi.appendParam(buffer, "os", offset);
         buffer.append("</cmd>");
      }

      buffer.append("</req>");
      this.clipUrl = ServerApi.baseUrl + "ClipGet.action?id=" + this.bookId;
      if(netClient == null) {
         netClient = new PageLoader();
      }

      netClient.startLoad(this.clipUrl, "POST", 2, null, buffer.toString().getBytes());
      netClient.setCallback(this);
   }

   /**
    * Loops because a single read may return fewer bytes than asked; a negative length throws
    * IOException, an early end of stream throws EOFException, and length 0 returns an empty array.
    * Example: 20000 bytes need at least three reads of up to 8192.
    */
   private static byte[] readBlock(DataInputStream stream, int length) throws IOException {
      if(length < 0) {
         throw new IOException("invalid block length");
      }

      int chunkSize = Math.min(length, 8192);
      ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
      byte[] chunk = new byte[chunkSize];
      int remaining = length;

      while(remaining > 0) {
         int read = stream.read(chunk, 0, Math.min(remaining, chunk.length));
         if(read < 0) {
            throw new EOFException();
         }

         out.write(chunk, 0, read);
         remaining -= read;
      }

      return out.toByteArray();
   }

   /**
    * Name and value are appended exactly as given into the request XML.
    */
   private static void appendParam(StringBuffer buffer, String name, String value) {
      buffer.append("<param name=\"");
      buffer.append(name);
      buffer.append("\">");
      buffer.append(value);
      buffer.append("</param>");
   }

   /**
    * Tears the reader down, saves the bookmark, the spent total and the play settings, then hands
    * the view back. The final state change and listener switch run even when a step in the try
    * block throws, and the result is always true.
    */
   final boolean release() {
      int key = 0;

      try {
         GameView.clearFlags();
         // closing is set first so a readPageData loop in progress stops before the next clip.
         this.closing = true;
         this.touchArea = null;
         this.sizeMap = null;
         this.offsetMap = null;
         this.pageIndexMap = null;
         this.indexData = null;
         this.cacheData = null;
         this.pageData = null;
         if(this.pages != null) {
            this.pages.removeAllElements();
         }

         this.pages = null;
         if(this.clipCache != null) {
            // Visits keys counting up from 0 while the key stays below the map's current size,
            // resetting each entry found; the map is dropped right after.
            for(; key < this.clipCache.size(); ++key) {
               CacheEntry entry = (CacheEntry)this.clipCache.get(String.valueOf(key));
               if(entry != null) {
                  entry.reset();
               }

               this.clipCache.remove(String.valueOf(key));
            }
         }

         this.clipCache = null;
         AppSettings.saveTotalSpent();
         // Finishing on the last page saves page 1 as the bookmark, so the book reopens at its
         // start; with 40 pages, targetPage 40 is stored as 1.
         if(this.targetPage == this.pageCount) {
            this.targetPage = 1;
         }

         if(this.bookId != null && !this.bookId.equals("")) {
            AppSettings.saveBookmark(this.bookId, String.valueOf(this.targetPage));
         }

         AppSettings.savePlaySettings(displayMode, this.speedIndex);
         running = false;
         if(!this.offline && this.cacheFile != null) {
            this.cacheFile.close();
         }

         System.gc();
         if(AppSettings.isAdsEnabled()) {
            AComic2.getInstance().onReaderClosed();
         }
      } catch (Exception e) {
      }

      GameView.setState(5);
      GameView.setListener(GameView.getDataStore());
      return true;
   }

   /**
    * Sets loadMode before sending so loadPage does not start a clip batch while the key and index
    * request is running.
    */
   static void requestKeyAndIndex(ComicReader reader, String bid) {
      loadMode = 1;
      reader.requestClip(bid, "-100");
   }

   /**
    * Both helpers write one field and return the value written.
    */
   static int resetPageNumber(ComicReader reader) {
      reader.pageNumber = 1;
      return 1;
   }

   static boolean markFirstRun(ComicReader reader) {
      reader.firstRun = true;
      return true;
   }

   /**
    * Queues text for the next onPaint; messagePending and message are shared by all readers.
    */
   public static void setAlertMessage(String text) {
      messagePending = true;
      message = text;
   }

   /**
    * Returns false when no index bytes are held or the text lacks either marker string; otherwise
    * it checks the fixed run of header elements and leaves indexParser positioned on the first
    * page element for loadIndex. An exception thrown during the walk still yields true.
    */
   private boolean parseIndexHeader() {
      try {
         if(this.indexData == null) {
            return false;
         }

         String text = new String(this.indexData, AppSettings.getParamKey(4));
         if(text.indexOf(AppSettings.getParamKey(0)) < 0 || text.indexOf(AppSettings.getParamKey(1)) < 0) {
            return false;
         }

         if(this.indexParser == null) {
            this.indexParser = new MarkupParser();
         }

         this.indexParser.setInput(new InputStreamReader(new ByteArrayInputStream(this.indexData), AppSettings.getParamKey(4)));
         this.indexParser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed");
         this.indexParser.next();
         this.indexParser.require(2, AppSettings.getParamKey(0));
         // The root element's first attribute is the page count used as the upper bound for page
         // ids everywhere else.
         this.pageCount = Integer.parseInt(this.indexParser.getAttributeValue(0));
         this.indexParser.next();
         this.indexParser.require(2, AppSettings.getParamKey(2));
         this.indexParser.next();
         this.indexParser.require(3, AppSettings.getParamKey(2));
         this.indexParser.next();
         this.indexParser.require(2, AppSettings.getParamKey(3));
         this.indexParser.next();
         this.indexParser.require(3, AppSettings.getParamKey(3));
         this.indexParser.next();
         this.indexParser.require(2, AppSettings.getParamKey(16));
         this.indexParser.next();
         this.indexParser.require(3, AppSettings.getParamKey(16));
         this.indexParser.next();
         this.indexParser.require(2, AppSettings.getParamKey(17));
         this.indexParser.next();
         this.indexParser.require(3, AppSettings.getParamKey(17));
         this.indexParser.next();
         this.indexParser.require(2, AppSettings.getParamKey(18));
         this.indexParser.next();
         this.indexParser.require(3, AppSettings.getParamKey(18));
         this.indexParser.next();
         this.indexParser.require(2, AppSettings.getParamKey(19));
         this.indexParser.next();
         this.indexParser.require(3, AppSettings.getParamKey(19));
         this.indexParser.next();
         this.indexParser.require(2, AppSettings.getParamKey(20));
         this.indexParser.next();
         this.indexParser.require(3, AppSettings.getParamKey(20));
         this.indexParser.next();
         this.indexParser.require(2, AppSettings.getParamKey(21));
         this.indexParser.next();
         this.indexParser.require(3, AppSettings.getParamKey(21));
      } catch (Exception e) {
      }

      return true;
   }

   /**
    * Opens the format-error dialog; handleInput feeds the dialog until it reports closed.
    */
   final void showFormatError() {
      this.formatErrorDialog = new MessageDialog(AppSettings.getMessage(80), AppSettings.getMessage(99), AppSettings.getLabel(21), null);
      this.firstRun = false;
   }

   /**
    * With a book name, reads cacheFile's 8-byte header XORed with the array from
    * ReaderScreen.getPngSignature(). Two little-endian ints that are not both positive open the
    * format-error dialog. Without a name, a PreferenceStore is opened at the path instead.
    */
   private void openBook(String path) {
      if(this.bookName != null) {
         byte[] header = new byte[8];

         try {
            if(this.cacheFile != null) {
               this.cacheFile.read(header);

               for(int n = 0; n < 8; ++n) {
                  header[n] ^= ReaderScreen.getPngSignature()[n];
               }

               int first = Utils.readIntLittleEndian(header, 0);
               int second = Utils.readIntLittleEndian(header, 4);
               if(first <= 0 || second <= 0) {
                  this.showFormatError();
               }
            }
         } catch (Exception e) {
         }
      } else {
         this.loader = new PreferenceStore();
         this.loader.openEditor(path, false);
         this.loader.load();
      }

   }

   /**
    * Linear scan from index 0 up to maxIndex for the first sprite with this id; a missing id or
    * empty list yields 0, which shows the first entry.
    */
   private int findPageIndex(int pageId) {
      int found = 0;
      if(this.pages != null) {
         for(int n = 0; n <= this.maxIndex; ++n) {
            if(((Sprite)this.pages.elementAt(n)).id == pageId) {
               found = n;
               break;
            }
         }
      }

      return found;
   }

   /**
    * Loads and decodes the bytes for the sprite at index, then makes it currentPage. A jump out of
    * the labelled block skips decoding but still attaches the sprite with the existing
    * decodedImage, which is how the other parts of a multi-part page are shown.
    */
   private int showPage(int index, int previousIndex) {
      int result = 0;
      boolean decode = false;
      int keyPage = 0;
      load: {
         int filePage = 0;

         try {
            if(this.pages == null) {
               break load;
            }

            Sprite page = (Sprite)this.pages.elementAt(index);
            short pageId = page.id;
            // Only a sprite whose type is 1 or equals its variant leads to decoding; other parts
            // reuse the image already decoded for the page.
            if(page.type != 1 && page.type != page.variant) {
               break load;
            }

            if(!this.offline) {
               if(page.variant > 1 && page.type >= page.variant) {
                  break load;
               }

               // Clamps the page id into 1 to pageCount for the file lookup; id 0 reads page 1 and
               // an id above the count reads the last page.
               if(pageId <= 1) {
                  filePage = 1;
               } else if(pageId > this.pageCount) {
                  filePage = this.pageCount;
               } else {
                  filePage = pageId;
               }

               if(this.currentPage != null) {
                  this.pendingImage = this.decodedImage;
                  this.pendingX = this.currentPage.originX;
                  this.pendingY = this.currentPage.originY;
               }

               if(this.cacheFile == null) {
                  break load;
               }
            } else {
               // Bytes are taken from the cache only once the entry is marked loaded.
               CacheEntry entry = (CacheEntry)this.clipCache.get(String.valueOf(pageId));
               this.pageData = null;
               if(entry != null) {
                  this.pageData = entry.loaded && entry.data != null ? entry.data : null;
               }

               // check whether one of the next pages is still missing
               boolean missingAhead = false;
               // Looks at up to six pages from this one whose sprites exist and stops at the first
               // without bytes; it is skipped while a request is running, so status 2 appears only
               // when loading could start.
               if(loadMode == 0 && this.pages != null) {
                  this.pages.size();
                  int checked = 0;
                  int position = pageId;

                  for(int n = pageId; n < this.pageCount + 1; ++n) {
                     if(checked < 6) {
                        if(this.pageIndexMap != null) {
                           String value = (String)this.pageIndexMap.get(String.valueOf(n));
                           if(value != null) {
                              position = Integer.parseInt(value);
                           }
                        }

                        Sprite next = (Sprite)this.pages.elementAt(position);
                        if(next != null) {
                           if(!next.dirty) {
                              missingAhead = true;
                              break;
                           }

                           ++checked;
                        }
                     }
                  }
               }

               int status;
               // Missing bytes win over a missing page ahead: no bytes gives 1, bytes with a gap
               // ahead gives 2, and anything else 0.
               if(missingAhead || this.pageData == null) {
                  if(this.pageData == null) {
                     status = 1;
                  } else if(missingAhead) {
                     status = 2;
                  } else {
                     status = 0;
                  }
               } else {
                  status = 0;
               }

               // With no bytes the method returns before touching currentPage, so the old page
               // stays on screen.
               if(this.pageData == null) {
                  return status;
               }

               keyPage = pageId;
               decode = true;
               result = status;
            }
         } catch (Exception e) {
            return result;
         }

         // Scans forward through cacheFile from the clip record of the page, at the file offset
         // the index gives (offsetMap), so earlier pages are found as well as later ones.
         if(!decode) {
            // search the local cache file for the clip of this page
            try {
               this.pageData = null;
               byte[] header = new byte[8];
               byte[] clipHeader = new byte[8];
               // Seeks to the file offset recorded for the page in the index.
               this.cacheFile.getChannel().position(Long.parseLong((String)this.offsetMap.get(String.valueOf(filePage))));

               while(true) {
                  // Each 8-byte clip header is stored reversed and XORed with the 8-byte array
                  // from ReaderScreen.getPngSignature(). After that it holds the page number and
                  // the clip length as little-endian ints. At end of file nothing is read, and the
                  // header counts as invalid rather than keeping the last one's values.
                  int headerRead = this.cacheFile.read(header);

                  for(int n = 0; n < 8; ++n) {
                     clipHeader[n] = (byte)(header[7 - n] ^ ReaderScreen.getPngSignature()[n]);
                  }

                  int clipPage = Utils.readIntLittleEndian(clipHeader, 0);
                  int clipSize = Utils.readIntLittleEndian(clipHeader, 4);
                  // A header is accepted only for a page in 1..pageCount with a length of
                  // 1..102400 bytes. Anything else, or a short read, ends the scan, opens the
                  // format-error dialog and returns -1.
                  if(headerRead == 8 && clipPage > 0 && clipPage <= this.pageCount && clipSize > 0 && clipSize <= 102400) {
                     // A valid header for another page is skipped by its length and the scan
                     // continues with the next header.
                     if(clipPage != filePage) {
                        byte[] skipped = new byte[clipSize];
                        this.cacheFile.read(skipped);
                        continue;
                     }

                     System.gc();
                     if(clipSize > 0) {
                        this.pageData = new byte[clipSize];
                        this.cacheFile.read(this.pageData);
                        // XORs each 16-byte block, then the remaining bytes, with the 16 key bytes
                        // of this page. Example: 40 bytes give two full blocks and 8 trailing
                        // bytes.
                        int blocks = clipSize / 16;
                        byte[] cipherBlock = new byte[32];
                        byte[] keyBlock = new byte[32];
                        byte[] xorBlock = new byte[32];
                        byte[] maskedBlock = new byte[32];

                        int block;
                        for(block = 0; block < blocks; ++block) {
                           for(int n = 0; n < 16; ++n) {
                              if(block < 2) {
                                 cipherBlock[n] = this.pageData[block * 16 + n];
                                 keyBlock[n] = this.keyData[(clipPage - 1) * 32 + n / 4 * 8 + n % 4 + 4];
                                 xorBlock[n] = (byte)(cipherBlock[n] ^ keyBlock[n]);
                                 maskedBlock[n] = (byte)(cipherBlock[n] & 0xff ^ keyBlock[n] & 0xff);
                              }

                              // n / 4 * 8 + n % 4 + 4 picks the 4 data bytes of each pair in the
                              // page record; n = 5 gives 1 * 8 + 1 + 4 = 13, byte 13 of the 32.
                              byte value = (byte)(this.pageData[block * 16 + n] ^ this.keyData[(clipPage - 1) * 32 + n / 4 * 8 + n % 4 + 4]);
                              this.pageData[block * 16 + n] = value;
                           }
                        }

                        int rest = clipSize % 16;

                        // After the loop block equals blocks, so the trailing bytes start right
                        // after the last full block.
                        for(int n = 0; n < rest; ++n) {
                           byte value = this.pageData[block * 16 + n];
                           byte key = this.keyData[(clipPage - 1) * 32 + n / 4 * 8 + n % 4 + 4];
                           this.pageData[block * 16 + n] = (byte)(value ^ key);
                        }

                        decode = true;
                     }
                     break;
                  }

                  this.showFormatError();
                  return -1;
               }
            } catch (Exception e) {
            }

            keyPage = filePage;
         }

         if(decode) {
            try {
               if(this.pageData == null || this.keyData == null) {
                  return result;
               }

               // restore the bytes that were moved into the key table
               int keyPos = (keyPage - 1) * 32;

               for(int n = 0; n < 4; ++n) {
                  int target = Utils.readIntLittleEndian(this.keyData, keyPos);
                  keyPos += 4;

                  for(int k = 0; k < 4; ++k) {
                     this.pageData[target + k] = this.keyData[keyPos + k];
                  }

                  keyPos += 4;
               }

               this.decodedImage = null;
               // The first 8 bytes of the page data are left out of the decoded image.
               this.decodedImage = BitmapImage.fromBytes(this.pageData, 8, this.pageData.length - 8);
               this.pageData = null;
            } catch (Exception e) {
               return result;
            }
         }
      }

      try {
         if(this.pages != null && this.pageIndexMap != null) {
            if(this.currentPage != null) {
               // The old sprite is reset before the new one takes its place.
               this.currentPage.reset();
            }

            this.currentPage = null;
            this.currentPage = (Sprite)this.pages.elementAt(index);
            if(this.currentPage == null) {
               return -1;
            }

            if(this.currentPage != null) {
               this.targetPage = this.currentPage.id;
               this.currentPage.setImage(this.decodedImage);
               if(this.decodedImage != null) {
                  this.imageHeight = this.decodedImage.getHeight();
               }

               // The previous image becomes the overlay of the new sprite, and its clip position
               // comes from the previous sprite's origin saved earlier.
               this.currentPage.setOverlay(this.pendingImage);
               this.pendingImage = null;
               this.currentPage.clipX = this.pendingX;
               this.currentPage.clipY = this.pendingY;
               // Two-frame multi-part sprites keep the alpha of the previous sprite when it
               // belongs to the same page and start from 0 otherwise.
               if(this.currentPage.maxFrames == 2 && this.currentPage.variant > 1 && previousIndex >= 0 && previousIndex <= this.maxIndex) {
                  Sprite previous = (Sprite)this.pages.elementAt(previousIndex);
                  if(previous != null && previous.id == this.currentPage.id) {
                     this.currentPage.setAlpha(previous.alpha);
                  } else {
                     this.currentPage.setAlpha((byte)0);
                  }
               }

               this.currentPage.layout();
               this.currentPage.dirty = true;
               // Marks as loaded the neighbours up to four entries either side that share this
               // page id, the range a page's parts can span.
               if(this.currentPage.variant > 1 && this.pages != null) {
                  short pageId = ((Sprite)this.pages.elementAt(index)).id;

                  for(int n = index - 1; n > index - 5; --n) {
                     if(n >= 0) {
                        Sprite part = (Sprite)this.pages.elementAt(n);
                        if(part != null && part.id == pageId) {
                           part.dirty = true;
                        }
                     }
                  }

                  for(int n = index + 1; n < index + 5; ++n) {
                     if(n <= this.maxIndex) {
                        Sprite part = (Sprite)this.pages.elementAt(n);
                        if(part != null && part.id == pageId) {
                           part.dirty = true;
                        }
                     }
                  }
               }

               // Centres the page; a 320-pixel-wide page in a 240-pixel view gives panX -40.
               this.panX = (short)((GameView.getViewWidth() - this.currentPage.width) / 2);
               this.panY = (short)((GameView.getViewHeight() - this.currentPage.height) / 2);
               this.atEdge = false;
            }
         }

         return result;
      } catch (Exception e) {
      }

      return result;
   }

   /**
    * Builds pages, pageIndexMap and offsetMap from the index XML after parseIndexHeader succeeds.
    * Each page element holds a clip element, an ignored element, an optional flag element and
    * groups of items that parsePage turns into Sprite objects. Items of pages with id 0 or below
    * are parsed but not kept.
    */
   private void loadIndex() {
      try {
         if(!this.parseIndexHeader() || this.offsetMap == null) {
            return;
         }

         this.pages = null;
         String lastKey = null;
         String clipOffset = null;
         String clipKey = null;
         int count = 0;

         while(this.indexParser.next() != 3) {
            this.indexParser.require(2, null);
            if(this.indexParser.getName().trim().equals(AppSettings.getParamKey(1))) {
               String pageKey = this.indexParser.getAttributeValue(0);
               short pageId = Short.parseShort(pageKey);
               boolean flagged = false;

               while(this.indexParser.next() != 3) {
                  this.indexParser.require(2, null);
                  String name = this.indexParser.getName().trim();
                  if(name.equals(AppSettings.getParamKey(7))) {
                     if(pageId > 0) {
                        // The clip element's first attribute is used as the offsetMap key and its
                        // fifth attribute as the offset; both carry over to the items read after
                        // it.
                        clipKey = this.indexParser.getAttributeValue(0);
                        clipOffset = this.indexParser.getAttributeValue(4);
                     }

                     this.indexParser.next();
                     this.indexParser.require(3, null);
                     continue;
                  }

                  if(name.equals(AppSettings.getParamKey(8))) {
                     this.indexParser.next();
                     this.indexParser.require(3, null);
                     continue;
                  }

                  if(name.equals(AppSettings.getParamKey(22))) {
                     String value = this.indexParser.getAttributeValue(0);
                     if(value != null && value.equals("1")) {
                        flagged = true;
                     }

                     this.indexParser.next();
                     this.indexParser.require(3, null);
                     continue;
                  }

                  if(name.equals(AppSettings.getParamKey(9))) {
                     String groupId = this.indexParser.getAttributeValue(0);

                     while(this.indexParser.next() != 3) {
                        this.indexParser.require(2, null);
                        if(this.indexParser.getName().trim().equals(AppSettings.getParamKey(10))) {
                           String itemId = this.indexParser.getAttributeValue(0);
                           if(pageId > 0) {
                              // The map is keyed by that clip attribute, while loadPage and
                              // showPage look offsets up by page id string.
                              this.offsetMap.put(clipKey, clipOffset);
                           }

                           Sprite sprite = parsePage(this.indexParser, pageId, Byte.parseByte(groupId), Byte.parseByte(itemId));
                           if(pageId > 0) {
                              if(this.pages == null) {
                                 this.pages = new Vector();
                              }

                              // Offline sprites start without bytes; the flag is set later as
                              // clips arrive.
                              if(this.offline) {
                                 sprite.dirty = false;
                              }

                              if(flagged) {
                                 sprite.start();
                              }

                              this.pages.addElement(sprite);
                              // Records only the first pages index of each page id, which is where
                              // multi-part pages are entered.
                              if(!pageKey.equals(lastKey)) {
                                 this.pageIndexMap.put(pageKey, String.valueOf(count));
                                 lastKey = pageKey;
                              }

                              ++count;
                           }
                        }

                        this.indexParser.next();
                        this.indexParser.require(3, null);
                     }

                     this.indexParser.require(3, null);
                  }
               }
            }

            this.indexParser.require(3, null);
         }

         this.indexData = null;
      } catch (Exception e) {
      }

      if(this.pages != null) {
         // maxIndex is set from the list size even when parsing stopped early on an exception.
         this.maxIndex = this.pages.size() - 1;
         if(this.maxIndex < 0) {
            this.maxIndex = 0;
         }
      }

   }

   /**
    * Returns 0 for a missing list or a negative index.
    */
   private int pageIdAt(int index) {
      return this.pages == null ? 0 : (index >= 0 ? (int)((Sprite)this.pages.elementAt(index)).id : 0);
   }

   /**
    * Applies a page change made while the bar was open; nothing happens when targetPage still
    * equals savedPage.
    */
   private void refreshPage() {
      this.needsRedraw = true;
      if(this.savedPage != this.targetPage) {
         this.listPos = this.findPageIndex(this.targetPage);
         if(!this.offline) {
            if(this.currentPage != null) {
               this.showPage(this.listPos, 0);
            }
         } else if(this.currentPage != null) {
            this.pageDirty = true;
            this.loadPage(this.bookId, this.targetPage, 0);
         }
      }

   }

   /**
    * Each call acts on the first held flag set, in the order up, down, exit, right, left, soft
    * left, soft right, action, menu, and clears it; the menu branch may call itself once more. Up
    * and down step backwards and forwards through pages, or move the bar selection while the bar
    * is open.
    */
   private void handleInput() {
      if(this.autoPlay) {
         ++this.tickCounter;
         if(this.tickCounter > 5) {
            this.tickCounter = 0;
            this.blinkState = !this.blinkState;
         }
      }

      // Outside auto play the end menu stays closed until the last page is reached.
      if(!this.autoPlay && this.targetPage < this.pageCount) {
         this.menuOpen = false;
      }

      // Auto scroll waits until the page reaches state 3. It then counts autoDelay onPaint
      // frames (30, 90 or 160 by speed) and simulates a down key.
      if(this.autoScroll && this.currentPage != null && this.currentPage.state == 3) {
         this.currentPage.clearOverlay();
         // frameCounter is incremented before the compare, so with autoDelay 30 the down key fires
         // on the 31st frame in state 3.
         if(!this.offline && ++this.frameCounter > this.autoDelay || this.offline && ++this.frameCounter > this.autoDelay) {
            this.frameCounter = 0;
            GameView.downHeld = true;
         }
      }

      // While the format-error dialog is open it takes all input.
      if(this.formatErrorDialog != null && !this.formatErrorDialog.closed) {
         this.formatErrorDialog.onKeyUp(0);
         if(this.formatErrorDialog != null && this.formatErrorDialog.closed) {
            this.formatErrorDialog = null;
         }

         GameView.clearFlags();
      } else {
         if(GameView.upHeld) {
            GameView.upHeld = false;
            GameView.keyDown = false;
            if(this.barOpen) {
               // Moving up from 2 skips the speed button outside mode 2, since speed applies only
               // there; moving up from 0 wraps to 5.
               if(this.menuSelection == 2) {
                  if(displayMode == 2) {
                     --this.menuSelection;
                  } else {
                     this.menuSelection -= 2;
                  }
               } else {
                  --this.menuSelection;
                  if(this.menuSelection < 0) {
                     this.menuSelection = 5;
                  }
               }

               this.dragOffset = 0;
               return;
            }

            // Example for a page wider than the view: panX -70 becomes -30 and then 10, clamped to
            // 0 with atEdge set; the next press at 0 sets state 3 so the key after that turns the
            // page.
            if(displayMode == 3) {
               if(this.currentPage == null) {
                  return;
               }

               this.panX += this.dragStep;
               if(this.currentPage.width > GameView.getViewWidth()) {
                  if(this.panX < 0) {
                     this.atEdge = false;
                     return;
                  }

                  this.panX = 0;
                  if(this.atEdge) {
                     if(this.currentPage != null) {
                        this.currentPage.state = 3;
                     }
                  } else {
                     this.atEdge = true;
                  }
               } else {
                  if(this.panX + this.currentPage.width < GameView.getViewWidth()) {
                     this.atEdge = false;
                     return;
                  }

                  this.panX = (short)(GameView.getViewWidth() - this.currentPage.width);
                  if(this.atEdge) {
                     if(this.currentPage != null) {
                        this.currentPage.state = 3;
                     }
                  } else {
                     this.atEdge = true;
                  }
               }
            }

            this.dragState = 0;
            // A page still in a state below 3 blocks page turns.
            if(this.currentPage != null && this.currentPage.state < 3) {
               return;
            }

            if(this.autoPlay) {
               --this.targetPage;
               if(this.targetPage <= 0) {
                  this.targetPage = this.pageCount;
               }

               return;
            }

            if(!this.menuOpen) {
               this.barOpen = false;
               this.slideOffset = 0;
            }

            // Steps back one entry, not below 0; if the end menu is open this press only closes
            // it, with previousIndex 0 so the page is redrawn.
            if(!this.offline) {
               if(this.currentPage != null) {
                  int previousIndex = this.listPos;
                  if(!this.menuOpen) {
                     if(--this.listPos <= 0) {
                        this.listPos = 0;
                     }
                  } else {
                     this.menuOpen = false;
                     previousIndex = 0;
                  }

                  if(previousIndex != this.listPos) {
                     this.showPage(this.listPos, previousIndex);
                  }
               }
            } else {
               long now = System.currentTimeMillis();
               // Presses less than 500 ms apart are ignored, and each ignored press restarts the
               // interval, so rapid tapping keeps being ignored.
               if(this.offline && now - this.lastKeyTime < 500L) {
                  this.lastKeyTime = now;
                  return;
               }

               this.lastKeyTime = now;
               if(this.currentPage != null) {
                  int previousIndex = this.listPos;
                  if(!this.menuOpen) {
                     if(--this.listPos <= 0) {
                        this.listPos = 0;
                     }
                  } else {
                     this.menuOpen = false;
                     previousIndex = 0;
                  }

                  if(previousIndex != this.listPos) {
                     // In mode 3 stepping one sprite may stay on the same page; the whole page is
                     // stepped instead, except on page 1, which has no page before it.
                     if(displayMode == 3) {
                        int previousPage = this.targetPage;
                        this.targetPage = this.pageIdAt(this.listPos);
                        if(previousPage == this.targetPage && this.targetPage > 1) {
                           --this.targetPage;
                           this.listPos = this.findPageIndex(this.targetPage);
                           previousIndex = this.listPos + 1;
                        }
                     } else if(this.decodedImage != null) {
                        // Outside mode 3, a two-frame sprite whose image fits the view steps a
                        // whole page back instead of one entry.
                        int width = this.decodedImage.getWidth();
                        int height = this.decodedImage.getHeight();
                        if(width <= GameView.getViewWidth() && height <= GameView.getViewHeight() && this.currentPage != null && this.currentPage.maxFrames == 2) {
                           --this.targetPage;
                           this.listPos = this.findPageIndex(this.targetPage);
                           previousIndex = this.listPos + 1;
                        }
                     }

                     // Status 1 means the clip is missing, so the position and page number are
                     // restored and the download indicator blinks until data arrives.
                     if(this.loadPage(this.bookId, this.targetPage, previousIndex) == 1) {
                        this.listPos = previousIndex;
                        this.targetPage = this.pageIdAt(this.listPos);
                        this.pageDirty = true;
                     } else {
                        this.pageDirty = false;
                        this.showCurrent = false;
                     }
                  }
               }
            }
         } else if(GameView.downHeld) {
            GameView.downHeld = false;
            GameView.keyDown = false;
            if(this.barOpen) {
               // Moving down from 0 skips the speed button outside mode 2; moving down from 5
               // wraps to 0.
               if(this.menuSelection == 0) {
                  if(displayMode == 2) {
                     ++this.menuSelection;
                  } else {
                     this.menuSelection += 2;
                  }
               } else {
                  ++this.menuSelection;
                  if(this.menuSelection > 5) {
                     this.menuSelection = 0;
                  }
               }

               this.dragOffset = 0;
               return;
            }

            if(displayMode == 3) {
               if(this.currentPage == null) {
                  return;
               }

               this.panX -= this.dragStep;
               if(this.currentPage.width > GameView.getViewWidth()) {
                  if(this.panX + this.currentPage.width > GameView.getViewWidth()) {
                     this.atEdge = false;
                     return;
                  }

                  this.panX = (short)(GameView.getViewWidth() - this.currentPage.width);
                  if(this.atEdge) {
                     if(this.currentPage != null) {
                        this.currentPage.state = 3;
                     }
                  } else {
                     this.atEdge = true;
                  }
               } else {
                  if(this.panX > 0) {
                     this.atEdge = false;
                     return;
                  }

                  this.panX = 0;
                  if(this.atEdge) {
                     if(this.currentPage != null) {
                        this.currentPage.state = 3;
                     }
                  } else {
                     this.atEdge = true;
                  }
               }
            }

            this.dragState = 0;
            if(this.currentPage != null && this.currentPage.state < 3) {
               return;
            }

            if(this.autoPlay) {
               ++this.targetPage;
               if(this.targetPage > this.pageCount) {
                  this.targetPage = 1;
               }

               return;
            }

            if(!this.menuOpen) {
               this.barOpen = false;
               this.slideOffset = 0;
            }

            if(!this.offline) {
               if(this.currentPage != null) {
                  int previousIndex = this.listPos;
                  // Going past the last entry opens the end menu with the close button selected
                  // and stops auto scrolling, instead of showing a page.
                  if(++this.listPos > this.maxIndex) {
                     this.listPos = this.maxIndex;
                     if(!this.menuOpen) {
                        this.menuOpen = true;
                        this.barOpen = true;
                        this.menuSelection = 5;
                        if(this.autoScroll) {
                           this.autoScroll = false;
                        }
                     }
                  } else {
                     this.showPage(this.listPos, previousIndex);
                  }
               }
            } else {
               long now = System.currentTimeMillis();
               if(this.offline && now - this.lastKeyTime < 500L) {
                  this.lastKeyTime = now;
                  return;
               }

               this.lastKeyTime = now;
               if(this.currentPage != null) {
                  int previousIndex = this.listPos;
                  if(++this.listPos > this.maxIndex) {
                     this.listPos = this.maxIndex;
                     if(!this.menuOpen) {
                        this.menuOpen = true;
                        this.barOpen = true;
                        this.menuSelection = 5;
                        if(this.autoScroll) {
                           this.autoScroll = false;
                        }
                     }
                  } else {
                     if(displayMode == 3) {
                        int previousPage = this.targetPage;
                        this.targetPage = this.pageIdAt(this.listPos);
                        if(previousPage == this.targetPage && this.targetPage < this.pageCount) {
                           ++this.targetPage;
                           this.listPos = this.findPageIndex(this.targetPage);
                           previousIndex = this.listPos - 1;
                        }
                     } else if(this.decodedImage != null) {
                        int width = this.decodedImage.getWidth();
                        int height = this.decodedImage.getHeight();
                        if(width <= GameView.getViewWidth() && height <= GameView.getViewHeight() && this.currentPage != null && this.currentPage.maxFrames == 2) {
                           ++this.targetPage;
                           this.listPos = this.findPageIndex(this.targetPage);
                           previousIndex = this.listPos - 1;
                        }
                     }

                     if(this.loadPage(this.bookId, this.targetPage, previousIndex) == 1) {
                        this.listPos = previousIndex;
                        this.targetPage = this.pageIdAt(this.listPos);
                        this.pageDirty = true;
                     } else {
                        this.pageDirty = false;
                        this.showCurrent = false;
                     }
                  }
               }
            }
         } else if(GameView.exitHeld) {
            GameView.exitHeld = false;
            // Acts on the selected bar button: 0 cycles the mode 1, 2, 3, 1; 1 cycles the speed
            // only in mode 2; 2 rotates the screen and forces mode 3 for a non-zero orientation; 3
            // and 4 step the target by one and defer the load; 5 closes the reader.
            if(this.barOpen) {
               if(this.menuSelection == 0) {
                  if(++displayMode > 3) {
                     displayMode = 1;
                  }
               } else if(this.menuSelection == 1) {
                  if(displayMode == 2) {
                     ++this.speedIndex;
                     if(this.speedIndex > 2) {
                        this.speedIndex = 0;
                     }

                     if(this.speedIndex == 0) {
                        this.autoDelay = 30;
                     } else if(this.speedIndex == 1) {
                        this.autoDelay = 90;
                     } else if(this.speedIndex == 2) {
                        this.autoDelay = 160;
                     }
                  }
               } else if(this.menuSelection == 2) {
                  GameView.rotateScreen();
                  if(GameView.getOrientation() > 0) {
                     displayMode = 3;
                  }

                  if(this.currentPage != null) {
                     this.panX = (short)((GameView.getViewWidth() - this.currentPage.width) / 2);
                     this.panY = (short)((GameView.getViewHeight() - this.currentPage.height) / 2);
                     this.currentPage.originX = this.panX;
                     this.currentPage.originY = this.panY;
                     this.atEdge = false;
                  }
               } else if(this.menuSelection == 3) {
                  this.jumpPending = true;
                  --this.targetPage;
                  if(this.targetPage <= 0) {
                     this.targetPage = 1;
                  }
               } else if(this.menuSelection == 4) {
                  this.jumpPending = true;
                  ++this.targetPage;
                  if(this.targetPage > this.pageCount) {
                     this.targetPage = this.pageCount;
                  }
               } else if(this.menuSelection == 5) {
                  if(this.autoScroll) {
                     this.autoScroll = false;
                  }

                  this.release();
               }

               this.dragOffset = 0;
            } else {
               if(this.autoScroll) {
                  this.autoScroll = false;
               }

               this.barOpen = true;
               this.menuClosing = false;
               this.savedPage = this.targetPage;
            }

            if(!this.barOpen && displayMode == 3) {
               ++this.targetPage;
               if(this.targetPage > this.pageCount) {
                  this.targetPage = this.pageCount;
                  this.menuOpen = true;
                  this.menuSelection = 5;
                  return;
               }

               this.listPos = this.findPageIndex(this.targetPage);
               if(!this.offline) {
                  if(this.currentPage != null) {
                     this.showPage(this.listPos, 0);
                  }

                  return;
               }

               if(this.currentPage != null) {
                  this.pageDirty = true;
                  this.loadPage(this.bookId, this.targetPage, 0);
               }

               return;
            }

            if(this.autoPlay) {
               this.autoPlay = false;
               this.barOpen = true;
               this.menuClosing = false;
               this.slideOffset = 28;
               this.needsRedraw = true;
               if(this.savedPage != this.targetPage) {
                  this.listPos = this.findPageIndex(this.targetPage);
                  if(!this.offline) {
                     if(this.currentPage != null) {
                        this.showPage(this.listPos, 0);
                     }

                     return;
                  }

                  if(this.currentPage != null) {
                     this.pageDirty = true;
                     this.loadPage(this.bookId, this.targetPage, 0);
                     return;
                  }
               }

               return;
            }
         } else if(GameView.rightHeld) {
            GameView.rightHeld = false;
            if(this.barOpen) {
               this.dragOffset = 0;
               // On the page-step buttons left and right jump five pages, clamped to 1 and
               // pageCount; 98 of 100 goes to 100. The jump is flagged only if the target moved.
               if(this.menuSelection == 3 || this.menuSelection == 4) {
                  int previousPage = this.targetPage;
                  this.targetPage += 5;
                  if(this.targetPage > this.pageCount) {
                     this.targetPage = this.pageCount;
                  }

                  if(this.targetPage != previousPage) {
                     this.jumpPending = true;
                  }
               }
            }

            // In mode 3 right and left pan vertically by dragStep, with the same clamping as the
            // horizontal pan but without edge tracking.
            if(displayMode == 3) {
               if(this.currentPage == null) {
                  return;
               }

               this.panY += this.dragStep;
               if(this.currentPage.height > GameView.getViewHeight()) {
                  if(this.panY < 0) {
                     return;
                  }

                  this.panY = 0;
               } else {
                  if(this.panY + this.currentPage.height < GameView.getViewHeight()) {
                     return;
                  }

                  this.panY = (short)(GameView.getViewHeight() - this.currentPage.height);
               }
            }

            this.dragState = 0;
            if(this.autoPlay) {
               this.targetPage += 5;
               if(this.targetPage > this.pageCount) {
                  this.targetPage = this.pageCount;
               }
            }
         } else if(GameView.leftHeld) {
            GameView.leftHeld = false;
            if(this.barOpen) {
               this.dragOffset = 0;
               if(this.menuSelection == 3 || this.menuSelection == 4) {
                  int previousPage = this.targetPage;
                  this.targetPage -= 5;
                  if(this.targetPage <= 0) {
                     this.targetPage = 1;
                  }

                  if(this.targetPage != previousPage) {
                     this.jumpPending = true;
                  }
               }
            }

            if(displayMode == 3) {
               if(this.currentPage == null) {
                  return;
               }

               this.panY -= this.dragStep;
               if(this.currentPage.height > GameView.getViewHeight()) {
                  if(this.panY + this.currentPage.height > GameView.getViewHeight()) {
                     return;
                  }

                  this.panY = (short)(GameView.getViewHeight() - this.currentPage.height);
               } else {
                  if(this.panY > 0) {
                     return;
                  }

                  this.panY = 0;
               }
            }

            this.dragState = 0;
            if(this.autoPlay) {
               this.targetPage -= 5;
               if(this.targetPage <= 0) {
                  this.targetPage = 1;
               }
            }
         } else if(GameView.softLeftHeld) {
            // The soft keys stop auto scrolling and open the bar with the mode button or the close
            // button selected.
            GameView.softLeftHeld = false;
            this.autoScroll = false;
            if(!this.barOpen) {
               this.barOpen = true;
               this.slideOffset = 28;
               this.menuSelection = 0;
            }
         } else if(GameView.softRightHeld) {
            GameView.softRightHeld = false;
            this.autoScroll = false;
            if(!this.barOpen) {
               this.barOpen = true;
               this.slideOffset = 28;
               this.menuSelection = 5;
            }
         } else if(GameView.actionHeld) {
            GameView.actionHeld = false;
            // With the bar closed the action key cycles the speed and its delay directly.
            if(!this.barOpen) {
               ++this.speedIndex;
               if(this.speedIndex > 2) {
                  this.speedIndex = 0;
               }

               if(this.speedIndex == 0) {
                  this.autoDelay = 30;
               } else if(this.speedIndex == 1) {
                  this.autoDelay = 90;
               } else if(this.speedIndex == 2) {
                  this.autoDelay = 160;
               }
            }
         } else if(GameView.menuHeld) {
            GameView.menuHeld = false;
            // With the bar closed the menu key cycles the mode; entering mode 2 resets the frame
            // count and simulates a down key at once by handling input again.
            if(!this.barOpen) {
               if(++displayMode > 3) {
                  displayMode = 1;
               }

               if(displayMode == 1) {
                  this.autoScroll = false;
               } else if(displayMode == 2) {
                  this.autoScroll = true;
                  this.frameCounter = 0;
                  GameView.downHeld = true;
                  this.handleInput();
               }
            }
         }

         GameView.keyDown = false;
      }

   }

   @Override
   public final void onEvent(byte type, int value) {
   }

   @Override
   public final void onKeyDown(int key) {
   }

   @Override
   public final void onPathChosen(String label) {
      // Only the label 21 choice closes the reader; any other label or null does nothing.
      if(label != null && label.equals(AppSettings.getLabel(21))) {
         this.release();
      }

   }

   @Override
   public final void onResult(String url, LoaderThread loader) {
      // The reply's content length is passed as the header size that readPageData reads first.
      this.readPageData("" + loader.getContentLength(), loader.getInput());
   }

   @Override
   public final void onActivate(boolean active) {
   }

   @Override
   public final void onPointerDown(int pointerX, int pointerY) {
      // Kept so onPointerUp can measure a swipe against the release point.
      this.pressX = pointerX;
      this.pressY = pointerY;
   }

   @Override
   public final void onPaint(Graphics graphics) {
      // The bar slides in 2 pixels per frame, fully open after 14 frames, stays for about 200 more
      // frames and then slides out; once shut, mode 2 resumes auto scrolling and a pending jump is
      // loaded.
      if(this.barOpen) {
         if(!this.menuClosing) {
            this.slideOffset += 2;
            if(this.slideOffset > 28) {
               this.slideOffset = 28;
               ++this.dragOffset;
               if(this.dragOffset > 200) {
                  this.menuClosing = true;
               }
            }
         } else {
            this.slideOffset -= 2;
            if(this.slideOffset < 0) {
               this.slideOffset = 0;
               this.dragOffset = 0;
               this.menuClosing = false;
               this.barOpen = false;
               if(displayMode == 2) {
                  this.autoScroll = true;
               }

               if(this.jumpPending) {
                  this.jumpPending = false;
                  this.refreshPage();
               }
            }
         }
      } else {
         this.slideOffset -= 2;
         if(this.slideOffset < 0) {
            this.slideOffset = 0;
            this.dragOffset = 0;
            this.menuClosing = false;
            this.barOpen = false;
            if(displayMode == 2) {
               this.autoScroll = true;
            }

            if(this.jumpPending) {
               this.jumpPending = false;
               this.refreshPage();
            }
         }
      }

      GameView.keyDown = false;
      // Calling handleInput from every frame is what drives auto scrolling and the format-error
      // dialog even without key events.
      this.handleInput();
      graphics.setColor(0);
      graphics.fillRect(0, 0, GameView.getViewWidth(), GameView.getViewHeight());
      // For the first 19 frames only the previous image or the loading screen is drawn; after
      // that, drawing the page sets the counter to 1250, far above the threshold.
      ++this.redrawCounter;
      if(this.redrawCounter >= 20) {
         // The page is drawn only while the end menu is closed and its bytes are marked present;
         // otherwise the end menu, the previous image, the open-mode-1 text or the loading image
         // is drawn.
         if(!this.menuOpen && this.currentPage != null && (this.currentPage == null || this.currentPage.dirty)) {
            this.redrawCounter = 1250;
            if(this.currentPage != null) {
               if(displayMode == 3) {
                  this.currentPage.startX = this.panX;
                  this.currentPage.startY = this.panY;
               }

               this.currentPage.draw(graphics);
            }
         } else if(this.menuOpen) {
            if(this.loadingImage == null) {
               this.loadingImage = Utils.loadImage(com.MelteVex.R.drawable.i32);
            }

            int width = this.loadingImage.getWidth();
            int height = this.loadingImage.getHeight();
            graphics.drawImage(this.loadingImage, (GameView.getViewWidth() - width) / 2, (GameView.getViewHeight() - height) / 2 - 10);
         } else if(this.pendingImage != null) {
            graphics.drawImage(this.pendingImage, this.pendingX, this.pendingY);
         } else if(this.openMode == 1 && this.firstRun) {
            graphics.setColor(16777215);
            graphics.drawString(AppSettings.getLabel(87), (GameView.getViewWidth() - Utils.stringWidth(AppSettings.getLabel(87))) / 2, GameView.getViewHeight() / 2, 20);
         } else {
            if(this.loadingImage == null) {
               this.loadingImage = Utils.loadImage(com.MelteVex.R.drawable.i32);
            }

            int width = this.loadingImage.getWidth();
            int height = this.loadingImage.getHeight();
            graphics.drawImage(this.loadingImage, (GameView.getViewWidth() - width) / 2, (GameView.getViewHeight() - height) / 2 - 10);
         }

         if(this.barOpen) {
            int shift;
            // Views 208 pixels wide or less use 24-pixel buttons flush left and a 2-pixel shift;
            // wider views centre a 220-pixel bar with 27-pixel buttons.
            if(GameView.getViewWidth() <= 208) {
               shift = 2;
            } else {
               shift = 0;
            }

            int frameSize;
            int left;
            if(GameView.getViewWidth() <= 208) {
               this.buttonSize = 24;
               frameSize = 21;
               left = 0;
            } else {
               left = (GameView.getViewWidth() - 220) / 2;
               this.buttonSize = 27;
               frameSize = 24;
            }

            if(GameView.getOrientation() == 0) {
               // Every bar element shares the same top, the view height minus slideOffset plus
               // (buttonSize + 2 - 21) / 2; with 27-pixel buttons that adds 4 pixels.
               graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i26), this.buttonSize * 2 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
            } else if(GameView.getOrientation() == 1) {
               graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i27), this.buttonSize * 2 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
            } else if(GameView.getOrientation() == 2) {
               graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i27), this.buttonSize * 2 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
            }

            graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i24), this.buttonSize * 3 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
            int textLeft = this.buttonSize * 3 + left + this.buttonSize;
            int textArea = GameView.getViewWidth() - left - 21 - this.buttonSize - textLeft;
            graphics.setColor(16711680);
            // The page text is the target page, the separator from parameter key 13 and the count,
            // centred in the space between the fourth button and the right buttons at 8 pixels per
            // character.
            String pageText = new StringBuffer().append("").append(this.targetPage).append(AppSettings.getParamKey(13)).append(this.pageCount).toString();
            Utils.drawDigits(graphics, pageText, (textArea - pageText.length() * 8) / 2 + (this.buttonSize * 4 + left) - shift, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 9) / 2);
            graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i25), GameView.getViewWidth() - left - 21 - this.buttonSize, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
            graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i28), GameView.getViewWidth() - left - 21, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
            if(displayMode == 1) {
               graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i18), this.buttonSize * 0 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
            } else if(displayMode == 2) {
               graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i19), this.buttonSize * 0 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
            } else if(displayMode == 3) {
               graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i20), this.buttonSize * 0 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
            }

            if(displayMode == 2) {
               if(this.speedIndex == 0) {
                  graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i21), this.buttonSize * 1 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
               } else if(this.speedIndex == 1) {
                  graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i22), this.buttonSize * 1 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
               } else if(this.speedIndex == 2) {
                  graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i23), this.buttonSize * 1 + left, GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2);
               }
            }

            graphics.setColor(16711680);
            // Selections 0 to 3 frame buttons counted from the left edge, while 4 and 5 frame the
            // two buttons counted from the right edge.
            if(this.menuSelection < 4) {
               graphics.drawStrokeRect(left - 1 + this.menuSelection * this.buttonSize - 1 + shift + 1, shift + (GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2 - 1 - 1) + 1, frameSize, frameSize);
            } else if(this.menuSelection == 4) {
               graphics.drawStrokeRect(GameView.getViewWidth() - left - 21 - this.buttonSize - 1 - 1 + shift + 1, shift + (GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2 - 1 - 1) + 1, frameSize, frameSize);
            } else if(this.menuSelection == 5) {
               graphics.drawStrokeRect(GameView.getViewWidth() - left - 21 - 1 - 1 + shift + 1, shift + (GameView.getViewHeight() - this.slideOffset + (this.buttonSize + 2 - 21) / 2 - 1 - 1) + 1, frameSize, frameSize);
            }
         }

         // overview of the visible part of the page
         if(displayMode == 3 && !this.menuOpen) {
            // Mini-map at one sixth scale in the lower right; in a 240 by 320 view the frame is 40
            // by 53 at 180, 237, and the page rectangle is offset by the pan divided by 6.
            int mapWidth = GameView.getViewWidth() / 6;
            int mapHeight = GameView.getViewHeight() / 6;
            int mapX = GameView.getViewWidth() - mapWidth - 20;
            int mapY = GameView.getViewHeight() - mapHeight - 30;
            if(this.currentPage != null) {
               graphics.setColor(8421504);
               graphics.fillRect(this.panX / 6 + mapX, this.panY / 6 + mapY, this.currentPage.width / 6, this.currentPage.height / 6);
            }

            graphics.setColor(65280);
            graphics.drawFrame(mapX, mapY, mapWidth, mapHeight);
         }
      } else {
         if(this.pendingImage != null) {
            graphics.drawImage(this.pendingImage, this.pendingX, this.pendingY);
         }

         // Before the first 20 frames the loading screen appears only while still on the
         // bookmarked page and showCurrent is set; a completed page turn clears showCurrent.
         if(this.targetPage == this.lastPage && this.showCurrent) {
            if(this.openMode == 1 && this.firstRun) {
               graphics.setColor(16777215);
               graphics.drawString(AppSettings.getLabel(87), (GameView.getViewWidth() - Utils.stringWidth(AppSettings.getLabel(87))) / 2, GameView.getViewHeight() / 2, 20);
            } else {
               if(this.loadingImage == null) {
                  this.loadingImage = Utils.loadImage(com.MelteVex.R.drawable.i32);
               }

               graphics.drawImage(this.loadingImage, (GameView.getViewWidth() - this.loadingImage.getWidth()) / 2, (GameView.getViewHeight() - this.loadingImage.getHeight()) / 2 - 10);
            }
         }
      }

      // The indicator toggles every six frames, but only while offline is set, a batch is running
      // and the shown page is waiting for bytes.
      if(this.offline && loadMode == 1 && this.pageDirty) {
         ++this.blinkTick;
         if(this.blinkTick > 5) {
            this.blinkTick = 0;
            this.blinkOn = !this.blinkOn;
         }

         if(this.blinkOn) {
            graphics.drawImage(AppSettings.getImage(com.MelteVex.R.drawable.i7), 15, (GameView.baseSize + 2 - 5) / 2);
         }
      }

      // Shows the queued text once in an Android AlertDialog, replacing an empty text with message
      // 132; clearing the flag after building the dialog stops it reopening each frame.
      if(messagePending) {
         if(message == null || message != null && message.equals("")) {
            message = AppSettings.getMessage(132);
         }

         new AlertDialog.Builder(AComic2.getActivity()).setIcon(com.MelteVex.R.drawable.i5).setTitle(AppSettings.getLabel(95)).setMessage(message)
               .setPositiveButton(AppSettings.getLabel(21), new ReaderErrorClickListener(this)).create().show();
         messagePending = false;
      }

      // The format-error dialog is painted last so it lies over the page and the bar.
      if(this.formatErrorDialog != null && !this.formatErrorDialog.closed) {
         this.formatErrorDialog.onPaint(graphics);
      }

   }

   @Override
   public final void onKeyUp(int key) {
      // Turns a released key into a held flag, remapping the four direction keys by orientation;
      // key 8 sets exit in every orientation. Example: in orientation 1 key 2 sets left instead of
      // up.
      int orientation = GameView.getOrientation();
      if(orientation == 0) {
         if(key == 2) {
            GameView.upHeld = true;
         }

         if(key == 5) {
            GameView.downHeld = true;
         }

         if(key == 1) {
            GameView.leftHeld = true;
         }

         if(key == 6) {
            GameView.rightHeld = true;
         }
      } else if(orientation == 1) {
         if(key == 2) {
            GameView.leftHeld = true;
         }

         if(key == 5) {
            GameView.rightHeld = true;
         }

         if(key == 1) {
            GameView.downHeld = true;
         }

         if(key == 6) {
            GameView.upHeld = true;
         }
      } else if(orientation == 2) {
         if(key == 2) {
            GameView.rightHeld = true;
         }

         if(key == 5) {
            GameView.leftHeld = true;
         }

         if(key == 1) {
            GameView.upHeld = true;
         }

         if(key == 6) {
            GameView.downHeld = true;
         }
      }

      if(key == 8) {
         GameView.exitHeld = true;
      }

      // Any other key while the bar is open starts closing it at once from full height.
      if(this.barOpen && !GameView.upHeld && !GameView.downHeld && !GameView.leftHeld && !GameView.rightHeld && !GameView.exitHeld) {
         this.slideOffset = 28;
         this.menuClosing = true;
      }

      this.handleInput();
   }

   @Override
   public final void onPointerUp(int pointerX, int pointerY) {
      // Decides the gesture on release: a drag becomes a swipe, otherwise the tap is mapped by
      // orientation to bar buttons or page areas. Each path ends by setting a held flag and
      // calling handleInput.
      int orientation = GameView.getOrientation();
      this.buttonOffset = (GameView.getViewWidth() - 220) / 2;
      this.buttonSize = 27;
      int portraitX = orientation == 0 ? pointerX : 0;
      this.releaseX = pointerX;
      this.releaseY = pointerY;
      if(this.dragged) {
         // a drag is treated as a swipe gesture
         this.dragged = false;
         // Horizontal movement over 20 pixels is checked before vertical: moving right goes
         // forward, moving left back, up maps to left and down to right. A drag of 20 pixels or
         // less counts as a tap on exit.
         if(this.releaseX - this.pressX > 20) {
            GameView.downHeld = true;
            this.handleInput();
         } else if(this.pressX - this.releaseX > 20) {
            GameView.upHeld = true;
            this.handleInput();
         } else if(this.pressY - this.releaseY > 20) {
            GameView.leftHeld = true;
            this.handleInput();
         } else if(this.releaseY - this.pressY > 20) {
            GameView.rightHeld = true;
            this.handleInput();
         } else {
            GameView.exitHeld = true;
            this.handleInput();
         }
      } else if(orientation == 1) {
         if(this.barOpen) {
            // In orientation 1 the bar runs along the top 28 pixels with buttons 0 to 3 counted
            // from the right edge and 5 and 4 from the left.
            if(pointerY < 28) {
               int previousSelection = this.menuSelection;
               if(pointerX < GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 0) && pointerX > GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 1)) {
                  this.menuSelection = 0;
               } else if(pointerX < GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 1) && pointerX > GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 2)) {
                  this.menuSelection = 1;
               } else if(pointerX < GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 2) && pointerX > GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 3)) {
                  this.menuSelection = 2;
               } else if(pointerX < GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 3) && pointerX > GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 4)) {
                  this.menuSelection = 3;
               }

               if(pointerX > this.buttonOffset + this.buttonSize * 0 && pointerX < this.buttonOffset + this.buttonSize * 1) {
                  this.menuSelection = 5;
               } else if(pointerX > this.buttonOffset + this.buttonSize * 1 && pointerX < this.buttonOffset + this.buttonSize * 2) {
                  this.menuSelection = 4;
               }

               // Tapping the button already selected presses it. Boundaries are exclusive, so a
               // tap exactly between two buttons keeps the old selection and also counts as
               // pressing it.
               if(previousSelection == this.menuSelection) {
                  GameView.exitHeld = true;
               }
            } else if(this.barOpen) {
               this.slideOffset = 28;
               this.menuClosing = true;
            } else if(pointerX > GameView.getViewWidth() - 50) {
               GameView.downHeld = true;
            } else if(pointerX < 50) {
               GameView.upHeld = true;
            } else {
               GameView.exitHeld = true;
            }
         } else {
            GameView.exitHeld = true;
         }

         this.handleInput();
      } else if(orientation == 2) {
         if(this.barOpen) {
            // In orientation 2 the bar is the bottom 28 pixels; a 320-pixel view gives
            // buttonOffset 50, button 0 from 50 to 77 and button 5 from 243 to 270.
            if(pointerY > GameView.getViewHeight() - 28) {
               int previousSelection = this.menuSelection;
               if(pointerX > this.buttonOffset + this.buttonSize * 0 && pointerX < this.buttonOffset + this.buttonSize * 1) {
                  this.menuSelection = 0;
               } else if(pointerX > this.buttonOffset + this.buttonSize * 1 && pointerX < this.buttonOffset + this.buttonSize * 2) {
                  this.menuSelection = 1;
               } else if(pointerX > this.buttonOffset + this.buttonSize * 2 && pointerX < this.buttonOffset + this.buttonSize * 3) {
                  this.menuSelection = 2;
               } else if(pointerX > this.buttonOffset + this.buttonSize * 3 && pointerX < this.buttonOffset + this.buttonSize * 4) {
                  this.menuSelection = 3;
               }

               if(pointerX < GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 0) && pointerX > GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 1)) {
                  this.menuSelection = 5;
               } else if(pointerX < GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 1) && pointerX > GameView.getViewWidth() - (this.buttonOffset + this.buttonSize * 2)) {
                  this.menuSelection = 4;
               }

               if(previousSelection == this.menuSelection) {
                  GameView.exitHeld = true;
               }
            } else if(this.barOpen) {
               this.slideOffset = 28;
               this.menuClosing = true;
            } else {
               GameView.exitHeld = true;
            }
         } else {
            GameView.exitHeld = true;
         }

         this.handleInput();
      } else {
         if(orientation == 0) {
            if(portraitX > 0 && pointerX < GameView.getViewWidth()) {
               if(pointerY < 28) {
                  if(orientation == 2) {
                     GameView.exitHeld = true;
                     if(this.barOpen) {
                        if(GameView.getViewWidth() <= 208) {
                           this.buttonOffset = 0;
                           this.buttonSize = 24;
                        } else {
                           this.buttonOffset = (GameView.getViewWidth() - 220) / 2;
                           this.buttonSize = 27;
                        }

                        if(pointerX > this.buttonOffset && pointerX < this.buttonOffset + this.buttonSize) {
                           this.menuSelection = 0;
                        } else if(pointerX > this.buttonOffset + this.buttonSize * 1 && pointerX < this.buttonOffset + this.buttonSize * 2) {
                           this.menuSelection = 1;
                        } else if(pointerX > this.buttonOffset + this.buttonSize * 2 && pointerX < this.buttonOffset + this.buttonSize * 3) {
                           this.menuSelection = 2;
                        } else if(pointerX > this.buttonOffset + this.buttonSize * 3 && pointerX < this.buttonOffset + this.buttonSize * 4) {
                           this.menuSelection = 3;
                        } else if(pointerX > GameView.getViewWidth() - this.buttonOffset - this.buttonSize * 2 && pointerX < GameView.getViewWidth() - this.buttonOffset - this.buttonSize * 1) {
                           this.menuSelection = 4;
                        } else if(pointerX > GameView.getViewWidth() - this.buttonOffset - this.buttonSize * 1 && pointerX < GameView.getViewWidth() - this.buttonOffset - this.buttonSize * 0) {
                           this.menuSelection = 5;
                        }
                     }
                  }
               } else if(pointerY < GameView.getViewHeight() - 28) {
                  if(this.barOpen) {
                     this.slideOffset = 28;
                     this.menuClosing = true;
                  } else if(pointerX > GameView.getViewWidth() - 50) {
                     GameView.downHeld = true;
                  } else if(pointerX < 50) {
                     GameView.upHeld = true;
                  } else {
                     GameView.exitHeld = true;
                  }
               } else {
                  // The bottom 28 pixels press exit and, with the bar open, also pick the button
                  // under the tap.
                  GameView.exitHeld = true;
                  if(this.barOpen) {
                     if(GameView.getViewWidth() <= 208) {
                        this.buttonOffset = 0;
                        this.buttonSize = 26;
                     } else {
                        this.buttonOffset = (GameView.getViewWidth() - 220) / 2;
                        this.buttonSize = 27;
                     }

                     if(pointerX > this.buttonOffset && pointerX < this.buttonOffset + this.buttonSize) {
                        this.menuSelection = 0;
                     } else if(pointerX > this.buttonOffset + this.buttonSize * 1 && pointerX < this.buttonOffset + this.buttonSize * 2) {
                        this.menuSelection = 1;
                     } else if(pointerX > this.buttonOffset + this.buttonSize * 2 && pointerX < this.buttonOffset + this.buttonSize * 3) {
                        this.menuSelection = 2;
                     } else if(pointerX > this.buttonOffset + this.buttonSize * 3 && pointerX < this.buttonOffset + this.buttonSize * 4) {
                        this.menuSelection = 3;
                     } else if(pointerX > GameView.getViewWidth() - this.buttonOffset - this.buttonSize * 2 && pointerX < GameView.getViewWidth() - this.buttonOffset - 27) {
                        this.menuSelection = 4;
                     } else if(pointerX > GameView.getViewWidth() - this.buttonOffset - this.buttonSize * 1 && pointerX < GameView.getViewWidth() - this.buttonOffset - 0) {
                        this.menuSelection = 5;
                     }
                  }
               }
            } else if(this.autoPlay) {
               if(pointerX > GameView.languageCode * 2 + 5 + 15 && pointerX < GameView.getViewWidth() / 2 && pointerY > GameView.getViewHeight() - this.touchArea.barTop && pointerY < GameView.getViewHeight()) {
                  GameView.upHeld = true;
               } else if(pointerX > GameView.getViewWidth() / 2 && pointerX < GameView.getViewWidth() - (GameView.languageCode * 2 + 5 + 15) && pointerY > GameView.getViewHeight() - this.touchArea.barTop && pointerY < GameView.getViewHeight()) {
                  GameView.downHeld = true;
               }
            } else if(this.touchArea != null && Navigator.isInLeftArea(pointerX, pointerY)) {
               GameView.softLeftHeld = true;
            } else if(this.touchArea != null && Navigator.isInRightArea(pointerX, pointerY)) {
               GameView.softRightHeld = true;
            }
         }

         this.handleInput();
      }

   }

   @Override
   public final void onKeyRepeat(int key) {
   }

   @Override
   public final void onPointerMove(int pointerX, int pointerY) {
      // Any move between press and release marks the next release as a swipe.
      this.dragX = pointerX;
      this.dragY = pointerY;
      this.dragged = true;
   }

   @Override
   public final void onDone() {
   }
}
