/*
 * Data access for the key and record tables. open() must be called first, because it creates the
 * helper and the writable database that every query and insert uses; close() releases them.
 * Records link an original and a new file name to a key row, and keys are returned in a map by
 * uid. queryRecord, queryKey and queryAllRecords hand back cursors that the caller must close,
 * while findNames and queryAllKeys read and close their own cursors.
 */
package cn.lorvolia.keepsecret.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;

import cn.lorvolia.keepsecret.model.KeyEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EncRecordDao {

	private final Context context;
	private SQLiteDatabase db;
	private DatabaseHelper helper;
	
	
	public EncRecordDao(Context context) {
		this.context = context;
	}
	
	
	/**
	 * Builds a column list in parentheses; for example, {"a","b"} gives "(a,b)" and an empty array
	 * gives "()".
	 */
	private static String joinColumns(String[] fields) {
		StringBuffer fieldList = new StringBuffer();
		fieldList.append('(');
		for(int i = 0; i < fields.length; i++) {
			fieldList.append(fields[i]);
			if (i != fields.length - 1) {
				fieldList.append(',');
			}
		}
		return fieldList.append(')').toString();
	}


	/**
	 * keyId arrives as a string and is bound as text; the column's integer affinity stores a
	 * numeric string as a number. The row id comes from executeInsert.
	 */
	public final long insertRecord(String orgName, String newName, String keyId) {
		String[] cols = {"org_name", "new_name", "_key_id"};
		String insertSql = "insert into " + "ENC_RECORD " + joinColumns(cols) +
				" values (?, ?, ?)";
		
		SQLiteStatement stmt = db.compileStatement(insertSql);
		stmt.bindString(1, orgName);
		stmt.bindString(2, newName);
		stmt.bindString(3, keyId);
		long rowId = stmt.executeInsert();
		stmt.close();
		return rowId;
	}
	
    
    public final Cursor queryRecord(long recId) {
		Cursor cur = db.query(true, "ENC_RECORD",
				new String[] {"_id", "org_name", "new_name", "_key_id", "mod_date"},
				"_id=" + recId, null, null, null, null, null);
		// Moving to the first row lets callers read columns at once. With no matching row,
		// moveToFirst returns false and there is no row data to read.
		if (cur != null) {
			cur.moveToFirst();
		}
		return cur;
	}

    
    public final EncRecordDao open() {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
		return this;
	}


    /**
     * The result is false only when execute throws. A name that matches no rows still returns
     * true.
     */
    public final boolean deleteRecord(String newName) {
		boolean result = true;
		String delSql = "delete from " + "ENC_RECORD" + " where new_name=?";
		SQLiteStatement stmt = db.compileStatement(delSql);
		stmt.bindString(1, newName);
		try {
			stmt.execute();
		} catch (Exception e) {
			result = false;
		}
		stmt.close();
		return result;
	}


	/**
	 * SQLiteDatabase.insert returns -1 on failure, for example when the uid already exists, given
	 * the unique constraint.
	 */
	public final long insertKey(String uid, String encKey, String salt) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("uid", uid);
		initialValues.put("enc_key", encKey);
		initialValues.put("salt", salt);


		return db.insert("ENC_KEY", null, initialValues);
	}
	

    public final Cursor queryKey(long keyId) {
		Cursor cur = db.query(true, "ENC_KEY",
				new String[] {"_key_id", "uid", "enc_key", "salt"},
				"_key_id=" + keyId, null, null, null, null, null);
		if (cur != null) {
			cur.moveToFirst();
		}
		return cur;
	}


	public final List findNames(String suffix) {
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("ENC_RECORD");
		
		// Matches names that end with suffix through the LIKE pattern "%"+suffix. A '%' or '_'
		// inside suffix also acts as a wildcard.
		Cursor cur = builder.query(db, new String[]{"new_name"}, "new_name like ?", new String[]{"%"+suffix}, null, null, "new_name ASC", null);

		List results = new ArrayList();
		// The count check is needed because the do-while reads a row before it tests moveToNext,
		// and an empty cursor has no first row.
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				String path = cur.getString(cur.getColumnIndexOrThrow("new_name"));
				results.add(path);
			} while (cur.moveToNext());
		}
		cur.close();

		return results;
	}


	public final void close() {
		helper.close();
	}

	
	public final Cursor queryAllRecords() {
		
		Cursor retCursor = db.query(
				"ENC_RECORD", // table
				new String[] { "_id", "org_name", "new_name", "_key_id", "mod_date" }, // columns
				null, // selection
				null, // selectionArgs
				null, // group by
				null, // having
				"mod_date DESC" // order by
		);
		return retCursor;
	}


	public final Map queryAllKeys() {

		Map keys = new LinkedHashMap();
		Cursor cur = db.query("ENC_KEY", new String[]{"_key_id", "uid", "enc_key", "salt"}, null, null, null, null, null);
		if (cur != null && cur.getCount() > 0) {
			cur.moveToFirst();
			do {
				KeyEntry key = new KeyEntry(cur.getLong(cur.getColumnIndexOrThrow("_key_id")),
						cur.getString(cur.getColumnIndexOrThrow("uid")),
						cur.getString(cur.getColumnIndexOrThrow("enc_key")),
						cur.getString(cur.getColumnIndexOrThrow("salt")));
				// The map is keyed by uid, and LinkedHashMap keeps the cursor's row order.
				keys.put(key.getUid(), key);
			} while (cur.moveToNext());
		}
		cur.close();
		return keys;
	}
}
