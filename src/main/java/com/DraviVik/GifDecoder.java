/*
 * Parses a GIF byte stream once, in the constructor, into a list of fully composited frames and
 * then plays them back through paint callbacks. readStream reads the header and the global color
 * table, then readFrames walks the blocks. Graphic control extensions set the pending disposal,
 * transparency and delay. Each image descriptor is LZW-decoded into pixelBuffer and composited
 * onto a logical-screen-sized canvas seeded from an earlier frame. status acts as an error flag:
 * it is only reset by readStream, and once non-zero it stops the block loops. onPaint draws the
 * current frame at the position given to setDrawPosition and moves to the next frame on every
 * third call.
 */
package com.DraviVik;

import com.PRIDARA.BitmapImage;
import com.PRIDARA.Graphics;
import java.io.InputStream;
import java.util.Vector;

/**
 * Decodes the frames of a GIF image and draws them in turn.
 */
public final class GifDecoder
implements com.DraviVik.InputListener
{
    /**
     * Decoding result: 0 while no problem has been seen, 1 after a read or format failure, 2 when
     * no stream was given; readStream returns it and hasError tests it.
     */
    private int status;
    /**
     * Set by readStream and read by readByte, readBlock and readColorTable; closed when decoding
     * ends.
     */
    private InputStream input;
    /**
     * Logical screen size from the header; every composited frame is a canvas of this size.
     */
    private int logicalWidth;
    private int logicalHeight;
    private boolean globalColorTableFlag;
    /**
     * Entry count from the low three packed bits as 2 << bits, so 2 to 256.
     */
    private int globalColorTableSize;
    private int bgColorIndex;
    private int pixelAspectRatio;

	/**
	 * readColorTable always allocates 256 ARGB entries, so any byte pixel index is in range even
	 * when the file declares fewer colors.
	 */
	private int[] globalColorTable;
	private int[] localColorTable;
	/**
	 * The local table when the image descriptor has one, otherwise the global table.
	 */
	private int[] activeColorTable;
    /**
     * Decoded color indices for one frame, row-major frameWidth by frameHeight; reused across
     * frames and only ever grown.
     */
    private byte[] pixelBuffer;
    /**
     * 256 bytes covers the largest length a one-byte sub-block size can give, which is 255.
     */
    private byte[] blockBuffer;
    private int blockSize;
    /**
     * LZW dictionary: code n expands to the expansion of prefixes[n] followed by suffixes[n]; 4096
     * entries match the 12-bit code limit.
     */
    private short[] prefixes;
    private byte[] suffixes;
    /**
     * Collects a code's expansion in reverse order so that it can be emitted back to front.
     */
    private byte[] pixelStack;

    /**
     * Disposal from the latest graphic control extension; applies to the next image and is reset
     * to 0 after it.
     */
    private int disposalMethod;
    /**
     * Disposal of the frame decoded last; decides how the next canvas is seeded.
     */
    private int previousDisposal;
    private boolean hasTransparency;
    private int transparentIndex;
    /**
     * Milliseconds, because the extension stores hundredths of a second and the value is
     * multiplied by 10.
     */
    private int frameDelay;
    private Vector frames;
    private int frameCount;
    /**
     * Repeat count from the NETSCAPE2.0 extension, 1 when there is none.
     */
    private int loopCount;
    
    private boolean localColorTableFlag;
    private boolean interlaced;
    private int localColorTableSize;
    private int frameLeft;
    private int frameTop;
    private int frameWidth;
    private int frameHeight;
    private BitmapImage frameImage;

    /**
     * Background ARGB color from the global table; set to 0 when a frame without a local table has
     * bgColorIndex equal to transparentIndex.
     */
    private int bgColor;
    private int previousBgColor;
    private BitmapImage previousFrame;
    private int previousLeft;
    private int previousTop;
    private int previousWidth;
    private int previousHeight;

    private int drawX;
    private int drawY;    
    private BitmapImage currentImage;
    /**
     * Index of the frame that onPaint draws; wraps to 0 after the last frame.
     */
    private int currentFrame;   

    private int tickCounter;

    /**
     * The milliseconds of the last paint
     */
    private long lastTimeMillis;
    // ===============================
 
    public GifDecoder(InputStream input)
    {        
    	loopCount   = 1;
        blockBuffer = new byte[256];
        blockSize   = 0;

        disposalMethod  = 0;
        previousDisposal = 0;
        hasTransparency = false;
        frameDelay      = 0;  
 
        // Decoding happens here; the outcome is kept in status.
        readStream(input);
    }
    

    @Override
    public final void onActivate(boolean isShown){}
    
    @Override
    public final void onKeyDown(int key){}
    
    @Override
    public final void onKeyUp(int key){}
    
    @Override
    public final void onKeyRepeat(int key){}
    
    @Override
    public final void onPointerDown(int x, int y){}
    
    @Override
    public final void onPointerUp(int x, int y){}
    
    @Override
    public final void onPointerMove(int x, int y){}    
    
    @Override
    public final void onPaint(Graphics g)
    {
        lastTimeMillis = System.currentTimeMillis();    
        
    	currentImage = getFrame(currentFrame);    
    	
        // -1 when the index has no frame. The frame advance below is paced by the paint count, not
        // by this delay.
        frameDelay = -1;
        int index = currentFrame;
        
        if (index >= 0 && index < frameCount) {
            GifFrame frame = (GifFrame)frames.elementAt(index);
            frameDelay = frame.delay;
        }
     
        // advance to the next frame every third paint
        if (tickCounter++  > 1)
        {
            currentFrame++;
	    	// With frameCount 0, currentFrame goes to 1 and back to 0, and getFrame keeps
	    	// returning null.
	    	if (currentFrame >= frameCount) {
	    		currentFrame = 0;
	    	}	    	
            tickCounter = 0;
        }
        
        if (currentImage != null) {
        	g.drawImage(currentImage, drawX, drawY);
        }
    }
    // ===============================    

    /**
     * Gets a frame of the GIF image
     * @param index the index of the frame, starting from 0
     * @return the frame corresponding to the index, or null if the index is out of bounds
     */
    public final BitmapImage getFrame(int index)
    {
        return index >= 0 && index < frameCount ? ((GifFrame)frames.elementAt(index)).image : null;
    }    
     
    public final void setDrawPosition(int x, int y)
    {
    	this.drawX = x;
    	this.drawY = y;
    }

    /**
     * Read GIF file from stream
     * @param input the stream containing the GIF file to read in
     * @return the decoding status
     */
    private int readStream(InputStream input)
    {
        // Resets the per-stream state so that a stream is parsed from scratch.
        status            = 0;
        frameCount        = 0;
        frames            = new Vector();
        globalColorTable  = null;
        localColorTable   = null;

        tickCounter   = 0;

        if (input != null)
        {
            this.input = input;
            readHeader();
            if (!hasError())
            {
                readFrames();
                if (frameCount < 0)
                {
                    status = 1;
                }
            }
        }
        else
        {
        	status = 2;
        }
        // Runs on both paths; any exception from close, including the one for a null stream, is
        // swallowed.
        try {
        	input.close();
        }
        catch (Exception e) {}
        return status;
    }
    

    // Helper methods
    private boolean hasError()
    {
        return status != 0;
    }

    /* read byte from input stream */
    private int readByte()
    {
        // On an exception status becomes 1 and 0 is returned. At end of stream read gives -1,
        // which readFrames treats as an unknown introducer.
        int value = 0;
        try
        {
        	value = input.read();
        }
        catch (Exception exception)
        {
            status = 1;
        }
        
        return value;
    }

    /* read data sub-block to block buffer */
    private int readBlock()
    {
        // The length byte comes first; 0 marks the terminator and reads nothing, and -1 at end of
        // stream also reads nothing and leaves blockSize negative.
        blockSize = readByte();
        int totalRead = 0;
        if (blockSize > 0)
        {
        	try
            {
                // Loops because read may return fewer bytes than requested; a short block sets
                // status 1.
                while (totalRead < blockSize)
                {
                	int read = input.read(blockBuffer, totalRead, blockSize - totalRead);
                    if (read == -1)
                    {
                        break;
                    }
                    totalRead += read;
                }
            }
            catch (Exception exception) {}            
            if (totalRead < blockSize)
            {
                status = 1;
            }
        }
        return totalRead;
    }


    /* read image to frames */
    private void readFrames()
    {
        // Each iteration consumes one block introducer; the loop ends at the trailer or at the
        // first error.
        for (boolean endOfDecoding = false; !endOfDecoding && !hasError();)
            switch (readByte())
            {
            case 0:
                break;

            case 44: // ','
            {
                // Image descriptor: position and size in logical-screen pixels, each a
                // little-endian short.
                frameLeft = readShort();
                frameTop = readShort();
                frameWidth = readShort();
                frameHeight = readShort();
                // readShort is negative only when a byte read returned -1; the product check keeps
                // npix within int range.
                if (frameLeft < 0 || frameTop < 0 || frameWidth < 0 || frameHeight < 0
                        || (long) frameWidth * frameHeight > Integer.MAX_VALUE) {
                    status = 1;
                }
                // Packed byte: bit 7 marks a local table, bit 6 interlacing, and the low three
                // bits give the size, e.g. 3 gives 2 << 3 = 16 colors.
                int flags = readByte();
                localColorTableFlag = (flags & 0x80) != 0;
                interlaced = (flags & 0x40) != 0;
                localColorTableSize = 2 << (flags & 7);
                if (localColorTableFlag) {

                    localColorTable = readColorTable(localColorTableSize);
                    activeColorTable = localColorTable;
                } else {
                    activeColorTable = globalColorTable;
                    if (bgColorIndex == transparentIndex) bgColor = 0;
                }
                
                // Without a local or a global table there is no way to map indices, so the frame
                // is rejected.
                if(activeColorTable == null) {
                	status = 1;
                }                
            	if(hasError()) break;
                
                int tempColor = 0;
                // The transparent entry is set to 0 for this frame so that the compositing loop,
                // which skips color 0, leaves those canvas pixels as they are; the entry is put
                // back after the frame is stored.
                boolean maskTransparent = hasTransparency
                        && transparentIndex >= 0 && transparentIndex < activeColorTable.length;
                if (maskTransparent) {
                	tempColor = activeColorTable[transparentIndex];
                	activeColorTable[transparentIndex] = 0x00000000;
                }
                
                int nullcode = -1;
                int npix = frameWidth * frameHeight;

                // Buffers are allocated lazily and kept for later frames.
                if (pixelBuffer == null || pixelBuffer.length < npix) {
                	pixelBuffer = new byte[npix];
                }                
                if (prefixes == null) {
                	prefixes = new short[4096];
                }
                if (suffixes == null) {
                	suffixes = new byte[4096];
                }                
                if (pixelStack == null) {
                	pixelStack = new byte[4097];                
                }
                
                // LZW decoding
                int i;
                // LZW minimum code size; above 11, the first code width would exceed 12 bits.
                int input_code_size = readByte();
                if (input_code_size < 0 || input_code_size > 11) {
                	status = 1;
                	break;
                }
                // Codes below clear are literal indices, clear resets the dictionary and clear + 1
                // ends the data; with size 8, clear is 256, end is 257, and new entries start at
                // 258 with 9-bit codes.
                int clear = 1 << input_code_size;
                int end_of_information = clear + 1;
                int available = clear + 2;
                int old_code = nullcode;
                int code_size = input_code_size + 1;
                int code_mask = (1 << code_size) - 1;
                // Seeds single-pixel entries; their prefix is never followed because the chain
                // walk stops at codes up to clear.
                for (i = 0; i < clear; i++) {
                	prefixes[i] = 0;
                	suffixes[i] = (byte)i;
                }
                
                // datum is a bit reservoir filled from the low end and bits is its fill level;
                // count and bi track the current sub-block; top is the pixelStack fill and pi the
                // output position.
                int datum = 0;
                int bits = 0;
                int c = 0;
                int count = 0;
                int first = 0;
                int top = 0;
                int bi = 0;
                int pi = 0;
                // Each pass either pops one pixel, refills the reservoir or decodes one code;
                // popping comes first, so a whole expansion is written before the next code is
                // read.
                for (i = 0; i < npix;)
                	if (top == 0)
                	{
                		if (bits < code_size)
                		{
                			if (count == 0)
                			{
                				count = readBlock();
                				// No more sub-blocks: stop here, and the remaining pixels are
                				// zero-filled below.
                				if (count <= 0) break;
                				bi = 0;
                			}
                			// Places the new byte above the bits already held, e.g. with 3 bits
                			// held it lands in bits 3 to 10.
                			datum += (0xff & blockBuffer[bi]) << bits;
                			bits += 8;
                			bi++;
                			count--;
                		}
                		else
                		{
                			c = datum & code_mask;
                			datum >>= code_size;
                			bits -= code_size;
                			// A code beyond the next free slot ends decoding.
                			if (c > available) break;
                			if (c == end_of_information) break;
                			if (c == clear)
                			{
                				code_size = input_code_size + 1;
                				available = clear + 2;
                				old_code = nullcode;
                				code_mask = (1 << code_size) - 1;
                			}
                			else
                			{
                				// The first code after a clear is emitted directly and starts the
                				// chain.
                				if (old_code == nullcode)
                				{
                					pixelStack[top++] = suffixes[c];
                					old_code = c;
                					first = c;
                				}
                				else
                				{
                					int in_code = c;
                					// A code not yet in the dictionary expands to old_code's
                					// string plus that string's first pixel, so the first pixel is
                					// pushed now and the walk starts from old_code.
                					if (c == available)
                					{
                						pixelStack[top++] = (byte) first;
                						c = old_code;
                					}
                					// Pushes suffixes while following prefixes, down to a literal
                					// code.
                					for (; c > clear; c = prefixes[c])
                						pixelStack[top++] = suffixes[c];

                					first = 0xff & suffixes[c];
                					if (available >= 4096) break;
                					pixelStack[top++] = (byte) first;
                					// The new entry is the previous code's string followed by the
                					// first pixel of the current one.
                					prefixes[available] = (short) old_code;
                					suffixes[available] = (byte) first;
                					available++;
                					// When the next free code reaches 2^code_size the width grows
                					// by one bit, e.g. at 512 with 9-bit codes, code_mask becomes
                					// 511 + 512 = 1023; no growth happens at 4096.
                					if ((available & code_mask) == 0 && available < 4096)
                					{
                						code_size++;
                						code_mask += available;
                					}
                					old_code = in_code;
                				}
                			}
                		}
                	}
                	else
                	{
                		// Popping reverses the push order, so pixels come out first to last.
                		top--;
                		pixelBuffer[pi] = pixelStack[top];
                		i++;
                		pi++;
                	}

                // Pixels left undecoded by a short stream become index 0.
                while (pi < npix)
                	pixelBuffer[pi++] = 0;
                // Consumes any sub-blocks left after the end code, up to the terminator.
                skipBlocks();
               
            	if (hasError())  break;

                frameCount++;
                // Each frame is a full logical-screen canvas, so any frame can be drawn on its
                // own.
                frameImage = BitmapImage.createBlank(logicalWidth, logicalHeight);
                int pixels[] = new int[logicalWidth * logicalHeight];                
                // previousDisposal is 0 only for the first frame or after a frame without a
                // control extension; then the canvas starts empty.
                if (previousDisposal > 0)
                {
                    if (previousDisposal == 3)
                    {
                        // Disposal 3 bases the canvas on the frame before the previous one, e.g.
                        // for the 4th frame prevFrame is 2 and index 1 is used, while the 2nd
                        // frame gets no base.
                        int prevFrame = frameCount - 2;
                        if (prevFrame > 0) {
                        	previousFrame = getFrame(prevFrame - 1);
                        } else {
                        	previousFrame = null;
                        }
                    }
                    // the new frame starts from the previous one and changes only its own area
                    if (previousFrame != null)
                    {
                        previousFrame.getBitmap().getPixels(pixels, 0, logicalWidth, 0, 0, logicalWidth, logicalHeight);
                    }
                    // restore the previous frame's area to the background color
                    if(previousFrame !=null && previousDisposal == 2)
                    {
                    	// If the current frame has transparency, the cleared area becomes fully
                    	// transparent; otherwise it takes the background color saved with the
                    	// previous frame.
                    	int fillColor = 0x00000000;
                    	if (!hasTransparency) fillColor = previousBgColor;
                        for (int y = 0; y < previousHeight; y++)
                        {
                            int row = previousTop + y;
                            if (row < 0 || row >= logicalHeight) continue;
                            // Clamps the cleared rectangle to the canvas width; rows outside the
                            // canvas are skipped.
                            int left = Math.max(previousLeft, 0);
                            int right = Math.min(previousLeft + previousWidth, logicalWidth);
                            int start = row * logicalWidth + left;
                            int end = row * logicalWidth + right;
                            for (int x = start; x < end; x++)
                            {
                                pixels[x] = fillColor;
                            }
                        }
                    }
                }
                // From here i counts source rows in pixelBuffer and y counts output rows.
                i = 0;
                int pass = 1;
                int inc = 8;
                int iline = 0;
                for (int y = 0; y < frameHeight; y++)
                {
                    int line = y;
                    // Interlaced rows come in four passes: every 8th row from 0, every 8th from 4,
                    // every 4th from 2, then every 2nd from 1; for height 8 the order is 0, 4, 2,
                    // 6, 1, 3, 5, 7.
                    if (interlaced)
                    {
                        if (iline >= frameHeight)
                        {
                            pass++;
                            switch (pass)
                            {
                            case 2:
                                iline = 4;
                                break;

                            case 3:
                                iline = 2;
                                inc = 4;
                                break;

                            case 4:
                                iline = 1;
                                inc = 2;
                                break;
                            }
                        }
                        line = iline;
                        iline += inc;
                    }
                    line += frameTop;
                    if (line >= 0 && line < logicalHeight)
                    {
                        int from = line * logicalWidth;
                        int to = from + frameLeft + frameWidth;
                        // Clips the row at the canvas's right edge.
                        if (from + logicalWidth < to)
                        {
                            to = from + logicalWidth;
                        }
                        
                        // k starts at source row i, so the clipped tail of a row is skipped.
                        int k = frameWidth * i;
                        for (int x = frameLeft + from; x < to; x++)
                        {
                            int index = pixelBuffer[k++] & 0xff;
                            int color = activeColorTable[index];
                            // Only the masked transparent entry and entries past the declared
                            // table size are 0; colors from the file carry alpha 0xff.
                            if (color != 0)
                            {
                            	pixels[x] = color;
                            }
                        }
                    }
                    i++;
                }
                
                frameImage.getBitmap().setPixels(pixels, 0, logicalWidth, 0, 0, logicalWidth, logicalHeight);
                
                GifFrame frame = new GifFrame(frameImage, frameDelay);
                
                frames.addElement(frame);
                if (maskTransparent) {
                	activeColorTable[transparentIndex] = tempColor;
                }
                // Saves this frame's disposal and rectangle to seed the next canvas, then resets
                // the per-frame controls so that a frame with no control extension gets defaults.
                previousDisposal = disposalMethod;
                previousLeft = frameLeft;
                previousTop = frameTop;
                previousWidth = frameWidth;
                previousHeight = frameHeight;
                previousFrame = frameImage;
                previousBgColor = bgColor;
                disposalMethod = 0;
                hasTransparency = false;
                frameDelay = 0;
                localColorTable = null;
                break;
            }

            case 33: // '!'
                switch (readByte())
                {
                case 255: // application extension
                {
                	// The first sub-block holds the 11-byte application identifier.
                	readBlock();
                    String app = "";
                    for (int i = 0; i < 11; i++)
                    {
                        app += (char)blockBuffer[i];
                    }

                    if (app.equals("NETSCAPE2.0"))
                    {
                        readNetscapeLoop();
                    }
                    else
                    {
                        skipBlocks();
                    }
                    break;
                }

                case 249: // graphic control extension
                {
                    // Skips the block size byte before the fixed fields.
                    readByte();
                    int flags = readByte();
                    // Bits 2 to 4 hold the disposal; 0 is stored as 1, so a frame with a control
                    // extension always seeds the next canvas from itself.
                    disposalMethod = (flags & 0x1c) >> 2;
                    if (disposalMethod == 0) {
                    	disposalMethod = 1;
                    }
                    hasTransparency = (flags & 1) != 0;
                    frameDelay = readShort() * 10;
                    transparentIndex = readByte();
                    // Block terminator.
                    readByte();
                    break;
                }

                default:
                    skipBlocks();
                    break;
                }
                break;

            case 59: // ';'
                endOfDecoding = true;
                break;

            default:
                // Any other introducer, including -1 at end of stream, is a format error.
                status = 1;
                break;
            }
    }

    /* read header */
    private void readHeader()
    {
        String id = "";
        for (int i = 0; i < 6; i++)
        {
            // Signature and version, six characters; only the leading GIF is checked.
            id += (char)readByte();
        }

        if (!id.startsWith("GIF"))
        {
            status = 1;
        }
        else
        {
            logicalWidth = readShort();
            logicalHeight = readShort();
            if (logicalWidth < 0 || logicalHeight < 0
                    || (long) logicalWidth * logicalHeight > Integer.MAX_VALUE) {
                status = 1;
            }
            int packed = readByte();
            globalColorTableFlag = (packed & 0x80) != 0;
            globalColorTableSize = 2 << (packed & 7);
            bgColorIndex = readByte();
            pixelAspectRatio = readByte();
            if (globalColorTableFlag && !hasError())
            {
                globalColorTable = readColorTable(globalColorTableSize);
                // The background color is set only when its index lies inside the table.
                if (globalColorTable != null && bgColorIndex >= 0 && bgColorIndex < globalColorTable.length) {
                    bgColor = globalColorTable[bgColorIndex];
                }
            }
        }
    }

    /* read color table */
    private int[] readColorTable(int ncolors)
    {
        int nbytes = 3 * ncolors;
        int n = 0;
        byte rgb[] = new byte[nbytes];
        try
        {
            while (n < nbytes)
            {
                int read = input.read(rgb, n, nbytes - n);
                if (read == -1)
                {
                    break;
                }
                n += read;
            }
        }
        catch (Exception exception) {}
        
        if (n < nbytes)
        {
            status = 1;
            return null;
        }
        
        // Packs each RGB triple as opaque ARGB, e.g. 0x12, 0x34, 0x56 gives 0xff123456; entries
        // past ncolors stay 0.
        int table[] = new int[256];
        int i = 0;
        for (int j = 0; j < ncolors; j++)
        {
            int r = rgb[i++] & 0xff;
            int g = rgb[i++] & 0xff;
            int b = rgb[i++] & 0xff;
            table[j] = 0xff000000 | r << 16 | g << 8 | b;
        }

        return table;
    }

    /* read Netscape Extension */
    private void readNetscapeLoop()
    {
        do
        {
            readBlock();
            // Sub-block id 1 carries the loop count as a little-endian short, e.g. bytes 0x00 and
            // 0x01 give 256.
            if (blockBuffer[0] == 1)
            {
                int b1 = blockBuffer[1];
                int b2 = blockBuffer[2];
                loopCount = (b2 & 0xff) << 8 | b1 & 0xff;
            }
        } while (blockSize > 0 && !hasError());
    }

    /* read 16 bits */
    private int readShort()
    {
        // Operands are evaluated left to right, so the first byte read is the low byte.
        return readByte() | readByte() << 8;
    }

    /* skip block */
    private void skipBlocks()
    {
        // Reads sub-blocks until a zero-length terminator, end of stream or an error.
        do
        {
            readBlock();
        } while (blockSize > 0 && !hasError());
    }
}
