/*
 * Keeps a per-city table of stations in the local SQLite database and maps its rows to and from
 * Station objects. The constructor creates the table "sta_" plus the city id if it is absent, so
 * every later call can assume the table exists. Each method takes its own handle from the shared
 * DBOpenHelper and closes it before returning, so calls do not depend on one another. save inserts
 * a row, or hands off to update when find already sees the id. Both stamp lastUpTime with today's
 * date, which getUpdateTime later reads back as the newest value.
 */
package com.mirebex.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirebex.bean.Station;
import com.mirebex.common.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StationService{

	/**
	 * Source of every database handle. Each method opens a fresh one and closes it itself.
	 */
	private DBOpenHelper dbOpenHelper;
	/**
	 * Scratch holder for the statement being built. Every method overwrites it before use, so its
	 * value outside a call carries no meaning.
	 */
	private String sqlString;
	/**
	 * Name of this city's table, fixed at construction and concatenated into every statement.
	 */
	private String tableString;
	/**
	 * Today's date in yyyy-MM-dd form, recomputed on each insert or update. It is ten characters
	 * long, which matches the char(10) lastUpTime column.
	 */
	private String curDate;
	/**
	 * Creating the table here means construction alone is enough before any read or write. A
	 * second service for the same city reuses the existing table because of "if not exists".
	 */
	public StationService(Context context,String cityid)
	{
		this.dbOpenHelper = new DBOpenHelper(context);
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		tableString="sta_"+cityid;
		// staid is the primary key, so a second insert with the same id would fail. save avoids
		// this by checking find first.
		sqlString="create table if not exists "+tableString+"(staid int(11) PRIMARY KEY "
				+ "NOT NULL,staname varchar(100) NOT NULL,"
				+ "stacode varchar(20) DEFAULT NULL,"
				+ "stalogo varchar(100) NOT NULL,staaddress varchar(4000) DEFAULT NULL,"
				+ "stabuses varchar(4000) DEFAULT NULL,statel char(20) DEFAULT NULL,"
				+ "statckid char(6) NOT NULL,isopen char(2) DEFAULT 0,datenum char(5) DEFAULT 0,lastUpTime char(10) NOT NULL);";
		db.execSQL(sqlString);
		db.close();
	}
	/**
	 * 保存一条新纪录 如果存在就更新该记录
	 * @param sta
	 */
	public void save(Station sta) {
		// find opens and closes its own handle before this method opens another. An id that is
		// already present goes to update instead of being inserted a second time.
		if(find(sta.getStaId())!=null)
		{
			//本地已经存在该车站 更新该记录
			update(sta);
		}
		else
		{
			// Insert and update both write this date, so lastUpTime records the day a row was last
			// saved.
			curDate = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			sqlString="insert into "
					+ tableString+"(staid,staname,stacode,stalogo,staaddress,stabuses,statel,statckid,isopen,datenum,lastUpTime)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?)";
			// The parameter order must match the column list above. The boolean isOpen is stored
			// as "1" or "0", which getIsOpen compares against "1".
			db.execSQL(sqlString, new Object[]{sta.getStaId(),sta.getStaName(),sta.getStaCode(),sta.getStalogo(),
					sta.getStaaddress(),sta.getStabuses(),sta.getTel(),sta.getStatckId(),
					sta.getIsOpen()?"1":"0",sta.getDateNum(),curDate});
			db.close();
		}
	}
	
	/**
	 * 删除指定id的对应记录
	 * @param staid
	 */
	public void delete(String staid) {
		// Removes at most one row, because staid is the primary key. An unknown id deletes nothing
		// and raises no error.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		sqlString="delete from "+tableString+" where staid=?";
		db.execSQL(sqlString, new Object[] { staid });
		db.close();
	}
	
	/**
	 * 删除所有记录
	 */
	public void deleteAll() {
		// Empties the table but keeps it, so later saves need no new construction.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		sqlString="delete from "+tableString;
		db.execSQL(sqlString);
		db.close();
	}
	/**
	 * 更新指定id的记录
	 * @param sta
	 */
	public void update(Station sta) {
		// Refreshing the date here makes getUpdateTime reflect updates as well as inserts.
		curDate = new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Takes twelve parameters: eleven set values, with staid rewritten to its own value, then
		// the id again for the where clause. A Station whose id has no row changes nothing.
		sqlString="update "+tableString+" set staid=?,staname=?,stacode=?,stalogo=?,staaddress=?,"
				+ "stabuses=?,statel=?,statckid=?,lastUpTime=?,isopen=?,datenum=? where staid=?";
		
		
		// lastUpTime is ninth here, while it is last in the insert, so this array must follow this
		// statement's own order.
		db.execSQL(sqlString, new Object[]{sta.getStaId(),sta.getStaName(),sta.getStaCode(),sta.getStalogo(),
				sta.getStaaddress(),sta.getStabuses(),sta.getTel(),sta.getStatckId(),
				curDate,
				sta.getIsOpen()?"1":"0",
				sta.getDateNum(),sta.getStaId()});
		db.close();
	}
	
	/**
	 * 通过id查询对应的车站记录
	 * @param staid
	 * @return 找不到时返回null
	 */
	public Station find(String staid) {
		// Builds a Station from the single matching row, or returns null when none matches. save
		// relies on that null to choose insert.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		sqlString="select * from "+tableString+" where staid=?";
		Cursor cursor=db.rawQuery(sqlString, new String[]{staid});
		if (cursor.moveToFirst()) {
			String staId=cursor.getString(cursor.getColumnIndex("staid"));
			String staname=cursor.getString(cursor.getColumnIndex("staname"));
			String stacode=cursor.getString(cursor.getColumnIndex("stacode"));
			String stalogo=cursor.getString(cursor.getColumnIndex("stalogo"));
			String staaddress=cursor.getString(cursor.getColumnIndex("staaddress"));
			String stabuses=cursor.getString(cursor.getColumnIndex("stabuses"));
			String statel=cursor.getString(cursor.getColumnIndex("statel"));
			String statckid=cursor.getString(cursor.getColumnIndex("statckid"));
			String isopen=cursor.getString(cursor.getColumnIndex("isopen"));
			String datenum=cursor.getString(cursor.getColumnIndex("datenum"));
			// The cursor and database are closed before the result is built because this branch
			// returns directly.
			cursor.close();
			db.close();
			// datenum is parsed with StringUtils.toInt, 10 when it is not a number; isopen
			// goes through StringUtils.toBool2.
			return new Station(staId, statckid, staname,staaddress, stabuses, stalogo, statel, stacode,StringUtils.toBool2(isopen),StringUtils.toInt(datenum, 10));
		}
		cursor.close();
		db.close();
		return null;
	}
	/**
	 * Prefix search on staname or stacode. "ab" becomes "ab%", so a station matches when either
	 * field begins with "ab". An empty name becomes "%", which matches every row because staname
	 * is never null. Returns an empty list, not null, when nothing matches.
	 */
	public List<Station> getListLikeName(String name)
	{
		List<Station> templist=new ArrayList<Station>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		sqlString="select * from "+tableString+" where staname like ? or stacode like ?";
		Cursor cursor=db.rawQuery(sqlString, new String[]{name+"%",name+"%"});
		while (cursor.moveToNext()) {
			String staId=cursor.getString(cursor.getColumnIndex("staid"));
			String staname=cursor.getString(cursor.getColumnIndex("staname"));
			String stacode=cursor.getString(cursor.getColumnIndex("stacode"));
			String stalogo=cursor.getString(cursor.getColumnIndex("stalogo"));
			String staaddress=cursor.getString(cursor.getColumnIndex("staaddress"));
			String stabuses=cursor.getString(cursor.getColumnIndex("stabuses"));
			String statel=cursor.getString(cursor.getColumnIndex("statel"));
			String statckid=cursor.getString(cursor.getColumnIndex("statckid"));
			String isopen=cursor.getString(cursor.getColumnIndex("isopen"));
			String datenum=cursor.getString(cursor.getColumnIndex("datenum"));
			templist.add( new Station(staId, statckid, staname,staaddress, stabuses, stalogo, statel, stacode,StringUtils.toBool2(isopen),StringUtils.toInt(datenum, 10)));
		}
		cursor.close();
		db.close();
		return templist;
	}
	/**
	 * 
	 * @param offset 从offset开始读数据
	 * @param maxResult 读取的长度
	 * @return 查询结果
	 */
	public List<Station> getScrollData(int offset,int maxResult)
	{
		// Offset and maxResult both zero mean no limit, and every row is returned. Any other pair
		// pages with "limit offset,count": offset 20 and maxResult 10 return the 21st through 30th
		// rows in the order the query yields them.
		List<Station> templist=new ArrayList<Station>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor=null;
		if(offset==0&&maxResult==0)
		{
			sqlString="select * from "+tableString;
			cursor=db.rawQuery(sqlString, null);
		}
		else
		{
			sqlString="select * from "+tableString+" limit ?,?";
			cursor=db.rawQuery(sqlString, new String[]{String.valueOf(offset),String.valueOf(maxResult)});
		}
		while (cursor.moveToNext()) {
			String staId=cursor.getString(cursor.getColumnIndex("staid"));
			String staname=cursor.getString(cursor.getColumnIndex("staname"));
			String stacode=cursor.getString(cursor.getColumnIndex("stacode"));
			String stalogo=cursor.getString(cursor.getColumnIndex("stalogo"));
			String staaddress=cursor.getString(cursor.getColumnIndex("staaddress"));
			String stabuses=cursor.getString(cursor.getColumnIndex("stabuses"));
			String statel=cursor.getString(cursor.getColumnIndex("statel"));
			String statckid=cursor.getString(cursor.getColumnIndex("statckid"));
			String isopen=cursor.getString(cursor.getColumnIndex("isopen"));
			String datenum=cursor.getString(cursor.getColumnIndex("datenum"));
			templist.add( new Station(staId, statckid, staname,staaddress, stabuses, stalogo, statel, stacode,StringUtils.toBool2(isopen),StringUtils.toInt(datenum, 10)));
		}
		cursor.close();
		db.close();
		return templist;
	}
	/**
	 * 获取该表的记录数
	 * @return 该表的记录数
	 */
	public long getCount()
	{
		// count(*) always yields exactly one row, so moving to it and reading column 0 is enough.
		// An empty table gives 0.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		sqlString="select count(*) from "+tableString;
		Cursor cursor=db.rawQuery(sqlString, null);
		cursor.moveToFirst();
		Long result=cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}
	/**
	 * 获取最新更新时间
	 * @return
	 */
	public String getUpdateTime()
	{
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// Dates are stored as yyyy-MM-dd, whose text order matches calendar order, so max returns
		// the most recent save day. On an empty table max yields SQL NULL, and the method returns
		// null.
		sqlString="select max(lastUptime) from "+tableString;
		Cursor cursor=db.rawQuery(sqlString, null);
		cursor.moveToFirst();
		String result=cursor.getString(0);
		cursor.close();
		db.close();
		return result;
	}
	/**
	 * 返回指定车站是否开通
	 *
	 * @param staid 
	 * @return 记录存在且isopen为"1"时返回true 否则返回false
	 */
	public Boolean getIsOpen(String staid)
	{
		// Reads only isopen. A missing row returns false, the same answer as a station stored as
		// closed.
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		sqlString="select * from "+tableString+" where staid=?";
		Cursor cursor=db.rawQuery(sqlString, new String[]{staid});
		if (cursor.moveToFirst()) {
			String isopen=cursor.getString(cursor.getColumnIndex("isopen"));
			cursor.close();
			db.close();
			return isopen.equals("1");
		}
		cursor.close();
		db.close();
		return false;
	}
}
