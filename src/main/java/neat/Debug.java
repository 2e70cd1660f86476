/*
 * Single static slot through which engine code shares one TimedWriter log.
 */
package neat;

import neat.system.debug.TimedWriter;

/// The engine's debug log; null while no log is set.

public class Debug {

	public static TimedWriter log = null;

}
