package app;

import app.blast.data.Flags;
import app.blast.data.Panel2;
import app.blast.data.Tooltip;
import app.blast.data.Transition;
import app.applet.Sprite;
import app.applet.StateListener;
import app.applet.data.SpriteDescriptor;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.pool.Cursor;
import neat.pool.PooledString;
import neat.system.ManagedPool;

public class ToggleActionView extends GameEntity implements Stepped, Updatable, StateListener {

	
	// ==================== FIELDS ==============================================
	
	private PooledString primaryHandle = null;
	private PooledString firstHandle = null;
	private PooledString secondHandle = null;
	
	private boolean enabled;
	private boolean started;
	private boolean selected;
	
	
	
	// ==================== INITIALIZATION ======================================
	
	public ToggleActionView() {
	
		
	}
	
	
	
	// ==================== ATTACH/DETACH =======================================
	
	public void attach() {
	
		detach();
	
		Panel2 m = (Panel2) getContext();
		
		// get the primary sprite
		if( m.titleA != null ) {
			
			Animation a = m.titleA.getAnimation();
			if( !(a instanceof SpriteDescriptor)) throw new RuntimeException(decodeString6("") + a);
			else {
		
				primaryHandle = a.getHandle().duplicate();
		
				Sprite s = (Sprite) owner.spawn((SpriteDescriptor) a);
				if( s != null ) {
					
					// register as a listener
					s.addListener(this);
					
					// set the attributes
					s.setEnabled(enabled);
					s.setHovered(started);
					s.setAnimated(selected);
					
				}
				
			}
			
		}
		
	}
	
	public void detach() {
	
		// release the sprite
		if( primaryHandle != null ) {
			
			// get the sprite
			Sprite s = (Sprite) owner.getEntity(primaryHandle);
			if( s != null ) {
			
				// unregister as a listener
				s.removeListener(this);
				
				// unregister as a drawable
				owner.removeEntity(s);
				
			}
			
			if( primaryHandle != null ) {
			
				primaryHandle.delete();
				primaryHandle = null;
				
			}
			
		}

		if( firstHandle != null ) {
			
			firstHandle.delete();
			firstHandle = null;
			
		}
		
		if( secondHandle != null ) {
			
			secondHandle.delete();
			secondHandle = null;
			
		}
		
	}
	
	
	
	// ==================== GETTERS & SETTERS ===================================
	
	public void enable() {
		
		if( enabled ) return;
		
		// make sure the state is enabled
		enabled = true;
		
		// show the primary sprite
		if( primaryHandle != null ) {
			
			Sprite s = (Sprite) owner.getEntity(primaryHandle);
			if( s != null ) {
				
				// update the enabled state
				s.setEnabled(true);
				
			}
			
		}
		
	}
	
	public void disable() {
		
		if( !enabled ) return;
		
		// stop
		stop();
		
		// make sure the state is disabled
		enabled = false;
		
		// hide the primary sprite
		if( primaryHandle != null ) {
			
			Sprite s = (Sprite) owner.getEntity(primaryHandle);
			if( s != null ) {
				
				// update the enabled state
				s.setEnabled(false);
				
			}
			
		}
		
	}
	
	public void start() {
	
		// make sure we're enabled
		if( !enabled ) return;
		
		// make sure we're not already started
		if( started ) return;
		
		// update the state
		started = true;
		
		// apply the primary state of the scene
		getGameScene().pauseGame();

		// start the content changes
		CommandLineWidget tv = (CommandLineWidget) getGameScene().getCommandLine();
		if( tv != null ) {
			
			Panel2 m = (Panel2) getContext();
			
			// clear the label
			tv.open(m.titleB);
			
			// set the first value
			if( m.frameA != null && firstHandle != null ) tv.setVariable(m.frameA, firstHandle);
			
			// set the second value
			if( m.frameB != null && secondHandle != null ) tv.setVariable(m.frameB, secondHandle);
			
			// make sure the panel is active
			tv.activate();
			
		}
		
		// update the primary sprite
		if( primaryHandle != null ) {
			
			Sprite s = (Sprite) owner.getEntity(primaryHandle);
			if( s != null ) {
				
				// update the hover state
				s.setHovered(true);
				
			}
			
		}
		
	}
	
	public void stop() {
		
		// make sure we're enabled
		if( !enabled ) return;
		
		// make sure we're started
		if( !started ) return;
		
		// update the state
		started = false;
		
		// apply the secondary state of the scene
		getGameScene().resumeGame();
		
		// stop content changes
		CommandLineWidget tv = (CommandLineWidget) getGameScene().getCommandLine();
		if( tv != null ) {
			
			// clear the session
			tv.clearSession();
			
			// make sure the panel is inactive
			tv.deactivate();
			
		}
		
		// update the primary sprite
		if( primaryHandle != null ) {
			
			Sprite s = (Sprite) owner.getEntity(primaryHandle);
			if( s != null ) {
				
				// update the hover state
				s.setHovered(false);
				
			}
			
		}
		
	}
	
	public void setSelected(boolean b) {
		
		selected = b;
		
		if( primaryHandle != null ) {
			
			Sprite s = (Sprite) owner.getEntity(primaryHandle);
			if( s != null ) {
				
				s.setAnimated(selected);
				
			}
			
		}
		
	}
	
	
	
	// ==================== BUSINESS METHODS ====================================
	
	private void applyChoice() {
		
		// the trigger of the matching transition
		LayoutNode trigger = null;
		
		// find the transition that applies
		Panel2 s = (Panel2) getContext();
		if( s.listener != null ) {
			
			// check if we can find the input state
			CommandLineWidget tv = (CommandLineWidget) getGameScene().getCommandLine();
			if( tv != null ) {
				
				PooledString left = null;
				PooledString right = null;
				
				if( s.frameA != null ) {
					
					// get the left state
					left = tv.getVariable(s.frameA);
					if( left != null ) {
						
						// remove the old state
						if( firstHandle != null ) firstHandle.delete();
						
						// set the new state
						firstHandle = left.duplicate();
						
					}
					
				}
				
				if( s.frameB != null ) {
					
					// get the right state
					right = tv.getVariable(s.frameB);
					if( right != null ) {
						
						// remove the old state
						if( secondHandle != null ) secondHandle.delete();
						
						// set the new state
						secondHandle = right.duplicate();
						
					}
					
				}
				
				// check the input state
				if( left != null && right != null ) {
				
					Cursor it = s.listener.iterator();
					while( it.hasNext() ) {
						
						Transition t = (Transition) it.next();
						
						if( t.fromState != null && t.fromState.equals(left) && t.toState != null && t.toState.equals(right) ) {
							
							if( t.target != null ) {
								
								trigger = t.target;
								break;
								
							}
							
						}
						
					}
					
					it.delete();
				
				}
				
			} 
			
		}
		
		// stop the change
		stop();
		
		// nothing to trigger
		if( trigger == null ) return;
		
		// take the element of the trigger
		Tooltip t = (Tooltip) trigger.nextChild();
		if( t == null ) return;
		
		// clear the rest
		trigger.clearChildren();
		
		// trigger the action
		getGameScene().loadLevel(t);
		
	}
	
	private void refresh() {
		
		// make sure we're enabled
		if( !enabled ) return;
		
		// make sure to update the session state
		if( started ) {
		
			syncState();
			if( !started ) return;
			
		}
	
		if( started ) stop();
		else getGameScene().setInputTarget(this);
		
	}
	
	private void syncState() {
		
		// make sure we're enabled
		if( !enabled ) return;
		
		// make sure we're started
		if( !started ) return;
		
		// get the content
		CommandLineWidget tv = (CommandLineWidget) getGameScene().getCommandLine();
		if( tv == null ) return;
		
		Panel2 m = (Panel2) getContext();
		
		// process action 1
		if( m.frameC != null ) {
			
			PooledString value = tv.getVariable(m.frameC);
			if( value != null && value.equals(Flags.VARIABLE__BUTTON__TRUE) ) applyChoice();
		
		}
		
		// process action 2
		if( m.frameD != null ) {
			
			PooledString value = tv.getVariable(m.frameD);
			if( value != null && value.equals(Flags.VARIABLE__BUTTON__TRUE) ) stop();
			
		}
		
	}
	
	
	
	// ==================== CONTEXT METHODS =====================================
	
	protected void attachContext(SceneNode context) {

		super.attachContext(context);
		
		if( !(context instanceof Panel2) ) throw new RuntimeException(decodeString6("") + context);
		Panel2 m = (Panel2) context;
		
	}
	
	
	
	// ==================== STEPPED IMPLEMENTATION ==============================
	
	public void prepare() {
		
		// refresh the state
		attach();
		
	}
	
	public void step(int frameTime) {
	
		// process the sync state
		syncState();
		
	}
	

	
	// ==================== UPDATABLE IMPLEMENTATION ============================
	
	public void update() {
		
		// nothing to do
		
	}
	
	
	
	// ==================== STATE LISTENER IMPLEMENTATION =======================
	
	public void onAdded(Sprite s) {

		// check if the drawable is the current choice
		if( s.getNode().equals(primaryHandle) ) refresh();
		
	}

	public void onRemoved(Sprite s) {
		
		// nothing to do
		
	}

	public void onChanged(Sprite s) {

		// check if the drawable is the current choice
		if( s.getNode().equals(primaryHandle) ) {
		
			// remove the handle
			primaryHandle.delete();
			primaryHandle = null;
			
		}
		
	}
	
	
	
	// ==================== POOL INTEGRATION ====================================

	private static Class loadedClass;
	private static ManagedPool pool = new ManagedPool(ToggleActionView.class);

	public static ToggleActionView getInstance() {

		return (ToggleActionView) pool.acquireInstance();

	}

	public void delete() {

		pool.releaseInstance(this);

	}
	
	public void reuse() {
		
		// reuse through super
		super.reuse();
		
		// reset state
		enabled = true;
		started = false;
		selected = false;
		
	}

	public void recycle() {
		
		// detach the content
		detach();

		// recycle through super
		super.recycle();

	}
	
	static Class loadClass(String s) {

		try {
			return Class.forName(s);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}

	}




	private static String decodeString6(String input ) {

		final char [] c = input.toCharArray();
		boolean testing = c.length == 1;
		for (int i = 0; testing || (i < c.length); ++i) {

			switch (i % 5) {

				case 0 :
					c[i] = (char)(c[i] ^ 67);
					break;
				case 1 :
					c[i] = (char)(c[i] ^ 100);
					break;
				case 2 :
					c[i] = (char)(c[i] ^ 77);
					break;
				case 3 :
					c[i] = (char)(c[i] ^ 53);
					break;
				default :
					c[i] = (char)(c[i] ^ 81);
					break;

			}
			if (testing) break;

		}

		return new String(c);

		}

	


}
