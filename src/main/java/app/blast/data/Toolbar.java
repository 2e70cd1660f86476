/*
 * Pooled toolbar descriptor owning three Vector headers and twenty-five PooledString cells, all
 * null until assigned. Instances come from and return to a class-wide ManagedPool. reuse() only
 * runs the superclass reset. recycle() deletes and nulls every header and cell before
 * super.recycle(), so the superclass cleanup runs with these fields already cleared.
 */
package app.blast.data;

import app.ModeSwitchView;
import app.applet.data.ObjectDescriptor;
import app.scene.Entity;
import neat.pool.PooledString;
import neat.pool.binding.Shadow;
import neat.pool.binding.Vector;
import neat.system.ManagedPool;

public class Toolbar extends ObjectDescriptor {
	/**
	 * Returns ModeSwitchView.getInstance() on every call.
	 */
	public Entity getOwner() {
		return ModeSwitchView.getInstance();
	}

	/**
	 * Shared by every Toolbar; obtain(), newShadow() and release() all go through it.
	 */
	private static ManagedPool pool = new ManagedPool(Toolbar.class);

	public static Shadow newShadow() {
		return (Shadow) pool.acquireInstance();
	}

	public void release() {
		pool.releaseInstance(this);
	}

	public static Toolbar obtain() {
		return (Toolbar) pool.acquireInstance();
	}

	/**
	 * Header fields, deleted by recycle() before any cell.
	 */
	public Vector headerA = null;
	public Vector headerB = null;
	public Vector headerC = null;
	/**
	 * Cells are separate fields rather than an array, so adding a cell means adding both the field
	 * and its block in recycle().
	 */
	public PooledString cell01 = null;
	public PooledString cell02 = null;
	public PooledString cell03 = null;
	public PooledString cell04 = null;
	public PooledString cell05 = null;
	public PooledString cell06 = null;
	public PooledString cell07 = null;
	public PooledString cell08 = null;
	public PooledString cell09 = null;
	public PooledString cell10 = null;
	public PooledString cell11 = null;
	public PooledString cell12 = null;
	public PooledString cell13 = null;
	public PooledString cell14 = null;
	public PooledString cell15 = null;
	public PooledString cell16 = null;
	public PooledString cell17 = null;
	public PooledString cell18 = null;
	public PooledString cell19 = null;
	public PooledString cell20 = null;
	public PooledString cell21 = null;
	public PooledString cell22 = null;
	public PooledString cell23 = null;
	public PooledString cell24 = null;
	public PooledString cell25 = null;

	/**
	 * Nothing is reset here, so a reused toolbar starts with empty headers and cells only because
	 * recycle() nulled them.
	 */
	public void reuse() {
		super.reuse();
	}

	public void recycle() {
		if (headerA != null) {
			headerA.delete();
			headerA = null;
		}
		if (headerB != null) {
			headerB.delete();
			headerB = null;
		}
		if (headerC != null) {
			headerC.delete();
			headerC = null;
		}
		// Cells are released in numeric order after the headers, and a null cell is simply
		// skipped.
		if (cell01 != null) {
			cell01.delete();
			cell01 = null;
		}
		if (cell02 != null) {
			cell02.delete();
			cell02 = null;
		}
		if (cell03 != null) {
			cell03.delete();
			cell03 = null;
		}
		if (cell04 != null) {
			cell04.delete();
			cell04 = null;
		}
		if (cell05 != null) {
			cell05.delete();
			cell05 = null;
		}
		if (cell06 != null) {
			cell06.delete();
			cell06 = null;
		}
		if (cell07 != null) {
			cell07.delete();
			cell07 = null;
		}
		if (cell08 != null) {
			cell08.delete();
			cell08 = null;
		}
		if (cell09 != null) {
			cell09.delete();
			cell09 = null;
		}
		if (cell10 != null) {
			cell10.delete();
			cell10 = null;
		}
		if (cell11 != null) {
			cell11.delete();
			cell11 = null;
		}
		if (cell12 != null) {
			cell12.delete();
			cell12 = null;
		}
		if (cell13 != null) {
			cell13.delete();
			cell13 = null;
		}
		if (cell14 != null) {
			cell14.delete();
			cell14 = null;
		}
		if (cell15 != null) {
			cell15.delete();
			cell15 = null;
		}
		if (cell16 != null) {
			cell16.delete();
			cell16 = null;
		}
		if (cell17 != null) {
			cell17.delete();
			cell17 = null;
		}
		if (cell18 != null) {
			cell18.delete();
			cell18 = null;
		}
		if (cell19 != null) {
			cell19.delete();
			cell19 = null;
		}
		if (cell20 != null) {
			cell20.delete();
			cell20 = null;
		}
		if (cell21 != null) {
			cell21.delete();
			cell21 = null;
		}
		if (cell22 != null) {
			cell22.delete();
			cell22 = null;
		}
		if (cell23 != null) {
			cell23.delete();
			cell23 = null;
		}
		if (cell24 != null) {
			cell24.delete();
			cell24 = null;
		}
		if (cell25 != null) {
			cell25.delete();
			cell25 = null;
		}
		// Runs last, after every header and cell has been deleted and nulled.
		super.recycle();
	}

	/**
	 * Converts ClassNotFoundException into NoClassDefFoundError, keeping its message.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static Class classRef;
	// XOR-decodes the text with a repeating five-value key
	private static String decodeString(String text) {
		char[] buffer = text.toCharArray();
		int length = buffer.length;
		int i = 0;
		// Empty text returns at the first check; one-character text starts with the flag clear and
		// is processed immediately.
		int atBoundary = (length == 1 ? 0 : 1);
		char current;
		int value;

		while (true) {
			if (atBoundary != 0) {
				if (i >= length) {
					return new String(buffer);
				}
				atBoundary = 0;
				continue;
			}

			char[] target = buffer;
			int position = i;
			while (true) {
				current = target[position];

				// Remainder 4 falls to default, closing the five-value cycle.
				switch (i % 5) {
				case 0:
					value = 9;
					break;

				default:
					value = 48;
					break;

				case 1:
					value = 24;
					break;

				case 2:
					value = 63;
					break;

				case 3:
					value = 47;
				}

				target[position] = (char)(current ^ value);

				// One character per pass: i advances and the flag is set, so the outer check
				// returns after the last index.
				i += 1;

				if (length != 0) {
					atBoundary = 1;
					break;
				}
				target = buffer;
				position = length;
			}
		}
	}
}
