/*
 * Owns a poolable set of entities, indexed by name, and drives them. spawnWith links an entity
 * into the entity list, the name map and, for Layer entities, the layer list, then attaches its
 * node and notifies SceneListeners; remove undoes these and deletes the entity. advance steps
 * Stepped entities on each call, then runs zero or more fixed-rate passes over Preparable and
 * Dormant entities, while the dispatch methods route input events to listener entities. Pause
 * state gates Pausable entities throughout. The collections exist only between reuse and recycle.
 */
package app.scene;

import app.scene.node.SceneNode;

import neat.pool.Cursor;
import neat.pool.EmptyIterator;
import neat.pool.ObjectList;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.event.KeyDownEvent;
import neat.system.event.KeyUpEvent;
import neat.system.event.MouseDownEvent;
import neat.system.event.MouseDragEvent;
import neat.system.event.MouseMoveEvent;
import neat.system.event.MouseUpEvent;

public class Scene implements PoolableObject {
	private static Class cachedClass;
	private static ManagedPool pool = new ManagedPool(Scene.class);
	/**
	 * True only during the Dormant phase of a fixed-rate pass; spawn, remove and clear throw while
	 * it is set.
	 */
	private boolean updating;
	private ObjectList entities = null;
	// maps a name to a single Entity or to an ObjectList of entities sharing that name
	private PooledHashMap entityMap = null;
	/**
	 * Entities implementing Layer; key and pointer dispatch walk this list.
	 */
	private ObjectList layerEntities = null;
	private ObjectList listeners = null;
	/**
	 * Time carried between advance calls toward the next fixed-rate pass.
	 */
	private int accumulator;
	/**
	 * Fixed pass length; zero or less means exactly one pass per advance.
	 */
	private int interval;
	/**
	 * Non-dormant Dormant entities collected during a pass; emptied after each pass and by reset.
	 */
	private ObjectList deferred = null;
	private boolean paused;
	
	public Entity spawn(SceneNode node){ return spawnWith(node, null); }
	
	public Entity spawnWith(SceneNode node, EntityVisitor visitor){
		if(updating) throw new RuntimeException(decodeString(""));
		// Handle first, then name: the same choice attachContext makes, so getNode later finds
		// this mapping.
		PooledString name = node.handle;
		if(name == null) name = node.getName();
		if(name == null) throw new RuntimeException(new StringBuffer(decodeString("")).append(node).toString());
		
		Entity entity = node.getOwner();
		// The first entity under a name is stored bare; a second converts the value to an
		// ObjectList, so A then B gives [A, B].
		Object value = entityMap.get(name);
		if(value == null) entityMap.put(name.duplicate(), entity);
		else if(value instanceof ObjectList) ((ObjectList)value).add(entity);
		else{
			entityMap.removeMapping(name);
			ObjectList list = ObjectList.obtain();
			list.add(value);
			list.add(entity);
			entityMap.put(name.duplicate(), list);
		}
		
		entities.add(entity);
		if(entity instanceof Layer) layerEntities.add(entity);
		
		// onAdded throws if the entity already has a scene; the visitor runs before attachContext,
		// so it sees the entity without its context or key.
		entity.onAdded(this);
		if(visitor != null) visitor.visitEntity(entity);
		entity.attachContext(node);
		// Listeners hear of the entity before its own onAttached runs.
		notifyAdded(entity);
		
		entity.onAttached();
		// A spawn during a pause gets onPause, so it matches the entities paused earlier.
		if(paused && entity instanceof Pausable) ((Pausable)entity).onPause();
		
		return entity;
	}
	
	public void remove(Entity oldEntity){
		if(updating) throw new RuntimeException(decodeString(""));
		// While the entity is being stepped, removal is postponed; advance calls remove again once
		// consumeRequest reports the request.
		if(oldEntity.isPending()){
			oldEntity.request();
			return;
		}
		PooledString name = oldEntity.getNode();
		// No key means attachContext never ran, so nothing is indexed under this entity.
		if(name == null) return;
		// Listeners run while the entity is still indexed and linked to this scene.
		notifyRemoved(oldEntity);
		Object value = entityMap.get(name);
		if(value == null) throw new RuntimeException(new StringBuffer(decodeString("")).append(oldEntity).toString());
		else if (value instanceof ObjectList) {
			// The ObjectList stays mapped even once emptied, which getEntity handles.
			if(!((ObjectList)value).remove(oldEntity)) throw new RuntimeException(new StringBuffer(decodeString("")).append(oldEntity).toString());
		}else if(value != oldEntity) throw new RuntimeException(new StringBuffer(decodeString("")).append(oldEntity).toString());
		else entityMap.removeMapping(name);
		
		entities.remove(oldEntity);
		if(oldEntity instanceof Layer) layerEntities.remove(oldEntity);
		// Clears the entity's scene link, throwing if it points to another Scene.
		oldEntity.onRemoved(this);
		
		oldEntity.onDetached();
		oldEntity.delete();
	}
	
	public void removeAll(PooledString name){
		Cursor cursor = entitiesAt(name);
		while(cursor.hasNext()) remove((Entity)cursor.next());
		cursor.delete();
	}
	
	public void clear(){
		if(updating) throw new RuntimeException(decodeString(""));
		
		Cursor i = entities.iterator();
		while(i.hasNext()) remove((Entity)i.next());
		i.delete();
		
		// Lists created for shared names belong to the map and are deleted here before its entries
		// are cleared.
		i = entityMap.keyIterator();
		while(i.hasNext()){
			PooledString name = (PooledString) i.next();
			Object value = entityMap.get(name);
			if (value instanceof ObjectList)((ObjectList) value).delete();
		}
		i.delete();
		entityMap.clearAll();
		
		layerEntities.clear();
		entities.clearAndDelete();
	}
	
	public boolean contains(PooledString name){ return entityMap.containsKey(name); }
	
	/**
	 * Returns the first entity under a name, or null when the name is unknown or remove has
	 * emptied its list.
	 */
	public Entity getEntity(PooledString name){
		Object value = entityMap.get(name);
		if(value instanceof ObjectList) return ((ObjectList)value).isEmpty() ? null : (Entity)((ObjectList)value).get(0);
		return (Entity)value;
	}
	
	/**
	 * Side effect: a bare mapping is replaced by a one-element list, so both cases yield an
	 * ObjectList cursor; unknown names get EmptyIterator.
	 */
	public Cursor entitiesAt(PooledString name){
		Object value = entityMap.get(name);
		if(value == null) return EmptyIterator.getInstance();
		if(value instanceof ObjectList) return ((ObjectList)value).iterator();
		
		entityMap.removeMapping(name);
		ObjectList list = ObjectList.obtain();
		list.add(value);
		entityMap.put(name.duplicate(), list);
		return list.iterator();
	}
	
	public Cursor entityIterator(){ return entities.iterator(); }
	
	/**
	 * Duplicates throw, so each listener is told once per event.
	 */
	public void addListener(SceneListener listener){
		if(listeners.contains(listener)) throw new RuntimeException(new StringBuffer(decodeString("")).append(listener).toString());
		listeners.add(listener);
	}
	
	public void removeListener(SceneListener listener){
		// Throws if the listener was never registered.
		if(!listeners.remove(listener)) throw new RuntimeException(new StringBuffer(decodeString("")).append(listener).toString());
	}
	
	private void notifyAdded(Entity entity){
		if(listeners.isEmpty()) return;
		Cursor i=listeners.iterator();
		while(i.hasNext()) ((SceneListener)i.next()).onEntityAdded(entity);
		i.delete();
	}
	
	private void notifyRemoved(Entity entity){
		if(listeners.isEmpty()) return;
		Cursor i=listeners.iterator();
		while(i.hasNext()) ((SceneListener)i.next()).onEntityRemoved(entity);
		i.delete();
	}
	
	/**
	 * Clears timing and pause state without calling onResume on Pausable entities; entities and
	 * listeners stay.
	 */
	public void reset(){
		accumulator = 0;
		updating = false;
		deferred.clear();
		paused = false;
	}
	
	public void setInterval(int interval){ this.interval = interval; }
	
	public int getInterval(){ return interval; }
	
	public void resetInterval(){ interval = 0; }
	
	public void pause(){
		// Repeated calls do nothing, so onPause runs once per pause; resume mirrors this.
		if(paused) return;
		paused = true;
		Cursor i=entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof Pausable){
				((Pausable)entity).onPause();
			}
		}
		i.delete();
	}
	
	public void resume(){
		if(!paused) return;
		paused = false;
		Cursor i=entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof Pausable){
				((Pausable)entity).onResume();
			}
		}
		i.delete();
	}
	
	public boolean isPaused(){ return paused; }
	
	/**
	 * While paused, non-Pausable Stepped entities still step, but no fixed-rate pass runs.
	 */
	public void advance(int timeslice){
		Entity entity;
		Cursor i=entityIterator();
		while(i.hasNext()) {
			entity = (Entity)i.next();
			if( entity instanceof Stepped && (!paused || !(entity instanceof Pausable)) ){
				// Pending makes any remove call from inside step only set a request.
				entity.markPending();
				// prepare runs once, until unmark or reuse clears the mark.
				if(!entity.isMarked()){
					((Stepped)entity).prepare();
					entity.mark();
				}
				((Stepped)entity).step(timeslice);
				// A removal requested during step is carried out here, after the step has
				// finished.
				if(entity.consumeRequest()) remove(entity);
			}
		}
		i.delete();
		
		if(paused) return;
		
		// Example: interval 10, carried 3 and timeslice 25 give 28, so two passes run and 8
		// carries over. With interval zero or less the accumulator is forced to 1, so exactly one
		// pass runs whatever the timeslice.
		int fixedRate = interval;
		if(fixedRate <= 0){
			fixedRate = 1;
			accumulator = fixedRate;
		}else accumulator += timeslice;
		
		while(accumulator >= fixedRate){
			accumulator -= fixedRate;
			
			// First phase: Preparable entities get preparePosition, and every entity is reset to
			// neither suspended nor ready.
			i=entityIterator();
			while(i.hasNext()){
				entity = (Entity)i.next();
				if(entity instanceof Preparable) ((Preparable) entity).preparePosition();
				entity.resetState();
			}
			i.delete();
			
			// From here until the pass ends, spawn, remove and clear throw.
			updating = true;
			
			i=entityIterator();
			while(i.hasNext()){
				entity = (Entity)i.next();
				// Dormant entities are sorted: dormant ones are marked suspended, the rest are
				// marked ready and collected in deferred.
				if(entity instanceof Dormant){
					if(((Dormant)entity).isDormant()) entity.markSuspended();
					else{
						entity.markReady();
						deferred.add(entity);
					}
				}
			}
			i.delete();
			
			i=deferred.iterator();
			while(i.hasNext()){
				entity = (Entity)i.next();
				if( entity instanceof Dormant && !((Dormant)entity).isDormant() ){
					throw new RuntimeException(new StringBuffer(decodeString("")).append(entity).toString());
				}
			}
			i.delete();
			
			deferred.clear();
			updating = false;
		}
	}
	
	/**
	 * Calls update on each Updatable entity, regardless of pause state or advance timing.
	 */
	public void tickUpdatables(){
		Cursor i=entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof Updatable) ((Updatable)entity).update();
		}
		i.delete();
	}
	
	/**
	 * Two passes. Entities that also implement InputTarget get the event first, and a true result
	 * ends dispatch. Otherwise every eligible listener, InputTarget ones again, is asked in order
	 * until one returns true. Pausable listeners are skipped while paused in both passes.
	 */
	public void dispatchKeyEvent(MouseDragEvent event) {
		// Only layerEntities is walked; KeyListener2 extends Layer, so every such listener is in
		// it.
		Cursor i = layerEntities.iterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof InputTarget && entity instanceof KeyListener2 && (!paused || !(entity instanceof Pausable)) && ((KeyListener2)entity).handleKeyEvent(event)){
				i.delete();
				return;
			}
		}
		i.delete();
		
		i = layerEntities.iterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof KeyListener2 && !(entity instanceof Pausable && paused)){
				if(((KeyListener2)entity).handleKeyEvent(event)) break;
			}
		}
		i.delete();
	}
	
	/**
	 * Same two-pass routing as dispatchKeyEvent, over all entities, using handleMouseEvent.
	 */
	public void dispatchMouseEvent(MouseMoveEvent event){
		Cursor i = entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof InputTarget && entity instanceof KeyListener2 && (!paused || !(entity instanceof Pausable)) && ((KeyListener2)entity).handleMouseEvent(event)){
				i.delete();
				return;
			}
		}
		i.delete();
		
		i = entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof KeyListener2 && !(entity instanceof Pausable && paused)){
				if(((KeyListener2)entity).handleMouseEvent(event)) break;
			}
		}
		i.delete();
	}
	
	/**
	 * Same two-pass routing, over all entities, using handleMouseUp.
	 */
	public void dispatchTouchEvent(MouseUpEvent event){
		Cursor i=entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof InputTarget && entity instanceof GestureListener && (!paused || !(entity instanceof Pausable)) && ((GestureListener)entity).handleMouseUp(event)){
				i.delete();
				return;
			}
		}
		i.delete();
		
		i = entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof GestureListener && !(entity instanceof Pausable && paused)){
				if(((GestureListener)entity).handleMouseUp(event)) break;
			}
		}
		i.delete();
	}
	
	/**
	 * Same two-pass routing, over all entities, using handleGestureEvent.
	 */
	public void dispatchPressEvent(MouseDownEvent event){
		Cursor i = entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof InputTarget && entity instanceof GestureListener && (!paused || !(entity instanceof Pausable)) && ((GestureListener)entity).handleGestureEvent(event)){
				i.delete();
				return;
			}
		}
		i.delete();
		
		i=entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof GestureListener && !(entity instanceof Pausable && paused)){
				if(((GestureListener)entity).handleGestureEvent(event)) break;
			}
		}
		i.delete();
	}
	
	/**
	 * Same two-pass routing over layerEntities; InputListener extends Layer, so every such
	 * listener is there.
	 */
	public void dispatchPointerEvent(KeyDownEvent event){
		Cursor i=layerEntities.iterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof InputTarget && entity instanceof InputListener && (!paused || !(entity instanceof Pausable)) && ((InputListener)entity).handlePointerEvent(event)){
				i.delete();
				return;
			}
		}
		i.delete();
		
		i=layerEntities.iterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof InputListener && !(entity instanceof Pausable && paused)){
				if(((InputListener)entity).handlePointerEvent(event)) break;
			}
		}
		i.delete();
	}
	
	/**
	 * Same two-pass routing, over all entities, using handleScrollEvent.
	 */
	public void dispatchScrollEvent(KeyUpEvent event){
		Cursor i=entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof InputTarget && entity instanceof InputListener && (!paused || !(entity instanceof Pausable)) && ((InputListener)entity).handleScrollEvent(event)){
				i.delete();
				return;
			}
		}
		i.delete();
		
		i = entityIterator();
		while(i.hasNext()){
			Entity entity = (Entity)i.next();
			if(entity instanceof InputListener && !(entity instanceof Pausable && paused)){
				if(((InputListener)entity).handleScrollEvent(event)) break;
			}
		}
		i.delete();
	}
	
	/**
	 * Takes a Scene from the shared ManagedPool; delete returns it there.
	 */
	public static Scene obtain(){ return (Scene)pool.acquireInstance(); }
	
	public void delete(){ pool.releaseInstance(this); }
	
	/**
	 * Allocates fresh collections and zeroes interval, accumulator and pause state; until this
	 * runs the collections are null and the Scene is unusable.
	 */
	public void reuse(){
		updating = false;
		entities = ObjectList.obtain();
		entityMap = PooledHashMap.obtain();
		layerEntities = ObjectList.obtain();
		listeners = ObjectList.obtain();
		deferred = ObjectList.obtain();
		interval = 0;
		reset();
	}
	
	/**
	 * Removes all entities through clear, then releases every collection, leaving the Scene
	 * unusable until reuse.
	 */
	public void recycle(){
		clear();
		
		deferred.delete();
		deferred = null;
		listeners.delete();
		listeners = null;
		entities.delete();
		entities = null;
		entityMap.delete();
		entityMap = null;
		layerEntities.delete();
		layerEntities=null;
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static String decodeString(String s) {
		char[] arr = s.toCharArray();
		for (int i = 0, len = arr.length; i < len; i++) {
			int xor = 0;
			switch (i % 5) {
			case 0:
				xor = 81;
				break;
			case 1:
				xor = 17;
				break;
			case 2:
				xor = 48;
				break;
			case 3:
				xor = 80;
				break;
			default:
				xor = 116;
				break;
			}
			arr[i] = (char) (arr[i] ^ xor);
		}
		return new String(arr);
	}
}
