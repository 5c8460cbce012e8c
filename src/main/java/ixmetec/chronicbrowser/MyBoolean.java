package ixmetec.chronicbrowser;

/**
 * A boolean that a method can fill in for its caller.
 */
public class MyBoolean {
	private boolean value;

	public MyBoolean(boolean value) {
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}
}
