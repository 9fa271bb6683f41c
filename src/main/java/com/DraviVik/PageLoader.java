package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.HttpConstants;
import com.PRIDARA.NamedValue;

import org.xmlpull.v1.XmlPullParser;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The request engine of a screen: each load runs on its own PageLoadThread, and the result comes
 * back to the callback as a LoaderThread. Mode 1 parses a page into elements, mode 2 hands an XML
 * reply over as it is, mode 3 leaves a file stream open for its consumer.
 */
public final class PageLoader {
    public HttpClient connector = new HttpClient(new Marker());
    public LoadListener progressListener;
    public String currentUrl;
    public final Object waitLock = new Object();
    public int loadMode = 1;
    private LoaderThread currentPage;
    // The newest page load (mode 1): it takes the place of the page loads started before it.
    private volatile Thread latestPage;
    private final Vector elements = new Vector();
    private final Hashtable images = new Hashtable();

    // The link handler of every page: a "Link" task follows its path, a "native" one runs a
    // built-in command.
    public SelectListener linkHandler = new SelectListener() {
        public void onSelected(NamedValue info, Widget source) {
            Task task = (Task) info;
            if ("Link".equals(task.getLabel())) {
                startLoad(task.path, HttpConstants.METHOD_GET, 1, null, null);
            } else {
                runCommand(task.path);
            }
        }
    };

    /**
     * Runs the built-in command of a "native:" link: a word in angle brackets, then its
     * arguments separated by commas (README).
     */
    final void runCommand(String command) {
        String word = command.substring(0, command.indexOf('>') + 1);
        String rest = command.substring(word.length());
        String[] args = rest.split(",");
        if (word.equals("<DOPLAY>") || word.equals("<DOWNLOAD>")) {
            AppSettings.setSavePath(args[0]);
            if (word.equals("<DOWNLOAD>")) {
                // Refused, in a message: nothing to download (label 98), no default download
                // folder yet (105: open the Local tab first), a download already running (92).
                DisplayElement download = GameView.getDataStore().findItem(AppSettings.getMessage(46));
                int refusal = args.length < 2 || args[0].equals("") || args[1].equals("") ? 98
                        : AppSettings.getDeviceId().equals("") ? 105
                        : download instanceof DownloadPage && ((DownloadPage) download).getState() == 4 ? 92 : 0;
                if (refusal != 0) {
                    ReaderScreen.showMessageDialog(AppSettings.getMessage(80), AppSettings.getLabel(refusal), AppSettings.getLabel(21), null);
                    return;
                }
                AppSettings.setCurrentUrl(args[1]);
            }
            AppSettings.setChapterCount(word.equals("<DOPLAY>") ? 1 : 2);
            GameView.setState(12);
            ComicReader.postSubscribe(this, "?id=" + args[0]);
        } else if (word.equals("<GOTO>")) {
            ServerApi.gotoPage(this, rest);
        } else if (word.equals("<URL>")) {
            Utils.openUrl(rest);
        } else if (word.equals("<SETTING>")) {
            ((ReaderScreen) progressListener).showHomeWindow();
        } else if (word.equals("<THEME>")) {
            AppSettings.setThemeMode(Integer.parseInt(args[0]));
            GameView.setState(14);
            ServerApi.getTheme(this, args[1]);
        } else if (word.equals("<CLOSETAB>")) {
            GameView.getDataStore().removeItem((DisplayElement) progressListener);
        } else if (word.equals("<EXIT>")) {
            GameView.stop();
        }
    }

    public final HttpClient getConnector() {
        return connector;
    }

    public final void setCallback(LoadListener listener) {
        progressListener = listener;
    }

    public final void startLoad(String url, String method, int mode, String referer, byte[] body) {
        begin(new PageLoadThread(this, url, method, mode, null, body), mode);
    }

    public final void navigate(String url, String method, Hashtable headers, byte[] body) {
        begin(new PageLoadThread(this, url, method, 1, headers, body), 1);
    }

    private void begin(Thread load, int mode) {
        if (mode == 1) {
            latestPage = load;
        }
        load.start();
    }

    public final void reload(String url) {
        startLoad(url == null ? currentUrl : url, HttpConstants.METHOD_GET, 1, null, null);
    }

    public final void cancel() {
        connector.closeAll();
        if (currentPage != null) {
            currentPage.cancel();
        }
        synchronized (waitLock) {
            waitLock.notifyAll();
        }
    }

    final LoaderThread request(String url, String method, int mode, Hashtable headers, byte[] body) throws Exception {
        if (progressListener != null) {
            progressListener.onEvent((byte) 16, 0);
        }
        try {
            Connection connection = connector.sendRequest(url, method, headers, body, mode == 1);
            if (connection == null) {
                return null;
            }
            LoaderThread page = new LoaderThread(url);
            currentPage = page;
            page.setConnection(connection);
            InputStream in = connection.getInputStream();
            page.setInput(new DataInputStream(in));
            page.setContentLength(connection.getContentLength());
            page.setLoadMode(mode);
            if (mode == 1) {
                // One page at a time on the element stack; a reply that a newer page load has
                // taken the place of ends as cancelled.
                synchronized (elements) {
                    page.setElementCount(parse(page, in));
                }
                connection.close();
                if (Thread.currentThread() != latestPage) {
                    page.cancel();
                }
                if (page.getPending() != null && !page.isCancelled()) {
                    page.startLoading(this);
                }
            }
            return page;
        } finally {
            if (progressListener != null) {
                progressListener.onEvent((byte) 112, 0);
            }
        }
    }

    /**
     * Builds the page's elements from its markup and returns the number of elements, 0 for an
     * empty body.
     */
    private int parse(LoaderThread page, InputStream in) throws Exception {
        MarkupParser parser = new MarkupParser();
        parser.setInput(in, "UTF-8");
        elements.removeAllElements();
        int count = 0;
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            HtmlElement top = currentElement();
            if (type == XmlPullParser.START_TAG) {
                String name = parser.getName().toLowerCase();
                HtmlElement element;
                if ("|html|body|wml|card|p|div|form|table|tr|h1|h2|h3|h4|h5|h6|hr|script|style|meta|title|".indexOf("|" + name + "|") != -1) {
                    element = new HtmlBlockElement();
                } else if ("|ul|ol|dl|li|dt|dd|".indexOf("|" + name + "|") != -1) {
                    element = new ListItemBlock();
                } else {
                    element = new HtmlTagHandler();
                }
                element.openTag(this, page, parser);
                count++;
                // Some elements read up to their own end tag while building.
                if (parser.getEventType() == XmlPullParser.END_TAG && name.equalsIgnoreCase(parser.getName())) {
                    element.closeTag(page);
                } else {
                    elements.addElement(element);
                }
            } else if (type == XmlPullParser.TEXT && top != null) {
                top.addText(top, parser.getText());
            } else if (type == XmlPullParser.END_TAG && top != null) {
                top.closeTag(page);
                elements.removeElementAt(elements.size() - 1);
            }
        }
        return count;
    }

    public final HtmlElement currentElement() {
        return elements.isEmpty() ? null : (HtmlElement) elements.lastElement();
    }

    public final BitmapImage getCachedResponse(String url) {
        return (BitmapImage) images.get(url);
    }

    public final void fetchContent(String url, LoaderThread page, LinkItem item) throws InterruptedIOException {
        try {
            Connection connection = connector.sendRequest(url, HttpConstants.METHOD_GET, null, null, false);
            if (connection == null) {
                return;
            }
            byte[] bytes = ConfigLoader.readAll(connection.getInputStream()).toByteArray();
            connection.close();
            item.loadResource(page, url, bytes, bytes.length, false);
            BitmapImage image = page.getImage(url);
            if (image != null) {
                images.put(url, image);
            }
        } catch (InterruptedIOException e) {
            throw e;
        } catch (Exception e) {
        }
    }
}
