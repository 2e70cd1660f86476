package neat.system.graphics;

public interface Controllable{
	/**
	 * Called before changes to the render cycle are applied; releases the held resources.
	 */
	public void releaseResources();
	/**
	 * Called after the changes to the render cycle; recreates the resources.
	 */
	public void restoreResources();
}
