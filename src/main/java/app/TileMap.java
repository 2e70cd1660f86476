package app;

/**
 * A map of tiles that can be tested for open tiles and is told when it is loaded or unloaded.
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
     * Take action on a newly loaded map.
     */
    void onLoad();


    /**
     * Take action on a map that is unloaded.
     */
    void onUnload();

} // TileMap interface.
