/*
 * Holds a mutable pair of double coordinates behind plain getters and setters; both start at 0.0
 * until set.
 */
package ixmetec.chronicbrowser;

/**
 * A point with double coordinates.
 */
public class MyPoint {

	private double dX;
	private double dY;

	public double getdX() {
		return dX;
	}

	public void setdX(double dX) {
		this.dX = dX;
	}

	public double getdY() {
		return dY;
	}

	public void setdY(double dY) {
		this.dY = dY;
	}
}
