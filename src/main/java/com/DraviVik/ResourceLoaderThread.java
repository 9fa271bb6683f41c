package com.DraviVik;

/**
 * Opens the url and reads its first four bytes to choose between normal loading and opening by a
 * book id stored in the file.
 */
final class ResourceLoaderThread extends Thread {
    private String url;
    private ComicReader page;

    ResourceLoaderThread(ComicReader page, String url) {
        super();
        this.page = page;
        this.url = url;
    }

    @Override
    public final void run() {
        // A null url does nothing.
        if (this.url != null) {
            byte[] header = new byte[4];
            FileOperation browser = new FileOperation(null, 3, this.url, "");
            browser.openCurrent();
            page.cacheFile = FileOperation.getFileStream();

            try {
                // openCurrent has already opened the file, so there is nothing to wait for: a
                // missing file gets the format-error dialog.
                if (page.cacheFile == null) {
                    page.showFormatError();
                    return;
                }

                if (page.cacheFile == null) {
                    page.cacheFile = null;
                }

                page.cacheFile.read(header);

                // Only this exact four-byte header makes the next four bytes be read as an id. Any
                // other header loads normally.
                if (header[0] == -54 && header[1] == 31 && header[2] == 3 && header[3] == 4) {
                    page.cacheFile.read(header);

                    int i;
                    for (i = 0; i < 4; ++i) {
                        // The id bytes are XORed in reverse order with bytes 4 to 7 of
                        // getPngSignature, then decoded big-endian.
                        header[3 - i] = (byte) (header[3 - i] ^ ReaderScreen.getPngSignature()[i + 4]);
                    }

                    int value = Utils.readIntBigEndian(header);

                    // An id of zero or less falls back to normal loading. A positive id becomes
                    // bookId, and all page counters start at initialPage.
                    if (value <= 0) {
                        page.showFormatError();
                    } else {
                        page.bookId = String.valueOf(value);
                        ComicReader.resetPageNumber(page);
                        page.pageNumber = page.initialPage;
                        page.lastPage = page.initialPage;
                        page.targetPage = page.pageNumber;
                        ComicReader.markFirstRun(page);
                        ComicReader.requestKeyAndIndex(page, String.valueOf(value));
                    }
                } else {
                    page.showFormatError();
                }
            } catch (Exception e) {
                // a failed read gets the format-error dialog too
                page.showFormatError();
            }
        }
    }
}
