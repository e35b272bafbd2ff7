/*
 * Keeps search words in SQLite tables, each through the shared mDatabase, with the word in the
 * column at index 1. InitSQLite must run before any write, read or delete, and CloseSQLite ends
 * that use.
 */
package com.sellalor.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class SQLiteUseManager {	
	private Context context;
	
	SQLiteDatabase mDatabase;
	DatabaseHelper mDbHelper;	

	// 构造方法
	public SQLiteUseManager(Context context) {
		this.context = context;
	}

	/**
	 * 初始化SQLITE
	 */
	public void InitSQLite() {

		try {
			mDbHelper = new DatabaseHelper(context);

			// If the helper constructor throws IllegalArgumentException, the exception is only
			// printed and mDatabase is not assigned.
			mDatabase = mDbHelper.getReadableDatabase();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭数据库连接
	 */
	public void CloseSQLite() {		
		mDatabase.close();
	}

	/**
	 * 记录新搜索
	 */
	public void WriteWordDate(String table, String word) {
		// 记录标志
		boolean is_have = false;

		// 对象
		Cursor cursor;

		// 查询语句
		cursor = mDatabase.query(table, null, null, null, null, null, null);

		// 将光标移动到头部
		cursor.moveToFirst();

		// Duplicates are skipped by a full scan of the table, but the scan stops at the first null
		// word, so rows after it are not compared.
		while ((!cursor.isAfterLast()) && !cursor.isNull(1)) {
			// 判断是否已经收存在
			if (word.equals(cursor.getString(1))) {
				is_have = true;
				break;
			} else {
				cursor.moveToNext();
			}
		}
		
		cursor.close();

		if (!is_have) {
			// 插入数据
			ContentValues values = new ContentValues();

			values.put("word", word);

			mDatabase.insert(table, null, values);
		}

	}

	// 按要求读取搜索数据
	public ArrayList<String> ReadWordData(String table, String filter) {
		// The filter is wrapped as "%filter%", so "ab" matches both "cab" and "abc", and an empty
		// filter matches every word up to the first null.
		ArrayList<String> al_word = new ArrayList<String>();

		// 查询表
		Cursor cursor;

		// 使用like语句查询
		cursor = mDatabase.query(table, null, "word like ?",
				new String[] { "%" + filter + "%" }, null, null, null);

		// 将光标移动到头部
		cursor.moveToFirst();

		while ((!cursor.isAfterLast()) && !cursor.isNull(1)) {

			al_word.add(cursor.getString(1));

			cursor.moveToNext();
		}
		
		cursor.close();

		return al_word;
	}

	// 删除搜索条目
	public void DeleteWordDate(String table, String word) {

		// 删除的条件
		String where = "word = ?";

		// 删除行--数据库，表名，where子句
		mDatabase.delete(table, where, new String[] { String.valueOf(word) });
	}
}
