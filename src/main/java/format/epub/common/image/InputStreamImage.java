/*
 * Base for images whose bytes come from a stream; subclasses give the stream, this class keeps the
 * MIME type.
 */
package format.epub.common.image;

import java.io.InputStream;

/**
 * An image read from a stream, such as an entry of the book file.
 */
public abstract class InputStreamImage implements Image {

    private final String mimeType;

    protected InputStreamImage(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    /**
     * A new stream over the image bytes on every call, or null when it cannot be opened.
     */
    public abstract InputStream getInputStream();
}
