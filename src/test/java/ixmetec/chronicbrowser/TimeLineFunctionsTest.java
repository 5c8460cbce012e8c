/*
 * Builds small sets of phases and events by hand, runs them through TimeLineFunctions' event
 * filter and row layout, and checks the rows that come out. The phase and event helpers give each
 * object a title equal to its id, the visual group "Europe" and a span of whole years. The tests
 * read each object's display row through row, which picks the Phase or Event getter by the
 * object's type.
 */
package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The row layout of phases and events that the timeline draws.
 */
public class TimeLineFunctionsTest {

	private static Phase phase(String wikiid, String group, int from, int to) {
		Phase p = new Phase();
		p.setsWikiID(wikiid);
		p.setsPhaseTitle(wikiid);
		p.setsGroup(group);
		p.setsVisualGroup("Europe");
		p.getDateFrom().setDate(from, 1, 1);
		p.getDateTo().setDate(to, 12, 31);
		// the loader reserves the room the title needs around the middle of the phase
		p.setfDarstellungsGroesseBedarfJahrVon(from);
		// The reserved span ends at to + 1, so the war phase that ends in 1660 reserves up to
		// 1661.
		p.setfDarstellungsGroesseBedarfJahrBis(to + 1);
		return p;
	}

	private static Event event(String wikiid, String phase, int year) {
		Event e = new Event();
		e.setsWikiid(wikiid);
		e.setsEventTitle(wikiid);
		e.setsPhase(phase);
		e.setsVisualGroup("Europe");
		e.getEventDate().setDate(year, 6, 1);
		return e;
	}

	@Test
	public void arrangesPhasesAndEventsInRowsWithoutOverlap() {
		Phase kingdom = phase("kingdom", "France", 1600, 1700);
		Phase republic = phase("republic", "France", 1750, 1800);
		Phase war = phase("war", "France", 1650, 1660);
		Phase empire = phase("empire", "Spain", 1600, 1800);
		List<Phase> phases = Arrays.asList(kingdom, republic, war, empire);
		List<Event> events = new ArrayList<Event>(Arrays.asList(event("treaty", "war", 1655),
				event("crowning", "kingdom", 1610), event("fleet", "empire", 1610),
				event("loose", "", 1700)));

		TimeLineFunctions functions = new TimeLineFunctions();
		List<Event> inTimeline = functions.getEventswithPhases(events);
		// Three of the four events are kept; "loose" is the only one whose phase string is empty,
		// while the other three name phases in the list.
		assertEquals(3, inTimeline.size());
		// The returned count must be one more than the highest row any phase or event got, which
		// the loop below checks.
		int rows = functions.arrangeObjects_Visualgrouping(phases, inTimeline, null);

		// a phase inside another of its group goes to another row
		assertNotEquals(row(kingdom), row(war));
		// Phases and kept events are checked together, as one row may hold both kinds.
		List<Object> all = new ArrayList<Object>(phases);
		all.addAll(inTimeline);
		int highest = 0;
		for (Object o : all) {
			assertTrue(o + " has no row", row(o) >= 0 && row(o) < rows);
			highest = Math.max(highest, row(o));
		}
		assertEquals(rows, highest + 1);
		// row 0 is left to phases
		for (Event e : inTimeline) {
			assertTrue(e.getsWikiid(), row(e) > 0);
		}
		// no two objects in one row overlap
		for (Object a : all) {
			for (Object b : all) {
				if (a != b && row(a) == row(b)) {
					// The nested loops visit every ordered pair, so conflict is asked both ways
					// round, each time with a fresh MyBoolean(false).
					assertFalse(a + " overlaps " + b, functions.conflict(a, b, new MyBoolean(false)));
				}
			}
		}
	}

	@Test
	public void eventsOfAPhaseWithoutVisualGroupGetARow() {
		Phase kingdom = phase("kingdom", "France", 1600, 1700);
		Phase stray = phase("stray", "France", 1750, 1800);
		// The stray phase keeps its group "France" but has an empty visual group, and its event
		// must still get a row above 0.
		stray.setsVisualGroup("");
		List<Phase> phases = Arrays.asList(kingdom, stray);
		List<Event> events = new ArrayList<Event>(Arrays.asList(event("crowning", "kingdom", 1610),
				event("siege", "stray", 1760)));

		new TimeLineFunctions().arrangeObjects_Visualgrouping(phases, events, null);

		for (Event e : events) {
			assertTrue(e.getsWikiid(), row(e) > 0);
		}
	}

	private static int row(Object o) {
		return o instanceof Phase ? ((Phase) o).getiDisplayRow() : ((Event) o).getiDisplayRow();
	}
}
