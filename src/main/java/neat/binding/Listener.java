package neat.binding;

public interface Listener
{

 void onAdded (Animation animation);

 void onRemoved (Animation animation);

}
