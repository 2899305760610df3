/**
 * A millisecond countdown: it runs from a value down to 0 while started and holds its value while
 * stopped. The game keeps two, the play timer and the round clock.
 */
public final class Timer {

	private long limit;
	private long value;
	private long anchor;
	private boolean running;

	public Timer(long ms) {
		limit = ms;
		value = ms;
	}

	void setDuration(long ms) {
		limit = ms;
	}

	/** Rewinds to the full duration and stops. */
	void reset() {
		value = limit;
		running = false;
	}

	void start() {
		// A second start keeps the first anchor, so time already run is not lost.
		if (!running) {
			anchor = System.currentTimeMillis();
			running = true;
		}
	}

	void pause() {
		// Elapsed time is folded into value before stopping, so remaining() stays fixed while
		// paused.
		value = remaining();
		running = false;
	}

	boolean isRunning() {
		return running;
	}

	/** The time left, never below 0. */
	long remaining() {
		if (!running) {
			return value;
		}
		long left = value - (System.currentTimeMillis() - anchor);
		return left > 0L ? left : 0L;
	}

	long limit() {
		return limit;
	}

	void setRemaining(long ms) {
		value = ms;
		// A running timer counts the new value down from now.
		anchor = System.currentTimeMillis();
		// Raising the limit keeps a later reset from cutting the time below ms.
		if (ms > limit) {
			limit = ms;
		}
	}

	/** Takes the time run since the last call into the stored value. */
	void update() {
		if (running) {
			value = remaining();
			// Re-anchoring after the fold keeps the same elapsed time from being subtracted twice.
			anchor = System.currentTimeMillis();
		}
	}
}
