/*
 * An AWT frame that shows log text and exception stack traces in a read-only text area. The
 * constructor shows the frame and registers a WindowCloseListener for the controller. It then adds
 * a 40-row by 70-column black-on-white text area, packs the window and places it near the screen
 * corner. appendText and appendException both end each entry with a newline. showSummary appends
 * one more line and selects everything.
 */
package app.applet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;

import neat.pool.PayloadUtil;

class LogWindow extends Frame {
    /**
     * Passed to the WindowCloseListener; a null controller throws only after the frame is already
     * shown.
     */
    private final EngineApplet controller;
    private TextArea textArea;

    public void appendText(String text) {
        this.textArea.append(text);
        this.textArea.append("\n");
    }

    public void appendException(Throwable error) {
        // PayloadUtil turns the throwable into stack-trace text, which is appended like any other
        // entry.
        String text = PayloadUtil.stackTrace(error);
        this.textArea.append(text);
        this.textArea.append("\n");
    }

    public void showSummary() {
        this.appendText(decode(""));
        // Selects the whole log after the closing line is added.
        this.textArea.selectAll();
    }

    public LogWindow(EngineApplet controller) {
        super(decode(""));
        this.controller = controller;
        this.textArea = null;
        this.setResizable(true);
        this.setLayout(new BorderLayout());
        // The frame is shown before the text area exists; pack below then sizes it around the
        // area.
        super.show();
        EngineApplet owner = this.controller;
        if (owner == null) {
            // Throwing null raises a NullPointerException.
            throw null;
        } else {
            this.addWindowListener(new WindowCloseListener(owner));
            this.textArea = new TextArea(40, 70);
            this.textArea.setEditable(false);
            this.textArea.setBackground(Color.white);
            this.textArea.setForeground(Color.black);
            // The decoded string serves as the BorderLayout constraint for the text area.
            this.add(this.textArea, decode(""));
            this.pack();
            this.setLocation(20, 20);
            this.appendText(decode(""));
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String text) {
        // Same per-char XOR scheme as the other decoders, with its own five constants.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int check;
        if (length == 1) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            if (check != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                check = 0;
                continue;
            }
            char[] buffer = chars;
            int position = index;
            while (true) {
                char current = buffer[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 45;
                        break;
                    case 1:
                        key = 26;
                        break;
                    case 2:
                        key = 90;
                        break;
                    case 3:
                        key = 57;
                        break;
                    default:
                        key = 23;
                        break;
                }
                buffer[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    check = 1;
                    break;
                }
                buffer = chars;
                position = length;
            }
        }
    }
}
