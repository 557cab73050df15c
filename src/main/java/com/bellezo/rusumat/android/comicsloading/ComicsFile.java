/*
 * Downloads one comic's archive over HTTP into a local file, unpacks it into that comic's
 * directory, and then checks that every page image named by the navigation data has been
 * extracted. loadFile chains three Observables: download, unzip and page check. Each emits a
 * single null to start the next, all run on an io thread, and the result reaches the listener on
 * the main thread. Download progress goes to the shared ComicsLoadingManager subject.
 * Unsubscribing clears the volatile isSubscribed flag, which the download loop checks between
 * reads. A failing step reports through a direct call to the manager or the listener and then ends
 * without emitting, which stops the chain.
 */
package com.bellezo.rusumat.android.comicsloading;

import android.util.Log;

import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.reader.ComicsDataParser;
import com.bellezo.rusumat.android.reader.model.PanelCoord;
import com.bellezo.rusumat.android.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

import rx.Emitter;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ComicsFile {

    private static final String TAG = ComicsFile.class.getSimpleName();

    /**
     * Receives onCompleted and onError for this comic; it may be null, and every call through it
     * is guarded.
     */
    private final ComicsFile.FileLoadingListener comicsFileSubscriber;
    private final int comicsId;
    /**
     * Set by loadPages to the number of distinct image files found on disk.
     */
    private int loadedPagesCount;

    /**
     * Written by the doOnUnsubscribe callback on whichever thread unsubscribes and read by the io
     * download loop, hence volatile. It starts true so the download runs until it is cancelled.
     */
    private volatile boolean isSubscribed = true;

    ComicsFile(int comicsId, ComicsFile.FileLoadingListener loadingListener) {
        this.comicsId = comicsId;
        this.comicsFileSubscriber = loadingListener;
    }

    /**
     * Sends the session id as a bearer token and streams the response body in 8096-byte chunks
     * into the file from getComicsFile, publishing progress after each chunk. It emits one null
     * when the body has been fully read.
     */
    private Observable<Void> getLoadingObservable() {
        return Observable.create(emitter -> {
            try {
                Log.d(TAG, "getLoadingObservable: ");
                String sessionId = NetworkManager.getInstance().getSessionId();
                // A system property can override the URL template, and the comic id replaces its
                // %s.
                String fileUrl = String.format(System.getProperty("rusumat.file.url", "https://comics-backend.example/backend/api/v1/books/%s/file"), String.valueOf(comicsId));
                URL url = new URL(fileUrl);
                URLConnection connection = url.openConnection();
                connection.addRequestProperty("Authorization", "Bearer " + sessionId);
                connection.addRequestProperty("Connection", "keep-alive");
                connection.connect();
                InputStream input = connection.getInputStream();
                // One details object is reused for every chunk, so each publish pushes the same
                // instance with its latest values.
                FileLoadingDetails fileLoadingDetails = new FileLoadingDetails();
                fileLoadingDetails.setComicsId(comicsId);
                // getContentLength returns an int, which is -1 when the server sends no length; it
                // is widened here.
                long fileLength = connection.getContentLength();
                byte data[] = new byte[8096];
                long downloadingProgress = 0;
                File comicsFile = getComicsFile();
                OutputStream fileOutputStream = new FileOutputStream(comicsFile);
                int count;
                while ((count = input.read(data)) != -1) {
                    // Checked once per chunk. After cancellation the partial file is closed and
                    // deleted, and the step returns without emitting, so unzipping never starts.
                    if (!isSubscribed) {
                        fileOutputStream.close();
                        input.close();
                        boolean deleted = comicsFile.delete();
                        Log.d(TAG, "getLoadingObservable: unsubscribed " + deleted);
                        return;
                    }

                    fileOutputStream.write(data, 0, count);
                    downloadingProgress += count;
                    // The percentage is computed in long arithmetic before widening, so it is a
                    // whole number: 4000 of 16000 bytes gives 100*4000/16000 = 25. Multiplying
                    // first keeps small fractions from truncating to 0. An unknown length (-1)
                    // leaves it at 0.
                    double progresValue = fileLength > 0 ? 100 * downloadingProgress / fileLength : 0;
                    fileLoadingDetails.setProgress(progresValue);
                    fileLoadingDetails.setLoadedSize(downloadingProgress);
                    // The manager throttles this subject, so listeners see at most one update per
                    // 200 ms window.
                    ComicsLoadingManager.INSTANCE.getFileLoadingDetailsPublishSubject().onNext(fileLoadingDetails);
                }
                fileOutputStream.close();
                input.close();
                // A single null hands control to unzipComics; onCompleted is never called.
                emitter.onNext(null);
            } catch (Exception e) {
                Log.d(TAG, "getLoadingObservable: ", e);
                // The failure goes to the manager instead of the emitter, so the chain stops here
                // and loadFile's doOnError and error callback do not see it.
                ComicsLoadingManager.INSTANCE.onError(comicsId, e);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }


    /**
     * mkdir creates only the last path level, so the parent of the download directory must already
     * exist; its result is ignored.
     */
    private File getComicsFile() {
        File directory = new File(FileUtils.getComicsFileDownloadDirectoryPath());

        if (!directory.exists()) {
            directory.mkdir();
        }

        return new File(FileUtils.getComicsFilePath(comicsId));
    }

    /**
     * subscribeOn runs the download, unzip and page check on an io thread, and observeOn delivers
     * the final callbacks on the main thread. doOnError deletes the archive when an error travels
     * down the stream. The returned Subscription is what the caller keeps in order to cancel.
     */
    public Subscription loadFile() {
        Log.d(TAG, "loadFile: start loading ");
        return getLoadingObservable()
                .flatMap(aVoid -> unzipComics())
                .flatMap(aVoid -> loadPages())
                .doOnError(throwable -> FileUtils.removeComicsFile(comicsId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnUnsubscribe(() -> isSubscribed = false)
                .subscribe(aVoid -> {
                    Log.d(TAG, "loadFile: completed");
                    if (comicsFileSubscriber != null) {
                        comicsFileSubscriber.onCompleted(comicsId);
                    }
                }, throwable -> {
                    Log.e(TAG, "loadFile: error", throwable);
                    if (comicsFileSubscriber != null) {
                        comicsFileSubscriber.onError(comicsId, throwable);
                    }
                });
    }


    /**
     * Compares the number of images the navigation data refers to with the number of distinct
     * files in OPS/Images. For example, 20 referenced pages against 18 files sends an error to the
     * listener and emits nothing, while 20 against 20 emits and completes the load.
     */
    private Observable<Void> loadPages() {
        Log.d(TAG, "loadPages: ");
        return Observable.create(emitter -> {
            List<String> pages = getImagesFiles();
            Set<String> loadedPages = getLoadedPages();
            loadedPagesCount = loadedPages.size();
            if (pages.size() == loadedPagesCount) {
                emitter.onNext(null);
            } else {
                if (comicsFileSubscriber != null)
                    comicsFileSubscriber.onError(comicsId, new Exception("Pages size != loaded pages count"));
            }

        }, Emitter.BackpressureMode.BUFFER);
    }


    /**
     * Each name has ".rusumat" removed, so "p1.rusumat" becomes "p1". Equal names collapse in the
     * set, and a missing directory gives an empty set.
     */
    private Set<String> getLoadedPages() {
        String path = String.format("%s/%s/OPS/Images", FileUtils.COMICS_FILES_DIRECTORY_PATH, comicsId);
        File directory = new File(path);
        Set<String> images = new HashSet<>();
        if (directory.exists()) {
            String[] filesList = directory.list();
            for (String fileName : filesList) {
                images.add(fileName.replace(".rusumat", ""));
            }
        }
        return images;
    }


    /**
     * Parses the navigation document into a map keyed by document name. Every file whose name ends
     * with a key is then read with dom4j, and the image path it names is added. The order follows
     * HashMap key order, and one key can add several paths if several files match it.
     */
    public List<String> getImagesFiles() {
        List<String> res = new ArrayList<>();
        Map<String, List<PanelCoord>> comicsImagesCoords = new HashMap<>();
        List<File> files = FileUtils.listAllFiles(FileUtils.getComicsFilesDirectoryPath(comicsId));
        for (File file : files) {
            // If more than one file matches, the last one in listing order replaces the earlier
            // maps.
            if (file.getName().endsWith("DataNavigationDoc.xhtml")) {
                comicsImagesCoords = ComicsDataParser.parseComicsDataNavigation(file.getAbsolutePath());
            }
        }
        for (String docName : comicsImagesCoords.keySet()) {
            for (File file : files) {
                // This is a suffix match, so a key can match several files, and each of them adds
                // a path.
                if (file.getName().endsWith(docName)) {
                    try (FileInputStream fisTargetFile = new FileInputStream(file)) {
                        SAXReader saxReader = new SAXReader();
                        // External entities resolve to nothing so documents cannot pull in outside content
                        saxReader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        Document document = saxReader.read(fisTargetFile);

                        String imageFilePath = ComicsDataParser.parseComicsImagePath(document);
                        res.add(imageFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (DocumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return res;
    }

    // Guards against archive entries that resolve outside the target directory
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String directoryPath = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(directoryPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Makes two passes over the archive entries: the first creates the parent directories and the
     * second writes the files. Names are normalised the same way in both passes, and any entry
     * that would land outside the destination is skipped. If the archive cannot be opened, the
     * listener is told and nothing is emitted.
     */
    private Observable<Void> unzipComics() {
        return Observable.create(emitter -> {
            Log.d(TAG, "unzipComics: ");
            String destinationPath = FileUtils.getComicsFilesDirectoryPath(comicsId);
            File destination = new File(destinationPath);
            String sourceFilePath = FileUtils.getComicsFilePath(comicsId);
            if (!destination.exists()) {
                destination.mkdirs();
            }
            ZipFile sourceFile;
            try {
                sourceFile = new ZipFile(sourceFilePath);
            } catch (IOException e) {
                Log.e(TAG, "unzipComics: ", e);
                if (comicsFileSubscriber != null) {
                    comicsFileSubscriber.onError(comicsId, e);
                }
                return;
            }

            Enumeration<? extends ZipEntry> entries = sourceFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Removes every '-', '+', '&' and '%'. The * also matches empty runs, but
                // replacing those with nothing changes nothing. For example, "Pages/Page 1-a.jpg"
                // becomes "Pages/Page1a.jpg" after this line and the space removal.
                String name = entry.getName().replaceAll("[-+&%]*", "");
                name = name.replaceAll(" ", "");
                name = name.replaceAll("\\\\", "/");
                File entryDestination = new File(destinationPath, name);
                if (!isInsideDirectory(destination, entryDestination)) {
                    continue;
                }
                // isDirectory checks the disk, not the entry, so for a path that does not exist
                // yet it is false and only the parent chain is created.
                if (entryDestination.isDirectory()) {
                    entryDestination.mkdir();
                } else {
                    entryDestination.getParentFile().mkdirs();
                }
            }

            // An Enumeration cannot be rewound, so the second pass asks for a fresh one.
            entries = sourceFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName().replaceAll("[-+&%]*", "");
                name = name.replaceAll(" ", "");
                name = name.replaceAll("\\\\", "/");
                // Image entries get the .rusumat extension, which getLoadedPages strips again;
                // replace changes every occurrence of the extension in the path, not only the
                // suffix.
                if (name.endsWith(".jpg")) {
                    name = name.replace(".jpg", ".rusumat");
                }
                if (name.endsWith(".png")) {
                    name = name.replace(".png", ".rusumat");
                }
                File entryDestination = new File(destinationPath, name);
                if (!isInsideDirectory(destination, entryDestination)) {
                    continue;
                }
                int size;
                byte[] bufer = new byte[8096];
                // Paths that already exist as directories are skipped instead of being opened for
                // writing.
                if (entryDestination.isDirectory()) {
                    continue;
                }

                InputStream is;
                OutputStream os;

                // An IOException on one entry is logged, and the loop moves on to the next entry.
                try {
                    is = sourceFile.getInputStream(entry);
                    os = new FileOutputStream(entryDestination);
                    while ((size = is.read(bufer)) > 0) {
                        os.write(bufer, 0, size);
                    }
                    os.close();
                    is.close();
                } catch (IOException e) {
                    Log.e(TAG, "unzipComics: ", e);
                }
            }
            try {
                sourceFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // OPS/Images is created even if the archive had no such folder, so the page check
            // finds a directory to list.
            String pathToImagesDir = String.format("%s/OPS/", FileUtils.getComicsFilesDirectoryPath(comicsId));
            File imageDir = new File(pathToImagesDir, "Images");
            imageDir.mkdir();
            // Emits once every entry has been tried, including entries that failed to write.
            emitter.onNext(null);
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Callbacks for a single comic's download. ComicsLoadingManager implements this interface and
     * forwards each call to its own registered listeners.
     */
    public interface FileLoadingListener {
        void onLoadingProgress(FileLoadingDetails fileLoadingDetails);

        void onCompleted(int comicsId);

        void onError(int comicsId, Throwable error);
    }
}
