package neat.pool.binding;

/**
 * What a static newShadow() gives out: every {@link neat.binding.Animation} is one.
 */
public interface Shadow
{
}
