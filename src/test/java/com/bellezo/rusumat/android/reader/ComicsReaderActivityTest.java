/*
 * Drives ComicsReaderActivity and the screens it opens under Robolectric through clicks, synthetic
 * touch strokes and activity results, then checks pager position, panel state, stored reading
 * progress, server bookmarks and files on disk. Each test first signs in anonymously. The reader
 * is started through open, which stores the controller and activity in fields that swipe, page,
 * settings and until all read. Waiting is done by until, which on each poll advances the main
 * looper by 100 ms and draws the window before testing its condition. Network failures are staged
 * by routing HTTP through a local port set in system properties, which the @After method clears
 * again.
 */
package com.bellezo.rusumat.android.reader;

import static com.bellezo.rusumat.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bellezo.rusumat.android.R;
import com.bellezo.rusumat.android.TestSupport;
import com.bellezo.rusumat.android.comicsloading.ComicsFile;
import com.bellezo.rusumat.android.comicsloading.ComicsLoadingManager;
import com.bellezo.rusumat.android.comicsloading.FileLoadingDetails;
import com.bellezo.rusumat.android.comicsloading.preview.PreviewManager;
import com.bellezo.rusumat.android.managers.NetworkManager;
import com.bellezo.rusumat.android.managers.SessionManager;
import com.bellezo.rusumat.android.models.Bookmark;
import com.bellezo.rusumat.android.models.ComicsReadingProgress;
import com.bellezo.rusumat.android.network.RusumatApi;
import com.bellezo.rusumat.android.network.requests.AddBookmarkRequest;
import com.bellezo.rusumat.android.network.requests.login.AnonymousLoginRequest;
import com.bellezo.rusumat.android.reader.bookmark.BookmarksActivity;
import com.bellezo.rusumat.android.realm.ComicsDao;
import com.bellezo.rusumat.android.utils.FileUtils;
import com.daimajia.swipe.SwipeLayout;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The reader jobs, run the way a user does them, on comics the backend stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicsReaderActivityTest {
    /**
     * Intent extra key under which the reader takes the comic id.
     */
    private static final String BOOK_ID = "com.rail.rusumat.reader.ComicsReaderActivity.book_id";

    @Rule
    public final TestRule screens = TestSupport.closingScreens();

    /**
     * Set by open and read by every reader helper; each open replaces both fields.
     */
    private ActivityController<ComicsReaderActivity> controller;
    private ComicsReaderActivity reader;
    /**
     * Started only by rejectingBackend, and stopped after the test if it was set.
     */
    private HttpServer rejecting;

    @Before
    public void signIn() {
        // Each test starts with an anonymous session taken from a blocking login request.
        SessionManager.setSession(api().performAnonymousLogin(AnonymousLoginRequest.create("token")).toBlocking().value().getSession());
    }

    @After
    public void direct() {
        // Clearing the proxy host sends later requests direct, even when a test failed before
        // clearing it itself.
        System.clearProperty("http.proxyHost");
        if (rejecting != null) {
            rejecting.stop(0);
        }
    }

    @Test
    public void readsADownloadedComicPanelByPanelAndPageByPage() {
        // Comic 1 is claimed and fully downloaded first, so the reader opens the local copy.
        download(1);
        open(new Intent().putExtra(BOOK_ID, 1).putExtra("com.rail.rusumat.reader.ComicsReaderActivity.is_free_comics", true));
        assertEquals(6, pager().getAdapter().getCount());

        // In panel mode each left swipe moves one panel: two swipes take page 0 from panel 0 to
        // panel 2, and the third leaves its last panel for page 1, panel 0.
        settings(R.id.icPanelByPanel);
        swipe(-1);
        swipe(-1);
        assertEquals(2, page(0).getPanelNumber());
        swipe(-1);
        until(() -> pager().getCurrentItem() == 1 && page(1).getPanelNumber() == 0 && page(1).isPanelView());
        // Stored progress counts pages from 1, so pager item 1 is page 2, with the panel stored
        // alongside.
        assertProgress(2, 0);
        swipe(1);
        // A right swipe from page 1, panel 0 returns to page 0 at its last panel, 2, not its
        // first.
        until(() -> pager().getCurrentItem() == 0 && page(0).getPanelNumber() == 2 && page(0).isPanelView());
        assertProgress(1, 2);

        settings(R.id.icPageByPage);
        assertFalse(page(0).isPanelView());
        swipe(-1);
        until(() -> pager().getCurrentItem() == 1);
        // In page mode the panel is stored as null, which assertProgress compares as an Integer.
        assertProgress(2, null);
        // A tap is a stroke of zero length; the test waits for it to hide the action bar before
        // using the share button.
        tap();
        until(() -> !reader.getSupportActionBar().isShowing());
        reader.findViewById(R.id.readerShareButton).performClick();
        until(() -> shadowOf(reader).peekNextStartedActivity() != null);
        // The share is wrapped in a chooser, so the text lies in the inner EXTRA_INTENT.
        Intent share = shadowOf(reader).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/comic/1"));

        reader.finish();
        // Finishing and pausing the reader makes it send the progress; the test polls until the
        // server lists one entry and checks that it records page 2.
        controller.pause();
        waitFor(() -> api().getBookmarks(1, 1).toBlocking().value().getBookmarks().size() == 1);
        assertEquals(2, (int) api().getBookmarks(1, 1).toBlocking().value().getBookmarks().get(0).getPage());
        // Reopened without the free flag, the reader resumes at pager item 1, which is stored page
        // 2.
        open(new Intent().putExtra(BOOK_ID, 1));
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void previewsAPaidComicRightToLeftAndHandsBackBuy() {
        open(new Intent().putExtra("isPreview", true).putExtra("comicsCover", "cover.png").putExtra(BOOK_ID, 4));
        // The preview holds five pages and, read right to left, opens at the last index, 4.
        assertEquals(5, pager().getAdapter().getCount());
        assertEquals(4, pager().getCurrentItem());

        settings(R.id.icPanelByPanel);
        // Right swipes move forward in this direction: one takes page 4 to panel 1, the next
        // leaves that page for item 3 at panel 0.
        swipe(1);
        assertEquals(1, page(4).getPanelNumber());
        swipe(1);
        until(() -> pager().getCurrentItem() == 3 && page(3).getPanelNumber() == 0);
        // Left swipes go back: one returns to item 4 at panel 1, two more pass panel 0 and, with
        // no earlier page, end panel mode while staying on item 4.
        swipe(-1);
        until(() -> pager().getCurrentItem() == 4 && page(4).getPanelNumber() == 1);
        swipe(-1);
        swipe(-1);
        assertEquals(4, pager().getCurrentItem());
        assertFalse(page(4).isPanelView());

        // Buy finishes the reader and reports back through the result intent, with ACTION_BUY set
        // to true.
        reader.findViewById(R.id.readerBuyButton).performClick();
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        assertTrue(shadowOf(reader).getResultIntent().getBooleanExtra("ACTION_BUY", false));
    }

    @Test
    public void appliesReaderSettingsOnlyOnDone() {
        open(new Intent().putExtra("isPreview", true).putExtra(BOOK_ID, 2));
        // Tapping the settings root instead of Done closes the panel and discards the
        // panel-by-panel choice.
        reader.findViewById(R.id.readerSettingsButton).performClick();
        until(() -> reader.findViewById(R.id.tvDone) != null);
        reader.findViewById(R.id.icPanelByPanel).performClick();
        reader.findViewById(R.id.settingsRoot).performClick();
        until(() -> reader.findViewById(R.id.tvDone) == null);
        assertFalse(reader.getIsPanels());

        // Through Done: animation off, horizontal orientation and panel mode; the orientation
        // option asks for landscape.
        settings(R.id.animationSwitch, R.id.icOrientationHorizontal, R.id.icPanelByPanel);
        assertTrue(reader.getIsPanels());
        assertFalse(ReaderSharedPreferencesManager.isAnimationEnabled(reader));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        // Without animation the first panel, the top third of the page, is framed at once.
        CustomSubsamplingScaleImageView image = current().getView().findViewById(R.id.imageView);
        // The expected numbers treat the page as 600 pixels wide and 900 tall: x 300 is its
        // middle, y 150 is the middle of the 300-pixel top third, and scale width / 600 fits that
        // width to the view.
        assertEquals(300, image.getCenter().x, 0.01);
        assertEquals(150, image.getCenter().y, 0.01);
        assertEquals(image.getWidth() / 600f, image.getScale(), 0.001);
        // The screen turns as asked, and the page is fitted to it again.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(reader.getResources().getConfiguration());
        // After the landscape change the view is wider than tall, and the scale becomes height /
        // 900, so the full 900-pixel page height fits the view.
        until(() -> image.getWidth() > image.getHeight() && image.getScale() == image.getHeight() / 900f);

        // Reopening settings shows the saved choices; back then closes the panel as the root tap
        // did.
        reader.findViewById(R.id.readerSettingsButton).performClick();
        until(() -> reader.findViewById(R.id.tvDone) != null);
        assertFalse(((SwitchCompat) reader.findViewById(R.id.animationSwitch)).isChecked());
        assertTrue(reader.findViewById(R.id.icPanelByPanel).isSelected());
        reader.onBackPressed();
        until(() -> reader.findViewById(R.id.tvDone) == null);
    }

    @Test
    public void navigatesToAPickedPageAndShowsTheSummary() {
        download(6);
        open(new Intent().putExtra(BOOK_ID, 6));
        // The pages screen is started for a result; the test runs that activity itself and hands
        // its result back with receiveResult.
        reader.findViewById(R.id.readerPagesButton).performClick();
        Intent navigation = shadowOf(reader).getNextStartedActivityForResult().intent;
        PageNavigationActivity grid = TestSupport.open(PageNavigationActivity.class, navigation).get();
        // The toolbar's right button returns a result that moves the reader to item 0.
        grid.findViewById(R.id.toolbar_right_button).performClick();
        shadowOf(reader).receiveResult(navigation, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals(0, pager().getCurrentItem());

        grid = TestSupport.open(PageNavigationActivity.class, navigation).get();
        RecyclerView cells = grid.findViewById(R.id.listView);
        assertEquals(5, cells.getAdapter().getItemCount());
        // RecyclerView children exist only once laid out, so the grid is drawn until at least
        // three cells are attached before the third is clicked.
        until(grid, () -> cells.getChildCount() > 2);
        cells.getChildAt(2).performClick();
        shadowOf(reader).receiveResult(navigation, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        until(() -> pager().getCurrentItem() == 2);

        reader.findViewById(R.id.readerSummaryButton).performClick();
        // The summary screen is opened from the intent the reader started and polled until its
        // text has loaded.
        ComicsSummaryActivity summary = TestSupport.open(ComicsSummaryActivity.class,
                shadowOf(reader).getNextStartedActivity()).get();
        TextView text = summary.findViewById(R.id.summaryTextView);
        until(summary, () -> "A brave cat crosses the river.".equals(text.getText().toString()));
    }

    @Test
    public void keepsBookmarksAlsoOfflineAndSyncsThemLater() throws IOException {
        download(5);
        open(new Intent().putExtra(BOOK_ID, 5));
        // Bookmarks go on items 0 and 1, and both must reach the server before the reader returns
        // to item 0.
        addBookmark("Rain starts");
        swipe(-1);
        until(() -> pager().getCurrentItem() == 1);
        addBookmark("Cloud grows");
        waitFor(() -> serverBookmarks().size() == 2);
        swipe(1);
        until(() -> pager().getCurrentItem() == 0);

        BookmarksActivity list = openBookmarks();
        until(list, () -> rows(list).size() == 2);
        EditText search = list.findViewById(R.id.searchEditText);
        // Searching narrows the rows to the matching name, and cancel restores both.
        search.setText("Cloud");
        until(list, () -> rows(list).keySet().equals(Collections.singleton("Cloud grows")));
        list.findViewById(R.id.cancelTextView).performClick();
        until(list, () -> rows(list).size() == 2);
        // A long click opens an edit dialog; answer takes it as the latest dialog, whichever
        // screen owns it.
        rows(list).get("Cloud grows").findViewById(R.id.container).performLongClick();
        answer(reader, "Big cloud");
        waitFor(() -> "Big cloud".equals(serverBookmarks().get(1).getText()));
        // Deleting the other bookmark leaves one on the server and one row, the renamed one.
        rows(list).get("Rain starts").findViewById(R.id.deleteButton).performClick();
        waitFor(() -> serverBookmarks().size() == 1);
        until(list, () -> rows(list).keySet().equals(Collections.singleton("Big cloud")));
        // Clicking a row finishes the list with a result; the reader gets it through the intent
        // openBookmarks only peeked, and jumps to that bookmark's item 1.
        rows(list).get("Big cloud").findViewById(R.id.container).performClick();
        shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivityForResult().intent,
                shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        until(() -> pager().getCurrentItem() == 1);

        // Offline: every request goes to a host that hangs up at once.
        ServerSocket offline = new ServerSocket(0);
        // The thread accepts and closes each connection, counting them; closing the socket below
        // makes accept throw, which ends the loop.
        AtomicInteger refused = new AtomicInteger();
        new Thread(() -> {
            try {
                while (true) {
                    offline.accept().close();
                    refused.incrementAndGet();
                }
            } catch (IOException closed) {
            }
        }).start();
        throughProxy(offline.getLocalPort());
        addBookmark("Offline note");
        // Once a connection has been refused the proxy is dropped; the server still lists one
        // bookmark, so the new one exists only locally.
        waitFor(() -> refused.get() == 1);
        System.clearProperty("http.proxyHost");
        offline.close();
        assertEquals(1, serverBookmarks().size());
        // The pending id is stored too, where a restart of the app finds it.
        String pending = "<string>" + new BookmarksManager(reader).getBookmarksIds(5, BookmarksManager.BookmarkActionType.ADDED).get(0) + "</string>";
        // The id of the locally added bookmark must appear as a string entry in the preferences
        // XML on disk, not only in memory.
        waitFor(() -> storedPreferences(reader, "bookmarks_shared_preferences").contains(pending));

        // Opening the list again while online sends the pending bookmark, so the server holds two
        // and the rows show both names.
        BookmarksActivity later = openBookmarks();
        waitFor(() -> serverBookmarks().size() == 2);
        until(later, () -> rows(later).keySet().equals(new HashSet<>(Arrays.asList("Big cloud", "Offline note"))));
    }

    @Test
    public void closesWithAMessageWhenThePreviewCannotBeHad() {
        // Comic 99 cannot be previewed, so the test waits for the reader to finish rather than for
        // a drawn page.
        open(new Intent().putExtra("isPreview", true).putExtra(BOOK_ID, 99), () -> reader.isFinishing());
        assertEquals("Could not load the preview.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findsPageImagesUnderTheNamesUnpackingGaveThem() throws IOException {
        // The preview is laid out by hand: settings name each image page-N +a.jpg, while the
        // stored file is pageNa.rusumat holding a 60 by 90 PNG.
        File folder = new File(PreviewManager.COMICS_PREVIEW_DIRECTORY_PATH + 77);
        folder.mkdirs();
        StringBuilder settings = new StringBuilder("<book direction=\"ltr\"><pages>");
        for (int page = 1; page <= 5; page++) {
            settings.append("<page id=\"").append(page).append("\" source=\"page-").append(page).append(" +a.jpg\"/>");
            try (FileOutputStream image = new FileOutputStream(new File(folder, "page" + page + "a.rusumat"))) {
                Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
            }
        }
        Files.write(new File(folder, "settings.xml").toPath(), settings.append("</pages></book>").toString().getBytes());
        open(new Intent().putExtra("isPreview", true).putExtra(BOOK_ID, 77));
        // A source width of 60 shows the reader resolved the listed name to the stored file.
        assertEquals(60, ((CustomSubsamplingScaleImageView) current().getView().findViewById(R.id.imageView)).getSWidth());
    }

    @Test
    public void opensPagesWhoseDocumentsNameAnExternalEntity() throws IOException {
        // A one-page book is written by hand: a navigation document pointing at page1.xhtml, and a
        // page whose DOCTYPE declares an external entity for credits.txt, a file that is never
        // created.
        File book = new File(FileUtils.getComicsFilesDirectoryPath(78), "OPS");
        new File(book, "Text").mkdirs();
        new File(book, "Images").mkdirs();
        Files.write(new File(book, "Text/DataNavigationDoc.xhtml").toPath(),
                "<html><body><nav><ol><li><a href=\"page1.xhtml#xywh=percent:0,0,100,100\"/></li></ol></nav></body></html>".getBytes());
        Files.write(new File(book, "Text/page1.xhtml").toPath(),
                ("<!DOCTYPE html [<!ENTITY credits SYSTEM \"credits.txt\">]>"
                        + "<html><body><img src=\"../Images/page1.jpg\"/><p>&credits;</p></body></html>").getBytes());
        try (FileOutputStream image = new FileOutputStream(new File(book, "Images/page1.rusumat"))) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
        }
        // The wait covers only the adapter, not a drawn image, and one page must be listed.
        open(new Intent().putExtra(BOOK_ID, 78), () -> pager().getAdapter() != null);
        assertEquals(1, pager().getAdapter().getCount());
    }

    @Test
    public void keepsARowSwipedOpenAfterScrolling() {
        // Twelve server bookmarks make the list long enough that Note 12 is bound only after
        // scrolling, so rows are recycled on the way.
        for (int page = 1; page <= 12; page++) {
            api().addBookmarks(5, new AddBookmarkRequest(page, 0, "Note " + page, 0, "2024-01-01 10:00:00")).toBlocking().value();
        }
        BookmarksActivity list = openBookmarks(5);
        RecyclerView cells = list.findViewById(R.id.list);
        until(list, () -> rows(list).containsKey("Note 1"));
        cells.scrollBy(0, 5000);
        until(list, () -> rows(list).containsKey("Note 12"));
        cells.scrollBy(0, -5000);
        until(list, () -> rows(list).containsKey("Note 1"));
        ((SwipeLayout) rows(list).get("Note 1")).open();
        // The Note 1 row is rebound after scrolling back; once opened by swipe and drawn, it must
        // show its delete button.
        frames(list);
        assertEquals(View.VISIBLE, rows(list).get("Note 1").findViewById(R.id.deleteButton).getVisibility());
    }

    @Test
    public void sendsADeleteTheServerRejectsOncePerSync() throws IOException {
        // Every change this backend receives is rejected and counted.
        AtomicInteger changes = rejectingBackend();
        BookmarksActivity list = openBookmarks(5);
        until(list, () -> rows(list).containsKey("Rain starts"));
        rows(list).get("Rain starts").findViewById(R.id.deleteButton).performClick();
        // The rejected delete is sent once.
        waitFor(() -> changes.get() == 1);

        BookmarksActivity later = openBookmarks(5);
        // Opening the list again retries it once, and the row stays because the server still lists
        // bookmark 7.
        until(later, () -> rows(later).containsKey("Rain starts") && changes.get() >= 2);
        // A further second of drawn frames must pass without a third request.
        long end = System.currentTimeMillis() + 1000;
        until(later, () -> System.currentTimeMillis() > end);
        assertEquals(2, changes.get());
    }

    @Test
    public void syncsAPendingEditWhoseLocalCopyIsGone() throws IOException {
        AtomicInteger changes = rejectingBackend();
        BookmarksActivity list = openBookmarks(5);
        until(list, () -> rows(list).containsKey("Rain starts"));
        rows(list).get("Rain starts").findViewById(R.id.container).performLongClick();
        // The rejected edit stays pending.
        answer(list, "Rain stops");
        waitFor(() -> changes.get() == 1);
        // The list of another comic keeps only that comic's bookmarks in the store.
        BookmarksActivity other = openBookmarks(6);
        // Waits until comic 5 has no local bookmarks, so the pending edit's local copy is gone.
        until(other, () -> new ComicsDao(Realm.getDefaultInstance()).getBookmarks(5).isEmpty());

        BookmarksActivity later = openBookmarks(5);
        // The comic 5 list must still open and show the server's row.
        until(later, () -> rows(later).containsKey("Rain starts"));
    }

    /**
     * Points the app at a backend that lists bookmark 7 of comic 5 and none of other comics, and
     * rejects every change, which it counts.
     */
    private AtomicInteger rejectingBackend() throws IOException {
        AtomicInteger changes = new AtomicInteger();
        rejecting = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        rejecting.createContext("/", exchange -> {
            // Listing requests on a path for comic 5 get bookmark 7; other paths get an empty
            // list.
            String answer = "{\"status\":\"success\",\"bookmarks\":[" + (exchange.getRequestURI().getPath().contains("/books/5/")
                    ? "{\"id\":7,\"comicsId\":5,\"page\":1,\"panel\":0,\"text\":\"Rain starts\",\"date_time\":\"2024-01-01 10:00:00\",\"isProgress\":false}" : "") + "]}";
            // Any method but GET counts as a change and gets a failure body, still with HTTP
            // status 200.
            if (!exchange.getRequestMethod().equals("GET")) {
                changes.incrementAndGet();
                answer = "{\"status\":\"failure\",\"errorDetails\":\"Try again later\"}";
            }
            // Connection: close keeps the client from reusing the connection, so each request
            // opens a new one.
            exchange.getResponseHeaders().add("Connection", "close");
            // The length is counted in chars, equal to bytes because the body is ASCII.
            exchange.sendResponseHeaders(200, answer.length());
            exchange.getResponseBody().write(answer.getBytes());
            exchange.close();
        });
        rejecting.start();
        throughProxy(rejecting.getAddress().getPort());
        return changes;
    }

    /** Sends the app's requests through the proxy on this port until http.proxyHost is cleared. */
    private static void throughProxy(int port) {
        // OkHttp's default proxy selector reads these properties; an empty http.nonProxyHosts
        // removes the JDK default that exempts localhost and loopback addresses.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        // Connections the app keeps open to the backend would not pass the proxy.
        ((OkHttpClient) ReflectionHelpers.getStaticField(NetworkManager.class, "httpClient")).connectionPool().evictAll();
    }

    /** The preferences file, as a restart of the app reads it. */
    private static String storedPreferences(Context context, String name) {
        try {
            // Reads the raw XML file rather than the in-memory preferences; a missing file gives
            // an empty string, so a waitFor keeps polling.
            return new String(Files.readAllBytes(new File(context.getDataDir(), "shared_prefs/" + name + ".xml").toPath()));
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void previewsTheFirstFivePagesOfSettingsWrittenOverSeveralLines() throws IOException {
        // Six pages are listed over indented lines; the preview still shows only the first five.
        unpackedPreview(78, "<book direction=\"ltr\">\n  <pages>\n", "    <page id=\"%d\" source=\"page%d.png\"/>\n", 6, "  </pages>\n</book>\n");
        open(new Intent().putExtra("isPreview", true).putExtra(BOOK_ID, 78));
        assertEquals(5, pager().getAdapter().getCount());
    }

    @Test
    public void previewsAComicOfFewerThanFivePages() throws IOException {
        // Three listed pages give a preview of three, not five.
        unpackedPreview(79, "<book direction=\"ltr\"><pages>", "<page id=\"%d\" source=\"page%d.png\"/>", 3, "</pages></book>");
        open(new Intent().putExtra("isPreview", true).putExtra(BOOK_ID, 79));
        assertEquals(3, pager().getAdapter().getCount());
    }

    @Test
    public void downloadsThePreviewAgainAfterADownloadThatBrokeOff() throws IOException {
        // The preview archive of comic 3 is first fetched directly, to learn its length.
        byte[] archive = api().getComicsPreview(3).map(body -> {
            try {
                return body.bytes();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }).toBlocking().first();
        ServerSocket brokenOff = new ServerSocket(0);
        // The listener reads one request, announces the full length but sends only 64 bytes, then
        // the socket closes.
        new Thread(() -> {
            try (Socket socket = brokenOff.accept()) {
                socket.getInputStream().read(new byte[8192]);
                socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + archive.length + "\r\n\r\n").getBytes());
                socket.getOutputStream().write(archive, 0, 64);
            } catch (IOException closed) {
            }
        }).start();
        throughProxy(brokenOff.getLocalPort());
        // The cut-off download makes the reader finish.
        open(new Intent().putExtra("isPreview", true).putExtra(BOOK_ID, 3), () -> reader.isFinishing());
        System.clearProperty("http.proxyHost");
        brokenOff.close();

        // Opened again without the proxy, the preview must load five pages, so the cut-off data
        // may not stand in for a finished preview.
        open(new Intent().putExtra("isPreview", true).putExtra(BOOK_ID, 3));
        assertEquals(5, pager().getAdapter().getCount());
    }

    /** A preview as unpacking leaves it: settings.xml with the given pages and their images. */
    private static void unpackedPreview(int comicsId, String head, String page, int pages, String tail) throws IOException {
        File folder = new File(PreviewManager.COMICS_PREVIEW_DIRECTORY_PATH + comicsId);
        folder.mkdirs();
        StringBuilder settings = new StringBuilder(head);
        for (int i = 1; i <= pages; i++) {
            // The page template gets i twice, for id and source; each image is a 60 by 90 PNG
            // named pageN.rusumat.
            settings.append(String.format(page, i, i));
            try (FileOutputStream image = new FileOutputStream(new File(folder, "page" + i + ".rusumat"))) {
                Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, image);
            }
        }
        Files.write(new File(folder, "settings.xml").toPath(), settings.append(tail).toString().getBytes());
    }

    private void addBookmark(String text) {
        // The menu opens a popup window; its add item opens a text dialog that answer fills.
        reader.findViewById(R.id.readerMenuButton).performClick();
        shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addBookmark).performClick();
        answer(reader, text);
    }

    /** Types the text into the open text field dialog of the screen and taps its positive button. */
    private static void answer(Activity screen, String text) {
        // The newest dialog is taken, so it must be the one just opened; the first EditText found
        // depth-first in it receives the text.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Frames are drawn for the given screen so the click's work runs before this returns.
        frames(screen);
    }

    /** The rows the bookmarks list shows, by name. */
    private static Map<String, View> rows(BookmarksActivity list) {
        // Only attached child views are read, so rows scrolled off or not yet laid out are
        // missing, and a repeated name keeps only the last row.
        RecyclerView rows = list.findViewById(R.id.list);
        Map<String, View> shown = new HashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.put(((TextView) rows.getChildAt(i).findViewById(R.id.nameTextView)).getText().toString(), rows.getChildAt(i));
        }
        return shown;
    }

    private static BookmarksActivity openBookmarks(int comicsId) {
        // Starts the list directly for a comic, without going through the reader.
        return TestSupport.open(BookmarksActivity.class, new Intent().putExtra(BookmarksActivity.COMICS_ID_KEY, comicsId)).get();
    }

    private BookmarksActivity openBookmarks() {
        reader.findViewById(R.id.readerMenuButton).performClick();
        shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.showBookmark).performClick();
        // Peeking leaves the started intent queued, so a later getNextStartedActivityForResult can
        // take it to deliver the list's result.
        Intent intent = shadowOf(reader).peekNextStartedActivityForResult().intent;
        return TestSupport.open(BookmarksActivity.class, intent).get();
    }

    private static View find(View view, Class<?> type) {
        // Depth-first search that returns the first view of the type, or null when there is none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<Bookmark> serverBookmarks() {
        // Bookmarks of comic 5, fetched blocking from the server.
        return api().getBookmarks(5, 0).toBlocking().value().getBookmarks();
    }

    private static RusumatApi api() {
        return NetworkManager.getInstance().getRusumatApi();
    }

    /** Claims a free comic and downloads it the way the details screen does. */
    private static void download(int comicsId) {
        assertTrue(api().createFreeTransaction(comicsId).toBlocking().value().isSuccess());
        // A one-element array lets the anonymous listener set the flag; an error leaves it unset.
        boolean[] completed = new boolean[1];
        ComicsLoadingManager.INSTANCE.loadComics(comicsId, new ComicsFile.FileLoadingListener() {
            @Override
            public void onLoadingProgress(FileLoadingDetails loadingDetails) {
            }

            @Override
            public void onCompleted(int requestId) {
                completed[0] = true;
            }

            @Override
            public void onError(int requestId, Throwable error) {
            }
        });
        waitFor(() -> completed[0]);
    }

    /** Opens the reader as the details screen does and waits until the first page is drawn. */
    private void open(Intent intent) {
        // Ready means the adapter is set, the current page has a view and its image has loaded.
        open(intent, () -> pager().getAdapter() != null && current().getView() != null
                && ((CustomSubsamplingScaleImageView) current().getView().findViewById(R.id.imageView)).isReady());
    }

    private void open(Intent intent, BooleanSupplier done) {
        // The component is set here, in the app's package, because callers pass intents carrying
        // extras only.
        intent.setClassName("com.bellezo.rusumat.android", ComicsReaderActivity.class.getName());
        controller = TestSupport.open(ComicsReaderActivity.class, intent);
        reader = controller.get();
        until(done);
    }

    private ViewPager pager() {
        return reader.findViewById(R.id.readerPager);
    }

    private ZoomableBookView page(int position) {
        // Casts the adapter's item at the position to ZoomableBookView.
        return (ZoomableBookView) ((FragmentPagerAdapter) pager().getAdapter()).getItem(position);
    }

    private ZoomableBookView current() {
        return page(pager().getCurrentItem());
    }

    /** Opens the reader settings, taps the options and then Done. */
    private void settings(int... optionIds) {
        reader.findViewById(R.id.readerSettingsButton).performClick();
        // The settings panel counts as open once its Done view exists, and as closed once that
        // view is gone.
        until(() -> reader.findViewById(R.id.tvDone) != null);
        for (int optionId : optionIds) {
            reader.findViewById(optionId).performClick();
        }
        reader.findViewById(R.id.tvDone).performClick();
        until(() -> reader.findViewById(R.id.tvDone) == null);
    }

    private static void assertProgress(int page, Integer panel) {
        // Reads the stored progress of comic 1; the panel is compared as an Integer, so an
        // expected null checks page mode.
        ComicsReadingProgress progress = new ComicsDao(Realm.getDefaultInstance()).getComicsReadingProgress(1);
        assertEquals(page, (int) progress.getPageNumber());
        assertEquals(panel, progress.getPanelNumber());
    }

    private void tap() {
        stroke(0);
    }

    /** A quick horizontal swipe across the middle of the page: -1 to the left, 1 to the right. */
    private void swipe(int direction) {
        stroke(direction);
        frames();
    }

    private void stroke(int direction) {
        View pager = pager();
        int[] origin = new int[2];
        pager.getLocationInWindow(origin);
        float y = origin[1] + pager.getHeight() / 2f;
        // For a 600-wide pager and direction -1: from 540 to 60, a leftward swipe over 80 percent
        // of the width; direction 0 puts both at 300, a tap.
        float from = pager.getWidth() / 2f - direction * pager.getWidth() * 0.4f;
        float to = pager.getWidth() / 2f + direction * pager.getWidth() * 0.4f;
        long start = SystemClock.uptimeMillis();
        reader.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        // Four moves at 10 ms steps, then the up at 50 ms, make the gesture quick, all at the
        // pager's vertical middle in window coordinates.
        for (int i = 1; i <= 4; i++) {
            reader.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE, from + (to - from) * i / 4, y, 0));
        }
        reader.dispatchTouchEvent(MotionEvent.obtain(start, start + 50, MotionEvent.ACTION_UP, to, y, 0));
    }

    private void until(BooleanSupplier done) {
        until(reader, done);
    }

    /** What the screen does meanwhile: time passes and the window is drawn, until done. */
    private static void until(Activity activity, BooleanSupplier done) {
        // Each poll first lets 100 ms of looper time pass and draws, then checks the condition.
        waitFor(() -> {
            frames(activity);
            return done.getAsBoolean();
        });
    }

    private void frames() {
        frames(reader);
    }

    private static void frames(Activity activity) {
        // Runs main-looper tasks due within the next 100 ms, then draws the decor view into a
        // bitmap of its size, which runs the drawing code of custom views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
