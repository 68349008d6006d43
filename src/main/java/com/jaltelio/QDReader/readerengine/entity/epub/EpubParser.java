/*
 * Reads an EPUB archive. getNavPoints must run first: it follows META-INF/container.xml to the OPF
 * file, fills the manifest map, spine list, titles and cover id from it, and derives the OPF's
 * folder as basePath. Then it parses the NCX table of contents. The other methods depend on that
 * state: openItemById and getImageStream look ids up in the manifest map, and openEntry and
 * readEntryText resolve hrefs against basePath inside the same ZipFile. Failures are logged, not
 * thrown.
 */
package com.jaltelio.QDReader.readerengine.entity.epub;

import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EpubParser {
    private ZipFile zipFile;
    /**
     * Archive path of the OPF package file, read from container.xml by parseContainer.
     */
    private String opfPath;
    /**
     * Folder prefix of the OPF file, ending in a slash, put in front of every path in openEntry.
     * It stays empty until getNavPoints derives it, and also when the OPF sits at the archive
     * root.
     */
    private String basePath = "";
    /**
     * Href of the NCX file relative to the OPF folder, taken from the manifest item whose id is
     * ncx or toc_ncx.
     */
    private String tocPath;
    /**
     * Manifest items keyed by id; a later item with the same id replaces the earlier one.
     */
    private HashMap<String, EpubManifestItem> manifestItems = new HashMap<String, EpubManifestItem>();
    /**
     * Holds the hrefs, not the ids, of the spine items in reading order, appended by parseOpf.
     */
    public ArrayList<String> spineIds = new ArrayList<String>();
    public String title;
    /**
     * Content of the first metadata meta element whose name is cover.
     */
    public String coverId;
    public String bookTitle;

    public EpubParser(String filePath) {
        try {
            // If opening fails the field stays null; openEntry and getNavPoints then return null.
            zipFile = new ZipFile(filePath);

        } catch (IOException e) {
            Logger.exception(e);
        }
    }

    /**
     * @param path 取決於網頁時得到的圖片地址，如果為空則認為是封皮
     * @return 返回圖片
     */
    public InputStream getImageStream(String path) {
        InputStream streamImage;
        // The argument is looked up as a manifest id. Only items whose media type is JPEG, PNG,
        // GIF, TIFF or BMP, compared case-insensitively, are opened; any other type or an unknown
        // id yields null.
        if (path != null) {
            if (manifestItems.containsKey(path)) {
                EpubManifestItem item = manifestItems.get(path);
                if (item.mediaType.equalsIgnoreCase("image/jpeg")) {
                    streamImage = openItemById(path);
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/png")) {
                    streamImage = openItemById(path);
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/gif")) {
                    streamImage = openItemById(path);
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/tiff")) {
                    streamImage = openItemById(path);
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/bmp")) {
                    streamImage = openItemById(path);
                    return streamImage;
                }
            }
        } else {
            // Without an id, the ids cover and then cover-image are tried in that order, so a
            // cover item with a non-image type still lets cover-image be used.
            if (manifestItems.containsKey("cover")) {
                EpubManifestItem item = manifestItems.get("cover");
                if (item.mediaType.equalsIgnoreCase("image/jpeg")) {
                    streamImage = openItemById("cover");
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/png")) {
                    streamImage = openItemById("cover");
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/gif")) {
                    streamImage = openItemById("cover");
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/tiff")) {
                    streamImage = openItemById("cover");
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/bmp")) {
                    streamImage = openItemById("cover");
                    return streamImage;
                }
            }
            if (manifestItems.containsKey("cover-image")) {
                EpubManifestItem item = manifestItems.get("cover-image");
                if (item.mediaType.equalsIgnoreCase("image/jpeg")) {
                    streamImage = openItemById("cover-image");
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/png")) {
                    streamImage = openItemById("cover-image");
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/gif")) {
                    streamImage = openItemById("cover-image");
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/tiff")) {
                    streamImage = openItemById("cover-image");
                    return streamImage;
                } else if (item.mediaType.equalsIgnoreCase("image/bmp")) {
                    streamImage = openItemById("cover-image");
                    return streamImage;
                }
            }
        }
        return null;
    }

    public InputStream openItemById(String id) {
        EpubManifestItem item;
        // Unknown ids give null; known ids go through openEntry, so their href is resolved against
        // basePath.
        if (!manifestItems.containsKey(id)) {
            return null;
        }

        item = manifestItems.get(id);
        return openEntry(item.href);
    }

    public InputStream openEntry(String path) {
        // Only one leading ../ is removed before basePath is prefixed. With basePath OEBPS/, the
        // href ../Text/ch1.html becomes Text/ch1.html and is read from OEBPS/Text/ch1.html.
        if (path.startsWith("../")) {
            path = path.substring(3);
        }
        // Null results when the archive never opened, when the entry is absent or when opening its
        // stream fails.
        if (zipFile != null) {
            ZipEntry entry = zipFile.getEntry(basePath + path);
            if (entry != null) {
                try {
                    return zipFile.getInputStream(entry);
                } catch (IOException e) {
                    Logger.exception(e);
                }
            }
        }

        return null;
    }

    /**
     * 根据href获取内容
     */
    public String readEntryText(String path) {
        String string = "";
        try {
            InputStream ipStream = openEntry(path);
            if (ipStream != null) {
                ByteArrayOutputStream byStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];

                int length;

                // Copies the entry in 8192-byte chunks until read returns -1 at the end of the
                // stream.
                while ((length = ipStream.read(buffer)) > 0) {
                    byStream.write(buffer, 0, length);
                }
                byStream.flush();
                // The bytes are decoded with the platform default charset.
                string = new String(byStream.toByteArray());
                ipStream.close();
                byStream.close();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
        // Line breaks are stripped from the decoded text. If the entry can't be opened or reading
        // fails, the initial empty string is what gets passed in.
        return DateFormatUtil.stripLineBreaks(string);
    }
 
    /**
     * 获取navpoints(目录)
     */

    public ArrayList<EpubNavPoint> getNavPoints() {
        ArrayList<EpubNavPoint> navPoints = null;
        if (zipFile == null) {
            return null;
        }
        // These steps must run in this order: container.xml names the OPF path, and the OPF fills
        // manifestItems and tocPath. Only then can basePath and the NCX location be worked out.
        ZipEntry containerEntry = zipFile.getEntry("META-INF/container.xml");
        if (!parseContainer(containerEntry)) {
            return null;
        }

        ZipEntry opfEntry = zipFile.getEntry(opfPath);
        if (!parseOpf(opfEntry)) {
            return null;
        }

        // Whether cover image exists?
        if (coverId != null && manifestItems.get(coverId) != null) {
        }

        // basePath is the OPF's folder, so OEBPS/content.opf gives OEBPS/. Because it is set only
        // here, openEntry calls made before getNavPoints resolve against the archive root.
        if (opfPath.contains("/")) {
            basePath = opfPath.substring(0, opfPath.lastIndexOf("/")) + "/";
        }

        // Without an ncx or toc_ncx manifest item the result is null, even though the OPF parsed.
        if (tocPath != null && tocPath.length() > 0) {
            ZipEntry tocEntry = zipFile.getEntry(basePath + tocPath);
            navPoints = parseNcx(tocEntry);
        }
        return navPoints;
    }

    private static void disableExternalEntities(DocumentBuilderFactory factory) {
        String[][] features = {
                {"http://xml.org/sax/features/external-general-entities", "false"},
                {"http://xml.org/sax/features/external-parameter-entities", "false"},
                {"http://apache.org/xml/features/nonvalidating/load-external-dtd", "false"}
        };
        // Each feature is set on its own, so a parser that rejects one still gets the rest;
        // rejected features are ignored. Each of the three parses here calls this before building
        // its DocumentBuilder.
        for (String[] feature : features) {
            try {
                factory.setFeature(feature[0], Boolean.parseBoolean(feature[1]));
            } catch (ParserConfigurationException e) {
                // feature not supported by this parser implementation
            }
        }
    }

    private boolean parseContainer(ZipEntry containerEntry) {
        boolean isParsed = false;
        try {
            InputStream containerInput = zipFile.getInputStream(containerEntry);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document container = builder.parse(containerInput);
            Element rootElement = container.getDocumentElement();

            // Only the first rootfile element is used. Any exception, for example when there is no
            // rootfile or it lacks full-path, is logged and reported as false.
            NodeList rootfiles = rootElement.getElementsByTagName("rootfile");
            Node rootfile = rootfiles.item(0);
            opfPath = rootfile.getAttributes().getNamedItem("full-path").getNodeValue();
            isParsed = true;

        } catch (Exception exception) {
            Logger.exception(exception);
        }
        return isParsed;
    }

    private boolean parseOpf(ZipEntry opfEntry) {
        boolean isParsed = false;
        try {
            InputStream opfInput = zipFile.getInputStream(opfEntry);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document opf = builder.parse(opfInput);
            Element rootElement = opf.getDocumentElement();

            Element metadataElement = null;
            Element manifestElement = null;
            Element spineElement = null;

            // Find all top level elements

            for (int i = 0; i < rootElement.getChildNodes().getLength(); i++) {
                Node node = rootElement.getChildNodes().item(i);

                // Only direct children of the root are checked, by case-insensitive name, and the
                // last match for each name wins.
                if (node.getNodeName().equalsIgnoreCase("metadata"))
                    metadataElement = (Element)node;
                if (node.getNodeName().equalsIgnoreCase("manifest"))
                    manifestElement = (Element)node;
                if (node.getNodeName().equalsIgnoreCase("spine"))
                    spineElement = (Element)node;

            }

            // Find metadata elements

            if (metadataElement != null) {

                // The tag is matched by its literal qualified name, so the prefix must be dc. A
                // metadata element without dc:title makes this lookup throw, which stops the rest
                // of the parse and returns false; an empty title only leaves both titles unset.
                Node titleNode = metadataElement.getElementsByTagName("dc:title").item(0).getFirstChild();
                if (titleNode != null) {
                    bookTitle = titleNode.getNodeValue();
                    title = titleNode.getNodeValue();
                }

                // Stops at the first meta whose name attribute is cover; its content attribute
                // becomes coverId.
                NodeList metaNodes = metadataElement.getElementsByTagName("meta");
                for (int i = 0; i < metaNodes.getLength(); i++) {
                    Element metaElement = (Element)metaNodes.item(i);
                    if (metaElement.hasAttribute("name")) {
                        String name = metaElement.getAttribute("name");
                        if (name.equals("cover")) {
                            coverId = metaElement.getAttribute("content");
                            break;
                        }
                    }
                }
            }

            if (manifestElement != null) {
                // Item elements are found at any depth under the manifest, not only as direct
                // children.
                NodeList manifestNodes = manifestElement.getElementsByTagName("item");
                for (int i = 0; i < manifestNodes.getLength(); i++) {
                    Element member = (Element)manifestNodes.item(i);
                    EpubManifestItem item = new EpubManifestItem();
                    item.manifestId = member.getAttribute("id");
                    item.href = member.getAttribute("href");
                    item.mediaType = member.getAttribute("media-type");
                    manifestItems.put(item.manifestId, item);
                }
            }

            if (spineElement != null) {
                NodeList spineNodes = spineElement.getElementsByTagName("itemref");
                for (int i = 0; i < spineNodes.getLength(); i++) {
                    Element member = (Element)spineNodes.item(i);
                    String idref = member.getAttribute("idref");
                    // Each idref must name a manifest item; an unknown one throws and fails the
                    // whole parse, leaving the hrefs appended so far in spineIds.
                    spineIds.add(manifestItems.get(idref).href);
                }
            }

            // When both ids exist, toc_ncx wins because it is checked second.
            if (manifestItems.containsKey("ncx")) {
                tocPath = manifestItems.get("ncx").href;
            }
            if (manifestItems.containsKey("toc_ncx")) {
                tocPath = manifestItems.get("toc_ncx").href;
            }

            isParsed = true;

        } catch (Exception exception) {
            Logger.exception(exception);
        }
        return isParsed;
    }

    private ArrayList<EpubNavPoint> parseNcx(ZipEntry tocEntry) {
        ArrayList<EpubNavPoint> mNavPoints = null;
        try {
            InputStream opfInput = zipFile.getInputStream(tocEntry);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            disableExternalEntities(factory);
            DocumentBuilder builder = factory.newDocumentBuilder();

            Document ncx = builder.parse(opfInput);
            Element rootElement = ncx.getDocumentElement();

            // navPoint elements are collected at every depth in document order, so nested entries
            // come out in one flat list, each after its parent.
            NodeList navPointElements = rootElement.getElementsByTagName("navPoint");

            mNavPoints = new ArrayList<EpubNavPoint>();
            for (int i = 0; i < navPointElements.getLength(); i++) {
                Element navPointElement = (Element)navPointElements.item(i);

                // Each entry needs a text element with a child node and a content element.
                // Otherwise the exception discards the whole list and null is returned.
                EpubNavPoint navPoint = new EpubNavPoint();
                navPoint.navId = navPointElement.getAttribute("id");
                // Kept as the raw attribute text, which is empty when the attribute is absent.
                navPoint.playOrder = navPointElement.getAttribute("playOrder");

                // Epub Book TOC Name
                navPoint.label = navPointElement.getElementsByTagName("text").item(0).getFirstChild().getNodeValue();

                // Epub TOC Content Html
                Element contentElement = (Element)navPointElement.getElementsByTagName("content").item(0);
                String src = contentElement.getAttribute("src");
                // Everything from the first # on is dropped, so entries pointing into the same
                // file share one contentSrc.
                if (src.indexOf("#") > -1) {
                    // Some Book TOC is this format
                    // "ch1_1.html#1_1"
                    src = src.substring(0, src.indexOf("#"));
                    navPoint.contentSrc = src;
                } else {
                    navPoint.contentSrc = src;
                }

                mNavPoints.add(navPoint);
            }
        } catch (Exception exception) {
            Logger.exception(exception);
            // A failure part-way through discards the entries already read rather than returning a
            // partial list.
            mNavPoints = null;
        }
        return mNavPoints;
    }
}
