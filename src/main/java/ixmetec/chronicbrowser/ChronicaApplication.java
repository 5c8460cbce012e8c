package ixmetec.chronicbrowser;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import ixmetec.chronicbrowser.options.OptionHandler;
import ixmetec.chronicbrowser.version.VersionService;
import ixmetec.library.ChronicaPreferences;

/**
 * The app: opens the preferences and the options, finds the storage the content can go to, and
 * holds the analytics tracker.
 */
public class ChronicaApplication extends Application {
	private static ChronicaApplication instance;
	private static ChronicaPreferences chronicapreferences;
	private static OptionHandler optionHandler;

	public Tracker googleanalyticstracker;
	public List<String> externalStoragePathes = new ArrayList<String>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		externalStoragePathes = possibleExternalStoragePathes();
		chronicapreferences = new ChronicaPreferences(this, VersionService.getAppType());
		optionHandler = new OptionHandler();
		googleanalyticstracker = new Tracker();
	}

	public static ChronicaApplication getInstance() {
		return instance;
	}

	public Tracker getGoogleanalyticstracker() {
		return googleanalyticstracker;
	}

	public static ChronicaPreferences getChronicapreferences() {
		return chronicapreferences;
	}

	public static OptionHandler getOptionHandler() {
		return optionHandler;
	}

	/**
	 * The app's own folder on each storage volume.
	 */
	public ArrayList<String> possibleExternalStoragePathes() {
		return AppProperties.getInstance().possibleExternalStoragePathes(this);
	}
}
