/*
 * Each callback receives the SpriteNode concerned, and serial returns an int that the implementer
 * supplies.
 */
package neat.system.graphics.renderer;

/**
 * Told by a SpriteNode when its content was shown anew (commit) and when it is taken away (release).
 */
interface FrameListener {
    int serial();

    void commit(SpriteNode node);

    void release(SpriteNode node);
}
