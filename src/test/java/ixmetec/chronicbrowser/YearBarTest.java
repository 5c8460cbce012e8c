package ixmetec.chronicbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The year bar above the timeline: its year ticks stand where their years begin.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YearBarTest {

	@Test
	public void eachYearTickStandsWhereItsYearBegins() {
		assertTicksStandWhereTheirYearsBegin(new HistoryDate(1917, 7, 1), 40, 60, false);
	}

	@Test
	public void yearLabelsOfNarrowStepsAreNotRounded() {
		// a step of 1 year around AD 300 and one of 20 years before 3000 BC
		assertTicksStandWhereTheirYearsBegin(new HistoryDate(300, 7, 1), 10, 60, false);
		assertTicksStandWhereTheirYearsBegin(new HistoryDate(-3510, 7, 1), 200, 60, false);
	}

	@Test
	public void monthModeYearTicksStandWhereTheirYearsBegin() {
		assertTicksStandWhereTheirYearsBegin(new HistoryDate(1702, 7, 1), 3, 20, true);
	}

	private void assertTicksStandWhereTheirYearsBegin(HistoryDate middle, float years, float spacing,
			boolean monthMode) {
		YearBar yearbar = new YearBar(2026);
		yearbar.setDimension(800, 40, years, spacing);
		yearbar.setYear(middle);
		final List<Object[]> labels = new ArrayList<Object[]>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (text.matches("-?\\d{3,4}"))
					labels.add(new Object[] { Integer.valueOf(text), x });
			}
		};
		yearbar.draw(1, monthMode, canvas);

		assertTrue(labels.size() >= 3);
		int leftDay = middle.getDayId() - (int) (years * 365.0 / 2.0);
		for (Object[] label : labels) {
			if (Math.abs((Float) label[1] - 400) < 2)
				continue; // the label of the date itself
			// the day the tick stands on, to within a day
			int day = leftDay + Math.round((Float) label[1] / (800f / (years * 365)));
			assertEquals("tick " + label[0], new HistoryDate((Integer) label[0], 1, 1).getDayId(), day, 1);
		}
	}
}
