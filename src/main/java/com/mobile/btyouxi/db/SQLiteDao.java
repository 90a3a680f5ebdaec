/*
 * Stores and reads the app's download bookkeeping and small caches in a SQLite database reached
 * through SQLHelper, behind one lazily created shared instance. Six tables are touched: fileTable
 * holds download rows looked up by url, threadTable holds per-thread byte ranges matched on url
 * plus threadTag, and pageCache, searchHistory, downLoadFinishTabel and isInstallTabel hold page
 * JSON, search terms, finished-game records and installed package names. Writers are synchronized
 * on the instance, and each builds ContentValues and issues a single insert, update, replace or
 * delete. Readers take no lock; each runs one query, copies every row's columns into a bean and
 * closes the cursor before returning. The url-keyed updates change something only after fileInsert
 * has created the row, because an update that matches no row leaves the table unchanged.
 */
package com.mobile.btyouxi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadThreadInfo;
import com.mobile.btyouxi.bean.LoadFinishGameInfo;
import com.mobile.btyouxi.bean.PageCache;

import java.util.ArrayList;
import java.util.List;

public class SQLiteDao {

    private SQLHelper sqlHelper;
    /**
     * Null until the first getInstance call, then shared by every caller.
     */
    private static SQLiteDao sqLiteDao;

    /**
     * The Context passed on the first call is the one that builds the helper. Later calls return
     * the same instance and ignore their argument.
     */
    public static SQLiteDao getInstance(Context context) {
        if (null == sqLiteDao) {
            sqLiteDao = new SQLiteDao(context);
        }
        return sqLiteDao;
    }

    private SQLiteDao(Context context) {
        sqlHelper = SQLHelper.getInstance(context);
    }

    /**
     * Adds a new row on every call without checking hasDownLoad first, so whether a second row for
     * the same url is accepted depends on the table's constraints. mobileLoad is not written here;
     * it keeps the table's default until fileNetStatusUpdata or fileNetWorkUpdata sets it.
     */
    public synchronized void fileInsert(DownLoadFileInfo downLoadFileInfo) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("gid", downLoadFileInfo.getGid());
        values.put("name", downLoadFileInfo.getName());
        values.put("status", downLoadFileInfo.getStatus());
        values.put("needInstall", downLoadFileInfo.getNeedInstall());
        values.put("iconphoto", downLoadFileInfo.getIconphoto());
        values.put("imageUrl", downLoadFileInfo.getImageUrl());

        values.put("url", downLoadFileInfo.getUrl());
        values.put("fileName", downLoadFileInfo.getFileName());
        values.put("totalFinished", downLoadFileInfo.getTotalFinished());
        values.put("fileLenth", downLoadFileInfo.getFileLenth());
        values.put("isFinished", downLoadFileInfo.getIsFinished());
        values.put("packageName", downLoadFileInfo.getPackageName());
        // insert reports failure only through its return value, which is not used, so the caller
        // learns nothing about the outcome.
        db.insert("fileTable", null, values);
    }

    /**
     * Records one download thread's slice: start and end bound the range, and finished is its
     * progress. The pair url plus threadTag is what threadUpdata, threadDelete and threadinfoQuery
     * later match on.
     */
    public synchronized void threadInsert(DownLoadThreadInfo downLoadThreadInfo) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("threadTag", downLoadThreadInfo.getThreadTag());
        values.put("url", downLoadThreadInfo.getUrl());
        values.put("start", downLoadThreadInfo.getStart());
        values.put("end", downLoadThreadInfo.getEnd());
        values.put("finished", downLoadThreadInfo.getFinished());
        values.put("isFinished", downLoadThreadInfo.getIsFinished());
        db.insert("threadTable", null, values);
    }

    /**
     * Writes progress to every fileTable row with this url. totalFinished and isFinished change in
     * one UPDATE statement, so they are applied together.
     */
    public synchronized void fileUpdata(String url, long totalFinished, int isFinished) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("totalFinished", totalFinished);
        values.put("isFinished", isFinished);
        db.update("fileTable", values, " url = ? ", new String[]{
                url
        });
    }

    /**
     * Overload choice matters here. fileUpdata(url, 5L) lands in this method and sets fileLenth,
     * while fileUpdata(url, 5) picks the int overload and sets isFinished instead, because Java
     * prefers the exact int match.
     */
    public synchronized void fileUpdata(String url, long filelength) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("fileLenth", filelength);
        db.update("fileTable", values, " url = ? ", new String[]{
                url
        });
    }

    /**
     * Sets only mobileLoad, the column that fileQuery(int, int) filters on, so this call decides
     * which rows that query returns.
     */
    public synchronized void fileNetStatusUpdata(String url, int mobileLoad) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("mobileLoad", mobileLoad);
        db.update("fileTable", values, " url = ? ", new String[]{
                url
        });
    }

    /**
     * Changes only isFinished and leaves totalFinished as it was, unlike the three-argument
     * overload.
     */
    public synchronized void fileUpdata(String url, int isFinished) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("isFinished", isFinished);
        db.update("fileTable", values, " url = ? ", new String[]{
                url
        });
    }

    /**
     * Sets status and mobileLoad in one statement, doing in one step what fileStatusUpdata and
     * fileNetStatusUpdata do separately.
     */
    public synchronized void fileNetWorkUpdata(String url, int isStatus, int mobileLoad) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("status", isStatus);
        values.put("mobileLoad", mobileLoad);
        db.update("fileTable", values, " url = ? ", new String[]{
                url
        });
    }

    /**
     * loadingCountQuery and loadingNextQuery both test status, so a change here moves a row in or
     * out of their results. For example, a row with isFinished 0 counts toward loadingCountQuery
     * while status is 0, and becomes the kind of row loadingNextQuery returns once status is 2.
     */
    public synchronized void fileStatusUpdata(String url, int status) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("fileTable", values, " url = ? ", new String[]{
                url
        });
    }

    /**
     * Both url and threadTag must match. If two downloads use the same tag, only the thread
     * belonging to the given url is updated.
     */
    public synchronized void threadUpdata(String url, String threadTag, long finished, int isFinished) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("finished", finished);
        values.put("isFinished", isFinished);
        db.update("threadTable", values, " url= ? and threadTag = ? ", new String[]{
                url, threadTag
        });
    }

    /**
     * Removes only the file row. Its threadTable rows stay until threadDeleteAll is called with
     * the same url.
     */
    public synchronized void fileDelete(String url) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete("fileTable", " url= ? ", new String[]{
                url
        });
    }

    /**
     * Deletes by completion flag rather than by url. The int is bound as text, so 1 becomes the
     * argument "1", the same way the fileQuery overloads bind it.
     */
    public synchronized void fileDelete(int isFinish) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete("fileTable", " isFinished= ? ", new String[]{
                isFinish + ""
        });
    }

    /**
     * Removes one thread's row; the other threads of the same url keep theirs.
     */
    public synchronized void threadDelete(String url, String threadTag) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete("threadTable", " url= ? and threadTag = ?", new String[]{
                url, threadTag
        });
    }

    /**
     * Clears every thread row for the url, the threadTable counterpart of fileDelete(String).
     */
    public synchronized void threadDeleteAll(String url) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete("threadTable", " url= ? ", new String[]{
                url
        });
    }

    /**
     * Returns null when no row has this url; when several do, only the first row the cursor yields
     * is used. SQLiteDatabase rejects null bind arguments, so a null url throws instead of
     * matching nothing.
     */
    public DownLoadFileInfo fileQuery(String url) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("fileTable", null, " url = ? ", new String[]{
                url
        }, null, null, null);
        DownLoadFileInfo downLoadFileInfo = null;
        // moveToFirst returns false on an empty cursor, which leaves downLoadFileInfo null.
        if (cursor.moveToFirst()) {
            // Columns are looked up by name, so the read does not depend on the table's column
            // order. mobileLoad is the only column written by this class that is not copied into
            // the bean.
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String queryUrl = cursor.getString(cursor.getColumnIndex("url"));
            long totalFinished = cursor.getLong(cursor.getColumnIndex("totalFinished"));
            long fileLenth = cursor.getLong(cursor.getColumnIndex("fileLenth"));
            int isFinished = cursor.getInt(cursor.getColumnIndex("isFinished"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));

            String name = cursor.getString(cursor.getColumnIndex("name"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
            String needInstall = cursor.getString(cursor.getColumnIndex("needInstall"));
            String iconphoto = cursor.getString(cursor.getColumnIndex("iconphoto"));

            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));

            // The constructor takes its arguments in a different order from the reads above
            // (queryUrl before fileName, imageUrl before name), so adding a field means updating
            // both places in step.
            downLoadFileInfo = new DownLoadFileInfo(gid, queryUrl, fileName, totalFinished, fileLenth, isFinished, imageUrl, name, status, needInstall, iconphoto, packageName);
        }
        // The cursor is closed on both the found and the not-found path before returning.
        cursor.close();
        return downLoadFileInfo;
    }

    /**
     * Runs the same query as fileQuery(String) but only reports whether at least one matching row
     * exists, without building a bean.
     */
    public boolean hasDownLoad(String url) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("fileTable", null, " url = ? ", new String[]{
                url
        }, null, null, null);
        boolean query;
        if (cursor.moveToFirst()) {
            query = true;
        } else {
            query = false;
        }
        cursor.close();
        return query;
    }

    /**
     * Returns every row with the given isFinished value, newest first by _id. When nothing matches
     * it returns an empty list, not null.
     */
    public List<DownLoadFileInfo> fileQuery(int isFinish) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("fileTable", null, " isFinished = ? ", new String[]{
                isFinish + ""
        }, null, null, "_id desc");
        ArrayList<DownLoadFileInfo> list = new ArrayList<DownLoadFileInfo>();
        DownLoadFileInfo downLoadFileInfo = null;
        // A fresh cursor sits before the first row, so the first moveToNext lands on row one and
        // the loop ends after the last row. An empty cursor skips the loop entirely.
        while (cursor.moveToNext()) {
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String queryUrl = cursor.getString(cursor.getColumnIndex("url"));
            long totalFinished = cursor.getLong(cursor.getColumnIndex("totalFinished"));
            long fileLenth = cursor.getLong(cursor.getColumnIndex("fileLenth"));
            int isFinish1 = cursor.getInt(cursor.getColumnIndex("isFinished"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));

            String name = cursor.getString(cursor.getColumnIndex("name"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
            String needInstall = cursor.getString(cursor.getColumnIndex("needInstall"));
            String iconphoto = cursor.getString(cursor.getColumnIndex("iconphoto"));

            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            downLoadFileInfo = new DownLoadFileInfo(gid, queryUrl, fileName, totalFinished, fileLenth, isFinish1, imageUrl, name, status, needInstall, iconphoto, packageName);
            list.add(downLoadFileInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Narrows fileQuery(int) by needInstall as well, comparing against the string exactly as
     * given. A call like fileQuery(0, "1") picks this overload, while fileQuery(0, 1) picks the
     * mobileLoad one.
     */
    public List<DownLoadFileInfo> fileQuery(int isFinish, String needInstall) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("fileTable", null, " isFinished = ? and needInstall=?", new String[]{
                isFinish + "", needInstall
        }, null, null, "_id desc");
        ArrayList<DownLoadFileInfo> list = new ArrayList<DownLoadFileInfo>();
        DownLoadFileInfo downLoadFileInfo = null;
        while (cursor.moveToNext()) {
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String queryUrl = cursor.getString(cursor.getColumnIndex("url"));
            long totalFinished = cursor.getLong(cursor.getColumnIndex("totalFinished"));
            long fileLenth = cursor.getLong(cursor.getColumnIndex("fileLenth"));
            int isFinish1 = cursor.getInt(cursor.getColumnIndex("isFinished"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));

            String name = cursor.getString(cursor.getColumnIndex("name"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
            // A local named needInstall would clash with the parameter of the same name, which
            // Java rejects.
            String needInstall1 = cursor.getString(cursor.getColumnIndex("needInstall"));
            String iconphoto = cursor.getString(cursor.getColumnIndex("iconphoto"));

            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            downLoadFileInfo = new DownLoadFileInfo(gid, queryUrl, fileName, totalFinished, fileLenth, isFinish1, imageUrl, name, status, needInstall1, iconphoto, packageName);
            list.add(downLoadFileInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Filters on isFinished and mobileLoad together. Unlike the other list queries it has no ORDER
     * BY, so rows come back in whatever order SQLite yields.
     */
    public List<DownLoadFileInfo> fileQuery(int isFinish, int isNetStatus) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("fileTable", null, " isFinished = ? and mobileLoad=? ", new String[]{
                isFinish + "", isNetStatus + ""
        }, null, null, null);
        ArrayList<DownLoadFileInfo> list = new ArrayList<DownLoadFileInfo>();
        DownLoadFileInfo downLoadFileInfo = null;
        while (cursor.moveToNext()) {
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String queryUrl = cursor.getString(cursor.getColumnIndex("url"));
            long totalFinished = cursor.getLong(cursor.getColumnIndex("totalFinished"));
            long fileLenth = cursor.getLong(cursor.getColumnIndex("fileLenth"));
            int isFinish1 = cursor.getInt(cursor.getColumnIndex("isFinished"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));

            String name = cursor.getString(cursor.getColumnIndex("name"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
            String needInstall = cursor.getString(cursor.getColumnIndex("needInstall"));
            String iconphoto = cursor.getString(cursor.getColumnIndex("iconphoto"));

            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            downLoadFileInfo = new DownLoadFileInfo(gid, queryUrl, fileName, totalFinished, fileLenth, isFinish1, imageUrl, name, status, needInstall, iconphoto, packageName);
            list.add(downLoadFileInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Counts rows whose isFinished is 0 or 2 by opening a cursor over all columns and taking
     * getCount. For example, rows with isFinished values 0, 1, 2 and 2 give a count of 3.
     */
    public int fileSizeQuery() {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("fileTable", null, " isFinished = ? or isFinished = ?  ", new String[]{
                "0", "2"
        }, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Counts rows with isFinished 0 and status 0. The same isFinished value with status 2 is what
     * loadingNextQuery fetches, so the two queries split unfinished rows by status.
     */
    public int loadingCountQuery() {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("fileTable", null, " isFinished = ? and status = ?  ", new String[]{
                "0", "0"
        }, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns one row with isFinished 0 and status 2, or null when there is none. No ordering is
     * given, so SQLite decides which matching row comes first.
     */
    public DownLoadFileInfo loadingNextQuery() {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("fileTable", null, " isFinished = ? and status = ?  ", new String[]{
                "0", "2"
        }, null, null, null);
        DownLoadFileInfo downLoadFileInfo = null;
        if (cursor.moveToFirst()) {
            String gid = cursor.getString(cursor.getColumnIndex("gid"));
            String queryUrl = cursor.getString(cursor.getColumnIndex("url"));
            long totalFinished = cursor.getLong(cursor.getColumnIndex("totalFinished"));
            long fileLenth = cursor.getLong(cursor.getColumnIndex("fileLenth"));
            int isFinish1 = cursor.getInt(cursor.getColumnIndex("isFinished"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));

            String name = cursor.getString(cursor.getColumnIndex("name"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
            String needInstall = cursor.getString(cursor.getColumnIndex("needInstall"));
            String iconphoto = cursor.getString(cursor.getColumnIndex("iconphoto"));

            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String packageName = cursor.getString(cursor.getColumnIndex("packageName"));
            downLoadFileInfo = new DownLoadFileInfo(gid, queryUrl, fileName, totalFinished, fileLenth, isFinish1, imageUrl, name, status, needInstall, iconphoto, packageName);
        }
        cursor.close();
        return downLoadFileInfo;
    }

    /**
     * The returned bean carries the caller's threadTag rather than one read from the row; the
     * selection requires them to be equal. Returns null when no row has this url and tag.
     */
    public DownLoadThreadInfo threadinfoQuery(String url, String threadTag) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("threadTable", null, " url = ? and threadTag = ? ", new String[]{
                url, threadTag
        }, null, null, null);
        DownLoadThreadInfo downLoadThreadInfo = null;
        if (cursor.moveToFirst()) {
            String queryUrl = cursor.getString(cursor.getColumnIndex("url"));
            // end is read before start, but the constructor takes start before end, the same order
            // threadInsert writes them in.
            long endlong = cursor.getLong(cursor.getColumnIndex("end"));
            long startlong = cursor.getLong(cursor.getColumnIndex("start"));
            long finished = cursor.getLong(cursor.getColumnIndex("finished"));
            int isFinished = cursor.getInt(cursor.getColumnIndex("isFinished"));
            downLoadThreadInfo = new DownLoadThreadInfo(threadTag, queryUrl, startlong, endlong, finished, isFinished);
        }
        cursor.close();
        return downLoadThreadInfo;
    }

    /**
     * Returns every thread row for the url, taking each threadTag from its own row because the
     * tags differ. Returns an empty list when there are none, and thread order is not fixed
     * because there is no ORDER BY.
     */
    public List<DownLoadThreadInfo> threadInfosQuery(String url) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("threadTable", null, " url = ? ", new String[]{
                url
        }, null, null, null);
        ArrayList<DownLoadThreadInfo> list = new ArrayList<DownLoadThreadInfo>();
        DownLoadThreadInfo downLoadThreadInfo = null;
        while (cursor.moveToNext()) {
            String queryUrl = cursor.getString(cursor.getColumnIndex("url"));
            long endlong = cursor.getLong(cursor.getColumnIndex("end"));
            long startlong = cursor.getLong(cursor.getColumnIndex("start"));
            long finished = cursor.getLong(cursor.getColumnIndex("finished"));

            String querythreadTag = cursor.getString(cursor.getColumnIndex("threadTag"));
            int isFinished = cursor.getInt(cursor.getColumnIndex("isFinished"));
            downLoadThreadInfo = new DownLoadThreadInfo(querythreadTag, queryUrl, startlong, endlong, finished, isFinished);
            list.add(downLoadThreadInfo);
        }
        cursor.close();
        return list;
    }

    /**
     * Adds a row without checking for an existing pageName. pageCacheQuery reads only the first
     * match, so extra rows with the same name are never returned by it.
     */
    public synchronized void pageCacheInsert(PageCache pageCache) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pageName", pageCache.getPageName());
        values.put("saveJson", pageCache.getSaveJson());
        db.insert("pageCache", null, values);
    }

    /**
     * Replaces only saveJson for the page named in the bean. If no row has that pageName nothing
     * is written, so the first save has to go through pageCacheInsert.
     */
    public synchronized void pageCacheUpdata(PageCache pageCache) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        String pageName = pageCache.getPageName();
        ContentValues values = new ContentValues();
        values.put("saveJson", pageCache.getSaveJson());
        db.update("pageCache", values, " pageName = ? ", new String[]{
                pageName
        });
    }

    public synchronized void pageCacheDelete(String pagename) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete("pageCache", " pageName= ? ", new String[]{
                pagename
        });
    }

    /**
     * Returns null when no row has this pageName. The name in the result is read back from the
     * row.
     */
    public PageCache pageCacheQuery(String pageName) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("pageCache", null, " pageName = ? ", new String[]{
                pageName
        }, null, null, null);
        PageCache pageCache = null;
        if (cursor.moveToFirst()) {
            String queryPageName = cursor.getString(cursor.getColumnIndex("pageName"));
            String saveJson = cursor.getString(cursor.getColumnIndex("saveJson"));

            pageCache = new PageCache(queryPageName, saveJson);
        }
        cursor.close();
        return pageCache;
    }

    /**
     * replace performs SQLite's INSERT OR REPLACE. If a uniqueness constraint on searchHistory
     * conflicts, the conflicting row is removed before the new one goes in; with no conflict it is
     * a plain insert.
     */
    public synchronized void searchHistoryReplace(String searchContent) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("searchContent", searchContent);
        db.replace("searchHistory", null, values);
    }

    public List<String> searchHistoryQuery() {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        int offset = 0;
        int limit = 4;
        // The limit string "0,4" means skip no rows and return at most four. Combined with _id
        // desc, five stored searches yield the four with the highest _id.
        String limitString = offset + "," + limit;
        Cursor cursor = db.query("searchHistory", null, null, null, null, null, "_id desc", limitString);
        ArrayList<String> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            String searchContent = cursor.getString(cursor.getColumnIndex("searchContent"));
            list.add(searchContent);
        }
        cursor.close();
        return list;
    }

    /**
     * A null where clause deletes every row in searchHistory.
     */
    public synchronized void searchHistoryDelete() {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete("searchHistory", null, null);
    }

    /**
     * Adds a finished-game record. The update, delete and both query methods for this table find
     * it again by packageName.
     */
    public synchronized void loadFinishGameInfoInsert(LoadFinishGameInfo loadFinishGameInfo) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("gameName", loadFinishGameInfo.getGameName());
        values.put("downloadUrl", loadFinishGameInfo.getDownloadUrl());
        values.put("fileName", loadFinishGameInfo.getFileName());
        values.put("packageName", loadFinishGameInfo.getPackageName());
        values.put("iconphoto", loadFinishGameInfo.getIconphoto());
        values.put("imageUrl", loadFinishGameInfo.getImageUrl());
        values.put("needInstall", loadFinishGameInfo.getNeedInstall());
        db.insert("downLoadFinishTabel", null, values);
    }

    public synchronized void loadFinishGameInfoDelete(String packageName) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.delete("downLoadFinishTabel", " packageName= ? ", new String[]{
                packageName
        });
    }

    /**
     * Writes every column, including packageName, to the rows that match the bean's own
     * packageName. As a result, this method cannot change a row's packageName.
     */
    public synchronized void loadFinishGameInfoUpdata(LoadFinishGameInfo loadFinishGameInfo) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        // Create a container for the data.
        ContentValues values = new ContentValues();
        values.put("gameName", loadFinishGameInfo.getGameName());
        values.put("downloadUrl", loadFinishGameInfo.getDownloadUrl());
        values.put("fileName", loadFinishGameInfo.getFileName());
        values.put("packageName", loadFinishGameInfo.getPackageName());
        values.put("iconphoto", loadFinishGameInfo.getIconphoto());
        values.put("imageUrl", loadFinishGameInfo.getImageUrl());
        values.put("needInstall", loadFinishGameInfo.getNeedInstall());
        db.update("downLoadFinishTabel", values, " packageName = ? ", new String[]{
                loadFinishGameInfo.getPackageName()
        });
    }

    /**
     * Reports whether at least one downLoadFinishTabel row has this packageName, using the same
     * query as loadFinishGameQuery without building a bean.
     */
    public boolean loadFinishGameQueryExist(String packageName) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("downLoadFinishTabel", null, " packageName = ? ", new String[]{
                packageName
        }, null, null, null);
        boolean query;
        if (cursor.moveToFirst()) {
            query = true;
        } else {
            query = false;
        }
        cursor.close();
        return query;
    }

    /**
     * Returns null when the package has no row. The result's packageName is the argument, not a
     * column read, and the constructor takes the name first, then packageName, then downloadUrl.
     */
    public LoadFinishGameInfo loadFinishGameQuery(String packageName) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("downLoadFinishTabel", null, " packageName = ? ", new String[]{
                packageName
        }, null, null, null);
        LoadFinishGameInfo loadFinishGameInfo = null;
        if (cursor.moveToFirst()) {
            String gname = cursor.getString(cursor.getColumnIndex("gameName"));
            String downloadUrl = cursor.getString(cursor.getColumnIndex("downloadUrl"));
            String fileName = cursor.getString(cursor.getColumnIndex("fileName"));
            String iconphoto = cursor.getString(cursor.getColumnIndex("iconphoto"));
            String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
            String needInstall = cursor.getString(cursor.getColumnIndex("needInstall"));
            loadFinishGameInfo = new LoadFinishGameInfo(gname, packageName, downloadUrl, fileName, iconphoto, imageUrl, needInstall);
        }
        cursor.close();
        return loadFinishGameInfo;
    }

    /**
     * Stores only a package name. Repeated calls for the same package add more rows unless the
     * table forbids duplicates; loadInstallGame returns true either way.
     */
    public synchronized void InstallInsert(String packageName) {
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        db.insert("isInstallTabel", null, values);
    }

    /**
     * Returns true when at least one isInstallTabel row holds this packageName and false when none
     * does.
     */
    public boolean loadInstallGame(String packageName) {
        SQLiteDatabase db = sqlHelper.getReadableDatabase();
        Cursor cursor = db.query("isInstallTabel", null, " packageName = ? ", new String[]{
                packageName
        }, null, null, null);
        boolean query;
        if (cursor.moveToFirst()) {
            query = true;
        } else {
            query = false;
        }
        cursor.close();
        return query;
    }
}
