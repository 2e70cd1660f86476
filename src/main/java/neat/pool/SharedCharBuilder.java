/*
 * Gives CharBuilder a second pool of its own. obtainShared and obtainSharedFrom take instances
 * from pool13 and run CharBuilder's init or initWith on them, so they start with at least 16 free
 * characters. delete is overridden so each instance returns to pool13, not to CharBuilder's pool.
 * All building behaviour comes from CharBuilder.
 */
package neat.pool;

import neat.system.ManagedPool;

/**
 * A {@link CharBuilder} drawn from its own pool.
 */
public class SharedCharBuilder extends CharBuilder {
    public static SharedCharBuilder obtainShared() {
        // init reserves 16 characters and keeps a larger array left by earlier use.
        SharedCharBuilder self = (SharedCharBuilder)(pool13.acquireInstance());
        self.init();
        return self;
    }
    public static SharedCharBuilder obtainSharedFrom(String pre) {
        SharedCharBuilder self = (SharedCharBuilder)(pool13.acquireInstance());
        // Reserves pre.length() + 16 characters, then appends pre. A null pre fails on
        // pre.length() before anything is appended.
        self.initWith(pre);
        return self;
    }
    public void delete() {
        // Without this override, CharBuilder.delete would release the instance into CharBuilder's
        // pool, and a later obtain there would cast it as a plain CharBuilder.
        pool13.releaseInstance(this);
    }
    // pooled type, resolved by name and cached
    private static ManagedPool pool13 = new ManagedPool(
        SharedCharBuilder.class
    );
    private static Class type;
    /**
     * Converts a missing class into NoClassDefFoundError while keeping the message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    // decodes an obfuscated literal by XOR with a repeating five-char key
    private static String xorDecode2(String a) {
        char[] ca = a.toCharArray();
        int len = ca.length;
        int i = 0;
        boolean checkEnd = len != 1;
        for (;;) {
            if (checkEnd) {
                if (i >= len) {
                    return new String(ca);
                }
                checkEnd = false;
                continue;
            }
            char[] ta2 = ca;
            int at = i;
            for (;;) {
                char c = ta2[at];
                int key;
                switch (i % 5) {
                    case 0: key = '+'; break;
                    case 1: key = 'r'; break;
                    case 2: key = '\b'; break;
                    case 3: key = 'H'; break;
                    default: key = 'm'; break;
                }
                ta2[at] = (char)(c ^ key);
                ++ i;
                if (len != 0) {
                    checkEnd = true;
                    break;
                }
                ta2 = ca;
                at = len;
            }
        }
    }
}
