/*
 * Callback with one method for an animation being deleted and one for it being recycled.
 */
package neat.binding;

public interface Listener
{

 void onDeleted (Animation animation);

 void onRecycled (Animation animation);

}
