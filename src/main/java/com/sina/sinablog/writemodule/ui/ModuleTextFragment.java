/*
 * Edits one text module of a post in a rich text field. Bold and italic are kept as StyleSpans and
 * links as URLSpans, and the content is read from and written back to a TextModel as HTML. Format
 * buttons flip their selected state in onClick, and applyStyle adds or removes spans over the
 * selection. afterTextChanged extends bold or italic over newly typed text, and onSelectionChanged
 * sets the buttons from the spans at the cursor, with lastSelectionStart shared by all four. A
 * voice-input panel is shown as a separate window over the keyboard area, sized from the keyboard
 * height that a global layout listener measures.
 */
package com.sina.sinablog.writemodule.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.QuoteSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.sina.sinablog.utils.AppLog;
import com.sina.sinablog.utils.helpers.WPUnderlineSpan;
import com.sina.sinablog.utils.widgets.WPEditText;
import com.sina.sinablog.writemodule.WriteModuleResources;
import com.sina.sinablog.writemodule.models.TextModel;

import java.lang.reflect.Field;

import org.wordpress.android.editor.legacy.AudioViewPagerHelper;
import org.wordpress.android.editor.record.RecognizeManager;

/**
 * loadContent writes into editText, so it needs initViews to have run first.
 */
public class ModuleTextFragment extends BaseFragment implements TextWatcher, View.OnClickListener, WPEditText.OnSelectionChangedListener{

  /**
   * Content type values read from the bundle under TEXT_TYPE_KEY; only typeHtml makes loadContent
   * read a stored model.
   */
  public static final int typeText = 1;
  public static final int typeHtml = 2;

  private static final String boldTag = "strong";
  private static final String italicTag = "em";
  private static final String underlineTag = "u";
  private static final String strikeTag = "strike";
  private static final String quoteTag = "blockquote";
  private static final String tag = ModuleTextFragment.class.getSimpleName();

  private RelativeLayout rootLayout;
  private ImageButton audioButton;
  private ImageButton boldButton;
  private ImageButton italicButton;
  private ImageButton addPointButton;
  private ImageButton addNumButton;
  private ImageButton linkButton;


  private InputMethodManager inputMethodManager;
  private WindowManager windowManager;

  private RelativeLayout audioPanel;
  private ViewGroup audioKeyboardView;
  /**
   * Keyboard height from the last reading while the keyboard was visible, used as the audio panel
   * window height so the panel covers the same area; it stays 0 until a keyboard has been
   * measured.
   */
  private int panelHeight;
  private WindowManager.LayoutParams panelParams;

  private AudioViewPagerHelper audioHelper;
  /**
   * Set in beforeTextChanged: true when one more character is removed than added (count 1, after
   * 0) or the text was empty. afterTextChanged then skips style extension unless the cursor is at
   * 1.
   */
  private boolean isInserting;
  /**
   * Cursor position seen by the last afterTextChanged, so a change that leaves the cursor where it
   * was is not styled again; -1 makes the first change at a real position differ.
   */
  private int lastCursor = -1;
  /**
   * Start of the range to style: set to the cursor on each selection change, by applyStyle and by
   * the link button. afterTextChanged styles from here to the new cursor.
   */
  int lastSelectionStart;
  /**
   * Range captured by the link button; insertLink replaces this text with the link.
   */
  int linkStart;
  int linkEnd;
  private int contentType;

  private TextModel textModel;

  TextActionListener listener;

  WPEditText editText;

  /**
   * Installed on the shared RecognizeManager in initSystemServices.
   */
  private RecognizeManager.RecognizeListener recognizeListener = new TextRecognizeCallback(this);

  public static final String TEXT_CONTENT_KEY = "bundle_text_content_key";
  public static final String TEXT_TYPE_KEY = "bundle_text_type_key";

  @Override protected int getLayoutId() {
    return WriteModuleResources.layout.fragment_module_text;
  }

  /**
   * Wires the editor and the six toolbar buttons to this fragment, then sets up system services
   * and the keyboard listener. The text and selection callbacks read the buttons' selected state,
   * so the buttons must be bound here.
   */
  @Override protected void initViews(View view) {
    editText = (WPEditText) view.findViewById(WriteModuleResources.id.edit_text);
    editText.findFocus();
    editText.addTextChangedListener(this);
    editText.setOnSelectionChangedListener(this);

    audioButton = (ImageButton) view.findViewById(WriteModuleResources.id.text_audio);
    boldButton = (ImageButton) view.findViewById(WriteModuleResources.id.text_bold);
    italicButton = (ImageButton) view.findViewById(WriteModuleResources.id.text_italic);
    addPointButton = (ImageButton) view.findViewById(WriteModuleResources.id.text_add_point);
    addNumButton = (ImageButton) view.findViewById(WriteModuleResources.id.text_add_num);
    linkButton = (ImageButton) view.findViewById(WriteModuleResources.id.text_link);

    audioButton.setOnClickListener(this);
    boldButton.setOnClickListener(this);
    italicButton.setOnClickListener(this);
    addPointButton.setOnClickListener(this);
    addNumButton.setOnClickListener(this);
    linkButton.setOnClickListener(this);

    initSystemServices(view);
  }

  /**
   * Only typeHtml reads a TextModel from the bundle; any other type, or a missing model, starts
   * with a new empty TextModel and empty text. Html.fromHtml turns the stored HTML into spans, and
   * the cursor is placed at the end.
   */
  @Override protected void loadContent(Bundle bundle) {
    contentType = bundle.getInt(TEXT_TYPE_KEY);
    if (contentType == typeHtml) {
      textModel = (TextModel)bundle.getSerializable(TEXT_CONTENT_KEY);
    }
    if (textModel == null) {
      textModel = new TextModel();
    }
    String content = "";
    switch (contentType) {
      case typeHtml:
        content = TextUtils.isEmpty(textModel.getHtml()) ? "" : textModel.getHtml();
        break;
    }
    editText.setText(Html.fromHtml(content));
    editText.setSelection(editText.length());
  }

  @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
  }

  @Override public void afterTextChanged(Editable editable) {
    int position = Selection.getSelectionStart(editText.getText());
    // Styles only when the change was not a one-character removal (or the cursor sits at 1) and
    // the cursor actually moved.
    if ((!isInserting || position == 1) && lastCursor != position) {
      if (position < 0) {
        position = 0;
      }
      lastCursor = position;
      // If lastSelectionStart lies past the cursor, it is pulled back to one before it, so at
      // least the last typed character is covered.
      if (position > 0) {
        if (lastSelectionStart > position) {
          lastSelectionStart = position - 1;
        }

        boolean isStrong = boldButton.isSelected();
        boolean isEm = italicButton.isSelected();

        // A bold or italic span of nonzero length already in the range means the text is styled,
        // and no new span is added. A zero-length span, such as applyStyle leaves at a collapsed
        // cursor, does not count.
        Object[] spansBetween = editable.getSpans(lastSelectionStart, position, Object.class);

        for (Object span : spansBetween) {
          if (span instanceof StyleSpan) {
            int style = ((StyleSpan)span).getStyle();
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            boolean toSkip = (start == end);
            if (style == Typeface.BOLD) {
              if (isStrong) {
                isStrong = toSkip;
              }
            } else if (style == Typeface.ITALIC) {
              if (isEm) {
                isEm = toSkip;
              }
            }
          } else if (span instanceof WPUnderlineSpan) {
          } else if (span instanceof StrikethroughSpan) {
          } else if (span instanceof QuoteSpan) {
          }
        }

        // 0x22 is SPAN_EXCLUSIVE_INCLUSIVE, so the span also grows with text typed at its end.
        // Example: with bold on and lastSelectionStart 4, typing one character moves the cursor to
        // 5, and 4..5 becomes bold.
        if (isStrong) {
          editable.setSpan(new StyleSpan(Typeface.BOLD), lastSelectionStart, position, 0x22);
        }
        if (isEm) {
          editable.setSpan(new StyleSpan(Typeface.ITALIC), lastSelectionStart, position, 0x22);
        }
      }
    } else {
      lastCursor = position;
    }
  }

  @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    // The arguments are start, count and after.
    isInserting = i1 - i2 == 1 || charSequence.length() == 0;
  }

  /**
   * Every button except link flips its selected state before its action runs, so applyStyle reads
   * the new on/off state from v.isSelected().
   */
  @Override public void onClick(View v) {
    int id = v.getId();
    if (id != WriteModuleResources.id.text_link) {
      v.setSelected(!v.isSelected());
    }

    if (id == WriteModuleResources.id.text_audio) {
      onAudioClicked();
    } else if (id == WriteModuleResources.id.text_bold) {
      applyStyle(v, boldTag);
    } else if (id == WriteModuleResources.id.text_italic) {
      applyStyle(v, italicTag);
    } else if (id == WriteModuleResources.id.text_add_point) {
      
    } else if (id == WriteModuleResources.id.text_add_num) {
      String newText = Html.toHtml(editText.getText());
      System.out.println("newText = " + newText);
    } else if (id == WriteModuleResources.id.text_link) {
      // The selection may run backwards, so its ends are ordered; insertLink later reuses
      // linkStart and linkEnd.
      this.linkStart = editText.getSelectionStart();
      this.lastSelectionStart = linkStart;
      this.linkEnd = editText.getSelectionEnd();
      if (linkStart > linkEnd) {
        int swapTemp = this.linkEnd;
        this.linkEnd = linkStart;
        linkStart = swapTemp;
      }
      // A collapsed cursor reports an empty string to the listener.
      String selectedText = "";
      if (linkEnd > linkStart && editText.getText() != null) {
        selectedText = editText.getText().subSequence(linkStart, linkEnd).toString();
      }
      if (listener != null) {
        listener.onLinkTextSelected(selectedText);
      }
    }
  }

  /**
   * Picks the span class from the tag. Then it either removes a span over the selection, re-sets
   * the span just before the cursor, or adds a new span.
   */
  private void applyStyle(View v, String tag) {
    Spannable oldSpannable = editText.getText();
    if (oldSpannable == null) return;

    Class CharacterStyle = null;

    lastSelectionStart = editText.getSelectionStart();
    int selectionEnd = editText.getSelectionEnd();
    // The two ends are ordered so that selectionStart <= selectionEnd2 even for a backwards
    // selection.
    int selectionStart = selectionEnd;
    int selectionEnd2 = lastSelectionStart;

    if (selectionStart > selectionEnd2) {
      int tempSelectionStart = selectionEnd2;
      selectionEnd2 = selectionStart;
      selectionStart = tempSelectionStart;
    }

    if (tag.equals(boldTag) || tag.equals(italicTag)) {
      CharacterStyle =  StyleSpan.class;
    } else if (tag.equals(underlineTag)) {
      CharacterStyle = WPUnderlineSpan.class;
    } else if (tag.equals(strikeTag)) {
      CharacterStyle = StrikethroughSpan.class;
    } else if (tag.equals(quoteTag)) {
      CharacterStyle = QuoteSpan.class;
    }

    if (CharacterStyle != null) {
      // Remove Span on selected text if it's already styled
      Object[] spans = oldSpannable.getSpans(selectionStart, selectionEnd2, CharacterStyle);
      // Keep track if the tag needs to be applied
      boolean needToAddSpan = true;
      boolean expandedSelection = (selectionEnd2 > selectionStart);

      // StyleSpans of the other style are passed over, so toggling bold leaves italic spans alone
      // and the reverse.
      for (Object span : spans) {
        // Keep Bold and Italics separate
        if (span instanceof StyleSpan) {
          StyleSpan s = ((StyleSpan)span);
          if (s.getStyle() == Typeface.BOLD && !tag.equals(boldTag)) {
            continue;
          }
          if (s.getStyle() == Typeface.ITALIC && !tag.equals(italicTag)) {
            continue;
          }
        }
        // Turning the style off over a non-empty selection removes the first matching span found
        // and adds nothing.
        if (!v.isSelected() && expandedSelection) {
          oldSpannable.removeSpan(span);
          needToAddSpan = false;
          break;
        } else {
          // Turning the style off at a collapsed cursor: spans of this class touching the
          // character before the cursor become the range used below. When span matches the tag,
          // they are re-set as SPAN_INCLUSIVE_EXCLUSIVE, so they stop growing at their end.
          if (!v.isSelected()) {
            Object[] prevSpans = oldSpannable.getSpans(lastSelectionStart - 1, lastSelectionStart, CharacterStyle);
            for (Object tempSpan : prevSpans) {
              // The range of the preceding span becomes the range used below
              selectionStart = oldSpannable.getSpanStart(tempSpan);
              selectionEnd2 = oldSpannable.getSpanEnd(tempSpan);
              if (span instanceof StyleSpan) {
                StyleSpan s = ((StyleSpan)span);
                if ((s.getStyle() == Typeface.BOLD && tag.equals(boldTag)) || (s.getStyle() == Typeface.ITALIC && tag.equals(italicTag))) {
                  oldSpannable.setSpan(tempSpan, selectionStart, selectionEnd2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
              }
            }
          }
        }
      }

      // With a collapsed cursor the new span has zero length, and afterTextChanged extends the
      // style over typed text while the button stays selected. Classes other than bold and italic
      // are created through their no-argument constructor by reflection, and failures are only
      // logged.
      if (needToAddSpan) {
        if (tag.equals(boldTag)) {
          oldSpannable.setSpan(new StyleSpan(Typeface.BOLD), selectionStart, selectionEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (tag.equals(italicTag)) {
          oldSpannable.setSpan(new StyleSpan(Typeface.ITALIC), selectionStart, selectionEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
          try {
            oldSpannable.setSpan(CharacterStyle.newInstance(), selectionStart, selectionEnd2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          } catch (java.lang.InstantiationException e) {
            AppLog.error(AppLog.T.EDITOR, e);
          } catch (IllegalAccessException e) {
            AppLog.error(AppLog.T.EDITOR, e);
          }
        }
      }
    }
  }

  /**
   * Clears both buttons, then selects bold or italic for each matching StyleSpan covering the
   * cursor start, so moving out of styled text turns them off. It also records the cursor for
   * afterTextChanged.
   */
  @Override
  public void onSelectionChanged() {
    Spannable oldSpannable = editText.getText();
    if (oldSpannable == null) return;

    lastSelectionStart = editText.getSelectionStart();

    Object[] spans = oldSpannable.getSpans(editText.getSelectionStart(), editText.getSelectionStart(), Object.class);

    boldButton.setSelected(false);
    italicButton.setSelected(false);

    for (Object span : spans) {
      if (span instanceof StyleSpan) {
        StyleSpan s = ((StyleSpan) span);
        if (s.getStyle() == Typeface.BOLD) {
          boldButton.setSelected(true);
        }
        if (s.getStyle() == Typeface.ITALIC) {
          italicButton.setSelected(true);
        }
      }
    }
  }

  /**
   * Writes the trimmed plain text and the span-derived HTML into the model from loadContent and
   * returns that same object.
   */
  public TextModel getTextModel() {
    textModel.setText(editText.getText().toString().trim());
    textModel.setHtml(Html.toHtml(editText.getText()));
    return textModel;
  }

  public int getContentType() {
    return contentType;
  }

  /**
   * Replaces the range stored by the link button with the title, or with the url itself when title
   * is null, and covers the new text with a URLSpan. 0x21 is SPAN_EXCLUSIVE_EXCLUSIVE, so text
   * typed next to the link is not linked. Example: for range 3..7 and title "docs", four
   * characters are deleted, "docs" is inserted at 3, 3..7 is linked and the cursor moves to 7. A
   * null or empty url does nothing, and runtime errors such as offsets past the current text are
   * caught and printed.
   */
  public void insertLink(String url, String title) {
    try {
      if (url == null || url.equals("")) {
        return;
      }
      if (linkStart > linkEnd) {
        int temp = linkEnd;
        linkEnd = linkStart;
        linkStart = temp;
      }
      Editable textEditable = editText.getText();
      if (textEditable != null) {
        if (title == null) {
          if (linkStart < linkEnd) {
            textEditable.delete(linkStart, linkEnd);
          }
          textEditable.insert(linkStart, url);
          URLSpan span = new URLSpan(url);
          textEditable.setSpan(span, linkStart, linkStart + url.length(), 0x21);
          editText.setSelection(linkStart + url.length());
        } else {
          if (linkStart < linkEnd) {
            textEditable.delete(linkStart, linkEnd);
          }
          textEditable.insert(linkStart, title);
          URLSpan span = new URLSpan(url);
          textEditable.setSpan(span, linkStart, linkStart + title.length(), 0x21);
          editText.setSelection(linkStart + title.length());
        }
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  public void setListener(TextActionListener listener) {
    this.listener = listener;
  }

  /**
   * Returns true, consuming the back press, only when a recording was running and is stopped.
   * Otherwise it hides the audio panel if shown and returns false.
   */
  public boolean handleBackPressed() {
    logDebug("onBackPressed ");
    if (RecognizeManager.getInstance().isRecording()) {
      RecognizeManager.getInstance().startOrStopRecognize(true);
      return true;
    } else {
      hideAudioPanel();
    }
    return false;
  }

  /**
   * Registers the keyboard listener on rootLayout, fetches the input and window services, and puts
   * this fragment's recognize listener on the shared RecognizeManager.
   */
  private void initSystemServices(View rootView) {
    rootLayout = (RelativeLayout) rootView.findViewById(WriteModuleResources.id.rootView);
    registerLayoutListener();
    inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
    RecognizeManager.getInstance().setRecognizeListener(recognizeListener);
  }

  private void onSoftKeyboardChanged(boolean visible) {

  }

  /**
   * Hides the soft keyboard and then the audio panel.
   */
  public void closeKeyboard() {
    if (inputMethodManager.isActive()) {
      inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    hideAudioPanel();
  }

  /**
   * With the panel shown, a click stops a running recording, and only a click while not recording
   * hides the panel. Otherwise the voice keyboard layout is inflated once and the soft keyboard is
   * requested. The panel is then placed over the keyboard, and the button switches to the keyboard
   * icon.
   */
  private void onAudioClicked() {
    if (isAudioPanelShown()) {
      //关闭语音
      logDebug("onAudioClicked");
      if (RecognizeManager.getInstance().isRecording()) {
        RecognizeManager.getInstance().startOrStopRecognize(true);
      } else {
        hideAudioPanel();
      }
      return;
    }
    if (audioKeyboardView == null) {
      audioKeyboardView = (ViewGroup)LayoutInflater.from(getActivity()).inflate(WriteModuleResources.layout.article_audio_keyboard, null);
    }
    inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    showAudioPanel(audioKeyboardView);
    if (audioButton != null) {
      audioButton.setImageResource(WriteModuleResources.drawable.format_bar_button_keyboard_selector);
    }
  }

  /**
   * Shows content in a separate panel window at the bottom of the screen, screen-wide and
   * panelHeight tall. It is not focusable and not touch-modal, so touches outside it still reach
   * the editor. The window params are built once, but the height is refreshed on each call.
   */
  private void showAudioPanel(View panelContentView) {
    if (audioPanel == null) {
      audioPanel = new RelativeLayout(getActivity());
      audioPanel.setBackgroundColor(Color.WHITE);
    }
    if (panelParams == null) {
      panelParams = new WindowManager.LayoutParams();
      panelParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
      panelParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
      panelParams.format = PixelFormat.TRANSLUCENT;
      panelParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

      DisplayMetrics displayMetrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(displayMetrics);
      panelParams.width = displayMetrics.widthPixels;
      panelParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      panelParams.x = 0;
      panelParams.y = 0;
    }
    panelParams.height = panelHeight;
    audioPanel.removeAllViews();
    if (panelContentView != null) {
      // The helper is bound only to the first content view passed here.
      if (audioHelper == null) {
        audioHelper = new AudioViewPagerHelper();
        audioHelper.init(panelContentView);
      }
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
              RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      audioPanel.addView(panelContentView, params);
      audioPanel.setOnKeyListener(new AudioPanelKeyListener(this));
    }
    // Updates the layout when already attached, otherwise adds the window; add failures are
    // printed and the panel stays hidden.
    if (isAudioPanelShown()) {
      windowManager.updateViewLayout(audioPanel, panelParams);
    } else {
      try {
        windowManager.addView(audioPanel, panelParams);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Detaches the panel window, cancels any recognition and restores the audio icon; it does
   * nothing when the panel is not shown.
   */
  public void hideAudioPanel() {
    if (isAudioPanelShown()) {
      audioPanel.removeAllViews();
      windowManager.removeViewImmediate(audioPanel);
      RecognizeManager.getInstance().cancelRecognize();

      if (audioButton != null) {
        audioButton.setImageResource(WriteModuleResources.drawable.selector_text_audio);
      }
    }
  }

  /**
   * The panel counts as shown while the window manager holds it, which gives it a parent.
   */
  private boolean isAudioPanelShown() {
    return audioPanel != null && audioPanel.getParent() != null;
  }

  /**
   * A hidden-keyboard reading leaves panelHeight unchanged, so the panel keeps the last visible
   * height.
   */
  public void updateKeyboardHeight(boolean isVisible, int height) {
    if (isVisible) {
      panelHeight = height;
    }
  }

  /**
   * The status bar height comes from the platform's status_bar_height dimension, or 0 if it is
   * missing.
   */
  private void registerLayoutListener() {
    Rect mVisibleDisplayFrame = new Rect();
    View rootView = getActivity().getWindow().getDecorView();
    ViewTreeObserver mOnGlobalLayoutListener = rootLayout.getViewTreeObserver();
    int statusBarHeightIdentifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
    int statusBarHeight = statusBarHeightIdentifier > 0 ? getResources().getDimensionPixelSize(statusBarHeightIdentifier) : 0;
    mOnGlobalLayoutListener.addOnGlobalLayoutListener(new KeyboardVisibilityListener(mVisibleDisplayFrame, rootView, statusBarHeight));
  }

  public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {

    Rect visibleFrame;
    View decorView;
    int statusBarHeight;

    public KeyboardVisibilityListener(Rect visibleFrame, View decorView, int statusBarHeight) {
      this.visibleFrame = visibleFrame;
      this.decorView = decorView;
      this.statusBarHeight = statusBarHeight;
    }

    @Override
    public void onGlobalLayout() {
      // The keyboard height is the decor view height minus the visible frame height, minus the
      // status bar when the frame starts below the top, minus the bottom stable inset. Example:
      // decor 1920, frame 63..1100, status bar 63 and inset 0 give 1920 - 1037 - 63 = 820, which
      // is kept. With the keyboard hidden, frame 63..1920 gives 0, and readings of 100 or less
      // count as no keyboard.
      rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
      //获取屏幕的高度
      int screenHeight = decorView.getHeight();
      //计算键盘的高度
      int keyboardHeight = screenHeight - (visibleFrame.bottom - visibleFrame.top) - (visibleFrame.top != 0 ? statusBarHeight : 0) - getStableInsetsBottom(decorView);
      if (keyboardHeight > 100) {
        updateKeyboardHeight(true, keyboardHeight);
      } else {
        updateKeyboardHeight(false, keyboardHeight);
      }
    }
  }

  // Reads the bottom stable inset of the view's window through reflection
  private static int getStableInsetsBottom(View paramView) {
    // Returns 0 below Lollipop, for a null view, when the view has no attach info or when the
    // field lookup fails, so the keyboard height is then computed without an inset.
    if (paramView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Object attachInfo;
      try {
        Field mAttachInfo = View.class.getDeclaredField("mAttachInfo");
        mAttachInfo.setAccessible(true);
        attachInfo = mAttachInfo.get(paramView);
        if (attachInfo == null) {
          return 0;
        }
      } catch (Exception e) {
        return 0;
      }
      try {
        Field mStableInsets = attachInfo.getClass().getDeclaredField("mStableInsets");
        mStableInsets.setAccessible(true);
        Rect mStableInset = (Rect) mStableInsets.get(attachInfo);
        return mStableInset.bottom;
      } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
        e.printStackTrace();
        return 0;
      }
    }
    return 0;
  }

  private void logDebug(String msg) {
    Log.i(tag, msg);
  }

  /**
   * Callbacks to the host; onLinkTextSelected receives the selected text when the link button is
   * pressed.
   */
  public interface TextActionListener {

    void onFormatChanged();

    void onLinkTextSelected(String text);

  }
}
