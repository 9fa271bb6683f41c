/*
 * Carries the shared state of one page load and, once started, works through queued image requests
 * in the background. Callers queue (LinkItem, path) pairs with addRequest() and then call
 * startLoading(), which stores the PageLoader and starts the thread; run() reuses images already
 * in the table or asks the loader to fetch the rest. processMetaTag() fills in refresh settings
 * and updates the data store's title text and colour.
 */
package com.DraviVik;

import java.io.DataInputStream;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

 /**
  * Loads queued images from the bitmap cache or through the loader, and records meta-tag refresh
  * settings.
  */
 public final class LoaderThread extends Thread {
    private String baseUrl;
    
    private DataInputStream input;
    
    private String title = null;
    
    private FormRequest form = null;
    
    /**
     * Images keyed by path; run() looks paths up here to decide whether a request needs fetching,
     * and the table is emptied on OutOfMemoryError.
     */
    private Hashtable images = new Hashtable();
    
    /**
     * Created on the first putData(), so getData() returns null until then.
     */
    private Hashtable dataCache = null;
    
    private PageLoader loader = null;
    
    private int contentLength;
    
    private String errorMessage = null;
    
    /**
     * Checked by run() only before each request, so cancel() doesn't stop a fetch already under
     * way.
     */
    private boolean cancelled = false;
    
    /**
     * Each element is an Object[] of {LinkItem, String path}; null until the first addRequest(),
     * and run() does nothing while it is null.
     */
    private Vector pending;
    
    private Connection connection;
    
    private Container root;
    
    private int elementCount;
    
    /**
     * Set from the integer before the semicolon of a refresh tag's content, or to 0 when the tag
     * has no content.
     */
    private int refreshDelay;
    
    private String refreshUrl;

	private int loadMode;
    
    public LoaderThread() {
		loadMode = 1;
    }
    
    public LoaderThread(String baseUrl) {
		this.baseUrl = baseUrl;
		loadMode = 1;
    }
    
    public final int getLoadMode() {
        return loadMode;
    }
    
    public final com.PRIDARA.BitmapImage getImage(String path) {
        return (com.PRIDARA.BitmapImage)images.get(path);
    }
    
    public final void setLoadMode(int loadMode) {
		this.loadMode = loadMode;
    }
    
    public final void addRequest(LinkItem item, String path) {
        if (pending == null)
            pending = new Vector();
        pending.addElement(new Object[] { item, path });
    }
    
    /**
     * Only the http-equiv values refresh, greeting and color are acted on, compared in lower case;
     * other tags leave all state unchanged.
     */
    public final void processMetaTag(MarkupParser tag) {
        String httpEquiv = tag.getAttribute("http-equiv");
        if (httpEquiv != null) {
            httpEquiv = httpEquiv.toLowerCase();
            if (httpEquiv.equals("refresh")) {
                String content = tag.getAttribute("content");
                if (content == null) {
                    refreshDelay = 0;
                    refreshUrl = baseUrl;
                } else {
                    // content has the form "delay; url=target"
                    String after = null;
                    // For content "5; url='a.html'" this gives "5" as the delay text and
                    // "url='a.html'" as the rest. Without a semicolon the whole text is the delay
                    // and refreshUrl keeps its old value.
                    int semicolonPos = content.indexOf(";");
                    if (semicolonPos != -1) {
                        after = content.substring(semicolonPos + 1).trim();
                        content = content.substring(0, semicolonPos).trim();
                    } 
                    // The url= prefix is matched case-sensitively.
                    if (after != null && after.startsWith("url=")) {
                        refreshUrl = TextUtil.decodeHtml(after.substring(4), false);
                        // Only a leading single quote is checked; the last character is dropped
                        // with it.
                        if (refreshUrl.startsWith("'"))
                            refreshUrl = refreshUrl.substring(1, refreshUrl.length() - 1);
                    } 
                    if (content != null)
                        try {
                            // A delay that isn't an integer leaves refreshDelay as it was.
                            int refresh = Integer.parseInt(content);
                            refreshDelay = refresh;
                        } catch (NumberFormatException nfe) {}
                } 
            } else if (httpEquiv.equals("greeting")) {
                String content = tag.getAttribute("content");
                if (content != null && !content.equals(""))
                    (GameView.getDataStore()).setTitle(content);
            } else if (httpEquiv.equals("color")) {
                String content = tag.getAttribute("content");
                if (content != null && content.startsWith("#"))
                    try {
                        // The hex digits after # are parsed; a result of 0 is ignored, so
                        // "#000000" doesn't change the colour.
                        int color = Integer.parseInt(content.substring(1), 16);
                        if (color > 0)
                            (GameView.getDataStore()).setTitleColor(color);
                    } catch (NumberFormatException nfe) {}
            } 
        } 
    }
    
    public final void setForm(FormRequest form) {
		this.form = form;
    }
    
    public final void setConnection(Connection connection) {
		this.connection = connection;
    }
    
    public final void setRoot(Container root) {
		this.root = root;
    }
    
    /**
     * The loader is stored before start() because run() reads it at once; a Thread can be started
     * only once, so each instance loads once.
     */
    public final void startLoading(PageLoader loader) {
		this.loader = loader;
		start();
    }
    
    public final void setInput(DataInputStream in) {
		input = in;
    }
    
    public final void putImage(String key, com.PRIDARA.BitmapImage image) {
		images.put(key, image);
    }
    
    public final void putData(String key, byte[] data) {
        if (dataCache == null)
            dataCache = new Hashtable();
        dataCache.put(key, data);
    }
    
    public final DataInputStream getInput() {
        return input;
    }
    
    public final void setContentLength(int contentLength) {
		this.contentLength = contentLength;
    }
    
    public final byte[] getData(String key) {
        return (dataCache != null) ? (byte[])dataCache.get(key) : null;
    }
    
    public final String getRefreshUrl() {
        return refreshUrl;
    }
    
    public final void setElementCount(int elementCount) {
		this.elementCount = elementCount;
    }
    
    public final void setTitle(String title) {
		this.title = title;
    }
    
    public final int getRefreshDelay() {
        return refreshDelay;
    }
    
    public final String getTitle() {
        return title;
    }
    
    public final Container getRoot() {
        return root;
    }
    
    public final FormRequest getForm() {
        return form;
    }
    
    public final Vector getPending() {
        return pending;
    }
    
    public final boolean isCancelled() {
        return cancelled;
    }
    
    public final void cancel() {
		cancelled = true;
    }
    
    public final int getContentLength() {
        return contentLength;
    }
    
    public final int getElementCount() {
        return elementCount;
    }
    
    public final Connection getConnection() {
		return connection;
    }
    
    /**
     * Returns the image table itself, so changes made through it affect getImage().
     */
    public final Hashtable getImages() {
        return images;
    }
    
    @Override
    public final void run() {
        // With no loader or no queued request the thread ends at once, skipping the delay and the
        // scroll reset.
        if (loader == null || pending == null)
            return; 
        try {
            // The connector is read once; its referer is compared with baseUrl after each request.
            HttpClient connector = loader.getConnector();
            for (int i = 0; i < pending.size() && !cancelled; i++) {
                Object[] request = (Object[])pending.elementAt(i);
                LinkItem item = (LinkItem)request[0];
                String path = (String)request[1];
                com.PRIDARA.BitmapImage image = getImage(path);
                // Paths not yet in the table go to the loader with this thread and the item;
                // cached ones are passed straight to the item.
                if (image == null) {
                    loader.fetchContent(path, this, item);
                } else if (image != null) {
                    putImage(path, image);
                    item.loadResource(this, path, null, 0, true);
                } 
                // stop once the connector has moved on to another page
                if (baseUrl != null && !baseUrl.equals(connector.getReferer()))
                    break; 
            } 
        } catch (InterruptedIOException interruptedIOException) {
		} catch (OutOfMemoryError outOfMemoryError) {
		    // Dropping every cached image frees memory before gc is requested; the loop is not
		    // resumed.
		    images.clear();
		    System.gc();
		} finally {
		    try {
		        // Runs after a normal end, cancellation, interruption or OOM: waits 2 seconds,
		        // then asks the selected scroll panel to reset. An interrupted sleep skips the
		        // reset.
		        Thread.sleep(2000L);
		        resetScroll();
		    } catch (Exception exception) {}
		    // The loader reference is dropped whatever the outcome.
		    loader = null;
		}
    }

    private static void resetScroll() {
		ScrollPanel sp = (GameView.getDataStore()).getSelectedData();
		if (sp != null)
		    sp.requestScrollReset();
    }
}
