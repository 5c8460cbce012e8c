/*
 * Holds a two-dimensional float point and tracks whether a coordinate was ever given: empty stays
 * true only after the no-argument constructor and until setX or setY is called.
 */
package ixmetec.chronicbrowser;

class FloatPoint {
	private float x;
	private float y;
	private boolean empty=true;
	
	public FloatPoint(){
		x=(float)0.0;
		y=(float)0.0;
	}
	public FloatPoint(float ix, float iy){
		x=ix;
		y=iy;
		empty=false;
	}
	public boolean isEmpty(){
		return empty;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
		empty=false;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
		empty=false;
	}
	@Override
	public String toString() {
		return "FloatPoint{" +
				"x=" + x +
				", y=" + y +
				", empty=" + empty +
				'}';
	}
}
