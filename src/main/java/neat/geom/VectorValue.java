package neat.geom;

/** A 2D vector that is only read. */
public interface VectorValue extends Coordinates {
}
