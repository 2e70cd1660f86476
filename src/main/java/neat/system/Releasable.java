/*
 * Declares delete plus constant flags; LOG_ENABLED simply mirrors STRICT_MODE, so both are false.
 */
package neat.system;

public interface Releasable extends Persistable {

	boolean TRACE_ENABLED = false;

	boolean PROFILE_ENABLED = false;

	boolean STRICT_MODE = false;

	boolean LOG_ENABLED = STRICT_MODE;

	boolean POOLING_ENABLED = true;

	void delete();

}
