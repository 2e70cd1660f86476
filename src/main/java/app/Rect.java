package app;

/**
 * Marks the board items that show an overlay when the overlay option is on (see {@link GridEntity#onHover()}).
 */
public interface Rect {
} // Rect interface.
