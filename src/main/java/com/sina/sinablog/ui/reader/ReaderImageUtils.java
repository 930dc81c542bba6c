/*
 * Rewrites an article's img tags so the web view first shows a transparent placeholder in a box of
 * known size. Each real URL is kept in the tag's name attribute and in a static list.
 * rewriteImageTags refills that list on each call that finds images, and getImageSrcList returns
 * that same list object. clearImageSrcList empties it, so all callers share one process-wide
 * state.
 */
package com.sina.sinablog.ui.reader;

import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 阅读页图片转换工具
 */
public class ReaderImageUtils {
    /** 透明占位图 */
    public static final String TRANS_GIF_URL = "file:///android_asset/img/trans.gif";
    private static final String DEFAULT_ICON_URL = "http://simg.sinajs.cn/blog/images/icon/jian.gif";

    public static final String WIFI_PLACEHOLDER_NAME = "b-wifi-defimg";
    public static final String ERR_PLACEHOLDER_NAME = "b-err-defimg";
    public static final String FAIL_PLACEHOLDER_NAME = "b-fail-defimg";
    public static final String THREE_G_PLACEHOLDER_NAME = "b-3g-defimg";
    public static final String CLR_PLACEHOLDER_NAME = "b-clr-defimg";
    public static final String NONE_VALUE = "none";

    /**
     * Read once when the class loads, so a later change to BlogApplication.screenWidth is not seen
     * here.
     */
    private static int screenWidth = BlogApplication.screenWidth;
    private static List<String> imageSrcList;

    static {
        imageSrcList = new ArrayList<>();
    }

    /**
     * 改写图片内容/数据为标准值或占位值
     *
     * @param bodyString 文章Html内容
     * @return 修改后的内容
     */
    public static String rewriteImageTags(String bodyString) {
        // The HTML is normalized before parsing; when it contains no img tags, the normalized text
        // is returned instead of the parsed body.
        bodyString = TextUtil.normalizeHtml(bodyString);
        // Parse body html string
        Document doc = Jsoup.parse(bodyString);
        if (doc != null) {
            // 解析imgtags
            Elements imgs = doc.getElementsByTag("img");
            int size = imgs.size();
            if (size > 0) {
                // The list is cleared only when at least one img exists, so a body without images
                // leaves the previous URLs in place.
                imageSrcList.clear();
                for (int i = 0; i < size; i++) {
                    Element img = imgs.get(i);
                    String originSrc = img.attr("src");
                    // Images whose alt is the recommended-posts text are removed entirely and not
                    // recorded.
                    if ("推荐博文".equals(img.attr("alt"))) {
                        img.remove();
                        continue;
                    }
                    // An empty or missing src removes the tag, and a non-empty alt is left behind
                    // as text in its place.
                    if (TextUtils.isEmpty(img.attr("src"))) {
                        // 如果image的src没有或者为空，则用alt标签的值替换
                        if (!TextUtils.isEmpty(img.attr("alt"))) {
                            img.after(img.attr("alt"));
                        }
                        img.remove();
                        continue;
                    }
                    // Only kept images are added, in document order, so the nth list entry matches
                    // the nth placeholder.
                    imageSrcList.add(originSrc);
                    img.attr("src", TRANS_GIF_URL);
                    img.attr("name", originSrc);

                    // Images under that icon path get type b_icon unless a type is already set;
                    // that gives them the 25x25 size below when no dimensions are present.
                    if (originSrc.contains("http://simg.sinajs.cn/blog7style/images/")) {
                        if (TextUtils.isEmpty(img.attr("type"))) {
                            img.attr("type", "b_icon");
                        }
                    }

                    boolean noW = false, noH = false;
                    int imgW = 0, imgH = 0;
                    // 尝试取img标签的宽高，按浮点数解析
                    String strW = img.attr("width");
                    String strH = img.attr("height");
                    if (!TextUtils.isEmpty(strW)) {
                        try {
                            // Parsed as a float and truncated, so "300.7" becomes 300. A value
                            // such as "100%" or "300px" fails to parse and counts as missing.
                            imgW = (int) Float.parseFloat(strW);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            noW = true;
                        }
                    } else {
                        noW = true;
                    }

                    if (!TextUtils.isEmpty(strH)) {
                        try {
                            imgH = (int) Float.parseFloat(strH);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            noH = true;
                        }
                    } else {
                        noH = true;
                    }

                    // With neither dimension, size is marked none and a default box is chosen by
                    // type. face and b_icon get 25x25, vdvideo gets its data-bs-w and data-bs-h
                    // values when present, and anything else gets 320x210.
                    if (noW && noH) {
                        img.attr("size", NONE_VALUE);
                        if ("face".equals(img.attr("type")) ||
                                "b_icon".equals(img.attr("type"))) {
                            img.attr("width", "25");
                            img.attr("height", "25");
                        } else if ("vdvideo".equals(img.attr("type"))) {
                            if (!TextUtils.isEmpty(img.attr("data-bs-w"))) {
                                img.attr("width", img.attr("data-bs-w"));
                            }
                            if (!TextUtils.isEmpty(img.attr("data-bs-h"))) {
                                img.attr("height", img.attr("data-bs-h"));
                            }
                        } else {
                            img.attr("width", "320");
                            img.attr("height", "210");
                        }
                    } else {
                        // 宽或高某一个没值时，按4:3比例补全
                        if (imgW == 0 && imgH != 0) {
                            // Only the height is known (an unparsable width also counts as 0), so
                            // the width is derived at 4:3: height 300 gives width 400.
                            img.attr("size", NONE_VALUE);
                            imgW = imgH * 4 / 3;
                        }

                        // Only the width is known, so height = width * 3 / 4: width 640 gives
                        // height 480. If both sides end up 0, for example width="0" height="0", no
                        // size mark is set and a 0x0 box is written.
                        if (imgH == 0 && imgW != 0) {
                            img.attr("size", NONE_VALUE);
                            imgH = imgW * 3 / 4;
                        }

                        // 设置图片占位大小
                        if (imgW > screenWidth) {
                            // 跨屏宽的，将图标缩小到屏幕宽度
                            imgH = imgH * screenWidth / imgW;
                            // Wider than the screen: the height above was scaled by the same ratio
                            // and the width is capped. For example, 1440x1080 on a 720-wide screen
                            // becomes 720x540, using integer division.
                            img.attr("width", String.valueOf(screenWidth));
                        } else {
                            img.attr("width", String.valueOf(imgW));
                        }
                        img.attr("height", String.valueOf(imgH));
                    }
                }
                // 使用修改后的内容
                bodyString = doc.body().html();
            }
        }
        return bodyString;
    }

    /** 获取所有img标签的原始url列表 */
    public static List<String> getImageSrcList() {
        return imageSrcList;
    }

    /** 清空缓存的图片列表 */
    public static void clearImageSrcList() {
        imageSrcList.clear();
    }

}
