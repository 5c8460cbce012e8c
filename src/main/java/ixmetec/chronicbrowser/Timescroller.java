/*
 * Steps the map manager through events in the background at a changing pace. Each cycle sleeps for
 * ipause milliseconds, moves one event in the current direction and has the UI thread redraw the
 * view. go_up and go_down steer the scroll, stop ends it, and bbeschleunigen makes the pause
 * shrink or grow.
 */
package ixmetec.chronicbrowser;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

public class Timescroller extends AsyncTask<Void, String, Void> {
	int iminpause = 100, imaxpause = 350;

	MapManager mapmanager;
	boolean bbeschleunigen = true, directionup = true;

	public boolean isbTimeScrollerTaskrunning(){
		return bTimeScrollerTaskrunning;
	}

	public void setbTimeScrollerTaskrunning(final boolean bTimeScrollerTaskrunning){
		this.bTimeScrollerTaskrunning = bTimeScrollerTaskrunning;
	}

	public boolean isBbeschleunigen(){
		return bbeschleunigen;
	}

	public void setBbeschleunigen(final boolean bbeschleunigen){
		this.bbeschleunigen = bbeschleunigen;
	}

	volatile boolean brunning = true;
	View view;

	int initialpause = 300;
	int ipause = initialpause;
	boolean bTimeScrollerTaskrunning = false;

	/**
	 * Reversing direction restarts at the initial 300 ms pause; pressing the current direction
	 * again makes the pause shrink.
	 */
	public void go_up(){
		if (!directionup){
			ipause = initialpause;
			directionup = true;
		} else{
			this.bbeschleunigen = true;
		}

	}

	public void go_down(){
		if (directionup){
			ipause = initialpause;
			directionup = false;
		} else{
			bbeschleunigen = true;
		}
	}

	public void stop(){
		brunning = false;
	}

	public Timescroller(final View view, final MapManager mapmanager){
		this.view = view;
		this.mapmanager = mapmanager;
	}

	@Override
	protected Void doInBackground(final Void... arg0){
		// The pause changes by 20 ms per cycle. Above 350 the loop ends after one last step. Once
		// the pause would drop below 100, it stays at 100 and each cycle moves three events; from
		// 300 with acceleration that happens on the eleventh cycle.
		while (brunning){
			SystemClock.sleep(ipause);
			if (bbeschleunigen){
				ipause -= 20;
			} else{
				ipause += 20;
			}
			if (ipause > imaxpause){
				brunning = false;
				bTimeScrollerTaskrunning = false;
			}
			if (ipause < iminpause){
				ipause = iminpause;
				if (directionup){
					mapmanager.nextEvent();
					mapmanager.nextEvent();
				} else{
					mapmanager.previousEvent();
					mapmanager.previousEvent();
				}
			}
			if (directionup){
				mapmanager.nextEvent();
			} else{
				mapmanager.previousEvent();
			}
			publishProgress("ipause : " + ipause);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(final String... values){
		view.invalidate();
	}

	protected void onProgressUpdate(){
		view.invalidate();
	}
}
