/*
 * Lets the user report a blog post, a message or a comment, picked by which extras arrive.
 * initData reads those extras (or saved state) and picks the mode: a non-empty mid means a comment
 * report, a paperId means a message report, anything else a blog post. The list sets reportType
 * from the row tapped. The action button then sends either a content report through
 * ReportContentService or a comment report through CommentSubmitApi. The screen closes as soon as
 * the request is dispatched, and the outcome only shows as a toast.
 */
package com.sina.sinablog.ui.reader.report;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataCommentSubmit;
import com.sina.sinablog.models.jsondata.DataReport;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.network.CommentSubmitApi;
import com.sina.sinablog.network.ReportContentService;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.base.BaseActivity;
import com.sina.sinablog.util.Logger;
import com.sina.sinablog.utils.NetworkUtils;
import com.sina.sinablog.utils.ToastUtils;

public class BlogReportActivity extends BaseActivity implements View.OnClickListener {

    private static final String LOG_TAG = BlogReportActivity.class.getSimpleName();

    private String articleId;
    private String userNick;
    private String articleTitle;
    private String blogUid;
    /**
     * Comment id; when non-empty it switches every branch in this screen to the comment report
     * flow.
     */
    private String mid;
    /**
     * Message id; when set, it replaces articleId as the reported id.
     */
    private String paperId;

    private TextView userNameView;
    private TextView articleView;
    private ListView listView;
    private View dividerView;
    private View dividerToolbarView;
    private View containerView;
    private View actionButton;
    private ImageView announceView;

    private int[] typeNames = new int[]{R.string.report_type_porn, R.string.report_type_politics,
            R.string.report_type_ads, R.string.report_type_other};

    /**
     * Indexed by reportType − 1 to build the comment report label, with type 0 mapped to the last
     * entry.
     */
    private int[] cmntTypeNames = new int[]{R.string.cmnt_report_type_1,
            R.string.cmnt_report_type_2, R.string.cmnt_report_type_3, R.string.cmnt_report_type_4,
            R.string.cmnt_report_type_5, R.string.cmnt_report_type_6, R.string.cmnt_report_type_7,
            R.string.cmnt_report_type_0};

    /**
     * Server code for the chosen reason. It starts at 1, matching row 0, which the adapter marks
     * as selected before any tap, so submitting without a tap reports the first reason.
     */
    private int reportType = 1;
    /**
     * Sent as the report source; initData changes it to "6" for message reports.
     */
    private String reportSource = "1";

    private ReportContentService reportRequest;


    /**
     * Sends the content report only when a network is available; otherwise it only shows a toast
     * and the screen stays open. finish() runs right after the request is dispatched, not after it
     * answers, so both callbacks can only report back by toast.
     */
    private void submitReport() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            reportRequest.fetch(new ReportContentService.ReportContentRequest(LOG_TAG) {
                @Override
                public void onRequestFail(ResponseResult<DataReport> response) {
                    // 举报失败
                    ToastUtils.makeShortToast(BlogReportActivity.this, response.getTag());
                    Logger.debug(LOG_TAG, "reportContent onRequestFailed");
                }

                @Override
                public void onRequestSucc(Object obj) {
                    // A success object of any other type is ignored with no message.
                    if (obj instanceof DataReport) {
                        DataReport data = (DataReport) obj;
                        // The server can still refuse the report; its own message is then shown.
                        if (data.isSucc()) {
                            // 举报成功
                            ToastUtils.makeShortToast(BlogReportActivity.this,
                                    R.string.report_toast_commit);
                            Logger.debug(LOG_TAG, "reportContent onRequestSuccess");
                        } else {
                            // 举报失败
                            ToastUtils.makeShortToast(BlogReportActivity.this, data.getMsg());
                            Logger.debug(LOG_TAG, "reportContent onRequestFailed");
                        }
                    }
                }
            }, reportType, articleId, userNick, blogUid, reportSource);
            finish();
        } else {
            ToastUtils.makeShortToast(this, R.string.common_network_disconnect);
        }
    }

    /**
     * Sends the comment report with the numeric type and its text label. The success toast is
     * shown without looking at the returned data, and the screen finishes right after dispatch, as
     * in submitReport.
     */
    private void submitCommentReport(String mid, int type, String typeStr) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            new CommentSubmitApi().submitComment(new CommentSubmitApi.CommentSubmitTask(LOG_TAG, "comment_report") {

                @Override
                public void onRequestSucc(Object data) {
                    ToastUtils.makeShortToast(BlogReportActivity.this, "举报成功！");
                }

                @Override
                public void onRequestFail(ResponseResult<DataCommentSubmit> apiResponse) {
                    ToastUtils.makeShortToast(BlogReportActivity.this, apiResponse.getTag());
                }
            }, "feedback", "blog_jubao", typeStr, "", mid, "", "", type);
            finish();

        } else {
            ToastUtils.makeShortToast(this, R.string.common_network_disconnect);
        }
    }

    /**
     * Theme 0 gives light colours and theme 1 dark ones; any other value changes nothing here
     * beyond the base class. The divider drawable is tinted by multiplying it with the colour
     * filter, not replaced. It uses views set in findViewById, so that must have run first.
     */
    @Override
    protected void applyTheme(int theme) {
        super.applyTheme(theme);
        switch (theme) {
            case 0:
                listView.setBackgroundColor(0xFFFFFFFF);
                listView.getDivider().setColorFilter(0xFFEEEEEE, PorterDuff.Mode.MULTIPLY);
                dividerView.setBackgroundColor(0xFFEEEEEE);
                dividerToolbarView.setVisibility(View.GONE);
                containerView.setBackgroundColor(0xFFFFFFFF);
                userNameView.setTextColor(0xFF333333);
                announceView.setBackgroundResource(R.drawable.notice_announce);
                break;
            case 1:
                listView.setBackgroundColor(0xFF191919);
                listView.getDivider().setColorFilter(0xFF2E2E2E, PorterDuff.Mode.MULTIPLY);
                dividerView.setBackgroundColor(0xFF2E2E2E);
                dividerToolbarView.setVisibility(View.VISIBLE);
                dividerToolbarView.setBackgroundColor(0xFF2E2E2E);
                containerView.setBackgroundColor(0xFF191919);
                userNameView.setTextColor(0xFF666666);
                actionButton.setAlpha(0.6f);
                announceView.setBackgroundResource(R.drawable.notice_announce_night);
                break;
        }
    }

    /**
     * Fills the view fields that applyTheme, initData and onClick all use.
     */
    @Override
    protected void findViewById() {
        containerView = findViewById(R.id.container);
        userNameView = (TextView) findViewById(R.id.report_blog_user);
        articleView = (TextView) findViewById(R.id.report_blog_article);
        listView = (ListView) findViewById(android.R.id.list);
        dividerView = findViewById(R.id.divider);
        dividerToolbarView = findViewById(R.id.divider_toolbar);
        actionButton = findViewById(R.id.report_action_btn);
        announceView = (ImageView) findViewById(R.id.iv_announce);
        actionButton.setOnClickListener(this);
        announceView.setOnClickListener(this);
    }

    @Override
    protected void initCenterTitle(TextView textView) {
        textView.setText(R.string.report_common);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blog_report;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The keys here must match the ones written in onSaveInstanceState.
        if (savedInstanceState != null) {
            articleId = savedInstanceState.getString("article_id");
            userNick = savedInstanceState.getString("user_nick");
            blogUid = savedInstanceState.getString("blog_uid");
            articleTitle = savedInstanceState.getString("article_title");
            mid = savedInstanceState.getString("mid");
            paperId = savedInstanceState.getString("paper_id");
        } else {
            articleId = getIntent().getStringExtra("article_id");
            userNick = getIntent().getStringExtra("user_nick");
            blogUid = getIntent().getStringExtra("blog_uid");
            articleTitle = getIntent().getStringExtra("article_title");
            mid = getIntent().getStringExtra("mid");
            paperId = getIntent().getStringExtra("paper_id");
        }
        if (!TextUtils.isEmpty(articleTitle)) {
            articleView.setText(Html.fromHtml(articleTitle));
        }
        // A comment report hides both the post title and the author line, and the adapter is built
        // in comment mode from the same check.
        if (!TextUtils.isEmpty(mid)) {
            articleView.setVisibility(View.GONE);
            userNameView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(paperId)) {
            userNameView.setText(getString(R.string.report_target_msg, userNick));
            articleId = paperId;
            reportSource = "6";
            articleView.setVisibility(View.GONE);
        } else {
            userNameView.setText(getString(R.string.report_target_blog, userNick));
        }

        reportRequest = new ReportContentService();
        ReportTypeAdapter adapter = new ReportTypeAdapter(this, !TextUtils.isEmpty(mid),
                themeMode);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the tapped row to the server code. For blog rows, rows 0 to 6 give 1, 2, 5,
                // 6, 7, 8, 4, so row 6 sends 4. For comment rows, rows 0 to 6 give 1 to 7 and row
                // 7 gives 0. The selection mark moves in the adapter either way.
                if (TextUtils.isEmpty(mid)) {
                    switch (position) {
                        case 0:
                            reportType = 1;
                            break;
                        case 1:
                            reportType = 2;
                            break;
                        case 2:
                            reportType = 5;
                            break;
                        case 3:
                            reportType = 6;
                            break;
                        case 4:
                            reportType = 7;
                            break;
                        case 5:
                            reportType = 8;
                            break;
                        case 6:
                            reportType = 4;
                            break;
                        default:
                            reportType = 1;
                            break;
                    }
                    adapter.setSelectedPosition(position);
                } else {
                    switch (position) {
                        case 0:
                            reportType = 1;
                            break;
                        case 1:
                            reportType = 2;
                            break;
                        case 2:
                            reportType = 3;
                            break;
                        case 3:
                            reportType = 4;
                            break;
                        case 4:
                            reportType = 5;
                            break;
                        case 5:
                            reportType = 6;
                            break;
                        case 6:
                            reportType = 7;
                            break;
                        case 7:
                            reportType = 0;
                            break;
                        default:
                            reportType = 1;
                            break;
                    }
                    adapter.setSelectedPosition(position);
                }

            }
        });
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.report_action_btn:
                // An empty mid routes blog and message reports alike to submitReport; the message
                // case differs only by the articleId and reportSource set in initData.
                if (TextUtils.isEmpty(mid)) {
                    submitReport();
                } else {
                    String content = "";
                    try {
                        // Type 0 comes from row 7, so both branches index cmntTypeNames by the row
                        // tapped. Example: row 2 gives type 3 and label cmntTypeNames[2].
                        if (reportType == 0) {
                            content = getString(cmntTypeNames[7]);
                        } else {
                            content = getString(cmntTypeNames[reportType - 1]);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    submitCommentReport(mid, reportType, content);
                }
                break;
            case R.id.iv_announce:
                ActivityNavigator.startSettingAbout(this);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // articleId may already hold paperId here; on restore, initData runs the message branch
        // again and assigns the same value, so the result does not change.
        outState.putString("article_id", articleId);
        outState.putString("user_nick", userNick);
        outState.putString("blog_uid", blogUid);
        outState.putString("article_title", articleTitle);
        outState.putString("mid", mid);
        outState.putString("paper_id", paperId);
        super.onSaveInstanceState(outState);
    }

}
