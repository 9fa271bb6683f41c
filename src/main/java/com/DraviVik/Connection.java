package com.DraviVik;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One response of HttpClient: an HTTP connection, or the stream of a "file" resource. The base is
 * "protocol://host[:port]" without a trailing '/', the query has no '?'.
 */
public final class Connection {
    private HttpURLConnection connection;
    private InputStream in;
    private String base;
    private String protocol;
    private String path;
    private String query;
    // XML-Length when the server sent it, else Content-Length; -1 when unknown
    private int contentLength = -1;
    private boolean cancelled;
    private boolean closed;

    public Connection() {
    }

    public Connection(String base, String protocol, String path, InputStream in) {
        this.base = base;
        this.protocol = protocol;
        this.path = path;
        this.in = in;
    }

    public final void setConnection(HttpURLConnection connection) {
        this.connection = connection;
        URL url = connection.getURL();
        protocol = url.getProtocol();
        path = url.getPath();
        query = url.getQuery();
        contentLength = connection.getContentLength();
        setHost(url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort());
    }

    /**
     * Sets the real host ("host[:port]") behind the gateway proxy.
     */
    public final void setHost(String host) {
        base = protocol + "://" + host;
    }

    public final void setContentLength(int length) {
        contentLength = length;
    }

    public final int getContentLength() {
        return contentLength;
    }

    public final InputStream getInputStream() throws IOException {
        return connection != null ? connection.getInputStream() : in;
    }

    public final boolean isClosed() {
        return closed;
    }

    /**
     * True once the response was cancelled or closed; HttpClient then follows no redirect.
     */
    public final boolean isComplete() {
        return cancelled || closed;
    }

    public final String getProtocol() {
        return protocol;
    }

    public final String getQuery() {
        return query;
    }

    public final String getBase() {
        return base;
    }

    public final String getPath() {
        return path;
    }

    public final String getUrl() {
        return base + path + (query != null ? "?" + query : "");
    }

    public final void cancel() {
        cancelled = true;
        close();
    }

    /**
     * Disconnecting also ends a read in progress on another thread.
     */
    public final void close() {
        closed = true;
        try {
            if (connection != null) {
                connection.disconnect();
            } else if (in != null) {
                in.close();
            }
        } catch (IOException e) {
        }
    }
}
