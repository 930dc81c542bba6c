/*
 * Database cleanup task: clear empties article content through ArticleContentDao, and its zero
 * count and size keep it out of ClearManager's file totals.
 */
package com.sina.sinablog.util.ClearCache.tasks;

import com.sina.sinablog.database.ArticleContentDao;
import com.sina.sinablog.util.ClearCache.ClearManager;
import com.sina.sinablog.util.ClearCache.ClearTask;

import java.io.File;
import java.util.List;

public class DatabaseCache implements ClearTask {
    @Override
    public void clear() {
        ArticleContentDao.clearAll();
    }

    @Override
    public List<File> getFiles() {
        // This null is not read, because ClearManager asks only FILE tasks for their files.
        return null;
    }

    @Override
    public ClearManager.ClearType getType() {
        return ClearManager.ClearType.DATABASE;
    }

    @Override
    public long getSize() {
        return 0;
    }

    @Override
    public long getCount() {
        return 0;
    }
}
