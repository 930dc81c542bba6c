/*
 * Three search tests against the stub server. Each opens a search screen with the intent
 * ActivityNavigator would send, and calls run.settle() after every input so that the stub's
 * answers have arrived and been shown before run.assertShows or run.screen() read the text. The
 * first test covers suggestions while typing, a search, opening an article result, and the history
 * shown once the box is cleared. The second covers the more lists of themes and users filtered by
 * keyword. The third covers paging: ten stub articles fill the first page, and an empty second
 * page ends loading.
 */
package com.sina.sinablog.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.ui.home.DiscoverJobTest;
import com.sina.sinablog.ui.reader.ReaderPageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiStubServer;

/** The search job: suggestions while typing, results of users, themes and articles, an article opened, the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void startServer() throws Exception {
        server = ApiStubServer.start();
    }

    @After
    public void stopServer() {
        run.close();
        server.stop();
    }

    @Test
    public void typingSuggestsThenSearchShowsMatchesAndKeepsTheKeyword() throws Exception {
        // The intent of ActivityNavigator.startSearch, as the Discover tab sends it.
        SearchActivity search = (SearchActivity) run.open(new Intent(RuntimeEnvironment.getApplication(),
                SearchActivity.class).putExtra("page_from", 3));
        EditText edit = search.findViewById(R.id.search_edit_text);
        // One character is enough for the suggestion list to show the matching user.
        edit.setText("小");
        run.settle();
        run.assertShows("林间小读");

        // IME_ACTION_SEARCH stands for the keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run.settle();
        // Users, then articles; a guest follows nobody, the secret diary is never found.
        run.assertShows("用户", "林间小读", "关注", "文章", "冬天的萝卜汤", "小火慢炖两小时。");
        // A guest sees the follow button, never the followed label.
        assertFalse(run.screen().contains("已关注"));

        // an article result opens the article
        run.clickText("冬天的萝卜汤");
        assertEquals(ReaderPageActivity.class, run.top().getClass());
        assertEquals("灶台日志", ((TextView) run.top().findViewById(R.id.tv_name)).getText().toString());
        run.back();

        // With the box empty, the screen shows the history in place of results, holding the
        // keyword just searched and the row for clearing history.
        edit.setText("");
        run.settle();
        run.assertShows("小", "清空搜索历史");
    }

    @Test
    public void moreResultsListTheKeywordsThemesAndUsers() throws Exception {
        // The intents of ActivityNavigator.startSearchMoreTheme and startSearchMoreUser, as a result list's "more" rows send them.
        run.open(new Intent(RuntimeEnvironment.getApplication(), SearchMoreThemeActivity.class)
                .putExtra("KEY_SEARCH_WORDS", "家常"));
        run.assertShows("全部主题", "家常菜谱", "灶台日志创建 · 1篇文章 · 1人关注", "关注");
        // Only themes that match the keyword are listed: the stub's other theme stays off the
        // list.
        assertFalse(run.screen().contains("周末去哪儿"));
        run.open(new Intent(RuntimeEnvironment.getApplication(), SearchMoreUserActivity.class)
                .putExtra("KEY_SEARCH_WORDS", "山海"));
        run.assertShows("山海行记");
        assertFalse(run.screen().contains("林间小读"));
    }

    @Test
    public void aFullPageOfArticlesThenAnEmptyOneEndsLoading() throws Exception {
        // ten articles hold the keyword: a full first page, then an empty second one
        for (int i = 0; i < 10; i++) {
            // Ids b600 to b609, each time one second earlier than the last (1764000000, 1763999999
            // and so on), so the order is fixed. Each title holds the keyword plus its index.
            server.add("articles", "{\"article_id\":\"b60" + i + "\",\"blog_uid\":\"1002\",\"article_title\":\"腌笃鲜" + i + "\",\"time\":" + (1764000000 - i) + "}");
        }
        SearchActivity search = (SearchActivity) run.open(new Intent(RuntimeEnvironment.getApplication(),
                SearchActivity.class).putExtra("page_from", 3));
        EditText edit = search.findViewById(R.id.search_edit_text);
        edit.setText("腌笃鲜");
        run.settle();
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        run.settle();
        // DiscoverJobTest.list finds the results RecyclerView in the decor view.
        RecyclerView list = DiscoverJobTest.list(search.getWindow().getDecorView());
        // the user's flings to the end: the empty page ends loading, the ten articles stay once each
        for (int i = 0; i < 3; i++) {
            // Scrolling far past the end and then settling, three times over, lets the list
            // request the second page and receive its empty answer.
            list.scrollBy(0, 100000);
            run.settle();
        }
        assertTrue(ShadowToast.showedToast("没有更多了"));
        // Ten articles plus one other row make 11. A repeated page would push the count past 20.
        assertEquals(11, list.getAdapter().getItemCount());
    }
}
