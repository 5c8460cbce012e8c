package ixmetec.chronicbrowser;

import android.graphics.Path;

import java.util.ArrayList;

/**
 * A group of paths with nested subgroups, drawn by ChronicaMap.draw_group.
 */
public class Cgroup {

	ArrayList<Cpath<Path>> alpathes = new ArrayList<Cpath<Path>>();
	ArrayList<Cgroup> algroups = new ArrayList<Cgroup>();
}
