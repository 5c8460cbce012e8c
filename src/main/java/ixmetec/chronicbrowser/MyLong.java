package ixmetec.chronicbrowser;

/**
 * A long that a method can fill in for its caller.
 */
public class MyLong {
	private long lValue = 0;

	public long getlValue() {
		return lValue;
	}

	public void setlValue(long lValue) {
		this.lValue = lValue;
	}
}
