package ixmetec.chronicbrowser;

/**
 * A view of the map: the centre in map units and the scale.
 */
public class MapPosition {

	private int x;
	private int y;
	private float scale;

	public MapPosition(int x, int y, float scale) {
		this.x = x;
		this.y = y;
		this.scale = scale;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public float getScale() {
		return scale;
	}
}
