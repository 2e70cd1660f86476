/*
 * Abstract level element adding one interval count, which reuse resets to 0 after the parent
 * reset.
 */
package app.blast.data;

/**
 * Data of the items that spread line blasts: the frames between two steps.
 */
public abstract class SpreadData extends AbstractLevelElement {

	public int interval;

	/**
	 * Resets this object's state for reuse.
	 */
	public void reuse() {
		super.reuse();
		interval = 0;
	}

}
