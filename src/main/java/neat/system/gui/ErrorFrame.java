/*
 * A fixed-size window with one text area for error output, placed at a given screen position.
 * appendLine adds text straight to the area, while printError sends a stack trace through a
 * PrintWriter that wraps a BuilderWriter built on this frame. Closing the window disposes it
 * through ErrorFrameCloser.
 */
package neat.system.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.io.PrintWriter;

class ErrorFrame extends Frame
{
    TextArea logArea;

    PrintWriter logWriter;

    void appendLine(final String line)
    {
        this.logArea.append(line);
    }

    void printError(final Exception error)
    {
        error.printStackTrace(this.logWriter);
    }

    ErrorFrame(final MainFrame owner,
               final String title,
               final Color backgroundColor,
               final Color foregroundColor,
               final Font font,
               final int x,
               final int y,
               final int rows,
               final int columns)
    {
        super(title);

        this.owner = owner;

        this.setResizable(false);

        this.setLayout(new BorderLayout());

        // The frame is shown before its contents exist; the pack call further down then sizes it
        // to fit a text area of the given rows and columns.
        this.show();

        this.addWindowListener(new ErrorFrameCloser(this));

        Panel frame = new Panel();

        frame.setLayout(new BorderLayout());

        this.logArea = new TextArea(rows, columns);

        frame.add(this.logArea);

        this.add(frame);

        this.pack();

        // The position is set after pack so that pack's resizing does not move the window again.
        this.setLocation(x, y);

        this.logWriter = new PrintWriter(new BuilderWriter(this));
    }

    private final MainFrame owner;
}
