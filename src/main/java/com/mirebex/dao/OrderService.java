/*
 * Records orders in the btorder table and reads them back. save writes one row per call, delete
 * and deleteAll remove rows, getLocalOrderList rebuilds Order objects from every row, and getCount
 * counts the rows. Each method opens its own database from the shared DBOpenHelper and closes it
 * before returning.
 */
package com.mirebex.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirebex.bean.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderService {
	private DBOpenHelper dbOpenHelper;
	/**
	 * Holds the current statement, rewritten by each method before it runs.
	 */
	private String sqlString;

	public OrderService(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}
	
	/**
	 * orderdate is set to the day of saving (yyyy-MM-dd), not a date taken from the order. Every
	 * call inserts a new row; orderid is the primary key, so saving an existing orderid fails.
	 */
	public void save(Order order) {
		String curdate=new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis());
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Prints the order to standard output before the insert.
		System.out.println(order.toString());
		this.sqlString = "insert into btorder(orderid,ostate,orderdate,lineno,senddate,sendtime,fromstaname,tostaname,tktnum,totprice) values(?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(
				sqlString,
				new Object[] { order.getOrderID(),order.getOrderState(),curdate,order.getOrderLineno(),
						order.getOrderSendDate(), order.getOrderSendTime(), order.getOrderFromStaName(),order.getOrderToStaName(),
						order.getOrderTktNum(),order.getOrderTotPrice()});
		db.close();
	}
	
	/**
	 * Removes the row with this orderid (the primary key).
	 */
	public void delete(String orderid){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		this.sqlString = "delete from btorder where orderid=?";
		db.execSQL(sqlString, new Object[] { orderid });
		db.close();
	}
	
	public void deleteAll(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		this.sqlString = "delete from btorder";
		db.execSQL(sqlString);
		db.close();
	}

	/**
	 * Rows come back in whatever order the unordered query yields.
	 */
	public List<Order> getLocalOrderList() {
		List<Order> templist = new ArrayList<Order>();
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select * from btorder";
		Cursor cursor = db.rawQuery(sqlString, null);
		while (cursor.moveToNext()) {
			String orderID = cursor.getString(cursor.getColumnIndex("orderid"));
			int oState=cursor.getInt(cursor.getColumnIndex("ostate"));
			String orderDate = cursor.getString(cursor.getColumnIndex("orderdate"));
			String orderLineno = cursor.getString(cursor.getColumnIndex("lineno"));
			String orderFromStaName = cursor.getString(cursor.getColumnIndex("fromstaname"));
			String orderToStaName = cursor.getString(cursor.getColumnIndex("tostaname"));
			String orderSendDate = cursor.getString(cursor.getColumnIndex("senddate"));
			String orderSendTime = cursor.getString(cursor.getColumnIndex("sendtime"));
			// Price and ticket count are read as text and parsed below. A NULL in either column
			// makes parseFloat or parseInt throw and stops the whole list. The same happens for
			// text that is not a number.
			String orderTotPrice = cursor.getString(cursor.getColumnIndex("totprice"));
			String orderTktNum = cursor.getString(cursor.getColumnIndex("tktnum"));
			
			templist.add(new Order(orderID, oState,orderDate, orderLineno,
					orderFromStaName, orderToStaName, orderSendDate, orderSendTime,
					Float.parseFloat(orderTotPrice), Integer.parseInt(orderTktNum),0));
		}
		cursor.close();
		db.close();
		return templist;
	}
	
	/**
	 * count(*) always returns one row, so the first row is read without checking the result of
	 * moveToFirst.
	 */
	public long getCount() {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		this.sqlString = "select count(*) from btorder";
		Cursor cursor = db.rawQuery(this.sqlString, null);
		cursor.moveToFirst();
		Long result = cursor.getLong(0);
		cursor.close();
		db.close();
		return result;
	}
}
