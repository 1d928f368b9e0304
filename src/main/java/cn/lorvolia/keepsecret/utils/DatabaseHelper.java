/*
 * Creates the app's SQLite schema at version 1. A key table holds each key's uid, encoded key and
 * salt, and a record table links each original and new file name pair to a key row.
 */
package cn.lorvolia.keepsecret.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper {
	
	
	DatabaseHelper(Context context) {
		super(context, "keepsecret", null, 1);
	}


	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("create table ENC_KEY (_key_id integer primary key autoincrement, " +
				"uid text unique, enc_key text not null, salt text not null)");

		// When no value is given, SQLite fills mod_date with the insert time in UTC as "yyyy-MM-dd
		// HH:mm:ss" text.
		db.execSQL("create table ENC_RECORD (_id integer primary key autoincrement, " +
				"_key_id integer not null, org_name text not null, " +
				"new_name text not null, mod_date datetime default current_timestamp, " +
				"FOREIGN KEY(_key_id) REFERENCES ENC_KEY(_key_id))");
	}


	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("KeepSecDbHelper", "Upgrading database from version " + oldVersion + " to " + newVersion  + ", which will destroy all old data");
	}
}
