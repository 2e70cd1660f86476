/*
 * Writer that appends every written character range to the owning error frame's log area, so text
 * printed through it shows up there. Each write goes straight to the area, so flush has nothing to
 * do, and close only calls flush.
 */
package neat.system.gui;

import java.io.Writer;

 class BuilderWriter extends Writer
{
	private final ErrorFrame owner;

	//----------------------------------------------------------------------------

	public void close()
	{
		flush();
	}

	//----------------------------------------------------------------------------

	public void flush()
	{
		;
	}

	//----------------------------------------------------------------------------

	public void write(char [] cbuf, int offset, int length)
	{
		// Only this three-argument write is overridden; Writer's other write methods route through
		// it.
		owner.logArea.append(new String(cbuf, offset, length));
	}

	//----------------------------------------------------------------------------

	/* package */ BuilderWriter(ErrorFrame OWNER)
	{
		owner = OWNER;
	}
}
