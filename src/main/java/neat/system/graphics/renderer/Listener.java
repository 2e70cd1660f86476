/*
 * Element.dispatch calls updateElement while eventCode is set, so isEventCode can be read inside
 * it.
 */
package neat.system.graphics.renderer;

/**
 * Told by an Element whenever it changed.
 */
public interface Listener {
    void updateElement(Element element);
}
