/*
 * Parses a comment reply listing into three collections: the top-level comments, the articles they
 * belong to keyed by name, and reply lists keyed by name. parse walks result, reading status and
 * count first with strict getters, then the optional cmntlist, newsdict and replydict sections,
 * turning each entry into a model through parseJson2Comment or parseJson2Blog. A JSONException
 * anywhere stops parsing there, so fields and collections filled before it keep what they already
 * hold.
 */
package com.sina.sinablog.models.jsondata;

import android.text.TextUtils;

import com.sina.sinablog.models.jsonui.CommentBlog;
import com.sina.sinablog.models.jsonui.UserMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataMsgCommentReplyList extends BaseJsonData<DataMsgCommentReplyList> implements Parseable{
	public int code;
	public String msg;
	public int show;
	/**
	 * The three collections are created once and only appended to, so calling parse twice on one
	 * object adds the second response's entries after the first.
	 */
	public List<UserMessage> cmntlist = new ArrayList<UserMessage>();
	public HashMap<String, CommentBlog> newsdict = new HashMap<String, CommentBlog>();
	public HashMap<String, List<UserMessage>> replydict = new HashMap<String, List<UserMessage>>();

	@Override
	public String getCode() {
		return String.valueOf(code);
	}

	/**
	 * code defaults to 0 and optInt also yields 0 when "code" is missing, so a status with no code
	 * counts as success.
	 */
	@Override
	public boolean isSucc() {
		return "0".equals(String.valueOf(code));
	}

	@Override
	public void parse(JSONObject object) {
		if(object != null) {
			try {
				// result, status, count and count.show are required; if any is missing,
				// getJSONObject or getInt throws and none of the list sections are read.
				JSONObject resultObj = object.getJSONObject("result");
				JSONObject statusObj = resultObj.getJSONObject("status");
				code = statusObj.optInt("code");
				// The message is taken from the status object's "status" key, not from "msg".
				msg = statusObj.optString("status");
				show = resultObj.getJSONObject("count").getInt("show");
				JSONArray cmntlistArray = resultObj.optJSONArray("cmntlist");
				if(cmntlistArray != null) {
					for(int i = 0; i< cmntlistArray.length(); i ++) {
						JSONObject obj = cmntlistArray.optJSONObject(i);
						UserMessage message = parseJson2Comment(obj, new UserMessage());
						cmntlist.add(message);
					}
				}
				JSONObject jsonObject = resultObj.optJSONObject("newsdict");
				// names() returns null for an empty object, so an empty or missing newsdict adds
				// nothing.
				JSONArray newsdictNames = jsonObject != null ? jsonObject.names() : null;
				if(newsdictNames != null) {
					for(int i = 0; i < newsdictNames.length(); i ++) {
						String key = newsdictNames.get(i).toString();
						CommentBlog commentBlog = new CommentBlog();
						if(!TextUtils.isEmpty(key)) {
							// A value that is not an object throws here and aborts the rest of
							// parse, including replydict.
							commentBlog = parseJson2Blog(jsonObject.getJSONObject(key), commentBlog);
							newsdict.put(key, commentBlog);
						}
					}
				}
				JSONObject jsonObject2 = resultObj.optJSONObject("replydict");
				JSONArray replydictNames = jsonObject2 != null ? jsonObject2.names() : null;
				if(replydictNames != null) {
					for(int i = 0; i < replydictNames.length(); i ++) {
						// Keys from names() are never null, but empty ones are skipped so they
						// never reach the map.
						final String key = replydictNames.get(i).toString();
						if(!TextUtils.isEmpty(key)) {
							List<UserMessage> messages = new ArrayList<UserMessage>();
							// A key whose value is not an array still gets an entry, mapped to an
							// empty list.
							JSONArray replyArray = jsonObject2.optJSONArray(key);
							if(replyArray != null) {
								for(int j = 0; j < replyArray.length(); j ++) {
									JSONObject obj = replyArray.optJSONObject(j);
									UserMessage message = parseJson2Comment(obj, new UserMessage());
									messages.add(message);
								}
							}
							replydict.put(key, messages);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills the given CommentBlog in field order with strict getString; the first missing key
	 * throws, which is caught here, so fields before it are set, later ones keep their prior
	 * values, and the same instance is returned either way.
	 */
	public CommentBlog parseJson2Blog(JSONObject obj, CommentBlog commentBlog) {
		try {
			commentBlog.status = obj.getString("status");
			commentBlog.title = obj.getString("title");
			commentBlog.default_m = obj.getString("default_m");
			commentBlog.show = obj.getString("show");
			commentBlog.subnum = obj.getString("subnum");
			commentBlog.column = obj.getString("column");
			commentBlog.author_name = obj.getString("author_name");
			commentBlog.author_uid = obj.getString("author_uid");
			commentBlog.countmode = obj.getString("countmode");
			commentBlog.base = obj.getString("base");
			commentBlog.url = obj.getString("url");
			commentBlog.groups = obj.getString("groups");
			commentBlog.time = obj.getString("time");
			commentBlog.newsid = obj.getString("newsid");
			commentBlog.author_profile_img = obj.getString("author_profile_img");
			commentBlog.config = obj.getString("config");
			commentBlog.news_mid = obj.getString("news_mid");
			commentBlog.channel = obj.getString("channel");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commentBlog;
	}
	
	/**
	 * A missing key leaves its field null and the other fields are still read.
	 */
	public UserMessage parseJson2Comment(JSONObject obj, UserMessage userMessage) {
		userMessage.comment_imgs = obj.optString("comment_imgs", null);
		userMessage.parent_mid = obj.optString("parent_mid", null);
		userMessage.news_mid_source = obj.optString("news_mid_source", null);
		userMessage.rank = obj.optString("rank", null);
		userMessage.mid = obj.optString("mid", null);
		userMessage.vote = obj.optString("vote", null);
		userMessage.uid = obj.optString("uid", null);
		userMessage.area = obj.optString("area", null);
		userMessage.channel_source = obj.optString("channel_source", null);
		userMessage.content = obj.optString("content", null);
		userMessage.nick = obj.optString("nick", null);
		userMessage.ip = obj.optString("ip", null);
		userMessage.parent_nick = obj.optString("parent_nick", null);
		userMessage.config = obj.optString("config", null);
		userMessage.channel = obj.optString("channel", null);
		userMessage.comment_mid = obj.optString("comment_mid", null);
		userMessage.status = obj.optString("status", null);
		userMessage.newsid_source = obj.optString("newsid_source", null);
		userMessage.parent = obj.optString("parent", null);
		userMessage.parent_profile_img = obj.optString("parent_profile_img", null);
		userMessage.news_mid = obj.optString("news_mid", null);
		userMessage.newsid = obj.optString("newsid", null);
		userMessage.parent_uid = obj.optString("parent_uid", null);
		userMessage.thread_mid = obj.optString("thread_mid", null);
		userMessage.thread = obj.optString("thread", null);
		userMessage.level = obj.optString("level", null);
		userMessage.against = obj.optString("against", null);
		userMessage.usertype = obj.optString("usertype", null);
		userMessage.profile_img = obj.optString("profile_img", null);
		userMessage.time = obj.optString("time", null);
		userMessage.length = obj.optString("length", null);
		userMessage.agree = obj.optString("agree", null);
		// Returns the same instance it was given, so callers can pass a fresh object inline.
		return userMessage;
	}

	@Override
	public DataMsgCommentReplyList obtainUIModel() {
		return this;
	}

}
