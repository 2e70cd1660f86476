/*
 * Contract for a sink that a Recorder attaches to a numbered port, plus the state codes passed to
 * setState.
 */
package neat.system.gui;

 public interface EventSink
{
	public static final int STATE_idle=0;
	public static final int STATE_active=1;
	public static final int STATE_waiting=2;
	public static final int STATE_closed=3;

	void setState(int state);

	void onAttached(Recorder recorder, int port);
	void onDetached();
}
