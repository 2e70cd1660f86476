/*
 * An abstract `SpringBody` that passes `reuse` and `recycle` straight through and leaves `delete`
 * to subclasses.
 */
package app;

public abstract class ReusableBody extends SpringBody {

	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		super.recycle();
	}

	public abstract void delete();

}
