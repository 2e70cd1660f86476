package neat.system.graphics;

import neat.system.graphics.renderer.DirtyRegion;

public interface Paintable{

	/**
	 * Marks the element's area in the dirty region.
	 */	
	public void markArea(DirtyRegion region);
}
