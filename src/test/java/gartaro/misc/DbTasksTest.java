/*
 * Tests Db_tasks against the app's SQLite database: favourites, the loadimages setting, and the
 * upgrade from a version-1 file. Robolectric gives each test a fresh application, so each test
 * starts without the database.
 */
package gartaro.misc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbTasksTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void favouritesAreStoredCountedListedAndRemoved() {
		// to_db_myfav gives 0 for each favourite stored here.
		assertEquals(0, Db_tasks.to_db_myfav(context, "http://a/", 1, "A"));
		assertEquals(0, Db_tasks.to_db_myfav(context, "http://b/", 2, "B"));
		assertEquals(2, Db_tasks.from_db_myfavs_cnt(context));
		String[] url = new String[2];
		int[] siteid = new int[2];
		String[] siteName = new String[2];
		// The caller sizes the arrays from the count. from_db_myfavs fills them in the order the
		// rows went in and returns the number of rows.
		assertEquals(2, Db_tasks.from_db_myfavs(context, url, siteid, siteName));
		assertArrayEquals(new String[] {"http://a/", "http://b/"}, url);
		assertArrayEquals(new int[] {1, 2}, siteid);
		assertArrayEquals(new String[] {"A", "B"}, siteName);
		// Arrays shorter than the two stored rows give -1.
		assertEquals(-1, Db_tasks.from_db_myfavs(context, new String[1], new int[1], new String[1]));
		assertEquals("ok", Db_tasks.remove_from_news(context, "http://a/", "A", 1));
		assertEquals(1, Db_tasks.from_db_myfavs_cnt(context));
	}

	@Test
	public void theFirstReadSeedsImagesOnAndAChangeIsKept() {
		// With no settings row yet, the first read gives "Y", and that value is kept until
		// change_db_settings replaces it.
		assertEquals("Y", Db_tasks.from_db_settings(context, new String[] {"loadimages"}));
		Db_tasks.change_db_settings(context, "N");
		assertEquals("N", Db_tasks.from_db_settings(context, new String[] {"loadimages"}));
	}

	@Test
	public void aVersionOneDatabaseIsUpgradedWithItsRows() {
		// Builds a version-1 file by hand, with the old settings table and the database name
		// Db_tasks opens. It holds only loadimages "N".
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("aDhivehiSites_DB"), null);
		old.execSQL("CREATE TABLE aDhivehiSites_Settings (fbatoken TEXT,fbatexpiry TEXT,tatoken TEXT,tatokensecret TEXT,loadimages TEXT)");
		old.execSQL("INSERT INTO aDhivehiSites_Settings (loadimages) VALUES (?)", new Object[] {"N"});
		old.setVersion(1);
		old.close();
		assertEquals("N", Db_tasks.from_db_settings(context, new String[] {"loadimages"}));
		// After the upgrade, the kept row reads null for version, and the favourites count is 0.
		assertNull(Db_tasks.from_db_settings(context, new String[] {"version"}));
		assertEquals(0, Db_tasks.from_db_myfavs_cnt(context));
	}
}
