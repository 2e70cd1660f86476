package app;

import neat.geom.Coordinates;

public interface FrameHandler {

    /**
     * Apply a new frame number, position and scale.
     *
     * @param frame The index of the frame.
     *
     * @param position The position of the owner.
     *
     * @param scale The scale of the owner.
     */
    void handleFrame(int frame, Coordinates position, float scale);

} // FrameHandler interface.
