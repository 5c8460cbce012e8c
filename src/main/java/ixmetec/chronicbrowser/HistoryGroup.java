/*
 * Holds a named history group, the name of the visual group it belongs to and two integer orders.
 * Groups sort by visual group order first and by display order second.
 */
package ixmetec.chronicbrowser;

public class HistoryGroup implements Comparable<HistoryGroup> {
	private String historyGroupName;
	private String visualGroupName;
	private int displayOrder;
	private int visualGroupOrder;

	public HistoryGroup(String historyGroupName, String visualGroupName,
			int displayOrder, int visualGroupOrder) {
		super();
		this.historyGroupName = historyGroupName;
		this.visualGroupName = visualGroupName;
		this.displayOrder = displayOrder;
		this.visualGroupOrder = visualGroupOrder;
	}

	public String getVisualGroupName() {
		return visualGroupName;
	}

	public void setVisualGroupName(String visualGroupName) {
		this.visualGroupName = visualGroupName;
	}

	public String getHistoryGroupName() {
		return historyGroupName;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public int getVisualGroupOrder() {
		return visualGroupOrder;
	}

	public void setVisualGroupOrder(int visualGroupOrder) {
		this.visualGroupOrder = visualGroupOrder;
	}

	@Override
	public int compareTo(HistoryGroup another) {
		if (displayOrder == another.displayOrder
				&& visualGroupOrder == another.visualGroupOrder) {

			return 0;  // they are the same
		}

		if (visualGroupOrder < another.visualGroupOrder) {
			return -1;

		} else if (visualGroupOrder > another.visualGroupOrder) {
			return 1;

		} else if (displayOrder >= another.displayOrder) {
			return 1;

		} else {
			return -1;
		}

	}

	/**
	 * Returns the visual group name up to its first underscore, so "europe_north" gives "europe".
	 * A name without an underscore comes back whole.
	 */
	public String getMainVisualGroupName() {
		if (!getVisualGroupName().contains("_")) {

			return getVisualGroupName();

		} else {
			return getVisualGroupName().substring(0,
					getVisualGroupName().indexOf("_"));

		}
	}

}
