/*
 * Background thread that opens the file at url, checks a four-byte signature, then reads a
 * four-byte id XORed with bytes of ReaderScreen.getPngSignature(). A positive id becomes the
 * reader's bookId, resets the page state to initialPage and requests the key and index. A missing
 * file, a failed read, a wrong signature or a non-positive id each show the format error.
 */
package com.DraviVik;

final class ResourceLoaderThread extends Thread {
    private String url;
    private ComicReader reader;

    ResourceLoaderThread(ComicReader reader, String url) {
        super();
        this.reader = reader;
        this.url = url;
    }

    @Override
    public final void run() {
        // A null url does nothing and shows no dialog.
        if (this.url != null) {
            byte[] header = new byte[4];
            FileOperation browser = new FileOperation(null, 3, this.url, "");
            browser.openCurrent();
            reader.cacheFile = FileOperation.getFileStream();

            try {
                // openCurrent has already opened the file, so there is nothing to wait for: a
                // missing file gets the format-error dialog.
                if (reader.cacheFile == null) {
                    reader.showFormatError();
                    return;
                }

                reader.cacheFile.read(header);

                if (header[0] == -54 && header[1] == 31 && header[2] == 3 && header[3] == 4) {
                    reader.cacheFile.read(header);

                    int i;
                    for (i = 0; i < 4; ++i) {
                        // XORs the id bytes last one first: header[3] with signature index 4, down
                        // to header[0] with index 7.
                        header[3 - i] = (byte) (header[3 - i] ^ ReaderScreen.getPngSignature()[i + 4]);
                    }

                    int id = Utils.readIntBigEndian(header);

                    // Zero or negative ids are rejected.
                    if (id <= 0) {
                        reader.showFormatError();
                    } else {
                        reader.bookId = String.valueOf(id);
                        ComicReader.resetPageNumber(reader);
                        // These are set after resetPageNumber runs, so they take initialPage as it
                        // stands after that call.
                        reader.pageNumber = reader.initialPage;
                        reader.lastPage = reader.initialPage;
                        reader.targetPage = reader.pageNumber;
                        ComicReader.markFirstRun(reader);
                        ComicReader.requestKeyAndIndex(reader, String.valueOf(id));
                    }
                } else {
                    reader.showFormatError();
                }
            } catch (Exception e) {
                // a failed read gets the format-error dialog too
                reader.showFormatError();
            }
        }
    }
}
