/*
 * Turns free text typed into the field into at most five tag chips of at most ten characters each,
 * and removes a chip when its delete icon is tapped. Each chip is a pair of spans over the same
 * range: TagStyleSpan draws the pill, text and icon and records the icon's hit rectangle, and
 * TagClickableSpan removes that range. The text watcher, the editor action listener, the add
 * methods and chip removal all lead into generateTags, which strips spaces and commas, rebuilds
 * every span on a fresh builder and writes it back with setText. Because that write changes the
 * text again, shouldInterceptTextChange is set first so the watcher skips exactly one callback.
 * Both span types take creation numbers from the shared tagAddNumber counter, and sorting by that
 * number restores the order in which chips were built.
 */
package com.sina.sinablog.customview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

import com.sina.sinablog.R;
import com.sina.sinablog.ui.guide2.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class EditTags extends AppCompatEditText {
    /**
     * Paddings are pixel values filled in by init from dp sizes.
     */
    private int TAG_BOTTOM_PADDING;
    private int TAG_TOP_PADDING;
    private int TAG_LEFT_PADDING;
    private int TAG_RIGHT_PADDING;
    private int TAG_COLOR_TEXT = 0xFFFF7043;
    private int TAG_COLOR_BACKGROUND = 0xFFFFF0EC;
    private int TAG_RES_ID_DEL = R.mipmap.tag_edit_delete;
    /**
     * Decoded once here and read by every TagStyleSpan at draw time, so replacing it changes all
     * chips at their next redraw.
     */
    private Bitmap delBitmap;

    private Context context;

    public EditTags(Context context) {
        super(context);
        init(context);
    }

    /**
     * Colours are copied into each span when it is made, so they reach existing chips only when
     * generateTags next rebuilds them; the icon changes at once because draw reads delBitmap
     * directly.
     */
    public void setTagAppearance(int backGroundColor, int textColor, int delIconResId) {
        this.TAG_COLOR_BACKGROUND = backGroundColor;
        this.TAG_COLOR_TEXT = textColor;
        this.TAG_RES_ID_DEL = delIconResId;
        delBitmap = BitmapFactory.decodeResource(getResources(), TAG_RES_ID_DEL);
    }

    public EditTags(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditTags(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The left padding is also the blank gap after each chip (see getSize); the larger right
        // padding is the area at the chip's right end where the delete icon sits.
        TAG_LEFT_PADDING = DisplayUtils.dpToPx(context, 12);
        TAG_RIGHT_PADDING = DisplayUtils.dpToPx(context, 29);
        TAG_BOTTOM_PADDING = TAG_TOP_PADDING = DisplayUtils.dpToPx(context, 7);
        delBitmap = BitmapFactory.decodeResource(getResources(), TAG_RES_ID_DEL);

        setOnEditorActionListener(new EditOnEditorActionListener());

        addTextChangedListener(new TagTextWatcher());

        // Replaces plain link handling so a release counts as a click only inside a chip's icon
        // rectangle.
        setMovementMethod(new CustomLinkMovementMethod());
    }

    /**
     * Rewrites the clipboard before the base paste runs, so pasted text has no line breaks and no
     * styling. Each item replaces the primary clip in turn, so with several items only the last
     * item's text is pasted.
     */
    private void interceptClipData() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip != null) {
            int count = clip.getItemCount();
            for (int i = 0; i < count; i++) {
                ClipData.Item item = clip.getItemAt(i);
                CharSequence clipText = item.coerceToText(getContext());
                String text = clipText.toString();
                if (text != null) {
                    if (text.contains("\n")) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // Example: "a\nb\nc" is joined back as "abc".
                        String[] strings = text.split("\n");
                        for (String s : strings)
                            stringBuilder.append(s);

                        text = stringBuilder.toString();
                    }
                    ClipData clip2 = ClipData.newPlainText("rebase_copy", text);
                    clipboard.setPrimaryClip(clip2);
                }
            }
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // Only paste is rewritten; cut, copy and other menu items go straight to the base class.
        if (id == android.R.id.paste) {
            interceptClipData();
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * Rebuilds all tag text from spannable. Old chips are visited in creation order; the loose
     * text before each may become a new chip, then the old chip is copied, and loose text after
     * the last chip becomes a final chip. cursor maps a position in spannable to the stripped
     * builder as the negative count of characters removed so far. Example: chip "ab" at 0..2
     * followed by "cd " gives builder "abcd", the old chip at 0..2 and a new chip at 2..4. Any
     * exception is printed and swallowed.
     */
    private void generateTags(final Spannable spannable) {
        try {
            TagStyleSpan[] tagStyleSpans = spannable.getSpans(0, spannable.length(), TagStyleSpan.class);
            resortTagSpanArray(tagStyleSpans);
            // The builder starts with no spans; old spans keep offsets in spannable, which is why
            // cursor is needed below.
            String editTextString = spannable.toString().replaceAll("\\s+", "");
            editTextString = editTextString.replaceAll(",", "");
            editTextString = editTextString.replaceAll("，", "");
            final SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(editTextString);

            int tagRemainedTailStart = 0;
            int indexCount = 0;
            int cursor = 0;

            for (int i = 0; i < tagStyleSpans.length; i++) {
                TagStyleSpan span = tagStyleSpans[i];
                // A loose run exists when the previous chip's end is not this chip's start.
                if (tagRemainedTailStart != spannable.getSpanStart(span)) {
                    // start of the loose run in the stripped builder
                    int tagNameStartPosition = tagRemainedTailStart + cursor;

                    // separators in the loose run are stripped, so exclude them from the tag name
                    int spaceOffset = -countStrippedChars(spannable, tagRemainedTailStart, spannable.getSpanStart(span));
                    // The separators stripped from this run move this and later positions left
                    // by their count.
                    cursor += spaceOffset;

                    // turn the raw text into a tag only if the free tag slots exceed the tags still to come
                    if (5 - indexCount > tagStyleSpans.length - i) {
                        // Example for the slot check above: with four old chips, the run before
                        // the first passes (5 free > 4 to come), but at the second chip 3 free is
                        // not > 3 to come, so that run stays plain text.
                        int tagNameEndPosition = spannable.getSpanStart(span) + cursor;
                        // restraint max length to 10
                        if (tagNameEndPosition - tagNameStartPosition > 10) {
                            // Example: a 13-character run from builder offset 3 ends at 16;
                            // offsets 13..16 are deleted and cursor drops by 3, so later old chips
                            // still land on the right builder offsets.
                            int newLen = tagNameStartPosition + 10;
                            cursor += newLen - tagNameEndPosition;
                            spannableStringBuilder.replace(newLen, tagNameEndPosition, "");
                            tagNameEndPosition = newLen;
                        }

                        // generate the tag, unless the run held only separators
                        if (tagNameEndPosition > tagNameStartPosition) {
                            // The style span and its click span cover the same range, which the
                            // touch handler relies on.
                            spannableStringBuilder.setSpan(new TagStyleSpan(TAG_COLOR_BACKGROUND, TAG_COLOR_TEXT), tagNameStartPosition, tagNameEndPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            setClickSpan(spannableStringBuilder, tagNameStartPosition, tagNameEndPosition);
                            ++indexCount;
                        }
                    }
                }

                // Once five chips exist, an old chip's text is left in the builder as plain text.
                int spanStart = spannable.getSpanStart(span);
                // End of this chip in spannable coordinates, which is where the next loose run
                // starts.
                tagRemainedTailStart = spannable.getSpanEnd(span);

                // if tag count < 5, generate tag
                if (indexCount < 5) {
                    TagStyleSpan style = new TagStyleSpan(TAG_COLOR_BACKGROUND, TAG_COLOR_TEXT);
                    spannableStringBuilder.setSpan(style, spanStart + cursor, tagRemainedTailStart + cursor, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    setClickSpan(spannableStringBuilder, spanStart + cursor, tagRemainedTailStart + cursor);
                    ++indexCount;
                }
            }

            // process the tag to be added afterward
            int newTagStart = tagRemainedTailStart + cursor;
            // Trailing run after the last chip; empty when the text ends with a chip or only with
            // separators.
            int newTagEnd = spannableStringBuilder.length();
            if (newTagStart < newTagEnd) {
                if (indexCount < 5) {
                    // restraint max length to 10
                    if (newTagEnd - newTagStart > 10) {
                        int newLen = newTagStart + 10;
                        spannableStringBuilder.replace(newLen, newTagEnd, "");
                        newTagEnd = newLen;
                    }

                    // generate the tag
                    spannableStringBuilder.setSpan(new TagStyleSpan(TAG_COLOR_BACKGROUND, TAG_COLOR_TEXT), newTagStart, newTagEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    setClickSpan(spannableStringBuilder, newTagStart, newTagEnd);
                    ++indexCount;
                } else {
                    // With five chips already built, anything after the last one is discarded.
                    spannableStringBuilder.replace(newTagStart, newTagEnd, "");
                }
            }

            // intercept the text change by self
            shouldInterceptTextChange = true;
            // This setText fires the watcher, which consumes the flag set just above.
            setText(spannableStringBuilder);

            // Runs 20 ms later to put the caret at the end of the rebuilt text and to show again
            // the cursor that removeTagByIndex hides.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        setSelection(spannableStringBuilder.length());
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                    setCursorVisible(true);
                }
            }, 20);

            if (indexCount < 5) {
                // fewer than 5 tags: no length limit
                setMaxLength(Integer.MAX_VALUE);
            } else {
                // 5 tags: freeze the current length
                setMaxLength(spannableStringBuilder.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces every input filter with one length filter; at five chips the length is frozen, so
     * new characters are rejected while deletions still pass.
     */
    private void setMaxLength(int maxLength) {
        InputFilter[] lengthFilters = new InputFilter[1];
        lengthFilters[0] = new InputFilter.LengthFilter(maxLength);
        setFilters(lengthFilters);
    }

    /**
     * Counts whitespace and commas, ASCII and full-width, in text[start, end). Example: "a b, c"
     * gives 3, two spaces and one comma.
     */
    private static int countStrippedChars(CharSequence text, int start, int end) {
        String gap = text.subSequence(start, end).toString();
        return gap.length() - gap.replaceAll("\\s+", "").replaceAll(",", "").replaceAll("，", "").length();
    }

    /**
     * start and end place the span when it is made. A tap reads the span's current position, so
     * later edits that shift it are followed.
     */
    private void setClickSpan(SpannableStringBuilder spannableStringBuilder, final int start, final int end) {
        spannableStringBuilder.setSpan(new TagClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                removeTagByIndex(getText().getSpanStart(this), getText().getSpanEnd(this));
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Deletes the chip's text, then rebuilds so the remaining chips get new spans and the
     * five-chip length limit is recomputed. The flag is set so the watcher ignores this setText;
     * generateTags sets it again for its own write.
     */
    private void removeTagByIndex(int start, int end) {
        try {
            setCursorVisible(false);
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(getText());
            spannableStringBuilder.replace(start, end, "");
            shouldInterceptTextChange = true;
            setText(spannableStringBuilder);
            generateTags(spannableStringBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides when typing should close loose text into a chip, and lifts the length limit after
     * deletions.
     */
    private class TagTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // One-shot: ignores only the change made by this class's own setText.
            if (shouldInterceptTextChange) {
                shouldInterceptTextChange = false;
                return;
            }
            // A single typed space or comma, ASCII or full-width, closes the current loose text
            // into a chip; inserts of more than one character only reach the length check.
            if (count == 1
                    && (TextUtils.equals(String.valueOf(s.charAt(start)), " ")
                    || TextUtils.equals(String.valueOf(s.charAt(start)), ",")
                    || TextUtils.equals(String.valueOf(s.charAt(start)), "，"))) {
                generateTags(getText());

            } else if (isInputCountOver10()) {
                // Loose text longer than ten characters is closed as well, and generateTags cuts
                // it to ten.
                generateTags(getText());
            }

            // before > 0 means characters were removed; with fewer than five chips left, the
            // frozen length limit is lifted so typing works again.
            if (before > 0) {
                TagStyleSpan[] tagStyleSpans = getText().getSpans(0, getText().length(), TagStyleSpan.class);
                if (tagStyleSpans.length < 5) {
                    setMaxLength(Integer.MAX_VALUE);
                }
            }
        }

        /**
         * True when the caret is more than ten characters past the start of a loose run. Runs
         * before chips, in the order getSpans returns them, count only if the caret lies inside
         * them; the text after the last chip is checked at the end. Example: last chip ends at 3
         * and the caret is at 14, so 14 - 3 = 11 > 10.
         */
        private boolean isInputCountOver10() {
            int cursorPosition = getSelectionStart();
            // -1 means the field has no selection.
            if (cursorPosition == -1) {
                return false;
            }
            Spannable spannable = getText();
            TagStyleSpan[] spans = spannable.getSpans(0, spannable.length(), TagStyleSpan.class);
            int start = 0;
            for (TagStyleSpan span : spans) {
                if (start != spannable.getSpanStart(span)) {
                    if (cursorPosition - 10 > start && cursorPosition <= spannable.getSpanStart(span)) {
                        return true;
                    }
                }
                start = spannable.getSpanEnd(span);
            }
            return cursorPosition - start > 10;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Draws its range as a pill with text and delete icon instead of the plain characters.
     */
    private class TagStyleSpan extends ReplacementSpan {
        /**
         * Icon hit area in layout coordinates; set by each draw and null before the first one.
         */
        private RectF clickableRecF;

        private int bgColor;
        private int textColor;
        private Rect textRect = new Rect();
        private CharSequence tagCharSequence;
        /**
         * Creation number used by resortTagSpanArray to sort chips.
         */
        private int tagAddNumber;

        public TagStyleSpan(int backgroundColor, int textColor) {
            super();
            this.bgColor = backgroundColor;
            this.textColor = textColor;
            this.tagAddNumber = tagAddNumberBase++;
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            paint.setTextSize(DisplayUtils.dpToPx(context, 14));
            return Math.round(paint.measureText(text, start, end)) + TAG_LEFT_PADDING + TAG_LEFT_PADDING + TAG_RIGHT_PADDING;
        }

        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
            tagCharSequence = text.subSequence(start, end);
            paint.setTextSize(DisplayUtils.dpToPx(context, 14));
            // Bounds are measured around a zero baseline and shifted by y, so the pill covers the
            // glyphs' vertical extent plus top and bottom padding.
            paint.getTextBounds(text.toString(), start, end, textRect);
            textRect.offset(0, y);

            RectF rectF = new RectF(x, textRect.top - TAG_TOP_PADDING, x + paint.measureText(text, start, end) + TAG_LEFT_PADDING + TAG_RIGHT_PADDING, textRect.bottom + TAG_BOTTOM_PADDING);

            paint.setColor(bgColor);
            canvas.drawRoundRect(rectF, 100, 100, paint);

            // set clickable region
            clickableRecF = new RectF(rectF.right - TAG_LEFT_PADDING * 5.0f / 12.0f - TAG_LEFT_PADDING - delBitmap.getWidth(), rectF.top, rectF.right, rectF.bottom);
            // The hit rectangle starts 5/12 of the left padding (5 dp with the default 12 dp) left
            // of the icon and reaches the chip's right edge over its full height, so it is a
            // little wider than the icon drawn here.
            canvas.drawBitmap(delBitmap, rectF.right - TAG_LEFT_PADDING - delBitmap.getWidth(), rectF.centerY() - delBitmap.getHeight() / 2, null);

            paint.setColor(textColor);
            paint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            // Text starts one left padding inside the pill, on the line's baseline y.
            canvas.drawText(text, start, end, x + TAG_LEFT_PADDING, y, paint);
        }

        public RectF getClickableRecF() {
            return clickableRecF;
        }

        public CharSequence getTagCharSequence() {
            return tagCharSequence;
        }
    }

    /**
     * Shared by both span types and only ever incremented; resortTagSpanArray compares numbers
     * only between spans of the same type.
     */
    private int tagAddNumberBase = 0;

    /**
     * Subclasses supply onClick in setClickSpan.
     */
    private abstract class TagClickableSpan extends ClickableSpan {
        private int tagAddNumber;

        public TagClickableSpan() {
            super();
            this.tagAddNumber = tagAddNumberBase++;
        }
    }

    /**
     * Sorts in place by creation number. generateTags creates chips left to right, so this gives
     * text order. Pairs of different types or of other classes compare equal.
     */
    private void resortTagSpanArray(Object[] spans) {
        Arrays.sort(spans, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                int leftTagAdd;
                int rightTagAdd;
                if (o1 instanceof TagClickableSpan && o2 instanceof TagClickableSpan) {
                    leftTagAdd = ((TagClickableSpan) o1).tagAddNumber;
                    rightTagAdd = ((TagClickableSpan) o2).tagAddNumber;

                    if (leftTagAdd < rightTagAdd) return -1;
                    if (leftTagAdd == rightTagAdd) return 0;
                    return 1;
                } else if (o1 instanceof TagStyleSpan && o2 instanceof TagStyleSpan) {
                    leftTagAdd = ((TagStyleSpan) o1).tagAddNumber;
                    rightTagAdd = ((TagStyleSpan) o2).tagAddNumber;

                    if (leftTagAdd < rightTagAdd) return -1;
                    if (leftTagAdd == rightTagAdd) return 0;
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * One-shot flag, set just before this class calls setText and cleared by the watcher.
     */
    private boolean shouldInterceptTextChange;

    private class CustomLinkMovementMethod extends LinkMovementMethod {
        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

            // Only ACTION_UP is examined; every other action returns false without calling the
            // base class.
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Moves the touch into layout coordinates, the space draw used for the hit
                // rectangles, by removing padding and adding scroll.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // getSpans(off, off) returns spans touching that offset, which may belong to two
                // neighbouring chips; sorting both arrays by creation number makes the i-th
                // entries refer to the same chip.
                TagStyleSpan[] tagSpans = buffer.getSpans(off, off, TagStyleSpan.class);
                resortTagSpanArray(tagSpans);
                TagClickableSpan[] clickableSpans = buffer.getSpans(off, off, TagClickableSpan.class);
                resortTagSpanArray(clickableSpans);
                if (tagSpans.length > 0 && clickableSpans.length > 0) {
                    int minLen = Math.min(tagSpans.length, clickableSpans.length);
                    for (int i = 0; i < minLen; i++) {
                        RectF tagSpanClickableRFC = tagSpans[i].getClickableRecF();
                        // Only the icon rectangle counts; a tap elsewhere on a chip is not
                        // consumed.
                        if (tagSpanClickableRFC.contains(x, y)) {
                            clickableSpans[i].onClick(widget);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Closes any loose trailing text first, then appends each non-empty entry and rebuilds once
     * per entry; separators inside an entry are stripped, long entries are cut to ten characters
     * and entries after the fifth chip are dropped.
     */
    public void addTags(CharSequence[] tags) {
        checkTrailingBaredText();
        for (CharSequence s : tags) {
            if (!TextUtils.isEmpty(s))
                generateTags(new SpannableStringBuilder(getText()).append(s));
        }
    }

    public void addTag(CharSequence s) {
        checkTrailingBaredText();
        // An empty s adds no chip, because the trailing run is then empty.
        generateTags(new SpannableStringBuilder(getText()).append(s));
    }

    /**
     * Rebuilds when there are no chips or the span last returned by getSpans ends before the text
     * does, so loose text becomes its own chip instead of merging with the text appended next.
     */
    private void checkTrailingBaredText() {
        Editable editable = getText();
        int tagRemainedTailStart;
        int spannableLength = editable.length();
        if (spannableLength == 0) return;
        TagStyleSpan[] tagStyleSpans = editable.getSpans(0, editable.length(), TagStyleSpan.class);
        if (tagStyleSpans.length == 0) {
            generateTags(getText());
            return;
        }
        tagRemainedTailStart = editable.getSpanEnd(tagStyleSpans[tagStyleSpans.length - 1]);
        if (tagRemainedTailStart < spannableLength) {
            generateTags(getText());
        }
    }

    /**
     * Rebuilds as soon as a loose run before some chip is found while the caret is outside that
     * run; the first such run decides and the loop stops. Text after the last chip is not checked.
     */
    private void checkBaredText() {
        int cursorPosition = getSelectionStart();
        Spannable spannable = getText();
        int start = 0;
        TagStyleSpan[] spans = spannable.getSpans(0, spannable.length(), TagStyleSpan.class);

        for (TagStyleSpan span : spans) {
            if (start != spannable.getSpanStart(span)) {
                if (cursorPosition != -1 && (cursorPosition <= start || cursorPosition > spannable.getSpanStart(span))) {
                    generateTags(getText());
                    break;
                }
            }
            start = spannable.getSpanEnd(span);
        }
    }

    /**
     * Reads chip texts in creation order and skips repeated texts; with no chips it returns a
     * one-element array holding an empty string rather than an empty array.
     */
    public String[] getTags() {
        TagStyleSpan[] tagStyleSpans = getText().getSpans(0, getText().length(), TagStyleSpan.class);
        resortTagSpanArray(tagStyleSpans);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < tagStyleSpans.length; i++) {
            TagStyleSpan span = tagStyleSpans[i];
            String string = getText().subSequence(getText().getSpanStart(span), getText().getSpanEnd(span)).toString();
            if (!tags.contains(string))
                tags.add(string);
        }

        if (tags.size() == 0) {
            return new String[]{""};
        }

        return tags.toArray(new String[tags.size()]);
    }

    private class EditOnEditorActionListener implements OnEditorActionListener {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Handles IME_NULL and the Enter key, but the rebuild runs only for the key-down
            // event; a null event returns false.
            if (actionId == EditorInfo.IME_NULL
                    || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    generateTags(getText());
                    return true;
                }
            }
            return false;
        }
    }

}
