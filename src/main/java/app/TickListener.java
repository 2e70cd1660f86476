package app;

/**
 * The interface of components that are told when time has passed.
 */
public interface TickListener {

    /**
     * Signal that time has passed.
     *
     * @param delta The time that passed.
     */
    void onTick(final int delta);

} // TickListener interface.
