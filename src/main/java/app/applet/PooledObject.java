/*
 * An abstract base for pooled scene entities: each has an owning SceneController and a level read
 * from its context node. attachContext requires an ObjectDescriptor and copies its level. recycle
 * clears the owner, so a pooled instance does not keep its old controller. Subclasses implement
 * delete to return themselves to their own pool.
 */
package app.applet;

import app.scene.Entity;
import app.scene.node.SceneNode;

import app.applet.data.ObjectDescriptor;

public abstract class PooledObject extends Entity {
    /**
     * Zero until attachContext copies the descriptor's level.
     */
    private int level;
    protected SceneController owner = null;
    public static boolean logging;

    public int getLevel() {
        return level;
    }

    /**
     * Package-private, so only classes in this package can bind an owner.
     */
    void setOwner(SceneController owner) {
        this.owner = owner;
    }

    protected void attachContext(SceneNode node) {
        super.attachContext(node);
        // Any other node type throws, with the node appended to the message; subclasses call this
        // before their own narrower checks.
        if (!(node instanceof ObjectDescriptor)) {
            throw new RuntimeException(decode("") + node);
        } else {
            ObjectDescriptor descriptor = (ObjectDescriptor) node;
            this.level = descriptor.level;
        }
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
        super.recycle();
        // Cleared after the superclass recycle; subclasses that still need the owner must use it
        // before calling this.
        this.owner = null;
    }

    public abstract void delete();

    // Decodes an obfuscated string literal.
    private static String decode(String text) {
        // Each char is XORed with one of five constants chosen by index modulo 5; empty input
        // returns empty.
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
                        key = 33;
                        break;
                    case 1:
                        key = 7;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 105;
                        break;
                    default:
                        key = 54;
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
