/*
 * Edits a list of tags for the caller. initData loads the incoming String array into the EditTags
 * field. The "complete" menu item returns editTags.getTags() with RESULT_OK under the same key.
 * Leaving any other way sets no result here.
 */
package com.sina.sinablog.ui.editor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.sina.sinablog.R;
import com.sina.sinablog.customview.EditTags;
import com.sina.sinablog.ui.base.BaseActivity;

/**
 * The article's tag editor (ActivityNavigator.startTagsEdit from the article settings): the tags
 * come in under article_edit_tags and are shown as tags of an EditTags field (a typed separator
 * closes a tag); "complete" returns the tags, RESULT_OK, under the same key.
 */
public class TagsEditActivity extends BaseActivity {

    /**
     * One key serves both directions: the caller sends the tags under it and reads the edited ones
     * back under it.
     */
    public static final String EXTRA_TAGS = "article_edit_tags";

    private EditTags editTags;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tags_edit;
    }

    @Override
    protected void initToolbar(Toolbar toolbar) {
        toolbar.setTitle("");
    }

    @Override
    protected void initCenterTitle(TextView tvCenterTitle) {
        tvCenterTitle.setText(R.string.tags_edit_title);
    }

    @Override
    protected void findViewById() {
        editTags = (EditTags) findViewById(R.id.edit_tags);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String[] tags = getIntent().getStringArrayExtra(EXTRA_TAGS);
        // Without the extra, the field simply starts empty.
        if (tags != null) {
            editTags.addTags(tags);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blogclass_complete, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_complete) {
            // Only this path sets RESULT_OK, so the caller keeps its old tags when the screen is
            // left any other way.
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TAGS, editTags.getTags()));
            finish();
            return true;
        }
        // Other items, such as the toolbar's home button, are left to BaseActivity.
        return super.onOptionsItemSelected(item);
    }
}
