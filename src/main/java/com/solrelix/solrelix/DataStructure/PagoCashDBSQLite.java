/*
 * Opens an SQLite database through SQLiteOpenHelper. When the file does not exist yet, it creates
 * the menuqr table with an auto-incremented integer id and a text image column.
 */
package com.solrelix.solrelix.DataStructure;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PagoCashDBSQLite extends SQLiteOpenHelper {

    String sqlCreate = "CREATE TABLE menuqr (id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT)";

    public PagoCashDBSQLite(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the helper first creates the database file, so editing sqlCreate
        // does not change a database that already exists.
        db.execSQL(sqlCreate);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
