/*
 * Wraps one file path as a File and offers listing, opening, directory creation and deletion on
 * it, plus a download loop in writeFrom. writeFrom copies a DataInputStream into the file in 4 KB
 * chunks. The static paused, cancelled, finished and progress fields are shared by all instances,
 * so another thread can pause or cancel the running download and poll its byte count. When the
 * target already exists, the data goes to a .tmp sibling instead. copyAndRename then joins the
 * existing file and the .tmp into an .out file, deletes both sources and renames the result to
 * .cmc.
 */
package com.DraviVik;

import com.MelteVex.AComic2;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Vector;

public final class FileStore {
	/**
	 * Bytes written by the current download; replaced with a new Long after each chunk, and null
	 * until the first download begins.
	 */
	private static Long progress;
	private static boolean paused = false;
	private static boolean cancelled = false;
	
	private static boolean finished = false;

	private static File baseDir = null;
	 
	/**
	 * Stays null when the constructor fails; most methods then do nothing.
	 */
	private File file = null;
		
	private FileInputStream input;
	private FileOutputStream output;

	// writes firstPath followed by secondPath into dest, deletes both sources and renames dest to .cmc
	private static void copyAndRename(String firstPath, String secondPath, String dest) throws Exception {
		int count;
        byte buf[] = new byte[4096];
        
        try { 
        	File sourceFile = new File( new URI( firstPath ) );        	

        	sourceFile.canRead();
			
        	File destFile = new File( new URI( dest ) );
      	
        	if ( !destFile.exists() )
    			destFile.createNewFile();

        	destFile.canRead();
        	destFile.canWrite();

        	FileInputStream input = new FileInputStream(sourceFile);			
			FileOutputStream output = new FileOutputStream(destFile);
        			              	        
            // Copies in 4 KB chunks, sleeping 5 ms around each flush. Any exception ends the copy,
            // can leave partial files and goes on to the caller.
            while((count = input.read(buf)) > 0) {            	
            	output.write(buf, 0, count);           	
            	Thread.sleep(5);   	
            	output.flush();          	
            	Thread.sleep(5);   	            	
            }

            input.close();
            
            sourceFile.delete();
            
            sourceFile = new File( new URI( secondPath ) );  

            input = new FileInputStream(sourceFile);	
            
            while((count = input.read(buf)) > 0) {            	
            	output.write(buf, 0, count);            	            	
            	Thread.sleep(5);   	            	
            	output.flush();  
            	Thread.sleep(5); 
            }
                      
            input.close();
            
            sourceFile.delete();

    		String destName  = destFile.getName();
            // Keeps the name up to its last dot and adds .cmc, so "vol1.out" becomes "vol1.cmc".
            String newName = destName.substring(0,destName.lastIndexOf('.')) + ".cmc";           
            
            destFile.renameTo( new File( destFile.getParentFile(), newName ) );
       
            
            output.close();
	        
	    	} catch ( Exception e ) 
	    	{	
	    		throw e;
	    	}
	    	
		}	

	 public static void setPaused(boolean paused) {
		 FileStore.paused = paused;		 
	 }	 
	 
	 public static void setCancelled(boolean cancelled) {
		 FileStore.cancelled = cancelled;
	 }

	 public static boolean isPaused() {
		 return paused;
	 }

	 public static boolean isFinished() {
		 return finished;
	 }

	 public static Long getProgress() {
		 return progress;
	 }
	
	/**
	 * The path is turned into a file: URI. Any failure leaves file null, which most methods
	 * check.
	 */
	FileStore( String path ) {
		try
		{
			if (baseDir == null) {
				baseDir = AComic2.getActivity().getFilesDir();
			}
				
			URI fullPathUri = new URI("file:"+path);
			file = new File(fullPathUri);			
		}
		catch ( SecurityException e) {			
		}
		catch( Exception e) { 
		}
	}
	
	/**
	 * Clears finished and cancelled, then writes into the file, or into a .tmp sibling when the
	 * file already exists. finished becomes true only after the stream ends and any merge
	 * succeeds. Every exception is swallowed, which leaves finished false.
	 */
	public final void writeFrom( DataInputStream source ) {
		try {			
			int count = 0;
			
			byte buf[] = new byte[4096];
				
			File outputFile = null;

			String outName = null;
			String existingPath = null;
			String tmpPath = null;
			String outPath = null;
			
			boolean useTemp = false;
			
			finished = false;
			// A new download runs until it ends or is cancelled itself.
			cancelled = false;
						
			if ( file != null) {
				if ( !file.exists() ) {
					file.createNewFile();
					
					outputFile = new File( file.toURI() );			
					outputFile.canRead();										
					outputFile.canWrite();
				} 
				else 
				{
					// file already exists: download into a .tmp file and merge afterwards
					String destName  = file.getName();

					// These paths are file: URIs in the file's own folder, as File(URI) accepts
					// only absolute file: URIs.
					String currentDir = file.getParentFile().toURI().toString();

					String tmpName;
											
					existingPath = currentDir + destName;
												
					if (destName != null){
						int dot = destName.lastIndexOf('.');

						// For example, "ch1.cmc" gives "ch1.tmp" for the download and "ch1.out"
						// for the merged result.
						tmpName = destName.substring(0, dot) + ".tmp";
						outName = destName.substring(0, dot) + ".out";
					}
					else
					{
						tmpName = null;
					}
						
					tmpPath = currentDir + tmpName;
					outPath = currentDir + outName;
																												
					URI fullPathUri = new URI(tmpPath);
						
					outputFile = new File( fullPathUri );

					outputFile.canRead();	
					outputFile.canWrite();
									
					useTemp = true;
				}										
			}								

			if ( outputFile != null && source != null )
			{			
				output = new FileOutputStream( outputFile );
																			
				progress = new Long(0L);
									
				// While paused, the loop waits in one-second steps without reading. A read of -1
				// ends the loop, and cancellation is checked between chunks, so a blocked read
				// delays it.
				while(!cancelled)
				{
					if(paused)
					{
						Thread.sleep(1000L);
						continue;
					}

					synchronized( progress ) {
						count = source.read(buf);
						if (count >= 0)
						{
							output.write(buf, 0, count);
							Thread.sleep(10);    
							output.flush();
							Thread.sleep(10);    
							progress = new Long ( progress.longValue() + count );
							continue;
						}
					}
					break;
				}

				output.close();
				source.close();
				
				// The merge runs only when the data went to the .tmp file, after both streams are
				// closed.
				if ( useTemp == true )  {
					copyAndRename( existingPath , tmpPath, outPath );
				}
							
				finished = true;			
			} 
		}
		 catch ( Exception e )
		 {			
		 }
	}

	/**
	 * For a directory, returns its entries as File objects in a new Vector. Returns null when file
	 * is null or the listing returns null.
	 */
	public final Vector listFiles() {
		Vector list;
		File[] entries;
		
		if (file != null && file.isDirectory() == true) {					
			entries = file.listFiles();
			if(entries != null) {
				int i;
				
				list = new Vector();
				
				for(i=0;i<entries.length;i++)
					list.addElement(entries[i]);
								
				return list;
			}
			return null;
		} else if (file != null)  {
			entries = file.listFiles();
			if(entries != null) {
				int i;
				
				list = new Vector();
				
				for(i=0;i<entries.length;i++)
					list.addElement(entries[i].getPath());
								
				return list;
			}
			return null;
		}		
		
		return null;
	}
	
	/**
	 * Opens a new stream on the file; returns null when file is null or opening fails.
	 */
	public final FileInputStream openInput()
	{
		try {							
			if(file != null) {
				return new FileInputStream( this.file );
			}					
				
		} catch ( java.lang.Exception e ) {				
		}
		
		return null;
	}	

	/**
	 * Creates only the last path component, since mkdir does not make missing parents; failures
	 * are ignored.
	 */
	public final void ensureDirectory() {
		try
		{			
			if(file != null && ! file.exists() ) {					
				file.mkdir();			
			}
			
		}
		catch( Exception e) { 
		}
	}

	public final void deleteFile() {
		try
		{			
			if (file != null && file.exists() ) {
				file.delete();
			}			
		}
		catch( Exception e) { 
		}
	}

	/**
	 * True for anything that is not a directory, including a path that does not exist.
	 */
	public final boolean isFile()
	{
		if ( file.isDirectory())
			return false;
		else 
			return true;		
	}
	
	/**
	 * Closes whichever of input and output is set; does nothing when file is null.
	 */
	public final void closeStreams()
	{
		if (file != null)
		try {							
			if(input != null ) {
				input.close();			
			}

			if (output!= null ) {
				output.close();
			}
		} catch ( java.io.IOException e ) {				
		}		
	}

}
