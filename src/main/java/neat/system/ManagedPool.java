package neat.system;

import java.io.PrintStream;

import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;

// A pool that keeps released instances for reuse and registers itself in a
// global list of pools.

public class ManagedPool extends InstancePool {

	private static Object instances = new Object();

  // A list of all registered managed pools
  private static ObjectList pooledList = null;
  private static ObjectList reserveList = null;

	// Total in-use instance count from the last countInUse call.
	public static int instanceCount = 0;

	private static ManagedPool currentPool = null;

	public static final int DEFAULT_CAPACITY = 10;

	private int poolId;
	private String className;
	private Object[] slots;
	private String[] slotNames;

	private LineCapture sink;

	private PrintStream log;

	private int inUseCount;

	private Object[] freeObjects;

	private int freeCount;

	private int growStep;

	private static Class deferredPoolClass;

	/// Returns a released instance if one is available, else a new one.
	public Object acquireInstance() {
		Object instance;
		synchronized (this) {
			if (freeCount == 0) {
				instance = super.acquireInstance();
			} else {
				instance = freeObjects[--freeCount];
				freeObjects[freeCount] = null;
			}
			inUseCount++;
		}
		if (instance instanceof PoolableObject) {
			((PoolableObject) instance).reuse();
		}
		return instance;
	}

	/// Returns an instance to the free list for reuse.
	public void releaseInstance(Object instance) {
		if (instance instanceof PoolableObject) {
			((PoolableObject) instance).recycle();
		}
		synchronized (this) {
			inUseCount--;
			if (inUseCount < 0) {
				throw new RuntimeException(decode("") + instance);
			}
			if (freeCount >= freeObjects.length) {
				Object[] grown = new Object[freeObjects.length + growStep];
				System.arraycopy(freeObjects, 0, grown, 0, freeCount);
				freeObjects = grown;
			}
			freeObjects[freeCount++] = instance;
		}
	}

	public String getClassName() {
		return className;
	}

	public int getInUseCount() {
		return inUseCount;
	}

	public Object getSlot(int index) {
		return null;
	}

	public String getSlotName(int index) {
		return null;
	}

	private int registerInstance(ManagedPool pool, Class poolClass) {
		synchronized (instances) {
			if (pooledList == null) {
				// the first pool of this class is held back until the lists exist
				if (poolClass == ObjectList.class) {
					currentPool = pool;
					return -1;
				}

				pooledList = ObjectList.obtain();
				reserveList = ObjectList.obtain();

				if (currentPool != null) {
					registerInstance(currentPool, ObjectList.class);
					currentPool = null;
				}
			}

			int id = pooledList.size();
			pooledList.add(pool);

			return id;
		}
	}

	/// Find the managed pool for a given class type.
	public static ManagedPool findPool(Class type) {
		synchronized (instances) {
			return null;
		}
	}

	public static int countInUse() {
		synchronized (instances) {
			int inUse = 0;
			
			Cursor list = pooledList.iterator();
			while(list.hasNext()) {
				ManagedPool pool = (ManagedPool)list.next();
				inUse += pool.inUseCount;
			}
			list.delete();
			
			instanceCount = inUse;
			return inUse;
		}
	}

	public static int measureInUseBytes() {
		synchronized (instances) {
			int bytes = 0;
			
			Cursor list = pooledList.iterator();
			while(list.hasNext()) {
				ManagedPool pool = (ManagedPool)list.next();

				// add instance size
				bytes += (pool.inUseCount * pool.estimateInstanceSize());

				for (int index = 0; index < pool.slots.length; ++index) {
					Object object = pool.slots[index];
					if (object instanceof PooledString) {
						// assume 2 bytes per character
						bytes += 2 * ((PooledString)object).length();
					} else if (object instanceof CharBuilder) {
						bytes += 2 * ((CharBuilder)object).length();
					} else if (object instanceof ObjectList) {
						bytes += 4 * ((ObjectList)object).size();
					} else if (object instanceof PooledHashMap) {
						bytes += 4 * ((PooledHashMap)object).size();
					}
				}
			}
			list.delete();

			return bytes;
		}
	}

	public static int measureFreeBytes() {
		synchronized (instances) {
			int bytes = 0;
			
			Cursor list = pooledList.iterator();
			while (list.hasNext()) {
				ManagedPool pool = (ManagedPool)list.next();

				// add instance size
				bytes += (pool.freeCount * pool.estimateInstanceSize());

				for (int index = 0; index < pool.freeObjects.length; ++index) {
					Object object = pool.freeObjects[index];
					if (object instanceof PooledString) {
						// assume 2 bytes per character
						bytes += 2 * ((PooledString)object).length();
					} else if (object instanceof CharBuilder) {
						bytes += 2 * ((CharBuilder)object).length();
					} else if (object instanceof ObjectList) {
						bytes += 4 * ((ObjectList)object).size();
					} else if (object instanceof PooledHashMap) {
						bytes += 4 * ((PooledHashMap)object).size();
					}
				}
			}
			list.delete();

			return bytes;
		}
	}

	/// Returns the registered pools ordered by descending in-use count.
	public static ObjectList collectGarbageLists() {	
			reserveList.clear();
			
			Cursor list = pooledList.iterator();
			while(list.hasNext()) {
				ManagedPool pool = (ManagedPool)list.next();
				Cursor order = reserveList.iterator();
				while(true) {
					if(!order.hasNext()) {
						reserveList.add(pool);
						break;
					} else {
						ManagedPool op = (ManagedPool)order.next();
						if(op.inUseCount < pool.inUseCount) {
							reserveList.insert(order.index(), pool);
							break;
						}
					}
				}
				order.delete();
			}
			
			list.delete();
			
			return reserveList;
	}

	static Class loadClass(String name) {
	  try {
		return Class.forName(name);
	  } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	  }
	}
	
	/// Create a pool of instances. 
	///
	/// @param type The class of instances being managed.
	public ManagedPool(Class type) {
		this(type, DEFAULT_CAPACITY);
	}

	/// Create a pool of instances.
	///
	/// @param type The class of instances being managed.
	/// @param capacity The number of slots added whenever the free list grows.
	public ManagedPool(Class type, int capacity) {
		super(type);

		className = type.getName();
		poolId = registerInstance(this, type);

		// allocate free list
		freeObjects = new Object[0];

		// allocate slots registry
		slots = new Object[0];
		slotNames = new String[0];

		sink = new LineCapture(this);
		log = new PrintStream(sink);

		growStep = capacity;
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
					case 0: key = 98; break;
					case 1: key = 85; break;
					case 2: key = 36; break;
					case 3: key = 123; break;
					default: key = 41; break;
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
