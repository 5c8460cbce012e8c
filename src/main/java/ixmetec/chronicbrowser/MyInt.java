package ixmetec.chronicbrowser;

/**
 * An int that a method can fill in for its caller.
 */
public class MyInt {
	public int iValue = 0;

	public void setiValue(int iValue) {
		this.iValue = iValue;
	}
}
