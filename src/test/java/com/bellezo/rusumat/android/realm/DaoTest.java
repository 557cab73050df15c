/*
 * Checks ComicsDao, UserDao and InformationDao against a Realm configured by
 * RealmConfigurationFactory, under a plain Application so the app's own start-up code does not
 * run. Realm is set up before each test, and the helpers make a new DAO on the default instance
 * for every call, so each read sees what earlier writes committed. The tests pin the storage
 * rules: which saves replace, which overwrite, and which filters the bookmark queries apply.
 */
package com.bellezo.rusumat.android.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bellezo.rusumat.android.models.Bookmark;
import com.bellezo.rusumat.android.models.ComicsBase;
import com.bellezo.rusumat.android.models.ComicsDetailed;
import com.bellezo.rusumat.android.models.ComicsPurchased;
import com.bellezo.rusumat.android.models.Legal;
import com.bellezo.rusumat.android.models.Legals;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The storage rules the jobs rest on, through the DAOs on the Realm that MainApplication sets up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoTest {

    @Before
    public void configureRealm() {
        Application application = RuntimeEnvironment.getApplication();
        // Realm must be initialised and given its default configuration before any DAO calls
        // getDefaultInstance.
        Realm.init(application);
        Realm.setDefaultConfiguration(RealmConfigurationFactory.getConfiguration(application));
    }

    private static ComicsDao comicsDao() {
        return new ComicsDao(Realm.getDefaultInstance());
    }

    private static UserDao userDao() {
        return new UserDao(Realm.getDefaultInstance());
    }

    @Test
    public void userIsSavedUpdatedAndDeletedOnLogout() {
        // Two saves with the same email leave one user, id 1, holding the later session.
        userDao().save("session-1", "reader@example.com");
        userDao().save("session-2", "reader@example.com");
        userDao().saveCurrentUserCoins(40, 10, 5, true);
        userDao().setReferralLink("https://invite.example/abc");

        User user = userDao().getCurrentUser();
        assertEquals(1, userDao().getUsers().size());
        assertEquals(1, user.getId());
        assertEquals("session-2", user.getSession());
        assertEquals(40, user.getCoinsCount());
        assertEquals("https://invite.example/abc", user.getReferralLink());

        // Deleting the user also empties the purchased list.
        userDao().deleteCurrentUser();
        assertNull(userDao().getCurrentUser());
        assertTrue(userDao().getPurchasedList(null, null, null, 0, null).isEmpty());
    }

    @Test
    public void purchasedComicsAreReplacedNotMerged() {
        userDao().save("session", "reader@example.com");
        assertTrue(userDao().getPurchasedList(null, null, null, 0, null).isEmpty());
        userDao().savePurchasedComics(Arrays.asList(purchased(1, "First"), purchased(2, "Second")));
        // The list is copied before the second save, as a screen holding the earlier rows would
        // keep it.
        List<ComicsPurchased> shown = new ArrayList<>(userDao().getPurchasedList(null, null, null, 0, null));

        // A second save with only comic 2 drops comic 1 and replaces comic 2's title.
        userDao().savePurchasedComics(Arrays.asList(purchased(2, "Second, revised")));

        List<ComicsPurchased> list = userDao().getPurchasedList(null, null, null, 0, null);
        assertEquals(1, list.size());
        assertEquals("Second, revised", userDao().getPurchasedComics(2).getTitle());
        assertNull(userDao().getPurchasedComics(1));
        // My Comics appends only rows it does not hold yet, judged by equals.
        assertTrue(shown.contains(list.get(0)));
    }

    @Test
    public void boughtFlagOfCachedDetailsIsKept() {
        // Details of comic 7 arrive unbought, with one similar comic, 8.
        ComicsDetailed comics = new Gson().fromJson("{\"id\":7,\"title\":\"Night\","
                + "\"alreadyBought\":false,\"similars\":[{\"id\":8,\"title\":\"Day\"}]}", ComicsDetailed.class);
        comicsDao().saveComicsDetails(comics);

        // As ComicsDetailsFragmentPresenter marks a purchase.
        Realm realm = Realm.getDefaultInstance();
        ComicsDao dao = new ComicsDao(realm);
        ComicsDetailed stored = dao.getComicsDetailed(7);
        // The flag is changed inside a write transaction on the stored object, which is then saved
        // again.
        realm.beginTransaction();
        stored.setAlreadyBought(true);
        realm.commitTransaction();
        dao.saveComicsDetails(stored);

        ComicsDetailed cached = comicsDao().getComicsDetailed(7);
        assertTrue(cached.getAlreadyBought());
        // The similar comic survives inside comic 7's details but is not stored as a detailed
        // entry of its own.
        assertEquals("Day", cached.getSimilars().get(0).getTitle());
        assertNull(comicsDao().getComicsDetailed(8));
    }

    @Test
    public void readingProgressIsOverwrittenPerComics() {
        // A second save for comic 7 overwrites both page and panel; another comic has no progress.
        comicsDao().saveComicsProgress(7, 3, 2);
        comicsDao().saveComicsProgress(7, 5, 1);

        assertEquals(Integer.valueOf(5), comicsDao().getComicsReadingProgress(7).getPageNumber());
        assertEquals(Integer.valueOf(1), comicsDao().getComicsReadingProgress(7).getPanelNumber());
        assertNull(comicsDao().getComicsReadingProgress(8));
    }

    @Test
    public void bookmarksAreSearchedEditedDeletedAndListedForSync() {
        ComicsDao dao = comicsDao();
        // getNewBookmarks, checked below, returns the negative ids across comics, -5 and -6.
        dao.addBookmark(-5, 7, 3, 1, "hero arrives", false, "2024-01-02 10:00:00");
        dao.addBookmark(12, 7, 12, null, "villain", false, "2024-01-03 10:00:00");
        dao.addBookmark(13, 7, 4, 2, "hero again", true, "2024-01-04 10:00:00");
        dao.addBookmark(-6, 8, 1, 0, "other comics", false, "2024-01-05 10:00:00");

        // Bookmark 13 has isProgress true: it counts among comic 7's three, yet none of the
        // searches returns it.
        assertEquals(3, dao.getBookmarks(7).size());
        assertEquals(Arrays.asList(-5), ids(dao.getBookmarks(7, "hero")));
        // The query "12" finds bookmark 12 through its page or id, since its text does not contain
        // it.
        assertEquals(Arrays.asList(12), ids(dao.getBookmarks(7, "12")));
        // A date_time prefix matches -5 and 12.
        assertEquals(Arrays.asList(-5, 12), ids(dao.getBookmarks(7, "2024-01")));
        assertEquals(Arrays.asList(-5, -6), ids(dao.getNewBookmarks()));

        // Edits and deletes name the comic, and the calls naming comic 8 for bookmarks of comic 7
        // change nothing.
        dao.editBookmark(7, -5, 4, 2, "heroine", false, "2024-02-01 10:00:00");
        dao.editBookmark(8, -5, 1, 1, "wrong comics", false, "2024-02-01 10:00:00");
        dao.deleteBookmark(7, 12);
        dao.deleteBookmark(8, 13);

        assertEquals("heroine", dao.getBookmark(7, -5).getText());
        assertEquals(Integer.valueOf(4), dao.getBookmark(7, -5).getPage());
        // Looking up ids for comic 7 skips the deleted 12 and comic 8's -6; the result follows the
        // order of the id list here.
        assertEquals(Arrays.asList(13, -5), ids(dao.getBookmarks(Arrays.asList(13, 12, -6, -5), 7)));
    }

    @Test
    public void savedBookmarksReplaceAllStoredOnes() {
        comicsDao().addBookmark(-5, 7, 3, 1, "local", false, "2024-01-02 10:00:00");
        Bookmark fromServer = new Gson().fromJson("{\"id\":20,\"comicsId\":7,\"page\":2,"
                + "\"date_time\":\"2024-03-01 09:00:00\",\"isProgress\":false}", Bookmark.class);

        // saveBookmarks replaces everything stored, including the local -5, so no new bookmarks
        // remain.
        comicsDao().saveBookmarks(Arrays.asList(fromServer));

        assertEquals(Arrays.asList(20), ids(comicsDao().getBookmarks(7)));
        assertEquals("2024-03-01 09:00:00", comicsDao().getBookmark(7, 20).getDateTime());
        assertTrue(comicsDao().getNewBookmarks().isEmpty());
    }

    @Test
    public void legalTextsAreReplaced() {
        InformationDao dao = new InformationDao(Realm.getDefaultInstance());
        // A second save replaces the first and leaves a single Legals row.
        dao.saveInformation(legals("Old terms"));
        dao.saveInformation(legals("New terms"));

        assertEquals("New terms", dao.getInformation().getLegal().getTerms());
        assertEquals(1, Realm.getDefaultInstance().where(Legals.class).findAll().size());
    }

    private static ComicsPurchased purchased(int id, String title) {
        // Built through Gson, so only the id and title are set.
        return new Gson().fromJson("{\"id\":" + id + ",\"title\":\"" + title + "\"}",
                ComicsPurchased.class);
    }

    private static Legals legals(String terms) {
        Legal legal = new Legal();
        legal.setTerms(terms);
        Legals legals = new Legals();
        legals.setLegal(legal);
        return legals;
    }

    private static List<Integer> ids(List<Bookmark> bookmarks) {
        // Maps bookmarks to their ids in list order, for comparing against expected lists.
        List<Integer> ids = new ArrayList<>();
        for (Bookmark bookmark : bookmarks) {
            ids.add(bookmark.getId());
        }
        return ids;
    }
}
