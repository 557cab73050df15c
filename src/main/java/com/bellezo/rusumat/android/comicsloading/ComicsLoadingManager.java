/*
 * Process-wide singleton that starts comic downloads, keeps no more than one running per comic id,
 * and passes their events on to registered listeners. Each ComicsFile reports back to this enum as
 * its listener. Progress arrives through the PublishSubject and is delivered on the main thread,
 * while completion and error calls reach listeners through Handler posts. Ids waiting to download
 * are also saved in PrefManager so that reloadComics can restart them from directories on disk.
 * currentLoadings maps each running id to its Subscription, which lets stopLoading cancel them
 * all.
 */
package com.bellezo.rusumat.android.comicsloading;

import android.os.Handler;
import android.util.Log;

import com.bellezo.rusumat.android.MainApplication;
import com.bellezo.rusumat.android.common.PrefManager;
import com.bellezo.rusumat.android.fcm.NotificationsManager;
import com.bellezo.rusumat.android.models.ComicsDetailed;
import com.bellezo.rusumat.android.realm.ComicsDao;
import com.bellezo.rusumat.android.utils.FileUtils;

import io.realm.Realm;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public enum ComicsLoadingManager implements ComicsFile.FileLoadingListener {
    INSTANCE;

    private final String TAG = ComicsLoadingManager.class.getSimpleName();
    /**
     * Ids that finished during this process; loadComics reports these as completed straight away.
     */
    private Set<Integer> loadedComicsIds = new HashSet<>();
    /**
     * A copy-on-write set lets listeners be added or removed while a notification loop is running,
     * and a listener added twice is stored once.
     */
    private Set<ComicsFile.FileLoadingListener> loadingListeners = new CopyOnWriteArraySet<>();
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates it, so the
     * enum must first be touched on a thread that has one.
     */
    private Handler handler = new Handler();
    private PrefManager prefManager = PrefManager.getInstance();
    private PublishSubject<FileLoadingDetails> fileLoadingDetailsPublishSubject = PublishSubject.create();
    /**
     * Changed on the main thread only: onError posts its removal there, so it always follows the
     * put in loadComics or reloadComics.
     */
    private Map<Integer, Subscription> currentLoadings = new ConcurrentHashMap<>();

    /**
     * throttleLast passes on only the newest update at the end of each 200 ms window, so 30 chunk
     * updates within one window become a single onLoadingProgress call. The subscription lasts for
     * the life of the process.
     */
    ComicsLoadingManager() {
        fileLoadingDetailsPublishSubject
                .throttleLast(200, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoadingProgress, e -> Log.e(TAG, "ComicsLoadingManager: ", e));
    }

    public PublishSubject<FileLoadingDetails> getFileLoadingDetailsPublishSubject() {
        return fileLoadingDetailsPublishSubject;
    }

    @Override
    public void onLoadingProgress(FileLoadingDetails fileLoadingDetails) {
        Log.d(TAG, "onLoadingProgress: " + fileLoadingDetails.getProgress());
        for (ComicsFile.FileLoadingListener listener : loadingListeners) {
            listener.onLoadingProgress(fileLoadingDetails);
        }
    }

    @Override
    public void onCompleted(int comicsId) {
        loadedComicsIds.add(comicsId);
        currentLoadings.remove(comicsId);
        handler.post(() -> {
            for (ComicsFile.FileLoadingListener listener : loadingListeners) {
                listener.onCompleted(comicsId);
            }
        });
        prefManager.removeFromCurrentLoadings(comicsId);
        showSuccessDownloadNotification(comicsId);
    }

    /**
     * May run on an io thread, even before loadComics has stored the download, so the running
     * entry and the pending preference are forgotten in a message posted to the main thread, ahead
     * of the listeners' calls. Listeners receive a generic Error, not the original cause.
     */
    @Override
    public void onError(int comicsId, Throwable error) {
        handler.post(() -> {
            loadedComicsIds.remove(comicsId);
            currentLoadings.remove(comicsId);
            prefManager.removeFromCurrentLoadings(comicsId);
        });
        for (ComicsFile.FileLoadingListener listener : loadingListeners) {
            if (listener == null) {
                continue;
            }
            handler.post(() -> listener.onError(comicsId, new Error("Can not load comics")));
        }
    }

    /**
     * Uses the stored title when Realm has details for the comic and otherwise the numeric id. It
     * opens its own Realm instance and closes it.
     */
    private void showSuccessDownloadNotification(int comicsId) {
        String comicsName = Integer.toString(comicsId);
        Realm realm = Realm.getDefaultInstance();
        ComicsDao comicsDao = new ComicsDao(realm);
        ComicsDetailed comicsDetailed = comicsDao.getComicsDetailed(comicsId);
        if (comicsDetailed != null) {
            comicsName = comicsDetailed.getTitle();
        }
        realm.close();

        String title = "Downloaded " + comicsName;
        NotificationsManager.showNotification(MainApplication.getInstance(), title);
    }

    /**
     * Starts a download only when none is running for the id. If the comic has already finished,
     * this listener is told at once, before it is registered, so it does not get the same call
     * twice. Every call then sends a zero-progress update to all listeners, even when it only
     * joins a running download.
     */
    public void loadComics(int comicsId, ComicsFile.FileLoadingListener loadingListener) {
        if (!currentLoadings.containsKey(comicsId)) {
            ComicsFile comicsFile = new ComicsFile(comicsId, this);
            Subscription subscription = comicsFile.loadFile();
            currentLoadings.put(comicsId, subscription);
        }

        if (loadedComicsIds.contains(comicsId)) {
            loadingListener.onCompleted(comicsId);
        }
        prefManager.addToCurrentLoadings(comicsId);
        addSubscriber(loadingListener);
        FileLoadingDetails fileLoadingDetails = new FileLoadingDetails();
        fileLoadingDetails.setComicsId(comicsId);
        fileLoadingDetails.setProgress(0);
        fileLoadingDetails.setLoadedSize(0);
        onLoadingProgress(fileLoadingDetails);
    }

    /**
     * Restarts downloads for comic directories whose names are still in the saved pending set and
     * that are neither running nor finished. Names that do not parse as integers are skipped.
     */
    public void reloadComics() {
        File comicsDirectory = new File(FileUtils.COMICS_FILES_DIRECTORY_PATH);
        try {
            if (!comicsDirectory.exists()) {
                comicsDirectory.mkdir();
                Log.d("LoadingProgress", "make directory for comics");
            }

            Set<String> loadings = prefManager.getCurrentLoadings();
            String[] comicsDirs = comicsDirectory.list();
            if (comicsDirs == null) {
                return;
            }

            for (String comicsDir : comicsDirs) {
                try {
                    int comicsId = Integer.parseInt(comicsDir);
                    // The saved set holds strings, so the raw directory name is compared: a
                    // directory "007" parses to 7 but does not match a saved "7".
                    if (loadings.contains(comicsDir) && !currentLoadings.containsKey(comicsId) && !loadedComicsIds.contains(comicsId)) {
                        if (currentLoadings.get(comicsId) == null) {
                            ComicsFile comicsFile = new ComicsFile(comicsId, this);
                            Subscription subscription = comicsFile.loadFile();
                            currentLoadings.put(comicsId, subscription);
                        }

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addSubscriber(ComicsFile.FileLoadingListener listener) {
        this.loadingListeners.add(listener);
    }

    public void removeSubscriber(ComicsFile.FileLoadingListener listener) {
        this.loadingListeners.remove(listener);
    }

    /**
     * True from the start of a download until completion or a posted error removes it.
     */
    public boolean isFileLoading(Integer comicsId) {
        return currentLoadings.containsKey(comicsId);
    }

    /**
     * Forgetting the id means loadComics will no longer report it as completed straight away.
     */
    public void removeLoadedComics(int comicsId) {
        if (!loadedComicsIds.isEmpty()) {
            loadedComicsIds.remove(comicsId);
        }
    }

    /**
     * Counts distinct image names the same way ComicsFile.getLoadedPages does, and returns 0 when
     * the directory is missing.
     */
    public int getLoadedPagesCount(int comicsId) {
        String path = String.format("%s/%s/OPS/Images", FileUtils.COMICS_FILES_DIRECTORY_PATH, comicsId);
        File directory = new File(path);
        Set<String> images = new HashSet<>();
        if (directory.exists()) {
            String[] filesList = directory.list();
            for (String fileName : filesList) {
                images.add(fileName.replace(".rusumat", ""));
            }
        }

        return images.size();
    }

    /**
     * Unsubscribing fires each chain's doOnUnsubscribe, so running downloads stop and delete their
     * partial files. The collections are then replaced with empty ones, which drops listeners and
     * the finished history. Saved pending ids stay, so reloadComics can resume them.
     */
    public void stopLoading() {
        for (Subscription subscription : currentLoadings.values()) {
            if (!subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }

        loadedComicsIds = new HashSet<>();
        loadingListeners = new CopyOnWriteArraySet<>();
        currentLoadings = new ConcurrentHashMap<>();
    }
}
