/*
 * Callbacks Scene calls on pause and resume, and on a spawn while paused.
 */
package app.scene;

public interface Pausable{
	void onPause();
	void onResume();
}
