/*
 * A link descriptor; every run with no link can share NO_LINK.
 */
package format.epub.view;

/**
 * The link a run of text belongs to: type 0 none, 1 internal, 2 external.
 */
public class Hyperlink {

    /**
     * The shared instance of type 0, with a null id.
     */
    public static final Hyperlink NO_LINK = new Hyperlink(0, null);

    public final int type;
    public final String id;

    public Hyperlink(int type, String id) {
        this.type = type;
        this.id = id;
    }
}
