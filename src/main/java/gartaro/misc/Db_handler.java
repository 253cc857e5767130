/*
 * Creates and upgrades the SQLite database holding a settings table and a favourites table.
 * onCreate runs both CREATE TABLE IF NOT EXISTS statements. onUpgrade ignores the version numbers
 * it gets: it adds the version column to settings, swallowing the error if the column is already
 * there, then creates the favourites table if missing.
 */
package gartaro.misc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Db_handler extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
	 * database.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "aDhivehiSites_DB";

	// db for settings
	private static final String main_table_create = "CREATE TABLE IF NOT EXISTS "
			+ "aDhivehiSites_Settings"
			+ " (fbatoken TEXT,fbatexpiry TEXT,tatoken TEXT,tatokensecret TEXT,loadimages TEXT,version INTEGER);";

	private static final String myFavs = "CREATE TABLE IF NOT EXISTS " + "aDhivehiSites_myfavs"
			+ " (siteurl TEXT,siteid INTEGER,sitename TEXT);";

	public Db_handler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(main_table_create);
		db.execSQL(myFavs);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try{
		db.execSQL("ALTER TABLE " + "aDhivehiSites_Settings" + " ADD COLUMN version INTEGER");
		}catch(Exception e){
			// the column may already exist
		}
		
		
		db.execSQL(myFavs);
	}
}
