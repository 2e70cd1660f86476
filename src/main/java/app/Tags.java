package app;

import neat.pool.PooledString;

/**
 * Tags shared by map objects.
 */
public interface Tags {
    // Interface members.
    /** The tag common to all fruits. */
    PooledString fruitsTag = PooledString.of("#fruits");

    /** The tag of map border blockers. */
    PooledString mapBorderBlockerTag = PooledString.of("mapBorderBlocker" + fruitsTag.toString());

    /** The tag of the tester cube used for cube dropping. */
    PooledString cubeDropTag = PooledString.of("testerCubeForCubeDropping" + fruitsTag.toString());
} // Tags interface.
