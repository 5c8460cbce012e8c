/*
 * A full-screen activity that lets the user pick a year by dragging horizontally, then returns
 * that year as its result when the round OK button is tapped. A drag changes the shared iYear
 * directly. Releasing the finger starts a background task that keeps stepping the year and posts
 * each value to a handler, which redraws on the UI thread. Every change of iYear is paired with
 * setEventspointer, because onDraw starts its event walk at iEventspointer. onDraw paints the
 * historical phases near the year as coloured boxes, the events from ten years before to about
 * sixty years after as images placed on rays out from the centre, and the year in the middle.
 * Decoded images are shared through hmbitmaps, keyed by wiki id.
 */
package ixmetec.chronicbrowser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import ixmetec.chronicbrowser.Event;
import ixmetec.chronicbrowser.HistoryData;
import ixmetec.chronicbrowser.Phase;
import ixmetec.chronicbrowser.version.VersionService;

public class YearPickerActivity extends Activity {
	Context cRoot;
	String sProduct = Build.PRODUCT;
	String sDevice = Build.DEVICE;
	static AppProperties appprop;
	int iScreenHeight = 0;
	int iScreenWidth = 0;
	int iOrientation;
	/**
	 * Years still to move per fling step. It is set on ACTION_UP, decremented by the scroller
	 * task, and zeroed on ACTION_DOWN so a new touch stops a running fling.
	 */
	float fScrollYears = 0;
	/**
	 * When true the fling increases the year, when false it decreases it.
	 */
	boolean bScrollup = false;
	float scrollByX = 0;
	float scrollByY = 0;
	YearPicker yp;
	/**
	 * Overwritten in onCreate by the "year" extra.
	 */
	int iYear = 1610;
	boolean bisdrawing = false;
	/**
	 * Fallback image used by getEventBitmap when an event's own image cannot be decoded.
	 */
	Bitmap bmna = null;

	/**
	 * Cache of images keyed by wiki id. Phases store a 32x32 scaled copy, or null if no image was
	 * found, so the load is not retried. Events store the decoded image unscaled. onDraw evicts
	 * entries just outside the drawn event window.
	 */
	Map<String, Bitmap> hmbitmaps = new HashMap<>();
	/**
	 * Position each phase was first given. It is kept for the life of the activity so a phase
	 * stays in the same spot while scrolling.
	 */
	Map<String, ScreenPosition> hmphasepositions = new HashMap<>();
	/**
	 * Positions of the phases currently drawn, including fading ones. getRandomPhasePosition
	 * checks these so new boxes avoid them.
	 */
	Map<String, ScreenPosition> hmactualphasepositions = new HashMap<>();
	TimeLineButton tlbok;
	/**
	 * Index of the first timeline event with year at least iYear - 10. It is recomputed by
	 * setEventspointer.
	 */
	int iEventspointer = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cRoot = this;
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		appprop = AppProperties.getInstance();
		// The caller must supply a "year" extra holding an integer string.
		String year = this.getIntent().getExtras().getString("year");
		this.iYear = Integer.valueOf(year);
		bmna = BitmapFactory.decodeFile(appprop.getImagesPath() + "/na" + "/na.jpa");
		setEventspointer(iYear);

		hmbitmaps = new HashMap<String, Bitmap>();
		// Window features must be requested before setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		DisplayMetrics dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		this.iScreenHeight = dm.heightPixels;
		this.iScreenWidth = dm.widthPixels;
		iOrientation = display.getOrientation();
		RelativeLayout mainvg = new RelativeLayout(this);
		yp = new YearPicker(this);
		mainvg.addView(yp);
		this.setContentView(mainvg);
		// OK button centred horizontally, 60 px above the bottom edge. onTouchEvent hit-tests it
		// on ACTION_DOWN.
		tlbok = new TimeLineButton(iScreenWidth / 2, iScreenHeight - 60, 3f, "ok");
		tlbok.setiRadius(28f);
	}

	/**
	 * Runs on the UI thread. It receives the years posted by newScroller and applies them to iYear
	 * and the event pointer before invalidating the view, so drawing happens off the background
	 * thread.
	 */
	private final Handler showYearHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			bisdrawing = true;
			String sYear = msg.getData().getString("setyear");
			// Ignores messages without a usable year string.
			if (sYear != null) {
				if (!sYear.equals("")) {
					iYear = Integer.valueOf(sYear);
					setEventspointer(iYear);
					yp.invalidate();
				}
			}
			bisdrawing = false;
		}
	};

	boolean bScrolling = false;
	private float startX = 0;
	private float startY = 0;

	/**
	 * The single full-screen view. It paints the whole picker and turns touch drags and flings
	 * into year changes.
	 */
	private class YearPicker extends View {
		public YearPicker(Context context) {
			super(context);
		}

		@SuppressLint("DefaultLocale")
		private void reinit_sizes_after_config_changed() {
			DisplayMetrics dm = new DisplayMetrics();
			Display disp = getWindowManager().getDefaultDisplay();
			disp.getMetrics(dm);
			iScreenHeight = dm.heightPixels;
			iScreenWidth = dm.widthPixels;
			iOrientation = disp.getOrientation();

			if (sProduct.toLowerCase().contains("archos") && sProduct.contains("70"))
				if (iOrientation == 1)
					iScreenWidth = iScreenWidth - 32;
			if (sProduct.toLowerCase().contains("archos") && sProduct.contains("70"))
				if (iOrientation == 2)
					iScreenHeight = iScreenHeight - 38;
			yp.invalidate();
		}

		@Override
		public void onConfigurationChanged(Configuration newconfig) {
			reinit_sizes_after_config_changed();
			super.onConfigurationChanged(newconfig);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint mainpaint = new Paint();
			mainpaint.setAntiAlias(true);
			mainpaint.setStyle(Paint.Style.FILL);
			// The horizontal centre is kept in a variable named Y and the vertical centre in one
			// named X. These are passed to drawEvent in that swapped form.
			int iCurrentCenterY = iScreenWidth / 2;
			int iCurrentCenterX = iScreenHeight / 2;

			mainpaint.setColor(Color.rgb(231, 252, 237));
			canvas.drawPaint(mainpaint);
			/* Farbbereiche */

			for (int i = 0; i < HistoryData.getPhases().size(); i++) {
				Phase ph = HistoryData.getPhases().get(i);
				String sTitle = ph.getWikiId();
				int iYearset = ph.getDateFrom().getYear();
				int iYeartill = ph.getDateTo().getYear();
				ScreenPosition sp;
				// A phase whose year range contains iYear is drawn fully opaque. One within 20
				// years of either end fades linearly; any other phase is dropped from the occupied
				// positions.
				if (iYearset <= iYear && iYeartill >= iYear) {
					/* zufallsposition errechnen */
					if (hmphasepositions.containsKey(sTitle)) {
						sp = hmphasepositions.get(sTitle);
					} else {
						sp = getRandomPhasePosition();
						hmphasepositions.put(sTitle, sp);
					}
					drawPhase(canvas, ph, sp.x, sp.y, 12, 1);
					if (!hmactualphasepositions.containsKey(sTitle)) {
						hmactualphasepositions.put(sTitle, sp);
					}
				} else if (iYearset - 20 <= iYear && iYeartill + 20 >= iYear) {
					/* zufallsposition errechnen */
					if (hmphasepositions.containsKey(sTitle)) {
						sp = hmphasepositions.get(sTitle);
					} else {
						sp = getRandomPhasePosition();
						hmphasepositions.put(sTitle, sp);
					}
					if (iYear > iYeartill) {
						// For example, five years after the end gives (20 - 5) / 20 = 0.75, which
						// drawPhase turns into alpha 190 * 0.75 ≈ 142.
						float fTransparency = (float) (20 - (iYear - iYeartill)) / 20;
						drawPhase(canvas, ph, sp.x, sp.y, 12, fTransparency);
					} else {
						float fTransparency = (float) (20 - (iYearset - iYear)) / 20;
						drawPhase(canvas, ph, sp.x, sp.y, 12, fTransparency);
					}
					if (!hmactualphasepositions.containsKey(sTitle)) {
						hmactualphasepositions.put(sTitle, sp);
					}
				} else {
					hmactualphasepositions.remove(sTitle);
				}
			}


			// Events are drawn from ten years before iYear up to iEventActualYear + 70, that is 60
			// years after.
			int iEventActualYear = iYear - 10;
			boolean bcontinue2draw=true;
			// Starts at iEventspointer and stops at the first event outside [iYear - 10, iYear +
			// 60). This early stop relies on the timeline list being sorted by year.
			for (int k = 0; bcontinue2draw; k++) {
				int iarrentpointer = iEventspointer + k;
				if (iarrentpointer <= HistoryData.getEventsintimeline().size() - 1) {
					Event ev = HistoryData.getEventsintimeline().get(iarrentpointer);
					int iEventYear = ev.getYear();
					if (iEventYear < iEventActualYear + 70 && iEventYear >= iEventActualYear) {
						/* generiere zufallsposition */
						int iRandompercentY = (int) ((float) (iEventYear % 20) / 20 * 360.0);

						double sin = Math.sin(Math.toRadians(iRandompercentY));
						double cos = Math.cos(Math.toRadians(iRandompercentY));
						int iXcoordpercent = (int) Math.round(sin * 100);
						int iYcoordpercent = (int) Math.round(cos * 100);
						int iRadius = 70;
						int iXdistancetocenter = (int) (iRadius * (iXcoordpercent / 100.0));
						int iYdistancetocenter = (int) (iRadius * (iYcoordpercent / 100.0));
						// Since sin² + cos² = 1, at least one base offset is at least 49 px, so
						// one step is at least 16 px and the loop below always ends.
						int iDeltax = iXdistancetocenter / 3;
						int iDeltay = iYdistancetocenter / 3;
						int iMaxreachedX = iScreenHeight / 2;
						int iMaxreachedY = iScreenWidth / 2;
						// step outwards along the direction until the screen border is reached
						int iReachedX = iXdistancetocenter;
						int iReachedY = iYdistancetocenter;
						// The x offset is bounded by half the screen width and the y offset by
						// half the screen height, despite the swapped variable names.
						while (iReachedX < iMaxreachedY && iReachedY < iMaxreachedX && -iReachedX < iMaxreachedY
								&& -iReachedY < iMaxreachedX) {
							iReachedX = iReachedX + iDeltax;
							iReachedY = iReachedY + iDeltay;
						}

						float fLeverlengthmin = 70;
						// Maps an event's offset into the window (0 to 69 years) to an angle from
						// 70 down to 1 degree. Its sine, dreci, is about 0.94 at ten years back
						// and about 0.017 at 59 years ahead. This makes earlier events move
						// further towards the border and grow larger.
						float fYearAngle = (float) 1.0 * ((int) (fLeverlengthmin) - (iEventYear - iEventActualYear));
						double dreci = Math.sin(Math.toRadians(fYearAngle));
						iDeltax = (int) (((int) (iReachedX * 0.9) - iXdistancetocenter) * dreci);
						iDeltay = (int) (((int) (iReachedY * 0.9) - iYdistancetocenter) * dreci);
						float fTransparency = 1;
						// Events at or after iYear fade with dreci. drawEvent shows their title
						// only above 0.5, which means angle > 30 degrees, that is, events before
						// iYear + 30.
						if (iEventYear < iYear) {
							fTransparency = (float) (10.0 - (iYear - iEventYear) * 0.1);
						} else {
							fTransparency = (float) dreci;
						}
						drawEvent(canvas, ev, false, iCurrentCenterY + iXdistancetocenter + iDeltax,
								+iYdistancetocenter + iCurrentCenterX + iDeltay,
								(int) (1 * 110 * dreci) + 30, fTransparency);
					} else {
						bcontinue2draw = false;
						break;
					}
				} else {
					bcontinue2draw = false;
					break;
				}
			}

			// Evicts one cached image just past each end of the drawn window per frame: the event
			// 71 places after the pointer and the one 11 places before it.
			if (iEventspointer + 70 + 1 < HistoryData.getEventsintimeline().size()) {
				Event evtemp = HistoryData.getEventsintimeline().get(iEventspointer + 70 + 1);
				hmbitmaps.remove(evtemp.getWikiId());
			}
			if (iEventspointer - 10 - 1 >= 0) {
				Event evtemp = HistoryData.getEventsintimeline().get(iEventspointer - 10 - 1);
				hmbitmaps.remove(evtemp.getWikiId());
			}

			tlbok.drawButton(canvas, mainpaint);
			mainpaint.setColor(Color.rgb(140, 40, 79));
			mainpaint.setTextAlign(Paint.Align.CENTER);
			mainpaint.setTextSize(90f);
			mainpaint.setTypeface(Typeface.DEFAULT);
			mainpaint.setAlpha(140);
			canvas.drawText(sFormatYear(iYear), iScreenWidth / 2, iScreenHeight / 2, mainpaint);
		}

		/**
		 * A drag moves the year by one per 4 px, and dragging right goes back in time. Releasing
		 * the finger starts a fling from the last move's distance. A touch-down on the OK button
		 * returns the year and closes the activity.
		 */
		public boolean onTouchEvent(MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float newY = event.getRawY();
				float newX = event.getRawX();
				scrollByX = newX - startX;
				scrollByY = newY - startY;
				startX = newX;
				startY = newY;
				// For example, a 40 px move to the right subtracts 10 years. The result is then
				// clamped to the configured range.
				iYear = (int) (iYear - scrollByX / 4);
				if (iYear < appprop.getiYearfrom()) {
					iYear = appprop.getiYearfrom();
				}
				if (iYear > appprop.getiYearto()) {
					iYear = appprop.getiYearto();
				}
				yp.invalidate();
				// The pointer update follows invalidate. This is fine because the redraw only runs
				// later on the same UI thread.
				setEventspointer(iYear);
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				fScrollYears = 0;
				scrollByX = 0;
				scrollByY = 0;
				int iTouchX = (int) event.getRawX();
				int iTouchY = (int) event.getRawY();
				startX = iTouchX;
				startY = iTouchY;
				if (tlbok.istouched(iTouchX, iTouchY)) {
					Intent intent = new Intent();
					intent.putExtra("year", String.valueOf(iYear));
					intent.putExtra("function", "setyear");
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// Only the last move delta counts. For example, -48 px gives lp = -12, so the
				// fling moves up 12 years per step, capped at 15. A release with no movement gives
				// 0 and the task does nothing.
				float lp = scrollByX / 4;
				if (scrollByX > 0) {
					bScrollup = false;
					if (lp > 15) {
						fScrollYears = 15;
					} else {
						fScrollYears = (int) lp;
					}
				} else {
					bScrollup = true;
					if (lp < -15) {
						fScrollYears = 15;
					} else {
						fScrollYears = (int) (lp) * -1;
					}
				}
				scrollByX = 0;
				scrollByY = 0;
				// bScrolling prevents starting a second scroller while one is running; the task
				// clears it when it ends.
				if (!bScrolling) {
					bScrolling = true;
					new YearPickerActivity.newScroller().execute();
				}
			}
			return true;
		}
	}

	/**
	 * Fling animation in the background. Every 75 ms it moves iYear by the integer part of
	 * fScrollYears, clamps it, and posts it to showYearHandler. It then lowers the speed by 0.25.
	 * For example, starting at 8 it moves 8 years four times, then 7 four times, and so on. It
	 * stops once the speed reaches zero or the year sits on a range bound.
	 */
	private class newScroller extends AsyncTask {
		@Override
		protected Object doInBackground(Object... params) {
			// The strict bounds mean a year already at a limit never starts moving. Speeds below 1
			// still loop, but step by 0 until they run out.
			while (fScrollYears > 0 && iYear > appprop.getiYearfrom() && iYear < appprop.getiYearto()) {
				if (bScrollup) {
					iYear = iYear + (int) fScrollYears;
				} else {
					iYear = iYear - (int) fScrollYears;
				}
				if (iYear < appprop.getiYearfrom()) {
					iYear = appprop.getiYearfrom();
				}

				if (iYear > appprop.getiYearto()) {
					iYear = appprop.getiYearto();
				}

				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("setyear", String.valueOf(iYear));
				msg.setData(b);
				showYearHandler.sendMessage(msg);

				try {
					Thread.currentThread().sleep(75);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				fScrollYears = (float) (fScrollYears - 0.25);
			}
			fScrollYears = 0;
			bScrolling = false;
			return params;
		}

		protected void onProgressUpdate(Integer... values) {
		}

		protected void onPostExecute(Long result) {

		}
	}

	/**
	 * Finds the index of the first event with year >= iYear - 10, where the drawn ten years before
	 * iYear begin. If no event qualifies, the pointer stays 0.
	 */
	public void setEventspointer(int iYear) {
		List<Event> le = HistoryData.getEventsintimeline();
		boolean bcontinue = true;
		int iPointer = 0;
		for (int i = 0; i < le.size() && bcontinue; i++) {
			int iYearevent = Integer.valueOf(le.get(i).getYear());
			if (iYear - 10 <= iYearevent) {
				bcontinue = false;
				iPointer = i;
			}
		}
		iEventspointer = iPointer;
	}

	/**
	 * Tries up to 40 random centres with x in [70, width - 70) and y in [30, height - 30), and
	 * returns the first free one. After 40 conflicts it returns (-30, -70), which places the box
	 * above and to the left of the screen.
	 */
	private ScreenPosition getRandomPhasePosition() {
		Random random = new Random();
		boolean bcontinue = true;
		int itries = 0;
		ScreenPosition sppos = null;
		// Snapshot of currently drawn phase positions, taken once for all tries.
		Object[] opos = hmactualphasepositions.values().toArray();

		while (bcontinue) {
			if (itries < 40) {
				int iXcoord = random.nextInt(iScreenWidth - 140) + 70;
				int iYcoord = random.nextInt(iScreenHeight - 60) + 30;

				if (!PhaseConflict(opos, iXcoord, iYcoord)) {
					bcontinue = false;
					sppos = new ScreenPosition(iXcoord, iYcoord);
					break;
				}
				itries++;
			} else {
				bcontinue = false;
				sppos = new ScreenPosition(-30, -70);
				break;
			}
		}
		return sppos;
	}

	/**
	 * A conflict means the candidate centre lies within 70 px horizontally and 40 px vertically of
	 * some position in opos.
	 */
	private boolean PhaseConflict(Object[] opos, int iXcoord, int iYcoord) {
		boolean bConflict = false;
		for (int i = 0; i < hmactualphasepositions.size(); i++) {
			int xcoord = ((ScreenPosition) opos[i]).x;
			int ycoord = ((ScreenPosition) opos[i]).y;
			if ((xcoord + 70 > iXcoord) && (xcoord - 70 < iXcoord)) {
				if ((ycoord + 40 > iYcoord) && (ycoord - 40 < iYcoord)) {
					bConflict = true;
				}
			}

		}
		return bConflict;
	}

	/**
	 * Draws a phase as a rounded box centred on the given point. The box holds an icon slot on the
	 * left, the title split at underscores into one line per part, and a red year-range line
	 * below. fTransparency scales a base alpha of 190.
	 */
	public void drawPhase(Canvas canvas, Phase p, int iCurrentCenterX, int iCurrentCenterY, int itextsize,
			float fTransparency) {
		float falpha = 190 * fTransparency;
		String sTitle = p.getTitle();
		String sWikiid = p.getWikiId();
		int icolor = p.getiColor();

		Paint mainpaint = new Paint();
		mainpaint.setAntiAlias(true);
		mainpaint.setTextSize(itextsize);
		StringTokenizer st = new StringTokenizer(sTitle, "_");
		int itokens = st.countTokens();
		// Measure the text
		String sLongest = "";
		ArrayList<String> aLTokens = new ArrayList<String>();
		for (int i = 0; i < itokens; i++) {
			String token = st.nextToken();
			aLTokens.add(token);
			if (token.length() > sLongest.length()) {
				sLongest = token;
			}
		}
		int width = (int) mainpaint.measureText(sLongest);
		// One line per token plus one for the years, with a minimum of 40 px. For example, 2
		// tokens at size 12 give 3 * 17 = 51, halved to 25.
		int height = (itokens + 1) * (itextsize + 5);
		if (height < 40) {
			height = 40;
		}
		width = width / 2;
		height = height / 2;
		// The box extends 40 px extra to the left for the 32 px icon, plus 10 px padding on the
		// right.
		RectF r = new RectF(iCurrentCenterX - width - 40, iCurrentCenterY - height, iCurrentCenterX + width + 10,
				iCurrentCenterY + height);
		mainpaint.setColor(icolor);
		mainpaint.setAlpha((int) falpha);
		canvas.drawRoundRect(r, 10, 10, mainpaint);
		/* load ImageData */
		String sImageName = p.getImageName();
		if (hmbitmaps.containsKey(sWikiid)) {
			Bitmap b = hmbitmaps.get(sWikiid);
			mainpaint.setAlpha((int) falpha);
			if (b != null) {
				if (!b.isRecycled()) {
					canvas.drawBitmap(b, iCurrentCenterX - width - 40 + 5, iCurrentCenterY - height + 5, mainpaint);
				}
			}
		} else {
			Bitmap objBitmap = getPhaseBitmap(sImageName);
			if (objBitmap != null && !objBitmap.isRecycled()) {
				Bitmap objBitmapsmall = Bitmap.createScaledBitmap(objBitmap, 32, 32, true);
				hmbitmaps.put(sWikiid, objBitmapsmall);
				mainpaint.setAlpha((int) falpha);
				if (objBitmap != null) {
					canvas.drawBitmap(objBitmapsmall, iCurrentCenterX - width - 40 + 5,
							iCurrentCenterY - height + 5, mainpaint);
				}
			} else {
				// Caches null so a phase without an image is not reloaded every frame.
				hmbitmaps.put(sWikiid, null);
			}
		}

		mainpaint.setColor(Color.BLACK);
		mainpaint.setAlpha((int) falpha);
		int thight = iCurrentCenterY - height;
		int tlenght = iCurrentCenterX - width + 0;
		for (int j = 0; j < aLTokens.size(); j++) {
			canvas.drawText(aLTokens.get(j), tlenght, thight + (j + 1) * (itextsize + 3), mainpaint);
		}
		mainpaint.setColor(Color.RED);
		mainpaint.setTextSize(itextsize - 3);
		mainpaint.setAlpha((int) falpha);
		int iYearFrom = p.getDateFrom().getYear();
		int iYearTo = p.getDateTo().getYear();
		// For example, -44 to 14 renders as "44 BC - 14 AC" in English.
		String sYearTime = sFormatYear(iYearFrom) + (" - ") + sFormatYear(iYearTo);
		canvas.drawText(sYearTime, tlenght, thight + (itokens + 1) * (itextsize + 3), mainpaint);

	}

	/**
	 * Negative years are shown as a positive number with a BC suffix, or the German equivalent.
	 * Years 0 to 399 get an AD-style suffix, and years from 400 on are plain numbers.
	 */
	private String sFormatYear(int iYear) {
		String sYear = "";
		if (iYear < 0) {
			if (appprop.getAppLanguage().equals("de")) {
				iYear = iYear * -1;
				sYear = iYear + " v. Chr.";
			} else {
				iYear = iYear * -1;
				sYear = iYear + " BC";
			}
		} else {
			if (iYear < 400) {
				if (appprop.getAppLanguage().equals("de")) {
					sYear = iYear + " n. Chr.";
				} else {
					sYear = iYear + " AC";
				}
			} else {
				sYear = String.valueOf(iYear);
			}
		}
		return sYear;
	}

	/**
	 * Draws an event image as an iRadius-sized square centred on the point. The title goes above
	 * the image when the point is in the lower half of the screen and below it otherwise, and only
	 * when fTransparency exceeds 0.5. Alpha is 250 times fTransparency.
	 */
	public void drawEvent(Canvas canvas, Event ev, boolean bSelected, int iCurrentCenterX, int iCurrentCenterY,
			int iRadius, float fTransparency) {
		int galpha = (int) (250.0 * fTransparency);
		String sExtension = appprop.getsImageExtension();
		String sImagename = ev.getImageName();
		// Swaps the stored image name to the alternate extension for the active image set and
		// replaces hyphens with underscores. The result is the file name looked up on disk.
		if (sExtension.equals("jpa")) {
			sImagename = sImagename.replace(".jpa", ".pna");
		} else {
			sImagename = sImagename.replace(".jpg", ".png");
		}
		if (sImagename.contains("-")) {
			sImagename = sImagename.replace("-", "_");
		}
		String sTitle = ev.getTitle();
		String sWikiid = ev.getWikiId();
		Paint mainpaint = new Paint();
		mainpaint.setAntiAlias(true);
		mainpaint.setColor(Color.rgb(110, 44, 70));
		int iRadius2 = iRadius / 2;
		Bitmap objBitmap = null;
		if (hmbitmaps.containsKey(sWikiid)) {
			objBitmap = hmbitmaps.get(sWikiid);
		} else {
			objBitmap = getEventBitmap(sImagename);
			if (objBitmap != null) {
				if (!objBitmap.isRecycled()) {
					hmbitmaps.put(sWikiid, objBitmap);
				}
			}
		}
		Bitmap bmsc = null;
		if (objBitmap != null) {
			// The cached image is unscaled, so a fresh scaled copy is made for every draw at the
			// current size.
			bmsc = Bitmap.createScaledBitmap(objBitmap, iRadius, iRadius, true);
		}
		mainpaint.setAlpha(galpha);
		if (bmsc != null) {
			if (!bmsc.isRecycled()) {
				canvas.drawBitmap(bmsc, iCurrentCenterX - iRadius2, iCurrentCenterY - iRadius2, mainpaint);
			}
		}

		/* Schriftzug */
		if (fTransparency > 0.5) {
			int itextsize;
			if (iCurrentCenterY > (iScreenHeight / 2)) {
				itextsize = (int) (iRadius * 0.15f);
				float fwidth = mainpaint.measureText(sTitle);
				mainpaint.setAlpha(220);
				mainpaint.setColor(Color.BLACK);
				mainpaint.setTextSize(itextsize);
				mainpaint.setTextAlign(Paint.Align.CENTER);
				mainpaint.setAlpha(galpha);
				canvas.drawText(sTitle, iCurrentCenterX, iCurrentCenterY - iRadius2 - itextsize / 2, mainpaint);
			} else {
				itextsize = (int) (iRadius * 0.15f);
				mainpaint.setAlpha(220);
				mainpaint.setColor(Color.BLACK);
				mainpaint.setTextSize(itextsize);
				mainpaint.setTextAlign(Paint.Align.CENTER);
				mainpaint.setAlpha(galpha);
				canvas.drawText(sTitle, iCurrentCenterX, iCurrentCenterY + iRadius2 + itextsize / 2, mainpaint);
			}

		}
	}

	/**
	 * Returns null for a null or empty name or an unreadable file; a toast appears only in a test
	 * version. Images live in a folder named after the first two letters of the name in lower
	 * case, for example "Rome.jpg" is read from "ro/Rome.jpg". It is decoded for a target size of
	 * 20 px.
	 */
	public Bitmap getPhaseBitmap(String sImagename) {

		Bitmap bm = null;
		boolean bemptybitmap = false;
		if (sImagename != null) {
			if (sImagename.equals("")) {
				bemptybitmap = true;
			}
		} else {
			bemptybitmap = true;
		}

		if (!bemptybitmap) {
			String sFilename = sImagename.substring(0, 2).toLowerCase();
			String sPhasesImages = sFilename + "/" + sImagename;
			String sImagesource = appprop.getImagesPath() + sPhasesImages;
			try {
				int isize = 20;
				bm = getBitmap(sImagesource, isize);
				if (bm == null) {
					if (VersionService.isTestVersion()) {
						Toast.makeText(cRoot, "no Picture found: " + sPhasesImages, Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception ex) {
				if (VersionService.isTestVersion()) {
					Toast.makeText(cRoot, "no Picture found: " + sPhasesImages, Toast.LENGTH_SHORT).show();
				}
			}
		}

		return bm;

	}

	/**
	 * Like getPhaseBitmap, but a null or empty name falls back to "na.jpa", a failed decode falls
	 * back to bmna, and the target size is 40 px.
	 */
	public Bitmap getEventBitmap(String sImagename) {

		Bitmap bm = null;
		if (sImagename == null) {
			sImagename = "na.jpa";
		}
		if (sImagename.equals("")) {
			sImagename = "na.jpa";
		}
		String sFilename = sImagename.substring(0, 2).toLowerCase();
		String sEventImages = sFilename + "/" + sImagename;
		try {
			bm = getBitmap(appprop.getImagesPath() + sEventImages, 40);
			if (bm == null) {
				bm = bmna;
				if (VersionService.isTestVersion()) {
					Toast.makeText(cRoot, "no Picture found: " + sEventImages, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception ex) {
			if (VersionService.isTestVersion()) {
				Toast.makeText(cRoot, "no Picture found: " + sEventImages, Toast.LENGTH_SHORT).show();
			}
		}

		return bm;
	}

	class ScreenPosition {
		int x = 0;
		int y = 0;

		ScreenPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Reads only the image bounds first, then decodes with the largest power-of-two sample size
	 * that keeps both sides at least isize. For example, 300x200 with isize 40 halves to 150x100
	 * and then 75x50, so the scale is 4. Returns null when the file is missing or cannot be read.
	 */
	public Bitmap getBitmap(String path, int isize) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// inJustDecodeBounds = true, check bitmap size without allocating memory
			options.inJustDecodeBounds = true;
			// lee el fichero stream que contenga la imagen
			FileInputStream fis = new FileInputStream(path);
			// aquí se decodifica el stream
			BitmapFactory.decodeStream(fis, null, options);
			fis.close();

			/* Picture resize */
			int scale = 1;
			int orginialwidth = options.outWidth;
			int orginialheight = options.outHeight;
			boolean bcontinue = true;
			// Images already at or below isize on either side are decoded at full size.
			if (orginialheight > isize && orginialwidth > isize) {
				while (bcontinue) {
					if ((orginialwidth / 2) >= isize && (orginialheight / 2) >= isize) {
						orginialwidth = orginialwidth / 2;
						orginialheight = orginialheight / 2;
						scale *= 2;
					} else {
						bcontinue = false;
						break;
					}
				}
			}
			BitmapFactory.Options options2 = new BitmapFactory.Options();
			options2.inSampleSize = scale;

			// lee el fichero stream que contenga la imagen
			FileInputStream fis2 = new FileInputStream(path);
			bitmap = BitmapFactory.decodeStream(fis2, null, options2);
			fis2.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException run) {
		}
		return bitmap;
	}

}
