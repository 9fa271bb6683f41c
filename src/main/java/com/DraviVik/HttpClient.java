package com.DraviVik;

import com.MelteVex.AComic2;
import com.PRIDARA.DefaultFlags;
import com.PRIDARA.HttpConstants;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class HttpClient {
    /**
     * Static, so cookies received by any HttpClient are offered by all of them; a matching
     * Set-Cookie replaces the entry that Cookie's equality finds instead of adding a duplicate.
     */
    private static Vector cookieJar = new Vector();
    private String baseHost;
    private DataOutputStream requestWriter;
    private Marker resourceOwner;
    /**
     * Name and value pairs set on every HTTP request before the caller's extra headers, so an
     * extra header with the same name replaces the default.
     */
    private String[][] defaultHeaders = {new String[]{"User-Agent", "Mozilla/4.0"}, new String[]{"Accept", "*/*"}, new String[]{"Accept-Charset", "UTF-8"}, new String[]{"Pragma", "no-cache"}, new String[]{"Cache-Control", "no-cache"}};
    /**
     * Last response fetched with isPageNavigation set (a 200, a redirecting hop, or a file
     * resource); it supplies the Referer and the base for relative URLs until clearReferer.
     */
    private Connection currentPage = null;
    private int redirectCount = 0;
    /**
     * Responses not yet seen as closed; every access synchronizes on this vector.
     */
    private final Vector pendingResponses = new Vector();

    public HttpClient(Marker resourceOwner) {
        this.baseHost = null;
        this.resourceOwner = resourceOwner;
    }

    /**
     * Concatenates toString of each non-secure jar cookie matching the connection's host and the
     * path (null treated as "/"), adding no separator; returns an empty string when none match.
     */
    private static String buildCookieHeader(HttpURLConnection httpConnection, String path) {
        String host = httpConnection.getURL().getHost();
        String filePath = path == null ? "/" : path;
        String cookies = "";
        for (int i = 0; i < cookieJar.size(); i++) {
            Cookie cookie = (Cookie) cookieJar.elementAt(i);
            if (cookie.matches(host, filePath) && !cookie.isSecure()) {
                cookies = cookies + cookie.toString();
            }
        }
        return cookies;
    }

    /**
     * Drops entries whose isClosed is true before adding, so the list does not grow with finished
     * requests; it walks backwards so removeElementAt does not shift items not yet checked.
     */
    private void trackResponse(Connection response) {
        if (response == null) {
            return;
        }
        synchronized (pendingResponses) {
            for (int i = pendingResponses.size() - 1; i >= 0; i--) {
                if (((Connection) pendingResponses.elementAt(i)).isClosed()) {
                    pendingResponses.removeElementAt(i);
                }
            }
            pendingResponses.addElement(response);
        }
    }

    /**
     * Returns the Connection, or null when the resolved URL has no scheme, a file resource is
     * missing, or a redirect is not followed. Any failure other than InterruptedIOException shows
     * an error message first; the exception is then rethrown unchecked after the connection is
     * disconnected.
     */
    public final Connection sendRequest(String url, String verb, Hashtable extraHeaders, byte body[], boolean isPageNavigation) {
        Connection connection;
        String urlString;
        boolean alreadyHasContentType;
        String headerKey;
        // resolveUrl runs first, so relative links become absolute and baseHost may change as a
        // side effect.
        int schemeIndex = (url = resolveUrl(url)).indexOf("://");
        if (schemeIndex == -1) {
            connection = null;
        } else if (url.substring(0, schemeIndex).equals("file")) {
            InputStream resourceStream = null;
            try {
                if (url.startsWith("file://"))
                    resourceStream = resourceOwner.getClass().getResourceAsStream("/" + url.substring(7));
                else if (url.startsWith("rms://"))
                    url.substring(6);
            } catch (Exception e) {
                resourceStream = null;
            }
            if (resourceStream == null) {
                connection = null;
            } else {
                // Protocol "file" makes later requests skip the Referer header while this
                // Connection is currentPage.
                connection = new Connection("", "file", url.substring(7), resourceStream);
                if (isPageNavigation)
                    currentPage = connection;
            }
        } else {
            HttpURLConnection httpConnection = null;
            urlString = "";
            try {
                // requestMethod is compared below with the same constant it is set to, so the
                // body-writing branch depends only on body being non-null.
                int requestMethod = DefaultFlags.DEFAULT_MODE;
                connection = new Connection();
                // Registered before any network call so closeAll reaches it even before a response
                // arrives.
                trackResponse(connection);
                String onlineHost = "";
                if (AppSettings.getNetworkType() == 1) {
                    if (url.indexOf("http://") != -1) {
                        // the request goes to the gateway proxy, the real host is sent as a header
                        onlineHost = url.substring(7);
                        int pathIndex = onlineHost.indexOf('/');
                        if (pathIndex == -1) {
                            urlString = "";
                        } else {
                            urlString = onlineHost.substring(pathIndex);
                            onlineHost = onlineHost.substring(0, pathIndex);
                        }
                        // The system property cmwap.proxy ("host:port") points it at another gateway.
                        String proxyUrl = "http://" + System.getProperty("cmwap.proxy", "10.0.0.172:80") + urlString;
                        httpConnection = (HttpURLConnection) (new URL(proxyUrl)).openConnection();
                        httpConnection.setRequestProperty("X-Online-Host", onlineHost);
                    } else {
                        // the gateway carries http only, so other URLs connect directly
                        httpConnection = (HttpURLConnection) (new URL(url)).openConnection();
                    }
                } else {
                    httpConnection = (HttpURLConnection) (new URL(url)).openConnection();
                    httpConnection.setDoInput(true);
                }
                // An unsupported verb makes setRequestMethod throw, which goes through the error
                // handling below.
                httpConnection.setRequestMethod(verb);
                for (int i = 0; i < defaultHeaders.length; i++)
                    httpConnection.setRequestProperty(defaultHeaders[i][0], defaultHeaders[i][1]);
                if (extraHeaders != null) {
                    // The loop's update clause sets each header after the body reads its key;
                    // values must be Strings or the cast throws.
                    for (Enumeration keysEnumeration = extraHeaders.keys(); keysEnumeration.hasMoreElements(); httpConnection.setRequestProperty(headerKey, (String) extraHeaders.get(headerKey)))
                        headerKey = (String) keysEnumeration.nextElement();
                }
                String cookieHeader = buildCookieHeader(httpConnection, httpConnection.getURL().getFile());
                String savedCookie = AppSettings.getCookie();
                // A saved session id takes precedence: only JSESSIONID with the saved value is
                // sent and the jar string is not used.
                if (savedCookie != null && !savedCookie.equals(""))
                    httpConnection.setRequestProperty("Cookie", "JSESSIONID=" + savedCookie);
                else if (cookieHeader.length() > 0) {
                    // Only the JSESSIONID pair from the jar string is sent, cut at the first
                    // semicolon in the whole string: JSESSIONID=x;a=1 sends JSESSIONID=x, while
                    // a=1;JSESSIONID=x meets the semicolon first and sets an empty Cookie, as does
                    // a string with no JSESSIONID.
                    int startIdx = cookieHeader.indexOf("JSESSIONID=");
                    int endIdx = cookieHeader.indexOf(";");
                    String sessionCookie;
                    if (startIdx < 0) {
                        sessionCookie = "";
                    } else if (endIdx == -1)
                        sessionCookie = cookieHeader.substring(startIdx);
                    else
                    if (endIdx > startIdx)
                        sessionCookie = cookieHeader.substring(startIdx, endIdx);
                    else
                        sessionCookie = "";
                    httpConnection.setRequestProperty("Cookie", sessionCookie);
                }
                // The Referer is rebuilt as base + path + "?query"; a null query adds nothing.
                if (currentPage != null && !currentPage.getProtocol().equals("file")) {
                    String refererQuery = currentPage.getQuery();
                    if (refererQuery != null)
                        refererQuery = "?" + refererQuery;
                    else
                        refererQuery = "";
                    httpConnection.setRequestProperty("Referer", currentPage.getBase() + currentPage.getPath() + refererQuery);
                }
                // Body branch: caching off, instance redirect following on, and a Content-Type
                // taken case-insensitively from extraHeaders or defaulting to text/xml.
                if (requestMethod == DefaultFlags.DEFAULT_MODE && body != null) {
                    httpConnection.setUseCaches(false);
                    httpConnection.setInstanceFollowRedirects(true);
                    if (extraHeaders != null) {
                        Enumeration headerEnum = extraHeaders.keys();
                        alreadyHasContentType = false;
                        while (headerEnum.hasMoreElements()) {
                            headerKey = (String) headerEnum.nextElement();
                            String contentType = (String) extraHeaders.get(headerKey);
                            // Setting the found header again keeps its value; the flag only
                            // decides whether the text/xml default is needed.
                            if (headerKey != null && headerKey.toLowerCase().equals("content-type")) {
                                httpConnection.setRequestProperty(headerKey, contentType);
                                alreadyHasContentType = true;
                            }
                        }
                        if (!alreadyHasContentType)
                            httpConnection.setRequestProperty("Content-Type", "text/xml");

                    } else {
                        httpConnection.setRequestProperty("Content-Type", "text/xml");
                    }
                    httpConnection.setDoOutput(true);
                    httpConnection.connect();
                    // connect and getOutputStream come before getResponseCode, since the body must
                    // be written before the response is read.
                    requestWriter = new DataOutputStream(httpConnection.getOutputStream());
                    if (requestWriter != null) {
                        // new String(body) decodes with the platform default charset, and
                        // writeBytes then sends the low byte of each char.
                        String postData = new String(body);
                        requestWriter.writeBytes(postData);
                        requestWriter.flush();
                        requestWriter.close();
                        requestWriter = null;
                    }
                }
                // getResponseCode waits for the response; a connection failure throws here and
                // goes to the catch block.
                int responseCode = httpConnection.getResponseCode();
                connection.setConnection(httpConnection);
                if (AppSettings.getNetworkType() == 1 && onlineHost.length() > 0)
                    connection.setHost(onlineHost);
                // Index 0 is skipped because HttpURLConnection returns the status line there with
                // a null key; the scan ends at the first null key or after index 99. A non-numeric
                // xml-length value throws NumberFormatException into the catch block.
                for (int i = 1; i < 100; i++) {
                    headerKey = httpConnection.getHeaderFieldKey(i);
                    if (headerKey == null)
                        break;
                    if (headerKey.toLowerCase().equals("set-cookie")) {
                        Vector cookieList = Cookie.splitCookies(httpConnection.getHeaderField(i));
                        for (int j = 0; j < cookieList.size(); j++) {
                            String cookieValue = (String) cookieList.elementAt(j);
                            // Cookies are stored under the host of the connection's URL, so in
                            // gateway mode they belong to the proxy host, which is also the host
                            // buildCookieHeader matches.
                            urlString = httpConnection.getURL().getHost();
                            try {
                                Cookie cookie = new Cookie(cookieValue, urlString);
                                // A cookie equal to one in the jar replaces it. An already-expired
                                // cookie just removes the old one. A kept JSESSIONID cookie's value
                                // also becomes the saved session. Cookies that fail to parse are
                                // skipped.
                                int existingIndex = cookieJar.indexOf(cookie);
                                Date expires = cookie.getExpires();
                                if (existingIndex >= 0)
                                    cookieJar.removeElementAt(existingIndex);
                                if (expires == null || System.currentTimeMillis() < expires.getTime()) {
                                    cookieJar.addElement(cookie);
                                    if (cookie.toString().startsWith("JSESSIONID="))
                                        AppSettings.setCookie(cookie.getValue());
                                }
                            } catch (Exception _ex) {
                            }
                        }

                    } else if (headerKey.toLowerCase().equals("xml-length"))
                        connection.setContentLength(Integer.parseInt(httpConnection.getHeaderField(i)));
                }

                // 301 and 302 keep the verb and body, while 303 switches to GET without the body.
                // The counter builds up along the recursive chain, so redirects 1 to 6 are followed
                // and the 7th returns null. The finally block resets the counter when each call
                // returns.
                if (responseCode == HttpConstants.STATUS_MOVED_PERMANENTLY || responseCode == HttpConstants.STATUS_FOUND || responseCode == HttpConstants.STATUS_SEE_OTHER) {
                    // currentPage is updated before following, so the next hop's Referer is this
                    // redirecting response.
                    if (isPageNavigation)
                        currentPage = connection;
                    // A Connection that already reports itself complete is not followed, and the
                    // call returns null.
                    if (!connection.isComplete()) {
                        redirectCount++;
                        // The Location value goes through resolveUrl in the recursive call, so a
                        // relative target is expanded against currentPage.
                        String redirectUrl = httpConnection.getHeaderField("location");
                        if (redirectCount < 7) {
                            // Disconnected before recursing, so each hop holds only one open
                            // connection.
                            httpConnection.disconnect();
                            httpConnection = null;
                            if (responseCode == HttpConstants.STATUS_MOVED_PERMANENTLY || responseCode == HttpConstants.STATUS_FOUND)
                                return sendRequest(redirectUrl, verb, extraHeaders, body, isPageNavigation);
                            else
                                return sendRequest(redirectUrl, HttpConstants.METHOD_GET, extraHeaders, null, isPageNavigation);
                        }
                    }
                    connection = null;
                } else if (isPageNavigation && responseCode == HttpConstants.STATUS_OK)
                    currentPage = connection;

            } catch (Exception exception) {
                // InterruptedIOException skips the message and is only rethrown, so an interrupted
                // read shows no dialog.
                if (!(exception instanceof InterruptedIOException)) {
                    // The message depends on GameView's state: below 3 a new MessageDialog is
                    // created; 6 stops GameView; 20 sets the reader's alert text; otherwise a
                    // dialog is shown when a current screen exists.
                    if (GameView.getState() >= 3) {
                        ReaderScreen readerScreen = (ReaderScreen) GameView.getDataStore().getCurrent();
                        if (GameView.getState() == 6)
                            GameView.stop();
                        else if (GameView.getState() == 20)
                            ComicReader.setAlertMessage(AppSettings.getLabel(120));
                        else if (readerScreen != null)
                            ReaderScreen.showMessageDialog(AppSettings.getMessage(132), AppSettings.getLabel(120), AppSettings.getLabel(21), null);
                    } else {
                        new MessageDialog(AppSettings.getMessage(132), AppSettings.getLabel(120), AppSettings.getLabel(21), AppSettings.getLabel(7));
                    }
                }
                if (httpConnection != null)
                    httpConnection.disconnect();
                // rethrow lets checked exceptions escape although the method declares none;
                // callers receive the original exception type.
                throw rethrow(exception);
            } finally {
                redirectCount = 0;
            }
        }
        return connection;
    }

    public final String getBaseHost() {
        return baseHost;
    }

    public final void setBaseHost(String value) {
        baseHost = value;
    }

    public final String resolveUrl(String url) {
        String result;
        if (url == null) {
            result = null;
        } else {
            result = TextUtil.decodeHtml(url, false);
            String resultUrl = result;
            if (result.indexOf("://") == -1) {
                if (currentPage != null) {
                    // A root-relative link is appended directly to currentPage's base, dropping
                    // the page's directory.
                    if (result.startsWith("/")) {
                        result = currentPage.getBase() + result;
                    } else {
                        String baseUrl;
                        // The current screen's layer, when present, supplies the base instead of
                        // currentPage, while the directory still comes from currentPage's path.
                        DisplayElement activeLayer = GameView.getDataStore().getCurrent();
                        ScrollPanel layerObj = activeLayer != null ? activeLayer.getLayer() : null;
                        if (layerObj != null) {
                            baseUrl = layerObj.getBaseUrl();
                        } else {
                            baseUrl = currentPage.getBase();
                        }
                        String pagePath = currentPage.getPath();
                        // Path /a/b/c.jsp has its last slash at 4, so dirPath is a/b and d.jsp
                        // becomes base/a/b/d.jsp; path /c.jsp has its last slash at 0, which
                        // counts as no directory, giving base/d.jsp.
                        int lastSlashIdx = pagePath != null ? pagePath.lastIndexOf('/') : -1;
                        if (lastSlashIdx == 0) {
                            lastSlashIdx = -1;
                        }

                        if (lastSlashIdx == -1) {
                            if (!baseUrl.endsWith("/")) {
                                baseUrl = baseUrl + "/";
                            }
                            result = baseUrl + result;
                        } else {
                            int pathStartIdx = pagePath.startsWith("/") ? 1 : 0;
                            String dirPath = pagePath.substring(pathStartIdx, lastSlashIdx);
                            if (!baseUrl.endsWith("/")) {
                                baseUrl = baseUrl + "/";
                            }

                            result = baseUrl + dirPath;
                            result = result + "/";
                            result = result + resultUrl;
                        }
                    }
                } else if (baseHost != null) {
                    result = baseHost + result;
                }
            } else if (result.indexOf("http://") != -1) {
                String hostPart = result.substring(7);
                int slashIdx = hostPart.indexOf('/');
                if (slashIdx != -1) {
                    baseHost = result.substring(0, 7 + slashIdx);
                } else {
                    baseHost = resultUrl;
                }

            }
        }
        return result;
    }

    public final void clearReferer() {
        currentPage = null;
    }

    /**
     * Full URL of currentPage, or null after clearReferer or before any page navigation.
     */
    public final String getReferer() {
        return currentPage != null ? currentPage.getUrl() : null;
    }

    /**
     * Cancels and closes each tracked response, ignoring failures on single items, and empties the
     * list even if the loop itself throws.
     */
    public final void closeAll() {
        synchronized (pendingResponses) {
            try {
                for (int i = 0; i < pendingResponses.size(); i++) {
                    try {
                        Connection response = (Connection) pendingResponses.elementAt(i);
                        response.cancel();
                        response.close();
                    } catch (Exception _ex) {
                    }
                }

            } finally {
                pendingResponses.removeAllElements();
            }
            return;
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
