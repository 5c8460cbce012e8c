package ixmetec.chronicbrowser;

import android.graphics.Path;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Ein Pfad als Liste von Zeichenbefehlen. Die Befehle werden gespeichert; der android Path ist
 * transient und wird nach dem Laden von ChronicaBuffer.convertToAndroidPath aus ihnen gebaut.
 */
public class CustomPath implements Serializable {

	private static final long serialVersionUID = 1L;

	public List<PathAction> actions = new ArrayList<PathAction>();
	/**
	 * Null after deserialisation until convertToAndroidPath has run.
	 */
	public transient Path androidpath = new Path();

}
