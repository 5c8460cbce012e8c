package ixmetec.chronicbrowser;

public class DisplayedObject {

	int iType = 0;
	public int X1 = 0;
	public int Y1 = 0;
	public int X2 = 0;
	public int Y2 = 0;
	String sWikiID = "";
	String sTitle = "";
	String sImage = "";

	public DisplayedObject(int iType, int X1, int Y1, int X2, int Y2,
			String sWikiID, String sTitle, String sImage,
			boolean bZoomAdaptable) {
		this.iType = iType;
		this.X1 = X1;
		this.Y1 = Y1;
		this.X2 = X2;
		this.Y2 = Y2;
		this.sWikiID = sWikiID;
		this.sTitle = sTitle;
		this.sImage = sImage;
		// The zoom-adaptable constructor argument is stored as the clickable flag. There is no
		// separate zoom field, so callers choose clickability through it.
		setBclickable(bZoomAdaptable);
	}

	boolean bclickable = true;

	public boolean isBclickable() {
		return bclickable;
	}

	public void setBclickable(boolean bclickable) {
		this.bclickable = bclickable;
	}
	
}
