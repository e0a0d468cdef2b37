/*
 * Defines the app's local SQLite database. onCreate builds the cityinfo, favoriteline and btorder
 * tables. onUpgrade runs when the stored version is below DATABASE_VERSION: it drops cached tables
 * and rebuilds through onCreate.
 */
package com.mirebex.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "yzandroid";
	/**
	 * Raising this number makes the next open call onUpgrade, which discards stored cities and
	 * favorite lines.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文背景
	 */
	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * 创建数据库
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade rerun this method without failing on tables it did not
		// drop.
		db.execSQL("CREATE TABLE IF NOT EXISTS cityinfo (ctyID int(11) PRIMARY KEY NOT NULL,ctyName varchar(20) NOT NULL,ctyCode varchar(10) NOT NULL,ctyPinyin varchar(100) DEFAULT NULL,ctyLogo varchar(100) DEFAULT NULL,ctyInfo varchar(4000) DEFAULT NULL,ctySellDate char(3) NOT NULL DEFAULT '0',ctyStaCount char(2) NOT NULL DEFAULT '0',ctyOpenStaCount char(2) NOT NULL DEFAULT '0',lastUpTime char(10) NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS favoriteline (id integer PRIMARY KEY autoincrement NOT NULL,fromcityname varchar(100) NOT NULL,fromcityid varchar(10) NOT NULL,fromstaname varchar(100) NOT NULL,fromstaid varchar(10) NOT NULL, todesname  varchar(100) NOT NULL, todesid varchar(10) NOT NULL, showfront varchar(1) NOT NULL,lastUpTime char(10) NOT NULL);");
		db.execSQL("CREATE TABLE IF NOT EXISTS btorder (orderid varchar(40) PRIMARY KEY  NOT NULL,ostate varchar(1),orderdate varchar(20) NOT NULL,lineno varchar(10) NOT NULL,senddate varchar(20) NOT NULL,sendtime varchar(20) NOT NULL,fromstaname varchar(40) NOT NULL,tostaname varchar(40) NOT NULL,totprice varchar(10) NOT NULL,tktnum varchar(10));");
	}

	/**
	 * 更新数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// btorder is not dropped, so its rows survive an upgrade and its CREATE in onCreate is
		// skipped.
		db.execSQL("DROP TABLE IF EXISTS cityinfo");
		db.execSQL("DROP TABLE IF EXISTS persion");
		db.execSQL("DROP TABLE IF EXISTS favoriteline");
		// 删除所有 sta_ 开头的车站表
		String sqlString = "select tbl_name from sqlite_master where tbl_name like 'sta_%';";
		Cursor cursor = db.rawQuery(sqlString, null);
		while (cursor.moveToNext()) {
			db.execSQL("DROP TABLE IF EXISTS "
					+ cursor.getString(cursor.getColumnIndex("tbl_name")));
		}
		cursor.close();
		// onCreate recreates its own tables; persion and the sta_ tables are not among them.
		onCreate(db);
	}

}
