package app.data;

import app.applet.data.ObjectDescriptor;

/**
 * Describes the overlay entity of a LevelController ({@link app.OverlayView}).
 */
public abstract class OverlayData extends ObjectDescriptor {
}
