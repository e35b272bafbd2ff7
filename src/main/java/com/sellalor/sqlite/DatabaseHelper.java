/*
 * Opens the search-history SQLite database. On first creation it makes four identical tables, each
 * with an autoincrement _id and a word column. onUpgrade does nothing, so raising DB_VERSION would
 * leave the existing tables as they are.
 */
package com.sellalor.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 搜索记录数据库：每个搜索板块一张表，第1列(word)为搜索词
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "kmzyw.db";
	private static final int DB_VERSION = 1;
	// 新闻、价格、供应、求购
	private static final String[] TABLES = { "tb_News", "tb_Price", "tb_Supply", "tb_Purchase" };

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 只有第1版
	}
}
