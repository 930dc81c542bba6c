/*
 * File task over the article image directory of an ArticleFileCache, which init creates so that
 * getPath can use it during the scan.
 */
package com.sina.sinablog.util.ClearCache.tasks;

import com.sina.sinablog.ui.reader.ArticleFileCache;

public class ReaderTempCache extends AbstractFileCache {

    private ArticleFileCache fileCache;

    @Override
    protected void init() {
        fileCache = new ArticleFileCache();
    }

    @Override
    protected String getPath() {
        return fileCache.getArticleImgDir().getAbsolutePath();
    }
}
