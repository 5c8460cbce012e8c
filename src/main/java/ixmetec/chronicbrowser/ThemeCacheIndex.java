package ixmetec.chronicbrowser;

/**
 * One row of thememapcache without its blob: which cache holds which theme for which years and
 * area. Years 0/0 mean every year.
 */
public class ThemeCacheIndex {

	private String sIdentifier;
	private String sThemeName;
	private int yearFrom;
	private int yearTo;
	private int minX;
	private int maxX;
	private int minY;
	private int maxY;

	public ThemeCacheIndex(String sIdentifier, String sThemeName, int yearFrom, int yearTo, int minX, int maxX,
			int minY, int maxY) {
		this.sIdentifier = sIdentifier;
		this.sThemeName = sThemeName;
		this.yearFrom = yearFrom;
		this.yearTo = yearTo;
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
	}

	public String getIdentifier() {
		return sIdentifier;
	}

	public String getThemeName() {
		return sThemeName;
	}

	public int getYearFrom() {
		return yearFrom;
	}

	public int getYearTo() {
		return yearTo;
	}

	public int getMinX() {
		return minX;
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMinY() {
		return minY;
	}

	public int getMaxY() {
		return maxY;
	}
}
