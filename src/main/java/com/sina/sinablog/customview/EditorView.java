/*
 * Implements a rich-text editor as a NestedScrollView around one RelativeLayout that holds a title
 * box, a divider, and a vertical chain of body paragraphs (EditTexts) and image blocks. Order is
 * kept only by each child's RelativeLayout.BELOW rule, which names the id of the view above it, so
 * findViewAbove and findViewBelow act as list links. Every insert, split, merge or delete rewires
 * those rules. Content enters through setHtml, which parses with jsoup into paragraphs and images,
 * and leaves through exportHtml as h1/h3/p and img elements inside a div; formatting is per
 * paragraph (size, colour, bold, italic, underline) plus URLSpan links. The focused EditText is
 * read from the host Activity, so the focused* methods act on whichever box has focus, while
 * applyTheme switches the day and night palettes and text colours are mapped between them on
 * import and export.
 */
package com.sina.sinablog.customview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sina.sinablog.R;
import com.sina.sinablog.customview.dialog.CommonDialog;
import com.sina.sinablog.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Tag;
import org.jsoup.select.Elements;

/**
 * 富文本编辑控件
 */
public class EditorView extends NestedScrollView
{
    /**
     * Paragraph sizes in sp. exportHtml maps 22 to h1, 20 to h3 and 18 to p, and addText maps
     * those tags back, so a paragraph keeps its size through export and re-import when it uses one
     * of these three values.
     */
    private static final int   FONT_SIZE_BIG    = 22;
    private static final int   FONT_SIZE_MEDIUM = 20;
    private static final int   FONT_SIZE_SMALL  = 18;

    /**
     * Tags set with View.setTag to tell the title box from body paragraphs; many checks compare
     * view.getTag().toString() against these, so every EditText placed in parentLayout carries one
     * of them.
     */
    private static final String EDIT_TEXT_TAG_TITLE = "edit_text_tag_title";
    private static final String EDIT_TEXT_TAG_BODY  = "edit_text_tag_body";

    /**
     * [0]:颜色值(日间模式); [1]:颜色值(夜间模式)
     */
    private static final String[][] TEXT_COLORS = {{"#333333", "#808080"},
            {"#c2c2c2", "#333333"},
            {"#eb3535", "#991f1f"},
            {"#f16719", "#a24c1a"},
            {"#23a350", "#187238"},
            {"#3674c2", "#275c9f"},
            {"#6951ba", "#5d48a2"},
    };

    /**
     * 0 selects the day palette and 1 the night palette; exportHtml and addText also read it to
     * convert text colours between the two columns of TEXT_COLORS.
     */
    private int    theme;
    private Context    context;
    /**
     * Id counter: each generated view takes ++VIEW_ID_BASE, so ids start at 2 (the title), grow by
     * one and are not reused within an instance; the BELOW-rule links depend on these ids being
     * distinct.
     */
    private int        VIEW_ID_BASE;
    private int        textColor;
    private int        textHintColor;
    private int        textLinkColor;
    private int        dividerColor;
    /**
     * Alpha given to each image when its block is generated: 1 by day, about 0.67 at night.
     */
    private float      imageAlpha;
    private int        imgDelResId;
    /**
     * Paint flags of a freshly inflated paragraph, captured in init; underline is detected as any
     * difference from this value and removed by restoring it.
     */
    private int        TEXT_PAINT_FLAG_NORMAL;
    private int        mediaUploadProgressColor;
    private int        mediaUploadErrorColor;

    /**
     * Holds the title, divider and every body paragraph and image block; image blocks are
     * recognised throughout as RelativeLayout children, paragraphs as EditText children.
     */
    private RelativeLayout parentLayout;
    private EditorText       editTextTitle;
    private View       divider;
    private EditText   editTextBodyDefault;

    /**
     * All four listeners are optional; every place that calls one checks it for null first.
     */
    private FocusListener focusListener;
    private UploadRestartListener uploadRestartListener;
    private BodyContentChangeListener bodyContentChangeListener;
    private ParagraphTextChangeListener paragraphTextChangeListener;

    public EditorView(Context context)
    {
        super(context);
        // Set before init because init already draws ids for the title, the divider and the
        // default body box.
        VIEW_ID_BASE = 1;
        init(context);
    }

    public EditorView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        VIEW_ID_BASE = 1;
        init(context);
    }

    public EditorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        VIEW_ID_BASE = 1;
        init(context);
    }

    private void init(Context context)
    {
        // The context is later cast to Activity in getCurrentFocusedEditText, so this view needs
        // to be created with an Activity context.
        this.context = context;
        parentLayout = new RelativeLayout(context);
        parentLayout.setClickable(true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentLayout.setLayoutParams(layoutParams);

        // The title is built like a body paragraph (same listeners, watcher and a fresh id) and
        // only then retagged, which is how the focus and text-watcher listeners tell it apart from
        // body boxes.
        editTextTitle = generateEditText();
        editTextTitle.setTag(EDIT_TEXT_TAG_TITLE);
        // With no delete-key listener the title never triggers the paragraph merge done by
        // EditorOnDelKeyListener.
        editTextTitle.setOnDelKeyEventListener(null);
        editTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // generateEditText already created RelativeLayout params; these margins replace its 15dp
        // sides and 18dp bottom with 15dp on all four sides. The title has no BELOW rule, so it
        // sits at the top and findViewAbove returns null for it.
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) editTextTitle.getLayoutParams();
        int padding = DensityUtils.dp2px(context, 15);
        titleParams.bottomMargin = padding;
        titleParams.rightMargin = padding;
        titleParams.topMargin = padding;
        titleParams.leftMargin = padding;
        editTextTitle.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        editTextTitle.setLineSpacing(DensityUtils.dp2px(context, 5), 1.0f);
        editTextTitle.setHint("标题");
        InputFilter[] filters = new InputFilter[1];
        // Caps the title at 28 characters.
        filters[0] = new InputFilter.LengthFilter(28);
        editTextTitle.setFilters(filters);

        divider = new View(context);
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 1));
        dividerParams.bottomMargin = DensityUtils.dp2px(context, 15);
        // Links the divider under the title; the divider is the head from which exportHtml,
        // getFirstParagraphText and getFirstImageUrl walk down the body chain.
        dividerParams.addRule(RelativeLayout.BELOW, editTextTitle.getId());
        divider.setLayoutParams(dividerParams);
        divider.setId(++VIEW_ID_BASE);
        // Uses whatever dividerColor holds at this moment; applyTheme recolours the divider later.
        divider.setBackgroundColor(dividerColor);

        editTextBodyDefault = generateEditText();
        RelativeLayout.LayoutParams childLayoutParams = ((RelativeLayout.LayoutParams) editTextBodyDefault.getLayoutParams());
        // The default body box is the first link after the divider; setHtml removes it when the
        // first imported element is text.
        childLayoutParams.addRule(RelativeLayout.BELOW, divider.getId());
        // Baseline paint flags, read from a fresh paragraph before any styling is applied.
        TEXT_PAINT_FLAG_NORMAL = editTextBodyDefault.getPaintFlags();
        editTextBodyDefault.setHint("正文");

        // Children are added in chain order here, but later insertions are appended to the end of
        // parentLayout, so child index order does not follow visual order; only the BELOW rules
        // do.
        parentLayout.addView(editTextTitle);
        parentLayout.addView(divider);
        parentLayout.addView(editTextBodyDefault);
        addView(parentLayout);
    }

    /**
     * 适配夜间模式
     */
    public void applyTheme(int theme)
    {
        // A value other than 0 or 1 leaves the colour fields as they were, but they are still
        // reapplied below.
        this.theme = theme;
        if (theme == 0)
        {
            textColor = 0xff333333;
            textHintColor = 0xffc2c2c2;
            textLinkColor = 0xff037afe;
            dividerColor = 0xffededed;
            imageAlpha = 1f;
            imgDelResId = R.mipmap.editor_image_delete;
            mediaUploadProgressColor = 0xffffffff;
            mediaUploadErrorColor = 0x7fff4848;
        } else if (theme == 1)
        {
            textColor = 0xff808080;
            textHintColor = 0xff333333;
            textLinkColor = 0xff005abb;
            dividerColor = 0xff262626;
            imageAlpha = 0.6652174f;
            imgDelResId = R.mipmap.editor_image_delete_night;
            mediaUploadProgressColor = 0xccffffff;
            mediaUploadErrorColor = 0x7fa41919;
        }
        // Only EditTexts and the divider are recoloured. Image blocks already present keep their
        // alpha, delete icon and progress colours; the new imageAlpha, imgDelResId and upload
        // colours apply only to images generated afterwards.
        for (int i = 0; i < parentLayout.getChildCount(); i++)
        {
            View view = parentLayout.getChildAt(i);
            if (view instanceof EditText)
            {
                EditText editText = (EditText) view;
                editText.setHintTextColor(textHintColor);
                editText.setTextColor(textColor);
                editText.setLinkTextColor(textLinkColor);
            } else if (view == divider)
            {
                divider.setBackgroundColor(dividerColor);
            }
        }
    }

    /**
     * 正文区域是否有文字内容或图片
     */
    public boolean isBodyNotEmpty()
    {
        // True when any image block exists or any body-tagged EditText holds text; the title is
        // excluded by its tag and the divider by being neither an EditText nor a RelativeLayout.
        for (int i = 0; i < parentLayout.getChildCount(); i++)
        {
            View view = parentLayout.getChildAt(i);
            boolean isBody = view instanceof RelativeLayout || (view instanceof EditText && TextUtils.equals(view.getTag().toString(), EDIT_TEXT_TAG_BODY) && !TextUtils.isEmpty(((EditText) view).getText()));
            if (isBody) return true;
        }
        return false;
    }

    /**
     * 获取标题，去除前后的空白符
     */
    public RelativeLayout getParentLayout()
    {
        // The container whose children form the BELOW-linked chain; code that adds or removes its
        // children has to keep those links consistent.
        return parentLayout;
    }

    public String getEditorTitle()
    {
        // Leading and trailing whitespace is removed from the returned title.
        return editTextTitle.getText().toString().trim();
    }

    /**
     * 填充标题
     *
     * @param title 标题
     */
    public void setEditorTitle(String title)
    {
        editTextTitle.setText(title);
        // Moves the caret to the end of the new title, or to 0 when title is null.
        editTextTitle.setSelection(title != null ? editTextTitle.getText().length() : 0);
    }

    /**
     * 插入图片
     *
     * @param arrPath 图片地址
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void insertImage(String[] arrPath)
    {
        // A null or empty array of paths does nothing.
        if (arrPath == null || arrPath.length == 0) return;
        // Images are chained directly below whichever EditText currently has focus in the
        // Activity.
        EditText editText = getCurrentFocusedEditText();
        if (editText != null && editText instanceof EditText)
        {
            // Clears the placeholder of the box the images follow.
            editText.setHint("");
        }
        // Captured before any insertion, because the new views take over the link under editText
        // and this old successor has to be re-attached after the last image.
        View belowEditText = findViewBelow(editText);

        for (int i = 0; i < arrPath.length; i++)
        {
            // Checked before each image is added, so once the first image is in place the body is
            // no longer empty and onContentFilled fires at most once per call.
            if (bodyContentChangeListener != null && !isBodyNotEmpty())
            {
                bodyContentChangeListener.onContentFilled();
            }
            // Each path yields an image block followed by a fresh empty paragraph, which takes
            // focus so typing continues after the image.
            View imgLayout = generateImageLayout(arrPath[i]);
            EditText et = generateEditText();
            parentLayout.addView(imgLayout);
            parentLayout.addView(et);
            et.requestFocus();
            if (editText != null)
            {
                ((RelativeLayout.LayoutParams) imgLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, editText.getId());
            }
            ((RelativeLayout.LayoutParams) et.getLayoutParams()).addRule(RelativeLayout.BELOW, imgLayout.getId());
            // On the last image the old successor is re-attached. An EditText successor goes
            // straight under the image and the empty box just made is dropped; an image successor
            // goes under the new box. Example: focus in A with paragraph B below and two paths
            // gives A, img1, et1, img2, B, with focus on B.
            if (i == arrPath.length - 1 && belowEditText != null)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) belowEditText.getLayoutParams();
                params.removeRule(RelativeLayout.BELOW);
                if (belowEditText instanceof EditText)
                {
                    params.addRule(RelativeLayout.BELOW, imgLayout.getId());
                    parentLayout.removeView(et);
                    belowEditText.requestFocus();
                } else
                {
                    params.addRule(RelativeLayout.BELOW, et.getId());
                }
            }
            // The next image chains below the paragraph just created.
            editText = et;
        }
    }

    /**
     * 转化为html数据
     *
     * @param isPublish 是否用于发布的标志，true如以发布为目的导出html
     */
    public String exportHtml(boolean isPublish)
    {
        // For publishing, null means there is neither text nor image, and an empty string means
        // some image is not uploaded yet; checkImageUpload has then put those images in the error
        // state.
        if (isPublish)
        {
            if (!checkContentValid())
            {
                return null;
            } else if (!checkImageUpload())
            {
                return "";
            }
        }

        // Root div collecting one element per non-empty paragraph or image, in visual order.
        Element divElement = new Element(Tag.valueOf("div"), "");
        View view = divider;
        // Walks the chain down from the divider, so the title is never exported and only views
        // reachable through BELOW links appear.
        while ((view = findViewBelow(view)) != null)
        {
            Element targetElement = null;
            if (view instanceof EditText && TextUtils.equals(view.getTag().toString(), EDIT_TEXT_TAG_BODY))
            {
                EditText editText = (EditText) view;
                // Empty paragraphs produce no element; the loop condition still advances view to
                // the next link.
                if (TextUtils.isEmpty(editText.getText())) continue;
                int fontSize = getTextSize(editText);
                // Chooses the block tag from the paragraph's size in sp.
                switch (fontSize)
                {
                    case FONT_SIZE_BIG:
                        targetElement = new Element(Tag.valueOf("h1"), "");
                        break;
                    case FONT_SIZE_MEDIUM:
                        targetElement = new Element(Tag.valueOf("h3"), "");
                        break;
                    case FONT_SIZE_SMALL:
                        targetElement = new Element(Tag.valueOf("p"), "");
                        break;
                }
                String textColor = getTextColor(editText);
                // Night colours are written as their day partners, so exported HTML always uses
                // the day palette; for example a night red #991f1f is written as #eb3535. Colours
                // not in the table pass through unchanged.
                if (theme == 1)
                {
                    for (String[] colorChangeUnit : TEXT_COLORS)
                    {
                        if (TextUtils.equals(textColor, colorChangeUnit[1]))
                        {
                            textColor = colorChangeUnit[0];
                            break;
                        }
                    }
                }
                targetElement.attr("style", "color:" + textColor);

                // Bold, italic and underline nest in that fixed order, each inside the previous
                // one: a bold, underlined size-22 paragraph becomes h1 > b > u > text, with the
                // text and links placed in the innermost element.
                List<Element> styledTagElement = new ArrayList<>();
                if (isTextBold(editText)) styledTagElement.add(new Element(Tag.valueOf("b"), ""));
                if (isTextItalic(editText)) styledTagElement.add(new Element(Tag.valueOf("i"), ""));
                if (isTextUnderLine(editText)) styledTagElement.add(new Element(Tag.valueOf("u"), ""));
                if (styledTagElement.size() > 0)
                {
                    Element parent = styledTagElement.get(0);
                    Element target = parent;
                    for (int i = 1; i < styledTagElement.size(); i++)
                    {
                        Element child = styledTagElement.get(i);
                        target.appendChild(child);
                        target = child;
                    }
                    addText2Element(target, editText);
                    targetElement.appendChild(parent);
                } else
                {
                    addText2Element(targetElement, editText);
                }
            } else if (view instanceof RelativeLayout)
            {
                // Images export as a p wrapping an img whose src is the block's second tag: the
                // local path at first, or the URL set later by setImageUrl.
                targetElement = new Element(Tag.valueOf("p"), "");
                Element imgElement = new Element(Tag.valueOf("img"), "");
                imgElement.attr("src", view.getTag(R.id.tag_second).toString());
                targetElement.appendChild(imgElement);
            }
            if (targetElement != null) divElement.appendChild(targetElement);
        }
        // Outer HTML of the div, the same structure setHtml reads back.
        return divElement.toString();
    }

    private void addText2Element(Element element, EditText editText)
    {
        // Copies the paragraph text into element, turning each URLSpan into an a element with
        // target _blank and keeping text between links as plain text nodes. readIndex counts how
        // much text has been written; for "see link here" with a span over 4..8 the output is "see
        // ", an a containing "link", then " here".
        int readIndex = 0;
        Editable text = editText.getText();
        URLSpan[] urlSpans = text.getSpans(0, text.toString().length(), URLSpan.class);
        for (URLSpan span : urlSpans)
        {
            // Text before a link is written only when the span starts at or after the part already
            // consumed.
            if (text.getSpanStart(span) >= readIndex && readIndex >= 0)
            {
                CharSequence txt = text.subSequence(readIndex, text.getSpanStart(span));
                element.appendText(txt.toString());
            }
            Element a = new Element(Tag.valueOf("a"), "");
            a.attr("href", span.getURL());
            a.attr("target", "_blank");
            if (text.getSpanEnd(span) >= text.getSpanStart(span) && text.getSpanStart(span) >= 0)
            {
                // The assignment inside the call moves readIndex to the span end, so the next gap
                // and the trailing text start after this link.
                a.appendText(text.subSequence(text.getSpanStart(span), readIndex = text.getSpanEnd(span)).toString());
                element.appendChild(a);
            }
        }
        // Appends whatever follows the last link, or the whole text when there are no links.
        element.appendText(text.toString().substring(readIndex));
    }

    /**
     * 解析html字符串
     *
     * @param htmlStr html字符串
     */
    public void setHtml(String htmlStr)
    {
        // Imported content goes below the default body box, so its placeholder is cleared first.
        editTextBodyDefault.setHint("");
        // belowViewId is the id the next imported view is anchored to; addImage and addText each
        // return their own id to continue the chain.
        int belowViewId = editTextBodyDefault.getId();
        Document document = Jsoup.parse(htmlStr);
        // Only the children of the first div in document order are imported; without any div
        // nothing is added.
        Elements element = document.select("div");
        if (element != null && element.size() > 0)
        {
            Element divElement = element.first();
            ArrayList<Element> arrElement = divElement.children();
            for (int i = 0; i < arrElement.size(); i++)
            {
                Element ele = arrElement.get(i);
                // An exception while importing one child, such as a colour string Color.parseColor
                // rejects, is swallowed and that child is skipped; the chain continues from the
                // last view that was added.
                try
                {
                    // A child that contains an img anywhere is treated as an image block.
                    int size = ele.getElementsByTag("img").size();
                    if (size > 0)
                    {
                        belowViewId = addImage(ele, belowViewId);
                        // Fired for every imported child, not only on the first change from empty.
                        if (bodyContentChangeListener != null)
                        {
                            bodyContentChangeListener.onContentFilled();
                        }
                        // A trailing image gets an empty paragraph below it so there is a box to
                        // type into after it.
                        if (i == arrElement.size() - 1)
                        {
                            EditText et = generateEditText();
                            parentLayout.addView(et);
                            ((RelativeLayout.LayoutParams) et.getLayoutParams()).addRule(RelativeLayout.BELOW, belowViewId);
                        }
                    } else
                    {
                        // If the first child is text, the empty default box is dropped and the
                        // text anchors directly under the divider; if the first child is an image,
                        // the empty default box stays above it.
                        if (i == 0)
                        {
                            parentLayout.removeView(editTextBodyDefault);
                            belowViewId = divider.getId();
                        }
                        belowViewId = addText(ele, belowViewId);
                        // The new paragraph was filled before it joined parentLayout, so its own
                        // watcher saw no change in body emptiness; this call reports the content
                        // instead.
                        if (bodyContentChangeListener != null)
                        {
                            bodyContentChangeListener.onContentFilled();
                        }
                    }
                } catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * 更新新的图片布局中的内容
     * @param tag 图片标记
     * @param progress 进度，-2为错误状态
     */
    public void updateImageUploadProgress(String tag, float progress)
    {
        // Sets the progress of each image whose progress view is tagged with tag. That tag is the
        // path given at creation and setImageUrl never changes it, so callers keep matching by the
        // original path after the URL is replaced; -2 is the error value the progress view's click
        // handler checks before asking for a re-upload.
        for (int i = 0; i < parentLayout.getChildCount(); i++)
        {
            View view = parentLayout.getChildAt(i);
            if (view instanceof RelativeLayout)
            {
                MediaUploadProgressView progressView = (MediaUploadProgressView) view.getTag(R.id.tag_first);
                if (TextUtils.equals(progressView.getTag().toString(), tag))
                {
                    progressView.setProgress(progress);
                }
            }
        }
    }

    /**
     * 为标记匹配的图片设置新的地址
     */
    public void setImageUrl(String oldUrl, String newUrl)
    {
        for (int i = 0; i < parentLayout.getChildCount(); i++)
        {
            View view = parentLayout.getChildAt(i);
            if (view instanceof RelativeLayout)
            {
                MediaUploadProgressView progressView = (MediaUploadProgressView) view.getTag(R.id.tag_first);
                // Matches by the original path held on the progress view and replaces only the
                // block's second tag, which exportHtml writes as src and checkImageUpload tests
                // for an http prefix.
                if (TextUtils.equals(progressView.getTag().toString(), oldUrl))
                {
                    ((RelativeLayout) view).setTag(R.id.tag_second, newUrl);
                }
            }
        }
    }

    /**
     * 获取首段文字
     */
    public String getFirstParagraphText()
    {
        View target = divider;
        // Walks down from the divider to the first EditText, skipping images; that paragraph's
        // trimmed text is returned even when empty, and an empty string when the chain has no
        // paragraph.
        while (target != null && !(target instanceof EditText))
            target = findViewBelow(target);
        if (target != null && target instanceof EditText)
        {
            return ((EditText) target).getText().toString().trim();
        }
        return "";
    }

    /**
     * 获取首图地址
     */
    public String getFirstImageUrl()
    {
        View target = divider;
        // Same walk, stopping at the first image block; returns its second tag, which is a local
        // path until setImageUrl has replaced it.
        while (target != null && !(target instanceof RelativeLayout))
            target = findViewBelow(target);
        if (target != null && target instanceof RelativeLayout)
        {
            return target.getTag(R.id.tag_second).toString();
        }
        return "";
    }

    /**
     * 按换行符将粘贴的文本拆分为多个段落
     *
     * @param text 文本内容，有换行符的
     */
    public void setLineBreaksPaste(String text)
    {
        // Lines become whole paragraphs after the focused box rather than being inserted at the
        // caret; nothing happens when no EditText has focus.
        EditText et = getCurrentFocusedEditText();
        if (et != null)
        {
            et.setHint("");
            View belowView = findViewBelow(et);
            int id = et.getId();
            // String.split drops trailing empty strings, so a final newline adds no empty
            // paragraph, while blank lines in the middle become empty paragraphs.
            String[] arrText = text.split("\n");
            for (int i = 0; i < arrText.length; i++)
            {
                // Only an empty focused box takes the first line itself; otherwise every line, the
                // first included, becomes a new paragraph. Example: "a\nb\nc" pasted into empty X
                // with Y below gives X holding a, then boxes b and c, then Y.
                if (i == 0 && TextUtils.isEmpty(et.getText()))
                {
                    et.setText(arrText[i]);
                } else
                {
                    id = addPasteText(arrText[i], id);
                }
            }
            // The former successor is anchored under the last added paragraph; addRule overwrites
            // its previous BELOW anchor.
            if (belowView != null)
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) belowView.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, id);
            }
        }
    }

    /**
     * 正文内容是否包含图片标志
     */
    public boolean containsImages()
    {
        // Any RelativeLayout child of parentLayout, that is, any image block, makes this true.
        for (int i = 0; i < parentLayout.getChildCount(); i++)
        {
            if (parentLayout.getChildAt(i) instanceof RelativeLayout) return true;
        }
        return false;
    }

    /**
     * 将焦点移至最后一个段落编辑框并弹出软键盘
     */
    public void bodyFocused()
    {
        // Follows the chain from the focused box to its last view and focuses that view only if it
        // is a paragraph; when nothing is focused or the chain ends in an image, nothing changes.
        EditText focusedEditText = getCurrentFocusedEditText();
        if (focusedEditText != null)
        {
            View targetView = focusedEditText;
            View temp = targetView;
            do {
                temp = findViewBelow(temp);
                if (temp != null) targetView = temp;
            } while (temp != null);
            if (targetView != null && targetView instanceof EditText)
            {
                targetView.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED asks the input method to open the soft keyboard even though no user
                // action requested it.
                imm.showSoftInput(targetView, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * 设置正文编辑框开始编辑的监听
     */
    public void setFocusedListener(FocusListener focusedListener)
    {
        this.focusListener = focusedListener;
    }

    /**
     * 设置重新上传事件
     */
    public void setUploadRestartListener(UploadRestartListener listener)
    {
        this.uploadRestartListener = listener;
    }

    /**
     * 设置正文从填充到空或从空到填充状态的监听
     */
    public void setBodyContentChangeListener(BodyContentChangeListener listener)
    {
        this.bodyContentChangeListener = listener;
    }

    /**
     * 获取当前获焦的段落编辑框
     */
    public EditText getCurrentFocusedEditText()
    {
        // Asks the host Activity for its focused view, so the result can be any focused EditText
        // in that Activity, the title included; null when focus is on something else or nowhere.
        View view = ((Activity) context).getCurrentFocus();
        if (view != null && view instanceof EditText)
            return (EditText) view;
        return null;
    }

    /**
     * 当前获焦段落的文字大小
     *
     * @return sp
     */
    public int getFocusedTextSize()
    {
        EditText editText = getCurrentFocusedEditText();
        // Returns 0 when no EditText has focus.
        return getTextSize(editText);
    }

    /**
     * 当前获焦段落的字体颜色(格式'#ffffff')
     */
    public String getFocusedTextColor()
    {
        EditText editText = getCurrentFocusedEditText();
        // Returns a lowercase #rrggbb string, or null when no EditText has focus.
        return getTextColor(editText);
    }

    /**
     * 设置当前获焦段落的文字大小
     *
     * @param size sp
     */
    public void focusedTextSize(int size)
    {
        EditText editText = getCurrentFocusedEditText();
        // Size is in sp and covers the whole paragraph; the call is ignored when nothing has
        // focus.
        textSize(editText, size);
    }

    /**
     * 设置当前获焦段落的字体颜色
     */
    public void focusedTextColor(int color)
    {
        EditText editText = getCurrentFocusedEditText();
        // The colour applies to the whole paragraph, not to a selected range.
        textColor(editText, color);
    }

    /**
     * 设置当前获焦段落文字加粗
     */
    public void focusedTextBold()
    {
        EditText editText = getCurrentFocusedEditText();
        // Bold applies to the whole paragraph and keeps any italic style.
        textBold(editText);
    }

    /**
     * 移除当前获焦段落文字加粗
     */
    public void focusedTextRemoveBold()
    {
        EditText editText = getCurrentFocusedEditText();
        // Removes bold while keeping italic.
        textRemoveBold(editText);
    }

    /**
     * 判断当前获焦段落文字是否加粗
     *
     * @return 是否加粗
     */
    public boolean isFocusedTextBold()
    {
        EditText editText = getCurrentFocusedEditText();
        return isTextBold(editText);
    }

    /**
     * 设置当前获焦段落文字斜体
     */
    public void focusedTextItalic()
    {
        EditText editText = getCurrentFocusedEditText();
        textItalic(editText);
    }

    /**
     * 移除当前获焦段落文字斜体
     */
    public void focusedTextRemoveItalic()
    {
        EditText editText = getCurrentFocusedEditText();
        if (editText != null)
        {
            Typeface tf = editText.getTypeface();
            // Keeps bold while removing italic; a null family passed to setTypeface falls back to
            // the default family.
            boolean isBold = tf != null && editText.getTypeface().isBold();
            int style = isBold ? Typeface.BOLD : Typeface.NORMAL;
            editText.setTypeface(null, style);
        }
    }

    /**
     * 判断当前获焦段落文字是否斜体
     *
     * @return 是否斜体
     */
    public boolean isFocusedTextItalic()
    {
        EditText editText = getCurrentFocusedEditText();
        return isTextItalic(editText);
    }

    /**
     * 设置当前获焦段落文字下划线
     */
    public void focusedTextUnderLine()
    {
        EditText editText = getCurrentFocusedEditText();
        textUnderLine(editText);
    }

    /**
     * 移除当前获焦段落文字下划线
     */
    public void focusedTextRemoveUnderLine()
    {
        EditText editText = getCurrentFocusedEditText();
        if (editText != null)
        {
            // Restores the baseline flags captured in init, which clears underline together with
            // any other flag change.
            editText.setPaintFlags(TEXT_PAINT_FLAG_NORMAL);
        }
    }

    /**
     * 判断当前获焦段落文字是否有下划线
     *
     * @return 是否有下划线
     */
    public boolean isFocusedTextUnderLine()
    {
        EditText editText = getCurrentFocusedEditText();
        return isTextUnderLine(editText);
    }

    /**
     * 获取当前获焦位置的链接数据,如果没有链接数据,则返回索引值为0、1,长度为2的空数组
     */
    public String[] getFocusedHyperLink()
    {
        EditText editText = getCurrentFocusedEditText();
        if (editText != null)
        {
            // The caret has to lie strictly inside a link: with a span over 4..8, offsets 5 to 7
            // match but 4 and 8 do not. The result is {url, linked text}.
            int cursorIndex = editText.getSelectionStart();
            Editable text = editText.getText();
            URLSpan[] spans = text.getSpans(0, text.toString().length(), URLSpan.class);
            for (URLSpan span : spans)
            {
                int startIndex = text.getSpanStart(span);
                int endIndex = text.getSpanEnd(span);
                if (cursorIndex > startIndex && cursorIndex < endIndex)
                {
                    return new String[]{span.getURL(), text.subSequence(startIndex, endIndex).toString()};
                }
            }
        }
        return new String[]{"", ""};
    }

    /**
     * 给cursor位置添加超链接数据,如果cursor位置有一段，并且这一段上已经覆盖了超链接，便修改这一段数据
     */
    public void focusedTextHyperlink(String hyperlinkUrl, String selectedText)
    {
        EditText editText = getCurrentFocusedEditText();
        if (editText != null)
        {
            // Only the selection start is used; a selected range is not replaced.
            int cursorIndex = editText.getSelectionStart();
            Editable text = editText.getText();
            int length = text.toString().length();
            URLSpan[] urlSpans = text.getSpans(0, length, URLSpan.class);
            boolean isExist = false;
            for (URLSpan span : urlSpans)
            {
                int startIndex = text.getSpanStart(span);
                int endIndex = text.getSpanEnd(span);
                // Same strictly-inside test as getFocusedHyperLink, so a caret at a link edge
                // inserts a new link instead of editing the existing one.
                if (cursorIndex > startIndex && cursorIndex < endIndex)
                {
                    isExist = true;
                    text.removeSpan(span);
                    // Replaces the linked text and spans the new text. Example: a span over 4..8
                    // holding "link" replaced by "website" now covers 4..11, and the caret goes to
                    // the old end 8, clamped to the new length if the text got shorter.
                    text.replace(startIndex, endIndex, selectedText);
                    text.setSpan(new URLSpan(hyperlinkUrl), startIndex, startIndex + selectedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editText.setSelection(endIndex > text.length() ? text.length() : endIndex);
                    break;
                }
            }
            if (!isExist)
            {
                // Inserts the text at the caret and links exactly that range; EXCLUSIVE_EXCLUSIVE
                // keeps later typing at either edge outside the link.
                text.insert(cursorIndex, selectedText);
                text.setSpan(new URLSpan(hyperlinkUrl), cursorIndex, cursorIndex + selectedText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 生成段落编辑框
     */
    private EditorText generateEditText()
    {
        // Creates a detached paragraph with a fresh id, the body tag, every editor listener and
        // the current theme colours; callers add it to parentLayout and give it a BELOW rule,
        // otherwise it is outside the chain.
        EditorText editText = (EditorText) FrameLayout.inflate(context, R.layout.editor_view_edit_text, null);
        editText.setParentEditorView(this);
        editText.setTag(EDIT_TEXT_TAG_BODY);
        editText.setId(++VIEW_ID_BASE);
        editText.setOnEditorActionListener(new EditorOnEditorActionListener());
        editText.setOnDelKeyEventListener(new EditorOnDelKeyListener());
        editText.setOnFocusChangeListener(new EditorOnFocusChangeListener());
        editText.addTextChangedListener(new EditorTextWatcher(editText));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtils.dp2px(context, 15);
        params.rightMargin = params.leftMargin;
        // Sets the 18dp gap below each block, next to the 15dp side margins.
        params.bottomMargin = DensityUtils.dp2px(context, 15 + 3);
        editText.setLayoutParams(params);
        // IME_ACTION_NEXT is one of the action ids EditorOnEditorActionListener treats as a
        // request to split the paragraph.
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setHorizontallyScrolling(false);
        editText.setSingleLine(false);
        editText.setTextColor(textColor);
        editText.setHintTextColor(textHintColor);
        editText.setLinkTextColor(textLinkColor);
        return editText;
    }

    private View generateImageLayout(String path)
    {
        // Builds one image block: the inflated layout with a new id, the picture loaded by Glide,
        // an upload progress view and a delete button. The block's first tag holds the progress
        // view and its second tag the image path, later swapped for the uploaded URL.
        View rootView = FrameLayout.inflate(context, R.layout.editor_view_image_layout, null);
        rootView.setId(++VIEW_ID_BASE);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
        imageView.setAlpha(imageAlpha);
        // Strings starting with http load as URLs; anything else is opened as a local file.
        if (path != null && path.startsWith("http"))
        {
            loadImageByGlide(path, imageView);
        } else {
            loadImageByGlide(new File(path), imageView);
        }
        MediaUploadProgressView progress = (MediaUploadProgressView) rootView.findViewById(R.id.progress);
        progress.setProgressColor(mediaUploadProgressColor);
        progress.setErrorBackgroundColor(mediaUploadErrorColor);
        // The path stays the progress view's key for updateImageUploadProgress, setImageUrl and
        // re-upload requests.
        progress.setTag(path);
        progress.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Taps act only in the error state (-2); the listener then receives the original
                // path to restart that upload.
                if (progress.getProgress() == -2f)
                {
                    if (uploadRestartListener != null && progress.getTag() != null)
                    {
                        uploadRestartListener.onRestartUpload(progress.getTag().toString());
                    }
                }
            }
        });
        ImageView delete = (ImageView) rootView.findViewById(R.id.delete);
        delete.setImageResource(imgDelResId);
        // The delete button opens a confirmation dialog before the block is removed.
        delete.setOnClickListener(new DeleteOnClickListener());
        // exportHtml, checkImageUpload, getFirstImageUrl and setImageUrl all reach the image data
        // through these two tags.
        rootView.setTag(R.id.tag_first, progress);
        rootView.setTag(R.id.tag_second, path);
        return rootView;
    }

    /**
     * 将图片添加到parentLayout中
     */
    private int addImage(Element imgElement, int parentId)
    {
        // imgElement is the wrapper, a p in exported HTML, and its first child is read as the img,
        // so <p><img src="x"></p> yields x. The new block's id is returned so the next import
        // chains below it.
        String imgUrl = imgElement.child(0).attr("src");
        View rootView = generateImageLayout(imgUrl);
        parentLayout.addView(rootView);
        ((RelativeLayout.LayoutParams) rootView.getLayoutParams()).addRule(RelativeLayout.BELOW, parentId);
        return rootView.getId();
    }

    /**
     * 添加文字item
     */
    private int addText(Element element, int parentId)
    {
        // Rebuilds one paragraph from an imported block element: size from its tag, colour from
        // its style, bold, italic and underline from nested b, i and u, and links from a elements.
        String text = "";
        EditText editText = generateEditText();
        // Tags other than h1, h3 and p keep the inflated layout's default size.
        switch (element.tagName())
        {
            case "h1":
                textSize(editText, FONT_SIZE_BIG);
                break;
            case "h3":
                textSize(editText, FONT_SIZE_MEDIUM);
                break;
            case "p":
                textSize(editText, FONT_SIZE_SMALL);
                break;
        }
        // Used when the style names no colour; it equals the day default text colour in
        // TEXT_COLORS.
        String colorStrExceptSharp = "#333333";
        String style = element.attr("style");
        if (style != null && style.contains("color"))
        {
            // Takes what follows the first colon, so "color:#eb3535;" becomes "#eb3535" after
            // trimming and dropping the semicolon.
            colorStrExceptSharp = style.split(":")[1].trim();
            if (colorStrExceptSharp.endsWith(";"))
            {
                colorStrExceptSharp = colorStrExceptSharp.substring(0, colorStrExceptSharp.length() - 1);
            }
        }
        // In the night theme a day colour is mapped to its night partner, for example #eb3535 to
        // #991f1f, the reverse of what exportHtml does.
        if (theme == 1)
        {
            for (String[] colorChangeUnit : TEXT_COLORS)
            {
                if (TextUtils.equals(colorStrExceptSharp, colorChangeUnit[0]))
                {
                    colorStrExceptSharp = colorChangeUnit[1];
                    break;
                }
            }
        }
        // Color.parseColor throws on strings it cannot read; setHtml catches that and skips the
        // paragraph.
        int colorInt = Color.parseColor(colorStrExceptSharp);
        textColor(editText, colorInt);
        // tagName("p") renames the element itself to p before it is serialised, so Html.fromHtml
        // always receives a paragraph.
        text = element.tagName("p").toString();
        // Styles are paragraph-wide: any b, i or u inside makes the whole box bold, italic or
        // underlined, and those tags are stripped from the HTML so only text and links remain.
        if (element.getElementsByTag("b").size() > 0)
        {
            textBold(editText);
            text = text.replaceAll("<b>", "").replaceAll("</b>", "");
        }
        if (element.getElementsByTag("i").size() > 0)
        {
            textItalic(editText);
            text = text.replaceAll("<i>", "").replaceAll("</i>", "");
        }
        if (element.getElementsByTag("u").size() > 0)
        {
            textUnderLine(editText);
            text = text.replaceAll("<u>", "").replaceAll("</u>", "");
        }
        SpannableStringBuilder ssb;
        // ssb and editable refer to the same builder, so the trimming below also changes the text
        // the link spans are read from.
        ssb = new SpannableStringBuilder(Html.fromHtml(text));
        Editable editable = ssb;
        // While the text ends with a newline, each pass deletes its last two characters; for
        // example "hello\n\n" becomes "hello".
        while (editable.length() > 0 && TextUtils.equals(editable.subSequence(editable.length() - 1, editable.length()), "\n"))
        {
            editable = editable.replace(editable.length() - 2, editable.length(), "");
        }
        // Only URLSpans are copied onto a plain-text builder; every other span Html.fromHtml
        // produced is dropped, as styling is carried by the EditText itself.
        URLSpan[] spans = ssb.getSpans(0, ssb.toString().length(), URLSpan.class);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(ssb.toString());
        for (URLSpan span : spans)
        {
            int start = ssb.getSpanStart(span);
            int end = ssb.getSpanEnd(span);
            spannableStringBuilder.setSpan(new URLSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        editText.setText(spannableStringBuilder);
        // Anchored under parentId, and its id is returned so setHtml can link the next imported
        // view.
        parentLayout.addView(editText);
        ((RelativeLayout.LayoutParams) editText.getLayoutParams()).addRule(RelativeLayout.BELOW, parentId);

        return editText.getId();
    }

    /**
     * 添加文本粘贴后拆段段落，文字内容为粘贴文字每行内容
     */
    private int addPasteText(String text, int parentId)
    {
        // Each pasted line is plain text with the new box's default formatting, anchored under
        // parentId.
        EditText editText = generateEditText();
        parentLayout.addView(editText);
        editText.setText(text);
        ((RelativeLayout.LayoutParams) editText.getLayoutParams()).addRule(RelativeLayout.BELOW, parentId);
        return editText.getId();
    }

    /**
     * 查找前一个item View
     *
     * @param view 当前view
     * @return 前一个view
     */
    private View findViewAbove(View view)
    {
        if (view != null)
        {
            // A view's predecessor is the id in its BELOW rule; 0 means no rule, as for the title,
            // and gives null.
            int[] rules = ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules();
            int id = rules[RelativeLayout.BELOW];
            if (id != 0) return findViewById(id);
        }
        return null;
    }

    /**
     * 查找后一个item View
     *
     * @param view 目标view
     * @return: 后一个view
     */
    private View findViewBelow(View view)
    {
        if (view != null)
        {
            // Linear scan for the child whose BELOW rule names this view's id; the first match
            // wins, so the chain relies on at most one child being anchored to each view.
            for (int i = 0; i < parentLayout.getChildCount(); i++)
            {
                View child = parentLayout.getChildAt(i);
                int relativeParentId = ((RelativeLayout.LayoutParams) child.getLayoutParams()).getRules()[RelativeLayout.BELOW];
                if (relativeParentId == view.getId()) return child;
            }
        }
        return null;
    }

    /**
     * 获取当前字体的大小
     * @param editText 编辑框
     * @return 字体大小 sp
     */
    private int getTextSize(EditText editText)
    {
        if (editText != null)
        {
            // Converts the pixel size back to sp through DensityUtils so it can be compared with
            // FONT_SIZE_BIG, FONT_SIZE_MEDIUM and FONT_SIZE_SMALL.
            return DensityUtils.px2sp(context, editText.getTextSize());
        } else return 0;
    }

    /**
     * 获取当前文字颜色 '#ffffff'
     * @param editText 编辑框
     */
    private String getTextColor(EditText editText)
    {
        if (editText != null)
        {
            // Drops alpha and prints six lowercase hex digits, so 0xff991f1f gives "#991f1f",
            // matching the lowercase entries in TEXT_COLORS.
            return String.format("#%06x", editText.getCurrentTextColor() & 0xffffff);
        } else return null;
    }

    /**
     * 文字大小,
     * @param editText 编辑框
     * @param size 目标字体大小 sp
     */
    private void textSize(EditText editText, int size)
    {
        if (editText != null)
        {
            // Applied in sp, the unit getTextSize converts back to.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * 文字颜色,
     * @param editText 编辑框
     * @param color    目标字体颜色
     */
    private void textColor(EditText editText, int color)
    {
        if (editText != null)
        {
            editText.setTextColor(color);
        }
    }

    /**
     * 文字加粗,
     * @param editText 编辑框
     */
    private void textBold(EditText editText)
    {
        if (editText != null)
        {
            // Keeps italic when adding bold; a null family passed to setTypeface uses the default
            // family, so a custom family such as the title's is replaced.
            Typeface tf = editText.getTypeface();
            boolean isItalic = tf != null && editText.getTypeface().isItalic();
            int style = isItalic ? Typeface.BOLD_ITALIC : Typeface.BOLD;
            editText.setTypeface(null, style);
        }
    }

    /**
     * 移除文字加粗,
     * @param editText 编辑框
     */
    private void textRemoveBold(EditText editText)
    {
        if (editText != null)
        {
            Typeface tf = editText.getTypeface();
            boolean isItalic = tf != null && editText.getTypeface().isItalic();
            int style = isItalic ? Typeface.ITALIC : Typeface.NORMAL;
            editText.setTypeface(null, style);
        }
    }

    /**
     * 判断文字是否加粗,
     * @param editText 编辑框
     * @return 是否加粗
     */
    private boolean isTextBold(EditText editText)
    {
        // Reads the style from the paragraph's Typeface; a null Typeface counts as not bold.
        if (editText != null && editText.getTypeface() != null && editText.getTypeface().isBold())
        {
            return true;
        }
        return false;
    }

    /**
     * 文字斜体,
     * @param editText 编辑框
     */
    private void textItalic(EditText editText)
    {
        if (editText != null)
        {
            Typeface tf = editText.getTypeface();
            boolean isBold = tf != null && editText.getTypeface().isBold();
            int style = isBold ? Typeface.BOLD_ITALIC : Typeface.ITALIC;
            editText.setTypeface(null, style);
        }
    }

    /**
     * 判断文字是否斜体,
     * @param editText 编辑框
     * @return 是否斜体
     */
    private boolean isTextItalic(EditText editText)
    {
        if (editText != null && editText.getTypeface() != null && editText.getTypeface().isItalic())
        {
            return true;
        }
        return false;
    }

    /**
     * 文字下划线,
     * @param editText 编辑框
     */
    private void textUnderLine(EditText editText)
    {
        if (editText != null)
        {
            // ORs in the underline flag and keeps the other paint flags.
            editText.setPaintFlags(editText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }

    /**
     * 判断文字是否有下划线
     * @param editText 编辑框
     * @return 是否有下划线
     */
    private boolean isTextUnderLine(EditText editText)
    {
        // Any difference from the baseline flags counts as underlined, not only the underline bit.
        if (editText != null && editText.getPaintFlags() != TEXT_PAINT_FLAG_NORMAL)
        {
            return true;
        }
        return false;
    }

    /**
     * 检测正文是否有内容（文字或图片）
     */
    private boolean checkContentValid()
    {
        // Same test as isBodyNotEmpty: the first non-empty body paragraph or any image block makes
        // the content valid.
        for (int i = 0; i < parentLayout.getChildCount(); i++)
        {
            View view = parentLayout.getChildAt(i);
            if (view instanceof EditText && TextUtils.equals(view.getTag().toString(), EDIT_TEXT_TAG_BODY))
            {
                if (!TextUtils.isEmpty(((EditText) view).getText()))
                {
                    return true;
                }
            } else if (view instanceof RelativeLayout) {
                return true;
            }
        }
        return false;
    }

    /**
     * 文字段落编辑变化监听
     */
    public void setParagraphTextChangeListener(ParagraphTextChangeListener listener)
    {
        this.paragraphTextChangeListener = listener;
    }

    /**
     * 检测图片是否全部上传成功
     */
    private boolean checkImageUpload()
    {
        // Every image whose second tag is not an http URL counts as not uploaded; all such images
        // are set to the error state in one pass instead of stopping at the first.
        boolean isGood = true;
        for (int i = 0; i < parentLayout.getChildCount(); i++)
        {
            View view = parentLayout.getChildAt(i);
            if (view instanceof RelativeLayout)
            {
                Object obj = view.getTag(R.id.tag_second);
                // An uploaded image carries its URL here once setImageUrl has run.
                if (obj != null && obj.toString().startsWith("http"))
                    continue;
                if (isGood)
                    isGood = false;
                MediaUploadProgressView progressView = (MediaUploadProgressView) view.findViewById(R.id.progress);
                progressView.setProgress(-2);
            }
        }
        return isGood;
    }

    /**
     * 滚动光标到目标高度
     *
     * @param y 目标高度
     */
    public void scrollCursorY(final int y)
    {
        EditText editText = getCurrentFocusedEditText();
        if (editText != null)
        {
            // Screen position of the top of the caret line: the box's y inside the scrolled
            // content, minus the scroll offset, plus the line baseline plus its negative ascent.
            // Example: y 600, scroll 200, baseline 80, ascent -20 gives 460, so with a target of
            // 300 it scrolls by 160.
            Layout layout = editText.getLayout();
            int line = layout.getLineForOffset(editText.getSelectionStart());
            final int currentY = (int) (editText.getY() - getScrollY() + layout.getLineBaseline(line) + layout.getLineAscent(line));
            // Scrolls only downward, when the caret line is below the target; the scroll is posted
            // to run on a later pass of the UI thread's message queue.
            if (currentY > y)
            {
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        smoothScrollBy(0, currentY - y);
                    }
                });
            }
        }
    }

    /**
     * 编辑框获取焦点点击监听
     */
    public interface FocusListener
    {
        /**
         * 标题编辑框获得焦点
         */
        void onTitleFocused();

        /**
         * 正文编辑框获得焦点
         */
        void onBodyFocused();
    }

    /**
     * 删除事件监听
     */
    private class EditorOnDelKeyListener implements EditorText.OnDelKeyEventListener
    {
        /**
         * Merges the focused paragraph into the nearest paragraph above when delete arrives with
         * the caret at its start.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public boolean onDelete(View v)
        {
            // Nothing is merged while only the title, the divider and one body box exist.
            if (parentLayout.getChildCount() <= 3)  //标题,分割线,正文
                return false;
            EditText et = (EditText) v;
            // Acts only with the caret at offset 0 and no selection.
            if (et.getSelectionStart() != 0 || et.getSelectionEnd() != 0)
                return false;
            View contentAboveView = findViewAbove(et);
            // A first paragraph directly followed by an image is kept, so a text box stays above
            // that image.
            if (contentAboveView == divider && findViewBelow(et) instanceof RelativeLayout)
                return false;
            View currentFocusedView = getCurrentFocusedEditText();
            // Events from a box that does not have focus are ignored.
            if (v != currentFocusedView)
                return false;
            View contentAboveEditText = findViewAbove(v);
            View contentBelowView = findViewBelow(v);
            // The box is removed unless it is the last view and sits right under an image; then it
            // is only emptied so the image still has a box after it.
            boolean isDelete = contentBelowView != null || !(contentAboveEditText instanceof RelativeLayout);
            // Closes the gap by anchoring the successor to the predecessor.
            if (contentBelowView != null && contentAboveEditText != null)
            {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentBelowView.getLayoutParams();
                params.removeRule(RelativeLayout.BELOW);
                params.addRule(RelativeLayout.BELOW, contentAboveEditText.getId());
            }
            View targetFocusedView = contentAboveEditText;
            // Walks up past images to the nearest EditText; for a first paragraph the walk passes
            // the divider and reaches the title.
            while (targetFocusedView != null && !(targetFocusedView instanceof EditText))
                targetFocusedView = findViewAbove(targetFocusedView);
            if (targetFocusedView != null && targetFocusedView instanceof EditText)
            {
                EditText editText = (EditText) targetFocusedView;
                String existString = editText.getText().toString();
                // Appends this paragraph's text and puts the caret at the join: "abc" above and
                // "de" here gives "abcde" with the caret at 3.
                editText.setText(editText.getText().append(et.getText()));
                targetFocusedView.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(targetFocusedView, InputMethodManager.SHOW_FORCED);
                editText.setSelection(existString.length());
            }
            if (isDelete)
            {
                parentLayout.removeView(v);
            } else
            {
                et.setText("");
            }
            // Back to title, divider and one box: the 正文 hint is restored on whichever remaining
            // box carries the body tag.
            if (parentLayout.getChildCount() == 3)
            {
                if (targetFocusedView != null && targetFocusedView instanceof EditText && TextUtils.equals(targetFocusedView.getTag().toString(), EDIT_TEXT_TAG_BODY))
                    ((EditText) targetFocusedView).setHint("正文");
                else if (contentBelowView != null && contentBelowView instanceof EditText && TextUtils.equals(contentBelowView.getTag().toString(), EDIT_TEXT_TAG_BODY))
                    ((EditText) contentBelowView).setHint("正文");
            }
            // Reached only when the merge has been carried out.
            return true;
        }
    }

    /**
     * 正文内容在空与非空之间变化的监听
     */
    public interface BodyContentChangeListener
    {
        /**
         * 正文内容为空
         */
        void onContentEmptied();

        /**
         * 正文内容从空变为有文本或图片
         */
        void onContentFilled();
    }

    /**
     * 文字段落编辑变化监听
     */
    public interface ParagraphTextChangeListener
    {
        void beforeTextChanged(CharSequence s, int start, int before, int count);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    /**
     * 删除按钮点击事件
     */
    private class DeleteOnClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            showImageDeleteDialog(v);
        }
    }

    /**
     * 删除图片确认弹框
     */
    private void showImageDeleteDialog(final View v)
    {
        // Confirmation dialog styled with the current theme; the block is deleted only in
        // fromSure.
        final CommonDialog dialog = new CommonDialog(context, theme);
        dialog.setMessage("是否删除该图片？");
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("删除图片");
        dialog.setClickCallbackListener(new CommonDialog.ClickCallbackListener()
        {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void fromSure(CommonDialog commonDialog)
            {
                // v is the delete button, and its grandparent is taken as the image block to
                // remove.
                View delView = (View) v.getParent().getParent();
                View contentAboveEditText = findViewAbove(delView);
                View contentBelowView = findViewBelow(delView);
                // An empty paragraph right under the image is removed as well, and the view after
                // it becomes the successor; the removed view keeps its id, so findViewBelow still
                // finds what was anchored to it.
                if (contentBelowView instanceof EditText && ((EditText) contentBelowView).getText().length() == 0)
                {
                    parentLayout.removeView(contentBelowView);
                    contentBelowView = findViewBelow(contentBelowView);
                }
                parentLayout.removeView(delView);
                // Anchors the successor to the view that was above the deleted image.
                if (contentBelowView != null && contentAboveEditText != null)
                {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentBelowView.getLayoutParams();
                    params.removeRule(RelativeLayout.BELOW);
                    params.addRule(RelativeLayout.BELOW, contentAboveEditText.getId());
                }
                // Focus moves to the nearest paragraph above, walking past other images, with the
                // caret at its end.
                View targetFocusedView = contentAboveEditText;
                while (targetFocusedView != null && !(targetFocusedView instanceof EditText))
                    targetFocusedView = findViewAbove(targetFocusedView);
                if (targetFocusedView != null && targetFocusedView instanceof EditText)
                {
                    targetFocusedView.requestFocus();
                    ((EditText) targetFocusedView).setSelection(((EditText) targetFocusedView).getText().length());
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(targetFocusedView, InputMethodManager.SHOW_FORCED);
                }
                // Back to title, divider and one box: the 正文 hint is restored on the remaining
                // body box.
                if (parentLayout.getChildCount() == 3)
                {
                    if (targetFocusedView != null && targetFocusedView instanceof EditText && TextUtils.equals(targetFocusedView.getTag().toString(), EDIT_TEXT_TAG_BODY))
                        ((EditText) targetFocusedView).setHint("正文");
                    else if (contentBelowView != null && contentBelowView instanceof EditText && TextUtils.equals(contentBelowView.getTag().toString(), EDIT_TEXT_TAG_BODY))
                        ((EditText) contentBelowView).setHint("正文");
                }
                dialog.dismiss();
                // Reports emptiness when the deleted image was the last content.
                if (bodyContentChangeListener != null && !isBodyNotEmpty())
                    bodyContentChangeListener.onContentEmptied();
            }

            @Override
            public void fromCancel(CommonDialog commonDialog)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 媒体上传失败图片可重新点击上传操作事件
     */
    public interface UploadRestartListener
    {
        /**
         * @param tag 媒体标志，如图片路径
         */
        void onRestartUpload(String tag);
    }

    /**
     * Splits a body paragraph in two at the caret on an editor action or Enter; the title consumes
     * the action without splitting.
     */
    private class EditorOnEditorActionListener implements TextView.OnEditorActionListener
    {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Handles unspecified and NEXT action ids, and any key event carrying Enter.
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_NEXT || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode()))
            {
                View currentView = getCurrentFocusedEditText();
                if (v == currentView)
                {
                    // For the title nothing is split, but true is still returned so the action is
                    // consumed.
                    if (TextUtils.equals(v.getTag().toString(), EDIT_TEXT_TAG_BODY))
                    {
                        EditText editText = (EditText) v;
                        editText.setHint("");
                        int currentFocusedPosition = editText.getSelectionStart();
                        Editable editable = editText.getText();
                        URLSpan[] spans = editable.getSpans(0, editable.toString().length(), URLSpan.class);
                        // A link around the caret is unlinked first, so a split never leaves one
                        // URLSpan across two boxes.
                        for (URLSpan span : spans)
                        {
                            if (currentFocusedPosition > editable.getSpanStart(span) && currentFocusedPosition < editable.getSpanEnd(span))
                            {
                                editable.removeSpan(span);
                                break;
                            }
                        }
                        View belowView = findViewBelow(v);
                        EditText addEditText = generateEditText();
                        parentLayout.addView(addEditText);
                        // Text before the caret stays, text from the caret on moves to the new
                        // box, which takes focus with its caret at 0. Example: "hello world" split
                        // at 5 leaves "hello" and moves " world".
                        editText.setText(editable.subSequence(0, currentFocusedPosition));
                        addEditText.setText(editable.subSequence(currentFocusedPosition, editable.length()));
                        addEditText.requestFocus();
                        addEditText.setSelection(0);
                        ((RelativeLayout.LayoutParams) addEditText.getLayoutParams()).addRule(RelativeLayout.BELOW, editText.getId());
                        // The old successor is anchored under the new box.
                        if (belowView != null)
                        {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) belowView.getLayoutParams();
                            params.removeRule(RelativeLayout.BELOW);
                            params.addRule(RelativeLayout.BELOW, addEditText.getId());
                        }
                    }
                    return true;
                }
            }
            // Other actions, and events from boxes without focus, are returned as unhandled.
            return false;
        }
    }

    /**
     * Routes focus gains to FocusListener by tag; focus losses are ignored.
     */
    private class EditorOnFocusChangeListener implements OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            if (TextUtils.equals(v.getTag().toString(), EDIT_TEXT_TAG_TITLE) && hasFocus)
            {
                if (focusListener != null)
                {
                    focusListener.onTitleFocused();
                }
            }
            if (TextUtils.equals(v.getTag().toString(), EDIT_TEXT_TAG_BODY) && hasFocus)
            {
                if (focusListener != null)
                {
                    focusListener.onBodyFocused();
                }
            }
        }
    }

    /**
     * One watcher per paragraph: forwards edits of the focused box to ParagraphTextChangeListener
     * and reports body empty/filled transitions to BodyContentChangeListener.
     */
    private class EditorTextWatcher implements TextWatcher
    {

        private EditText editText;
        /**
         * Body emptiness just before the edit, compared afterwards to detect a transition.
         */
        private boolean beforeEmpty;

        public EditorTextWatcher(EditText editText)
        {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            beforeEmpty = !isBodyNotEmpty();

            EditText currentFocusedEditText = getCurrentFocusedEditText();
            // Forwarding only for the focused box keeps changes code makes to other boxes, for
            // example during setHtml, out of the listener.
            if (editText == currentFocusedEditText && paragraphTextChangeListener != null)
                paragraphTextChangeListener.beforeTextChanged(s, start, count, after);

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            EditText currentFocusedEditText = getCurrentFocusedEditText();
            if (editText == currentFocusedEditText && paragraphTextChangeListener != null)
                paragraphTextChangeListener.onTextChanged(s, start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            EditText currentFocusedEditText = getCurrentFocusedEditText();
            if (editText == currentFocusedEditText && paragraphTextChangeListener != null)
                paragraphTextChangeListener.afterTextChanged(s);
            // Only body boxes drive the emptied and filled events; title edits never do.
            if (TextUtils.equals(editText.getTag().toString(), EDIT_TEXT_TAG_BODY) && bodyContentChangeListener != null)
            {
                boolean isEmpty = !isBodyNotEmpty();
                // Fires only when the state changes, so typing into an already filled body reports
                // nothing.
                if (isEmpty && !beforeEmpty)
                {
                    bodyContentChangeListener.onContentEmptied();
                } else if (!isEmpty && beforeEmpty)
                {
                    bodyContentChangeListener.onContentFilled();
                }
            }
        }
    }

    /**
     * 用Glide加载图片，宽不小于高时图片宽度占满
     */
    private <T> void loadImageByGlide(T path, final ImageView imageView)
    {
        // Loads a URL string or a File; an override of Integer.MIN_VALUE is Glide's original-size
        // request, so the image is decoded at its own dimensions.
        Glide.with(context)
                .load(path)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .listener(new RequestListener<T, GlideDrawable>()
                {
                    @Override
                    public boolean onException(Exception e, T model, Target<GlideDrawable> target, boolean isFirstResource)
                    {
                        // Returning false leaves error handling to Glide.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, T model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource)
                    {
                        if (resource instanceof GlideBitmapDrawable)
                        {
                            Bitmap bitmap = ((GlideBitmapDrawable) resource).getBitmap();
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            // Landscape or square bitmaps stretch to full width; taller ones keep
                            // the width set by the layout.
                            if (bitmap.getWidth() >= bitmap.getHeight())
                            {
                                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                        }
                        // Returning false lets Glide place the drawable into the ImageView itself.
                        return false;
                    }
                }).into(imageView);
    }
}
