package ixmetec.chronicbrowser;

/**
 * Stopwatch for the log: start, then stop gives the milliseconds in between.
 */
public class StopUhr {
	private long lStart = 0;

	public void start() {
		lStart = System.currentTimeMillis();
	}

	public int stop() {
		return (int) (System.currentTimeMillis() - lStart);
	}
}
