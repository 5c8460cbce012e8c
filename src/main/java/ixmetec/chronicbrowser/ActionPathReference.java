package ixmetec.chronicbrowser;

import java.util.ArrayList;

/**
 * A path point (an action type with its coordinates) and the ids of the paths that contain it;
 * icount counts them. Built by DatabaseFunctions.generateReferences__________.
 */
public class ActionPathReference {

	int index;
	String sActionType;
	float x, y, x2, y2, x3, y3;
	int icount = 0;
	ArrayList<String> alSIDs = new ArrayList<String>();

	public ActionPathReference(int index, String sActionType, float x, float y, float x2, float y2, float x3,
			float y3, String sid) {
		this.index = index;
		this.sActionType = sActionType;
		this.x = x;
		this.y = y;
		this.x2 = x2;
		this.y2 = y2;
		this.x3 = x3;
		this.y3 = y3;
		addReference(sid);
	}

	public void addReference(String sid) {
		alSIDs.add(sid);
		icount++;
	}
}
