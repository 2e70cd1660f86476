package app;

/**
 * A map of tiles that can be tested for open tiles and is told when it is hovered or clicked.
 */
public interface TileMap {

    /**
     * Determine if a certain tile is open.
     *
     * @param tx The tile x index of the tile to test.
     *
     * @param ty The tile y index of the tile to test.
     *
     * @return {@code True} if the tile is open, {@code false} otherwise.
     */
    boolean isOpen(int tx, int ty);


    /**
     * Take action when the pointer hovers over an open tile.
     */
    void onHover();


    /**
     * Take action when an open tile is clicked.
     */
    void onClick();

} // TileMap interface.
