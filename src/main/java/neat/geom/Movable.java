/*
 * Declares no methods; types mark themselves movable by implementing it.
 */
package neat.geom;

public interface Movable {
}
