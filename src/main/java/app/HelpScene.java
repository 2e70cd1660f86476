package app;

import app.applet.ProfiledScreen;
import app.applet.SceneController;
import neat.system.ComponentBase;
import neat.system.ManagedPool;
import neat.system.event2.EndEvent;

/**
 * A HelpScene is the screen that shows help messages.
 */
public class HelpScene extends ProfiledScreen {
    /** The pool that can be used by other objects in this class to retrieve instances. */
    private static ManagedPool pool = new ManagedPool(HelpScene.class);

    /** The class of the pooled instances, resolved once. */
    private static Class poolClass;


    /**
     * Create the scene controller used by this screen.
     *
     * @return The scene controller.
     */
    @Override
    protected SceneController createWorker() {
        return PoolItem.obtain();
    } // createWorker.


    /**
     * Receive an event.
     *
     * @param event The received event.
     */
    @Override
    public void receiveEvent(EndEvent event) {
        super.receiveEvent(event);
    } // receiveEvent.


    /**
     * Retrieve a HelpScene from the pool and initialize it.
     *
     * @param owner The component that owns this screen.
     *
     * @return An initialized Screen.
     */
    @SuppressWarnings("all")
    public static HelpScene obtain(final ComponentBase owner) {
        HelpScene screen = (HelpScene) pool.acquireInstance();
        screen.attachTo(owner, ProfiledScreen.lock);
        return screen;
    } // obtain.


    /**
     * Return this object to the pool that it belonged to.
     */
    @Override
    public void delete() {
        pool.releaseInstance(this);
    } // delete.


    /**
     * Initialize the screen when it is obtained from its pool.
     */
    @Override
    public void reuse() {
        super.reuse();
    } // reuse.


    /**
     * Clean up the screen before it is returned to its pool.
     */
    @Override
    public void recycle() {
        super.recycle();
    } // recycle.


    /**
     * Retrieve a Class object by name.
     *
     * @param name The class to find.
     *
     * @return The requested class object.
     *
     * @throws NoClassDefFoundError If the class could not be found.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    } // classForName.


    /**
     * Decode an obfuscated string.
     *
     * @param encoded The obfuscated string.
     *
     * @return The decoded string.
     */
    private static String decodeString(String encoded) {
        char[] result = encoded.toCharArray();
        int length = result.length;
        int index = 0;

        // Each character is XORed with a key that repeats every five characters.
        while (index < length) {
            switch (index % 5) {
                case 0:
                    result[index] ^= 35;
                    break;
                case 1:
                    result[index] ^= 111;
                    break;
                case 2:
                    result[index] ^= 78;
                    break;
                case 3:
                    result[index] ^= 31;
                    break;
                default:
                    result[index] ^= 104;
                    break;
            }
            ++index;
        }
        return new String(result);
    } // decodeString.

} // HelpScene class.
