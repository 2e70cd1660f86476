/*
 * A window listener that disposes its MainFrame when the user closes that window; it handles no
 * other window events.
 */
package neat.system.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainFrameCloser extends WindowAdapter
{
    private final MainFrame frame;

    public void windowClosing(final WindowEvent event)
    {
        this.frame.dispose();
    }

    MainFrameCloser(final MainFrame frame)
    {
        super();
        this.frame = frame;
    }
}
