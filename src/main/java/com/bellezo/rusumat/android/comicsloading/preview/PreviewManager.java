/*
 * Makes a comic's preview pages available on external storage and passes them to the reader
 * presenter. unzip is the entry point. When the comic's directory already exists, it parses
 * settings.xml at once. Otherwise it downloads the preview archive through the API, extracts each
 * entry under a per-comic directory with loadPreview, and then parses. Parsing runs
 * parsePreviewSettings, readPages, readPage and skip over one pull parser, and the direction field
 * carries the reading direction from readPages into the BookEntry. A failure while downloading,
 * extracting or parsing a fresh download removes the comic's directory and calls
 * onLoadPreviewError.
 */
package com.bellezo.rusumat.android.comicsloading.preview;

import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.reader.ComicsReaderActivityPresenter;
import com.bellezo.rusumat.android.utils.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PreviewManager {
    private static final String TAG = PreviewManager.class.getSimpleName();
    private int comicsId;
    private ComicsReaderActivityPresenter comicsReaderActivityPresenter;
    /**
     * Defaults to left-to-right. readPages overwrites it only when the book element has a
     * direction attribute, so a value from an earlier parse by this instance carries over.
     */
    private boolean direction = false;

    /**
     * Root for all previews, ending in a slash. Each comic extracts into a subdirectory named by
     * its id, so id 12 gives <external storage>/rusumat/preview/12/.
     */
    public static final String COMICS_PREVIEW_DIRECTORY_PATH = String.format("%s/rusumat/preview/",
            Environment.getExternalStorageDirectory().getPath());
    /**
     * A null namespace makes parser.require skip the namespace check and match on the element name
     * alone.
     */
    private static final String ns = null;

    public PreviewManager(ComicsReaderActivityPresenter comicsReaderActivityPresenter, int comicsId) {
        this.comicsId = comicsId;
        this.comicsReaderActivityPresenter = comicsReaderActivityPresenter;
    }

    public void unzip() throws IOException, XmlPullParserException {
        // Only the directory's presence is checked, not settings.xml; if it exists, no download
        // happens and parsing starts at once. A download that fails removes the directory.
        if (isComicsExists())
            comicsReaderActivityPresenter.loadPreview(parsePreviewSettings());
        else {
            // Reports progress 0 to the reader activity before the request is made.
            comicsReaderActivityPresenter.getComicsReaderActivity().updateLoadingProgress(0L, true);
            // The request runs on an IO thread, but the callbacks run on the main thread, and so
            // do the extraction and parsing inside onNext.
            NetworkManager.getInstance().getRusumatApi().getComicsPreview(comicsId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResponseBody>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, "onError: ", e);
                            // Deleting the partial directory keeps isComicsExists from treating an
                            // incomplete extraction as finished on the next call.
                            FileUtils.removeDirectory(new File(COMICS_PREVIEW_DIRECTORY_PATH + comicsId + "/"));
                            comicsReaderActivityPresenter.onLoadPreviewError();
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.d(TAG, "onNext: ");
                            try {
                                loadPreview(responseBody.byteStream());
                            } catch (IOException | XmlPullParserException e) {
                                Log.e(TAG, "onNext: ", e);
                                responseBody.close();
                                FileUtils.removeDirectory(new File(COMICS_PREVIEW_DIRECTORY_PATH + comicsId + "/"));
                                comicsReaderActivityPresenter.onLoadPreviewError();
                            }
                        }
                    });
        }
    }

    private void loadPreview(InputStream inputStream) throws IOException, XmlPullParserException {
        // Number of bytes copied per read, so each file is streamed in chunks of at most this
        // size.
        int BUFFER = 8096;
        ZipEntry ze;
        int count;
        ZipInputStream zipInputStream = new ZipInputStream(inputStream);
        File comicsDirectory = new File(COMICS_PREVIEW_DIRECTORY_PATH + comicsId + "/");
        while ((ze = zipInputStream.getNextEntry()) != null) {
            // The raw entry name is checked before handleDirectory creates anything, so a name
            // outside the comic directory throws before anything is written for it. Entries
            // already extracted go with the directory that the failure removes.
            resolveInside(comicsDirectory, ze.getName());
            // Creates the parent directories from the raw entry name before its file is written.
            handleDirectory(ze.getName());
            if (!ze.isDirectory()) {
                Log.d(TAG, "Unzipping " + ze.getName() + " at " + COMICS_PREVIEW_DIRECTORY_PATH);

                byte data[] = new byte[BUFFER];
                String name = ze.getName();
                // Strips every -, +, & and % and then every space, and renames .jpg and .png to
                // .rusumat. For example, pages/01 a-b.jpg becomes pages/01ab.rusumat.
                // String.replace swaps every occurrence, not only a trailing suffix.
                name = name.replaceAll("[-+&%]*", "");
                name = name.replaceAll(" ", "");
                name = name.replace(".jpg", ".rusumat");
                name = name.replace(".png", ".rusumat");
                // The name is checked again because the name written to disk differs from the raw
                // name checked above.
                File pageFile = resolveInside(comicsDirectory, name);
                FileOutputStream fileOutputStream = new FileOutputStream(pageFile);
                BufferedOutputStream dest = new BufferedOutputStream(fileOutputStream);
                while ((count = zipInputStream.read(data)) != -1) {
                    dest.write(data, 0, count);
                }
                // Ends the current entry; the zip stream stays open until the loop has read every
                // entry.
                zipInputStream.closeEntry();
                dest.close();
                fileOutputStream.close();

            }
        }

        zipInputStream.close();
        Log.d(TAG, "Unzipping completed at " + COMICS_PREVIEW_DIRECTORY_PATH);
        // Parsing waits until every entry is written, because settings.xml can be any entry in the
        // archive.
        comicsReaderActivityPresenter.loadPreview(parsePreviewSettings());
    }

    /**
     * Resolves name under baseDirectory and throws IOException if its canonical path leaves it.
     * The added separator keeps out a sibling that shares a prefix: with base /p/12, /p/12/a.jpg
     * passes, while /p/123/a.jpg and /p/12/../13 fail. A path equal to the base passes.
     */
    private File resolveInside(File baseDirectory, String name) throws IOException {
        File target = new File(baseDirectory, name);
        String basePath = baseDirectory.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return target;
    }

    private void handleDirectory(String entryName) {
        File f = new File(COMICS_PREVIEW_DIRECTORY_PATH + comicsId + entryName);
        if (f.isDirectory())
            f.mkdirs();
        else {
            // Keeps everything before the last slash. For id 12, pages/1.jpg gives .../12/pages,
            // the directory entry pages/ also gives .../12/pages, and settings.xml gives .../12.
            String entryPath = COMICS_PREVIEW_DIRECTORY_PATH + comicsId + "/" + entryName;
            f = new File(entryPath.substring(0, entryPath.lastIndexOf("/")));
            f.mkdirs();
        }
    }

    /**
     * Reads settings.xml from the comic's directory and builds the BookEntry. The finally block
     * closes the stream on every path, parse failures included.
     */
    private BookEntry parsePreviewSettings() throws XmlPullParserException, IOException {
        InputStream in = new FileInputStream(COMICS_PREVIEW_DIRECTORY_PATH + comicsId + "/settings.xml");
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag, which readPages requires to be book.
            parser.nextTag();
            List<PageEntry> pageEntries = readPages(parser);
            // direction is read only after readPages returns, because readPages sets it from the
            // root element.
            return new BookEntry(comicsId, pageEntries, direction);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Walks the direct children of book until book's end tag. It appends the entries of each pages
     * element and skips any other element together with its subtree.
     */
    private List<PageEntry> readPages(XmlPullParser parser) throws IOException, XmlPullParserException {
        List<PageEntry> pageEntries = new ArrayList<>();

        parser.require(XmlPullParser.START_TAG, ns, "book");
        // A missing direction attribute keeps the current value
        try {
            // The comparison ignores case, so RTL or Rtl also mean right-to-left; any other value
            // means left-to-right.
            direction = parser.getAttributeValue(null, "direction").toLowerCase().equals("rtl");
        } catch (NullPointerException ignore) {
        }
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) continue;
            String name = parser.getName();
            if (name.equals("pages")) {
                pageEntries.addAll(readPage(parser));
            } else {
                skip(parser);
            }
        }
        return pageEntries;
    }

    /**
     * Collects page elements in document order as PageEntry(id, source). A missing or non-numeric
     * id makes Integer.parseInt throw NumberFormatException out of the parse.
     */
    private List<PageEntry> readPage(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "pages");
        List<PageEntry> pageEntries = new ArrayList<>();
        // Only the first five pages are read for the preview
        while (parser.next() != XmlPullParser.END_TAG && pageEntries.size() < 5) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("page")) {
                int id = Integer.parseInt(parser.getAttributeValue(null, "id"));
                String source = parser.getAttributeValue(null, "source");
                pageEntries.add(new PageEntry(id, source));
                // Consumes the page element through its end tag, so its children are not read as
                // pages.
                skip(parser);
            } else {
                skip(parser);
            }
        }
        return pageEntries;
    }

    /**
     * Moves past the whole element the parser is on by counting nesting, and must be called on a
     * start tag. For <page><a/><b/></page>, depth goes 1, 2, 1, 2, 1, 0, which leaves the parser
     * on page's end tag.
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * True once the comic's directory exists, whatever it contains.
     */
    private boolean isComicsExists() {
        return new File(COMICS_PREVIEW_DIRECTORY_PATH + comicsId + "/").exists();
    }
}
