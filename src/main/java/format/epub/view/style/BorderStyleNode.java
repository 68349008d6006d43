/*
 * A block node that records the boxes of its lines and installs in style a BackgroundStyle that
 * paints them.
 */
package format.epub.view.style;

import android.graphics.RectF;

import format.epub.common.text.model.StyleTag;
import format.epub.view.StyleNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A block with a border or background: collects the boxes of its lines on a page so they can be
 * drawn under the text.
 */
public class BorderStyleNode extends BlockStyleNode {

    /**
     * Boxes accumulate in the order they are added and are never cleared here; the BackgroundStyle
     * draws each one it finds.
     */
    private final List<RectF> areas = new ArrayList<RectF>();

    public BorderStyleNode(StyleNode parent, StyleTag tag, int backgroundColor) {
        super(parent, tag);
        this.style = new BackgroundStyle(this, backgroundColor);
    }

    public void addArea(RectF area) {
        areas.add(area);
    }

    public List<RectF> getAreas() {
        return areas;
    }
}
