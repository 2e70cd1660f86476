/*
 * Converts degrees to radians by delegating to Angle.toRadians.
 */
package neat.geom;

public class Angles {

	public static float toRadians(float deg) {
		return Angle.toRadians(deg);
	}
}
