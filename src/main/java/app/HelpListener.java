package app;

/**
 * A listener for events of a help script.
 */
public interface HelpListener {

    /**
     * Signal an event.
     *
     * @param owner The entity related to the event.
     */
    void onEvent(GridEntity owner);


    /**
     * Signal that the current run is done.
     */
    void onDone();

} // HelpListener interface.
