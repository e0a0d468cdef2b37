/*
 * Stores City records in the cityinfo table of the local SQLite database opened through
 * DBOpenHelper, and reads them back as City objects. Each method that queries opens its own
 * database handle and closes it before returning; save reuses find and update rather than sharing
 * a handle. Every insert or update stamps lastUpTime with the current day as yyyy-MM-dd, and
 * getUpdateTime later takes the largest of these. The fields sqlString and curDate are written and
 * read within a single call only.
 */
package com.mirebex.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirebex.bean.City;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 业务 ：城市数据基本操作
 * 
 */
public class CityService {

	/**
	 * Building the database through this helper creates the schema on the first open, or upgrades
	 * it when the version has changed.
	 */
	private DBOpenHelper dbOpenHelper;
	/**
	 * Scratch values rewritten at the start of each call; no method relies on what a previous call
	 * left here.
	 */
	private String sqlString;
	private String curDate;

	public CityService(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * 保存
	 */
	public void save(City city) {
		// Inserts or updates by id: an existing row is rewritten through update, otherwise a new
		// row is inserted. find opens and closes its own handle before the writable one below is
		// opened.
		if (find(city.getCityId()) != null) {
			update(city);
		} else {
			// 格式化当前系统日期
			curDate = new SimpleDateFormat("yyyy-MM-dd").format(System
					.currentTimeMillis());
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			sqlString = "insert into cityinfo(ctyid,ctyname,ctycode,ctypinyin,ctylogo,ctyinfo,ctyselldate,ctystacount,ctyOpenStaCount,lastUpTime) values(?,?,?,?,?,?,?,?,?,?)";
			// Ten values bind in order to the ten placeholders; the counts and sell date are
			// stored exactly as the City getters return them.
			Object obj[] = new Object[10];
			obj[0] = city.getCityId();
			obj[1] = city.getCityName();
			obj[2] = city.getCityCode();
			obj[3] = city.getCitypinyin();
			obj[4] = city.getCityImg();
			obj[5] = city.getCityInfo();
			obj[6] = city.getCitySellDate();
			obj[7] = city.getCityStationCount();
			obj[8] = city.getCityOpenStationCount();
			obj[9] = curDate;// 当前日期
			db.execSQL(sqlString, obj);
			db.close();// 关闭连接
		}
	}

	/**
	 * 删除
	 */
	public void delete(String cityid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		sqlString = "delete from cityinfo where ctyid=?";
		Object obj[] = new Object[1];
		obj[0] = cityid;
		db.execSQL(sqlString, obj);
		db.close();// 关闭连接
	}

	/**
	 * 清空
	 */
	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		sqlString = "delete from cityinfo";
		db.execSQL(sqlString);
		db.close();// 关闭连接
	}

	/**
	 * 更新
	 */
	public void update(City city) {
		// 格式化当前系统日期
		curDate = new SimpleDateFormat("yyyy-MM-dd").format(System
				.currentTimeMillis());
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// ctyID is both set and used in WHERE, and obj[0] and obj[10] hold the same id, so an
		// update never changes a row's key.
		sqlString = "update cityinfo set ctyID=?,ctyName=?,ctyCode=?,ctyPinyin=?,ctyLogo=?,ctyInfo=?,ctySellDate=?,ctyStaCount=?,ctyOpenStaCount=?,lastUpTime=? where ctyid=?";
		Object obj[] = new Object[11];
		obj[0] = city.getCityId();
		obj[1] = city.getCityName();
		obj[2] = city.getCityCode();
		obj[3] = city.getCitypinyin();
		obj[4] = city.getCityImg();
		obj[5] = city.getCityInfo();
		obj[6] = city.getCitySellDate();
		obj[7] = city.getCityStationCount();
		obj[8] = city.getCityOpenStationCount();
		obj[9] = curDate;// 当前日期
		obj[10] = city.getCityId();// 须放全最后
		db.execSQL(sqlString, obj);
		db.close();// 关闭连接
	}

	/**
	 * 查找某条记录
	 * 
	 * @param cityid
	 * @return
	 */
	public City find(String cityid) {
		City city = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		sqlString = "select * from cityinfo where ctyid=?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { cityid });
		// At most one row can match because ctyID is the primary key; an unknown id leaves city
		// null.
		if (cursor.moveToFirst()) {
			String cityId = cursor.getString(cursor.getColumnIndex("ctyID"));
			String cityName = cursor
					.getString(cursor.getColumnIndex("ctyName"));
			String cityCode = cursor
					.getString(cursor.getColumnIndex("ctyCode"));
			String cityStationCount = cursor.getString(cursor
					.getColumnIndex("ctyStaCount"));
			String citySellDate = cursor.getString(cursor
					.getColumnIndex("ctySellDate"));
			String cityInfo = cursor
					.getString(cursor.getColumnIndex("ctyInfo"));
			String cityImg = cursor
					.getString(cursor.getColumnIndex("ctyLogo"));
			String citypinyin = cursor.getString(cursor
					.getColumnIndex("ctyPinyin"));
			String cityOpenStationCount = cursor.getString(cursor
					.getColumnIndex("ctyOpenStaCount"));
			cursor.close();
			db.close();// 提取完数据 ，关闭打开的cursor对象和数据库
			// Arguments follow the City constructor's order, not the read order: station count
			// comes before open-station count, then sell date, info, logo and pinyin.
			city = new City(cityId, cityName, cityCode, cityStationCount,
					cityOpenStationCount, citySellDate, cityInfo, cityImg,
					citypinyin);
		} else {
			cursor.close();
			db.close();// 关闭打开的cursor对象和数据库
		}
		return city;
	}
	/**
	 * 依据城市ID找出本城市和其他城市列表
	 * @param cityid
	 * @return
	 */
	public List<City> findAndOthers(String cityid) {
		List<City> templistcity = new ArrayList<City>();

		// 增加本城市
		templistcity.add(find(cityid));

		// 查出其他城市
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// != keeps the requested city from appearing twice; for an unknown id it excludes nothing,
		// and every row follows the leading entry.
		sqlString = "select * from cityinfo where ctyid !=?";
		Cursor cursor = db.rawQuery(sqlString, new String[] { cityid });
		while (cursor.moveToNext()) {
			String cityId = cursor.getString(cursor.getColumnIndex("ctyID"));
			String cityName = cursor
					.getString(cursor.getColumnIndex("ctyName"));
			String cityCode = cursor
					.getString(cursor.getColumnIndex("ctyCode"));
			String cityStationCount = cursor.getString(cursor
					.getColumnIndex("ctyStaCount"));
			String citySellDate = cursor.getString(cursor
					.getColumnIndex("ctySellDate"));
			String cityInfo = cursor
					.getString(cursor.getColumnIndex("ctyInfo"));
			String cityImg = cursor
					.getString(cursor.getColumnIndex("ctyLogo"));
			String citypinyin = cursor.getString(cursor
					.getColumnIndex("ctyPinyin"));
			String cityOpenStationCount = cursor.getString(cursor
					.getColumnIndex("ctyOpenStaCount"));
			City city = new City(cityId, cityName, cityCode, cityStationCount,
					cityOpenStationCount, citySellDate, cityInfo, cityImg,
					citypinyin);
			templistcity.add(city);
		}
		cursor.close();
		db.close();// 提取完数据 ，关闭打开的cursor对象和数据库
		return templistcity;
	}


	/**
	 * 按名称、代码或拼音前缀查找城市
	 * 
	 */
	public List<City> getCityLikeName(String keyword) {
		List<City> templistcity = new ArrayList<City>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		sqlString = "select * from cityinfo where ctyName like ? or ctyCode like ? or ctyPinyin like ?";
		// Each term is a prefix pattern: keyword be becomes be% and matches rows whose name, code
		// or pinyin starts with be. SQLite LIKE ignores ASCII case, and % or _ inside keyword act
		// as wildcards. A row matching several columns still appears once.
		Cursor cursor = db.rawQuery(sqlString, new String[] { keyword + "%",
				keyword + "%", keyword + "%" });
		while (cursor.moveToNext()) {
			String cityId = cursor.getString(cursor.getColumnIndex("ctyID"));
			String cityName = cursor
					.getString(cursor.getColumnIndex("ctyName"));
			String cityCode = cursor
					.getString(cursor.getColumnIndex("ctyCode"));
			String cityStationCount = cursor.getString(cursor
					.getColumnIndex("ctyStaCount"));
			String citySellDate = cursor.getString(cursor
					.getColumnIndex("ctySellDate"));
			String cityInfo = cursor
					.getString(cursor.getColumnIndex("ctyInfo"));
			String cityImg = cursor
					.getString(cursor.getColumnIndex("ctyLogo"));
			String citypinyin = cursor.getString(cursor
					.getColumnIndex("ctyPinyin"));
			String cityOpenStationCount = cursor.getString(cursor
					.getColumnIndex("ctyOpenStaCount"));
			City city = new City(cityId, cityName, cityCode, cityStationCount,
					cityOpenStationCount, citySellDate, cityInfo, cityImg,
					citypinyin);
			templistcity.add(city);
		}
		cursor.close();
		db.close();// 提取完数据 ，关闭打开的cursor对象和数据库
		return templistcity;
	}

	/**
	 * 查找列表数据 ，sql语句滚动查询
	 */
	public List<City> getScrollData(int offset, int maxResult) {
		List<City> templistcity = new ArrayList<City>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();

		Cursor cursor;
		// Only both zero means load everything. Otherwise LIMIT offset,count applies: offset 20
		// with maxResult 10 yields the 21st to 30th rows in SQLite's returned order, and offset 5
		// with maxResult 0 yields none.
		if (offset == 0 && maxResult == 0) {// 0表示一次性加载全部数据
			sqlString = "select * from cityinfo";
			cursor = db.rawQuery(sqlString, null);
		} else {
			// limit ?,? sqlite 分页写法，起始位置和取值范围
			sqlString = "select * from cityinfo limit ?,?";
			cursor = db.rawQuery(sqlString, new String[] {
					String.valueOf(offset), String.valueOf(maxResult) });
		}
		while (cursor.moveToNext()) {
			String cityId = cursor.getString(cursor.getColumnIndex("ctyID"));
			String cityName = cursor
					.getString(cursor.getColumnIndex("ctyName"));
			String cityCode = cursor
					.getString(cursor.getColumnIndex("ctyCode"));
			String cityStationCount = cursor.getString(cursor
					.getColumnIndex("ctyStaCount"));
			String citySellDate = cursor.getString(cursor
					.getColumnIndex("ctySellDate"));
			String cityInfo = cursor
					.getString(cursor.getColumnIndex("ctyInfo"));
			String cityImg = cursor
					.getString(cursor.getColumnIndex("ctyLogo"));
			String citypinyin = cursor.getString(cursor
					.getColumnIndex("ctyPinyin"));
			String cityOpenStationCount = cursor.getString(cursor
					.getColumnIndex("ctyOpenStaCount"));
			City city = new City(cityId, cityName, cityCode, cityStationCount,
					cityOpenStationCount, citySellDate, cityInfo, cityImg,
					citypinyin);
			templistcity.add(city);
		}
		cursor.close();
		db.close();// 提取完数据 ，关闭打开的cursor对象和数据库
		return templistcity;
	}

	/**
	 * 获取城市的总数量
	 */
	public long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		sqlString = "select count(*) from cityinfo";
		Cursor cursor = db.rawQuery(sqlString, null);
		// count(*) yields exactly one row even on an empty table, so moveToFirst needs no check;
		// an empty table gives 0.
		cursor.moveToFirst();
		Long result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * 取得最近一次更新城市列表信息的时间
	 */
	public String getUpdateTime() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// lastUpTime holds fixed-width, zero-padded yyyy-MM-dd text, so the textual maximum is the
		// latest day. On an empty table max returns one NULL row, and the method returns null.
		sqlString = "select max(lastUptime) from cityinfo;";
		Cursor cursor = db.rawQuery(sqlString, null);
		cursor.moveToFirst();
		String result = cursor.getString(0);
		cursor.close();
		db.close();
		return result;
	}
}
