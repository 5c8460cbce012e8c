/*
 * Tests, under Robolectric, how the cacher writes arranged events and phases into an in-memory
 * SQLite database and reads them back. Each test gets a fresh database from openDatabase, and
 * closeDatabase closes it, so no rows carry over between tests. One test checks that ten events
 * and one phase come back in order with their dates and display rows. The other test walks the
 * cache table through check, create, fill and delete.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cache of arranged events and phases in the content database (table eventphasecache),
 * which spares the layout on later starts.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPhaseCacherTest {
	/**
	 * Created in memory by SQLiteDatabase.create(null), so its tables are gone once closeDatabase
	 * closes it.
	 */
	private SQLiteDatabase db;
	private EventPhaseCacher cacher;

	@Before
	public void openDatabase() {
		db = SQLiteDatabase.create(null);
		cacher = new EventPhaseCacher();
		// The load handler is set right after construction, before any cache call in the tests.
		cacher.setLoadHandler(new Handler(Looper.getMainLooper()));
	}

	@After
	public void closeDatabase() {
		db.close();
	}

	@Test
	public void eventsAndPhasesComeBackInOrderFromSlices() {
		// The cache table must exist before cacheEvents writes into it, and createCacheTable
		// returns true when it makes the table.
		assertTrue(cacher.createCacheTable(db));
		List<Event> events = new ArrayList<Event>();
		for (int i = 0; i < 10; i++) {
			Event e = new Event();
			e.setsWikiid("event" + i);
			e.getEventDate().setDate(1600 + i, 3, 1);
			// Display rows cycle 1, 2, 3, 1 and so on: for i = 4, 4 % 3 + 1 = 2.
			e.setiDisplayRow(i % 3 + 1);
			events.add(e);
		}
		Phase phase = new Phase();
		phase.setsWikiID("phase");
		phase.getDateFrom().setDate(-500, 0, 0);
		phase.getDateTo().setDate(-200, 0, 0);
		phase.setiDisplayRow(2);

		// The events are stored under the type string eventcache, which is the type that
		// checkEventCache looks for.
		cacher.cacheEvents(events, db, "eventcache", 3);
		cacher.cachePhases(Arrays.asList(phase), db);

		List<Event> events2 = new ArrayList<Event>();
		// Reading fills the list passed in rather than returning a new one; the boolean result is
		// asserted true.
		assertTrue(cacher.getEventsfromCache(db, events2, "eventcache", "Lade"));
		assertEquals(10, events2.size());
		for (int i = 0; i < 10; i++) {
			assertEquals("event" + i, events2.get(i).getsWikiid());
			// Dates are compared by value, so a stored date must equal a new HistoryDate built
			// from the same year, month and day.
			assertEquals(new HistoryDate(1600 + i, 3, 1), events2.get(i).getEventDate());
			assertEquals(i % 3 + 1, events2.get(i).getiDisplayRow());
		}
		List<Phase> phases2 = new ArrayList<Phase>();
		assertTrue(cacher.getPhasesfromCache(db, phases2, "Lade"));
		assertEquals(1, phases2.size());
		// The phase comes back with its BC start year of -500 unchanged.
		assertEquals(-500, phases2.get(0).getYearfrom());
		assertEquals(2, phases2.get(0).getiDisplayRow());
		// With eventcache rows present, the cache counts as usable.
		assertTrue(cacher.checkEventCache(db));
	}

	@Test
	public void tableIsCreatedOnceAndEmptiedForANewCache() {
		MyInt rows = new MyInt();
		// Before the table is created the check reports false; rows is the holder that the check
		// fills with a count.
		assertFalse(cacher.checkCacheTable(db, rows));
		assertTrue(cacher.createCacheTable(db));
		// A second create reports false because the table already exists.
		assertFalse(cacher.createCacheTable(db));
		Event e = new Event();
		cacher.cacheEvents(Arrays.asList(e), db, "eventtimelinecache", 0);
		assertTrue(cacher.checkCacheTable(db, rows));
		// The count covers every row, whatever its type, so the single eventtimelinecache row
		// gives 1.
		assertEquals(1, rows.iValue);
		// only "eventcache" rows make a usable cache
		assertFalse(cacher.checkEventCache(db));
		// deleteCacheTable empties the table but leaves it in place: the check that follows still
		// finds it, now with 0 rows.
		assertTrue(cacher.deleteCacheTable(db));
		assertTrue(cacher.checkCacheTable(db, rows));
		assertEquals(0, rows.iValue);
	}
}
