/*
 * Creates and migrates the app's SQLite schema, now at version 17. onCreate builds every table at
 * once on a fresh database, while onUpgrade applies stepwise additions to an existing one. Each
 * upgrade step runs when its threshold falls between oldVersion and newVersion minus one, so a
 * database several versions behind gets every later step in ascending order. Every CREATE TABLE
 * uses IF NOT EXISTS, so a step that finds its table already present does nothing.
 */
package com.bravalio.platform.android.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class XinydDBHelper extends SQLiteOpenHelper {
	
	private static final String TAG = "XinydDBHelper";
	private static final String DATABASE_NAME = "Xinyd.db";
	/**
	 * Raising this above the stored version makes SQLiteOpenHelper call onUpgrade on the next
	 * open. A fresh install goes through onCreate only, so a table added for a newer version
	 * appears both in onCreate and in an upgrade block.
	 */
	private static final int DATABASE_VERSION = 17;

	public XinydDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 调试模式为3时不创建任何表
		if(3 == XinydDebug.getDebugMode())
			return;
		XinydDebug.log(TAG,"创建用户表",Log.ERROR);
		// user_id is UNIQUE here, as in login_key and tp_user, so each user has at most one row in
		// each of them; user_type below has no such constraint and may hold several rows per user.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS user("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT UNIQUE,"
				+ "session TEXT,"
				+ "unique_flag TEXT,"
				+ "current_user_type INTEGER,"
				+ "is_visiable INTEGER,"
				+ "last_login INTEGER)"
				);

		db.execSQL(
				"CREATE TABLE IF NOT EXISTS login_key("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_id TEXT UNIQUE,"
						+ "login_key INTEGER)"
		);


		db.execSQL(
				"CREATE TABLE IF NOT EXISTS tp_user("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "user_id TEXT UNIQUE,"
				+ "user_type INTEGER,"
				+ "tp_user_id TEXT,"
				+ "tp_user_data TEXT,"
				+ "reserve TEXT)"
		);
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS user_type("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_id TEXT,"
						+ "user_type INTEGER,"
						+ "tp_user_id TEXT,"
						+ "tp_user_data TEXT,"
						+ "reserve TEXT)"
		);

		db.execSQL(
				"CREATE TABLE IF NOT EXISTS extra_order("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "order_sn TEXT)"
				);
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS versions("
				+ "name TEXT PRIMARY KEY,"
				+ "version TEXT)"
				);
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS token_list("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "product_class TEXT,"
				+ "product_name TEXT,"
				+ "pay_amount DOUBLE,"
				+ "display_price TEXT,"
				+ "payment_id INTEGER,"
				+ "currency_name TEXT,"
				+ "product_id INTEGER,"
				+ "extra TEXT,"
				+ "total_pay DOUBLE,"
				+ "charge_id INTEGER,"
				+ "double_info TEXT,"
				+ "product_tips TEXT)"
				);
		// Rows are keyed by receipt_id, so a second row with the same receipt conflicts;
		// amazon_order, time_record, missingorder and permission_status use a text primary key
		// instead of _id.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS amazon_order("
				+ "receipt_id TEXT PRIMARY KEY NOT NULL,"
				+ "user_id TEXT NOT NULL,"
				+ "market_place TEXT,"
				+ "order_sn TEXT,"
				+ "status INTEGER)"
				);
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS time_record("
				+ "name TEXT PRIMARY KEY NOT NULL,"
				+ "time TEXT NOT NULL)"
				);
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS missingorder("
				+ "tradeseq TEXT PRIMARY KEY NOT NULL,"
				+ "originaljson TEXT NOT NULL,"
				+ "ordersn TEXT NOT NULL)"
				);
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS feedback("
				+"feed_back_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "type TEXT NOT NULL,"
				+ "body TEXT NOT NULL,"
				+ "time TEXT NOT NULL)"
				);
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS permission_status("
				+ "permission_name TEXT NOT NULL PRIMARY KEY,"
				+ "is_requested INTEGER NOT NULL)"
		);

		// order_sn is UNIQUE in this table and the next two order tables, so one order number maps
		// to at most one row per table.
		db.execSQL(
				"CREATE TABLE IF NOT EXISTS onestore_order("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_id TEXT ,"
						+ "order_sn TEXT UNIQUE,"
						+ "purchase_id TEXT,"
						+ "product_id TEXT,"
						+ "order_status INTEGER,"
						+ "is_sandbox INTEGER)"
		);

		db.execSQL(
				"CREATE TABLE IF NOT EXISTS au_pay_order("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_id TEXT ,"
						+ "order_sn TEXT UNIQUE,"
						+ "pay_info_no TEXT,"
						+ "order_status INTEGER,"
						+ "commodity_id TEXT,"
						+ "item_id TEXT,"
						+ "receipt TEXT,"
						+ "signature TEXT)"
		);

		db.execSQL(
				"CREATE TABLE IF NOT EXISTS google_billing_order("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "user_id TEXT,"
						+ "order_sn TEXT UNIQUE,"
						+ "sku TEXT,"
						+ "price_amount_micros TEXT,"
						+ "price_currency_code TEXT,"
						+ "order_status INTEGER,"
						+ "trade_seq TEXT,"
						+ "purchase_data TEXT,"
						+ "extra TEXT)"
		);
	}

	/**
	 * The blocks are independent ifs, not else-ifs, so a jump from 1 to 17 runs all of them in
	 * turn. Example: oldVersion 12 and newVersion 17 skip every block up to threshold 10 and run
	 * those for 13, 14, 15 and 16, creating onestore_order, login_key, au_pay_order and
	 * google_billing_order. No block has threshold 3, 4, 11 or 12.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Only a database still at exactly version 1 takes this step.
		if(oldVersion == 1 && newVersion > 1){
			// Exceptions are swallowed per block, so one failed statement does not stop the later
			// blocks.
			try{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS versions("
						+ "name TEXT PRIMARY KEY,"
						+ "version TEXT)"
						);
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS token_list("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "product_class TEXT,"
						+ "product_name TEXT,"
						+ "pay_amount DOUBLE,"
						+ "display_price TEXT,"
						+ "payment_id INTEGER,"
						+ "currency_name TEXT,"
						+ "product_id INTEGER,"
						+ "extra TEXT,"
						+ "total_pay DOUBLE,"
						+ "charge_id INTEGER,"
						+ "double_info TEXT,"
						+ "product_tips TEXT)"
						);
			}
			catch(Exception e){
			}
			
		}
		// This runs for versions 1 and 2, so a version-1 database first creates token_list in the
		// block above and then drops it here; the drop discards any rows it held.
		if(oldVersion <= 2 && newVersion > 2){
			try{
				// DROP has no IF EXISTS; if it throws, the CREATE in the same try is skipped.
				db.execSQL("DROP TABLE token_list;");
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS token_list("
						+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "product_class TEXT,"
						+ "product_name TEXT,"
						+ "pay_amount DOUBLE,"
						+ "display_price TEXT,"
						+ "payment_id INTEGER,"
						+ "currency_name TEXT,"
						+ "product_id INTEGER,"
						+ "extra TEXT,"
						+ "total_pay DOUBLE,"
						+ "charge_id INTEGER,"
						+ "double_info TEXT,"
						+ "product_tips TEXT)"
						);
			}
			catch(Exception e){
			}
		}
		
		if(oldVersion <= 5 && newVersion > 5)
		{
			try{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS amazon_order("
						+ "receipt_id TEXT PRIMARY KEY NOT NULL,"
						+ "user_id TEXT NOT NULL,"
						+ "market_place TEXT,"
						+ "order_sn TEXT,"
						+ "status INTEGER)"
						);
			}catch(Exception e)
			{
				
			}
		}
		if(oldVersion <= 6 && newVersion > 6)
		{
			try{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS time_record("
						+ "name TEXT PRIMARY KEY NOT NULL,"
						+ "time TEXT NOT NULL)"
						);
			}catch(Exception e)
			{
				
			}
		}
		
		if(oldVersion <= 7 && newVersion > 7)
		{
			try{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS missingorder("
						+ "tradeseq TEXT PRIMARY KEY NOT NULL,"
						+ "originaljson TEXT NOT NULL,"
						+ "ordersn TEXT NOT NULL)"
						);
			}catch(Exception e)
			{
				
			}
		}
		if(oldVersion <= 8 && newVersion > 8){
			try{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS feedback("
						+"feed_back_id INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ "type TEXT NOT NULL,"
						+ "body TEXT NOT NULL,"
						+ "time TEXT NOT NULL)"
						);
			}catch (Exception e){

			}
		}
		if(oldVersion <= 9 && newVersion > 9){
			try{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS permission_status("
								+ "permission_name TEXT NOT NULL PRIMARY KEY,"
								+ "is_requested INTEGER NOT NULL)"
				);
			}catch (Exception e){

			}
		}


		// From this block on, failures are printed instead of silently dropped.
		if(oldVersion <= 10 && newVersion > 10){
			try{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS user_type("
								+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "user_id TEXT,"
								+ "user_type INTEGER,"
								+ "tp_user_id TEXT,"
								+ "tp_user_data TEXT,"
								+ "reserve TEXT)"
				);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion <= 13 && newVersion > 13) {
			try {
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS onestore_order("
								+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "user_id TEXT ,"
								+ "order_sn TEXT UNIQUE,"
								+ "purchase_id TEXT,"
								+ "product_id TEXT,"
								+ "order_status INTEGER,"
								+ "is_sandbox INTEGER)"
				);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		if(oldVersion <= 14 && newVersion > 14){
			try{
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS login_key("
								+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "user_id TEXT UNIQUE,"
								+ "login_key INTEGER)"
				);
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		if(oldVersion <= 15 && newVersion > 15) {
			try {
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS au_pay_order("
								+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "user_id TEXT ,"
								+ "order_sn TEXT UNIQUE,"
								+ "pay_info_no TEXT,"
								+ "order_status INTEGER,"
								+ "commodity_id TEXT,"
								+ "item_id TEXT,"
								+ "receipt TEXT,"
								+ "signature TEXT)"
				);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}

		// This is the same definition as in onCreate, so upgraded and fresh databases match for
		// google_billing_order.
		if(oldVersion <= 16 && newVersion > 16) {
			try {
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS google_billing_order("
								+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "user_id TEXT,"
								+ "order_sn TEXT UNIQUE,"
								+ "sku TEXT,"
								+ "price_amount_micros TEXT,"
								+ "price_currency_code TEXT,"
								+ "order_status INTEGER,"
								+ "trade_seq TEXT,"
								+ "purchase_data TEXT,"
								+ "extra TEXT)"
				);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

}
