/*
 * Runs raw SQL reads and table-level insert, update and delete against the app's SQLite database,
 * whose six tables are created by the nested helper. Each public method calls open to build a new
 * helper and writable connection, does one operation, then calls close, so no connection is held
 * between calls. Where-clauses arrive as finished SQL text with no bound arguments, so callers
 * must quote any values they embed.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.androidapp.app.thinkxgsm.R;

import java.util.ArrayList;

public class DatabaseManager {
	private Context context;
	private SQLiteDatabase database;
	private DatabaseHelper helper;

	public DatabaseManager(Context context) {
		this.context = context;
	}

	private void close() {
		helper.close();
		database.close();
	}

	/**
	 * Must run before database is used; building the helper here means onCreate runs on the first
	 * call if the database file does not exist yet.
	 */
	private void open() {
		helper = new DatabaseHelper(context);
		database = helper.getWritableDatabase();

	}

	/**
	 * Returns every row of the result as a ContentValues keyed by column name, reading each column
	 * as a string; an empty result gives an empty list, never null.
	 */
	public ArrayList<ContentValues> query(String query) {
		open();
		ArrayList<ContentValues> dataRowValues = new ArrayList<ContentValues>();
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {
				ContentValues contentValues = new ContentValues();
				for (int i = 0; i < cursor.getColumnCount(); i++) {

					// If a column cannot be read as a string, its raw bytes are stored instead
					// under the same name.
					try {
						contentValues.put(cursor.getColumnName(i),
								cursor.getString(i));
					} catch (Exception e) {
						e.printStackTrace();
						contentValues.put(cursor.getColumnName(i),
								cursor.getBlob(i));
					}

				}
				dataRowValues.add(contentValues);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		close();
		return dataRowValues;
	}

	/**
	 * Counts rows by running the whole query and reading the cursor's row count; a table with 4
	 * rows returns 4.
	 */
	public int countRows(String query1) {
		open();
		Cursor mcursor = database.rawQuery(query1, null);
		int count = mcursor.getCount();
		mcursor.close();
		close();
		return count;
	}

	/**
	 * condition is the raw WHERE text; true only when at least one row was removed.
	 */
	public boolean delete(String table, String condition) {
		open();
		long resultLong = database.delete(table, condition, null);
		close();
		return resultLong > 0;
	}

	/**
	 * SQLiteDatabase.insert gives the new row id, or -1 on failure, so any id above zero counts as
	 * success.
	 */
	public boolean insert(ContentValues contentValues, String mTableName) {
		open();
		long resultLong = database.insert(mTableName, null, contentValues);
		close();
		Log.d("Insert", contentValues.toString());
		return resultLong > 0;
	}

	/**
	 * True when one or more rows matched condition and were changed; zero matches gives false.
	 */
	public boolean update(ContentValues contentValues, String mTableName,
			String condition) {
		open();
		long result = database
				.update(mTableName, contentValues, condition, null);
		close();
		return result > 0;
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The database file is named by the app_name string resource and is at schema version
			// 1.
			super(context, context.getString(R.string.app_name), null, 1);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each CREATE uses IF NOT EXISTS, so rerunning it is harmless; Id is an INTEGER
			// PRIMARY KEY, so SQLite assigns it when an insert leaves it out.
			String query1 = "CREATE TABLE IF NOT EXISTS Panel_Master(Id INTEGER PRIMARY KEY  NOT NULL , mobileNumber TEXT , productName TEXT , activateStatus TEXT , alarmStatus TEXT , siteName TEXT, bikeStatus TEXT)";
			String query2 = "CREATE TABLE IF NOT EXISTS User_Master(Id INTEGER PRIMARY KEY  NOT NULL , mobileNumber TEXT , panelId TEXT , user_index INTEGER)";
			String query3 = "CREATE TABLE IF NOT EXISTS Zone_Master(Id INTEGER PRIMARY KEY  NOT NULL , zoneStatus TEXT , panelId TEXT , zone_index INTEGER , zoneName TEXT , zoneEdit TEXT)";
			String query4 = "CREATE TABLE IF NOT EXISTS Alert_Master(Id INTEGER PRIMARY KEY  NOT NULL , alertStatus TEXT , panelId TEXT , alertType TEXT)";
			String query5 = "CREATE TABLE IF NOT EXISTS ReceivedSMS_Master(Id INTEGER PRIMARY KEY  NOT NULL , dateTime TEXT , message TEXT , receivedFrom TEXT)";
			String query6 = "CREATE TABLE IF NOT EXISTS Activation_Master(Id INTEGER PRIMARY KEY  NOT NULL , activationStatus TEXT , panelId TEXT , activationType TEXT , activationData TEXT , activationDataDays TEXT)";

			db.execSQL(query1);
			db.execSQL(query2);
			db.execSQL(query3);
			db.execSQL(query4);
			db.execSQL(query5);
			db.execSQL(query6);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Example",
					"Upgrading database, this will drop tables and recreate.");

			// The same six statements run again here, so existing tables and their rows are kept
			// and only missing tables are added.
			String query1 = "CREATE TABLE IF NOT EXISTS Panel_Master(Id INTEGER PRIMARY KEY  NOT NULL , mobileNumber TEXT , productName TEXT , activateStatus TEXT , alarmStatus TEXT , siteName TEXT, bikeStatus TEXT)";
			String query2 = "CREATE TABLE IF NOT EXISTS User_Master(Id INTEGER PRIMARY KEY  NOT NULL , mobileNumber TEXT , panelId TEXT , user_index INTEGER)";
			String query3 = "CREATE TABLE IF NOT EXISTS Zone_Master(Id INTEGER PRIMARY KEY  NOT NULL , zoneStatus TEXT , panelId TEXT , zone_index INTEGER , zoneName TEXT , zoneEdit TEXT)";
			String query4 = "CREATE TABLE IF NOT EXISTS Alert_Master(Id INTEGER PRIMARY KEY  NOT NULL , alertStatus TEXT , panelId TEXT , alertType TEXT)";
			String query5 = "CREATE TABLE IF NOT EXISTS ReceivedSMS_Master(Id INTEGER PRIMARY KEY  NOT NULL , dateTime TEXT , message TEXT , receivedFrom TEXT)";
			String query6 = "CREATE TABLE IF NOT EXISTS Activation_Master(Id INTEGER PRIMARY KEY  NOT NULL , activationStatus TEXT , panelId TEXT , activationType TEXT , activationData TEXT , activationDataDays TEXT)";

			db.execSQL(query1);
			db.execSQL(query2);
			db.execSQL(query3);
			db.execSQL(query4);
			db.execSQL(query5);
			db.execSQL(query6);

		}
	}

}
