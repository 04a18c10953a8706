/*
 * Lazily created singleton that opens the book_multiitem xUtils database and wraps save, update,
 * delete and page lookup calls for MultiItem rows. Every operation catches its exception and only
 * prints the stack trace, so callers get no error signal: lookups return null on failure and
 * writes return normally.
 */
package com.renvevik.android.download;

import android.util.Log;

import com.renvevik.android.entry.MultiItem;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Database access for MultiItem records.
 */
public class MultiItemDao {
    private static final String TAG = "MultiItemDao";

    private static MultiItemDao instance;
    private final DbManager dbManager;
    private List<MultiItem> cachedItems;

    public static MultiItemDao getInstance() {
        // Locking on the class makes the null check and the creation atomic, so concurrent first
        // calls build only one instance.
        synchronized (MultiItemDao.class) {
            if (instance == null) {
                instance = new MultiItemDao();
            }
            return instance;
        }
    }

    private MultiItemDao() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName("book_multiitem")
                .setDbVersion(1);
        // If opening fails, the exception is printed and dbManager stays null; every later call
        // then throws inside its try block and is swallowed the same way.
        DbManager db = null;
        try {
            db = x.getDb(daoConfig);
        } catch (DbException e) {
            e.printStackTrace();
        }
        dbManager = db;
    }

    /**
     * Selects rows where book_id equals bookId and page equals page; a failure yields null.
     */
    public List<MultiItem> findPage(int bookId, int page) {
        List<MultiItem> items = null;
        try {
            items = dbManager.selector(MultiItem.class)
                    .where("book_id", "=", bookId)
                    .and("page", "=", page)
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    public void saveItem(MultiItem item) {
        try {
            Log.d(TAG, "save: " + item.toString());
            dbManager.save(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses saveBindingId, which in xUtils writes the row and sets the generated id back onto item.
     */
    public void saveWithBinding(MultiItem item) {
        try {
            Log.d(TAG, "saveBindingId: " + item.toString());
            dbManager.saveBindingId(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveOrUpdateItem(MultiItem item) {
        try {
            dbManager.saveOrUpdate(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateItem(MultiItem item) {
        try {
            Log.d(TAG, "update: " + item.toString());
            dbManager.update(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteItem(MultiItem item) {
        try {
            dbManager.delete(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every MultiItem row matching the condition; the whereBuilder alone decides the
     * scope.
     */
    public void deleteItems(WhereBuilder whereBuilder) {
        try {
            dbManager.delete(MultiItem.class, whereBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<MultiItem> findPageQuietly(int bookId, int page) {
        List<MultiItem> items = null;
        try {
            items = dbManager.selector(MultiItem.class)
                    .where("book_id", "=", bookId)
                    .and("page", "=", page)
                    .findAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
