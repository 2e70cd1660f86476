/*
 * Base for poolable scene members. It keeps the owning Scene, a SceneNode context, its own copy of
 * that node's key, and flags that Scene drives. Scene calls onAdded, attachContext and onAttached
 * when spawning, and onRemoved, onDetached and delete when removing. In advance, the mark gates
 * prepare. Pending and request defer removals made during a step, and the suspended and ready pair
 * records each fixed-rate pass's verdict on Dormant entities.
 */
package app.scene;

import app.scene.node.SceneNode;

import neat.pool.PooledString;
import neat.system.PoolableObject;

public abstract class Entity implements PoolableObject {
	protected SceneNode context = null;
	/**
	 * Own duplicate of the context's handle, or of its name when there is no handle; Scene uses it
	 * as the entityMap key, so it must match the key chosen in spawnWith.
	 */
	private PooledString node = null;
	private Scene scene = null;
	public boolean marked;
	/**
	 * True while Scene is stepping this entity; remove then only records a request instead of
	 * unlinking.
	 */
	private boolean pending;
	private boolean requested;
	private boolean suspended;
	private boolean ready;
	public static int counter;
	
	protected SceneNode getContext(){ return context; }
	
	/**
	 * The node key stays until recycle.
	 */
	protected void releaseContext(){
		if( context != null ){
			context.delete();
			context = null;
		}
	}
	
	public PooledString getNode(){ return node; }
	
	/**
	 * Throws if already in a scene, so an entity belongs to at most one Scene at a time.
	 */
	void onAdded(Scene scene){
		if(this.scene != null) {
			throw new RuntimeException(new StringBuffer(decodeString("")).append(scene).toString());
		}
		this.scene = scene;
	}
	
	void onRemoved(Scene scene){
		if(this.scene == null) throw new RuntimeException(decodeString(""));
		if(this.scene != scene) {
			throw new RuntimeException(new StringBuffer().append(decodeString("")).append(this.scene).append(decodeString("")).append(scene).toString());
		}
		this.scene = null;
	}
	
	public Scene getScene(){ return scene; }
	
	void unmark(){ marked = false; }
	
	protected boolean isMarked(){ return marked; }
	
	void mark(){ marked = true; }
	
	void markPending(){ pending = true; }
	
	/**
	 * Always clears pending; returns true once per request and clears it, so Scene removes the
	 * entity right after the step that asked.
	 */
	boolean consumeRequest(){
		pending = false;
		if(!requested) return false;
		requested = false;
		return true;
	}
	
	protected boolean isPending(){ return pending; }
	
	public void request(){ requested = true; }
	
	void resetState(){
		suspended = false;
		ready = false;
	}
	
	void markReady(){
		suspended = false;
		ready = true;
	}
	
	void markSuspended(){
		suspended = true;
		ready = false;
	}
	
	/**
	 * Non-Dormant entities always count as suspended and never as ready.
	 */
	public boolean isSuspended(){ return (suspended || !(this instanceof Dormant)); }
	
	public boolean isReady(){ return (ready && this instanceof Dormant); }
	
	/**
	 * Throws if a context is already attached; the copied key is deleted again in recycle.
	 */
	protected void attachContext(SceneNode context){
		if(this.context != null) {
			throw new RuntimeException(decodeString(""));
		}
		this.context = context;
		if(context.handle != null){
			node = context.handle.duplicate();
		}else {
			node = context.getName().duplicate();
		}
	}
	
	protected void onAttached(){}
	
	protected void onDetached(){}
	
	public abstract void delete();
	
	/**
	 * Clears flags only; scene, context and node are released in recycle.
	 */
	public void reuse(){
		unmark();
		requested = pending = false;
		resetState();
	}
	
	public void recycle(){
		if(context != null) {
			context.delete();
			context = null;
		}
		if(node != null) {
			node.delete();
			node = null;
		}
		scene = null;
	}
	private static String decodeString(String s){ char[] arr = s.toCharArray();
		for(int i=0,len=arr.length;i < len;i++){ int xor = 0;
			switch(i % 5){
				case 0:
					xor = 24;
					break;
				case 1:
					xor = 57;
					break;
				case 2:
					xor = 83;
					break;
				case 3:
					xor = 45;
					break;
				default:
					xor = 117;
					break;
			}
			arr[i] = (char)(arr[i] ^ xor);
		}
		return new String(arr);
	}
}
