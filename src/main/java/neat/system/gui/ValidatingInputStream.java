/*
 * ObjectInputStream that sorts validation callbacks into five priority slots and runs them slot by
 * slot, from index 0 up, when the base class calls back after the object graph is read. The first
 * registration in a round registers this stream itself once with the base class. validateObject
 * swaps in empty slots and clears the flag, then runs and frees each saved list. close frees any
 * lists that were registered but never run.
 */
package neat.system.gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidObjectException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.io.ObjectInputValidation;
import java.io.StreamCorruptedException;

import neat.pool.Cursor;
import neat.pool.ObjectList;

public class ValidatingInputStream extends ObjectInputStream
	implements ObjectInputValidation
{
	public static final int SLOT_COUNT = 5;
	public static final int PRIORITY_FIRST = 0;
	public static final int PRIORITY_SECOND = 1;
	public static final int PRIORITY_THIRD = 2;

	private boolean registered = false;

	private ObjectList [] slots = new ObjectList[SLOT_COUNT];

	//----------------------------------------------------------------------------

	private void releaseSlots()
	{
		for (int t = 0; t < slots.length; t++)
		{
			if (slots[t] != null)
			{
				slots[t].delete();
				slots[t] = null;
			}
		}
	}

	//----------------------------------------------------------------------------

	public void registerValidation(ObjectInputValidation validation, int priority)
		throws NotActiveException, InvalidObjectException
	{
		// Priority must be 0 to 4; a value such as 5 or -1 is rejected with
		// InvalidObjectException, and nothing is registered.
		if ((priority >= 0) && (priority < slots.length))
		{
			if (!registered)
			{
				registered = true;
				// The base class only knows this stream, so the order among callbacks comes from
				// the slots, not from the priority passed to the base.
				super.registerValidation(this, 0);
			}

			if (slots[priority] == null)
				slots[priority] = ObjectList.obtain();

			slots[priority].add(validation);
		}
		else throw new InvalidObjectException
			(decodeString("") + priority + decodeString(""));
	}

	//----------------------------------------------------------------------------

	public void close() throws IOException
	{
		super.close();
		// Frees, after the base stream closes, any lists whose callbacks never ran.
		releaseSlots();
	}

	//----------------------------------------------------------------------------

	public void validateObject()
		throws InvalidObjectException
	{
		// Slots are swapped out and the flag cleared before any callback runs, so a callback that
		// registers again adds to the new slots, not to the lists being iterated.
		ObjectList [] copy = slots;
		registered = false;

		slots = new ObjectList[slots.length];

		for (int t = 0; t < copy.length; t++)
		{
			if (copy[t] != null)
			{
				Cursor lp = copy[t].iterator();

				while (lp.hasNext())
				{
					ObjectInputValidation validation
						= (ObjectInputValidation)lp.next();
					// An InvalidObjectException from a callback propagates to the base class and
					// ends this loop.
					validation.validateObject();
				}

				lp.delete();
				copy[t].delete();
				copy[t] = null;
			}
		}
	}

	//----------------------------------------------------------------------------

	public ValidatingInputStream(InputStream in)
		throws IOException, StreamCorruptedException
	{
		super(in);
	}

// XORs every character with a repeating five-value key
private static String decodeString(String arg)
{
	char r[] = arg.toCharArray();

	for (int u = 0; u < r.length; u++)
	{
		r[u] ^= u % 5 == 0 ? 79 : u % 5 == 1 ? 51 : u % 5 == 3 ? 11 : u % 5 == 2 ? 11 : 40;
	}

	return new String(r);
}

}
