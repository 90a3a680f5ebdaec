/*
 * Provides the app's single SQLiteOpenHelper and defines six tables: download files with
 * per-thread byte ranges, finished downloads, installed package names, cached page JSON and search
 * history. getInstance lazily creates one helper that is then shared. onCreate builds every table,
 * and onUpgrade drops and rebuilds them all, so stored data does not survive a version change.
 */
package com.mobile.btyouxi.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper {

	/**
	 * Created lazily and without locking by getInstance.
	 */
	private static SQLHelper sqlHelper;
	private Context context;

	/**
	 * Raising this number makes SQLite call onUpgrade on existing databases, which wipes every
	 * table.
	 */
	public static final int VERSION = 13;
	public static final String DB_NAME = "database.db";

	public static final String INSTALL_TABLE_ = "isInstallTabel";
	public static final String DOWNLOAD_FILE_TABLE_ = "fileTable";
	public static final String DOWNLOAD_THREAD_TABLE_ = "threadTable";
	public static final String DOWNLOAD_FINISH_TABLE_ = "downLoadFinishTabel";
	public static final String PAGE_CACHE_TABLE_ = "pageCache";
	public static final String SEARCH_HISTORY_TABLE_ = "searchHistory";


	private static final String creat_install_finished_table = "CREATE TABLE IF NOT EXISTS " + INSTALL_TABLE_ + " ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [packageName] TEXT )";
	
	// 下载文件的数据库表
	private static final String creat_file_table = "CREATE TABLE IF NOT EXISTS "
			+ DOWNLOAD_FILE_TABLE_
			+ " ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [gid] TEXT,[url] TEXT,[fileName] TEXT,[totalFinished] Long,[fileLenth] Long,[imageUrl] TEXY,[name] TEXT,[needInstall] TEXT,[iconphoto] TEXT,[packageName] TEXT, [status] INTEGER DEFAULT 0,[mobileLoad] INTEGER DEFAULT 0,[isFinished] INTEGER DEFAULT 0)";
	
	// 下载线程表
	private static final String creat_thread_table = "CREATE TABLE IF NOT EXISTS "
			+ DOWNLOAD_THREAD_TABLE_
			+ " ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [threadTag] TEXT,[url] TEXT,[start] Long,[end] Long,[isFinished] INTEGER,[finished] Long )";
	
	// 页面缓存
	private static final String creat_page_cache_table = "CREATE TABLE IF NOT EXISTS "
			+ PAGE_CACHE_TABLE_
			+ " ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [pageName] TEXT,[saveJson] TEXT )";
	
	
	// 搜索历史
	private static final String creat_search_history = "CREATE TABLE IF NOT EXISTS "
			+ SEARCH_HISTORY_TABLE_
			+ " ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [searchContent] TEXT UNIQUE ON CONFLICT REPLACE )";
	
	
	// 下载完成的软件表
	private static final String creat_download_finished_table = "CREATE TABLE IF NOT EXISTS "
			+ DOWNLOAD_FINISH_TABLE_
			+ " ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [gameName] TEXT,[imageUrl] TEXT,[downloadUrl] TEXT,[fileName] TEXT,[iconphoto] TEXT,[packageName] TEXT, [needInstall] TEXT )";
	


	/**
	 * Private, so instances only come from getInstance.
	 */
	private SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	/**
	 * The Context from the first call is kept; contexts passed on later calls are ignored.
	 */
	public static SQLHelper getInstance(Context context) {
		if (sqlHelper == null) {
			sqlHelper = new SQLHelper(context);
		}
		return sqlHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade reuse this method after dropping; no table references
		// another, so creation order does not matter.
		db.execSQL(creat_file_table);
		db.execSQL(creat_thread_table);
		db.execSQL(creat_page_cache_table);
		// The searchContent column is UNIQUE ON CONFLICT REPLACE, so inserting an existing term
		// deletes the old row and inserts a new one with a fresh _id.
		db.execSQL(creat_search_history);
		db.execSQL(creat_download_finished_table);
		db.execSQL(creat_install_finished_table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old and new version numbers are not consulted; every upgrade drops all six tables.
		db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_FILE_TABLE_ + ";");
		db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_THREAD_TABLE_ + ";");
		db.execSQL("DROP TABLE IF EXISTS " + PAGE_CACHE_TABLE_ + ";");
		db.execSQL("DROP TABLE IF EXISTS " + SEARCH_HISTORY_TABLE_ + ";");
		db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_FINISH_TABLE_ + ";");
		db.execSQL("DROP TABLE IF EXISTS " + INSTALL_TABLE_ + ";");
		// Rebuilding through onCreate keeps one schema definition for both fresh installs and
		// upgrades.
		onCreate(db);
	}

}
