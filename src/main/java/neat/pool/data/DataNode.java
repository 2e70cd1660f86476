package neat.pool.data;

/**
 * A node built by {@link neat.binding.AnimationLoader}: every {@link neat.binding.Animation} is one.
 */
public interface DataNode
{
}
