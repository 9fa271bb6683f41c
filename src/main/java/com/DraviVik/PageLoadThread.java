package com.DraviVik;

import java.io.InterruptedIOException;
import java.util.Hashtable;

final class PageLoadThread extends Thread
{
    private PageLoader loader;
    private String url;
    private String referer;
    private int headOrGet;
    private Hashtable requestProperties;
    private byte[] data;
    
    PageLoadThread(PageLoader loader, String url, String referer, int headOrGet, Hashtable requestProperties, byte[] data)
    {
        this.loader = loader;
        this.url = url;
        this.referer = referer;
        this.headOrGet = headOrGet;
        this.requestProperties = requestProperties;
        this.data = data;
    }

    @Override
    public final void run()
    {
        try { 
            LoaderThread thread = loader.request(url, referer,headOrGet, requestProperties, data);
            
            if (thread != null) {
                if (thread.isCancelled()) {
                    InterruptedIOException ex = new InterruptedIOException("User cancel");
                    loader.progressListener.onDone();
                } else {
                	loader.progressListener.onResult(url, thread);
                    
    	            loader.currentUrl = url;

    	            if (headOrGet == 2 && thread != null) {
    	            	Connection process = thread.getConnection();
    	            	if ( process != null) process.cancel();    	            	
        	        }
    	            
				    if (thread.getRefreshUrl() != null) {
				    	long delay = thread.getRefreshDelay() * 1000;
		                if (delay > 0) {
		                    long startTime = System.currentTimeMillis();
		                    
		                    synchronized (loader.waitLock) {
		                        try {
		                            loader.waitLock.wait(delay);
		                        } catch (InterruptedException ex) {
		                        }
		                    }
		                    
		                    long duration = System.currentTimeMillis() - startTime;
		                    if (duration < delay) {
		                        return;
		                    }
		                    loader.reload(thread.getRefreshUrl());
		                }
				    }
                } 
            } else {
            	NullPointerException ex = new NullPointerException("No page loaded.");
            	loader.progressListener.onDone();
            }
        } catch ( OutOfMemoryError e ) {
            throw e;
        }
        catch ( Throwable t ) {
        	loader.progressListener.onDone();
        }
    }
}
