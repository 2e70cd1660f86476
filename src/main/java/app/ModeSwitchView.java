package app;

import app.blast.data.Flags;
import app.blast.data.Settings;
import app.blast.data.Toolbar;
import app.applet.Sprite;
import app.applet.SceneController;
import app.applet.StateListener;
import app.applet.data.SpriteDescriptor;
import app.scene.InputListener;
import app.scene.Stepped;
import app.scene.Updatable;
import app.scene.node.SceneNode;
import neat.binding.Animation;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.event.ResourceHost;
import neat.system.event.KeyDownEvent;
import neat.system.event.KeyUpEvent;

public class ModeSwitchView extends GameEntity implements Stepped, Updatable, StateListener, InputListener {

	
	// ==================== CONSTANTS ===========================================
	
	public static final int MODE_FIRST = 0;
	public static final int MODE_SECOND = 1;
	public static final int MODE_THIRD = 2;
	
	
	// ==================== FIELDS ==============================================
	
	private PooledString primaryHandle = null;
	
	private boolean enabled;
	private boolean started;
	private boolean selected;
	
	private int mode;
	
	
	
	// ==================== INITIALIZATION ======================================
	
	public ModeSwitchView() {
	
		
	}
	
	
	
	// ==================== ATTACH/DETACH =======================================
	
	public void attach() {
	
		detach();
	
		Toolbar m = (Toolbar) getContext();
		
		// get the primary sprite
		if( m.headerA != null ) {
			
			Animation a = m.headerA.getAnimation();
			if( !(a instanceof SpriteDescriptor)) throw new RuntimeException(decodeString7("") + a);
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
			
			primaryHandle.delete();
			primaryHandle = null;
			
		}

	}
	
	
	
	// ==================== GETTERS & SETTERS ===================================
	
	public void setMode(int m) {
	
		boolean wasStarted = started && enabled;
		if( wasStarted ) stop();
		
		mode = m;
		
		if( wasStarted ) start();
		
	}
	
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
			
			Toolbar m = (Toolbar) getContext();
			
			if( mode == MODE_FIRST ) {
				
				// get the mode
				tv.open(m.headerB);
				if( m.cell05 != null ) tv.setVariable(m.cell05, SceneController.clipEnabled ? Flags.VARIABLE__BUTTON__TRUE : Flags.VARIABLE__BUTTON__FALSE);
				
				// get the settings
				Settings c = getGameScene().getLevelData();
				if( c != null ) {
				
					if( m.cell01 != null ) tv.setVariable(m.cell01, c.soundEnabled ? Flags.VARIABLE__BUTTON__TRUE : Flags.VARIABLE__BUTTON__FALSE);
					if( m.cell02 != null ) tv.setVariable(m.cell02, c.musicEnabled ? Flags.VARIABLE__BUTTON__TRUE : Flags.VARIABLE__BUTTON__FALSE);
					if( m.cell03 != null ) tv.setVariable(m.cell03, c.vibrationEnabled ? Flags.VARIABLE__BUTTON__TRUE : Flags.VARIABLE__BUTTON__FALSE);
					if( m.cell04 != null ) tv.setVariable(m.cell04, c.animationsEnabled ? Flags.VARIABLE__BUTTON__TRUE : Flags.VARIABLE__BUTTON__FALSE);
					
				}
				
				// update the state
				tv.activate();
				
			}
			
			if( SceneController.clipWrap && mode == MODE_SECOND ) {
				
				// get the mode 2
				tv.open(m.headerC);
				if( m.cell05 != null ) tv.setVariable(m.cell05, SceneController.clipEnabled ? Flags.VARIABLE__BUTTON__TRUE : Flags.VARIABLE__BUTTON__FALSE);
				
				// update the state
				tv.activate();
				
			}
			
			if( SceneController.clipEnabled && mode == MODE_THIRD ) {
				
				// get the mode 3
				if( m.cell16 != null ) tv.open(m.headerB);
				else tv.open(m.headerC);
				if( m.cell05 != null ) tv.setVariable(m.cell05, SceneController.clipEnabled ? Flags.VARIABLE__BUTTON__TRUE : Flags.VARIABLE__BUTTON__FALSE);
				
				// update the state
				tv.activate();
				
				// jump to the label
				if( m.cell16 != null ) tv.gotoLabel(m.cell16);
				
			}
			
		}
		
		// update the primary sprite
		if( mode == MODE_FIRST && primaryHandle != null ) {
			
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
	
	private void confirmAction() {
	
		// make sure we're enabled
		if( !enabled ) return;
		
		// make sure to update the session state
		if( started ) {
		
			processButtons();
			if( !started ) return;
			
		}
	
		if( started ) stop();
		else getGameScene().setInputTarget(this);
		
	}
	
	private void processButtons() {
		
		// make sure we're enabled
		if( !enabled ) return;
		
		// make sure we're started
		if( !started ) return;
		
		// get the content
		CommandLineWidget tv = (CommandLineWidget) getGameScene().getCommandLine();
		if( tv == null ) return;
		
		Toolbar m = (Toolbar) getContext();
		
		// check for the mode 1 button
		if( m.cell08 != null ) {
			
			// get the action
			PooledString action = tv.getVariable(m.cell08);
			if( action != null ) {
				
				// check the action values
				if( action.equals(m.cell10) ) {
					
					// get the settings
					Settings set = getGameScene().getLevelData();
					
					// get the link
					if( set.linkUrl != null ) {
						
						ResourceHost rh = (ResourceHost) owner.findComponent(ResourceHost.contextKey);
						rh.openUrl(set.linkUrl);
						
					}
					
					// stop the mode
					stop();
					return;
					
				} else if( action.equals(m.cell09) ) {
					
					// clear the action
					action = PooledString.of(decodeString7(""));
					tv.setVariable(m.cell08, action);
					action.delete();
					
					// jump to the label
					if( m.cell14 != null ) tv.gotoLabel(m.cell14);
					return;
					
				}
				
				// check the mode 3 variables
				if( SceneController.clipEnabled ) {
				
					if( action.equals(m.cell11) ) {
						
						// clear the action
						action = PooledString.of(decodeString7(""));
						tv.setVariable(m.cell08, action);
						action.delete();
						
						// jump to the label
						if( m.cell15 != null ) tv.gotoLabel(m.cell15);
						return;
						
					} else if( action.equals(m.cell12) ) {
						
						// clear the action
						action = PooledString.of(decodeString7(""));
						tv.setVariable(m.cell08, action);
						action.delete();
						
						// jump to the label
						if( m.cell17 != null ) tv.gotoLabel(m.cell17);
						return;
						
					} else if( action.equals(m.cell13) ) {
						
						// clear the action
						action = PooledString.of(decodeString7(""));
						tv.setVariable(m.cell08, action);
						action.delete();
						
						// get the settings
						Settings set = getGameScene().getLevelData();
						
						// get the link
						if( set.supportUrl != null ) {
							
							ResourceHost rh = (ResourceHost) owner.findComponent(ResourceHost.contextKey);
							rh.openUrl(set.supportUrl);
							
						}
						
						return;
						
					}
					
				}
				
			}
			
		}
		
		// check for the mode 1 confirm button
		if( m.cell20 != null ) {
			
			PooledString value = tv.getVariable(m.cell20);
			if( value != null && value.equals(Flags.VARIABLE__BUTTON__TRUE) ) {
				
				// update the settings
				Settings set = getGameScene().getLevelData();
			
				// update the sound
				if( m.cell01 != null ) {
					
					PooledString next = tv.getVariable(m.cell01);
					set.soundEnabled = Flags.VARIABLE__BUTTON__TRUE.equals(next);
					
				}
				
				// update the music
				if( m.cell02 != null ) {
					
					PooledString next = tv.getVariable(m.cell02);
					set.musicEnabled = Flags.VARIABLE__BUTTON__TRUE.equals(next);
					
				}
				
				
				// update the vibrations
				if( m.cell03 != null ) {
					
					PooledString next = tv.getVariable(m.cell03);
					set.vibrationEnabled = Flags.VARIABLE__BUTTON__TRUE.equals(next);
					
				}
				
				
				// update the hints
				if( m.cell04 != null ) {
					
					PooledString next = tv.getVariable(m.cell04);
					set.animationsEnabled = Flags.VARIABLE__BUTTON__TRUE.equals(next);
					
				}
				
				// update the settings
				getGameScene().applyFlags();
				
				// end the mode
				stop();
				
			}

		}
		
		// check for the mode 1 close button
		if( m.cell21 != null ) {
				
			// get the field
			PooledString action = tv.getVariable(m.cell21);
			if( action != null && action.equals(Flags.VARIABLE__BUTTON__TRUE) ) {
				
				// clear the value
				tv.setVariable(m.cell21, Flags.VARIABLE__BUTTON__FALSE);
				
				// stop the mode
				stop();
				
			}
				
		}
		
		// check for the mode 1 full reset
		if( m.cell22 != null ) {
					
			// get the field
			PooledString action = tv.getVariable(m.cell22);
			if( action != null && action.equals(Flags.VARIABLE__BUTTON__TRUE) ) {
							
				// clear the value
				tv.setVariable(m.cell22, Flags.VARIABLE__BUTTON__FALSE);
					
				// stop the mode
				stop();
				
				// reset everything
				owner.restart();		
				
			}
					
		}
		
		// check for the mode 1 support
		if( m.cell23 != null ) {
					
			// get the field
			PooledString action = tv.getVariable(m.cell23);
			if( action != null && action.equals(Flags.VARIABLE__BUTTON__TRUE) ) {
							
				// clear the value
				tv.setVariable(m.cell23, Flags.VARIABLE__BUTTON__FALSE);
				
				// get the settings
				Settings set = getGameScene().getLevelData();
				
				// get the link
				if( set.supportUrl != null ) {
					
					ResourceHost rh = (ResourceHost) owner.findComponent(ResourceHost.contextKey);
					rh.openUrl(set.supportUrl);
					
				}
					
			}
					
		}
		
		// check for the mode 3
		if( SceneController.clipEnabled ) {
				
			// check for the mode 3 verification button
			if( m.cell24 != null ) {
						
				// get the field
				PooledString action = tv.getVariable(m.cell24);
				if( action != null && action.equals(Flags.VARIABLE__BUTTON__TRUE) ) {
								
					// clear the value
					tv.setVariable(m.cell24, Flags.VARIABLE__BUTTON__FALSE);
						
					// verify the fields
					if( m.cell06 != null && m.cell07 != null ) {
								
						// clear the value
						tv.setVariable(m.cell24, Flags.VARIABLE__BUTTON__FALSE);
								
						// verify the fields
						boolean result = false;
						
						PooledString a = PooledString.of(decodeString7(""));
						PooledString b = tv.getVariable(m.cell07);
						if( a != null && b != null ) {
						
							PooledString la = a.duplicate();
							PooledString lb = b.toLowerCase();
							result = owner.getPrimary().assignBuffers(la, lb);
							la.delete();
							lb.delete();
							
						}
								
						// check the result
						if( result ) {
										
							// jump to the result branch
							if( m.cell19 != null ) {
								
								tv.gotoLabel(m.cell19);
								return;
								
							}
									
						} else if( m.cell18 != null ) {
							
							tv.gotoLabel(m.cell18);
							return;
							
						}
							
					}
					
					// stop the mode
					stop();
						
				}
						
			}
					
			// check for the mode 3 second button
			if( m.cell25 != null ) {
						
				// get the field
				PooledString action = tv.getVariable(m.cell25);
				if( action != null && action.equals(Flags.VARIABLE__BUTTON__TRUE) ) {
								
					// clear the value
					tv.setVariable(m.cell25, Flags.VARIABLE__BUTTON__FALSE);
								
					// jump to the label
					if( m.cell17 != null ) tv.gotoLabel(m.cell17);
					
				}
						
			}
					
		}
		
	}
	
	private void escapeAction() {
		
		if( !enabled ) return;
		
		if( started ) stop();
		else {

			// make sure to update
			confirmAction();
			
			if( started ) {
				
				// get the content
				CommandLineWidget tv = (CommandLineWidget) getGameScene().getCommandLine();
				if( tv == null ) return;
				
				Toolbar m = (Toolbar) getContext();
				
				// process the next frame
				if( m.cell14 != null ) tv.gotoLabel(m.cell14);
				
			}
			
		}
		
	}
	
	
	
	// ==================== CONTEXT METHODS =====================================
	
	protected void attachContext(SceneNode context) {

		super.attachContext(context);
		
		if( !(context instanceof Toolbar) ) throw new RuntimeException(decodeString7("") + context);
		Toolbar m = (Toolbar) context;
		
	}
	
	
	
	// ==================== STEPPED IMPLEMENTATION ==============================
	
	public void prepare() {
		
		// refresh the state
		attach();
		
	}
	
	public void step(int frameTime) {
	
		// process the buttons
		processButtons();
		
	}
	

	
	// ==================== UPDATABLE IMPLEMENTATION ============================
	
	public void update() {
		
		// nothing to do
		
	}
	
	
	
	// ==================== STATE LISTENER IMPLEMENTATION =======================
	
	public void onAdded(Sprite s) {

		// check if the drawable is the current choice
		if( s.getNode().equals(primaryHandle) ) confirmAction();
		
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
	
	

	// ==================== INPUT LISTENER IMPLEMENTATION =======================
	
	public boolean handlePointerEvent(KeyDownEvent e) {
		
		// check if the escape key was triggered
		if( e.keyCode == 27 ) {
			
			// skip through till the end
			escapeAction();
			return true;
			
		}
		
		return false;
		
	}

	public boolean handleScrollEvent (KeyUpEvent e) {

		// ignore these
		return true;

	}	
	
	
	
	// ==================== POOL INTEGRATION ====================================

	private static Class loadedClass;
	private static ManagedPool pool = new ManagedPool(ModeSwitchView.class);

	public static ModeSwitchView getInstance() {

		return (ModeSwitchView) pool.acquireInstance();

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




	private static String decodeString7(String input ) {

		final char [] c = input.toCharArray();
		boolean testing = c.length == 1;
		for (int i = 0; testing || (i < c.length); ++i) {

			switch (i % 5) {

				case 0 :
					c[i] = (char)(c[i] ^ 64);
					break;
				case 1 :
					c[i] = (char)(c[i] ^ 101);
					break;
				case 2 :
					c[i] = (char)(c[i] ^ 36);
					break;
				case 3 :
					c[i] = (char)(c[i] ^ 87);
					break;
				default :
					c[i] = (char)(c[i] ^ 90);
					break;

			}
			if (testing) break;

		}

		return new String(c);

		}

	


}
