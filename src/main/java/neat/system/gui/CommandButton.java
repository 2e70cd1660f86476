/*
 * An AWT button that carries a command string as its action command and sends its mouse events to
 * the given listener; MainFrame queues that command when the button is released.
 */
package neat.system.gui;

import java.awt.Button;
import java.awt.Font;
import java.awt.event.MouseListener;

class CommandButton extends Button
{
    private final MainFrame owner;

    CommandButton(final MainFrame owner,
                  final String label,
                  final Font font,
                  final MouseListener listener,
                  final String command)
    {
        super(label);
        this.owner = owner;
        this.setFont(font);
        this.setActionCommand(command);
        this.addMouseListener(listener);
    }
}
