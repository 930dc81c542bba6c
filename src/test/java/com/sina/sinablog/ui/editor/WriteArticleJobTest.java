/*
 * Exercises the editor end to end against a stub API server: publishing with a picture, a class
 * and tags, saving drafts, the draft list, and the guest cases. Helpers act for the user.
 * openEditor types into the first two EditTexts of the editor view, and addPicture writes a small
 * file and feeds it back as the album picker's result. returnResult carries a finished screen's
 * result to its caller, and until settles the app repeatedly while network work completes.
 * Published content is checked through the app's own request classes, which read the article back
 * from the stub server.
 */
package com.sina.sinablog.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.sinablog.AppRun;
import com.sina.sinablog.R;
import com.sina.sinablog.models.jsondata.DataArticle;
import com.sina.sinablog.models.jsondata.DataArticleList;
import com.sina.sinablog.network.ArticleInfoRequest;
import com.sina.sinablog.network.ArticleListService;
import com.sina.sinablog.network.ResponseResult;
import com.sina.sinablog.ui.ActivityNavigator;
import com.sina.sinablog.ui.blogclass.ArticleClassListActivity;
import com.sina.sinablog.ui.blogclass.EditClassActivity;
import com.sina.sinablog.ui.account.LoginManager;
import com.sina.sinablog.ui.login.LoginActivity;
import com.sina.sinablog.customview.MediaUploadProgressView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.ApiStubServer;

/** Writing: the editor publishes (with a picture, a class and tags) or saves a draft; the draft list shows and reopens the drafts. */
@RunWith(RobolectricTestRunner.class)
public class WriteArticleJobTest {

    private ApiStubServer server;
    private final AppRun run = new AppRun();

    @Before
    public void setUp() throws Exception {
        server = ApiStubServer.start();
        // The login singleton outlives a test: each starts signed out.
        LoginManager.getInstance().logout(false);
    }

    @After
    public void tearDown() {
        run.close();
        server.stop();
    }

    @Test
    public void writerPublishesAnArticleWithAPictureAndSeesTheSuccessPage() throws Exception {
        signIn("writer@example.com", "secret2");
        Activity editor = openEditor("山里的秋天", "满山的红叶。");
        addPicture(editor);

        run.click(R.id.editor_publish);
        // Publishing goes over the network, so until settles repeatedly until the success page is
        // on top.
        until(() -> run.top() instanceof ArticleSaveSuccActivity);
        String screen = run.screen();
        assertTrue(screen, screen.contains("山里的秋天"));
        // The picture was uploaded to the picture host and the published body links it.
        String body = publishedBody();
        // The body must keep the typed text and link the picture under the picture host's large
        // path by an id of 32 hex digits.
        assertTrue(body, body.contains("满山的红叶。") && body.matches("(?s).*src=\"http://s1\\.images\\.example/large/[0-9a-f]{32}\".*"));
    }

    /** The picture host refuses a guest's picture as one of an expired login: the editor marks it failed. */
    @Test
    public void aGuestsPictureIsRefusedByThePictureHost() throws Exception {
        MediaUploadProgressView progress = addPicture(openEditor("断网的时候", "先存在本地。"));
        // No sign-in happened, so the host refuses the upload and until waits for the editor's
        // failure mark, a progress of -2f.
        until(() -> progress.getProgress() == -2f);
    }

    /** A picture named as one sent before from another folder is sent itself, not the copy of that one left in the cache. */
    @Test
    public void aPictureNamedAsAnEarlierOneIsSentItself() throws Exception {
        signIn("writer@example.com", "secret2");
        // The earlier picture's bytes differ from those that addPicture writes, and they sit in
        // the cache folder under the same name the new picture will have in the files folder.
        byte[] earlier = {(byte) 0x89, 'P', 'N', 'G', 9, 9, 9};
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "leaf.png"))) {
            out.write(earlier);
        }
        Activity editor = openEditor("林中小路", "落叶铺满了路。");
        addPicture(editor, RuntimeEnvironment.getApplication().getFilesDir());

        run.click(R.id.editor_publish);
        until(() -> run.top() instanceof ArticleSaveSuccActivity);
        String body = publishedBody();
        // The earlier picture's id is computed as the MD5 of its bytes written as 32 zero-padded
        // lowercase hex digits; the body must link a picture, but not that one.
        String earlierPid = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(earlier)));
        assertTrue(body, body.matches("(?s).*src=\"http://s1\\.images\\.example/large/[0-9a-f]{32}\".*") && !body.contains(earlierPid));
    }

    /** The body of the article that the success page on top was opened for, as the server gives it. */
    private String publishedBody() throws Exception {
        // The success page carries the article's id in the PARAM_ARTICLE_ID extra.
        String id = run.top().getIntent().getStringExtra("PARAM_ARTICLE_ID");
        // The callback fires outside this method's flow, so its result is handed out through an
        // AtomicReference that until polls.
        AtomicReference<DataArticle> info = new AtomicReference<>();
        new ArticleInfoRequest().fetchArticleInfo(new ArticleInfoRequest.ArticleInfoCallback("test") {
            @Override
            public void onRequestSucc(Object data) {
                info.set((DataArticle) data);
            }

            @Override
            public void onRequestFail(ResponseResult<DataArticle> result) {
            }
        }, id, "1002", 0);
        until(() -> info.get() != null);
        return info.get().data.getArticle_body();
    }

    /** Inserts a picture as the album picker's "done" answers it; returns the picture's upload progress in the editor. */
    private MediaUploadProgressView addPicture(Activity editor) throws Exception {
        return addPicture(editor, RuntimeEnvironment.getApplication().getCacheDir());
    }

    /** The same, with the picture in that folder. */
    private MediaUploadProgressView addPicture(Activity editor, File folder) throws Exception {
        File picture = new File(folder, "leaf.png");
        // Writes a small file starting like a PNG under the name leaf.png, replacing any earlier
        // file of that name in the folder.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        // The image button opens PhotoActivity. The test finishes it and answers itself with
        // RESULT_SELECTED_PATHS, passing the path list in PARAM_SELECTED_PATH.
        Activity album = run.click(R.id.editor_image);
        assertTrue(album instanceof PhotoActivity);
        album.finish();
        shadowOf(editor).receiveResult(album.getIntent(), PhotoActivity.RESULT_SELECTED_PATHS,
                new Intent().putStringArrayListExtra("PARAM_SELECTED_PATH", new ArrayList<>(Arrays.asList(picture.getPath()))));
        run.settle();
        List<MediaUploadProgressView> found = new ArrayList<>();
        // The inserted picture is found through its MediaUploadProgressView in the editor view;
        // the first one found is returned, so callers add one picture to a fresh editor.
        views(editor.findViewById(R.id.editor_view), MediaUploadProgressView.class, found);
        return found.get(0);
    }

    @Test
    public void writerFilesTheArticleInANewClassFromItsSettings() throws Exception {
        signIn("writer@example.com", "secret2");
        Activity editor = openEditor("溪边小屋", "木屋在溪水边。");
        Activity settings = run.click(R.id.editor_setting);
        Activity picker = run.click(R.id.authority_class);
        until(() -> run.screen().contains("游记"));

        // The add row is tapped through tap, which climbs to the clickable ancestor; this opens
        // EditClassActivity.
        tap(picker.findViewById(R.id.add_blogclass_layout));
        Activity create = run.top();
        assertTrue(create instanceof EditClassActivity);
        ((EditText) create.findViewById(R.id.et_edit_class_input)).setText(" 山居 ");
        run.click(R.id.tv_complete);
        // until waits for the picker to be back on top and to list the new class.
        until(() -> run.top() == picker && run.screen().contains("山居"));

        tap(find(picker.getWindow().getDecorView(), "山居"));
        // The picker finishes with the chosen class, and returnResult hands that result to the
        // settings screen, whose class name then shows it.
        returnResult(picker, settings);
        assertEquals("山居", ((TextView) settings.findViewById(R.id.class_name)).getText().toString());
        Activity tags = run.click(R.id.authority_tags);
        EditText tagsField = tags.findViewById(R.id.edit_tags);
        tagsField.setText("秋天");
        // The comma closes the typed tag.
        tagsField.append(",");
        // The tag pill names its text once drawn; Robolectric draws no frames, so the test draws one.
        tagsField.draw(new Canvas(Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888)));
        // Completion is triggered through the options menu item, as the action bar would trigger
        // it.
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_complete));
        returnResult(tags, settings);
        // The test finishes the settings screen and hands its result to the editor, so the class
        // and the tag reach the publish request.
        settings.finish();
        returnResult(settings, editor);
        run.click(R.id.editor_publish);
        until(() -> run.top() instanceof ArticleSaveSuccActivity);

        // The class list counts the article published in it.
        run.open(new Intent(editor, ArticleClassListActivity.class).putExtra("which_page_bundle_key", 2));
        // The class list shows each class with its article count on the next line, so the new
        // class must count 1.
        until(() -> run.screen().contains("山居\n  1"));
        AtomicReference<DataArticleList> list = new AtomicReference<>();
        new ArticleListService().fetch(new ArticleListService.ArticleListRequest("test") {
            @Override
            public void onRequestSucc(Object data) {
                list.set((DataArticleList) data);
            }

            @Override
            public void onRequestFail(ResponseResult<DataArticleList> result) {
            }
        }, "1", "1002", 0, 10, "up");
        until(() -> list.get() != null);
        // The first article in the fetched list must be the one just published, carrying its tag.
        assertEquals("溪边小屋", list.get().data.getArticle_list().get(0).getArticle_title());
        assertEquals("秋天", list.get().data.getArticle_list().get(0).getArticle_tag());
    }

    /** The class picker made again, as after a rotation, still hands the class picked back to the settings. */
    @Test
    public void theClassPickedAfterThePickerIsMadeAgainReachesTheSettings() throws Exception {
        signIn("writer@example.com", "secret2");
        openEditor("溪边小屋", "木屋在溪水边。");
        Activity settings = run.click(R.id.editor_setting);
        run.click(R.id.authority_class);
        until(() -> run.screen().contains("游记"));
        // Recreating rebuilds the picker, which must load the classes again and still return its
        // pick to the settings screen that started it.
        run.top().recreate();
        run.settle();
        Activity picker = run.top();
        until(() -> run.screen().contains("游记"));

        tap(find(picker.getWindow().getDecorView(), "游记"));
        returnResult(picker, settings);
        assertEquals("游记", ((TextView) settings.findViewById(R.id.class_name)).getText().toString());
    }

    /** The tags screen reopened with the article's tags gives them back when completed before it has drawn. */
    @Test
    public void theTagsScreenGivesBackTheTagsItOpenedWith() throws Exception {
        // Opened directly with EXTRA_TAGS and completed at once, before any frame is drawn, the
        // screen must return the same tags in the same order.
        Activity tags = run.open(new Intent(RuntimeEnvironment.getApplication(), TagsEditActivity.class)
                .putExtra(TagsEditActivity.EXTRA_TAGS, new String[]{"秋天", "红叶"}));
        tags.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_complete));
        assertTrue(tags.isFinishing());
        assertEquals(Arrays.asList("秋天", "红叶"),
                Arrays.asList(shadowOf(tags).getResultIntent().getStringArrayExtra(TagsEditActivity.EXTRA_TAGS)));
    }

    @Test
    public void aSavedDraftShowsBesideTheCloudDraftWhichOpensInTheEditorAndIsPublished() throws Exception {
        signIn("reader@example.com", "secret1");
        openEditor("周末书单", "三本小说。");
        // Save keeps the article as a draft, and the success page's link then opens the draft
        // list.
        run.click(R.id.editor_save);
        until(() -> run.top() instanceof ArticleSaveSuccActivity);

        run.click(R.id.tv_to_article);
        until(() -> run.top() instanceof ArticleDraftListActivity && run.screen().contains("周末书单"));
        // Besides the saved draft, the list shows a cloud draft that the stub server already
        // holds.
        assertTrue(run.screen(), run.screen().contains("未完成的游记"));

        // The cloud draft opens in the editor with its text and is published from there.
        tap(find(run.top().getWindow().getDecorView(), "未完成的游记"));
        until(() -> run.top() instanceof EditorActivity);
        assertTrue(run.screen(), run.screen().contains("未完成的游记") && run.screen().contains("第一天……"));
        run.click(R.id.editor_publish);
        until(() -> run.top() instanceof ArticleSaveSuccActivity);
        // After the cloud draft is published, it must be gone from the list while the saved draft
        // remains.
        ActivityNavigator.startArticleDraftList(run.top());
        until(() -> run.top() instanceof ArticleDraftListActivity && run.screen().contains("周末书单"));
        assertFalse(run.screen(), run.screen().contains("未完成的游记"));
    }

    @Test
    public void aGuestSeesTheEmptyDraftList() throws Exception {
        run.open(new Intent(RuntimeEnvironment.getApplication(), ArticleDraftListActivity.class));
        // A guest sees the draft list's empty-state text.
        assertTrue(run.screen(), run.screen().contains(RuntimeEnvironment.getApplication().getString(R.string.empty_tip_draft)));
    }

    @Test
    public void aRefusedPublishKeepsTheArticleAsALocalDraft() throws Exception {
        // Without a sign-in the publish is refused: the success page never comes, the editor stays
        // open, and the article shows among the drafts.
        Activity editor = openEditor("断网的时候", "先存在本地。");
        run.click(R.id.editor_publish);
        run.settle();
        assertFalse(run.top() instanceof ArticleSaveSuccActivity);
        assertFalse(editor.isFinishing());
        ActivityNavigator.startArticleDraftList(run.top());
        until(() -> run.top() instanceof ArticleDraftListActivity && run.screen().contains("断网的时候"));
    }

    /** Opens the editor as the main screen's write button does, and types the title and the body. */
    private Activity openEditor(String title, String text) throws Exception {
        Activity editor = run.open(new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class));
        List<EditText> fields = new ArrayList<>();
        // The first EditText under the editor view is the title and the second is the body.
        edits(editor.findViewById(R.id.editor_view), fields);
        fields.get(0).setText(title);
        fields.get(1).requestFocus();
        // Robolectric's activity reports the focus only as the test sets it.
        shadowOf(editor).setCurrentFocus(fields.get(1));
        fields.get(1).setText(text);
        return run.settle();
    }

    /** A tap on the view: the first clickable view from it up takes the click, as a touch would. */
    private void tap(View view) throws Exception {
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        run.settle();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text; returns
     * null when none matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The finished screen's result goes back to the screen that started it for a result. */
    private void returnResult(Activity finished, Activity caller) throws Exception {
        // The screen must already be finishing, so that its result code and result intent are
        // final.
        assertTrue(finished.isFinishing());
        // The finished screen's own starting intent identifies the request that its result
        // answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        run.settle();
    }

    private static void edits(View view, List<EditText> out) {
        views(view, EditText.class, out);
    }

    /**
     * Collects every view of the given type under view, view itself included, depth first and in
     * child order.
     */
    private static <T extends View> void views(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** Signs in on the login screen, as a user would. */
    private void signIn(String name, String password) throws Exception {
        Activity login = run.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_input_username)).setText(name);
        ((EditText) login.findViewById(R.id.login_input_password)).setText(password);
        run.click(R.id.login_ok);
        // Sign-in goes over the network, so until waits for the login screen to finish.
        until(login::isFinishing);
    }

    private void until(Callable<Boolean> condition) throws Exception {
        // Settles at most 20 times and stops early once the condition holds; the final assertion
        // puts the screen text and the latest toast into the failure message.
        for (int i = 0; i < 20 && !condition.call(); i++) {
            run.settle();
        }
        assertTrue(run.screen() + "\ntoast: " + ShadowToast.getTextOfLatestToast(), condition.call());
    }
}
