/*
 * On window close, marks the applet stopped under its lock, then calls finishWait, which disposes
 * the UI and exits or returns through awaitExit.
 */
package app.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowStopListener extends WindowAdapter {
    private final EngineApplet applet;

    public void windowClosing(WindowEvent event) {
        synchronized (EngineApplet.getLock(applet)) {
            EngineApplet.setStopped(applet, true);
        }
        EngineApplet.finishWait(applet);
    }

    WindowStopListener(EngineApplet applet) {
        this.applet = applet;
    }
}
