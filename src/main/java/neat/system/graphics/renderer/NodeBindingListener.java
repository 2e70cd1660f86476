/*
 * Links an Element to the SpriteNode it currently holds and reacts to that node's frame events. A
 * commit from the node makes the element refresh. A release deactivates the element and clears its
 * node link. Both callbacks first check that the event comes from the node the element holds, and
 * any other node makes them throw.
 */
package neat.system.graphics.renderer;

class NodeBindingListener implements FrameListener {
    /**
     * Element whose serial identifies this listener and whose node every event is checked against.
     */
    private final Element owner;

    @Override
    public int serial() {
        return this.owner.serial;
    }

    @Override
    public void commit(SpriteNode node) {
        if (Element.getNode(this.owner) != node)
            throw new RuntimeException(decodeText(""));
        this.owner.refresh();
    }

    @Override
    public void release(SpriteNode node) {
        if (Element.getNode(this.owner) != node)
            throw new RuntimeException(decodeText(""));
        // Deactivates the element before its node link is cleared.
        this.owner.setActive(false);
        Element.setNode(this.owner, null);
    }

    NodeBindingListener(Element e) {
        this.owner = e;
    }

    // XOR-decodes an obfuscated string literal with a five-value rolling key.
    private static String decodeText(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        // A one-character input skips the first end check and goes straight to the XOR step; any
        // other length checks the end first.
        boolean checkEnd = length != 1;

        while (true) {
            if (checkEnd) {
                if (index >= length) {
                    return new String(chars);
                }
                checkEnd = false;
                continue;
            }
            char[] target = chars;
            int position = index;

            while (true) {
                char c = target[position];
                int key;
                // The key is picked by position mod 5, e.g. index 7 gives 7 % 5 = 2 and so key 78.
                switch (index % 5) {
                    case 0:
                        key = 107;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 37;
                        break;
                    default:
                        key = 36;
                        break;
                }

                target[position] = (char) (c ^ key);
                ++index;
                // After each character, control returns to the outer loop's end check, so each
                // character is changed once.
                if (length != 0) {
                    checkEnd = true;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }
}
