/*
 * A window listener that disposes its ErrorFrame when the user closes that window; it handles no
 * other window events.
 */
package neat.system.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ErrorFrameCloser extends WindowAdapter
{
    private final ErrorFrame frame;

    public void windowClosing(final WindowEvent event)
    {
        this.frame.dispose();
    }

    ErrorFrameCloser(final ErrorFrame frame)
    {
        super();
        this.frame = frame;
    }
}
