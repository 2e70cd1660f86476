/*
 * Converts floats to ints by flooring, and rounds by flooring after adding one half.
 */
package neat.pool;

public class FloatMath {

	public static final int floor(float f) {
		// A cast truncates toward zero, so negative non-integers step down one: -2.5 casts to -2,
		// giving -3.
		return (f>=0 || f==(int)f)?((int)f):(((int)f)-1);
	}

	public static final int round(float f) {
		// Halves round upward: 2.5 gives 3, and -2.5 gives floor(-2.0), which is -2.
		return floor(f+0.5f);
	}
}
