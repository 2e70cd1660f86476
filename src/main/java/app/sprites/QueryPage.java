/*
 * Configures an EngineApplet by supplying three pieces: a text buffer built from constant
 * fragments plus one applet parameter, an EventRecord renderer bound to a task, and a pooled
 * FrameStats log. The buffer places the parameter twice, and uses an empty string in its place
 * when the parameter is missing or equals a decoded constant.
 */
package app.sprites;

import app.applet.EngineApplet;
import app.applet.FrameStats;
import app.applet.ProfiledScreen;

import neat.pool.CharBuilder;
import neat.pool.PooledString;
import neat.system.PooledTask;

public class QueryPage extends EngineApplet {
	protected final PooledString createBuffer(boolean enabled) {
		// Fragments are appended in a fixed order, so the layout of the result follows exactly
		// this sequence; moving an append changes the produced text.
		CharBuilder builder = CharBuilder.obtain();
		builder.append(decodeQuery(""));
		String s = this.getParameter(decodeQuery(""));
		// A missing parameter and one equal to the sentinel constant both become an empty string,
		// so neither insertion below ever appends null.
		if (s == null) {
			s = "";
		} else if (s.equals(decodeQuery(""))) {
			s = "";
		}
		builder.append(decodeQuery(""));
		builder.append(s);
		builder.append(decodeQuery(""));
		builder.append(decodeQuery(""));
		builder.append(s);
		builder.append(decodeQuery(""));
		builder.append(decodeQuery(""));
		// The flag only chooses which fragment goes in this one position; the rest of the text is
		// the same for both values.
		if (enabled) {
			builder.append(decodeQuery(""));
		} else {
			builder.append(decodeQuery(""));
		}
		builder.append(decodeQuery(""));
		builder.append(decodeQuery(""));
		builder.append(decodeQuery(""));
		return builder.asText();
	}

	protected final ProfiledScreen createRenderer(PooledTask task) {
		// Each call draws a record from the EventRecord pool and binds it to the given task.
		return EventRecord.obtain(task);
	}

	protected final FrameStats createLog() {
		return FrameStats.obtain();
	}

	// XORs each char with a key that repeats every five positions
	private static String decodeQuery(String s) {
		// Same cyclic XOR scheme as the other decoders, but with a key set of its own, so encoded
		// strings do not carry over between classes.
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;
		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 66;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 78;
					break;
				default:
					key = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}

		return new String(chars);
	}
}
