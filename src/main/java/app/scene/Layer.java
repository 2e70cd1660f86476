/*
 * Marker interface with no methods; implementing it only tags a type.
 */
package app.scene;

public interface Layer {
}
