package neat.system.event;

import java.awt.Component;
import java.net.URL;
import java.util.EventListener;

import neat.pool.PooledString;

/**
 * A browser page that generates events and listens for them, which
 * keeps a specific Java applet running inside it.
 */
public interface AppletHost {

    /**
     * Registers the specified event listener for applet-related
     * callbacks in the event model.
     */
    public void addListener(EventListener listener);

    /**
     * Unregisters the specified event listener for applet-related
     * callbacks in the event model.
     */
    public void removeListener(EventListener listener);

    /**
     * Obtains the component that implements graphics.
     */
    public Component getComponent();

    /**
     * Obtains the component that implements page services.
     */
    public PageHost getAppletService();

    /**
     * Returns the URL from which the applet was loaded.
     */
    public URL getRootURL();

    /**
     * Obtains the relative root path of the current document.
     */
    public PooledString getRootPath();

}
