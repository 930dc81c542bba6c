package com.sina.sinablog.util;

import android.content.Context;
import android.content.Intent;

import com.sina.sinablog.database.EditArticleTable;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.ui.editor.EditorActivity;

public class ArticleEditorLauncher {
    /**
     * The article is saved before launching because the editor receives only its id. The editor
     * must load the row by that id. A null article launches nothing.
     */
    public static void openEditor(Context context, Article article, int source) {
        if (article == null) {
            return;
        }
        // 数据的写入
        EditArticleTable.save(article);
        Intent intent = new Intent(context, EditorActivity.class);
        intent.putExtra("article_id", article.getArticle_id());
        context.startActivity(intent);
    }
}
