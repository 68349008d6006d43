/*
 * Base for the factory that makes an ImageData for each Image.
 */
package format.epub.common.image;

/**
 * Turns the images of a book into drawable image data.
 */
public abstract class ImageManager {

    public abstract ImageData createImage(Image image);
}
