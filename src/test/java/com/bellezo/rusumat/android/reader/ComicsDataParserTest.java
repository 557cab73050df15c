/*
 * Writes small XHTML or package files into a temporary folder and passes their paths to
 * ComicsDataParser's static methods. Navigation parsing must group panels by page, with pages in
 * order of first mention and panels in list order. Each panel's x, y, width and height are read
 * from the percent xywh fragment, and a missing file yields an empty map. The direction is
 * right-to-left only when the dir attribute says so, in any letter case.
 */
package com.bellezo.rusumat.android.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bellezo.rusumat.android.reader.model.PanelCoord;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The comic file rules the reader rests on: panels per page in reading order, and the direction.
 */
public class ComicsDataParserTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void groupsPanelsByPageInReadingOrder() throws IOException {
        Map<String, List<PanelCoord>> pages = ComicsDataParser.parseComicsDataNavigation(write(
                "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav><ol>"
                        + "<li><a href=\"p2.xhtml#xywh=percent:50,0,50,100\"/></li>"
                        + "<li><a href=\"p1.xhtml#xywh=percent:0,0,100,40.5\"/></li>"
                        + "<li><a href=\"p2.xhtml#xywh=percent:0,0,50,100\"/></li>"
                        + "</ol></nav></body></html>"));

        // p2 comes before p1 because it is mentioned first, so the map keeps insertion order
        // rather than sorting.
        assertEquals(Arrays.asList("p2.xhtml", "p1.xhtml"), Arrays.asList(pages.keySet().toArray()));
        // The second panel of p2 is the third list entry, with x 0, y 0, width 50 and height 100.
        PanelCoord second = pages.get("p2.xhtml").get(1);
        assertEquals(Arrays.asList(0f, 0f, 50f, 100f), Arrays.asList(second.getX(), second.getY(), second.getWidth(), second.getHeight()));
        assertEquals(40.5f, pages.get("p1.xhtml").get(0).getHeight(), 0);
        // A missing file gives an empty map instead of an exception.
        assertTrue(ComicsDataParser.parseComicsDataNavigation(folder.getRoot() + "/missing.xhtml").isEmpty());
    }

    @Test
    public void readsRightToLeftOnlyFromTheDirAttribute() throws IOException {
        // Upper-case "RTL" counts; "ltr" and a missing attribute both give false.
        assertTrue(ComicsDataParser.parseComicsDirection(write("<package dir=\"RTL\"/>")));
        assertFalse(ComicsDataParser.parseComicsDirection(write("<package dir=\"ltr\"/>")));
        assertFalse(ComicsDataParser.parseComicsDirection(write("<package/>")));
    }

    private String write(String text) throws IOException {
        File file = folder.newFile();
        // getBytes uses the platform default charset, which these ASCII-only texts do not depend
        // on.
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }
}
