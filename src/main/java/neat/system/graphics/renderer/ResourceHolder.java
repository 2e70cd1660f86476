/*
 * Keeps one shared TimedWriter, opened in the static initialiser when the class is first
 * initialised. An IOException while opening becomes a RuntimeException, so class initialisation
 * fails instead of leaving the writer null.
 */
package neat.system.graphics.renderer;

import java.io.IOException;

import neat.system.debug.TimedWriter;

public class ResourceHolder
{
	/**
	 * Compile-time constant false, so any check on it elsewhere is fixed when that code is
	 * compiled.
	 */
	static final boolean ENABLED = false;
	/**
	 * Public and mutable, so any code can replace the writer opened below.
	 */
	public static TimedWriter resources;

	public ResourceHolder()
	{
		super();
	}

	// XOR-decodes an obfuscated string literal with a five-value rolling key.
	private static String decodeText(final String s)
	{
		final char[] charArray = s.toCharArray();
		final int length = charArray.length;
		int index = 0;
		boolean checkEnd = length != 1;
		while(true)
		{
			if(checkEnd)
			{
				if(index >= length)
				{
					return new String(charArray);
				}
				checkEnd = false;
				continue;
			}
			char[] array = charArray;
			int position = index;
			while(true)
			{
				char c = array[position];
				int key;
				switch(index % 5)
				{
					case 0:
					{
						key = 103;
						break;
					}
					case 1:
					{
						key = 44;
						break;
					}
					case 2:
					{
						key = 95;
						break;
					}
					case 3:
					{
						key = 114;
						break;
					}
					default:
					{
						key = 70;
						break;
					}
				}
				array[position] = (char)(c ^ key);
				++index;
				if(length != 0)
				{
					checkEnd = true;
					break;
				}
				array = charArray;
				position = length;
			}
		}
	}

	static
	{
		try
		{
			ResourceHolder.resources = TimedWriter.open(decodeText(""));
		}
		catch(IOException ex)
		{
			throw new RuntimeException(decodeText(""));
		}
	}
}
