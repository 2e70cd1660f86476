/*
 * Wraps an AWT file dialog for the main frame's load and save actions. openLoad or openSave builds
 * a dialog and shows it just below the owner, prefilled with the directory and file name from the
 * last completed choice. If a SecurityException is thrown, no dialog is kept. complete does
 * nothing while the dialog is still visible. Once the dialog is closed, complete keeps the chosen
 * directory and name and hands them, with the save flag, to MainFrame.transferStateOf.
 */
package neat.system.gui;

import java.awt.FileDialog;
import java.awt.Frame;

 class FileChooser
{
	Frame frame;
	FileDialog dialog;
	String directory;
	String fileName;

	private final MainFrame owner;

	//----------------------------------------------------------------------------

	boolean isOpen()
	{
		// A dialog stays set from open until complete sees it closed, so this tells whether a
		// choice is still pending.
		return dialog != null;
	}

	//----------------------------------------------------------------------------

	private void showDialog()
	{
		if (dialog == null)
			return;

		if (directory != null)
			dialog.setDirectory(directory);

		if (fileName != null)
			dialog.setFile(fileName);

		// Aligns the dialog with the owner's left edge, 10 pixels below its bottom; for an owner
		// at y 100 that is 300 high, the dialog goes to y 410.
		dialog.setLocation(owner.getLocation().x, owner.getLocation().y+
				owner.getSize().height+10);
		dialog.show();
	}

	//----------------------------------------------------------------------------

	void openLoad()
	{
		try
		{
			dialog = new FileDialog(frame, decodeString(""),
				FileDialog.LOAD);
			showDialog();
		}
		catch (SecurityException ex)
		{
			dialog = null;
		}
	}

	//----------------------------------------------------------------------------

	void openSave()
	{
		try
		{
			dialog = new FileDialog(frame, decodeString(""),
				FileDialog.SAVE);
			showDialog();
		}
		catch (SecurityException ex)
		{
			dialog = null;
		}
	}

	//----------------------------------------------------------------------------

	void complete(Recorder recorder)
	{
		if (dialog == null)
			return;

		// A dialog that is still showing has no answer yet, so it is kept for a later call.
		if (dialog.isVisible())
			return;

		// getFile is null when the dialog was cancelled; the dialog is then dropped and nothing is
		// transferred.
		if (dialog.getFile() != null)
		{
			directory = dialog.getDirectory();
			fileName = dialog.getFile();

			boolean isSave = dialog.getMode() == FileDialog.SAVE;

			// Cleared before the transfer, so isOpen already reports false while transferStateOf
			// runs.
			dialog = null;
			MainFrame.transferStateOf(owner, recorder, directory, fileName, isSave);
		}
		else
		{
			dialog = null;
		}
	}

	//----------------------------------------------------------------------------

	/* package */ FileChooser(MainFrame OWNER, Frame frame)
	{
		owner = OWNER;

		dialog = null;
		directory = null;
		fileName = null;

		this.frame = frame;
	}

// XORs every character with a repeating five-value key
private static String decodeString(String arg)
{
	char r[] = arg.toCharArray();

	for (int u = 0; u < r.length; u++)
	{
		r[u] ^= u % 5 == 0 ? 27 : u % 5 == 1 ? 77 : u % 5 == 3 ? 12 : u % 5 == 2 ? 51 : 95;
	}

	return new String(r);
}

}
