package app;

/**
 * The entity made from the overlay node of a LevelController (LevelController.getOverlay()).
 */
public interface OverlayView {
}
