/*
 * Marker interface that makes implementers Serializable; it declares no methods.
 */
package neat.system;

import java.io.Serializable;

public interface Persistable extends Serializable {
}
