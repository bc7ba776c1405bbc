/*
 * Describes one database statement (insert, update, delete or select) and renders it as SQL text.
 * Each prepareFor method clears every field, stores the pieces its statement kind uses, creates a
 * fresh SQLResult and validates; only a passing validation sets isPrepared. toString validates
 * again before building the text and returns an empty string if that check fails. Calling another
 * prepareFor method reuses the object and discards the previous statement.
 */
package com.bravalio.platform.android.model;

import android.content.ContentValues;
import android.text.TextUtils;

import com.bravalio.platform.android.exception.XinydDBException;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.Map;
import java.util.Set;

public final class SQL {
    public static final String TYPE_INSERT = "insert";
    public static final String TYPE_UPDATE = "update";
    public static final String TYPE_DELETE = "delete";
    public static final String TYPE_SELECT = "select";

    /**
     * Empty strings and nulls mark the fields the current statement kind does not use; resetFields
     * restores exactly these defaults.
     */
    private String type = "";
    private String tableName = "";
    private ContentValues contentValues = null;
    private String whereClause = "";
    private String [] whereArgs = null;
    private String [] columns = null;
    private String selection = "";
    private String [] selectionArgs = null;
    private boolean isPrepared = false;
    private SQLResult sqlResult = null;

    /**
     * Throws XinydDBException when tableName is empty or contentValues is null or empty; the
     * fields stay set even then, but isPrepared remains false.
     */
    public void prepareForInsert(String tableName, ContentValues contentValues) throws XinydDBException {
        resetFields();
        this.type = SQL.TYPE_INSERT;
        this.tableName = tableName;
        this.contentValues = contentValues;
        this.sqlResult = new SQLResult();
        checkParams();
    }

    public void prepareForUpdate(String tableName, ContentValues contentValues, String whereClause, String [] whereArgs) throws XinydDBException {
        resetFields();
        this.type = SQL.TYPE_UPDATE;
        this.tableName = tableName;
        this.contentValues = contentValues;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
        this.sqlResult = new SQLResult();
        checkParams();
    }

    /**
     * Delete needs only a table name; a null or empty whereClause passes the check, and toString
     * then renders a statement with no WHERE.
     */
    public void prepareForDelete(String tableName, String whereClause, String [] whereArgs) throws XinydDBException {
        resetFields();
        this.type = SQL.TYPE_DELETE;
        this.tableName = tableName;
        this.whereClause = whereClause;
        this.whereArgs = whereArgs;
        this.sqlResult = new SQLResult();
        checkParams();
    }

    public void prepareForSelect(String tableName, String [] columns, String selection, String [] selectionArgs) throws XinydDBException {
        resetFields();
        this.type = SQL.TYPE_SELECT;
        this.tableName = tableName;
        this.columns = columns;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sqlResult = new SQLResult();
        checkParams();
    }

    public String getType() {
        return type;
    }

    public String getTableName() {
        return tableName;
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public String getWhereClause() {
        return whereClause;
    }

    public String[] getWhereArgs() {
        return whereArgs;
    }

    public String[] getColumns() {
        return columns;
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public SQLResult getSqlResult() {
        return sqlResult;
    }

    private void resetFields() {
        this.type = "";
        this.tableName = "";
        this.contentValues = null;
        this.whereClause = "";
        this.whereArgs = null;
        this.columns = null;
        this.selection = "";
        this.selectionArgs = null;
        this.isPrepared = false;
        this.sqlResult = null;
    }

    /**
     * Checks run in order: type, then table name, then the per-type content rule, where insert and
     * update need at least one value and delete and select need nothing more. isPrepared is set
     * only after all of them pass; each prepareFor has already cleared it in resetFields.
     */
    private void checkParams() throws XinydDBException {
        if (TextUtils.isEmpty(type)) {
            throw new XinydDBException("SQL:You are not prepared!");
        }

        if (TextUtils.isEmpty(tableName)) {
            throw new XinydDBException("SQL tableName is empty");
        }

        switch (type) {
            case SQL.TYPE_INSERT:
                if (contentValues == null || contentValues.size() == 0) {
                    throw new XinydDBException("insert-contentValues is empty");
                }
                break;
            case SQL.TYPE_UPDATE:
                if (contentValues == null || contentValues.size() == 0) {
                    throw new XinydDBException("update-contentValues is empty");
                }
                break;
            case SQL.TYPE_DELETE:
            case SQL.TYPE_SELECT:
                break;
            default:
                throw new XinydDBException("SQL type mismactch");
        }

        isPrepared = true;
    }

    @Override
    public String toString() {
        try {
            checkParams();
        } catch (XinydDBException e) {
            XinydUtils.logE("check params failed");
            return "";
        }

        boolean isFirstCycle = true;
        StringBuffer sb = null;
        StringBuffer sb_keys = null;
        StringBuffer sb_values = null;
        String where = "";
        Set<Map.Entry<String, Object>> set = null;
        switch (type) {
            case SQL.TYPE_INSERT :
                // Keys and values go into two parallel buffers, so a single pass over valueSet
                // keeps column i aligned with value i.
                sb_keys = new StringBuffer();
                sb_values = new StringBuffer();
                set = contentValues.valueSet();
                if (set == null) {
                    XinydUtils.logE("get set from contentValues failed");
                    return "";
                }
                sb = new StringBuffer().append("INSERT INTO " + tableName);
                isFirstCycle = true;
                // The first entry gets no separator and each later one is preceded by " , ".
                // Example: name="a", age=3 on table t gives INSERT INTO t ( 'name' , 'age' )
                // VALUES ( 'a' , 3 ) ; with the column order taken from valueSet iteration.
                for (Map.Entry<String, Object> entry : set) {
                    if (isFirstCycle) {
                        isFirstCycle = false;
                    } else {
                        sb_keys.append(" , ");
                        sb_values.append(" , ");
                    }
                    sb_keys.append("'" + entry.getKey() + "'");
                    // Only String values are wrapped in single quotes; other types are appended in
                    // their string form, and a null value as null.
                    sb_values.append(entry.getValue() instanceof String ? "'" + entry.getValue() +"'" : entry.getValue());
                }
                sb.append(" ( " + sb_keys.toString() + " ) VALUES ( " + sb_values.toString() + " ) ;");
                return sb.toString();
            case SQL.TYPE_UPDATE :
                set = contentValues.valueSet();
                if (set == null) {
                    XinydUtils.logE("get set from contentValues failed");
                    return "";
                }

                sb = new StringBuffer();
                sb.append("UPDATE " + tableName + " SET ");

                isFirstCycle = true;
                for (Map.Entry<String, Object> entry : set) {
                    if (isFirstCycle) {
                        isFirstCycle = false;
                    } else {
                        sb.append(" , ");
                    }
                    // Unlike insert, update writes its keys without quotes. Example: score=5 and
                    // name="b" on table u give UPDATE u SET score = 5 , name = 'b', then WHERE,
                    // the text from replaceQuestionMark and a semicolon.
                    sb.append(entry.getKey() + " = " + (entry.getValue() instanceof String ? "'" + entry.getValue() +"'" : entry.getValue()));
                }

                // A WHERE is added only when there is a clause and at least one argument, so a
                // clause with no arguments is dropped. Without a WHERE the statement has no
                // trailing semicolon.
                if (!TextUtils.isEmpty(whereClause) && whereArgs != null && whereArgs.length >= 1) {
                    where = XinydUtils.replaceQuestionMark(whereClause, whereArgs);
                    // An empty result from replaceQuestionMark also gives the statement with no
                    // WHERE.
                    if (TextUtils.isEmpty(where)) {
                        return sb.toString();
                    } else {
                        sb.append(" WHERE ").append(where).append(";");
                    }
                }

                return sb.toString();
            case SQL.TYPE_DELETE:
                sb = new StringBuffer();
                sb.append("DELETE FROM " + tableName);
                // Delete follows the same WHERE rules as update, so with no usable clause it
                // renders plain DELETE FROM and the table name.
                if (!TextUtils.isEmpty(whereClause) && whereArgs != null && whereArgs.length >= 1) {
                   where = XinydUtils.replaceQuestionMark(whereClause, whereArgs);
                    if (TextUtils.isEmpty(where)) {
                        return sb.toString();
                    } else {
                        sb.append(" WHERE ").append(where).append(";");
                    }
                }
                return sb.toString();
            case SQL.TYPE_SELECT:
                sb = new StringBuffer();
                sb.append("SELECT ");
                isFirstCycle = true;
                // Columns are joined with a bare comma, and null or an empty array selects *.
                // Example: {"id","name"} on table u gives SELECT id,name FROM u.
                if (columns != null && columns.length >= 1) {
                    for (String str : columns) {
                        str = isFirstCycle ? str : "," + str;
                        isFirstCycle = false;
                        sb.append(str);
                    }
                } else {
                    sb.append("*");
                }

                sb.append(" FROM " + tableName);

                // Unlike update and delete, the selection is used even without arguments;
                // selectionArgs, which may be null, goes straight to replaceQuestionMark.
                if (TextUtils.isEmpty(selection)) {
                    return sb.toString();
                }

                where = XinydUtils.replaceQuestionMark(selection, selectionArgs);
                if (TextUtils.isEmpty(where)) {
                    return sb.toString();
                } else {
                    sb.append(" WHERE ").append(where).append(";");
                }
                return sb.toString();
            default:
                return "SQL:You are not prepared!";
        }
    }

}
