/*
 * Serialises access to one app-wide SQLite connection opened through XinydDBHelper. The
 * synchronous methods run on the caller's thread inside syncLock, each in its own transaction, and
 * rethrow failures as XinydDBException. The asynchronous ones package the request in an SQL object
 * and hand it to ExecuteSQL, which runs the same kind of transaction under the same lock on a
 * background thread and only logs failures. selectAsync bridges the two by queuing a query and
 * polling its result flag.
 */
package com.bravalio.platform.android.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;

import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.model.SQL;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class XinydDBManager {
	private static final String TAG = "XinydDBManager";
	/**
	 * Created lazily by getInstance; the helper keeps the Context from the first call.
	 */
	protected static  XinydDBManager instance;
	
	private XinydDBHelper helper = null;
	/**
	 * The locked methods reopen it from the helper if they find it closed.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Guards db and its reopen check, so a synchronous call and a queued task never run their
	 * transactions at the same time.
	 */
	private final Object syncLock = new Object();
	/** The background tasks run one at a time, in the order they were called. */
	private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

	protected XinydDBManager(Context context) {
		if(helper == null){
			helper = new XinydDBHelper(context);
		}
		// Opening here may create or upgrade the schema through XinydDBHelper before the first
		// query.
		db = helper.getWritableDatabase();
	}

	/**
	 * Repeat calls return the same instance whatever Context they pass.
	 */
	public static XinydDBManager getInstance(Context context){
		if(instance == null){
			instance = new  XinydDBManager(context);
		}
		return instance;
	}

	/**
	 * 同步插入
	 * @param tableName
	 * @param contentValues
	 * @throws XinydDBException
     */
	public void synchronousInsert(String tableName, ContentValues contentValues) throws XinydDBException {
		synchronized (syncLock) {
			if(!db.isOpen()) {
				db = helper.getWritableDatabase();
			}

			SQL sql = new SQL();
			sql.prepareForInsert(tableName, contentValues);
			// An unprepared request is logged and returns without inserting or throwing.
			if(!sql.isPrepared()) {
				XinydUtils.logE("SQL is not prepared");
				return;
			}
			// 开启事务
			db.beginTransaction();
			try {
				// insertOrThrow throws on a constraint failure such as a duplicate UNIQUE key, so
				// the transaction rolls back and the caller gets the error.
				db.insertOrThrow(sql.getTableName(), null, sql.getContentValues());
				sql.getSqlResult().setDone(true);// 设置执行完成标准
				db.setTransactionSuccessful();// 设置事务的标志为成功
			} catch (Exception e) {
				XinydUtils.logE("executeSQL error");
				XinydDBException exception = new XinydDBException("executeSQL error");
				exception.setException(e);
				throw exception;
			} finally {
				// Commits only if setTransactionSuccessful ran; after an exception the insert is
				// rolled back.
				db.endTransaction();// 结束事务
			}
		}
	}

	/**
	 * 异步插入
	 * @param tableName
	 * @param contentValues
	 * @throws XinydDBException
     */
	public void insert(String tableName, ContentValues contentValues) throws XinydDBException {
		// Returns once the task is queued; the task only logs a failed insert, so no exception
		// from it reaches the caller.
		SQL sql = new SQL();
		sql.prepareForInsert(tableName, contentValues);
		// executeOnExecutor exists only from Honeycomb on, so older versions fall back to execute.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
			new ExecuteSQL().execute(sql);
		}
		else {
			new ExecuteSQL().executeOnExecutor(SERIAL_EXECUTOR, sql);
		}
	}

	/**
	 * 异步更新
	 * @param tableName
	 * @param contentValues
	 * @param whereClause
	 * @param whereArgs
     * @throws XinydDBException
     */
	public void update(String tableName, ContentValues contentValues,
					   String whereClause, String[] whereArgs) throws XinydDBException {
		SQL sql = new SQL();
		sql.prepareForUpdate(tableName, contentValues, whereClause, whereArgs);
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB)
		{
			new ExecuteSQL().execute(sql);
		}
		else
		{
			new ExecuteSQL().executeOnExecutor(SERIAL_EXECUTOR,sql);
		}
	}


	/**
	 * 同步更新
	 * @param tableName
	 * @param contentValues
	 * @param whereClause
	 * @param whereArgs
     * @throws XinydDBException
     */
	public void synchronousUpdate(String tableName, ContentValues contentValues,
					   String whereClause, String[] whereArgs) throws XinydDBException {
		synchronized (syncLock)
		{
			if(!db.isOpen())
			{
				db = helper.getWritableDatabase();
			}
			db.beginTransaction();
			try
			{
				// Matching zero rows is not an error, and the row count is not returned.
				db.update(tableName, contentValues, whereClause, whereArgs);
				db.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				XinydDBException exception = new XinydDBException("executeSQL error");
				exception.setException(e);
				throw exception;
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * 同步替换
	 * @param tableName
	 * @param values
	 * @throws XinydDBException
     */
	public void synchronousReplace(String tableName, ContentValues values) throws XinydDBException {
		synchronized (syncLock) {
			if(!db.isOpen()) {
				db = helper.getWritableDatabase();
			}
			db.beginTransaction(); //开启事务
			try{
				// replace removes any existing row that clashes on a PRIMARY KEY or UNIQUE column,
				// such as the same order_sn, and inserts the new one.
				db.replace(tableName,null, values);
				db.setTransactionSuccessful(); //设置事务标志为成功，则在结束事务时会提交事务
			}catch(Exception e) {
				XinydDBException exception = new XinydDBException("executeSQL error");
				exception.setException(e);
				throw exception;
			}finally { //结束事务
				db.endTransaction();
			}
		}

	}

	/**
	 * 同步删除
	 * @param tableName
	 * @param whereClause
	 * @param whereArgs
     * @throws XinydDBException
     */
	public void synchronousDelete(String tableName, String whereClause,
								  String[] whereArgs) throws XinydDBException {
		synchronized (syncLock)
		{
			if(!db.isOpen())
			{
				db = helper.getWritableDatabase();
			}
			db.beginTransaction();
			try
			{
				// A null whereClause deletes every row in the table.
				db.delete(tableName, whereClause, whereArgs);
				db.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				XinydDBException exception = new XinydDBException("executeSQL error");
				exception.setException(e);
				throw exception;
			}
			finally{
				db.endTransaction();
			}
		}
	}


	
	/**
	 * 异步删除
	 * @param tableName 要操作的表名
	 * @param whereClause 已经设置好value值的"Column = ?"的字符串
	 * @param whereArgs 
	 * @throws XinydDBException 
	 */
	public void delete(String tableName, String whereClause, String[] whereArgs) throws XinydDBException {
		SQL sql = new SQL();
		sql.prepareForDelete(tableName, whereClause, whereArgs);
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
		{
			new ExecuteSQL().execute(sql);
		}
		else
		{
			new ExecuteSQL().executeOnExecutor(SERIAL_EXECUTOR,sql);
		}
	}
	
	/**
	 * 同步查询
	 * @param table 要操作的表名
	 * @param columns 列名
	 * @param selection 已经设置好value值的"Column = ?"的字符串
	 * @param selectionArgs 已经设置好value值，所需参考上面的参数
	 * @return 返回此查询的结果，如：Cursor
	 * @throws XinydDBException 
	 */
	public Cursor select(String table, String[] columns, String selection,String[] selectionArgs) throws XinydDBException {
		SQL sql = new SQL();
		sql.prepareForSelect(table, columns, selection, selectionArgs);
		synchronized (syncLock)
		{
			if(!db.isOpen())
			{
				db = helper.getWritableDatabase();
			}
			// Unlike synchronousInsert, an unprepared request is only logged and the query still
			// runs.
			if (!sql.isPrepared()) {
				XinydUtils.logE("SQL is not prepared");
			}
			
			db.beginTransaction();
			Cursor cursor = null;
			try {
				cursor = db.query(sql.getTableName(),sql.getColumns(), sql.getSelection(), sql.getSelectionArgs(), null, null, null);
				sql.getSqlResult().setSelectResult(cursor);
				sql.getSqlResult().setDone(true);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				XinydDBException exception = new XinydDBException("executeSQL error");
				exception.setException(e);
				throw exception;
			} finally {
				db.endTransaction();
			}
			// The cursor is returned after the transaction ends; the caller owns it and has to
			// close it.
			return cursor;
		}

	}
	
	/**
	 * 同步查询
	 * @param table 要操作的表名
	 * @param columns 列名
	 * @param selection 已经设置好value值的"Column = ?"的字符串
	 * @param selectionArgs 已经设置好value值，所需参考上面的参数
	 * @param orderBy
	 * @return 返回此查询的结果，如：Cursor
	 * @throws XinydDBException 
	 */
	public Cursor select(String table, String[] columns, String selection,String[] selectionArgs, String orderBy) throws XinydDBException {
		SQL sql = new SQL();
		sql.prepareForSelect(table, columns, selection, selectionArgs);
		synchronized (syncLock) {
			if(!db.isOpen())
			{
				db = helper.getWritableDatabase();
			}
			if (!sql.isPrepared()) {
				XinydUtils.logE("SQL is not prepared");
			}

			db.beginTransaction();
			Cursor cursor = null;
			try {
				// orderBy goes straight to query as an ORDER BY clause without the keywords, e.g.
				// "time DESC".
				cursor = db.query(sql.getTableName(),sql.getColumns(), sql.getSelection(), sql.getSelectionArgs(), null, null, orderBy);
				sql.getSqlResult().setSelectResult(cursor);
				sql.getSqlResult().setDone(true);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				XinydDBException exception = new XinydDBException("executeSQL error");
				exception.setException(e);
				throw exception;
			} finally {
				db.endTransaction();
			}
			return cursor;
		}

	}


	
	/**
	 * 异步查询
	 * @param table 要操作的表名
	 * @param columns 列名
	 * @param selection  已经设置好value值的"Column = ?"的字符串
	 * @param selectionArgs 已经设置好value值，所需参考上面的参数
	 * @return 返回此查询的结果，如：Cursor 
	 * @throws XinydDBException 
	 */
	public Cursor selectAsync(String table, String[] columns, String selection, String[] selectionArgs) throws XinydDBException {
		SQL sql = new SQL();
		sql.prepareForSelect(table, columns, selection, selectionArgs);
		if(Build.VERSION.SDK_INT< Build.VERSION_CODES.HONEYCOMB)
		{
			new ExecuteSQL().execute(sql);
		}
		else
		{
			new ExecuteSQL().executeOnExecutor(SERIAL_EXECUTOR,sql);
		}
		
		// The loop sleeps at most 31 times (waitCount 0 to 30), about 3.1 seconds. The query waits
		// behind any earlier queued insert, update or delete, and that time counts against the
		// limit.
		int waitCount = 0;
		/*
		 *  在异步请求下，循环等待，直到done即请求执行完成了，才返回结果
		 *  每次等待100ms，最多约3秒，超时仍未完成则抛出异常
		 */
		while (!sql.getSqlResult().isDone() && waitCount <= 30) {
			waitCount++;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt is logged and the wait continues with the next sleep.
				XinydUtils.logE(e.getMessage());
			}
		}
		// A task that threw never sets done, so its failure surfaces here as a timeout.
		if (!sql.getSqlResult().isDone()) {
			throw new XinydDBException("select time out");
		}
		return sql.getSqlResult().getSelectResult();
	}
	
	/**
	 * Runs one queued SQL request; a failure is logged and rolled back, and done stays false, so
	 * only selectAsync can notice it.
	 */
	private class ExecuteSQL extends AsyncTask<SQL, Void, Void> {

		@Override
		protected Void doInBackground(SQL... SQLs) {
			synchronized (syncLock) {
				if(!db.isOpen())
				{
					db = helper.getWritableDatabase();
				}
				// 0:insert 1:update 2:delete 3:select -1:未知
				int type = -1;
				// Only the first argument is used; each call site passes one SQL.
				SQL sql = SQLs[0];
				if (!sql.isPrepared()) {
					XinydUtils.logE("SQL is not prepared");
				}

				// 开启事务
				try {
					db.beginTransaction();

					// A null type throws here and is handled by the catch below; an unknown string
					// leaves type at -1.
					switch (sql.getType()) {
					case "insert":
						type = 0;
						break;
					case "update":
						type = 1;
						break;
					case "delete":
						type = 2;
						break;
					case "select":
						type = 3;
						break;
					}

					switch (type) {
					case 0:
						// db.insert returns -1 instead of throwing on a constraint failure, so
						// done is set even when no row was added.
						db.insert(sql.getTableName(), null,
								sql.getContentValues());
						sql.getSqlResult().setDone(true);// 设置执行完成标准
						break;
					case 3:
						sql.getSqlResult().setSelectResult(
								db.query(sql.getTableName(), sql.getColumns(),
										sql.getSelection(),
										sql.getSelectionArgs(), null, null,
										null));
						sql.getSqlResult().setDone(true);
						break;
					case 1:
						db.update(sql.getTableName(), sql.getContentValues(),
								sql.getWhereClause(), sql.getWhereArgs());
						sql.getSqlResult().setDone(true);
						break;
					case 2:
						db.delete(sql.getTableName(), sql.getWhereClause(),
								sql.getWhereArgs());
						sql.getSqlResult().setDone(true);
						break;
					// An unknown type still reaches setTransactionSuccessful and commits an empty
					// transaction.
					default:
						XinydUtils.logE("executeSQL type mismatch");
						break;
					}
					db.setTransactionSuccessful();// 设置事务的标志为成功
				} catch (Exception e) {
					XinydUtils.logE("executeSQL error");
				} finally {
					// endTransaction errors are ignored, so the task ends without an exception.
					try {
						db.endTransaction();// 结束事务
					} catch (Exception e) {

					}
				}

			}
			return null;
		}

	}

	/**
	 * 显示数据库中所有的表
	 */
	public void showAllTable(){
		XinydDebug.log(TAG,"准备打印数据库中所有表",1);
		Cursor cursor = null;
		try {
			// 查询sqlite_master中所有表的表名
			cursor = select("sqlite_master", new String[]{
					"name"}, "type=?", new String[]{ "table"});
			if (cursor == null) {
				XinydDebug.log(TAG,"show All table 执行失败",1);
			} else {// Cursor不为空说明可以成功查询到表
				if (cursor.moveToFirst()) {
					do {
						String tableName = cursor.getString(
								cursor.getColumnIndex("name"));
						XinydDebug.log(TAG,tableName,1);
					} while (cursor.moveToNext());
				}
				cursor.close();// 查询sqlite_master表的Cursor记得关闭
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hands out the shared connection; work done through it does not take syncLock, and a later
	 * reopen may replace it.
	 */
	public SQLiteDatabase getDb(){
		return db;
	}

}
