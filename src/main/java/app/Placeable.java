package app;

import neat.pool.PooledString;

public interface Placeable {

    /**
     * Get the object's tag.
     *
     * @return The tag of the object.
     */
    PooledString getTag();


    /**
     * Get the x coordinate of the placeable.
     *
     * @return The horizontal position of the object.
     */
    int getX();


    /**
     * Get the y coordinate of the placeable.
     *
     * @return The vertical position of the object.
     */
    int getY();

} // Placeable interface.
