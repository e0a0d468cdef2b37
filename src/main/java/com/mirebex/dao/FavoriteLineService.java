/*
 * Keeps saved routes in the favoriteline table, each a start city and station plus a destination,
 * with a showfront flag stored as "1"/"0" and a yyyy-MM-dd lastUpTime. Every method opens its own
 * database from the shared DBOpenHelper, runs one statement, and closes the cursor and database
 * before returning. save is the entry point for writes: it picks update or insert, and on insert
 * it applies the six-row cap on shown routes using getShowCount and skips a route that
 * find(FavoriteLine) already matches. The read methods differ only in their WHERE or LIMIT clause
 * and map each row into a FavoriteLine the same way.
 */
package com.mirebex.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirebex.bean.FavoriteLine;
import com.mirebex.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoriteLineService {
	private DBOpenHelper dbOpenHelper;
	/**
	 * Each method writes its statement here before running it, and the value is only read within
	 * that same call.
	 */
	private String sqlString;
	/**
	 * Today's day as yyyy-MM-dd, set just before an insert or update writes it into lastUpTime.
	 */
	private String curDate;

	public FavoriteLineService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * The id check short-circuits, so find(String) is never queried with a null id. A line whose
	 * id is null or has no stored row takes the insert branch. There, if a row with the same
	 * fromcityid, fromstaid and todesid already exists, nothing is written at all.
	 */
	public void save(FavoriteLine tline) {
		if (tline.getId() != null && find(tline.getId()) != null) {
			update(tline);
		} else {
			if (find(tline) == null) {
				long showCount=getShowCount();
				// The cap counts rows already shown. With 6 shown, a new line asking to be shown
				// is stored with showfront "0". The flag is cleared on the caller's own object
				// too. update and setFrontShow do not check this count.
				if(tline.isShowFront() && showCount>=6L){//显示数量最大为6
					tline.setShowFront(false);
				}
				
				this.curDate = new SimpleDateFormat("yyyy-MM-dd")
						.format(System.currentTimeMillis());
				// The row id is not supplied here, so it comes from the table's own definition in
				// DBOpenHelper.
				SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
				this.sqlString = "insert into favoriteline(fromcityname,fromcityid,fromstaname,fromstaid,todesname,todesid,showfront,lastUpTime) values(?,?,?,?,?,?,?,?)";
				db.execSQL(
						sqlString,
						new Object[] { tline.getFromCityName(),
								tline.getFromCityID(), tline.getFromStaName(),
								tline.getFromStaID(), tline.getToDesName(),
								tline.getToDesID(),
								tline.isShowFront() ? "1" : "0", this.curDate });
				db.close();
			}
		}
	}

	public void delete(String id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		this.sqlString = "delete from favoriteline where id=?";
		db.execSQL(sqlString, new Object[] { id });
		db.close();
	}
	
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		this.sqlString = "delete from favoriteline";
		db.execSQL(sqlString);
		db.close();
	}
	
	/**
	 * Overwrites every column of the row with this id and stamps lastUpTime with today. If no row
	 * has this id, nothing changes.
	 */
	public void update(FavoriteLine tline) {
		this.curDate=new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		this.sqlString = "update favoriteline set fromcityname=?,fromcityid=?,fromstaname=?,fromstaid=?,todesname=?,todesid=?,showfront=?,lastUpTime=? where id=?";
		db.execSQL(sqlString,
				new Object[] { tline.getFromCityName(), tline.getFromCityID(),
						tline.getFromStaName(), tline.getFromStaID(),
						tline.getToDesName(), tline.getToDesID(),
						tline.isShowFront() ? "1" : "0",this.curDate, tline.getId() });
		db.close();
	}
	
	/**
	 * Changes only the flag, so lastUpTime keeps its previous value.
	 */
	public void setFrontShow(String favid,boolean isShow){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		this.sqlString = "update favoriteline set showfront=? where id=?";
		db.execSQL(sqlString,
				new Object[] { isShow ? "1" : "0", favid });
		db.close();
	}

	/**
	 * Returns the row with this id built into a FavoriteLine, or null when there is none. The
	 * stored "1"/"0" flag is turned into a boolean by StringUtils.toBool2.
	 */
	public FavoriteLine find(String id) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select * from favoriteline where id=?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { id });
		if (cursor.moveToFirst()) {
			String tid = cursor.getString(cursor.getColumnIndex("id"));
			String fromcityname = cursor.getString(cursor.getColumnIndex("fromcityname"));
			String fromcityid = cursor.getString(cursor.getColumnIndex("fromcityid"));
			String fromstaname = cursor.getString(cursor.getColumnIndex("fromstaname"));
			String fromstaid = cursor.getString(cursor.getColumnIndex("fromstaid"));
			String todesname = cursor.getString(cursor.getColumnIndex("todesname"));
			String todesid = cursor.getString(cursor.getColumnIndex("todesid"));
			String showfront = cursor.getString(cursor.getColumnIndex("showfront"));
			String lastupdatetime=cursor.getString(cursor.getColumnIndex("lastUpTime"));
			// Both the hit path and the miss path close the cursor and the database before
			// returning.
			cursor.close();
			db.close();
			return new FavoriteLine(tid, fromcityname, fromcityid,
					fromstaname, fromstaid, todesname, todesid,
					StringUtils.toBool2(showfront),lastupdatetime);
		}
		cursor.close();
		db.close();
		return null;
	}
	
	/**
	 * Matches a route by its three ids only; the name columns are not compared. If several rows
	 * match, the first one the cursor returns is used. save relies on this to tell a new route
	 * from one already stored.
	 */
	public FavoriteLine find(FavoriteLine tline) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select * from favoriteline where fromcityid=? and fromstaid=? and todesid=?";
		Cursor cursor = db.rawQuery(sqlString, new String[] {tline.getFromCityID(),tline.getFromStaID(),tline.getToDesID()});
		if (cursor.moveToFirst()) {
			String tid = cursor.getString(cursor.getColumnIndex("id"));
			String fromcityname = cursor.getString(cursor.getColumnIndex("fromcityname"));
			String fromcityid = cursor.getString(cursor.getColumnIndex("fromcityid"));
			String fromstaname = cursor.getString(cursor.getColumnIndex("fromstaname"));
			String fromstaid = cursor.getString(cursor.getColumnIndex("fromstaid"));
			String todesname = cursor.getString(cursor.getColumnIndex("todesname"));
			String todesid = cursor.getString(cursor.getColumnIndex("todesid"));
			String showfront = cursor.getString(cursor.getColumnIndex("showfront"));
			String lastupdatetime=cursor.getString(cursor.getColumnIndex("lastUpTime"));
			cursor.close();
			db.close();
			return new FavoriteLine(tid, fromcityname, fromcityid,
					fromstaname, fromstaid, todesname, todesid,
					StringUtils.toBool2(showfront),lastupdatetime);
		}
		cursor.close();
		db.close();
		return null;
	}

	/**
	 * Prefix search over the start city, start station and destination names. A row is included if
	 * any one of them matches. For example, "Nan" becomes the pattern "Nan%" for each column. A
	 * null str becomes "null%" through string concatenation. A % or _ in str acts as a LIKE
	 * wildcard.
	 */
	public List<FavoriteLine> getLineLikeName(String str){
		List<FavoriteLine> templist = new ArrayList<FavoriteLine>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select * from favoriteline where fromcityname like ? or fromstaname like ? or todesname like ?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { str + '%',str + '%',str + '%' });
		while (cursor.moveToNext()) {
			String tid = cursor.getString(cursor.getColumnIndex("id"));
			String fromcityname = cursor.getString(cursor.getColumnIndex("fromcityname"));
			String fromcityid = cursor.getString(cursor.getColumnIndex("fromcityid"));
			String fromstaname = cursor.getString(cursor.getColumnIndex("fromstaname"));
			String fromstaid = cursor.getString(cursor.getColumnIndex("fromstaid"));
			String todesname = cursor.getString(cursor.getColumnIndex("todesname"));
			String todesid = cursor.getString(cursor.getColumnIndex("todesid"));
			String showfront = cursor.getString(cursor.getColumnIndex("showfront"));
			String lastupdatetime=cursor.getString(cursor.getColumnIndex("lastUpTime"));
			templist.add(new FavoriteLine(tid, fromcityname, fromcityid,
					fromstaname, fromstaid, todesname, todesid,
					StringUtils.toBool2(showfront),lastupdatetime));
		}
		cursor.close();
		db.close();
		return templist;
	}
	
	/**
	 * SQLite reads "limit ?,?" as offset then count, so offset 10 with maxResult 5 returns at most
	 * the 11th to 15th rows. The query has no ORDER BY, so which rows fall on a page is not fixed
	 * by the query itself.
	 */
	public List<FavoriteLine> getScrollData(int offset, int maxResult) {
		List<FavoriteLine> templist = new ArrayList<FavoriteLine>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select * from favoriteline limit ?,?";
		Cursor cursor = db.rawQuery(sqlString, new String[] {
				String.valueOf(offset), String.valueOf(maxResult) });
		while (cursor.moveToNext()) {
			String tid = cursor.getString(cursor.getColumnIndex("id"));
			String fromcityname = cursor.getString(cursor.getColumnIndex("fromcityname"));
			String fromcityid = cursor.getString(cursor.getColumnIndex("fromcityid"));
			String fromstaname = cursor.getString(cursor.getColumnIndex("fromstaname"));
			String fromstaid = cursor.getString(cursor.getColumnIndex("fromstaid"));
			String todesname = cursor.getString(cursor.getColumnIndex("todesname"));
			String todesid = cursor.getString(cursor.getColumnIndex("todesid"));
			String showfront = cursor.getString(cursor.getColumnIndex("showfront"));
			String lastupdatetime=cursor.getString(cursor.getColumnIndex("lastUpTime"));
			templist.add(new FavoriteLine(tid, fromcityname, fromcityid,
					fromstaname, fromstaid, todesname, todesid,
					StringUtils.toBool2(showfront),lastupdatetime));
		}
		cursor.close();
		db.close();
		return templist;
	}
	
	public List<FavoriteLine> getAll() {
		List<FavoriteLine> templist = new ArrayList<FavoriteLine>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select * from favoriteline";
		Cursor cursor = db.rawQuery(sqlString, null);
		while (cursor.moveToNext()) {
			String tid = cursor.getString(cursor.getColumnIndex("id"));
			String fromcityname = cursor.getString(cursor.getColumnIndex("fromcityname"));
			String fromcityid = cursor.getString(cursor.getColumnIndex("fromcityid"));
			String fromstaname = cursor.getString(cursor.getColumnIndex("fromstaname"));
			String fromstaid = cursor.getString(cursor.getColumnIndex("fromstaid"));
			String todesname = cursor.getString(cursor.getColumnIndex("todesname"));
			String todesid = cursor.getString(cursor.getColumnIndex("todesid"));
			String showfront = cursor.getString(cursor.getColumnIndex("showfront"));
			String lastupdatetime=cursor.getString(cursor.getColumnIndex("lastUpTime"));
			templist.add(new FavoriteLine(tid, fromcityname, fromcityid,
					fromstaname, fromstaid, todesname, todesid,
					StringUtils.toBool2(showfront),lastupdatetime));
		}
		cursor.close();
		db.close();
		return templist;
	}
	
	/**
	 * Only rows whose showfront is stored as "1" are returned, which is the same set getShowCount
	 * counts.
	 */
	public List<FavoriteLine> getAllShow() {
		List<FavoriteLine> templist = new ArrayList<FavoriteLine>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select * from favoriteline where showfront=?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { "1" });
		while (cursor.moveToNext()) {
			String tid = cursor.getString(cursor.getColumnIndex("id"));
			String fromcityname = cursor.getString(cursor.getColumnIndex("fromcityname"));
			String fromcityid = cursor.getString(cursor.getColumnIndex("fromcityid"));
			String fromstaname = cursor.getString(cursor.getColumnIndex("fromstaname"));
			String fromstaid = cursor.getString(cursor.getColumnIndex("fromstaid"));
			String todesname = cursor.getString(cursor.getColumnIndex("todesname"));
			String todesid = cursor.getString(cursor.getColumnIndex("todesid"));
			String showfront = cursor.getString(cursor.getColumnIndex("showfront"));
			String lastupdatetime=cursor.getString(cursor.getColumnIndex("lastUpTime"));
			templist.add(new FavoriteLine(tid, fromcityname, fromcityid,
					fromstaname, fromstaid, todesname, todesid,
					StringUtils.toBool2(showfront),lastupdatetime));
		}
		cursor.close();
		db.close();
		return templist;
	}
	
	/**
	 * Runs the same unfiltered query as getAll and returns the same list.
	 */
	public List<FavoriteLine> getScrollData() {
		List<FavoriteLine> templist = new ArrayList<FavoriteLine>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select * from favoriteline";
		Cursor cursor = db.rawQuery(sqlString, null);
		while (cursor.moveToNext()) {
			String tid = cursor.getString(cursor.getColumnIndex("id"));
			String fromcityname = cursor.getString(cursor.getColumnIndex("fromcityname"));
			String fromcityid = cursor.getString(cursor.getColumnIndex("fromcityid"));
			String fromstaname = cursor.getString(cursor.getColumnIndex("fromstaname"));
			String fromstaid = cursor.getString(cursor.getColumnIndex("fromstaid"));
			String todesname = cursor.getString(cursor.getColumnIndex("todesname"));
			String todesid = cursor.getString(cursor.getColumnIndex("todesid"));
			String showfront = cursor.getString(cursor.getColumnIndex("showfront"));
			String lastupdatetime=cursor.getString(cursor.getColumnIndex("lastUpTime"));
			templist.add(new FavoriteLine(tid, fromcityname, fromcityid,
					fromstaname, fromstaid, todesname, todesid,
					StringUtils.toBool2(showfront),lastupdatetime));
		}
		cursor.close();
		db.close();
		return templist;
	}

	/**
	 * count(*) always yields exactly one row, even on an empty table, so moving to the first row
	 * without a check is enough.
	 */
	public long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select count(*) from favoriteline";
		Cursor cursor = db.rawQuery(this.sqlString, null);
		cursor.moveToFirst();
		Long result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * save compares this count against 6 before inserting a shown line.
	 */
	public long getShowCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select count(*) from favoriteline where showfront=?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { "1" });
		cursor.moveToFirst();
		Long result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * Returns the latest lastUpTime. Zero-padded yyyy-MM-dd text sorts in date order, so the text
	 * maximum is the latest day. On an empty table max() yields SQL NULL, so the cursor gives back
	 * null and the initial empty string is never returned.
	 */
	public String getUpdateTime() {
		String returnString = "";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select max(lastUptime) from favoriteline;";
		Cursor cursor = db.rawQuery(sqlString, null);
		cursor.moveToFirst();
		returnString = cursor.getString(0);
		cursor.close();
		db.close();
		return returnString;
	}
}
