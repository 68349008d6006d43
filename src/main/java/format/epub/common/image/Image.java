package format.epub.common.image;

/**
 * An image of the book, before it is decoded.
 */
public interface Image {
}
