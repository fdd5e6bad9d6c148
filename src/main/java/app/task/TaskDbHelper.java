/*
 * SQLiteOpenHelper for the version-1 database taskDb, whose single table taskTb holds an
 * auto-increment id plus taskId, targetId and rewards columns. On a version upgrade the table is
 * dropped and recreated, so all stored rows are lost.
 */
package app.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建任务数据库操作类
 */
public class TaskDbHelper extends SQLiteOpenHelper {
    public TaskDbHelper(Context context) {
        super(context, "taskDb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String sql = "CREATE TABLE IF NOT EXISTS taskTb (id INTEGER PRIMARY KEY AUTOINCREMENT,taskId VARCHAR,targetId VARCHAR,rewards boolean)";
        sqLiteDatabase.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        String sql="DROP TABLE IF EXISTS "+"taskTb";
        sqLiteDatabase.execSQL(sql);
        onCreate(sqLiteDatabase);
    }
}
