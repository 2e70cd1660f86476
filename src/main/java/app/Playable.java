package app;

import neat.pool.ObjectList;

/**
 * The interface of components that play a sequence of lines.
 */
public interface Playable {
    // Static constants.
    /** State value: idle. */
    int STATE_IDLE = 0;

    /** State value: running. */
    int STATE_RUNNING = 1;

    /** State value: none. */
    int STATE_NONE = -1;


    /**
     * Start playing.
     *
     * @param start The list that contains the lines.
     *
     * @param from The start index.
     *
     * @param keyChar An additional start flag.
     */
    void start(final ObjectList start, final int from, final boolean keyChar);


    /**
     * Get the current state.
     *
     * @return One of the {@code STATE_} values.
     */
    int getState();


    /**
     * Pause the playback.
     */
    void pause();


    /**
     * Find out whether the playback was finished.
     *
     * @return True if this handler doesn't process anything anymore, false otherwise.
     */
    boolean isDone();


    /**
     * Advance the playback.
     */
    void tick();

} // Playable interface.
