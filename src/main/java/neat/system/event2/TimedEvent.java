/*
 * Base for pooled, reference-counted events with a timestamp and a class-wide logging flag.
 */
package neat.system.event2;

import neat.system.event3.ReferenceCounted;

public abstract class TimedEvent extends ReferenceCounted
{
   public long timestamp;
   public static boolean logging;
}
