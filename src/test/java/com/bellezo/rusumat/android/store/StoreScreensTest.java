/*
 * Robolectric tests that sign in as a guest through StartActivity and then drive MainActivity's
 * tabbed pages: store category rows, banners and search, a category list across recreation, the
 * featured tab, the language filter popup, a comic's details with its cover dialog, screenshots
 * dialog, author, region and similar links, rating, and a stored book id that leads to a toast. A
 * last test binds StoreListAdapter directly, with no screen. The UI tests all begin with
 * signInAsGuest, which fills screen and main. Later lookups go through page(), which finds the
 * pager's current page, and through texts(), which walks a view tree, so assertions read what is
 * actually laid out and visible.
 */
package com.bellezo.rusumat.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellezo.rusumat.android.MainActivity;
import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.StartActivity;
import com.bellezo.rusumat.android.TestSupport;
import com.bellezo.rusumat.android.details.ScreenshotsDialogFragment;
import com.bellezo.rusumat.android.managers.AppPreferencesManager;
import com.bellezo.rusumat.android.models.ComicsBase;
import com.google.android.material.tabs.TabLayout;

import io.techery.properratingbar.ProperRatingBar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ss.com.bannerslider.views.BannerSlider;

/**
 * The store, featured, list, details and rating screens (J14 to J18), from a guest sign-in on, with
 * a tall screen so that every row is laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class StoreScreensTest {

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    /**
     * Kept so a test can call recreate(); main must then be read from it again, because recreation
     * replaces the activity instance.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity main;

    /** Skips registration on the start screen and opens the main screen that the app starts then. */
    private void signInAsGuest() {
        // Runs before StartActivity is created, so whatever it prepares is in place before the
        // start screen exists.
        TestSupport.backend();
        StartActivity start = TestSupport.open(StartActivity.class, null).get();
        start.findViewById(R.id.skipReg).performClick();
        // A one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals; getNextStartedActivity takes the intent off the queue,
        // so it is read once in the condition and kept here.
        Intent[] next = new Intent[1];
        TestSupport.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The started intent itself is passed on, so MainActivity gets whatever extras the start
        // screen put in it.
        screen = TestSupport.open(MainActivity.class, next[0]);
        main = screen.get();
    }

    /** The shown page of the tabs: the screen opened last in it, or the tab's own list. */
    private View page() {
        ViewPager pager = main.findViewById(R.id.viewpager);
        View shown = null;
        // The pager keeps neighbouring pages as children as well, so every child is checked
        // against the current item.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup tab = (ViewGroup) pager.getChildAt(i);
            // Pages sit side by side, so the current one starts at currentItem times the pager
            // width: with a width of 400 and item 2, the child whose left is 800. For any other
            // child the condition is false, and its children are never read.
            for (int j = 0; tab.getLeft() == pager.getCurrentItem() * pager.getWidth() && j < tab.getChildCount(); j++) {
                // Progress bars are skipped, and a later child replaces an earlier one, so a
                // screen added over the tab's list wins over the list. If no child matches, page()
                // gives null.
                shown = tab.getChildAt(j) instanceof ProgressBar ? shown : tab.getChildAt(j);
            }
        }
        return shown;
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString();
    }

    /** Texts of the shown views with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // An INVISIBLE or GONE view hides its whole subtree, so the walk stops here without
        // reading any descendants.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // With View.NO_ID this matches TextViews that have no id, which is how chooseFilter reads
        // the popup's entries.
        if (root.getId() == id && root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            // Depth-first, in child index order, so the list follows the layout order and keeps
            // repeated titles.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** Waits until the shown page holds a loaded comics list and gives its titles. */
    private List<String> listTitles() {
        // page() is looked up again on each poll because the shown page can change while waiting.
        // The list counts as loaded only when it exists, has an adapter and its progress bar is no
        // longer visible.
        TestSupport.waitFor(() -> page().findViewById(R.id.comicsList) != null
                && ((RecyclerView) page().findViewById(R.id.comicsList)).getAdapter() != null
                && page().findViewById(R.id.loadingProgressBar).getVisibility() != View.VISIBLE);
        // Only rows the RecyclerView has laid out are children, which is why the class asks for a
        // tall screen.
        return texts(page().findViewById(R.id.comicsList), R.id.title);
    }

    /** The row under the header with this text on the shown page. */
    private View row(String header) {
        // Waits until the header appears anywhere on the page before searching the rows.
        TestSupport.waitFor(() -> texts(page(), R.id.headerText).contains(header));
        View found = null;
        RecyclerView rows = page().findViewById(R.id.recycler_view);
        // If several rows carry the header, the last one wins; a row that is not laid out is not
        // found, and the result is null.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i), R.id.headerText).contains(header)) {
                found = rows.getChildAt(i);
            }
        }
        return found;
    }

    /**
     * Cells sit at even child indices of rowItem, so cell 1 is child 2. The wait ends when the
     * details page shows the expected title.
     */
    private void openDetails(String header, int cell, String comicTitle) {
        ((ViewGroup) row(header).findViewById(R.id.rowItem)).getChildAt(2 * cell).performClick();
        TestSupport.waitFor(() -> texts(page(), R.id.comicsTitleTextView).contains(comicTitle));
    }

    private void chooseFilter(String language) {
        main.findViewById(R.id.toolbar_right_button).performClick();
        // The popup is taken from the application shadow, as the latest one shown after the button
        // click.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView entries = popup.getContentView().findViewById(R.id.criteriaListView);
        // The ListView creates its entry views only when laid out, so the wait ends once all three
        // entries exist.
        TestSupport.waitFor(() -> entries.getChildCount() == 3);
        assertEquals(Arrays.asList("English", "Spanish", "All"), texts(entries, View.NO_ID));
        // The entry is picked by its position in the texts read just before, for example "Spanish"
        // is child 1.
        entries.getChildAt(texts(entries, View.NO_ID).indexOf(language)).performClick();
        // Choosing an entry must also close the popup.
        assertFalse(popup.isShowing());
    }

    private static void tap(View view, float x, float y) {
        // A DOWN and an UP at the same point, 50 ms apart, are dispatched instead of calling
        // performClick, because the pager and the rating bar act on where they are touched.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void storeShowsBannersAndCategoryRowsOpensACategoryAndSearches() {
        signInAsGuest();
        // The lists are compared in order: the titles in a row follow its layout.
        assertEquals(Arrays.asList("Night Garden", "Paper Dragon"), texts(row("Fantasy"), R.id.title));
        // Compared as sets, so only which categories appear is checked here; their order is
        // checked in categoriesAreOrderedLargestFirst.
        assertEquals(new HashSet<>(Arrays.asList("Superheroes", "Fantasy", "Children's Books")),
                new HashSet<>(texts(page(), R.id.headerText)));
        // The slider's first child is taken as its ViewPager, and the wait ends once its adapter
        // holds three banners.
        ViewPager banners = (ViewPager) ((BannerSlider) page().findViewById(R.id.coverflow)).getChildAt(0);
        TestSupport.waitFor(() -> banners.getAdapter().getCount() == 3);

        row("Fantasy").findViewById(R.id.headerView).performClick();
        assertEquals(Arrays.asList("Night Garden", "Paper Dragon"), listTitles());
        assertEquals("Fantasy", title());
        // Back from the category list must bring the Store title back before the search field is
        // read from the page.
        main.onBackPressed();
        TestSupport.waitFor(() -> "Store".equals(title()));

        EditText search = page().findViewById(R.id.searchEditText);
        search.setText("rivers");
        // The Enter key press on the field starts the search. The expected list has two rows
        // titled Star Patrol, and texts keeps both.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("Star Patrol", "Star Patrol", "Little Cloud"), listTitles());
    }

    @Test
    public void aCategoryListKeepsItsCategoryWhenTheScreenIsRecreated() {
        signInAsGuest();
        row("Fantasy").findViewById(R.id.headerView).performClick();
        assertEquals(Arrays.asList("Night Garden", "Paper Dragon"), listTitles());

        // The category must survive recreation, so the same two titles are expected from the new
        // activity.
        screen.recreate();
        main = screen.get();
        assertEquals(Arrays.asList("Night Garden", "Paper Dragon"), listTitles());
    }

    @Test
    public void featuredShowsItsThreeSectionsAndOpensOne() {
        signInAsGuest();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // The featured page fills in after the tab is selected, so the test waits until three
        // headers are visible.
        TestSupport.waitFor(() -> texts(page(), R.id.headerText).size() == 3);
        assertEquals("Featured", title());
        assertEquals(Arrays.asList("Latest", "All Free", "Bestsellers"), texts(page(), R.id.headerText));
        assertEquals(Arrays.asList("Star Patrol", "Star Patrol", "El Gato Valiente"), texts(row("Latest"), R.id.title));

        row("Latest").findViewById(R.id.headerView).performClick();
        assertEquals(Arrays.asList("Star Patrol", "Star Patrol", "El Gato Valiente"), listTitles());
        assertEquals("Latest", title());
    }

    @Test
    public void listFilterShowsOneLanguageThenAll() {
        signInAsGuest();
        row("Children's Books").findViewById(R.id.headerView).performClick();
        // The toolbar's right button, which opens the filter, must be visible on a category list.
        assertEquals(Arrays.asList("Little Cloud", "El Gato Valiente"), listTitles());
        assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_right_button).getVisibility());

        chooseFilter("Spanish");
        // Spanish leaves one of the two comics; All brings both back, and the title stays the
        // category's.
        assertEquals(Arrays.asList("El Gato Valiente"), listTitles());
        chooseFilter("All");
        assertEquals(Arrays.asList("Little Cloud", "El Gato Valiente"), listTitles());
        assertEquals("Children's Books", title());
    }

    @Test
    public void detailsShowCoverScreenshotsSimilarsAndLinks() {
        signInAsGuest();
        openDetails("Superheroes", 0, "Star Patrol");
        View details = page();
        assertEquals(Arrays.asList("Ann Rivers"), texts(details, R.id.authorTextView));
        assertEquals(Arrays.asList("USA"), texts(details, R.id.regionTextView));
        // The page count is read as shown text.
        assertEquals(Arrays.asList("6"), texts(details, R.id.pagesNumberTextView));
        ViewPager screenshots = details.findViewById(R.id.screenshots);
        assertEquals(View.VISIBLE, screenshots.getVisibility());
        // The inline screenshot pager must have three pages, and the full-screen dialog below must
        // match it.
        assertEquals(3, screenshots.getAdapter().getCount());
        assertEquals(Arrays.asList("Star Patrol", "Little Cloud"), texts(details.findViewById(R.id.similarIssuesBlock), R.id.title));

        details.findViewById(R.id.image).performClick();
        // The cover opens in a dialog, read from ShadowDialog as the latest one shown.
        Dialog cover = ShadowDialog.getLatestDialog();
        assertTrue(cover.isShowing());
        // Posted main-looper work runs before the click, so the cover image is ready to take it.
        shadowOf(Looper.getMainLooper()).idle();
        cover.findViewById(R.id.coverImage).performClick();
        assertFalse(cover.isShowing());

        // A tap near the top middle of the screenshots; the 500 ms idle lets delayed work run so
        // the dialog fragment exists under its TAG.
        tap(screenshots, screenshots.getWidth() / 2f, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        DialogFragment full = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ScreenshotsDialogFragment.TAG);
        assertEquals(3, ((ViewPager) full.getDialog().findViewById(R.id.screenshots)).getAdapter().getCount());
        // Dismissed so that it does not cover the details for the link checks that follow.
        full.dismiss();

        details.findViewById(R.id.authorTextView).performClick();
        // The author link opens a list of that author's comics; back must return to the same
        // details.
        assertEquals(Arrays.asList("Star Patrol", "Star Patrol", "Little Cloud"), listTitles());
        main.onBackPressed();
        TestSupport.waitFor(() -> texts(page(), R.id.comicsTitleTextView).contains("Star Patrol"));
        page().findViewById(R.id.regionTextView).performClick();
        assertEquals(Arrays.asList("Star Patrol", "Star Patrol", "Little Cloud"), listTitles());
        // The region link opens a list titled with the region.
        assertEquals("USA", title());
        main.onBackPressed();
        TestSupport.waitFor(() -> texts(page(), R.id.comicsTitleTextView).contains("Star Patrol"));

        ViewGroup similars = page().findViewById(R.id.similarsViewPager);
        // The similars pager may hold several cells; only the one titled Little Cloud is clicked,
        // which must open that comic's details.
        for (int i = 0; i < similars.getChildCount(); i++) {
            if (texts(similars.getChildAt(i), R.id.title).contains("Little Cloud")) {
                similars.getChildAt(i).performClick();
            }
        }
        TestSupport.waitFor(() -> texts(page(), R.id.comicsTitleTextView).contains("Little Cloud"));
    }

    @Test
    public void ratingIsSentAndShown() {
        signInAsGuest();
        openDetails("Fantasy", 1, "Paper Dragon");
        ProperRatingBar stars = page().findViewById(R.id.ratingBar);
        // If the bar spans five equal stars, 0.7 of its width falls in the fourth one (0.6 to
        // 0.8), which matches the rating of 4 asserted below.
        tap(stars, stars.getWidth() * 0.7f, 5);
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The thank-you dialog's text is read from its decor view by android.R.id.message.
        assertEquals(Arrays.asList("Thank you for rating this comic!"), texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        // The vote count is waited for, since it updates after the server answers.
        TestSupport.waitFor(() -> texts(page(), R.id.votesTextView).contains("1"));
        assertEquals(4, ((ProperRatingBar) page().findViewById(R.id.ratingBar)).getRating());
    }

    @Test
    public void aBookLinkToAMissingComicShowsTheServersMessage() {
        // The book id is stored before sign-in, so the main screen finds it when it opens.
        AppPreferencesManager.getInstance().setBookId("99");
        signInAsGuest();
        // The toast must carry the server's message for an unknown book, and the stored id must be
        // cleared afterwards.
        TestSupport.waitFor(() -> "No such comic".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppPreferencesManager.getInstance().getBookId());
    }

    /** Category rows go largest first, e.g. sizes 1, 3, 2 give the rows 3, 2, 1. */
    @Test
    public void categoriesAreOrderedLargestFirst() {
        List<ComicsBase> comics = new ArrayList<>();
        // Six comics with the category sizes A 1, B 3 and C 2; each id is the list size at
        // creation, so 0 to 5.
        for (String category : new String[]{"A", "B", "B", "C", "B", "C"}) {
            ComicsBase comic = new ComicsBase();
            comic.realmSet$id(comics.size());
            comic.realmSet$category(category);
            comics.add(comic);
        }
        StoreListAdapter adapter = new StoreListAdapter(RuntimeEnvironment.getApplication(), comics, 3);
        List<String> rows = new ArrayList<>();
        // Position 0 is left out; every later position is bound as a category row.
        for (int position = 1; position < adapter.getItemCount(); position++) {
            // A fresh holder for each position, inflated under a parent that carries AppTheme, so
            // the row layout resolves the app's theme attributes.
            StoreListAdapter.ViewHolder holder = (StoreListAdapter.ViewHolder) adapter.onCreateViewHolder(
                    new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)), 1);
            adapter.onBindViewHolder(holder, position);
            rows.add(holder.headerTextView.getText().toString());
        }
        // Largest first: B with 3, then C with 2, then A with 1.
        assertEquals(Arrays.asList("B", "C", "A"), rows);
    }
}
