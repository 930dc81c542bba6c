/*
 * Checks how the models rewrite a parsed answer before screens use it. Channel pages have their
 * feed timestamps restamped on load-more and kept on refresh. Login answers yield uid, sub and
 * per-domain cookie lists, or on failure an error code and a redirect, and comment pages parse
 * without optional keys. Each test builds a model straight from a JSON literal and reads its
 * fields, with no server or activity.
 */
package com.sina.sinablog.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sina.sinablog.models.jsondata.DataChannelList;
import com.sina.sinablog.models.jsondata.DataCommentReplyList;
import com.sina.sinablog.models.jsondata.DataLogin;
import com.sina.sinablog.models.jsonui.FeedChannel;
import com.sina.sinablog.network.RequestAction;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The rules that the models apply to an answer before the screens see it.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * All three feeds carry the same stamp, 5, so any rewrite shows on each one, and the
     * descending order after load-more cannot come from the sent values.
     */
    private static final String CHANNEL_PAGE = "{\"code\":\"A00006\",\"data\":{\"feed_list\":"
            + "[{\"feed_timestamp\":5},{\"feed_timestamp\":5},{\"feed_timestamp\":5}]}}";

    private static DataChannelList channelPage(RequestAction action) {
        DataChannelList page = new Gson().fromJson(CHANNEL_PAGE, DataChannelList.class);
        // The action is set before obtainUIModel because the stamps it produces differ between
        // load-more and refresh.
        page.setAction(action);
        return page.obtainUIModel();
    }

    @Test
    public void channelLoadMoreStampsFeedsFromNowDownInListOrder() {
        // Taken before the call so the first stamp can be bounded on both sides; if the model
        // stamps at 1000 ms, the feeds get 1000, 999 and 998.
        long before = System.currentTimeMillis();
        List<FeedChannel> feeds = channelPage(RequestAction.REQUEST_LOADMORE).data.getFeed_list();
        long first = feeds.get(0).feed_timestamp;
        assertTrue(first >= before && first <= System.currentTimeMillis());
        assertEquals(first - 1, feeds.get(1).feed_timestamp);
        assertEquals(first - 2, feeds.get(2).feed_timestamp);
    }

    @Test
    public void channelRefreshKeepsTheTimestampsAsSent() {
        List<FeedChannel> feeds = channelPage(RequestAction.REQUEST_REFRESH).data.getFeed_list();
        for (FeedChannel feed : feeds) {
            assertEquals(5, feed.feed_timestamp);
        }
    }

    @Test
    public void loginParsesUidSubAndTheCookiesOfEachDomain() throws Exception {
        DataLogin login = new DataLogin();
        // The domain ".blog.example" maps to an array and keeps both entries in order, while "bad"
        // maps to a plain string and is left out of the cookie map.
        login.parse(new JSONObject("{\"code\":\"0\",\"msg\":\"ok\",\"sub\":\"S1\",\"data\":{\"uid\":\"42\","
                + "\"expire\":\"99\",\"cookie\":{\".blog.example\":[\"SUB=a; path=/\",\"SUBP=b\"],\"bad\":\"x\"}}}"));
        assertTrue(login.isSucc());
        assertEquals("42", login.getLoginInfo().uid);
        assertEquals("S1", login.getLoginInfo().sub);
        assertEquals(Arrays.asList("SUB=a; path=/", "SUBP=b"), login.getLoginInfo().cookies.get(".blog.example"));
        assertFalse(login.getLoginInfo().cookies.containsKey("bad"));
    }

    @Test
    public void loginFailureKeepsTheRedirectAndNoSession() throws Exception {
        DataLogin login = new DataLogin();
        // The failure carries "err" instead of "code", and getCode still returns it; isjump from
        // data lands in the oauth login while no login info is made.
        login.parse(new JSONObject("{\"err\":\"5001\",\"msg\":\"no\",\"data\":{\"isjump\":1,\"url\":\"http://a.example/x\"}}"));
        assertFalse(login.isSucc());
        assertEquals("5001", login.getCode());
        assertNull(login.getLoginInfo());
        assertEquals(1, login.getOauthLogin().getIsjump());
    }

    @Test
    public void aCommentWithoutImageOrParentKeysKeepsItsTextAndAuthor() throws Exception {
        DataCommentReplyList page = new DataCommentReplyList();
        // The comment holds only mid, content and nick, with no image or parent keys.
        page.parse(new JSONObject("{\"result\":{\"status\":{\"code\":0},\"cmntlist\":"
                + "[{\"mid\":\"7\",\"content\":\"好文\",\"nick\":\"山海行记\"}]}}"));
        assertEquals("好文", page.cmntlist.get(0).content);
        assertEquals("山海行记", page.cmntlist.get(0).nick);
    }
}
