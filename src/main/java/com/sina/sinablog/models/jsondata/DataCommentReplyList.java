package com.sina.sinablog.models.jsondata;

import android.text.TextUtils;

import com.sina.sinablog.models.jsonui.CommentReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCommentReplyList extends BaseJsonData<DataCommentReplyList> implements Parseable {
    public JSONObject result;
    public JSONObject news;
    public int code;
    public String msg;
    public int show;
    public List<CommentReply> cmntlist = new ArrayList<>();
    public List<CommentReply> hot_list = new ArrayList<>();
    public HashMap<String, ReplyList> replyListMap = new HashMap<>();


    /**
     * code is an int, so success means 0, which optInt also yields when status has no code.
     */
    @Override
    public boolean isSucc() {
        return "0".equals(String.valueOf(code));
    }

    @Override
    public String getCode() {
        return String.valueOf(code);
    }

    /**
     * Expects result and result.status to be objects; if either is missing, the dereferences throw
     * NullPointerException, which the JSONException catch does not handle. Lists and the map are
     * appended to and never reset, so parsing twice on one instance accumulates entries.
     */
    @Override
    public void parse(JSONObject obj) {
        if (obj != null) {
            try {
                result = obj.optJSONObject("result");
                JSONObject statusj = result.optJSONObject("status");
                JSONObject countj = result.optJSONObject("count");
                code = statusj.optInt("code");
                msg = statusj.optString("status");
                if (countj != null) {
                    show = countj.optInt("show");
                }
                JSONArray cmntlist_array = result.optJSONArray("cmntlist");
                if (cmntlist_array != null) {
                    for (int i = 0; i < cmntlist_array.length(); i++) {
                        JSONObject cmntlist_object = cmntlist_array.optJSONObject(i);
                        CommentReply comment = parseJson2Comment(cmntlist_object, new CommentReply());
                        cmntlist.add(comment);
                    }
                }
                news = result.optJSONObject("news");

                JSONArray hotlist_array = result.optJSONArray("hot_list");
                if (hotlist_array != null) {
                    for (int i = 0; i < hotlist_array.length(); i++) {
                        JSONObject hotlist_object = hotlist_array.optJSONObject(i);
                        CommentReply hotcomment = parseJson2Comment(hotlist_object, new CommentReply());
                        hot_list.add(hotcomment);
                    }
                }
                //threaddict
                JSONObject thread_dict = result.optJSONObject("threaddict");
                if (thread_dict != null) {
                    JSONArray threadDictArray = thread_dict.names();
                    if (threadDictArray != null) {
                        for (int i = 0; i < threadDictArray.length(); i++) {
                            String key = threadDictArray.get(i).toString();
                            if (!TextUtils.isEmpty(key)) {
                                // Each value must be an object, otherwise replyListobj is null and
                                // the next line throws.
                                JSONObject replyListobj = thread_dict.optJSONObject(key);
                                ReplyList list = new ReplyList();
                                // count is taken from the JSON as given and is not derived from
                                // the size of list.
                                list.count = replyListobj.optInt("count");
                                JSONArray listArray = replyListobj.optJSONArray("list");
                                if (listArray != null) {
                                    for (int j = 0; j < listArray.length(); j++) {
                                        JSONObject listjson = listArray.optJSONObject(j);
                                        CommentReply recommet = parseJson2Comment(listjson, new CommentReply());
                                        list.list.add(recommet);
                                    }
                                }
                                // ReplyList fields are private, but the enclosing class may assign
                                // them directly.
                                replyListMap.put(key, list);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Filled only by parse; exposes read-only getters.
     */
    public class ReplyList {
        private int count;
        private List<CommentReply> list = new ArrayList<>();

        public int getCount() {
            return count;
        }

        public List<CommentReply> getList() {
            return list;
        }
    }

    /**
     * getString throws on the first missing key, so every later field keeps whatever it held
     * before. The partly filled object is still returned, and it is the same instance that was
     * passed in.
     */
    public CommentReply parseJson2Comment(JSONObject obj, CommentReply comment) {
        try {
            comment.comment_imgs = obj.getString("comment_imgs");
            comment.parent_mid = obj.getString("parent_mid");
            comment.news_mid_source = obj.getString("news_mid_source");
            comment.rank = obj.getString("rank");
            comment.mid = obj.getString("mid");
            comment.vote = obj.getString("vote");
            comment.uid = obj.getString("uid");
            comment.area = obj.getString("area");
            comment.channel_source = obj.getString("channel_source");
            comment.content = obj.getString("content");
            comment.nick = obj.getString("nick");
            comment.ip = obj.getString("ip");
            comment.parent_nick = obj.getString("parent_nick");
            comment.config = obj.getString("config");
            comment.channel = obj.getString("channel");
            comment.comment_mid = obj.getString("comment_mid");
            comment.status = obj.getString("status");
            comment.newsid_source = obj.getString("newsid_source");
            comment.parent = obj.getString("parent");
            comment.parent_profile_img = obj.getString("parent_profile_img");
            comment.news_mid = obj.getString("news_mid");
            comment.newsid = obj.getString("newsid");
            comment.parent_uid = obj.getString("parent_uid");
            comment.thread_mid = obj.getString("thread_mid");
            comment.thread = obj.getString("thread");
            comment.level = obj.getString("level");
            comment.against = obj.getString("against");
            comment.usertype = obj.getString("usertype");
            comment.profile_img = obj.getString("profile_img");
            comment.time = obj.getString("time");
            comment.length = obj.getString("length");
            comment.agree = obj.getString("agree");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comment;
    }

    /**
     * Returns itself; lists and replyListMap are read directly.
     */
    @Override
    public DataCommentReplyList obtainUIModel() {
        return this;
    }

}
