/*
 * A table-of-contents node holding a level, a title, an optional reference and the paragraph index
 * where its content starts. The children list is handed out directly and filled by whoever builds
 * the tree.
 */
package format.epub.common.toc;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the table of contents. The root has no title; reference is null for a node that
 * points at no content.
 */
public class EpubNavPoint {

    public final int level;
    public final String reference;
    private final String title;
    private final Position position;
    private final List<EpubNavPoint> children = new ArrayList<EpubNavPoint>();

    public EpubNavPoint(int level, String title, String reference, int paragraphIndex) {
        this.level = level;
        this.title = title;
        this.reference = reference;
        // The paragraph index is wrapped once here and never changes; EpubBookData passes 0 for
        // entries it could not place.
        this.position = new Position(paragraphIndex);
    }

    public List<EpubNavPoint> getChildren() {
        // Returns the live list, so callers add children to it in place.
        return children;
    }

    public String getTitle() {
        return title;
    }

    public String getHref() {
        return reference;
    }

    /**
     * Where the node's content starts in the text model.
     */
    public Position getPosition() {
        return position;
    }

    /**
     * 1: the chapter is free to read. Every chapter of a book file on the device is.
     */
    public int getFreeFlag() {
        // Always 1, whatever the node.
        return 1;
    }

    public static class Position {
        /** Paragraph index in the text model. */
        public final int index;

        Position(int index) {
            this.index = index;
        }
    }
}
