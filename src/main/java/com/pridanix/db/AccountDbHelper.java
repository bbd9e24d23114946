/*
 * Opens whale_account.db at version 1 and creates the single account_table on first use.
 */
package com.pridanix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The saved accounts. id (open_id + source) is the primary key, so inserting a saved account
 * again throws and the callers update the row instead.
 */
public class AccountDbHelper extends SQLiteOpenHelper {

    public AccountDbHelper(Context context) {
        super(context, "whale_account.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column is text, including isguest, time and agree, so numbers and flags are stored
        // as strings.
        db.execSQL("create table account_table(id text primary key, uid text, username text, token text,"
                + " nickname text, isguest text, time text, password text, openid text, agree text)");
    }

    /**
     * Left empty; at version 1 no upgrade runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
