package neat.system;

public class InstancePool {

	protected Class type;

	protected int estimatedSize;

	private int outstanding;

	public static boolean verbose = false;

	/// Attempt to estimate the instance size
	///
	/// Computes the change in free memory (in bytes) before and after creating
	/// several instances to estimate the size of each instance.
	public int estimateInstanceSize() {
		if (estimatedSize <= 0) {
			try {
				estimatedSize = 0;

				int delta = 0;

				Object[] samples = new Object[10];
				for (int ii = 0; ii < samples.length; ++ii) {
					long freeBefore = Runtime.getRuntime().freeMemory();
					samples[ii] = type.newInstance();

					// compute change in free memory in bytes
					long freeAfter = Runtime.getRuntime().freeMemory();

					// only count samples where free memory decreased
					if (freeBefore > freeAfter) {
						estimatedSize += (freeBefore - freeAfter);
						delta++;
					}
				}

				if (delta > 1) estimatedSize /= delta;
			} catch (Throwable oom) {
				estimatedSize = 0;
			}
		}
		return estimatedSize;
	}

	/// Creates a new instance of the managed type.
	public synchronized Object acquireInstance() {
		outstanding++;
		try {
			return type.newInstance();
		} catch (IllegalAccessException e) {
			throw new RuntimeException(decode("") + e.getMessage());
		} catch (InstantiationException e) {
			throw new RuntimeException(decode("") + e.getMessage());
		} catch (NoSuchMethodError e) {
			throw new RuntimeException(decode("") + e.getMessage());
		}
	}

	/// Marks an instance as returned to the pool.
	public synchronized void releaseInstance(Object instance) {
		outstanding--;
		if (outstanding < 0) { throw new RuntimeException(decode("") + instance); }
	}

	// Array allocation/deallocation.

	/// Returns an array from the pool that is at least the requested size.
	public char[] newCharArray(int size) {
		return new char[size];
	}

	/// Returns an array from the pool that is at least the requested size.
	public byte[] newByteArray(int size) {
		return new byte[size];
	}

	/// Returns an array from the pool that is at least the requested size.
	public int[] newIntArray(int size) {
		return new int[size];
	}
  
	/// Returns an array from the pool that is at least the requested size.
	public Object[] newObjectArray(int size) {
		return new Object[size];
	}
	
	/// Returns an array from the pool that is at least the requested size.
	public Object[][] newObjectMatrix(int size) {
		return new Object[size][];
	}

	/// Returns an array from the pool that is at least the requested size.
	public Class[] newClassArray(int size) {
		return new Class[size];
	}
	
	/// Receives a character array back from allocation.
	public void recycleCharArray(char[] array) {
	}

	/// Receives a byte array back from allocation.
	public void recycleByteArray(byte[] array) {
	}

	/// Receives an integer array back from allocation.
	public void recycleIntArray(int[] array) {
	}

	/// Receives an object array back from allocation.
	public void recycleObjectArray(Object[] array) {
	}

	// Other names callers use for the members above.

	public Object obtain() { return acquireInstance(); }
	public Object acquire() { return acquireInstance(); }
	public void release(Object instance) { releaseInstance(instance); }
	public Class[] acquireClassArray(int size) { return newClassArray(size); }
	public Object[] acquireObjectArray(int size) { return newObjectArray(size); }
	public Object[][] acquireObjectMatrix(int size) { return newObjectMatrix(size); }
	public Object[] allocateArray(int size) { return newObjectArray(size); }
	public void releaseCharArray(char[] array) { recycleCharArray(array); }
	public void releaseIntArray(int[] array) { recycleIntArray(array); }
	
	// Accessors.

	/// Return the type this pool is managing.
	public Class getType() {
		return type;
	}

	/// Create an instance pool to manage instances of a type.
	public InstancePool(Class definition) {
		type = definition;
		outstanding = 0;
		estimatedSize = 0;
	}

	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int length = chars.length;
		int index = 0;
		boolean checkDone = length != 1;
		while (true) {
			if (checkDone) {
				if (index >= length) return new String(chars);
				checkDone = false;
				continue;
			}
			char[] target = chars;
			int position = index;
			while (true) {
				char original = target[position];
				int key;
				switch (index % 5) {
					case 0: key = 127; break;
					case 1: key = 50; break;
					case 2: key = 13; break;
					case 3: key = 39; break;
					default: key = 96; break;
				}
				target[position] = (char) (original ^ key);
				index++;
				if (length != 0) {
					checkDone = true;
					break;
				}
				target = chars;
				position = length;
			}
		}
	}

}
