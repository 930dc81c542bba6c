/*
 * Calls the static database helpers directly inside a Robolectric BlogApplication. Three tests
 * cover the common tables: search history, serial read progress and time-axis articles. The last
 * test signs users in through LoginManager and checks that SerialAttentionDb reads and writes the
 * database of whichever uid is signed in.
 */
package com.sina.sinablog.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.models.jsonui.serial.SerialAttention;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.ui.account.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The rules of the local tables: the common database's history and read-progress caches and the
 * per-user database that follows the signed-in account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlogApplication.class)
public class LocalStoreRulesTest {

    @Test
    public void searchHistoryKeepsFiveNewestWithoutRepeats() {
        int type = SearchHistoryDb.TYPE_ONE;
        // Clears the type first so the count of five depends only on the saves below.
        SearchHistoryDb.deleteByType(type);
        for (int i = 1; i <= 6; i++) {
            SearchHistoryDb.saveHistory("k" + i, type);
        }
        // Trace: after k1 to k6, only the five newest remain (k6, k5, k4, k3, k2), with k1
        // dropped. Saving k3 again moves it to the front instead of adding a second k3.
        SearchHistoryDb.saveHistory("k3", type);
        assertEquals(Arrays.asList("k3", "k6", "k5", "k4", "k2"), SearchHistoryDb.getHistoryByType(type));
        assertEquals(5, SearchHistoryDb.getCountByType(type));
    }

    @Test
    public void serialReadProgressListsEachArticleOnceAndKeepsTheLatest() {
        // The nanoTime suffix gives each run its own author, so rows from earlier runs cannot mix
        // into the result.
        String author = "author-" + System.nanoTime();
        SerialArticleReadDb.saveReadProgress(author, "s1", "a1", "first", 10);
        SerialArticleReadDb.saveReadProgress(author, "s1", "a2", "second", 20);
        // a1 is saved a second time with progress 30. It stays listed once, in its first position,
        // and becomes the latest article with the new progress.
        SerialArticleReadDb.saveReadProgress(author, "s1", "a1", "first", 30);

        SerialArticleReadDb.ReadProgress progress = SerialArticleReadDb.getReadProgress(author, "s1");
        assertEquals(Arrays.asList("a1", "a2"), progress.articleIds);
        assertEquals("a1", progress.latestArticleId);
        assertEquals(30, progress.latestArticleProgress);
    }

    @Test
    public void timeAxisMarksAnArticleReadOnce() {
        String id = "t" + System.nanoTime();
        // Saving the same id twice, even with a changed title, leaves the id listed once.
        TimeAxisArticleDb.saveArticleFields(id, "title", "2021-07-15");
        TimeAxisArticleDb.saveArticleFields(id, "title 2", "2021-07-15");
        assertEquals(1, Collections.frequency(TimeAxisArticleDb.getBlogIds(), id));
    }

    @Test
    public void followedSerialsLiveInTheDatabaseOfTheSignedInUser() {
        BlogApplication app = BlogApplication.getInstance();
        // After the sign-in, both the app's login uid and the user database helper follow the new
        // account.
        signIn("1001");
        assertEquals("1001", app.getLoginUid());
        assertEquals("1001", app.userDbHelper.getUserId());

        SerialAttentionDb.saveAttentions(Arrays.asList(serial("u1", "c1"), serial("u2", "c2")));
        // Saves u1/c1 again, marks c2 read and deletes c1, so exactly one row should remain: c2
        // with is_read set to 1.
        SerialAttentionDb.saveAttentions(Collections.singletonList(serial("u1", "c1")));
        SerialAttentionDb.markRead("u2", "c2");
        SerialAttentionDb.deleteAttention("u1", "c1");
        List<SerialAttention> stored = SerialAttentionDb.getAttentions();
        assertEquals(1, stored.size());
        assertEquals("c2", stored.get(0).getClass_id());
        assertEquals(1, stored.get(0).getIs_read());

        // With another uid signed in, the helper points to that user's database, which holds none
        // of the rows above.
        signIn("1002");
        assertTrue(SerialAttentionDb.getAttentions().isEmpty());
    }

    /**
     * Sets the account first and then reports the change; the order matters because the per-user
     * database is switched from the account that is now set.
     */
    private static void signIn(String uid) {
        Account account = new Account();
        account.uid = uid;
        LoginManager.getInstance().setAccount(account);
        LoginManager.getInstance().onAccountChanged(false);
    }

    private static SerialAttention serial(String uid, String classId) {
        SerialAttention attention = new SerialAttention();
        attention.setBlog_uid(uid);
        attention.setClass_id(classId);
        attention.setSerial_title("serial " + classId);
        return attention;
    }
}
