/*
 * Runs the article editor screen. An EditorView holds the title and the rich-text body. A bottom
 * tool bar and a slide-up font panel apply bold, italic, underline, size, colour and hyperlinks to
 * the focused text. Picked images go into the editor at once, and each is uploaded by its own
 * ImageUploadTask, whose MediaUploadProgress events reach onEventMainThread and then the editor.
 * Save and publish export the HTML and send it with the article settings through
 * ArticleEditService; success deletes the local draft and closes the screen, failure keeps a local
 * draft. Drafts are also written to EditArticleTable on close, on instance-state save, and from a
 * crash handler that initData installs and onDestroy removes.
 */
package com.sina.sinablog.ui.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.customview.EditorView;
import com.sina.sinablog.customview.dialog.HyperlinkDialog;
import com.sina.sinablog.database.EditArticleTable;
import com.sina.sinablog.models.event.ArticleEvent;
import com.sina.sinablog.models.event.EditorPasteEvent;
import com.sina.sinablog.models.event.EventType;
import com.sina.sinablog.models.event.MediaUploadProgress;
import com.sina.sinablog.models.jsondata.DataArticleID;
import com.sina.sinablog.models.jsondata.DataPicUpload;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.ArticleID;
import com.sina.sinablog.network.ArticleEditService;
import com.sina.sinablog.network.FileUploader;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.ui.guide2.DisplayUtils;
import com.sina.sinablog.ui.media.photo.ImageUtils;
import com.sina.sinablog.util.AccountDialogs;
import com.sina.sinablog.util.CommentErrorHandler;
import com.sina.sinablog.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

import org.jsoup.Jsoup;

/**
 * The listener interfaces let EditorView and HyperlinkDialog call back into this activity.
 * findViewById registers it with EditorView for focus, upload restart, paragraph change and body
 * content, and as click listener of every tool button.
 */
public class EditorActivity extends BaseActivity implements View.OnClickListener,
        EditorView.FocusListener, HyperlinkDialog.OnEditFinishListener, EditorView.UploadRestartListener,
        EditorView.ParagraphTextChangeListener, EditorView.BodyContentChangeListener {

    private static final String TAG = EditorActivity.class.getSimpleName();
    /**
     * Request codes that onActivityResult tells apart: the photo picker and the article settings
     * screen.
     */
    private static final int REQUEST_PICK_IMAGE = 100;
    private static final int REQUEST_ARTICLE_SETTING = 101;

    /**
     * Text sizes offered by the font panel. updateSizeSelection compares EditorView's focused size
     * against these exact values, so any other size leaves all three size buttons unselected.
     */
    private static final int FONT_SIZE_BIG = 22;
    private static final int FONT_SIZE_MEDIUM = 20;
    private static final int FONT_SIZE_SMALL = 18;

    /**
     * Day palette. The Nth entry here and the Nth night entry below back the same colour button,
     * and applyTheme copies one whole set into colorHex1 to colorHex7.
     */
    private static final String PALETTE_DAY_COLOR1 = "#333333";
    private static final String PALETTE_DAY_COLOR2 = "#c2c2c2";
    private static final String PALETTE_DAY_COLOR3 = "#eb3535";
    private static final String PALETTE_DAY_COLOR4 = "#f16719";
    private static final String PALETTE_DAY_COLOR5 = "#23a350";
    private static final String PALETTE_DAY_COLOR6 = "#3674c2";
    private static final String PALETTE_DAY_COLOR7 = "#6951ba";

    private static final String PALETTE_NIGHT_COLOR1 = "#808080";
    private static final String PALETTE_NIGHT_COLOR2 = "#333333";
    private static final String PALETTE_NIGHT_COLOR3 = "#991f1f";
    private static final String PALETTE_NIGHT_COLOR4 = "#a24c1a";
    private static final String PALETTE_NIGHT_COLOR5 = "#187238";
    private static final String PALETTE_NIGHT_COLOR6 = "#275c9f";
    private static final String PALETTE_NIGHT_COLOR7 = "#5d48a2";

    /**
     * The only response code that submitArticle maps to plain success.
     */
    private static final String CODE_SUCCESS = "A00006";

    /**
     * Status strings that ImageUploadTask.doInBackground returns in place of a server result.
     * onPostExecute treats these four as failure and any other string as the server's upload
     * result.
     */
    private static final String UPLOAD_RESULT_TIMEOUT = "1";
    private static final String UPLOAD_RESULT_ERROR = "2";
    private static final String UPLOAD_RESULT_COOKIE_EXPIRED = "3";
    private static final String UPLOAD_RESULT_FAILED = "4";


    private EditorView editorView;

    private Toolbar toolbar;
    private ImageView saveButton;
    private ImageView publishButton;
    private ProgressBar publishProgress;

    private View toolLayout;
    private ImageView imageButton;
    private ImageView fontButton;
    private ImageView hyperlinkButton;
    private ImageView settingButton;

    private View fontOptionLayout;
    private View fontTitleLayout;
    private TextView fontTitleText;
    private TextView fontDoneView;

    private ImageView boldButton;
    private ImageView italicButton;
    private ImageView underlineButton;

    private TextView sizeBigView;
    private TextView sizeMediumView;
    private TextView sizeSmallView;

    private ImageView colorButton1;
    private ImageView colorButton2;
    private ImageView colorButton3;
    private ImageView colorButton4;
    private ImageView colorButton5;
    private ImageView colorButton6;
    private ImageView colorButton7;

    /**
     * Hex strings of the active palette, set by applyTheme. Clicks parse them with
     * Color.parseColor, and updateColorSelection matches them as strings.
     */
    private String colorHex1;
    private String colorHex2;
    private String colorHex3;
    private String colorHex4;
    private String colorHex5;
    private String colorHex6;
    private String colorHex7;

    private View dividerView1;
    private View dividerView2;
    private View dividerView3;
    private View dividerView4;
    private View dividerView5;
    private View dividerView6;

    /**
     * Title restored from the saved-state bundle in initData.
     */
    private String articleTitle;
    /**
     * Tag from the saved-state bundle. When it is non-empty, it overrides the tag of the loaded or
     * new article.
     */
    private String initialTag;
    private Article article;
    /**
     * Read only together with article_id in initData, otherwise 0. It is compared with 9 and 10 to
     * hide the save button, to drop unchanged drafts on close, and to pick submission type 4.
     */
    private int pageFrom;
    /**
     * Colour of notifier text, set per theme by applyTheme.
     */
    private int editorTextColor;
    /**
     * Set by finish(). onDestroy clears the stored crash draft only when this is true.
     */
    private boolean isClosed;

    /**
     * Settings snapshot taken from the article loaded in initData, or 0 and null for a new one.
     * isUnchanged compares these with the article, which settings results update directly.
     */
    private int allowComment;
    private int allowRepost;
    private int classId;
    private String articleTag;
    /**
     * Measured height of the font panel, 0 until the post in findViewById runs. The panel counts
     * as open when its translationY is 0 and as hidden when translationY equals this height.
     */
    private int fontPanelHeight;
    /**
     * Window visible bottom seen on the first global layout, used as the keyboard-closed baseline;
     * -1 means it has not been captured yet.
     */
    private int keyboardBaseBottom = -1;
    /**
     * Fetched lazily by showKeyboard and hideKeyboard.
     */
    private InputMethodManager inputMethodManager;

    @Override
    protected int getLayoutId() {
        return R.layout.acticity_editor;
    }

    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        editorView.applyTheme(theme);

        switch (theme) {
            case 0:
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_back_dark);
                toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
                saveButton.setImageResource(R.drawable.editor_save);
                publishButton.setImageResource(R.drawable.editor_publish);
                fontOptionLayout.setBackgroundColor(0xFFFFFFFF);
                toolLayout.setBackgroundColor(0xFFf5f6f8);
                fontTitleLayout.setBackgroundColor(0xFFf5f6f8);
                fontTitleText.setTextColor(0xFF333333);
                fontDoneView.setTextColor(0xFFff7043);
                boldButton.setImageResource(R.drawable.editor_tool_bold);
                italicButton.setImageResource(R.drawable.editor_tool_italic);
                underlineButton.setImageResource(R.drawable.editor_tool_underline);
                sizeBigView.setTextColor(getResources().getColorStateList(R.color.text_selector));
                sizeMediumView.setTextColor(getResources().getColorStateList(R.color.text_selector));
                sizeSmallView.setTextColor(getResources().getColorStateList(R.color.text_selector));
                colorButton1.setImageResource(R.drawable.editor_font_color1);
                colorButton2.setImageResource(R.drawable.editor_font_color2);
                colorButton3.setImageResource(R.drawable.editor_font_color3);
                colorButton4.setImageResource(R.drawable.editor_font_color4);
                colorButton5.setImageResource(R.drawable.editor_font_color5);
                colorButton6.setImageResource(R.drawable.editor_font_color6);
                colorButton7.setImageResource(R.drawable.editor_font_color7);

                colorHex1 = PALETTE_DAY_COLOR1;
                colorHex2 = PALETTE_DAY_COLOR2;
                colorHex3 = PALETTE_DAY_COLOR3;
                colorHex4 = PALETTE_DAY_COLOR4;
                colorHex5 = PALETTE_DAY_COLOR5;
                colorHex6 = PALETTE_DAY_COLOR6;
                colorHex7 = PALETTE_DAY_COLOR7;

                dividerView1.setBackgroundColor(0xFFEDEDED);
                dividerView2.setBackgroundColor(0xFFEDEDED);
                dividerView3.setBackgroundColor(0xFFEDEDED);
                dividerView4.setBackgroundColor(0xFFEDEDED);
                dividerView5.setBackgroundColor(0xFFEDEDED);
                dividerView6.setBackgroundColor(0xFFEDEDED);

                imageButton.setImageResource(R.drawable.editor_tool_image);
                fontButton.setImageResource(R.drawable.editor_tool_font);
                hyperlinkButton.setImageResource(R.drawable.editor_tool_hyperlink);
                settingButton.setImageResource(R.drawable.editor_tool_setting);

                // Notifier text colour for day mode; the progress spinner is tinted with the same
                // accent used for the font panel's done label.
                editorTextColor = 0xFF333333;
                publishProgress.getIndeterminateDrawable().setColorFilter(0xFFff7043, PorterDuff.Mode.MULTIPLY);
                break;

            case 1:
                // Night mode mirrors the day branch with night drawables, darker backgrounds and
                // the night palette.
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.common_back_dark_night);
                toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary_night));
                saveButton.setImageResource(R.drawable.editor_save_night);
                publishButton.setImageResource(R.drawable.editor_publish_night);
                fontOptionLayout.setBackgroundColor(0xFF191919);
                toolLayout.setBackgroundColor(0xFF121212);
                fontTitleLayout.setBackgroundColor(0xFF121212);
                fontTitleText.setTextColor(0xFF808080);
                fontDoneView.setTextColor(0xFFa34424);
                boldButton.setImageResource(R.drawable.editor_tool_bold_night);
                italicButton.setImageResource(R.drawable.editor_tool_italic_night);
                underlineButton.setImageResource(R.drawable.editor_tool_underline_night);
                sizeBigView.setTextColor(getResources().getColorStateList(R.color.text_selector_night));
                sizeMediumView.setTextColor(getResources().getColorStateList(R.color.text_selector_night));
                sizeSmallView.setTextColor(getResources().getColorStateList(R.color.text_selector_night));
                colorButton1.setImageResource(R.drawable.editor_font_color1_night);
                colorButton2.setImageResource(R.drawable.editor_font_color2_night);
                colorButton3.setImageResource(R.drawable.editor_font_color3_night);
                colorButton4.setImageResource(R.drawable.editor_font_color4_night);
                colorButton5.setImageResource(R.drawable.editor_font_color5_night);
                colorButton6.setImageResource(R.drawable.editor_font_color6_night);
                colorButton7.setImageResource(R.drawable.editor_font_color7_night);

                colorHex1 = PALETTE_NIGHT_COLOR1;
                colorHex2 = PALETTE_NIGHT_COLOR2;
                colorHex3 = PALETTE_NIGHT_COLOR3;
                colorHex4 = PALETTE_NIGHT_COLOR4;
                colorHex5 = PALETTE_NIGHT_COLOR5;
                colorHex6 = PALETTE_NIGHT_COLOR6;
                colorHex7 = PALETTE_NIGHT_COLOR7;

                dividerView1.setBackgroundColor(0xFF262626);
                dividerView2.setBackgroundColor(0xFF262626);
                dividerView3.setBackgroundColor(0xFF262626);
                dividerView4.setBackgroundColor(0xFF262626);
                dividerView5.setBackgroundColor(0xFF262626);
                dividerView6.setBackgroundColor(0xFF262626);

                imageButton.setImageResource(R.drawable.editor_tool_image_night);
                fontButton.setImageResource(R.drawable.editor_tool_font_night);
                hyperlinkButton.setImageResource(R.drawable.editor_tool_hyperlink_night);
                settingButton.setImageResource(R.drawable.editor_tool_setting_night);

                editorTextColor = 0xFF000000;
                publishProgress.getIndeterminateDrawable().setColorFilter(0xFFa34424, PorterDuff.Mode.MULTIPLY);
                break;
        }
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
        toolbar.setVisibility(View.GONE);
    }

    @Override
    protected void afterSetSupportActionBar(Toolbar toolbar) {
        super.afterSetSupportActionBar(toolbar);
        // Replaces whatever the super call installed with the editor toolbar, which applyTheme
        // later styles through getSupportActionBar.
        setSupportActionBar(this.toolbar);
    }

    @Override
    protected void findViewById() {
        slideBackLayout.setSlideEnabled(false);
        editorView = (EditorView) findViewById(R.id.editor_view);
        // Tapping the editor's parent layout outside the fields first closes an open font panel,
        // then moves focus into the body.
        editorView.getParentLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fontOptionLayout.getTranslationY() == 0) {
                    fontDoneView.callOnClick();
                }
                editorView.bodyFocused();
            }
        });
        editorView.setFocusedListener(this);
        editorView.setUploadRestartListener(this);
        editorView.setParagraphTextChangeListener(this);
        editorView.setBodyContentChangeListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_editor);
        saveButton = (ImageView) findViewById(R.id.editor_save);
        // Save and publish start disabled. onContentFilled and onContentEmptied switch them as the
        // body gains or loses content.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(this);
        publishButton = (ImageView) findViewById(R.id.editor_publish);
        publishButton.setEnabled(false);
        publishButton.setOnClickListener(this);
        publishProgress = (ProgressBar) findViewById(R.id.publish_progress);

        toolLayout = findViewById(R.id.input_tool_layout);
        imageButton = (ImageView) findViewById(R.id.editor_image);
        imageButton.setOnClickListener(this);
        fontButton = (ImageView) findViewById(R.id.editor_font);
        fontButton.setOnClickListener(this);
        hyperlinkButton = (ImageView) findViewById(R.id.editor_hyperlink);
        hyperlinkButton.setOnClickListener(this);
        settingButton = (ImageView) findViewById(R.id.editor_setting);
        settingButton.setOnClickListener(this);

        fontOptionLayout = findViewById(R.id.editor_font_option_layout);
        // Runs after the first layout, so the panel's real height is known. The panel is then
        // moved down by that height and hidden, which sets up the closed state that the
        // translationY checks rely on.
        fontOptionLayout.post(new Runnable() {
            @Override
            public void run() {
                fontPanelHeight = fontOptionLayout.getHeight();
                fontOptionLayout.setTranslationY(fontPanelHeight);
                fontOptionLayout.setVisibility(View.GONE);
            }
        });
        fontTitleLayout = findViewById(R.id.editor_font_option_title_layout);
        fontTitleText = (TextView) findViewById(R.id.editor_font_title);
        fontDoneView = (TextView) findViewById(R.id.editor_font_done);
        fontDoneView.setOnClickListener(this);

        boldButton = (ImageView) findViewById(R.id.editor_tool_bold);
        boldButton.setOnClickListener(this);
        italicButton = (ImageView) findViewById(R.id.editor_tool_italic);
        italicButton.setOnClickListener(this);
        underlineButton = (ImageView) findViewById(R.id.editor_tool_underline);
        underlineButton.setOnClickListener(this);

        sizeBigView = (TextView) findViewById(R.id.editor_tool_size_big);
        sizeBigView.setOnClickListener(this);
        sizeMediumView = (TextView) findViewById(R.id.editor_tool_size_medium);
        sizeMediumView.setOnClickListener(this);
        sizeSmallView = (TextView) findViewById(R.id.editor_tool_size_small);
        sizeSmallView.setOnClickListener(this);

        colorButton1 = (ImageView) findViewById(R.id.editor_tool_color1);
        colorButton1.setOnClickListener(this);
        colorButton2 = (ImageView) findViewById(R.id.editor_tool_color2);
        colorButton2.setOnClickListener(this);
        colorButton3 = (ImageView) findViewById(R.id.editor_tool_color3);
        colorButton3.setOnClickListener(this);
        colorButton4 = (ImageView) findViewById(R.id.editor_tool_color4);
        colorButton4.setOnClickListener(this);
        colorButton5 = (ImageView) findViewById(R.id.editor_tool_color5);
        colorButton5.setOnClickListener(this);
        colorButton6 = (ImageView) findViewById(R.id.editor_tool_color6);
        colorButton6.setOnClickListener(this);
        colorButton7 = (ImageView) findViewById(R.id.editor_tool_color7);
        colorButton7.setOnClickListener(this);

        dividerView1 = findViewById(R.id.editor_tool_divider);
        dividerView2 = findViewById(R.id.editor_tool_divider2);
        dividerView3 = findViewById(R.id.editor_tool_divider3);
        dividerView4 = findViewById(R.id.editor_tool_divider4);
        dividerView5 = findViewById(R.id.editor_tool_divider5);
        dividerView6 = findViewById(R.id.editor_tool_divider6);

        // Keeps the tool bar above the soft keyboard by padding it with the keyboard height
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Trace: with a baseline bottom of 1920 and r.bottom at 1100 while the keyboard is
                // up, the height is 820, so the tool bar gets 820 px of bottom padding. When
                // r.bottom returns to 1920, the height is 0 and the padding is cleared.
                Rect r  = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The first layout fixes the baseline, so the keyboard must be closed at that
                // moment for later heights to be right.
                keyboardBaseBottom = keyboardBaseBottom == -1 ? r.bottom : keyboardBaseBottom;
                int keyboardHeight = keyboardBaseBottom - r.bottom;
                if (keyboardHeight != 0) {
                    // Setting padding starts another layout pass and another call. The equality
                    // checks stop the work from repeating while the height stays the same.
                    if (toolLayout.getPaddingBottom() != keyboardHeight) {
                        toolLayout.setPadding(0, 0, 0, keyboardHeight);
                        // Scrolls the cursor to sit 40 dp above the keyboard top, pushes the font
                        // panel back to its hidden offset, and anchors the editor above the tool
                        // bar.
                        editorView.scrollCursorY(editorView.getHeight() - keyboardHeight - DisplayUtils.dp2px(EditorActivity.this, 40));
                        fontOptionLayout.setTranslationY(fontPanelHeight);
                        setLayoutAboveView(toolLayout.getId());
                    }
                } else {
                    if (toolLayout.getPaddingBottom() != 0) {
                        toolLayout.setPadding(0, 0, 0, 0);
                    }
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("article_id")) {
                article = EditArticleTable.queryByArticleId(savedInstanceState.getString("article_id"));
                pageFrom = savedInstanceState.getInt("page_from");
            } else if (savedInstanceState.containsKey("edit_id")) {
                article = EditArticleTable.queryById(savedInstanceState.getInt("edit_id"));
            }
            if (savedInstanceState.containsKey("article_title")) {
                articleTitle = savedInstanceState.getString("article_title");
                // The bundled title is shown first; a loaded article's own title replaces it a few
                // lines below.
                editorView.setEditorTitle(articleTitle);
            }
            if (savedInstanceState.containsKey("article_tag")) {
                initialTag = savedInstanceState.getString("article_tag");
            }
        }

        // pageFrom 9 hides the save button and leaves only publish.
        if (pageFrom == 9) {
            saveButton.setVisibility(View.INVISIBLE);
        }

        if (article != null) {
            allowComment = article.getAllow_comment();
            allowRepost = article.getAllow_repost();
            classId = article.getClass_id();
            articleTag = article.getArticle_tag();

            editorView.setEditorTitle(article.getArticle_title());
            editorView.setHtml(article.getArticle_body());
        } else {
            article = new Article();
        }
        // The restored tag is applied after the snapshot, so a tag that differs from the loaded
        // one makes isUnchanged return false.
        if (!TextUtils.isEmpty(initialTag))
            article.setArticle_tag(initialTag);

        // Clears any crash draft left from before, then installs CrashSaveHandler.
        // defaultExceptionHandler already holds the previous handler, because field initializers
        // run at construction.
        DataConfig2.setExceptionDraft2("");
        Thread.setDefaultUncaughtExceptionHandler(new CrashSaveHandler());
    }

    /**
     * Shows the change notifier when its delayed message fires; it writes nothing itself.
     */
    private Handler draftSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showNotifier("已自动保存到本地", editorTextColor);
        }
    };

    /**
     * Time of the last afterTextChanged, used to debounce draftSaveHandler.
     */
    private long lastTextChangeTime;
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (System.currentTimeMillis() - lastTextChangeTime < 5000) {
            draftSaveHandler.removeMessages(0);
        }
        draftSaveHandler.sendEmptyMessageDelayed(0, 5000);
        lastTextChangeTime = System.currentTimeMillis();
    }

    /**
     * Uploads one image path off the main thread. It returns either the server's response string
     * or one of the UPLOAD_RESULT codes. Each picked or restarted image gets its own instance, and
     * progress goes out as MediaUploadProgress events: 0.01 at start, 1 on success and -2 on
     * failure.
     */
    private class ImageUploadTask extends AsyncTask<String, Integer, String> {
        /**
         * Kept so onPostExecute can tell the editor which image finished.
         */
        String uploadPath;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            uploadPath = params[0];
            // The start event is posted before the null check, so a null path still reports 0.01
            // and then fails.
            EventBus.getDefault().post(new MediaUploadProgress(0, uploadPath, 0.01f));
            if (uploadPath == null)
                return UPLOAD_RESULT_FAILED;

            File imageFile = new File(uploadPath);
            // For /sdcard/DCIM/pic.png the suffix is png and the upload name is pic.png. Only a
            // path ending in a dot gives an empty suffix and falls back to jpeg.
            String suffix = uploadPath.substring(uploadPath.lastIndexOf(".") + 1);
            if (TextUtils.isEmpty(suffix)) suffix = "jpeg";
            String genUploadPath = uploadPath.substring(uploadPath.lastIndexOf("/") + 1);
            // Target of the compressed copy in the app cache directory, named like the source.
            File tempFile = new File(getApplication().getCacheDir(), genUploadPath);
            if (!tempFile.equals(imageFile)) tempFile.delete();
            // Up to three attempts; only an empty server response is retried
            for (int i = 0; i < 3; i++) {
                // The compressed copy lives in the cache dir under the source file's name. A copy
                // left by an earlier attempt of this task is reused without compressing again.
                if (!tempFile.exists()) {
                    try {
                        // If compression reports failure, leaves no file, or runs out of memory,
                        // the original file is uploaded uncompressed instead.
                        boolean flag = ImageUtils.compressImageFile(imageFile, suffix, tempFile);
                        if (!flag || !tempFile.exists()) {
                            tempFile = imageFile;
                        }
                    } catch (OutOfMemoryError e) {
                        tempFile = imageFile;
                    }
                }

                try {
                    // A non-empty response ends the task. The cookie-expired marker maps to
                    // UPLOAD_RESULT_COOKIE_EXPIRED, and anything else is returned as the upload
                    // result.
                    String postResult = FileUploader.uploadFile(tempFile, "image/png", genUploadPath, TAG);
                    if (!TextUtils.isEmpty(postResult)) {
                        if ("task-cookie-expire".equals(postResult)) {
                            return UPLOAD_RESULT_COOKIE_EXPIRED;
                        } else {
                            return postResult;
                        }
                    }
                } catch (IOException e) {
                    // Any IOException ends the loop at once. A timeout on the first or second
                    // attempt is therefore reported as UPLOAD_RESULT_ERROR, and only one on the
                    // third attempt as UPLOAD_RESULT_TIMEOUT.
                    if (e instanceof SocketTimeoutException && i == 2) {
                        return UPLOAD_RESULT_TIMEOUT;
                    }
                    return UPLOAD_RESULT_ERROR;
                }
            }
            // Reached only after three empty responses.
            return UPLOAD_RESULT_FAILED;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread. A failure marks the image with progress -2. A success first
            // sets the value from DataPicUpload.UploadStatus.getIcon on that image, then reports
            // 1.
            switch (s) {
                case UPLOAD_RESULT_TIMEOUT:
                case UPLOAD_RESULT_ERROR:
                case UPLOAD_RESULT_COOKIE_EXPIRED:
                case UPLOAD_RESULT_FAILED:
                    EventBus.getDefault().post(new MediaUploadProgress(0, uploadPath, -2f));
                    break;
                default:
                    if (editorView != null) {
                        editorView.setImageUrl(uploadPath, DataPicUpload.UploadStatus.getIcon(s));
                    }
                    EventBus.getDefault().post(new MediaUploadProgress(0, uploadPath, 1f));
                    break;
            }
            super.onPostExecute(s);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null)
            return;

        if (requestCode == REQUEST_PICK_IMAGE) {
            String[] pathArray = new String[0];
            // The picker returns either a path list under RESULT_SELECTED_PATHS or a single path
            // with result code 104. Both are inserted into the editor as local images before their
            // uploads start.
            if (resultCode == PhotoActivity.RESULT_SELECTED_PATHS) {
                List<String> pathList = data.getStringArrayListExtra("PARAM_SELECTED_PATH");
                if (pathList != null) {
                    pathArray = pathList.toArray(new String[]{});
                    editorView.insertImage(pathArray);
                }
            } else if (resultCode == 104) {
                String path = data.getStringExtra("PARAM_SELECTED_PATH");
                if (path != null) {
                    pathArray = new String[]{path};
                    editorView.insertImage(pathArray);
                }
            }
            // One ImageUploadTask per path; an empty array starts none.
            if (pathArray.length > 0) {
                for (String path : pathArray) {
                    new ImageUploadTask().execute(path);
                }
            }
        } else if (requestCode == REQUEST_ARTICLE_SETTING) {
            // Settings come back as extras and go straight into article. Missing extras fall back
            // to 1 for comment and repost, 0 for class, secrecy and weibo, and null for tags.
            if (resultCode == RESULT_OK) {
                article.setAllow_comment(data.getIntExtra("PARAM_ALLOW_COMMIT", 1));
                article.setAllow_repost(data.getIntExtra("PARAM_ALLOW_REPOST", 1));
                article.setClass_id(data.getIntExtra("PARAM_SELECTED_CLASS_ID", 0));
                article.setIs_secret(data.getIntExtra("PARAM_IS_SECRET", 0));
                article.setLocal_is_to_weibo(data.getIntExtra("PARAM_TO_WEIBO", 0));
                article.setArticle_tag(data.getStringExtra("PARAM_ARTICLE_TAGS"));
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (fontOptionLayout.getTranslationY() == 0) {
            fontDoneView.callOnClick();
        } else {
            super.onBackPressed();
            closeEditor();
        }
    }

    /**
     * Called from back and from the home button, and stores nothing when the body is empty. An
     * unchanged article opened with pageFrom 9 or 10 has its local draft row deleted and a
     * local-delete event posted. A changed one is saved as a draft with a toast.
     */
    private void closeEditor() {
        hideKeyboard();
        String html = editorView.exportHtml(false);
        if (article != null && editorView.isBodyNotEmpty()) {
            if (this.isUnchanged(html)) {
                if (pageFrom == 9 || pageFrom == 10) {
                    EditArticleTable.deleteById(article.getEditId());
                    EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_LOCAL_DEL, article));
                }
            } else {
                saveDraft(editorView.getEditorTitle(), html);
                ToastUtils.makeShortToast(this, R.string.draft_article_save);
            }
        }
        BlogApplication.sinaLogger.logEvent("bjq", "", "Close", null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editor_save:
                BlogApplication.sinaLogger.logEvent("bjq", "", "Save", null);
                submitArticle(3);
                break;

            case R.id.editor_publish:
                BlogApplication.sinaLogger.logEvent("bjq", "", "Fb", null);
                submitArticle(1);
                break;

            case R.id.editor_image:
                BlogApplication.sinaLogger.logEvent("bjq", "", "Tjtp", null);
                hideKeyboard();
                // The editor is anchored above the tool bar again before the picker opens.
                setLayoutAboveView(toolLayout.getId());
                startActivityForResult(new Intent(this, PhotoActivity.class), REQUEST_PICK_IMAGE);
                break;

            case R.id.editor_font:
                BlogApplication.sinaLogger.logEvent("bjq", "", "Xgys", null);
                hideKeyboard();
                // Tool buttons are refreshed from the focused text before the panel slides in over
                // 400 ms; the panel becomes visible as the animation starts.
                updateToolStates();
                fontOptionLayout.animate().translationY(0).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        fontOptionLayout.setVisibility(View.VISIBLE);
                    }
                }).start();
                // Trace: with an editor 1500 px tall, a 600 px panel, a 120 px tool bar and 40 dp
                // equal to 120 px, the cursor is scrolled to y 900, just above the panel. The
                // editor is then anchored above the panel.
                editorView.scrollCursorY(editorView.getHeight() - fontPanelHeight + toolLayout.getHeight() - DisplayUtils.dp2px(this, 40));
                setLayoutAboveView(fontOptionLayout.getId());
                break;

            case R.id.editor_hyperlink:
                BlogApplication.sinaLogger.logEvent("bjq", "", "Tjcl", null);
                // Returns the focused link and its title, which prefill the dialog; onEditFinished
                // applies the result.
                String[] keyValue = editorView.getFocusedHyperLink();
                new HyperlinkDialog(this, themeMode, keyValue[0], keyValue[1], this).show();
                break;

            case R.id.editor_setting:
                BlogApplication.sinaLogger.logEvent("bjq", "", "Sz", null);
                hideKeyboard();
                // Current article settings are handed over as extras and come back in
                // onActivityResult under REQUEST_ARTICLE_SETTING.
                Intent intent = new Intent(this, ArticleSettingActivity.class);
                if (article != null) {
                    intent.putExtra("PARAM_ALLOW_COMMIT", article.getAllow_comment());
                    intent.putExtra("PARAM_IS_SECRET", article.getIs_secret());
                    intent.putExtra("PARAM_ALLOW_REPOST", article.getAllow_repost());
                    intent.putExtra("PARAM_SELECTED_CLASS_ID", article.getClass_id());
                    intent.putExtra("PARAM_ARTICLE_TAGS", article.getArticle_tag());
                }
                startActivityForResult(intent, REQUEST_ARTICLE_SETTING);
                break;

            case R.id.editor_font_done:
                // Reopens the keyboard on the focused field and slides the panel down by its
                // height. The panel is set GONE only once the animation ends.
                showKeyboard(editorView.getCurrentFocusedEditText());
                fontOptionLayout.animate().translationY(fontPanelHeight).setDuration(400).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        fontOptionLayout.setVisibility(View.GONE);
                    }
                }).start();
                setLayoutAboveView(toolLayout.getId());
                break;

            case R.id.editor_tool_bold:
                // Each style button toggles the style, then reads the state back from the editor,
                // so the button's selection follows what the editor actually applied.
                if (editorView.isFocusedTextBold()) {
                    editorView.focusedTextRemoveBold();
                } else {
                    editorView.focusedTextBold();
                }
                boldButton.setSelected(editorView.isFocusedTextBold());
                break;

            case R.id.editor_tool_italic:
                if (editorView.isFocusedTextItalic()) {
                    editorView.focusedTextRemoveItalic();
                } else {
                    editorView.focusedTextItalic();
                }
                italicButton.setSelected(editorView.isFocusedTextItalic());
                break;

            case R.id.editor_tool_underline:
                if (editorView.isFocusedTextUnderLine()) {
                    editorView.focusedTextRemoveUnderLine();
                } else {
                    editorView.focusedTextUnderLine();
                }
                underlineButton.setSelected(editorView.isFocusedTextUnderLine());
                break;

            // Size and colour buttons apply to the focused text and mark only the chosen option as
            // selected.
            case R.id.editor_tool_size_big:
                editorView.focusedTextSize(FONT_SIZE_BIG);
                updateSizeSelection(FONT_SIZE_BIG);
                break;

            case R.id.editor_tool_size_medium:
                editorView.focusedTextSize(FONT_SIZE_MEDIUM);
                updateSizeSelection(FONT_SIZE_MEDIUM);
                break;

            case R.id.editor_tool_size_small:
                editorView.focusedTextSize(FONT_SIZE_SMALL);
                updateSizeSelection(FONT_SIZE_SMALL);
                break;

            // Uses the active palette entry, so the same button applies a different colour in the
            // day and night themes.
            case R.id.editor_tool_color1:
                editorView.focusedTextColor(Color.parseColor(colorHex1));
                updateColorSelection(colorHex1);
                break;

            case R.id.editor_tool_color2:
                editorView.focusedTextColor(Color.parseColor(colorHex2));
                updateColorSelection(colorHex2);
                break;

            case R.id.editor_tool_color3:
                editorView.focusedTextColor(Color.parseColor(colorHex3));
                updateColorSelection(colorHex3);
                break;

            case R.id.editor_tool_color4:
                editorView.focusedTextColor(Color.parseColor(colorHex4));
                updateColorSelection(colorHex4);
                break;

            case R.id.editor_tool_color5:
                editorView.focusedTextColor(Color.parseColor(colorHex5));
                updateColorSelection(colorHex5);
                break;

            case R.id.editor_tool_color6:
                editorView.focusedTextColor(Color.parseColor(colorHex6));
                updateColorSelection(colorHex6);
                break;

            case R.id.editor_tool_color7:
                editorView.focusedTextColor(Color.parseColor(colorHex7));
                updateColorSelection(colorHex7);
                break;
        }
    }

    /**
     * True only when the title, the comment and repost flags, the class and the tag all match. The
     * bodies must also be equal once both are parsed and re-serialised by Jsoup, so Jsoup's
     * normalised output is compared rather than the raw strings.
     */
    private boolean isUnchanged(String html) {
        return TextUtils.equals(editorView.getEditorTitle(), article.getArticle_title())
                && allowComment == article.getAllow_comment()
                && allowRepost == article.getAllow_repost()
                && classId == article.getClass_id()
                && TextUtils.equals(articleTag, article.getArticle_tag())
                && TextUtils.equals(Jsoup.parse(html).toString(),
                Jsoup.parse(article.getArticle_body()).toString());
    }

    /**
     * A null field is skipped. SHOW_FORCED opens the keyboard even though no user input asked for
     * it.
     */
    private void showKeyboard(EditText focusEditText) {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (focusEditText != null) {
            inputMethodManager.showSoftInput(focusEditText, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * Hides the keyboard through the editor's window token, whichever field has focus.
     */
    private void hideKeyboard() {
        if (inputMethodManager == null)
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(editorView.getWindowToken(), 0);
    }

    /**
     * Brings every font-panel control in line with the focused text before the panel opens.
     */
    private void updateToolStates() {
        boldButton.setSelected(editorView.isFocusedTextBold());
        italicButton.setSelected(editorView.isFocusedTextItalic());
        underlineButton.setSelected(editorView.isFocusedTextUnderLine());
        updateSizeSelection(editorView.getFocusedTextSize());
        updateColorSelection(editorView.getFocusedTextColor());
    }

    private void updateSizeSelection(int size) {
        sizeBigView.setSelected(size == FONT_SIZE_BIG);
        sizeMediumView.setSelected(size == FONT_SIZE_MEDIUM);
        sizeSmallView.setSelected(size == FONT_SIZE_SMALL);
    }

    /**
     * Matches by exact string, so the colour EditorView reports must be written the same way as
     * the palette. For example, #eb3535 selects colour 3 by day, but #EB3535 selects nothing.
     */
    private void updateColorSelection(String colorHex) {
        colorButton1.setSelected(TextUtils.equals(colorHex1, colorHex));
        colorButton2.setSelected(TextUtils.equals(colorHex2, colorHex));
        colorButton3.setSelected(TextUtils.equals(colorHex3, colorHex));
        colorButton4.setSelected(TextUtils.equals(colorHex4, colorHex));
        colorButton5.setSelected(TextUtils.equals(colorHex5, colorHex));
        colorButton6.setSelected(TextUtils.equals(colorHex6, colorHex));
        colorButton7.setSelected(TextUtils.equals(colorHex7, colorHex));
    }

    /**
     * Replaces the editor's ABOVE anchor, so the editor ends at the tool bar or at the font panel.
     * The editor's layout params must be RelativeLayout params for the cast to hold.
     */
    private void setLayoutAboveView(int viewId) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editorView.getLayoutParams();
        params.removeRule(RelativeLayout.ABOVE);
        params.addRule(RelativeLayout.ABOVE, viewId);
        editorView.requestLayout();
    }

    @Override
    public void onContentFilled() {
        saveButton.setEnabled(true);
        publishButton.setEnabled(true);
    }

    @Override
    public void onContentEmptied() {
        saveButton.setEnabled(false);
        publishButton.setEnabled(false);
    }

    @Override
    public void onTitleFocused() {
        imageButton.setEnabled(false);
        fontButton.setEnabled(false);
        hyperlinkButton.setEnabled(false);
    }

    @Override
    public void onBodyFocused() {
        imageButton.setEnabled(true);
        fontButton.setEnabled(true);
        hyperlinkButton.setEnabled(true);
    }

    @Override
    public void onEditFinished(String hyperlink, String title) {
        if (editorView != null) {
            editorView.focusedTextHyperlink(hyperlink, title);
        }
    }

    /**
     * Skips an empty body. An empty title becomes the current date in yyyy年MM月dd日 form. The title
     * and body are written into article, which is stored in EditArticleTable and announced with
     * TYPE_ARTICLE_EDIT.
     */
    private void saveDraft(String title, String html) {
        if (article != null && editorView.isBodyNotEmpty()) {
            title = TextUtils.isEmpty(title) ? new SimpleDateFormat("yyyy年MM月dd日")
                    .format(System.currentTimeMillis()) : title;
            article.setArticle_title(title);
            article.setArticle_body(html);
            EditArticleTable.save(article);
            EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_EDIT, article));
        }
    }

    // Collects the ids of sinaimg.cn images in the html as a comma-terminated list, or null if none
    private String extractImageIds(String html) {
        // Works in two passes. First every img src is collected once, in document order. Then each
        // src is matched against the sinaimg.cn URL form, and its second path part is taken as the
        // id.
        if (!TextUtils.isEmpty(html)) {
            Pattern pattern = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
            Matcher matcher1 = pattern.matcher(html);
            LinkedHashSet<String> sinaSet = new LinkedHashSet<>();
            while (matcher1.find()) {
                sinaSet.add(matcher1.group(1));
            }

            if (!sinaSet.isEmpty()) {
                pattern = Pattern.compile("http://s[\\d]+.sinaimg.cn/(\\S+?)/(\\S++)");
                String imageIds = null;
                for (String src : sinaSet) {
                    Matcher matcher2 = pattern.matcher(src);
                    while (matcher2.find()) {
                        String id = matcher2.group(2);
                        if (src.endsWith("&690")) {
                            id = id.substring(0, id.length() - 4);
                        }
						if (imageIds == null) {
							imageIds = "";
						}
                        // Two images with ids a and b give a,b with a trailing comma. When there
                        // are img tags but no matching src, the result stays null.
                        imageIds += id + ",";
                    }
                }
                return imageIds;
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            closeEditor();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        isClosed = true;
    }

    /**
     * Sends the exported article with type 1 from publish or 3 from save. The font panel is closed
     * if it is open, and the title falls back to today's date. On success the local draft is
     * deleted and the screen finishes 500 ms later.
     */
    private void submitArticle(final int type) {
        final String html = editorView.exportHtml(true);
        // exportHtml(true) gives null and an empty string in two distinct cases; each shows its
        // own toast and sends no request.
        if (html == null) {
            Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        } else if (html.equals("")) {
            Toast.makeText(this, "请检查图片上传", Toast.LENGTH_SHORT).show();
            return;
        }

        hideKeyboard();
        if (fontOptionLayout.getTranslationY() == 0) {
            fontOptionLayout.animate().translationY(fontPanelHeight).setDuration(400)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            fontOptionLayout.setVisibility(View.GONE);
                        }
                    }).start();
            setLayoutAboveView(toolLayout.getId());
        }

        // Title, first paragraph and first image are read before the request, because the success
        // callback passes them on to ArticleSaveSuccActivity.
        final String editorTitle = editorView.getEditorTitle();
        final String paragraphText = editorView.getFirstParagraphText();
        final String firstImageUrl = editorView.getFirstImageUrl();

        final String title = TextUtils.isEmpty(editorTitle) ? new SimpleDateFormat("yyyy年MM月dd日").format(System.currentTimeMillis()) : editorTitle;
        // Ids of sinaimg.cn images; whether any exist is also sent as a separate boolean.
        String imageIds = extractImageIds(html);
        // Publishing (1) an article that already has a server id and was opened with pageFrom 10
        // is sent as type 4. Every other case sends type unchanged.
        final int submissionType = !TextUtils.isEmpty(article.getArticle_id())
                && type == 1
                && pageFrom == 10
                ? 4 : type;

        publishProgress.setVisibility(View.VISIBLE);
        new ArticleEditService().submit(new ArticleEditService.ArticleEditRequest(TAG) {
            @Override
            public void onRequestFail(ResponseResult<DataArticleID> result) {
                publishProgress.setVisibility(View.INVISIBLE);
                saveDraft(title, html);
                Toast.makeText(EditorActivity.this,
                        type == 1 ?
                                "发布失败，已保存到本地" : "草稿上传云端失败，已保存到本地",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRequestSucc(Object result) {
                publishProgress.setVisibility(View.INVISIBLE);
                // A null result only hides the progress bar.
                if (result == null)
                    return;

                DataArticleID dataArticleID = (DataArticleID) result;

                int successResult;
                // Maps the response code to the case handled below. Unknown codes become -1, which
                // saves a draft and shows the server message.
                switch (dataArticleID.getCode()) {
                    case CODE_SUCCESS:
                        successResult = 1;
                        break;

                    case "A00135":
                        successResult = 0;
                        break;

                    case "A00198":
                        successResult = 2;
                        break;

                    case "S10002":
                        successResult = 3;
                        break;

                    case "A00165":
                        successResult = 4;
                        break;

                    default:
                        successResult = -1;
                        break;
                }

                String toastText;
                switch (successResult) {
                    case 0:
                    case 1:
                        // Cases 0 and 1 both count as saved. The toast is the server message for 0
                        // and a fixed text for 1, replaced by another fixed text for non-publish
                        // types. Only publish passes the id, first paragraph and first image to
                        // the success screen.
                        toastText = successResult == 0 ? dataArticleID.getMsg() : "发布成功";
                        Intent intent = new Intent(EditorActivity.this, ArticleSaveSuccActivity.class);
                        intent.putExtra("PARAM_ARTICLE_TITLE", title);
                        if (type == 1) {
                            ArticleID articleID = dataArticleID.data;
                            intent.putExtra("PARAM_ARTICLE_ID",
                                    articleID != null ? articleID.getArticle_id() : "article_id");
                            intent.putExtra("PARAM_ARTICLE_CONTENT", paragraphText);
                            intent.putExtra("PARAM_ARTICLE_PIC", firstImageUrl);
                        }
                        startActivity(intent);
                        if (type != 1) {
                            toastText = "保存成功";
                        }
                        // The local draft row is removed by server id when the article has one,
                        // otherwise by local edit id.
                        if (!TextUtils.isEmpty(article.getArticle_id())) {
                            EditArticleTable.deleteByArticleId(article.getArticle_id());
                        } else {
                            EditArticleTable.deleteById(article.getEditId());
                        }
                        EventBus.getDefault().post(new ArticleEvent(EventType.TYPE_ARTICLE_LOCAL_DEL, article));
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EditorActivity.this.finish();
                            }
                        }, 500);
                        Toast.makeText(EditorActivity.this, toastText, Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        toastText = getString(R.string.login_bind_phone_protocol);
                        // Case 2 shows a security dialog, and cases 3 and 4 hand the raw code to
                        // CommentErrorHandler; none of these writes a draft.
                        AccountDialogs.showSecurityDialog(EditorActivity.this, themeMode, toastText);
                        break;

                    case 3:
                    case 4:
                        CommentErrorHandler.handleSpecialCodeError(EditorActivity.this, themeMode, dataArticleID.getCode());
                        break;

                    default:
                        toastText = dataArticleID.getMsg();
                        saveDraft(title, html);
                        Toast.makeText(EditorActivity.this, toastText, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }, article.getArticle_id(), title, html, article.getClass_id(), imageIds != null, submissionType,
                article.getIs_secret(), article.getLocal_is_to_weibo(), article.getAllow_comment(),
                article.getAllow_repost(), imageIds, article.getArticle_tag());
    }

    @Override
    public void onRestartUpload(String path) {
        new ImageUploadTask().execute(path);
    }

    /**
     * EventBus delivers MediaUploadProgress here on the main thread, whichever thread posted it,
     * so the editor's progress view can be updated directly.
     */
    public void onEventMainThread(MediaUploadProgress progress) {
        if (progress != null && editorView != null) {
            editorView.updateImageUploadProgress(progress.mediaPath, progress.progress);
        }
    }

    /**
     * Captured when the activity is constructed, before initData installs CrashSaveHandler, so it
     * holds the handler that was the default before this screen.
     */
    private final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

    // Saves the current draft before handing a crash over to the previous handler
    private class CrashSaveHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Any failure while saving clears the stored crash draft rather than leaving partial
            // data. The previous handler is restored and receives the crash either way.
            try {
                String title = editorView.getEditorTitle();
                String html = editorView.exportHtml(false);
                if (editorView.isBodyNotEmpty()) {
                    saveDraft(title, html);
                    // The article is also stored as Gson JSON in DataConfig2, beside the
                    // EditArticleTable row.
                    DataConfig2.setExceptionDraft2(new Gson().toJson(article));
                }
            } catch (Exception e) {
                DataConfig2.setExceptionDraft2("");
            }
            Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
            defaultExceptionHandler.uncaughtException(thread, ex);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the previous default handler. The crash draft is cleared only after finish(),
        // so a draft written by onSaveInstanceState stays when the activity is destroyed without
        // finishing.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
        if (isClosed) {
            DataConfig2.setExceptionDraft2("");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String title = editorView.getEditorTitle();
        String html = editorView.exportHtml(false);
        if (editorView.isBodyNotEmpty()) {
            saveDraft(title, html);
            DataConfig2.setExceptionDraft2(new Gson().toJson(article));
        }
    }

    /**
     * Shows a notifier whenever an EditorPasteEvent arrives on the main thread.
     */
    public void onEventMainThread(EditorPasteEvent event) {
        if (event != null) {
            showNotifier("粘贴内容已转成当前格式", editorTextColor);
        }
    }
}
