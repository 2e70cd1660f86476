/*
 * Maps tags to components in a pooled hash map, refuses duplicate tags, and drives activation and
 * priority-ordered deletion of all registered components. Tables come from a ManagedPool: reuse
 * takes a fresh map when a table is handed out, and recycle prunes any remaining components before
 * clearing the map. A table returns itself to the pool once its last entry is unregistered.
 */
package neat.system;

import neat.pool.Cursor;
import neat.pool.PooledHashMap;

// A registry of components keyed by their tags.

class RefTable implements PoolableObject {
	private static ManagedPool pool = new ManagedPool(RefTable.class);

	private PooledHashMap table;

	void register(ComponentBase component, Object tag) {
		// Throws if the tag is already present as a value or as a key; only otherwise is the pair
		// stored.
		if (table.containsValue(tag)) {
			throw new IllegalArgumentException(decode("") + component + decode("")
					+ tag + decode(""));
		} else if (table.containsKey(tag)) {
			throw new IllegalArgumentException(decode("") + tag
					+ decode(""));
		} else {
			table.put(tag, component);
		}
	}

	void unregister(Object item) {
		// A null from removeKey means the tag was not registered; removing the last entry sends
		// this table back to its pool.
		if (table.removeKey(item) == null) {
			throw new IllegalArgumentException(decode("") + item + decode(""));
		} else if (table.isEmpty()) {
			// recycle self on empty
			delete();
		}
	}

	ComponentBase lookup(Object key) {
		ComponentBase value = (ComponentBase) table.get(key);
		if (value != null) {
			return value;
		} else {
			throw new IllegalArgumentException(decode("") + key + decode(""));
		}
	}

	void activateAll() {
		Cursor i = table.keyIterator();
		while (i.hasNext()) {
			ComponentBase component = lookup(i.next());
			component.activate();
		}
		i.delete();
	}

	void prune() {
		// delete components in order of descending priority
		int cPriority;
		// Each pass finds the highest priority above zero, then deletes every component at or
		// above it; when no priority exceeds zero, the pass deletes everything and the loop stops.
		// Example: priorities 2, 1 and 0 take three passes, deleting the 2, then the 1, then the
		// 0.
		do {
			// discern highest priority component
			cPriority = 0;

			Cursor i = table.keyIterator();
			while (i.hasNext()) {
				ComponentBase component = lookup(i.next());
				if (component.getPriority() > cPriority) {
					cPriority = component.getPriority();
				}
			}
			i.delete();

			i = table.keyIterator();
			while (i.hasNext()) {
				ComponentBase component = lookup(i.next());
				if (component.getPriority() >= cPriority || cPriority == 0) {
					component.delete();
					// Deleting a component can change the table, so the cursor resyncs before
					// moving on.
					if(i.hasChanged()) i.resync();
				}
			}
			i.delete();
		} while (cPriority != 0 && table.size() != 0);

		table.deleteAllEntries();
	}

	// pooling
	public static RefTable obtain() {
		return (RefTable) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		table = PooledHashMap.obtain();
	}

	public void recycle() {
		prune();
		table.clearTable();
	}
	
	private static Class poolClass;
	static Class loadClass(String name) {
	  try {
		return Class.forName(name);
	  } catch (ClassNotFoundException e) {
		throw new NoClassDefFoundError(e.getMessage());
	  }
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
	        case 0: key = 103; break;
	        case 1: key = 27; break;
	        case 2: key = 87; break;
	        case 3: key = 121; break;
	        default: key = 51; break;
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
