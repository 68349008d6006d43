/*
 * Implements the chapter, image and progress sources in one in-memory object and passes itself
 * three times to a ComicLoader, so tests can drive the comic code without a network. Its public
 * fields act as switches. failComic makes loadComic throw, and failPicOfSection makes openPic
 * throw for one section. boughtOnServer is handed back as the server's bought list, and buyAnswer
 * becomes the success list of every purchase. Tests change these fields between calls to simulate
 * outages and purchase outcomes.
 */
package com.jaltelio.QDReader.comic.app;

import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicReadProgress;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;
import com.jaltelio.QDReader.comic.source.ComicChapterSource;
import com.jaltelio.QDReader.comic.source.ComicImageSource;
import com.jaltelio.QDReader.comic.source.ComicLoader;
import com.jaltelio.QDReader.comic.source.ComicProgressSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Comic "1" with sections s0 (free), s1 (paid) and s2 (free), two pictures each, for the tests.
 */
public class FakeComicSource implements ComicChapterSource, ComicImageSource, ComicProgressSource {

    public boolean failComic;
    public String failPicOfSection;
    /**
     * Returned as it stands, so a test may replace the list between calls.
     */
    public List<String> boughtOnServer = new ArrayList<>();
    /**
     * Null until a test sets it. buySections passes it straight into sectionIdListSuccess, so a
     * null answer stays null in the result.
     */
    public List<String> buyAnswer;

    public ComicLoader loader() {
        return new ComicLoader(this, this, this);
    }

    @Override
    public Comic loadComic(String comicId) throws Exception {
        // failComic only affects loadComic; sections and pictures still load.
        if (failComic) {
            throw new IOException("offline");
        }
        Comic comic = new Comic();
        comic.comicId = comicId;
        comic.comicName = "comic " + comicId;
        return comic;
    }

    @Override
    public List<ComicSection> loadSections(String comicId) {
        List<ComicSection> sections = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ComicSection section = new ComicSection();
            section.comicId = comicId;
            section.sectionId = "s" + i;
            section.name = "section " + i;
            // Only the middle section, s1, gets payType 1; s0 and s2 get 2.
            section.payType = i == 1 ? 1 : 2;
            sections.add(section);
        }
        return sections;
    }

    @Override
    public List<String> loadBoughtSectionIds(String comicId) {
        return boughtOnServer;
    }

    @Override
    public QDBuyComicSectionResult buySections(String comicId, List<String> sectionIds) {
        QDBuyComicSectionResult result = new QDBuyComicSectionResult();
        result.comicId = comicId;
        result.sectionIdListSuccess = buyAnswer;
        return result;
    }

    @Override
    public List<ComicSectionPicInfo> loadSectionPics(String comicId, String sectionId) {
        List<ComicSectionPicInfo> pics = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ComicSectionPicInfo pic = new ComicSectionPicInfo();
            // Picture ids are the section id plus "-p0" or "-p1", for example s2-p1. sectionId is
            // not set here, so the caller must fill it in before openPic dereferences it.
            pic.picId = sectionId + "-p" + i;
            pics.add(pic);
        }
        return pics;
    }

    @Override
    public InputStream openPic(ComicSectionPicInfo picInfo) throws Exception {
        if (picInfo.sectionId.equals(failPicOfSection)) {
            throw new IOException("no picture");
        }
        // Every picture is 100 zero bytes, so a section of two pictures totals 200 bytes.
        return new ByteArrayInputStream(new byte[100]);
    }

    @Override
    public void uploadProgress(ComicReadProgress progress) {
    }
}
