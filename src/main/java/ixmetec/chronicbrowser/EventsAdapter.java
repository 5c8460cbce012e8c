/*
 * Fills list rows with a date, an event name with underscores shown as spaces, and a 70 by 70
 * icon. The lists names, wikiid and datum are read at the same position for each row. For the
 * icon, the wikiid is looked up first in historyevents and then in historyphases of a database
 * opened read-only in the constructor. When that gives no image, a category or group picture file
 * is used, and failing those the placeholder bitmap. Bookmarks skip the lookup and get a fixed
 * picture.
 */
package ixmetec.chronicbrowser;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class EventsAdapter extends ArrayAdapter<String> {
	/**
	 * Layout and view ids come from the caller, and getView inflates and searches the row with
	 * them.
	 */
	int rowResourceId = 0;
	int eventyearResource = 0;
	int eventtextResource = 0;
	int iconResource = 0;
	SQLiteDatabase mysqlitedb = null;

	private final Activity context;
	private final ArrayList<String> names;
	private final ArrayList<String> datum;
	private final ArrayList<String> wikiid;
	/**
	 * These fields are static, so all EventsAdapter instances share them and the most recent
	 * constructor call sets their values.
	 */
	static String sImagesPath = "";
	static String sDatabasename = "";
	static String sDatabasePath = "";

	static AppProperties appprop;
	Bitmap bmUnknown;

	public EventsAdapter(Activity context, ArrayList<String> names,
			ArrayList<String> wikiid, ArrayList<String> datum, String pImagepath,
			String pDatabasePath, String sDatabasename, Bitmap bmUnknown,int rowResourceId, int eventyearResource, int eventtextResource, int iconResource) {
		super(context, rowResourceId, names);
		this.rowResourceId=rowResourceId;
		this.eventyearResource=eventyearResource;
		this.eventtextResource=eventtextResource;
		this.iconResource=iconResource;
		this.context = context;
		this.names = names;
		this.datum = datum;
		this.wikiid = wikiid;
		sImagesPath = pImagepath;
		sDatabasePath = pDatabasePath;
		this.sDatabasename = sDatabasename;
		
		try
		{
		// If opening fails, the exception is logged and mysqlitedb stays null.
		mysqlitedb = SQLiteDatabase.openDatabase(pDatabasePath + sDatabasename,
				null, SQLiteDatabase.OPEN_READONLY);
		} catch(Exception e)
		{
			Log.e("EventsAdapter", "Could not open database " + pDatabasePath + sDatabasename, e);
		}
		
		this.bmUnknown = bmUnknown;

	}

	public ArrayList<String> getdatum() {
		return datum;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public ArrayList<String> getWikiid() {
		return wikiid;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		HBFunctions h=new HBFunctions();
		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
		// a new row is inflated.
		if (view == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			view = inflater.inflate(rowResourceId, null, true);
			viewHolder = new ViewHolder();

			viewHolder.eventDateView = (TextView) view.findViewById(eventyearResource);
			viewHolder.textView = (TextView) view.findViewById(eventtextResource);
			viewHolder.imageView = (ImageView) view.findViewById(iconResource);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.eventDateView.setText(datum.get(position));

		viewHolder.textView.setText(names.get(position).replace("_", " "));

		String sCategory = "";
		String sGroupText = "";
		boolean bUnknown = false;
		String sImagefilename = "";

		/*
		 * Check first if it is a bookmark
		 */
		if (wikiid.get(position).contains("bookmark")
				|| wikiid.get(position).contains("Marcador")
				|| wikiid.get(position).contains("Marque-page")
				|| wikiid.get(position).contains("Segnalibro")
				|| wikiid.get(position).contains("Lesezeichen")) {
			// Bookmarks are recognized by a localized word in the wikiid and get a fixed picture
			// with no database lookup.
			sImagefilename = "lesezeichen.jpa";
		} else if (mysqlitedb == null) {
			// Without an open database, every row that is not a bookmark shows the placeholder.
			sImagefilename = "na.jpg";
			bUnknown = true;
		}

		/*
		 * and now on to all the rest
		 */
		else {

			/*
			 * Get the image, Category and GroupText for the wikiid. First try
			 * to find the wikiid in the events database
			 */

			Cursor cStatus = mysqlitedb.rawQuery(
					"select image,category,grouptext from historyevents where wikiid=?;",
					new String[] { wikiid.get(position) });
			// isAfterLast is true for an empty cursor even before any move, so this tests whether
			// the wikiid has a row. Only the first match is read.
			if (!cStatus.isAfterLast()) {
				cStatus.moveToFirst();
				sImagefilename = cStatus.getString(0);
				sCategory = cStatus.getString(1);
				sGroupText = cStatus.getString(2);

			}
				else
				{
					/*
					 * not an event, so look for it in the phases
					 */
					cStatus.close();
					// The phases table is searched only when no event has this wikiid. If neither
					// table has it, the strings stay empty and the fallback below applies.
					cStatus = mysqlitedb
							.rawQuery(
									"select image,category,grouptext from historyphases where wikiid=?;",
									new String[] { wikiid.get(position) });
					if (!cStatus.isAfterLast()) {
						cStatus.moveToFirst();
						sImagefilename = cStatus.getString(0);
						sCategory = cStatus.getString(1);
						sGroupText = cStatus.getString(2);
					}
				}

				cStatus.close();

				/*
				 * Get the image, but watch out if image is null or empty , then
				 * create the image name from category or grouptext
				 */
				if (sImagefilename == null || sImagefilename.equals("")) {
					sImagefilename = "";
					bUnknown = false;

					if (sImagefilename.equals("") || sImagefilename == null) {
						sImagefilename = "";
						String scat = h.sWegmitunerwuenschtenZeichen(sCategory);
						String sgro = h.sWegmitunerwuenschtenZeichen(sGroupText);
						// the pictures have the content's extension: .jpa, else .jpg
						String sEndung = AppProperties.getInstance().getsImageExtension().equals("jpa") ? ".jpa" : ".jpg";

						// The category file is tried first, then the group file, each only when
						// its text is non-empty; otherwise the placeholder is used. A category
						// picture path has the form sImagesPath + "kategorien/" + scat + the
						// extension.
						if ((new File(sImagesPath + "kategorien/" + scat + sEndung))
								.exists() && !sCategory.equals("")) {
							sImagefilename = "kategorien/" + scat + sEndung;
						} else if ((new File(sImagesPath + "gruppen/" + sgro
								+ sEndung)).exists() && !sGroupText.equals("")) {
							sImagefilename = "gruppen/" + sgro + sEndung;
						} else {
							sImagefilename = "na.jpg";
							bUnknown = true;
						}
					}

				}
		}

		/* Show an icon */
		if (sImagefilename != null && !sImagefilename.equals("")) {

			if (bUnknown) {
				// Rows marked unknown use the supplied placeholder and skip file access.
				Bitmap resized = Bitmap.createScaledBitmap(bmUnknown,
						70, 70, true);
				viewHolder.imageView.setImageBitmap(resized);
			} else {

				// Images sit in a folder named after the first two characters of the file name,
				// lower-cased without dots; category and group pictures in their own folders.
				File fBild = HBFunctions.getEventPictureFile(sImagesPath, sImagefilename);
				// decodeFile gives null for a missing or unreadable file, and that case also falls
				// back to the placeholder.
				Bitmap bi = fBild == null ? null : BitmapFactory.decodeFile(fBild.getPath());

				if (bi != null) {
					Bitmap resized = Bitmap.createScaledBitmap(bi, 70,
							70, true);
					viewHolder.imageView.setImageBitmap(resized);
				} else {
					Bitmap resized = Bitmap.createScaledBitmap(
							bmUnknown, 70, 70, true);
					viewHolder.imageView.setImageBitmap(resized);
				}

			}
		}
		return view;
	}

	@Override
	protected void finalize() throws Throwable {
		// Closes the read-only database when the adapter is finalized.
		mysqlitedb.close();
		super.finalize();
	}

	@Override
	public void clear() {
		super.clear();
	}

	/**
	 * Holds the three views of one row so recycled rows need no new lookups.
	 */
	static class ViewHolder {
		public TextView eventDateView;
		public TextView textView;
		public ImageView imageView;
	}

}
