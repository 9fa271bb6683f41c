package com.DraviVik;

import com.PRIDARA.BitmapImage;

import java.io.InputStream;

/**
 * Decodes a JPEG stream on a worker thread. The decoder reports the size through onSizeChanged and
 * each pixel through onPixel. The constructor blocks, passing bitmap to the listener every
 * second until bitmap is non-null or the worker has ended without one.
 */
public final class ImageLoader implements PixelListener, Runnable
{
	private InputStream source;
	private LinkItem listener;
	private JpegDecoder decoder;
	private Thread worker;
	private int imageWidth;
	private int imageHeight;
	BitmapImage bitmap = null;

	int drawX;
	int drawY;
	private int[] pixels;

	public ImageLoader(InputStream source, LinkItem listener) 
	{
		this.source = source;
		this.listener = listener;
		this.decoder = new JpegDecoder();
		worker = new Thread(this);
		worker.start();
		
		while(bitmap == null && worker.isAlive())
		{
			try
			{
				Thread.sleep(1000);
			
				listener.setImage(bitmap, imageWidth, imageHeight);
			}
			catch ( Exception e )
			{
			}
		}
	}

	@Override
	public final void onSizeChanged(int width, int height)
	{ 
		// Rejects negative sizes and pixel counts over Integer.MAX_VALUE; 65536 by 65536 is too
		// large.
		if ( width < 0 || height < 0 || ( height != 0 && width > Integer.MAX_VALUE / height ) )
			throw new IllegalArgumentException();

		this.imageWidth = width;
		this.imageHeight = height;
		
		this.pixels = new int[ width * height ];
	}

	@Override
	public final void onPixel(int x, int y, int color)
	{
		// Pixels outside the image are dropped; storage is row-major.
		if ( this.pixels == null || x < 0 || y < 0 || x >= imageWidth || y >= imageHeight )
			return;

		this.pixels[ x + y * imageWidth ] = color;
	}

	@Override
	public final void run() 
	{
		try 
		{
			decoder.decode(source, this);
			source.close();
			bitmap = BitmapImage.createBlank(imageWidth, imageHeight);
			bitmap.getBitmap().setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
			listener.setImage(bitmap, this.imageWidth, this.imageHeight);
		} 
		catch (Exception e) 
		{
		}
	}
}
