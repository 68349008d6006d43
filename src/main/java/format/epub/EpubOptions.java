/*
 * Defines a callback through which a caller receives integer progress updates via onProgress.
 */
package format.epub;

public interface EpubOptions {

    void onProgress(int i);

}
