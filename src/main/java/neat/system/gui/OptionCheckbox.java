/*
 * An AWT checkbox with an initial state and a font that sends item changes to the given listener;
 * MainFrame queues its label as a command.
 */
package neat.system.gui;

import java.awt.Checkbox;
import java.awt.Font;
import java.awt.event.ItemListener;

class OptionCheckbox extends Checkbox
{
    private final MainFrame owner;

    OptionCheckbox(final MainFrame owner,
                   final String label,
                   final boolean state,
                   final Font font,
                   final ItemListener listener)
    {
        super(label, state);
        this.owner = owner;
        this.setFont(font);
        this.addItemListener(listener);
    }
}
