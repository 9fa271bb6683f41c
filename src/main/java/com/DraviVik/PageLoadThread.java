/*
 * Runs one page request on its own thread, reports the outcome to the loader's progress listener,
 * and then follows any timed refresh the page asks for.
 */
package com.DraviVik;

import java.util.Hashtable;

final class PageLoadThread extends Thread
{
    private PageLoader loader;
    private String url;
    private String method;
    private int mode;
    private Hashtable headers;
    private byte[] body;
    
    PageLoadThread(PageLoader loader, String url, String method, int mode, Hashtable headers, byte[] body)
    {
        this.loader = loader;
        this.url = url;
        this.method = method;
        this.mode = mode;
        this.headers = headers;
        this.body = body;
    }

    @Override
    public final void run()
    {
        try { 
            // A null page, a cancelled page and any throwable except OutOfMemoryError all end in
            // onDone.
            LoaderThread page = loader.request(url, method,mode, headers, body);
            
            if (page != null) {
                if (page.isCancelled()) {
                    loader.progressListener.onDone();
                } else {
                	loader.progressListener.onResult(url, page);
                    
    	            // Recorded only after the result has been delivered.
    	            loader.currentUrl = url;

    	            // In mode 2 the page's connection is cancelled once the result has been handed
    	            // over.
    	            if (mode == 2 && page != null) {
    	            	Connection connection = page.getConnection();
    	            	if ( connection != null) connection.cancel();    	            	
        	        }
    	            
				    if (page.getRefreshUrl() != null) {
				    	// The refresh delay is in seconds, e.g. 5 gives a 5000 ms wait.
				    	long delay = page.getRefreshDelay() * 1000;
		                if (delay > 0) {
		                    long startTime = System.currentTimeMillis();
		                    
		                    synchronized (loader.waitLock) {
		                        try {
		                            // Waiting on the loader's lock lets another thread end the
		                            // wait early by notifying it.
		                            loader.waitLock.wait(delay);
		                        } catch (InterruptedException ex) {
		                        }
		                    }
		                    
		                    long duration = System.currentTimeMillis() - startTime;
		                    // A wait cut short by a notify or an interrupt skips the refresh; only
		                    // a full wait reloads.
		                    if (duration < delay) {
		                        return;
		                    }
		                    loader.reload(page.getRefreshUrl());
		                }
				    }
                } 
            } else {
            	loader.progressListener.onDone();
            }
        } catch ( OutOfMemoryError e ) {
            // Rethrown, so memory exhaustion is not reported as a normal finish.
            throw e;
        }
        catch ( Throwable t ) {
        	loader.progressListener.onDone();
        }
    }
}
