package app;

import neat.pool.ObjectList;

/**
 * The interface of board pieces that the same-colour group fill collects.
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
     * Add this piece and its same-coloured neighbours to a group.
     *
     * @param start The list that collects the group.
     *
     * @param from The group's colour (0: any).
     *
     * @param keyChar True to skip pieces that are not on the ground.
     */
    void start(final ObjectList start, final int from, final boolean keyChar);


    /**
     * Get the current state.
     *
     * @return One of the {@code STATE_} values.
     */
    int getState();


    /**
     * Clear the mark that this piece is in the group.
     */
    void clearGroupMark();


    /**
     * Find out whether this piece is marked as in the group.
     *
     * @return True if it is, false otherwise.
     */
    boolean isInGroup();


    /**
     * Advance the playback.
     */
    void tick();

} // Playable interface.
