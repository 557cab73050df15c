/*
 * Reader screen that loads through its presenter and shows the result in a pager. onCreate reads
 * the extras and either unpacks the preview archive or asks the presenter to load the book. The
 * presenter then calls setComicsDirection before setPages, since setPages builds the page views
 * and the pager mapping from isRtl. currentPage is the shared cursor: showPage and the pager
 * listener move it, and every progress save, bookmark and menu action reads it. Settings,
 * bookmarks and page navigation report back through listener callbacks and onActivityResult, and
 * all of these end in showPage.
 */
package com.bellezo.rusumat.android.reader;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.appodeal.AppodealHelper;
import com.bellezo.rusumat.android.comicsloading.preview.PreviewManager;
import com.bellezo.rusumat.android.fragments.ComicsSettingsFragment;
import com.bellezo.rusumat.android.models.ComicsReadingProgress;
import com.bellezo.rusumat.android.intro.IntroActivity;
import com.bellezo.rusumat.android.reader.bookmark.BookmarksActivity;
import com.bellezo.rusumat.android.reader.model.ComicsView;
import com.bellezo.rusumat.android.reader.model.Page;
import com.bellezo.rusumat.android.utils.DialogUtils;
import com.bellezo.rusumat.android.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The comic reader. Shows the pages of a downloaded comic, or of a paid comic's preview, one
 * ZoomableBookView per page, page by page or panel by panel, in the comic's reading direction.
 * Page numbers are 0-based here and 1-based in the reading progress, bookmarks and page
 * navigation. A preview hands "buy" back to the details screen in its result.
 */
public class ComicsReaderActivity extends AppCompatActivity implements ComicsSettingsFragment.ComicsSettingsListener,
        ReaderMenuPopupWindow.OnMenuItemSelectedListener {
    /**
     * Intent keys. onCreate reads the first four, and ACTION_BUY_KEY goes into this activity's own
     * result.
     */
    private static final String BOOK_ID_KEY = "com.rail.rusumat.reader.ComicsReaderActivity.book_id";
    private static final String IS_FREE_COMICS_KEY = "com.rail.rusumat.reader.ComicsReaderActivity.is_free_comics";
    private static final String IS_PREVIEW_KEY = "isPreview";
    private static final String COMICS_COVER_KEY = "comicsCover";
    private static final String ACTION_BUY_KEY = "ACTION_BUY";

    private ComicsReaderActivityPresenter presenter;
    private int comicsId;
    private boolean isPreview;
    private String comicsCover;
    private boolean isRtl;
    private boolean isPanels;
    /**
     * 0 means landscape and 1 means portrait, as set in onCreate and turned back into a screen
     * lock in onSaveClick.
     */
    @ComicsSettingsFragment.Orientation
    private int orientation;
    /**
     * Pages and ad slots in reading order. An entry's index is its page number and matches the
     * same index in pageFragments.
     */
    private List<ComicsView> comicsViews = new ArrayList<>();
    private final List<Fragment> pageFragments = new ArrayList<>();
    /**
     * 0-based index into pageFragments in reading order, never a pager position.
     */
    private int currentPage;
    private NonSwipeableViewPager pager;
    private ProgressBar progressBar;
    private ReaderMenuPopupWindow menuPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comics_reader);
        setSupportActionBar(findViewById(R.id.readerToolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A missing id reads as 0.
        comicsId = getIntent().getIntExtra(BOOK_ID_KEY, 0);
        isPreview = getIntent().getBooleanExtra(IS_PREVIEW_KEY, false);
        comicsCover = getIntent().getStringExtra(COMICS_COVER_KEY);
        orientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1;
        pager = findViewById(R.id.readerPager);
        progressBar = findViewById(R.id.readerProgressBar);
        setupToolbarButtons();

        presenter = new ComicsReaderActivityPresenter(this, comicsId, getIntent().getBooleanExtra(IS_FREE_COMICS_KEY, false));
        // A preview is unpacked from its archive, and any unpack or parse failure goes to the
        // presenter. A downloaded comic is loaded by the presenter.
        if (isPreview) {
            try {
                new PreviewManager(presenter, comicsId).unzip();
            } catch (IOException | XmlPullParserException e) {
                presenter.onLoadPreviewError();
            }
        } else {
            presenter.loadBook();
        }
    }

    private void setupToolbarButtons() {
        findViewById(R.id.readerPagesButton).setOnClickListener(v -> openPageNavigation());
        findViewById(R.id.readerSummaryButton).setOnClickListener(v -> startActivity(
                new Intent(this, ComicsSummaryActivity.class).putExtra(ComicsSummaryActivity.COMICS_ID_KEY, comicsId)));
        // The settings panel opens with the current panel mode, orientation and stored animation
        // flag.
        findViewById(R.id.readerSettingsButton).setOnClickListener(v -> ComicsSettingsFragment.show(this, R.id.settingsContainer,
                ComicsSettingsFragment.newInstance(isPanels, orientation, ReaderSharedPreferencesManager.isAnimationEnabled(this))));
        findViewById(R.id.readerShareButton).setOnClickListener(v -> presenter.loadReferralLink());

        menuPopupWindow = new ReaderMenuPopupWindow(this);
        menuPopupWindow.setOnMenuItemSelectedListener(this);
        View menuButton = findViewById(R.id.readerMenuButton);
        menuButton.setOnClickListener(v -> menuPopupWindow.showAsDropDown(menuButton, 0, 0));

        View buyButton = findViewById(R.id.readerBuyButton);
        // The buy button exists only for a preview.
        buyButton.setVisibility(isPreview ? View.VISIBLE : View.GONE);
        buyButton.setOnClickListener(v -> {
            // The caller learns from the ACTION_BUY_KEY extra that the user wants to buy, and the
            // reader closes.
            setResult(RESULT_OK, new Intent().putExtra(ACTION_BUY_KEY, true));
            finish();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
        // The reading position goes to the server as a progress bookmark when the reader closes.
        if (isFinishing() && !isPreview && !pageFragments.isEmpty()) {
            presenter.addBookmark(comicsId, currentPage + 1, getCurrentPanel(), null, true);
        }
    }

    /**
     * Shows the spinner while there are no pages yet (the preview archive is on its way).
     */
    public void updateLoadingProgress(long loadedSize, boolean isPreview) {
        // Once pages exist the spinner stays hidden, whatever size is reported.
        if (pageFragments.isEmpty()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    void setComicsDirection(boolean isRtl) {
        this.isRtl = isRtl;
    }

    /**
     * One fragment per page in reading order; the pager shows them reversed for a right-to-left
     * comic. Opens at the saved reading progress.
     */
    void setPages(List<ComicsView> comicsViews) {
        this.comicsViews = comicsViews;
        boolean isAnimationEnabled = ReaderSharedPreferencesManager.isAnimationEnabled(this);
        pageFragments.clear();
        // Every entry takes a slot, an ad one included, so slot i stays page number i.
        for (int i = 0; i < comicsViews.size(); i++) {
            if (comicsViews.get(i) instanceof Page) {
                Page page = (Page) comicsViews.get(i);
                // The page's local URI is set here, and page navigation later reads it.
                page.setImageLocalURI(getImageUri(page.getImageURI()));
                ZoomableBookView bookView = new ZoomableBookView();
                bookView.setBitmapUrl(page.getImageLocalURI());
                bookView.setPanels(page.getPanels());
                // Panel mode is offered only for a page with at least one panel.
                bookView.setIsPanelsAvailable(page.getPanels() != null && !page.getPanels().isEmpty());
                // isRtl has to be set already; see setComicsDirection.
                bookView.setIsLeftDirection(isRtl);
                bookView.setPageNumber(i);
                bookView.setAnimationEnabled(isAnimationEnabled);
                pageFragments.add(bookView);
            } else {
                pageFragments.add(new AdsFragment());
            }
        }

        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Turns the pager position into a page number. For example, with 10 pages right to
                // left, position 0 shows page 9.
                return pageFragments.get(toPageNumber(position));
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swiping moves the cursor, and the new page's progress is saved.
                currentPage = toPageNumber(position);
                saveReadingProgress();
            }
        });
        progressBar.setVisibility(View.GONE);

        // A preview has no saved progress. The stored page is 1-based, so page 3 opens slot 2, and
        // a missing panel means panel 0.
        ComicsReadingProgress progress = isPreview ? null : presenter.getReadingProgress(comicsId);
        if (progress != null && progress.getPageNumber() != null) {
            showPage(progress.getPageNumber() - 1, progress.getPanelNumber() != null ? progress.getPanelNumber() : 0);
        } else {
            showPage(0, 0);
        }

        // Free comics show an interstitial ad as the reader opens.
        if (presenter.isFreeComics()) {
            AppodealHelper.showInterstitialForReader(this);
        }
    }

    /**
     * The page image on disk, named the way unpacking renamed it: a downloaded comic keeps its
     * images in OPS/Images, a preview under its own folder.
     */
    private Uri getImageUri(String imagePath) {
        // For example, "Images/page 01-a.jpg" becomes "Images/page01a.rusumat". A preview keeps
        // the sub-folders of the name, while a downloaded comic keeps only the file name.
        String name = imagePath.replaceAll("[-+&% ]", "").replace(".jpg", ".rusumat").replace(".png", ".rusumat");
        if (isPreview) {
            return Uri.fromFile(new File(PreviewManager.COMICS_PREVIEW_DIRECTORY_PATH + comicsId, name));
        }
        return Uri.fromFile(new File(FileUtils.getComicsFilesDirectoryPath(comicsId) + "/OPS/Images", new File(name).getName()));
    }

    /**
     * Maps a pager position to a page number and back.
     */
    private int toPageNumber(int position) {
        // The mapping is its own inverse: with 10 pages right to left, 2 maps to 7 and 7 back to
        // 2, so the same method converts both ways.
        return isRtl ? pageFragments.size() - 1 - position : position;
    }

    private void showPage(int page, int panel) {
        // Out-of-range requests are ignored. For example, showNext on the last page does nothing.
        if (page < 0 || page >= pageFragments.size()) {
            return;
        }
        // The cursor is set before the pager moves, so a selection callback fired by
        // setCurrentItem finds the same value.
        currentPage = page;
        pager.setCurrentItem(toPageNumber(page));
        // The panel applies only in panel mode, and an ad slot has no panels.
        if (isPanels && pageFragments.get(page) instanceof ZoomableBookView) {
            ZoomableBookView bookView = (ZoomableBookView) pageFragments.get(page);
            bookView.setCurrentPanel(panel);
            bookView.showPanel(panel);
        }
        saveReadingProgress();
    }

    /**
     * The panel shown on the current page, or null while the whole page is shown.
     */
    private Integer getCurrentPanel() {
        // Callers make sure pageFragments is not empty, since an empty list would throw here.
        Fragment fragment = pageFragments.get(currentPage);
        if (fragment instanceof ZoomableBookView && ((ZoomableBookView) fragment).isPanelView()) {
            return ((ZoomableBookView) fragment).getPanelNumber();
        }
        return null;
    }

    private void saveReadingProgress() {
        if (!isPreview && !pageFragments.isEmpty()) {
            // Progress is stored 1-based: slot 0 is saved as page 1.
            presenter.saveComicsProgress(comicsId, currentPage + 1, getCurrentPanel());
        }
    }

    public void singleTapProcess() {
        ActionBar actionBar = getSupportActionBar();
        // A single tap toggles the toolbar.
        if (actionBar.isShowing()) {
            actionBar.hide();
        } else {
            actionBar.show();
        }
    }

    public boolean getIsPanels() {
        return isPanels;
    }

    /**
     * Called by the page fragments as panels change. The progress is taken from the current page,
     * since neighbouring pages report their panels too; past a page's edge the next page saves it.
     */
    public void savePanel(Integer panel, boolean isEdgePanel) {
        if (!isEdgePanel) {
            saveReadingProgress();
        }
    }

    /**
     * Past the last panel of a page: the first panel of the next page.
     */
    public void showNext(int pageNumber) {
        // showPage bounds-checks, so moving past the last page does nothing.
        showPage(pageNumber + 1, 0);
    }

    /**
     * Before the first panel of a page: the last panel of the previous page.
     */
    public void showPrev(int pageNumber) {
        // Nothing happens on the first page or when the previous slot is an ad. A page without a
        // panel list opens at panel 0.
        if (pageNumber > 0 && comicsViews.get(pageNumber - 1) instanceof Page) {
            List<?> panels = ((Page) comicsViews.get(pageNumber - 1)).getPanels();
            showPage(pageNumber - 1, panels != null ? panels.size() - 1 : 0);
        }
    }

    void share(String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(intent, getString(R.string.reader_share)));
    }

    private void openPageNavigation() {
        // Only pages are listed, since ad slots have no image.
        ArrayList<String> imagesUrls = new ArrayList<>();
        for (ComicsView comicsView : comicsViews) {
            if (comicsView instanceof Page) {
                imagesUrls.add(((Page) comicsView).getImageLocalURI().getPath());
            }
        }
        startActivityForResult(PageNavigationActivity.intent(this, imagesUrls, comicsCover, comicsId),
                PageNavigationActivity.PAGE_CODE_KEY);
    }

    /**
     * Page navigation answers with its own result code, the bookmarks with RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, for example after backing out, changes nothing.
        if (data == null) {
            return;
        }
        if (resultCode == PageNavigationActivity.PAGE_CODE_KEY) {
            // The page comes back 1-based. With no extra it defaults to 1, which opens slot 0 at
            // panel 0.
            showPage(data.getIntExtra(PageNavigationActivity.PAGE_KEY, 1) - 1, 0);
        } else if (requestCode == BookmarksActivity.BOOKMARK_REQUEST_CODE && resultCode == RESULT_OK) {
            // A bookmark restores both page and panel. The page converts from 1-based and the
            // panel is used as is.
            showPage(data.getIntExtra(BookmarksActivity.BOOKMARK_PAGE_KEY, 1) - 1,
                    data.getIntExtra(BookmarksActivity.BOOKMARK_PANEL_KEY, 0));
        }
    }

    @Override
    public void onTutorialClicked() {
        startActivity(new Intent(this, IntroActivity.class));
    }

    @Override
    public void onAddBookmarkClicked() {
        DialogUtils.showTextFieldDialog(this, R.string.add_bookmark_positive_button, R.string.add_bookmark_negative_button,
                R.string.add_bookmark_title, R.string.add_bookmark_message, R.string.add_bookmark_hint, null,
                new DialogUtils.OnTextFieldDialogInteractionListener() {
                    @Override
                    public void onPositiveButtonClicked(DialogInterface dialog, String resultText) {
                        // The dialog text becomes the bookmark name. false marks it as a user
                        // bookmark rather than the progress one saved on close.
                        presenter.addBookmark(comicsId, currentPage + 1, getCurrentPanel(), resultText, false);
                    }

                    @Override
                    public void onNegativeButtonClicked(DialogInterface dialog) {
                    }
                });
    }

    @Override
    public void onShowBookmarkClicked() {
        startActivityForResult(new Intent(this, BookmarksActivity.class).putExtra(BookmarksActivity.COMICS_ID_KEY, comicsId),
                BookmarksActivity.BOOKMARK_REQUEST_CODE);
    }

    /**
     * Applies the reader settings: the animation flag is kept, the orientation locks the screen,
     * and every page on screen switches to panel-by-panel or to the whole page.
     */
    @Override
    public void onSaveClick(boolean isPanelByPanel, int orientation, boolean isAnimationEnabled) {
        ReaderSharedPreferencesManager.setAnimationEnabled(this, isAnimationEnabled);
        this.orientation = orientation;
        // The chosen orientation locks the screen: 0 landscape, anything else portrait.
        setRequestedOrientation(orientation == 0 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isPanels = isPanelByPanel;
        for (Fragment fragment : pageFragments) {
            if (fragment instanceof ZoomableBookView) {
                ZoomableBookView bookView = (ZoomableBookView) fragment;
                bookView.setAnimationEnabled(isAnimationEnabled);
                // Only pages whose view exists switch mode here.
                if (bookView.getView() != null) {
                    if (isPanels) {
                        bookView.showPanel(bookView.getPanelNumber());
                    } else {
                        bookView.showFullPage();
                    }
                }
            }
        }
        // Saving also closes the settings panel.
        dismiss();
    }

    @Override
    public void dismiss() {
        ComicsSettingsFragment.remove(this);
        findViewById(R.id.settingsContainer).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the settings panel if it is shown. Otherwise it leaves the reader, and
        // onPause then saves the progress bookmark.
        if (ComicsSettingsFragment.remove(this)) {
            findViewById(R.id.settingsContainer).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
