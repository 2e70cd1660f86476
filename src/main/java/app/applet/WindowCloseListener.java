/*
 * On window close, disposes the applet's error dialog and clears its reference, so the next
 * logError call builds a new LogWindow.
 */
package app.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener extends WindowAdapter {
    private final EngineApplet applet;

    public void windowClosing(WindowEvent event) {
        EngineApplet.getErrorDialog(applet).dispose();
        EngineApplet.setErrorDialog(applet, null);
    }

    WindowCloseListener(EngineApplet applet) {
        this.applet = applet;
    }
}
