/*
 * Bridges a sprite frame back to the Renderable2 that owns it. The owner registers one instance on
 * its frame; commit turns a frame change into an EVENT_FRAME dispatch, and release deactivates the
 * owner and drops the frame. Both callbacks first check that the frame passed in is still the
 * owner's current one and throw otherwise.
 */
package neat.system.graphics.renderer;

class RenderableListener implements FrameListener {
    private final Renderable2 owner;

    public void commit(SpriteNode frame) {
        if (Renderable2.frameOf(owner) != frame) throw new RuntimeException(decode(""));
        owner.dispatch(Scene.EVENT_FRAME);
    }

    public void release(SpriteNode frame) {
        if (Renderable2.frameOf(owner) != frame) throw new RuntimeException(decode(""));
        // Deactivate before clearing the frame, because setActive is a no-op once the frame is
        // null.
        owner.setActive(false);
        Renderable2.setFrameOf(owner, null);
    }

    public int serial() {
        return owner.serial;
    }

    RenderableListener(Renderable2 parent) {
        this.owner = parent;
    }

    // String literals are stored XOR-scrambled with a five-byte repeating key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 96;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 80;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
