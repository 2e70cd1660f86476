package neat.system;

public interface Copyable extends Cloneable {
	
	/// Provides a common interface to perform the clone() operation.
	public Object clone() throws CloneNotSupportedException;
}
