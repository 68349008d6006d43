/*
 * Represents an epub file by path and type, and opens it lazily: prepare builds the parser once
 * and reads the table of contents, after which getParser and getNavPoints return them.
 */
package format.epub.common.book;

import com.jaltelio.QDReader.framework.epubengine.model.IBook;
import com.jaltelio.QDReader.readerengine.entity.epub.EpubNavPoint;
import com.jaltelio.QDReader.readerengine.entity.epub.EpubParser;

import java.util.List;

/**
 * An epub book file. prepare opens the archive and reads its package and table of contents.
 */
public class BookEPub implements IBook {

    private final String filePath;
    private final int bookType;
    private EpubParser parser;
    private List<EpubNavPoint> navPoints;

    public BookEPub(String filePath, int bookType) {
        this.filePath = filePath;
        this.bookType = bookType;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public int getBookType() {
        return bookType;
    }

    /**
     * Synchronized so concurrent calls open the file once; the parser field is set last, so if
     * EpubParser throws it stays null and a later call tries again.
     */
    public synchronized void prepare() {
        if (parser == null) {
            EpubParser opened = new EpubParser(filePath);
            navPoints = opened.getNavPoints();
            parser = opened;
        }
    }

    /**
     * The opened archive, null before prepare.
     */
    public EpubParser getParser() {
        return parser;
    }

    /**
     * The table of contents entries in reading order, null when the book has none.
     */
    public List<EpubNavPoint> getNavPoints() {
        return navPoints;
    }
}
