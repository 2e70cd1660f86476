/*
 * Supplies the factory hooks of EngineApplet: a text buffer built from decoded constants, the
 * title and an applet parameter, a HelpScene renderer for a given task, and an ActionStats log.
 */
package app;

import app.applet.EngineApplet;
import app.applet.FrameStats;
import app.applet.ProfiledScreen;
import neat.pool.CharBuilder;
import neat.pool.PooledString;
import neat.system.PooledTask;

public class BaseHandler extends EngineApplet {
	
	// XOR-decodes a string constant with a repeating five-value key
	private static String decodeString(String val)
	{
		// Each char is XORed with the key value for its position mod 5; position 7, for example,
		// uses 94, and since XOR undoes itself, applying the same key twice gives back the input.
		char retvalue[] = val.toCharArray();
		int len = retvalue.length;
		int j=0;
	    while (j < len)
	    {
    		int decodecharval;
			switch (j % 5)
			{
				case 0:
					decodecharval = 29;
					break;
				case 1:
					decodecharval = 96;
					break;
				case 2:
					decodecharval = 94;
					break;
				case 3:
					decodecharval = 50;
					break;
				default:
					decodecharval = 55;
					break;
			}
			retvalue[j] ^= decodecharval;
			j++;
	    }
		return new String(retvalue);
	}
	
    protected final PooledString createBuffer(boolean flag)
    {
        // Pieces go into a pooled builder in a fixed order, and asText turns the result into a
        // PooledString.
        CharBuilder credited = CharBuilder.obtain();
        credited.append(decodeString(""));
        credited.append(PoolItem.title);
        credited.append(decodeString(""));
        // A missing parameter, or one equal to a decoded constant, becomes empty text; the
        // resulting value is then appended twice.
        String via = getParameter(decodeString(""));
        if (via == null)
            via = "";
        else
        if (via.equals(decodeString("")))
            via = "";
        credited.append(decodeString(""));
        credited.append(via);
        credited.append(decodeString(""));
        credited.append(decodeString(""));
        credited.append(via);
        credited.append(decodeString(""));
        // The flag chooses between two pairs of constants, and PoolItem.mode 1 chooses the closing
        // piece.
        if (flag)
        {
            credited.append(decodeString(""));
            credited.append(decodeString(""));
        } else
        {
            credited.append(decodeString(""));
            credited.append(decodeString(""));
        }
        credited.append(decodeString(""));
        credited.append(decodeString(""));
        if (PoolItem.mode == 1)
            credited.append(decodeString(""));
        else
            credited.append(decodeString(""));
        return credited.asText();
    }

    protected final ProfiledScreen createRenderer(PooledTask parent)
    {
        // Each call hands out a pooled HelpScene bound to the given task, just as createLog hands
        // out a pooled ActionStats.
        return HelpScene.obtain(parent);
    }

    protected final FrameStats createLog()
    {
        return ActionStats.obtain();
    }
}
