/*
 * Reads comic package XML files with a dom4j SAXReader set not to resolve external entities or
 * load external DTDs. Navigation parsing turns the percent-based xywh fragments of nav links into
 * panel rectangles grouped by target page, direction parsing reads the root dir attribute, and
 * image parsing takes the image source from an already-parsed document. The file-based methods log
 * read and parse errors and return a default instead of throwing.
 */
package com.bellezo.rusumat.android.reader;

import com.bellezo.rusumat.android.reader.model.PanelCoord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ComicsDataParser {

    /**
     * Expects the first body to hold nav elements whose ol lists li entries, each with an a whose
     * href contains the #xywh=percent: marker and four comma-separated numbers; if any part is
     * missing, the exception is not caught here.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, List<PanelCoord>> parseComicsDataNavigation(String epubXmlPath) {
        // LinkedHashMap keeps pages in the order they are first seen, so callers get pages in
        // navigation order.
        Map<String, List<PanelCoord>> map = new LinkedHashMap<>();
        try (FileInputStream inStream = new FileInputStream(new File(epubXmlPath))) {
            SAXReader reader = createReader();
            Document document = reader.read(inStream);
            Element rootElement = document.getRootElement();

            for (Iterator<Element> iterator = rootElement.elementIterator("body"); iterator.hasNext(); ) {
                Element e = iterator.next();
                for (Iterator<Element> it = e.elementIterator("nav"); it.hasNext(); ) {
                    Element navEle = it.next();
                    for (Iterator<Element> it2 = navEle.element("ol").elementIterator("li"); it2.hasNext(); ) {
                        // Splits the href on the marker, e.g. page1.xhtml#xywh=percent:10,20,30,40
                        // gives the key page1.xhtml and the values 10, 20, 30 and 40 for x, y,
                        // width and height.
                        String[] src = it2.next().element("a").attribute("href").getValue().split("#xywh=percent:");
                        String[] xywh = src[1].split(",");
                        PanelCoord panel = new PanelCoord();
                        panel.setX(Float.parseFloat(xywh[0]));
                        panel.setY(Float.parseFloat(xywh[1]));
                        panel.setWidth(Float.parseFloat(xywh[2]));
                        panel.setHeight(Float.parseFloat(xywh[3]));
                        // Panels of the same page are appended in list order.
                        if (map.get(src[0]) == null) {
                            map.put(src[0], new ArrayList<PanelCoord>());
                        }
                        map.get(src[0]).add(panel);
                    }
                }
                // Only the first body element is used
                break;
            }

            return map;
        } catch (IOException e) {
            // On a read or parse error the map holds whatever was added before the failure,
            // possibly nothing.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns the src of the first img in the first body of a document the caller has already
     * parsed; a missing element is not handled.
     */
    public static String parseComicsImagePath(Document document) {
        Element e = document.getRootElement();
        return e.element("body").element("img").attribute("src").getValue();
    }

    public static boolean parseComicsDirection(String comicsIndexXml) {
        try (FileInputStream inStream = new FileInputStream(new File(comicsIndexXml))) {
            SAXReader reader = createReader();
            Document document = reader.read(inStream);
            Element rootElement = document.getRootElement();
            String dir = rootElement.attributeValue("dir");
            // Right-to-left only when dir equals rtl in any letter case; a missing attribute, an
            // unreadable file or bad XML all give false.
            return dir != null && dir.toLowerCase().equals("rtl");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Reader that does not resolve external entities or DTDs
    static SAXReader createReader() {
        SAXReader reader = new SAXReader();
        disableFeature(reader, "http://xml.org/sax/features/external-general-entities");
        disableFeature(reader, "http://xml.org/sax/features/external-parameter-entities");
        disableFeature(reader, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        return reader;
    }

    /**
     * If the parser rejects a feature, the error is logged and the reader is returned with that
     * feature at its default.
     */
    private static void disableFeature(SAXReader reader, String feature) {
        try {
            reader.setFeature(feature, false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }
}
