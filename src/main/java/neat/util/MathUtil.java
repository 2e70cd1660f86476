/*
 * Rounds a float to an int by delegating to FloatMath.round.
 */
package neat.util;

import neat.pool.FloatMath;

public class MathUtil {

	public static int round(float f) {
		return FloatMath.round(f);
	}
}
