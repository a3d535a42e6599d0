/*
 * Stores platform messages and the latest per-device socket status in a local SQLite database
 * managed by SQLiteOpenHelper. Message rows in smart_socket are stamped with ValueUtil.userId on
 * insert. Most reads, counts, alarm checks and deletes by device filter on that same user id, so
 * it must be set before they run; delete(column, value), clearTable and query do not filter by
 * user. The socket_status table keeps one row per device id, because an insert with an existing id
 * replaces the old row. Each method opens the database itself, catches and prints its exceptions,
 * and returns -1, 0, null or false on failure where it returns a value.
 */
package com.quateria.smartsocket.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quateria.smartsocket.model.SocketStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import zuo.biao.library.util.StringUtil;

/**
 * SQLiteOpenHelper calls onCreate the first time the database is opened, and onUpgrade when
 * TABLE_VERSION is higher than the stored version.
 */
public class SQLHelper extends SQLiteOpenHelper {

    /**
     * 表名
     */
    public static final String TABLE_NAME = "smart_socket";

    /**
     * 插座状态表
     */
    public static final String TABLE_STATUS = "socket_status";

    /**
     * 版本
     */
    public static final int TABLE_VERSION = 1;

    /**
     * 平台消息ID
     */
    public static final String COLUMN_MESSAGE_ID = "messageid";
    /**
     * 平台消息
     */
    public static final String COLUMN_MESSAGE = "message";
    /**
     * 设备ID
     */
    public static final String COLUMN_DEVICE_ID = "deviceid";
    /**
     * 事件
     */
    public static final String COLUMN_EVENT = "event";
    /**
     * 是否报警  1：表示此条信息报过警
     */
    public static final String COLUMN_IS_ALARM = "isalarm";

    /**
     * Owner of a message row: insert fills it from ValueUtil.userId, and the per-user queries
     * match on it.
     */
    public static final String COLUMN_USER_ID = "userid";

    /**
     * 全局开关状态
     */
    public static final String COLUMN_RELAY_STATUS = "relaystatus";
    /**
     * 儿童锁状态
     */
    public static final String COLUMN_CHILD_LOCK = "childlock";
    /**
     * 总电源开关状态
     */
    public static final String COLUMN_ALL_POWER_SWITCH = "allpowerswitch";
    /**
     * 更新时间
     */
    public static final String COLUMN_UPDATE_TIME = "updatetime";


    public SQLHelper(Context context) {
        // The table name is also the database name passed here, so both tables live in a database
        // called smart_socket.
        super(context, TABLE_NAME, null, TABLE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text, and there is no key, so duplicate messages are allowed. Ordering
        // casts messageid to a number, so "10" sorts above "9".
        String sqlCreate_SMART_SOCKET = "CREATE TABLE " + TABLE_NAME + " ("
                + COLUMN_MESSAGE_ID + " text,"
                + COLUMN_MESSAGE + " text,"
                + COLUMN_DEVICE_ID + " text,"
                + COLUMN_EVENT + " text,"
                + COLUMN_IS_ALARM + " text,"
                + COLUMN_USER_ID + " text"
                + ")";
        db.execSQL(sqlCreate_SMART_SOCKET);
        // deviceid is the primary key with ON CONFLICT REPLACE, so insertStatus for a known device
        // overwrites that device's row instead of failing.
        String sqlCreate_STATUS = "CREATE TABLE " + TABLE_STATUS + " ("
                + COLUMN_DEVICE_ID + " text PRIMARY KEY ON CONFLICT REPLACE,"
                + COLUMN_RELAY_STATUS + " text,"
                + COLUMN_CHILD_LOCK + " text,"
                + COLUMN_ALL_POWER_SWITCH + " text,"
                + COLUMN_UPDATE_TIME + " text"
                + ")";
        db.execSQL(sqlCreate_STATUS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and recreates them, so all stored messages and statuses are
        // lost when the version changes.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATUS);
        onCreate(db);
    }


    /**
     * 删除空的ConcentValues
     * @param values
     * @return values
     */
    public ContentValues getCorrectValues(ContentValues values) {

        // Null or empty input returns null, leaving the caller with nothing to insert.
        if (values == null || values.size() <= 0) {
            return null;
        }//没有可插入的value
        // Only keys that StringUtil.isNotEmpty rejects are removed; entries whose value is null
        // stay and are stored as SQL NULL.
        Set<String> set = values.keySet();
        for (String key : set) {
            if (StringUtil.isNotEmpty(key, true) == false) {
                values.remove(key);
            }
        }
        return values;
    }

    /**
     * 插入数据
     *
     * @param messageid
     * @param message
     * @param deviceid
     * @param event
     */
    public void insert(String messageid, String message, String deviceid, String event, String isalarm) {
        // Every message is stamped with the current ValueUtil.userId so the per-user queries find
        // it later. isalarm is stored as text, and checkIsAlarm looks for the string '1'.
        ContentValues values = new ContentValues();
        values.put(COLUMN_MESSAGE_ID, messageid);
        values.put(COLUMN_MESSAGE, message);
        values.put(COLUMN_DEVICE_ID, deviceid);
        values.put(COLUMN_EVENT, event);
        values.put(COLUMN_IS_ALARM, isalarm);
        values.put(COLUMN_USER_ID, ValueUtil.userId);
        insert(values, TABLE_NAME);
    }

    /**
     * 插入最新状态数据
     *
     * @param socketStatus
     */
    public void insertStatus(SocketStatus socketStatus) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DEVICE_ID, socketStatus.getDeviceid());
        values.put(COLUMN_RELAY_STATUS, socketStatus.getRelaystatus());
        values.put(COLUMN_CHILD_LOCK, socketStatus.getChildlock());
        values.put(COLUMN_ALL_POWER_SWITCH, socketStatus.getAllpowerswitch());
        //格式化日期时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stored as local-time text in yyyy-MM-dd HH:mm:ss form, which sorts in time order as
        // plain text.
        values.put(COLUMN_UPDATE_TIME, sdf.format(new Date()));
        // Goes through the same generic insert as messages. Because of the REPLACE primary key,
        // only the newest status per device survives.
        insert(values, TABLE_STATUS);
    }

    /**
     * 插入数据
     *
     * @param values
     * @return insertedId
     */
    public long insert(ContentValues values, String table) {
        // Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails or throws.
        SQLiteDatabase db = getWritableDatabase();
        long insertedId = -1;//-1为插入异常
        try {
            insertedId = db.insert(table, null, getCorrectValues(values));
        } catch (Exception e) {
            insertedId = -1;
            e.printStackTrace();
        }
        return insertedId;
    }

    /**
     * 按ID删除数据
     *
     * @param messageId
     * @return deleteCount
     */
    public int delete(String messageId) {
        // Removes every row with this message id, for all users, because duplicate ids are allowed
        // and delete(column, value) has no user filter.
        return delete(COLUMN_MESSAGE_ID, messageId);
    }

    /**
     * 根据条件删除
     *
     * @param column
     * @param value  不能为null，否则不能删除(删除条件语句是"COLUMN = ?"，输入null会出错)
     * @return
     */
    public int delete(String column, String value) {
        SQLiteDatabase db = getWritableDatabase();
        int deletedRecordCount=0;
        try {
            // Always targets smart_socket. An empty column makes both selection and args null,
            // which deletes every row in the table.
            deletedRecordCount = db.delete(TABLE_NAME, getSelection(column), getSelectionArgs(column, value));
        } catch (Exception e) {
            deletedRecordCount=0;
            e.printStackTrace();
        }
        return deletedRecordCount;//删除的行数为0表示删除失败，大于等于1表示删除成功
    }

    /**
     * 清空表
     */
    public void clearTable() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A null where clause deletes every message row for every user; socket_status is left
            // untouched.
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据deviceId清空表
     *
     * @param deviceId
     */
    public void clearTableByDeviceId(String deviceId) {
        String sql = "delete from " + TABLE_NAME + " where " + COLUMN_DEVICE_ID + " = ?"
                + " and " + COLUMN_USER_ID + " = ?";
        SQLiteDatabase db = getWritableDatabase();
        try {
            // String.valueOf turns a null deviceId into the text "null", which matches only rows
            // holding that text, not SQL NULL.
            db.execSQL(sql, new Object[]{String.valueOf(deviceId), String.valueOf(ValueUtil.userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按条件查询，返回SQLite Cursor
     *
     * @param table  table
     * @param column 为空时返回表中所有数据
     * @param value
     * @return Cursor
     */
    public Cursor query(String table, String column, String value) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            // An empty column returns the whole table. The caller owns the cursor and must close
            // it; null is returned if the query throws.
            cursor = db.query(table, null, getSelection(column), getSelectionArgs(column, value), null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    private String getSelection(String column) {
        // Builds "column = ?" so the value is bound as an argument rather than placed in the SQL
        // text.
        return StringUtil.isNotEmpty(column, false) ? column + " = ?" : null;
    }

    private String[] getSelectionArgs(String column, String value) {
        // Must agree with getSelection: both return null for an empty column, so a placeholder
        // never lacks an argument and no argument is left unused.
        return StringUtil.isNotEmpty(column, false) ? new String[]{value} : null;
    }

    /**
     * 获取所有id列表
     *
     * @return
     */
    public List<String> getValueList() {
        // Returns the messageid of each of the current user's rows, in table order. The list is
        // null only if the query throws.
        String sql = "select * from " + TABLE_NAME + " where " + COLUMN_USER_ID + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(ValueUtil.userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> list = null;
        if (cursor != null) {
            list = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE_ID));
                list.add(value);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 根据设备id获取最近三条消息列表
     *
     * @param deviceId
     * @return
     */
    public List<String> getMessageList(String deviceId) {
        // Only the message text is returned, newest first. For example, with ids 2, 9, 10 and 11
        // stored for the device, limit 3 yields the messages of 11, 10 and 9 in that order; fewer
        // rows give a shorter list.
        String sql = "select " + COLUMN_MESSAGE_ID + "," + COLUMN_MESSAGE + " from " + TABLE_NAME + " where " + COLUMN_DEVICE_ID + " = ?" +
                " and " + COLUMN_USER_ID + " = ?" +
                " order by cast(" + COLUMN_MESSAGE_ID + " as integer) desc limit 3";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(deviceId), String.valueOf(ValueUtil.userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> list = null;
        if (cursor != null) {
            list = new ArrayList<String>();
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex(COLUMN_MESSAGE));
                list.add(value);
            }
            cursor.close();
        }
        return list;
    }


    /**
     * 根据设备id获取最新状态信息
     *
     * @param deviceId
     * @return
     */
    public SocketStatus getSocketStatus(String deviceId) {
        // There is no user filter here, because status rows are keyed by device alone.
        String sql = "select * from " + TABLE_STATUS +
                " where " + COLUMN_DEVICE_ID + "=?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(deviceId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        SocketStatus socketStatus = null;
        if (cursor != null) {
            // The primary key allows at most one row, so at most one object is built. The method
            // returns null when the device has no stored status.
            while (cursor.moveToNext()) {
                socketStatus = new SocketStatus();
                socketStatus.setDeviceid(cursor.getString
                        (cursor.getColumnIndex(COLUMN_DEVICE_ID)));
                socketStatus.setRelaystatus(cursor.getString
                        (cursor.getColumnIndex(COLUMN_RELAY_STATUS)));
                socketStatus.setChildlock(cursor.getString
                        (cursor.getColumnIndex(COLUMN_CHILD_LOCK)));
                socketStatus.setAllpowerswitch(cursor.getString
                        (cursor.getColumnIndex(COLUMN_ALL_POWER_SWITCH)));
                // The stored update time is carried in the hardware field of the returned object.
                socketStatus.setHardware(cursor.getString
                        (cursor.getColumnIndex(COLUMN_UPDATE_TIME)));
            }
            cursor.close();
        }
        return socketStatus;
    }

    /**
     * 根据设备id得到行数
     *
     * @param deviceId 为null或""时，统计当前用户的所有行数
     * @return
     */
    public long getCountByDeviceid(String deviceId) {
        String sql = "";
        String[] args;
        // A null or empty device id counts all of the current user's messages; otherwise only that
        // device's messages are counted.
        if (StringUtil.isEmpty(deviceId)) {
            sql = "select count(*) from " + TABLE_NAME + " where " + COLUMN_USER_ID + " = ?";
            args = new String[]{String.valueOf(ValueUtil.userId)};
        } else {
            sql = "select count(*) from " + TABLE_NAME + " where " + COLUMN_DEVICE_ID + " = ?" +
                    " and " + COLUMN_USER_ID + " = ?";
            args = new String[]{deviceId, String.valueOf(ValueUtil.userId)};
        }
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        long count = 0;
        if (cursor != null) {
            // count(*) always yields exactly one row, so moving to the first row and reading
            // column 0 gives the count.
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        }
        return count;
    }

    /**
     * 根据deviceId查询数据库，isalarm = 1 且deviceId
     *
     * @param deviceId
     * @return
     */
    public boolean checkIsAlarm(String deviceId) {
        // isalarm is compared as the text '1'. The result is true when at least one of this user's
        // rows for the device carries it.
        String sql = "select count(*) from " + TABLE_NAME +
                " where " + COLUMN_DEVICE_ID + " = ?" +
                " and " + COLUMN_IS_ALARM + " = '1'" +
                " and " + COLUMN_USER_ID + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{String.valueOf(deviceId), String.valueOf(ValueUtil.userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
        long count = 0;
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getLong(0);
            cursor.close();
        }
        return count > 0 ? true : false;
    }

    /**
     * 更新数据库，isalarm = 0
     *
     * @param deviceId
     */
    public void setNoAlarm(String deviceId) {
        // Clears the flag on all of the user's rows for the device. checkIsAlarm then returns
        // false until a new row with '1' is inserted.
        String sql = "update " + TABLE_NAME + " set " + COLUMN_IS_ALARM + " = '0'"
                + " where " + COLUMN_DEVICE_ID + " = ?"
                + " and " + COLUMN_USER_ID + " = ?";
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL(sql, new Object[]{String.valueOf(deviceId), String.valueOf(ValueUtil.userId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
