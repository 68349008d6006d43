/*
 * Implements ComicImageSource over the comic server. loadSectionPics fetches a section's picture
 * list through QDChapterSource.get and maps each entry to a ComicSectionPicInfo. openPic opens an
 * HTTP stream for one of those pictures by its picUrl.
 */
package com.jaltelio.QDReader.comicsource;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.comic.entity.RealImageData;
import com.jaltelio.QDReader.comic.source.ComicImageSource;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's picture source for the comic reader: a section's pictures as the server resolves them
 * (sized for the screen width), and the picture files themselves.
 */
public class QDImageSource implements ComicImageSource {

    @Override
    public List<ComicSectionPicInfo> loadSectionPics(String comicId, String sectionId) throws Exception {
        // The screen width goes into the request, so the server returns pictures resolved for this
        // device.
        String json = QDChapterSource.get(Urls.getComicContentUrl(comicId, sectionId, ScreenUtil.getScreenWidth()));
        ServerResponse<List<RealImageData>> response = new Gson().fromJson(json,
                new TypeToken<ServerResponse<List<RealImageData>>>() {
                }.getType());
        // A bad code or missing data throws with the server's message, so the caller never gets a
        // partial list.
        if (response.code != ServerResponse.RESULT_OK || response.data == null) {
            throw new Exception(response.message);
        }
        List<ComicSectionPicInfo> pics = new ArrayList<>();
        for (RealImageData image : response.data) {
            // Only picId and picUrl are filled, in the server's order; every other field keeps its
            // default until the picture is loaded.
            ComicSectionPicInfo pic = new ComicSectionPicInfo();
            pic.picId = image.picId;
            pic.picUrl = image.imgUrl;
            pics.add(pic);
        }
        return pics;
    }

    @Override
    public InputStream openPic(ComicSectionPicInfo picInfo) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(picInfo.picUrl).openConnection();
        // The caller owns the returned stream and must close it. For an HTTP error status,
        // getInputStream throws instead of returning a stream.
        return connection.getInputStream();
    }
}
