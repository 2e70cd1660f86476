package neat.shadow;

import neat.pool.PooledString;

public interface NodeSource
{
	/**
	 * @param key Key of the shadow to be loaded.
	 * @return Page shadow that maps to specified key or <b>null</b> if not found.
	 */
	public PageShadow load(PooledString key);
}
