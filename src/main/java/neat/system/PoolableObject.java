package neat.system;

public interface PoolableObject extends Releasable {

	/// Returns this object to its pool.
	public void delete();

	/// Invoked by the pool when the object is handed out.
	public void reuse();

	/// Invoked by the pool when the object is returned to it.
	public void recycle();
	
}
