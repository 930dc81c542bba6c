/*
 * Models an article detail response that is filled by hand through parse. parse first reads the
 * envelope (code, msg, duration, time_stamp), then copies each field of the nested data object
 * into a flat public field, building KanDianImg and KanDianUserInfo objects along the way. code is
 * numeric here, so getCode and isSucc derive their string form and success test from it. parse
 * appends to the list fields, so it expects a fresh instance; a second call adds the tags and
 * images again.
 */
package com.sina.sinablog.models.jsondata.quality;

import com.sina.sinablog.models.jsondata.BaseJsonData;
import com.sina.sinablog.models.jsondata.Parseable;
import com.sina.sinablog.models.jsonui.quality.KanDianImg;
import com.sina.sinablog.models.jsonui.quality.KanDianUserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataKanDianArticleInfo extends BaseJsonData<DataKanDianArticleInfo> implements Parseable {
    public int code;
    public String msg;
    public long duration;
    /**
     * Keeps the raw nested data object alongside the flattened copies of its fields.
     */
    public JSONObject data;
    public String uid;
    public String article_id;
    public String title;
    public String ctime;
    public String source;
    public String muid;
    public String viewtime;
    public String article_class;
    public String summary;
    /**
     * Holds content as whatever JSON value data.opt returned, so its type varies with the
     * response.
     */
    public Object content;
    public String cmntid;
    public String ch;
    public String article_type;
    public String idx_img;
    public int cre_class;
    public String share_url;
    public int article_pic_cnt;
    public int vip_type;
    /**
     * The lists start empty, so callers can iterate them without null checks even when a key is
     * absent.
     */
    public List<String> tag = new ArrayList<>();
    public List<KanDianImg> article_pic_list = new ArrayList<>();
    public KanDianUserInfo userinfo;
    public List<String> goods = new ArrayList<>();


    @Override
    public String getCode() {
        // Renders the numeric code as text, so a code of 0 becomes "0".
        return String.valueOf(code);
    }

    @Override
    public boolean isSucc() {
        // Success means code is 0. Because optInt in parse also gives 0 when "code" is missing, a
        // response without a code counts as successful.
        return "0".equals(String.valueOf(code));
    }

    @Override
    public DataKanDianArticleInfo obtainUIModel() {
        return this;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                // The opt readers return defaults for missing keys (0, 0L or "") instead of
                // throwing.
                code = jsonObject.optInt("code");
                msg = jsonObject.optString("msg");
                duration = jsonObject.optLong("duration");
                // time_stamp is declared in the base class, not in this file.
                time_stamp = jsonObject.optLong("time_stamp");
                // getJSONObject throws a JSONException when "data" is missing or is not an object.
                // That skips every field below, while the envelope fields already read keep their
                // values.
                data = jsonObject.getJSONObject("data");
                if (data != null) {
                    uid = data.optString("uid");
                    article_id = data.optString("article_id");
                    title = data.optString("title");
                    ctime = data.optString("ctime");
                    source = data.optString("source");
                    muid = data.optString("muid");
                    viewtime = data.optString("viewtime");
                    article_class = data.optString("article_class");
                    summary = data.optString("summary");
                    content = data.opt("content");
                    cmntid = data.optString("cmntid");
                    ch = data.optString("ch");
                    article_type = data.optString("article_type");
                    idx_img = data.optString("idx_img");
                    cre_class = data.optInt("cre_class");
                    share_url = data.optString("share_url");
                    // Each tag entry is cast to String, so a non-string entry throws a
                    // ClassCastException. That exception escapes parse, because only JSONException
                    // is caught.
                    JSONArray tagArray = data.optJSONArray("tag");
                    if (tagArray != null) {
                        for (int i = 0; i < tagArray.length(); i++) {
                            if (tagArray.get(i) != null) {
                                tag.add((String) tagArray.get(i));
                            }
                        }
                    }
                    article_pic_cnt = data.optInt("article_pic_cnt");
                    JSONArray imgs = data.optJSONArray("article_pic_list");
                    if (imgs != null) {
                        for (int i = 0; i < imgs.length(); i++) {
                            // getJSONObject and getString throw when an entry is not an object or
                            // lacks title, img, w or h. The rest of parse, including userinfo and
                            // vip_type, is then skipped. The width and height are kept as strings.
                            JSONObject imgObj = imgs.getJSONObject(i);
                            if (imgObj != null) {
                                KanDianImg kanDianImg = new KanDianImg();
                                kanDianImg.setTitle(imgObj.getString("title"));
                                kanDianImg.setImg(imgObj.getString("img"));
                                kanDianImg.setW(imgObj.getString("w"));
                                kanDianImg.setH(imgObj.getString("h"));
                                article_pic_list.add(kanDianImg);
                            }
                        }
                    }
                    // userinfo stays null when the key is absent; when it is present, each missing
                    // member becomes "".
                    JSONObject userObject = data.optJSONObject("userinfo");
                    if (userObject != null) {
                        userinfo = new KanDianUserInfo();
                        userinfo.setPic(userObject.optString("pic"));
                        userinfo.setName(userObject.optString("name"));
                        userinfo.setUid(userObject.optString("uid"));
                        userinfo.setIntro(userObject.optString("intro"));
                        userinfo.setStatus(userObject.optString("status"));
                        userinfo.setMuid(userObject.optString("muid"));
                    }
                    vip_type = data.optInt("vip_type");
                }
            } catch (JSONException e) {
                // On a failure, the fields set before it keep their values and the rest keep their
                // defaults; the error is only printed.
                e.printStackTrace();
            }
        }
    }
}
