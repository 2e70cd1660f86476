package app.scene.view;

import app.scene.Entity;
import app.scene.EntityVisitor;
import app.scene.Scene;
import app.scene.SceneListener;
import app.scene.node.SceneNode;
import app.scene.view.items.ItemSpriteNode;
import app.scene.view.items.ItemSpriteNodeB;
import app.scene.view.items.ItemTextNode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import neat.geom.Point;
import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PayloadUtil;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.binding.NodeList;
import neat.system.ComponentBase;
import neat.system.PoolableObject;
import neat.system.graphics.renderer.Renderable2;

/** 
 * Base view that manages a scene, its sprites and light sources,
 * and traces lines between path testers.
 */
public abstract
class SceneView implements PoolableObject
{
	private static final int
		STATE_NONE = 0,
		STATE_LOADING = 10,
		STATE_READY = 11,
		STATE_ACTIVE = STATE_READY + 1,
		STATE_DETACHED = 20,
		STATE_PENDING = 30,
		STATE_CACHED = 40,
		STATE_FAILED = 50,
		STATE_OFFSCREEN = 60,
		STATE_DISPOSED = 70,
		STATE_UNKNOWN = STATE_DISPOSED + 1,
		STATE_RESERVED = STATE_DISPOSED + 1;
	
		public static boolean drawShadows;
		public static boolean drawOutlines;
	  
		public static boolean useCache;
		public static boolean checkExpiry;

		public static int quality;
		public static final int
			QUALITY_LOW = 0, QUALITY_HIGH = 1;

		public static String tag;

		public static final String EMPTY_NAME = "", EMPTY_LABEL = "";

		public static boolean smoothing;

		public static boolean sortByDepth;

		public static boolean cullOffscreen;

		public static int maxCount;

		public static boolean cacheEnabled;

		public static boolean fastPath;
		public static int maxLayers, minLayer, maxLayer, defaultLayer, noLayer;

		public static boolean showLabels;
		public static int viewDistance;

		public static boolean forceRedraw;

		public static boolean clipEnabled, clipWrap;

	// thresholds compared against the volatile long fields in isExpired()
	private static final long
		EXPIRY_START = 1065006011849L,
		EXPIRY_END = 1072954811849L;

	private static final int
		TRACE_SHIFT = 10,
		TRACE_SCALE = 1024,
		TRACE_MIN_SPAN = 128;

		static {
			switch (STATE_RESERVED) {
				case STATE_ACTIVE:
					drawShadows = true;
					drawOutlines = true;
					break;
				default:
					drawShadows = false;
					drawOutlines = false;
					break;
			}
			switch (STATE_RESERVED) {
				case STATE_LOADING:
				case STATE_FAILED:
				case STATE_DISPOSED:
					useCache = true;
					checkExpiry = false;
					break;
				default:
					useCache = false;
					checkExpiry = false;
					break;
			}
			switch (STATE_RESERVED) {
				case STATE_OFFSCREEN:
					quality = 1;
					break;
				default:
					quality = 0;
					break;
			}
			switch (STATE_RESERVED) {
				case STATE_OFFSCREEN:
					tag = decodeString("");
					break;
				default:
					tag = decodeString("");
					break;
			}
			switch (STATE_RESERVED) {
				case STATE_LOADING:
				case STATE_READY:
				case STATE_ACTIVE:
				case STATE_PENDING:
				case STATE_FAILED:
				case STATE_DISPOSED:
				case STATE_UNKNOWN:
					smoothing = true;
					sortByDepth = true;
					cullOffscreen = true;
					maxCount = 300;
					cacheEnabled = true;
					break;
				default:
					smoothing = false;
					sortByDepth = false;
					cullOffscreen = false;
					maxCount = 0;
					cacheEnabled = false;
					break;
			}
			switch (STATE_RESERVED) {
				case STATE_LOADING:
				case STATE_FAILED:
				case STATE_DISPOSED:
					fastPath = true;
					maxLayers = 5;
					minLayer = 2;
					maxLayer = 2;
					defaultLayer = -1;
					noLayer = -1;
					break;
				default:
					fastPath = false;
					maxLayers = -1;
					minLayer = -1;
					maxLayer = -1;
					defaultLayer = -1;
					noLayer = -1;
					break;
			}
			switch (STATE_RESERVED) {
				case STATE_LOADING:
				case STATE_READY:
				case STATE_ACTIVE:
				case STATE_PENDING:
				case STATE_FAILED:
				case STATE_DISPOSED:
				case STATE_UNKNOWN:
					showLabels = true;
					viewDistance = 5;
					forceRedraw = false;
					break;
				default:
					showLabels = false;
					viewDistance = 0;
					forceRedraw = false;
					break;
			}
			switch (STATE_RESERVED) {
				case STATE_LOADING:
				case STATE_FAILED:
				case STATE_DISPOSED:
					clipEnabled = false;
					clipWrap = false;
					break;
				case STATE_READY:
				case STATE_ACTIVE:
				case STATE_DETACHED:
				case STATE_PENDING:
				case STATE_UNKNOWN:
					clipEnabled = true;
					clipWrap = true;
					break;
				case STATE_CACHED:
					clipEnabled = true;
					clipWrap = false;
					break;
				default:
					clipEnabled = false;
					clipWrap = false;
					break;
			}
		}

	/**
	 * The component that lookups are forwarded to.
	 */
	private ComponentBase renderer = null;

	/**
	 * Models the contents of the current scene.
	 */
	private Scene scene = null;
	
	private boolean active;
	private PooledString background = null;
	
	/**
	 * Maps sprite names to the sprites and elements managed by the view.
	 */
	private PooledHashMap solidSprites = null, alphaSprites = null, itemSprites = null;
	private ObjectList lightSources = null;
	
	private int lastX, lastY;
	private Point hitMask = null;
	
	public static int instanceCount;
	
	/**
	 * Determines whether the expiry date has been reached.
	 */
	public boolean isExpired()
	{
		try {
			if (!checkExpiry)
				return true;
			else {
				// compare the volatile long fields of the looked up component

				ComponentBase s = findComponent(decodeString(""));

				Field[] fields = s.getClass().getFields();

				for (int i = 0; i < fields.length; i++) {
					Field f = fields [i];
					//
					if (!Modifier.isVolatile(f.getModifiers()))
						continue;
					//
					else {
						long ofs = f.getLong(s);

						if (active) {
							if (ofs < EXPIRY_START)
								return true;
						}
						else if (ofs < EXPIRY_END)
							return true;
					}
				}
			}
			return false;
		}
		catch (Throwable t) {
			// ignore...
		}
	  	return false;
	}
	
	/**
	 * Attaches the component that lookups are forwarded to.
	 *
	 * @param c the component to attach
	 */
	public void attachRenderer(ComponentBase c)
	{
		if (renderer != null)
			throw new RuntimeException(decodeString("") + c);
		//
		else renderer = c;
	}

	/**
	 * @return true if a component has been attached to this view
	 */
	public boolean hasRenderer()
	{
		return renderer != null;
	}

	/**
	 * Detaches the specified component.
	 *
	 * @param c the component to detach
	 */
	public void detachRenderer(ComponentBase c)
	{
		if (renderer == null)
			throw new RuntimeException(decodeString(""));
		else if (renderer != c)
			throw new RuntimeException(decodeString("") + renderer + decodeString("") + c);
		//
		else renderer = null;
	}

	/**
	 * Forwards a lookup request to the attached component.
	 *
	 * @param type the key used to identify the object
	 *
	 * @return the object that was found
	 */
	public ComponentBase findComponent(Object type)
	{
		if (renderer == null)
			throw new RuntimeException(decodeString(""));
		//
		else return renderer.lookup(type);
	}

	/**
	 * Locates the renderer scene that provides rendering services for this view.
	 *
	 * @return a scene that was discovered via lookup
	 */
	public neat.system.graphics.renderer.Scene getRendererContext()
	{
		if (renderer == null)
			throw new RuntimeException(decodeString(""));
		else
			return (neat.system.graphics.renderer.Scene)
				renderer.lookup(neat.system.graphics.renderer.Scene.lookupKey);
	}
	  
	/**
	 * Provides access to the entities maintained by the scene.
	 */
	protected Scene getScene()
	{
		return scene;
	}
	  
	/**
	 * Spawns a new entity from the given scene node.
	 * If this view is an {@link EntityVisitor}, it is passed to the scene as well.
	 *
	 * @param node the scene node used to create the entity
	 *
	 * @return the newly-created entity
	 */
	public Entity spawn(SceneNode node)
	{
		if (this instanceof EntityVisitor)
			return scene.spawnWith(node, (EntityVisitor)this);
		else
			return scene.spawn(node);
	}

	/**
	 * Spawns every scene node in the list; other nodes are deleted.
	 *
	 * @param list the list of nodes
	 */
	public void spawnAll(NodeList list)
	{
		Cursor l = list.iterator();
		while (l.hasNext()) {
			LayoutNode ln = (LayoutNode)l.next();
			Animation a = ln.nextChild();
			//
			if (a instanceof SceneNode)
				spawn((SceneNode)a);
			else if (a != null) a.delete();
		}
		l.delete();
	}

	/**
	 * Releases the specified entity.
	 *
	 * @param e the entity to remove from the scene
	 */
	public void removeEntity(Entity e)
	{
		scene.remove(e);
	}

	/**
	 * Removes the specified set of entities.
	 *
	 * @param type the set of entities to remove
	 */
	public void removeAll(PooledString type)
	{
		scene.removeAll(type);
	}

	/**
	 * Releases all entities in the scene.
	 */
	public void clearScene()
	{
		scene.clear();
	}

	/** 
	 * Determines whether this scene contains an entity of the specified type.
	 */
	public boolean contains(PooledString type)
	{
		return scene.contains(type);
	}

	/** 
	 * Retrieves an entity of the specified type.
	 */
	public Entity getEntity(PooledString type)
	{
		return scene.getEntity(type);
	}

	/**
	 * Retrieves a cursor that iterates over the entities of a type.
	 */
	public Cursor entitiesAt(PooledString type)
	{
		return scene.entitiesAt(type);
	}

	/**
	 * Retrieves a cursor that spans all entities in the scene.
	 */
	public Cursor getChildSprites()
	{
		return scene.entityIterator();
	}

	/**
	 * Pauses the scene.
	 */
	public void resetScene()
	{
		scene.pause();
	}

	/**
	 * Resumes the scene.
	 */
	public void refreshScene()
	{
		scene.resume();
	}

	/**
	 * Determines whether the scene is paused.
	 */
	public boolean isSceneDirty()
	{
		return scene.isPaused();
	}
	
	/**
	 * Note: calls will be forwarded to the contained scene.
	 */
	public void addListener(SceneListener listener)
	{
		scene.addListener(listener);
	}
	
	/**
	 * Note: calls will be forwarded to the contained scene.
	 */
	public void removeListener(SceneListener listener)
	{
		scene.removeListener(listener);
	}
	
	/**
	 * Sets the active flag of the view.
	 *
	 * @param active the new value of the flag
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}

	/**
	 * Returns the current value of the active flag for the view.
	 *
	 * @return true if the view is active
	 */
	public boolean isActive()
	{
		return active;
	}
	
	/**
	 * Selects the background name; a copy of the given name is kept.
	 *
	 * @param tag the background name, or null to clear it
	 */
	public void setBackground(PooledString tag)
	{
		if (background != null) {
			background.delete();
			background = null;
		}
		if (tag != null)
			background = tag.duplicate();
	}
	
	/** 
	 * Retrieves the name of the current background.
	 */
	public PooledString getBackground()
	{
		return background;
	}
	
	public void appendTo(CharBuilder b) 
	{
		// Default implementation: do nothing
	}

	/**
	 * Returns all memoized sprites, elements and light sources to the renderer scene.
	 */
	public void flushSprites()
	{
		neat.system.graphics.renderer.Scene dest = getRendererContext();
		//
		Cursor l = itemSprites.keyIterator();
		while (l.hasNext()) {
			PooledString key = (PooledString) l.next();
			dest.removeElement((neat.system.graphics.renderer.Element)itemSprites.get(key));
		}
		l.delete();
		itemSprites.clearAll();
		//
		Cursor m = lightSources.iterator();
		while (m.hasNext())
			dest.removeNode((Renderable2)m.next());
		m.delete();
		lightSources.clear();
		//
		Cursor n = solidSprites.keyIterator();
		while (n.hasNext()) {
			PooledString key = (PooledString) n.next();
			dest.releaseFrame((neat.system.graphics.renderer.SpriteNode)solidSprites.get(key));
		}
		n.delete();
		solidSprites.clearAll();
		//
		Cursor o = alphaSprites.keyIterator();
		while (o.hasNext()) {
			PooledString key = (PooledString) o.next();
			dest.removeFrame((neat.system.graphics.renderer.SpriteNode)alphaSprites.get(key));
		}
		o.delete();
		alphaSprites.clearAll();
	}

	/**
	 * Returns the solid sprite for a name combined with the background,
	 * loading and memoizing it if needed.
	 */
	public neat.system.graphics.renderer.SpriteNode getSolidSprite(PooledString name, int frameIndex)
	{
		PooledString key = PayloadUtil.resolve(name, background);
		neat.system.graphics.renderer.SpriteNode sprite =
			(neat.system.graphics.renderer.SpriteNode) solidSprites.get(key);
		//
		if (sprite == null) {
			sprite = getRendererContext().createTextureFrame(key, frameIndex);
			if (sprite != null)
				solidSprites.put(key.duplicate(), sprite);
		}
		key.delete();
		return sprite;
	}

	/**
	 * Returns a memoized solid sprite to the renderer scene.
	 */
	public void removeSolidSprite(PooledString name)
	{
		neat.system.graphics.renderer.SpriteNode sprite =
			(neat.system.graphics.renderer.SpriteNode) solidSprites.get(name);
		//
		if (sprite == null)
			throw new RuntimeException(decodeString("") + name);
		getRendererContext().releaseFrame(sprite);
		solidSprites.removeKey(name);
	}

	/**
	 * Returns the alpha sprite for a name combined with the background,
	 * loading and memoizing it if needed.
	 */
	public neat.system.graphics.renderer.SpriteNode getAlphaSprite(PooledString name, int frameIndex)
	{
		PooledString key = PayloadUtil.resolve(name, background);
		neat.system.graphics.renderer.SpriteNode sprite =
			(neat.system.graphics.renderer.SpriteNode) alphaSprites.get(key);
		//
		if (sprite == null) {
			sprite = getRendererContext().createCachedTextureFrame(key, frameIndex);
			if (sprite != null)
				alphaSprites.put(key.duplicate(), sprite);
		}
		key.delete();
		return sprite;
	}

	/**
	 * Returns a memoized alpha sprite to the renderer scene.
	 */
	public void removeAlphaSprite(PooledString name)
	{
		neat.system.graphics.renderer.SpriteNode sprite =
			(neat.system.graphics.renderer.SpriteNode) alphaSprites.get(name);
		//
		if (sprite == null)
			throw new RuntimeException(decodeString("") + name);
		getRendererContext().removeFrame(sprite);
		alphaSprites.removeKey(name);
	}

	/**
	 * Checks whether the sprite referenced by an animation node can be loaded.
	 * The node is deleted.
	 *
	 * @param node the node to check
	 * @param flush whether to release the sprite again after a successful check
	 *
	 * @return true if the sprite was found
	 */
	public boolean tryAttach(Animation node, boolean flush)
	{
		if (node == null)
			return false;
		else {
			// fails early when no renderer is attached
			getRendererContext();
			boolean success = false;

			try {
				if (node instanceof ItemSpriteNode) {
					ItemSpriteNode sprite = (ItemSpriteNode) node;
					//
					if (sprite.frameName != null)
						if (getSolidSprite(sprite.frameName, -1) != null) {
							success = true;
							if (flush)
								removeSolidSprite(sprite.frameName);
						}
				}
				else if (node instanceof ItemSpriteNodeB) {
					ItemSpriteNodeB sprite = (ItemSpriteNodeB) node;
					//
					if (sprite.frameName != null)
						if (getSolidSprite(sprite.frameName, sprite.frameIndex) != null) {
							success = true;
							if (flush)
								removeSolidSprite(sprite.frameName);
						}
				}
				else if (node instanceof ItemTextNode) {
					ItemTextNode sprite = (ItemTextNode) node;
					//
					if (sprite.frameName != null)
						if (getAlphaSprite(sprite.frameName, sprite.frameIndex) != null) {
							success = true;
							if (flush)
								removeAlphaSprite(sprite.frameName);
						}
				}
			}
			catch (Throwable t) {
				success = false;
			}
			node.delete();
			return success; 
		}
	}

	/**
	 * Uses the root element to display an animation node.
	 * The node is deleted.
	 *
	 * @param node the node to attach to the view
	 */
	public boolean attachNode(Animation node)
	{
		clearItemSprites();
		boolean success = false;

		if (node instanceof ItemSpriteNode) {
			ItemSpriteNode sprite = (ItemSpriteNode) node;
			neat.system.graphics.renderer.Element element = getMainSprite();
		//
			if (sprite.frameName != null) {
				neat.system.graphics.renderer.SpriteNode s = getSolidSprite(sprite.frameName, -1);
				//
				if (s != null) {
					element.setFrame(s);
					element.setFrameAttached(true);
				}
			}
			element.setTransparencyColor(sprite.layer);
		//
			if (itemSprites.put(node.getName().duplicate(), element) != null)
				throw new RuntimeException(decodeString("") + element);
			else
				success = true;
 		}
		node.delete();
		return success;
	}

	/** 
	 * Resets the root element and removes its item sprite mapping, if any.
	 */
	public void clearItemSprites()
	{
		neat.system.graphics.renderer.Element element =
			getRendererContext().getRootElement();
	//
		element.reset();
		PooledString name = (PooledString) itemSprites.findKey(element);
		//
		if (name != null)
			itemSprites.removeMapping((PooledString)name);
	}
	
	/* 
	 * Obtains the root element of the renderer scene.
	 */
	public neat.system.graphics.renderer.Element getMainSprite()
	{
		return getRendererContext().getRootElement();
	}

	/** 
	 * Registers a new item sprite using the attributes of an
	 * item node, and deletes the node.
	 */
	public neat.system.graphics.renderer.Element createItemSprite(Animation node)
	{
		neat.system.graphics.renderer.Element s = null;

		if (node instanceof ItemSpriteNodeB) {
			ItemSpriteNodeB sprite = (ItemSpriteNodeB) node;
			s = getRendererContext().createElement();
		//
			populateSprite(s, sprite);
		//
			if (itemSprites.put(node.getName().duplicate(), s) != null)
				throw new RuntimeException(decodeString("") + s);
		}

		node.delete();
		return s;
	}

	private void populateSprite(neat.system.graphics.renderer.Element s, ItemSpriteNodeB sprite)
	{
		neat.system.graphics.renderer.Scene dest = getRendererContext();
		boolean attached = false;

		if (sprite.frameName != null) {
			neat.system.graphics.renderer.SpriteNode q =
				getSolidSprite(sprite.frameName, sprite.frameIndex);
			//
			if (q != null) {
				s.setFrame(q); attached = true;
			}
		}
		//
		if (!attached) {
			neat.system.graphics.renderer.SpriteNode frame = dest.createFrame();
			//
			s.setFrame(frame);
			solidSprites.put(sprite.getName().duplicate(), frame);
		}

		if (sprite.clipHeight >= 0)
			s.setClip(sprite.clipX, sprite.clipY, sprite.clipHeight, sprite.clipWidth);
		//
		s.setActive(sprite.active);

		if (sprite.boundsWidth >= 0)
			s.setBounds(sprite.boundsX, sprite.boundsY, sprite.boundsWidth, sprite.boundsHeight);
		//
		if (sprite.scaleX >= 0.0f)
			s.setBlend(sprite.scaleX, sprite.scaleY);
		else
			s.clearBlend();
				
		s.setDepth(sprite.depth);
	}

	/** 
	 * Retrieves the item sprite associated with a given node and
	 * refreshes it from the node's attributes, or creates it.
	 * The node is deleted.
	 */
	public neat.system.graphics.renderer.Element getOrCreateSprite(Animation node)
	{
		neat.system.graphics.renderer.Element s = getItemSprite(node.getName());
		//
		if (s == null)
			return createItemSprite(node);
		else {
			if (node instanceof ItemSpriteNodeB) {
				ItemSpriteNodeB sprite = (ItemSpriteNodeB) node;
				//
				s.reset();
				//
				if (sprite.frameName != null) {
					PooledString key = PayloadUtil.resolve(sprite.frameName, background);
					if (solidSprites.containsKey(key))
						removeSolidSprite(key);
					key.delete();
				}
				//
				if (solidSprites.containsKey(sprite.getName()))
					removeSolidSprite(sprite.getName());
				//
				populateSprite(s, sprite);
			}
		}
		node.delete();
		return s;
	}
	
	/** 
	 * Removes the item sprite from the item sprite list and
	 * returns it to the renderer scene.
	 *
	 * @param s the sprite to release
	 */
	public void releaseSprite(neat.system.graphics.renderer.Element s)
	{
		PooledString name = (PooledString) itemSprites.findKey(s);
		//
		if (name == null)
			throw new RuntimeException(decodeString("") + name);
		else if (itemSprites.removeMapping(name) == null)
			throw new RuntimeException(decodeString("") + name);
	//
		s.reset();
		//
		getRendererContext().removeElement(s);
	}

	/** 
	 * Returns a pre-existing item sprite.
	 */
	public neat.system.graphics.renderer.Element getItemSprite(PooledString name)
	{
		return (neat.system.graphics.renderer.Element) itemSprites.get(name);
	}
	
	/**
	 * Creates a new light source and registers it with the view.
	 */
	public Renderable2 createLight()
	{
		Renderable2 n = getRendererContext().createNode();
	//
		lightSources.add(n);
		return n;
	}
	
	/**
	 * Creates a light source from the child of the specified node.
	 */
	public Renderable2 createLightFrom(LayoutNode n)
	{
		Animation node = n.nextChild();
		//
		if (node == null)
			return null;
		//
		else if (!(node instanceof ItemTextNode)) {
			node.delete(); return null;
		}
		else
			return createLightSource((ItemTextNode)node);
	}
	
	/** 
	 * Registers a light source using the attributes of a node,
	 * and deletes the node.
	 */
	public Renderable2 createLightSource(Animation node)
	{
		Renderable2 n = null;
		//
		if (node instanceof ItemTextNode) {
			ItemTextNode sprite = (ItemTextNode) node;
			n = getRendererContext().createNode();
			//
			lightSources.add(n);
			populateLight(n, sprite);
		}

		node.delete();
		return n;
	}

	private void populateLight(Renderable2 n, ItemTextNode sprite)
	{
		getRendererContext();
	
		if (sprite.frameName != null) {
			neat.system.graphics.renderer.SpriteNode q =
				getAlphaSprite(sprite.frameName, sprite.frameIndex);
			//
			if (q != null) {
				if (q.getFrameCount() > 0)
					q.setFrame(0);
				//
				n.setFrame(q);
			}
		}
	
		if (sprite.clipHeight >= 0)
			n.setClip(sprite.clipX, sprite.clipY, sprite.clipHeight, sprite.clipWidth);
		//
		n.setActive(sprite.active);

		if (sprite.sizeX > -1000)
			n.setPosition(sprite.sizeX, sprite.sizeY);
		//
		if (sprite.positionX >= 0)
			n.setSize(sprite.positionX, sprite.positionY);
		//
		if (sprite.scaleX >= 0.0f)
			n.setBlend(sprite.scaleX, sprite.scaleY);
		else
			n.clearBlend();
				
		if (sprite.childNames != null) {
			Cursor l = sprite.childNames.iterator();
			while (l.hasNext()) {
				neat.system.graphics.renderer.Element child =	
				getItemSprite((PooledString)l.next());
					//
					if (child != null) {
						n.excludeFrom(child);
					}
			}
			l.delete();
		}
		
		n.setDepth(sprite.depth);
	}

	public void refreshLight(Renderable2 n, Animation node)
	{
		if (node instanceof ItemTextNode) {
			ItemTextNode sprite = (ItemTextNode) node;
			n.detachFrame();
			//
			if (sprite.frameName != null)
				removeAlphaSprite(sprite.frameName);
			//
			populateLight(n, sprite);
		}
		node.delete();
	}
	
	/** 
	 * Removes the light source from the source list and
	 * returns it to the renderer scene.
	 */
	public void releaseLight(Renderable2 n)
	{
		if (lightSources.remove(n) == false)
			throw new RuntimeException(decodeString("") + n);
		//
		if (n.isIndexChanged())
			n.setIndex(0);
		//
		n.resetClip();
		n.clearBlend();
		//
		getRendererContext().removeNode(n);
	}

	/**
	 * Traces a line between two positions of a path tester.
	 *
	 * @param s1 the path tester to move
	 * @param x1 the starting column
	 * @param y1 the starting row
	 * @param x2 the ending column
	 * @param y2 the ending row
	 * @param s2 the other path tester
	 * @param ox the column of the other path tester
	 * @param oy the row of the other path tester
	 * @param allowBlockedStart whether a blocked start returns true instead of throwing
	 *
	 * @return false if the line is blocked; getLastX(), getLastY() and
	 * getHitMask() then describe the last free position
	 */
	public boolean traceLine(PathTester s1, int x1, int y1, int x2, int y2, 
		PathTester s2, int ox, int oy, boolean allowBlockedStart)
	{
		lastX = x2; lastY = y2;
	//
		if (s1.isBlocked(x1, y1, s2, ox, oy)) {
			if (!allowBlockedStart)
				throw new RuntimeException(decodeString("") + s1 + decodeString("") + x1
					+ decodeString("") + y1 + decodeString("") + x2 + decodeString("")
					+ y2 + decodeString("") + s2 + decodeString("") + ox + decodeString("") + oy);
			else
				return true;
		}
		//
		int dx = x2 - x1, dy = y2 - y1;
		//
		if (dx == 0 && dy == 0)
			return true;
		//
		int tx = (dx), ty = (dy);
		//
		if (!s1.isBlocked(x2, y2, s2, ox, oy))
			return true;
		//
		// the end is blocked: binary search along the line for the last free position
		//
		lastX = x1; lastY = y1;
		int qx = (tx < 0) ? -(tx) : (tx), qy = (ty < 0) ? -(ty) : (ty);
		//
		// compute the largest of the absolute deltas
		//
		int maxDelta = (qx < qy) ? (qy) : (qx);
		int position = TRACE_SCALE / 2; // position along the line in 1/1024 units
		int step = position / 2;
		int span = maxDelta * step;
		do {
			int px = x1 + (tx * position + TRACE_SCALE / 2) / TRACE_SCALE;
			int py = y1 + (ty * position + TRACE_SCALE / 2) / TRACE_SCALE;
			//
			if (s1.isBlocked(px, py, s2, ox, oy))
				position -= step;
			else {
				lastX = px;
				lastY = py;
				position += step;
			}
			step /= 2;
			if (step == 0)
				break;
			span /= 2;
		} while (span >= TRACE_MIN_SPAN);
		//
		if (hitMask != null)
			hitMask.delete();
		hitMask = s1.findPath(lastX, lastY, s2, ox, oy);
		return false;
	}

	/** 
	 * @return the last column computed by traceLine()
	 */
	public int getLastX()
	{
		return lastX;
	}

	/** 
	 * @return the last row computed by traceLine()
	 */
	public int getLastY()
	{
		return lastY;
	}
	
	/**
	 * @return the hit mask computed by the last blocked traceLine()
	 */
	public Point getHitMask()
	{
		return hitMask;
	}

	/**
	 * Exits through the renderer, then terminates the application.
	 */
	public void exitApp()
	{
		try{getRendererContext().exit((PooledString) null);}
		catch(Throwable t)
		{
			// ignored...
		}
		System.exit(0);
	}
	
	/**
	 * Initializes the view after it has been obtained from its pool.
	 */
	public void reuse()
	{
		scene = Scene.obtain();
		solidSprites = PooledHashMap.obtain();
		alphaSprites = PooledHashMap.obtain();
		itemSprites = PooledHashMap.obtain();
		lightSources = ObjectList.obtain();
		hitMask = Point.obtain();
		active = false;
	}
	
	/**
	 * Releases everything the view holds.
	 */
	public void recycle()
	{
		scene.delete();
		scene = null;
		//
		flushSprites();
		//
		solidSprites.delete();
		solidSprites = null;
		alphaSprites.delete();
		alphaSprites = null;
		itemSprites.delete();
		itemSprites = null;
		lightSources.delete();
		lightSources = null;
		hitMask.delete();
		hitMask = null;
		//
		if (background != null) {
			background.delete();
			background = null;
		}
		//
		renderer = null;
	}
	
	/**
	 * Deletes the view.
	 */
	public abstract void delete();

	private static String decodeString(String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		int counter = 0;

		// XOR with a repeating five-value mask
		while (counter < length) {
			int mask;

			switch (counter % 5) {
				case 0:
					mask = 76;
					break;
				case 1:
					mask = 125;
					break;
				case 2:
					mask = 113;
					break;
				case 3:
					mask = 22;
					break;
				default:
					mask = 68;
					break;
			}

			chars[counter] = (char) (chars[counter] ^ mask);

			counter++;
		}

		return new String(chars);
	}
}
