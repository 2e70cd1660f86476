package neat.system.graphics;

/**
 * A sound whose bytes are played as a stream.
 */
public interface StreamSource extends Renderable{
}
