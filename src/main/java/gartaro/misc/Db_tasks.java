/*
 * Static helpers that read and write the settings and favourites tables that Db_handler defines.
 * Each call opens its own helper and database, runs one query, insert, update or delete, and
 * closes both, so no connection is shared between calls. The favourites methods catch exceptions
 * and report failure as -1 or "nook" rather than throwing.
 */
package gartaro.misc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Db_tasks {

	

	public static void change_db_settings(Context context, String configuration) {
		Db_handler db = new Db_handler(context);

		SQLiteDatabase sqlDB_to = db.getWritableDatabase();

		ContentValues cv_to = new ContentValues();

		cv_to.put("loadimages", configuration);

		// A null where clause updates every row, so on an empty table nothing is stored until
		// from_db_settings has inserted the default row.
		sqlDB_to.update("aDhivehiSites_Settings", cv_to, null, null);

		sqlDB_to.close();
		db.close();

	}
	static void change_app_version_last_used(Context context, int version) {
		Db_handler db = new Db_handler(context);

		SQLiteDatabase sqlDB_to = db.getWritableDatabase();

		ContentValues cv_to = new ContentValues();

		cv_to.put("version", version);

		sqlDB_to.update("aDhivehiSites_Settings", cv_to, null, null);

		sqlDB_to.close();
		db.close();

	}

	/**
	 * Seeds a default row (loadimages "Y", version 0) when the table is empty, then returns the
	 * first column named in fromquery, or the exception's text if reading fails.
	 */
	public static String from_db_settings(Context context, String[] fromquery) {
		Db_handler db = new Db_handler(context);

		SQLiteDatabase sqlDB_to = db.getWritableDatabase();
		Cursor cursor = sqlDB_to.query("aDhivehiSites_Settings", null, null, null, null, null,
				null);
		String setting = null;

		if (cursor.getCount() == 0) {
			// and to initialise any settings here.
			ContentValues cv_to = new ContentValues();
			cv_to.put("loadimages", "Y");
			cv_to.put("version",0);
			sqlDB_to.insert("aDhivehiSites_Settings", null, cv_to);
		}

		cursor.close();

		cursor = sqlDB_to.query("aDhivehiSites_Settings", fromquery, null, null, null, null, null);
		cursor.moveToFirst();

		try {

			// Every row is visited and the last one's value wins; with the single seeded row that
			// is its value.
			while (!cursor.isAfterLast()) {

				setting = cursor.getString(0);
				cursor.moveToNext();

			}

		} catch (Exception e) {
			return e.toString();
		} finally {
			cursor.close();
			sqlDB_to.close();
			db.close();
		}

		return setting;

	}

	/**
	 * Returns 0 unless opening or inserting throws, then -1; the table has no key, so the same
	 * favourite can be stored more than once.
	 */
	static int to_db_myfav(Context context, String url, int siteid, String siteName) {
		try {
			Db_handler db = new Db_handler(context);

			SQLiteDatabase sqlDB_to = db.getWritableDatabase();

			ContentValues cv_to = new ContentValues();

			cv_to.put("siteurl", url);

			cv_to.put("siteid", siteid);

			cv_to.put("sitename", siteName);

			sqlDB_to.insert("aDhivehiSites_myfavs", null, cv_to);

			sqlDB_to.close();
			db.close();
			return 0;
		} catch (Exception e) {
			return -1;
		}

	}
	/**
	 * Returns the favourites row count, or -1 on failure; it gives the length the arrays passed to
	 * from_db_myfavs need.
	 */
	public static int from_db_myfavs_cnt(Context context) {
		try {

			Db_handler db = new Db_handler(context);

			SQLiteDatabase sqlDB_to = db.getReadableDatabase();
			Cursor cursor = sqlDB_to.query("aDhivehiSites_myfavs", null, null, null, null, null,
					null);

			int counts = cursor.getCount();

			cursor.close();
			sqlDB_to.close();
			db.close();

			return counts;

		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Columns are read by position, 0, 1 and 2, matching the create order siteurl, siteid,
	 * sitename. Each array needs at least as many slots as there are rows; a write past the end is
	 * caught and returns -1.
	 */
	public static int from_db_myfavs(Context context, String[] url, int[] siteid,
			String[] siteName) {
		try {

			Db_handler db = new Db_handler(context);

			SQLiteDatabase sqlDB_to = db.getReadableDatabase();
			Cursor cursor = sqlDB_to.query("aDhivehiSites_myfavs", null, null, null, null, null,
					null);
			cursor.moveToFirst();

			int counter = 0;
			while (!cursor.isAfterLast()) {
				url[counter] = cursor.getString(0);
				siteid[counter] = cursor.getInt(1);
				siteName[counter] = cursor.getString(2);
				counter++;
				cursor.moveToNext();

			}
			cursor.close();
			sqlDB_to.close();
			db.close();

			return counter;

		} catch (Exception e) {
			return -1;
		}
	}
	
	public static String remove_from_news(Context context, String url, String sitename,
			int siteid) {
		try {
			Db_handler db = new Db_handler(context);
			SQLiteDatabase sqlDB = db.getWritableDatabase();

			// Values are bound as arguments, not pasted into the SQL, and every row matching all
			// three fields is removed, duplicates included.
			sqlDB.execSQL("delete from " + "aDhivehiSites_myfavs"
					+ " where siteurl=? and siteid=? and sitename=?;",
					new Object[] { url, siteid, sitename });

			sqlDB.close();
			db.close();

			return "ok";
		} catch (Exception e) {
			return "nook";
		}
	}
}
