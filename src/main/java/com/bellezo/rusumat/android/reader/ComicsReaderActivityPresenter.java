/*
 * Turns a comic's files on disk into the list of pages that the reader activity shows, and handles
 * bookmarks, reading progress, referral sharing and download-progress updates for one comic. Pages
 * are built on an io thread, either from a full book folder by `loadBook` or from a preview
 * `BookEntry` by `loadPreview`. The result always goes through `pagesObserver`, which marks the
 * pages loaded and hands them to the activity. `onResume` and `onPause` must be called in pairs.
 * Together they cancel an unfinished book load, start it again, and add or remove this presenter
 * as a listener of the shared `ComicsLoadingManager`.
 */
package com.bellezo.rusumat.android.reader;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bellezo.rusumat.android.AddBookmarkResponseObserver;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.comicsloading.ComicsFile;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;
import com.bellezo.rusumat.android.comicsloading.preview.BookEntry;
import com.bellezo.rusumat.android.comicsloading.preview.PageEntry;
import com.bellezo.rusumat.android.comicsloading.preview.PreviewManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.models.ComicsReadingProgress;
import com.bellezo.rusumat.android.network.requests.AddBookmarkRequest;
import com.bellezo.rusumat.android.network.responses.AddBookmarkResponse;
import com.bellezo.rusumat.android.network.responses.ReferralLinkResponse;
import com.bellezo.rusumat.android.presenters.BasePresenter;
import com.bellezo.rusumat.android.reader.model.AdView;
import com.bellezo.rusumat.android.reader.model.ComicsView;
import com.bellezo.rusumat.android.reader.model.Page;
import com.bellezo.rusumat.android.reader.model.PanelCoord;
import com.bellezo.rusumat.android.realm.ComicsDao;
import com.bellezo.rusumat.android.utils.DateTimeUtils;
import com.bellezo.rusumat.android.utils.FileUtils;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ComicsReaderActivityPresenter extends BasePresenter implements ComicsFile.FileLoadingListener {

    /**
     * Ads are placed every this many items. With `Integer.MAX_VALUE`, `pages.size() /
     * ADS_INTERVAL` is 0 for any list that can exist, so no ad is added.
     */
    static final int ADS_INTERVAL = Integer.MAX_VALUE;

    /**
     * Identifies the comic in every folder path, database call, API request and
     * `ComicsLoadingManager` lookup made here.
     */
    private int comicsId;
    private ComicsReaderActivity comicsReaderActivity;
    private boolean isFreeComics;
    /**
     * Holds only the `loadBook` subscription, so `onPause` can cancel it and `onResume` can see
     * that it was cancelled.
     */
    private Subscription pagesSubscription;
    /**
     * Becomes true on the first page list delivered and never goes back to false. `onResume` reads
     * it to choose between listening for download progress and loading the book again.
     */
    private boolean pagesLoaded = false;
    private BookmarksManager bookmarksManager;
    private final Observer<List<Page>> pagesObserver;

    public ComicsReaderActivity getComicsReaderActivity() {
        return comicsReaderActivity;
    }

    boolean isFreeComics() {
        return isFreeComics;
    }

    ComicsReaderActivityPresenter(Activity activity, int comicsId, boolean isFreeComics) {
        this.comicsReaderActivity = (ComicsReaderActivity) activity;
        this.comicsId = comicsId;
        this.isFreeComics = isFreeComics;
        bookmarksManager = new BookmarksManager(activity.getApplicationContext());

        // Receives page lists from both `loadBook` and `loadPreview` on the main thread. On an
        // error it only prints the stack trace, so `pagesLoaded` stays false and the activity gets
        // no pages.
        pagesObserver = new Observer<List<Page>>() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(List<Page> pages) {

                pagesLoaded = true;
                List<ComicsView> comicsViews = createComicsViews(pages);
                comicsReaderActivity.setPages(comicsViews);
            }
        };

    }

    /**
     * Copies the pages into a list of views and, for free comics only, inserts an `AdView` at each
     * index `i * ADS_INTERVAL`. The indexes count the ads already added, because the list grows
     * with each insert.
     */
    private List<ComicsView> createComicsViews(List<Page> pages) {
        int countOfAdForFreeComics = pages.size() / ADS_INTERVAL;
        List<ComicsView> comicsViews = new ArrayList<>();
        comicsViews.addAll(pages);

        if (!isFreeComics) {
            return comicsViews;
        }

        for (int i = 1; i <= countOfAdForFreeComics; i++) {
            int index = i * ADS_INTERVAL;
            AdView adView = new AdView();
            comicsViews.add(index, adView);
        }

        return comicsViews;
    }

    /**
     * Gets the referral link response on the main thread. Only a successful response reaches
     * `comicsReaderActivity.share` with the returned link.
     */
    private Observer<ReferralLinkResponse> referralLinkResponseObserver = new Observer<ReferralLinkResponse>() {

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
        }

        @Override
        public void onNext(ReferralLinkResponse referralLinkResponse) {
            if (referralLinkResponse.isSuccess()){
                Log.d("Referal", "onNext success");

                comicsReaderActivity.share(referralLinkResponse.getLink());


            } else {
                Log.d("Referal", "onNext success");
            }

        }
    };

    /**
     * Runs the referral request on an io thread and delivers the result to
     * `referralLinkResponseObserver` on the main thread.
     */
    void loadReferralLink() {
        Log.d("Referal", SessionManager.getSession() + " " +comicsId +"");
        rusumatApi.getReferralLink(comicsId).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(referralLinkResponseObserver);
    }

    /**
     * Builds preview pages from the entries of `bookEntry`. Panels come from the preview folder's
     * `layer/settings.xml`. The returned subscription is not kept, so `onPause` does not cancel
     * this load.
     */
    public void loadPreview(BookEntry bookEntry) {
        Observable.just(PreviewManager.COMICS_PREVIEW_DIRECTORY_PATH + comicsId + "/")
                .subscribeOn(Schedulers.io())
                .map((directoryPath) -> {
                    List<Page> pages = new ArrayList<>();
                    List<File> files = FileUtils.listAllFiles(directoryPath);

                    Map<String, List<PanelCoord>> pageNumPanels =
                            ComicsDataParser.parseComicsDataNavigation(PreviewManager.COMICS_PREVIEW_DIRECTORY_PATH + comicsId + "/layer/settings.xml");
                    final boolean isRtl = bookEntry.isDirection();
                    if (comicsReaderActivity != null) {
                       // Set before the pages reach setPages, which reads it.
                       comicsReaderActivity.setComicsDirection(isRtl);
                    }
                    for (PageEntry pageEntry : bookEntry.getPages()) {
                        Page page = new Page();
                        page.setImageURI(pageEntry.getPath());
                        // Panels are looked up by the entry's position. The third entry, at index
                        // 2, reads key "Page2.xhtml", and a key missing from the map leaves the
                        // page's panels null.
                        page.setPanels((ArrayList<PanelCoord>) pageNumPanels.get("Page" + bookEntry.getPages().indexOf(pageEntry) + ".xhtml"));
                        pages.add(page);
                    }
                    return pages;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pagesObserver);
    }

    /**
     * Reads a downloaded book in two passes over its folder, first for the reading direction and
     * the panel map, then for each page's image. The subscription is stored so the pause and
     * resume handlers can cancel it and start it again.
     */
    void loadBook() {
        pagesSubscription = Observable.just(FileUtils.getComicsFilesDirectoryPath(comicsId))
                .subscribeOn(Schedulers.io())
                .map(directoryPath -> {
                    List<Page> pages = new ArrayList<>();

                    // Starts as an empty map. If no "DataNavigationDoc.xhtml" file is found, the
                    // second pass has no keys and the page list is empty.
                    Map<String, List<PanelCoord>> pageNumPanels = new HashMap<>();
                    List<File> files = FileUtils.listAllFiles(directoryPath);
                    for (File file : files) {
                        String fileName = file.getName();
                        if (fileName.endsWith("book.opf")) {
                            final boolean isRtl = ComicsDataParser.parseComicsDirection(file.getAbsolutePath());
                            if (comicsReaderActivity != null) {
                                // Set before the pages reach setPages, which reads it.
                                comicsReaderActivity.setComicsDirection(isRtl);
                            }
                        }

                        if (fileName.endsWith("DataNavigationDoc.xhtml")) {
                            // If more than one file matches, the last one in listing order
                            // replaces the earlier maps.
                            pageNumPanels = ComicsDataParser.parseComicsDataNavigation(file.getAbsolutePath());
                        }
                    }

                    // Pages are added in the map's key order, and one page is added for each file
                    // whose name ends with a key.
                    for (String key : pageNumPanels.keySet()) {
                        for (File file : files) {
                            if (file.getName().endsWith(key)) {
                                // The stream is closed by try-with-resources even when parsing
                                // fails. A file that cannot be read or parsed is skipped with a
                                // printed stack trace, and the other pages are still built.
                                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                                    SAXReader saxReader = ComicsDataParser.createReader();
                                    Document doc = saxReader.read(fileInputStream);

                                    Page page = new Page();
                                    page.setImageURI(ComicsDataParser.parseComicsImagePath(doc));
                                    page.setPanels((ArrayList<PanelCoord>) pageNumPanels.get(key));
                                    pages.add(page);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (DocumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    return pages;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pagesObserver);
    }

    /**
     * Each call opens a new `ComicsDao` over the default Realm instance. The same is true of
     * `getReadingProgress`.
     */
    void saveComicsProgress(Integer comicsId, Integer pageNumber, Integer panelNumber) {
        ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
        comicsDao.saveComicsProgress(comicsId, pageNumber, panelNumber);
    }

    ComicsReadingProgress getReadingProgress(int comicsId) {
        ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
        return comicsDao.getComicsReadingProgress(comicsId);
    }

    /**
     * Saves a local copy first, so the observer knows which cached entry to drop once the server
     * accepts the bookmark. A null panel is sent as 0, a null note as "", and `isPrivate` as 1 or
     * 0.
     */
    void addBookmark(int comicsId, int page, Integer panel, String note, boolean isPrivate) {
        int localCopyId = saveBookmarkIntoCache(comicsId, page, panel, note, isPrivate);

        AddBookmarkResponseObserver<AddBookmarkResponse> addBookmarkResponseObserver = createAddBookmarkObserver();
        addBookmarkResponseObserver.setLocalCopyId(localCopyId);

        AddBookmarkRequest addBookmarkRequest = new AddBookmarkRequest(
                page,
                panel != null ? panel : 0,
                note != null ? note : "",
                isPrivate ? 1 : 0,
                DateTimeUtils.getCurrentServerFormattedDate());

        rusumatApi.addBookmarks(comicsId, addBookmarkRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addBookmarkResponseObserver);
    }

    /**
     * Only public bookmarks are cached. They get a random negative id from -1 to -1000, because
     * `nextInt(1000)` gives 0 to 999, the `+1` makes it 1 to 1000, and the minus sign negates it.
     * Private bookmarks return 0, which the observer reads as "nothing cached".
     */
    private int saveBookmarkIntoCache(int comicsId, int page, Integer panel, String note, boolean isPrivate) {
        int localCopyId = 0;
        if (!isPrivate) {
            //save into realm
            int min = 1;
            int max = 1000;
            Random r = new Random();
            localCopyId = -(r.nextInt(max) + min);

            bookmarksManager.addBookmarkId(comicsId, localCopyId, BookmarksManager.BookmarkActionType.ADDED);
            bookmarksManager.getBookmarksIds(comicsId, BookmarksManager.BookmarkActionType.ADDED);

            ComicsDao comicsDao = new ComicsDao(Realm.getDefaultInstance());
            comicsDao.addBookmark(localCopyId, comicsId, page, panel, note, isPrivate, DateTimeUtils.getCurrentServerFormattedDate());
        }

        return localCopyId;
    }

    /**
     * Listens for download progress only after pages have arrived. If the pages never came because
     * `onPause` cancelled `loadBook`, the book is read again. After a preview load
     * `pagesSubscription` is null, so nothing happens.
     */
    public void onResume() {
        if (pagesLoaded) {
            ComicsLoadingManager.INSTANCE.addSubscriber(this);
        } else if (pagesSubscription != null && pagesSubscription.isUnsubscribed()) {
            // onPause cancelled the pages before they came: they are read again.
            loadBook();
        }
    }

    /**
     * Cancels a book load that is still running. It also stops progress callbacks from
     * `ComicsLoadingManager` while the activity is paused.
     */
    public void onPause() {
        if (pagesSubscription != null && !pagesSubscription.isUnsubscribed()) {
            pagesSubscription.unsubscribe();
        }

        ComicsLoadingManager.INSTANCE.removeSubscriber(this);
    }

    /**
     * Each observer keeps the local id of the bookmark it was created for. A 0 id makes it ignore
     * the response.
     */
    private AddBookmarkResponseObserver<AddBookmarkResponse> createAddBookmarkObserver() {

        return new AddBookmarkResponseObserver<AddBookmarkResponse>() {

            int localCopyId = 0;

            @Override
            public void setLocalCopyId(int localCopyId) {
                this.localCopyId = localCopyId;
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(AddBookmarkResponse addBookmarkResponse) {
                if (localCopyId != 0) {
                    if (addBookmarkResponse.isSuccess()) {
                        // On success the cached copy is dropped from both `bookmarksManager` and
                        // Realm.
                        bookmarksManager.removeBookmarkId(comicsId, localCopyId, BookmarksManager.BookmarkActionType.ADDED);
                        new ComicsDao(Realm.getDefaultInstance()).deleteBookmark(comicsId, localCopyId);
                        bookmarksManager.getBookmarksIds(comicsId, BookmarksManager.BookmarkActionType.ADDED);
                    } else {
                        String errorDetails = addBookmarkResponse.getErrorDetails();
                        // These three server messages mean the session or user is no longer valid,
                        // and in that case the user is sent to `StartActivity`. Any other error is
                        // ignored.
                        if (errorDetails.equals("There are 0 sessions with such an id")
                                || errorDetails.equals("Session does not exists or expired")
                                || errorDetails.equals("User does not exists")) {

                            StartActivity.start(comicsReaderActivity);
                        }
                    }
                }
            }
        };
    }


    @Override
    public void onLoadingProgress(FileLoadingDetails loadingDetails) {
        // Forwards the loaded size from `ComicsLoadingManager` to the activity's progress display,
        // with the flag set to false.
        comicsReaderActivity.updateLoadingProgress(loadingDetails.getLoadedSize(), false);
    }

    @Override
    public void onError(int requestId, Throwable error) {

    }

    @Override
    public void onCompleted(int requestId) {

    }

    /**
     * Posts to the main looper, so this can be called from any thread. It shows the preview error
     * message and closes the reader.
     */
    public void onLoadPreviewError() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(comicsReaderActivity, R.string.error_load_preview, Toast.LENGTH_SHORT).show();
            comicsReaderActivity.finish();
        });
    }

    /**
     * Asks the shared `ComicsLoadingManager` whether this comic's file is still downloading.
     */
    boolean isComicsLoading() {
        return ComicsLoadingManager.INSTANCE.isFileLoading(comicsId);
    }

    /**
     * Gets this comic's loaded page count from the shared `ComicsLoadingManager`.
     */
    int getLoadedPagesCount() {
        return ComicsLoadingManager.INSTANCE.getLoadedPagesCount(comicsId);
    }
}
