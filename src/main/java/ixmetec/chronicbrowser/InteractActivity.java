package ixmetec.chronicbrowser;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * What the views (timeline, gallery, map) and the licence check ask of the main activity.
 */
public interface InteractActivity {
	void interact(String sWhat, List<Object> passedObjects);

	void galleryLeft(int time);

	void galleryRight(int time);

	void galleryOnItemSelected(int position);

	void galleryOnItemClickListener(int position);

	void switchView(ViewType viewType);

	boolean isLoading();

	int getResourceId(String pVariableName, String pResourcename);

	Bitmap getBitMapResource(String sName, String sType);

	void invalidate();

	Context getContext();
}
