/*
 * Stand-in for the quality-channel ("kandian") endpoints behind the channel cards (which DiscoverHandler
 * lists, one per theme): a channel's introduction with its one module, the module's articles (the
 * theme's articles; one with the seed's "pictures" is a picture article, type 3) paged by page number,
 * subscribing, unsubscribing and checking it, the subscribed channels of a user (newest first for tsort
 * desc), and an article by its link with its pictures; a channel's one vote (the app holds one a channel): its newest
 * open survey of the seed's "surveys" (newest last; each one question with its answers and their counts, and its
 * type and most choices in "others" as the app reads them, unset: single choice), a survey
 * with its totals, and voting.
 * Subscriptions are the seed's "quality_subs", votes cast are kept in "votes".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;

import static stubserver.ApiStubServer.obj;
import static stubserver.ApiStubServer.str;

class QualityHandler implements ApiStubServer.Handler {

    @Override
    public Object answer(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        switch (c.path) {
            case "/api/kandian/get_channel_info.php": return ApiStubServer.ok(info(c, channel(c)));
            case "/api/kandian/get_channel_modular.php": return module(c, channel(c));
            case "/api/kandian/order_channel.php": return subscribe(c, true);
            case "/api/kandian/cancel_order_channel.php": return subscribe(c, false);
            case "/api/kandian/check_order_channel.php":
                return ApiStubServer.ok(obj("is_order", subscribed(c, str(c.login(), "uid"), str(channel(c), "theme_id"))));
            case "/api/kandian/get_order_channel_list.php": return mine(c);
            case "/api/kandian/get_article_info.php": return article(c);
            case "/api/kandian/get_survey_info.php": return ApiStubServer.ok(survey(c, survey(c)));
            case "/api/kandian/cast_vote.php": return vote(c, survey(c));
            default: return null;
        }
    }

    private static JsonObject channel(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject t = c.server.find("themes", "theme_id", c.param("channel_id"));
        if (t == null) throw new ApiStubServer.Refusal("S90001", "博客书不存在");
        return t;
    }

    private static JsonObject survey(ApiStubServer.Call c) throws ApiStubServer.Refusal {
        JsonObject s = c.server.find("surveys", "survey_id", c.param("survey_id"));
        if (s == null) throw new ApiStubServer.Refusal("K_102", "投票不存在");
        return s;
    }

    private static int subscribed(ApiStubServer.Call c, String uid, String id) {
        return c.server.count("quality_subs", "uid", uid, "channel_id", id);
    }

    private static JsonArray tags(JsonObject t) {
        JsonArray tags = new JsonArray();
        tags.add(str(t, "theme_name"));
        return tags;
    }

    /** A QualityDetailIntroduction with one article module (type "0") and the channel's one vote module (type "3"), its newest open survey, else its newest. */
    private static JsonObject info(ApiStubServer.Call c, JsonObject t) {
        JsonArray modular = new JsonArray();
        modular.add(obj("id", str(t, "theme_id"), "type", "0", "title", str(t, "theme_name")));
        JsonObject vote = null;
        for (JsonElement e : c.server.list("surveys")) {
            JsonObject s = e.getAsJsonObject();
            if (str(t, "theme_id").equals(str(s, "channel_id")) && (vote == null || "1".equals(str(s, "status")) || !"1".equals(str(vote, "status")))) vote = s;
        }
        // the app asks for the survey that the module's title names
        if (vote != null) modular.add(obj("id", str(vote, "survey_id"), "type", "3", "title", str(vote, "survey_id")));
        return obj("id", str(t, "theme_id"), "title", str(t, "theme_name"), "summary", str(t, "theme_desc"),
                "field", "quality", "img", str(t, "theme_pic"), "tags", tags(t), "modular", modular,
                "subscribed", subscribed(c, str(c.user(), "uid"), str(t, "theme_id")) > 0);
    }

    /** Page "page" (from 1) of "pagesize" of the channel's articles, newest first. */
    private static JsonObject module(ApiStubServer.Call c, JsonObject t) {
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonElement e : c.server.list("articles")) {
            if (str(t, "theme_id").equals(str(e.getAsJsonObject(), "theme_id"))) all.add(e.getAsJsonObject());
        }
        all.sort((x, y) -> Long.compare(y.get("time").getAsLong(), x.get("time").getAsLong()));
        int size = (int) Math.max(1, c.number("pagesize", 5)), current = (int) Math.max(1, c.number("page", 1));
        JsonArray page = new JsonArray();
        for (JsonObject a : all.subList(Math.min(all.size(), (current - 1) * size), Math.min(all.size(), current * size))) {
            page.add(obj("aid", str(a, "article_id"), "title", str(a, "article_title"), "summary", str(a, "summary"),
                    "url", "http://blog.desktop.example/s/blog_" + str(a, "article_id") + ".html", "ch", "quality",
                    "pic", str(a, "pic_url"), "source", str(c.server.find("users", "uid", str(a, "blog_uid")), "user_nick"),
                    "article_type", pictures(a).size() > 0 ? "3" : "0", "comment_count", c.server.count("comments", "article_id", str(a, "article_id"))));
        }
        return ApiStubServer.ok(obj("id", str(t, "theme_id"), "title", str(t, "theme_name"), "type", "0",
                "total", String.valueOf(all.size()), "current_page", String.valueOf(current), "list", page));
    }

    /** A QualityDetailVote: the question, its answers, their counts and shares (as the app writes them: 57.14, 50), and vote_code 106 once the user voted. */
    private static JsonObject survey(ApiStubServer.Call c, JsonObject s) {
        String id = str(s, "survey_id");
        int total = 0;
        for (JsonElement a : s.getAsJsonArray("answers")) total += a.getAsJsonObject().get("number").getAsInt();
        JsonArray answers = new JsonArray();
        JsonObject counts = new JsonObject();
        for (JsonElement e : s.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            int n = a.get("number").getAsInt();
            answers.add(obj("id", str(a, "id"), "description", str(a, "description")));
            counts.add(str(a, "id"), obj("number", String.valueOf(n), "percent", total == 0 ? 0
                    : new BigDecimal(BigDecimal.valueOf((long) Math.rint(n * 100f / total * 100.0), 2).stripTrailingZeros().toPlainString())));
        }
        JsonArray question = new JsonArray();
        question.add(obj("id", id, "description", str(s, "question"), "others", s.has("others") ? s.get("others") : obj("question_type", "1")));
        JsonObject content = obj("question", question, "answer", obj(id, answers));
        int voted = c.server.count("votes", "survey_id", id, "uid", str(c.user(), "uid"));
        return obj("survey", obj("id", id, "status", str(s, "status"), "title", str(s, "question")), "content", content,
                "total", obj("true", obj("answer", counts)), "vote_code", voted > 0 ? 106 : 0);
    }

    /** Counts the signed-in user's answers (the "answer_ids" of the "vote" JSON), once a survey. */
    private static JsonObject vote(ApiStubServer.Call c, JsonObject s) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String id = str(s, "survey_id");
        if (!"1".equals(str(s, "status"))) throw new ApiStubServer.Refusal("K_111", "投票关闭");
        if (c.server.count("votes", "survey_id", id, "uid", uid) > 0) throw new ApiStubServer.Refusal("K_106", "已投票");
        java.util.List<JsonObject> chosen = new java.util.ArrayList<>();
        JsonArray ids = JsonParser.parseString(c.param("vote")).getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("answer_ids");
        for (JsonElement answerId : ids) {
            for (JsonElement a : s.getAsJsonArray("answers")) {
                if (answerId.getAsString().equals(str(a.getAsJsonObject(), "id"))) chosen.add(a.getAsJsonObject());
            }
        }
        if (chosen.size() != ids.size() || chosen.isEmpty()) throw new ApiStubServer.Refusal("K_103", "投票异常");
        for (JsonObject a : chosen) a.addProperty("number", a.get("number").getAsInt() + 1);
        c.server.list("votes").add(obj("survey_id", id, "uid", uid, "answer_ids", ids));
        return ApiStubServer.ok(null);
    }

    /** A channel article by the link its module gives, in the kandian envelope (code 0 is success), with its time as the reader shows it. */
    private static JsonObject article(ApiStubServer.Call c) {
        JsonObject a = c.server.find("articles", "article_id", c.param("url").replaceAll(".*/blog_(\\w+)\\.html$", "$1"));
        if (a == null) return obj("code", 1, "msg", "文章不存在");
        JsonObject u = c.server.find("users", "uid", str(a, "blog_uid"));
        JsonArray pictures = pictures(a);
        return obj("code", 0, "msg", "", "data", obj("article_id", str(a, "article_id"), "uid", str(a, "blog_uid"),
                "title", str(a, "article_title"), "summary", str(a, "summary"), "content", str(a, "content"),
                "source", str(u, "user_nick"), "ch", c.param("ch"), "cmntid", str(a, "article_id"),
                "ctime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(a.get("time").getAsLong() * 1000)),
                "article_type", pictures.size() > 0 ? "3" : "0", "article_pic_list", pictures, "article_pic_cnt", pictures.size(),
                "share_url", c.param("url"), "userinfo", obj("uid", str(u, "uid"), "name", str(u, "user_nick"), "pic", str(u, "user_pic"))));
    }

    /** A picture article's pictures (title, img, w and h each, as the picture reader reads them), else none. */
    private static JsonArray pictures(JsonObject a) {
        return a.has("pictures") ? a.getAsJsonArray("pictures") : new JsonArray();
    }

    private static JsonObject subscribe(ApiStubServer.Call c, boolean on) throws ApiStubServer.Refusal {
        String uid = str(c.login(), "uid");
        String id = str(channel(c), "theme_id");
        ArticleHandler.remove(c.server.list("quality_subs"), "uid", uid, "channel_id", id);
        if (on) c.server.list("quality_subs").add(obj("uid", uid, "channel_id", id));
        return ApiStubServer.ok(null);
    }

    /** The channels that blog_uid subscribes to, page "mark" (from 1) of "size". */
    private static JsonObject mine(ApiStubServer.Call c) {
        long size = Math.max(1, c.number("size", 10)), skip = (Math.max(1, c.number("mark", 1)) - 1) * size;
        JsonArray list = new JsonArray();
        JsonArray subs = c.server.list("quality_subs");
        boolean desc = "desc".equals(c.param("tsort"));  // newest subscription first
        for (int i = 0; i < subs.size(); i++) {
            JsonObject e = subs.get(desc ? subs.size() - 1 - i : i).getAsJsonObject();
            if (!c.param("blog_uid").equals(str(e, "uid"))) continue;
            JsonObject t = c.server.find("themes", "theme_id", str(e, "channel_id"));
            if (t != null && skip-- <= 0 && list.size() < size) list.add(obj("channel_id", str(t, "theme_id"),
                    "channel_title", str(t, "theme_name"), "channel_img", str(t, "theme_pic"), "channel_type", "0", "channel_tags", tags(t)));
        }
        return ApiStubServer.ok(obj("count", list.size(), "startMark", 0, "endMark", 0, "channel_list", list));
    }
}
