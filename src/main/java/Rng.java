import java.util.Random;

/** Uniform random integers over a closed range. */
final class Rng {

	private static final Random rnd = new Random();

	/** A value from lo to hi, both included. */
	static int range(int lo, int hi) {
		// hi must not be below lo. Dropping the sign of the remainder keeps the result within
		// lo..hi.
		return lo + Math.abs(rnd.nextInt() % (hi - lo + 1));
	}
}
