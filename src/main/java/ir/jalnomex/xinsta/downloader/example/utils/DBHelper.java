package ir.jalnomex.xinsta.downloader.example.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "xinsta.db";
    // Both tables hold the same columns: "temp" feeds the main list, "data" the Downloads tabs.
    private static final String COLUMNS = " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, by TEXT,"
            + " image TEXT, video TEXT, type TEXT, status INTEGER, temp_url TEXT)";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS temp" + COLUMNS);
        db.execSQL("CREATE TABLE IF NOT EXISTS data" + COLUMNS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Opening the database creates the file and both tables the first time.
     */
    public void createDataBase() throws IOException {
        try {
            getWritableDatabase();
        } catch (SQLException e) {
            throw new IOException(e);
        }
    }

    // Values the query names with '?' come in args, in order.
    public Cursor getData(String sql, String... args) {
        return getReadableDatabase().rawQuery(sql, args);
    }

    public void dml(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }
}
