/*
 * Runs a pooled, tick-driven state machine that steers one game of a block-matching board: loading
 * a level, start messages, live play, game over, level and series completion, and several blocking
 * dialogs. The show*, start and load* methods only record the next state through clearPending; the
 * work for that state runs on the next tick, where a block guarded by the entering flag runs once
 * on entry. step drives tickState first, then, while the scene is not dirty, scoring, board
 * stability, play time, the combo hint and match announcements, and last the music rotation.
 * attachAll spawns every helper entity named in LevelControllerData, and the getters later look
 * them up through the owner by handle, so each getter returns null when the data leaves that part
 * out. Matches come in through tryMatch, which turns a group's size into coins, progress and gauge
 * changes.
 */
package app;

import app.blast.data.AbstractLevelElement;
import app.blast.data.BlastItem;
import app.blast.data.BonusPiece;
import app.data.BonusGoal;
import app.data.CollectGoal;
import app.blast.data.ScriptCommands;
import app.blast.data.Flags;
import app.config.GaugeConfig;
import app.data.LevelControllerData;
import app.data.LevelControllerSetup;
import app.blast.data.Tooltip;
import app.data.LevelGoal;
import app.blast.data.MessageScreen;
import app.blast.data.Toolbar;
import app.blast.data.Anim;
import app.blast.data.Panel3;
import app.blast.data.Menu;
import app.blast.data.Score;
import app.data.ScoreGoal;
import app.blast.data.Settings;
import app.blast.data.Panel2;
import app.grid.ObjectGrid;
import app.applet.FrameStats;
import app.applet.ElementListener;
import app.blast.data.Effect;
import app.applet.SceneElement;
import app.applet.Sprite;
import app.applet.ParticleEffect;
import app.applet.NodeBinding;
import engine.game.Options;
import app.applet.ProfiledScreen;
import app.blast.data.Sound;
import app.applet.StateListener;
import app.applet.FrameAnimation;
import app.applet.config.StateDescriptor;
import app.applet.data.Model;
import app.applet.data.SpriteDescriptor;
import app.applet.config.EffectDescriptor;
import app.applet.config.FrameDescriptor;
import app.scene.Entity;
import app.scene.SceneListener;
import app.scene.Stepped;
import app.scene.node.SceneNode;
import neat.binding.Animation;
import neat.binding.LayoutGroup;
import neat.binding.LayoutNode;
import neat.geom.Displacement;
import neat.geom.Point;
import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.FloatMath;
import neat.pool.IntArrayList;
import neat.pool.ObjectList;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Scene;
import neat.system.event.ResourceHost;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Instances come from the static pool: reuse sets up the pooled point, displacement and id list,
 * and recycle releases them, so those fields hold objects only between the two calls.
 * attachContext registers the controller with its owner, and onEntityAdded then passes gravity on
 * to each new frame handler; the link sprite also reports to onAdded and onChanged.
 */
public class LevelController extends NodeBinding implements Stepped, SceneListener, StateListener
{

	public static final boolean DEBUG_MODE = false;
	
	/**
	 * Only the show*, start and load* methods move between these values. The usual path is START,
	 * INTRO, LEVEL_LOAD, then LEVEL_READY for a new level, LEVEL_WAIT for a replay or LEVEL_CUE
	 * for the next level; each of those leads to PLAYING, which shows the start message, and then
	 * to PLAY_END, the state in which the board is actually played.
	 */
	private static final int STATE_RESET = 0;
	private static final int STATE_START = 1;
	private static final int STATE_INTRO = 2;
	private static final int STATE_LEVEL_LOAD = 3;
	private static final int STATE_LEVEL_READY = 4;
	private static final int STATE_LEVEL_WAIT = 5;
	private static final int STATE_LEVEL_CUE = 6;
	private static final int STATE_PLAYING = 7;
	private static final int STATE_PLAY_END = 8;	
	private static final int STATE_RESULT = 9;
	private static final int STATE_GAME_OVER = 10;
	private static final int STATE_GAME_OVER_DIALOG = 11;
	private static final int STATE_LEVEL_COMPLETE = 12;
	private static final int STATE_SERIES_COMPLETE = 13;
	private static final int STATE_SERIES_READY_DIALOG = 14;
	private static final int STATE_DIALOG_A = 15;
	private static final int STATE_DIALOG_B = 16;
	private static final int STATE_DIALOG_C = 17;
	private static final int STATE_DIALOG_D = 18;	
	private static final int STATE_BONUS = 19;
	
	/**
	 * setDirection accepts only these four values; applyGravity turns each one into a unit vector
	 * along one axis.
	 */
	public static final int DIRECTION_DOWN = 0;
	public static final int DIRECTION_UP = 1;
	public static final int DIRECTION_LEFT = 2;
	public static final int DIRECTION_RIGHT = 3;
	public static final int MODE_EXTRA = 4;
	public static final int MODE_DEFAULT = 0;
	
	private static ManagedPool pool = new ManagedPool(LevelController.class);
	
	/**
	 * The state tickState will run next; RESET matches no case, so a tick in it does nothing.
	 */
	private int state;
	/**
	 * Set by clearPending and consumed by tickState, so each state's entry block runs on the first
	 * tick after a transition and on no later tick.
	 */
	private boolean entering;
	/**
	 * Time summed from tick amounts since the last transition; the ending states compare it with
	 * stateTimeLimit.
	 */
	private int stateTime;
	/**
	 * Read from the TIME variable of the game-over, level-complete or series-complete message on
	 * entry; it stays 0 when the message or variable is absent, so the state leaves on its first
	 * tick with stateTime above 0.
	 */
	private int stateTimeLimit;
	
	/**
	 * Held from loadLevelWithParams until the LEVEL_READY tick spawns it; clearPending deletes it,
	 * so any transition made before that tick drops it.
	 */
	private Tooltip pendingLevel = null;

	/**
	 * Seek parameters for LEVEL_READY or LEVEL_WAIT; when it is null the level restarts from its
	 * start instead.
	 */
	private PooledString pendingParams = null;
	
	/**
	 * Copy of the spawned level's node name; getSeries finds the level by it, and resume and
	 * showResults throw while it is null.
	 */
	private PooledString levelHandle = null;
	
	/**
	 * Grows only in timed mode and only while the scene is not dirty; LEVEL_WAIT and LEVEL_CUE
	 * divide it by 1000 and compare it with the option given in seconds.
	 */
	private int idleTime;

	int tick = 0;
	
	/**
	 * Goal of the current scene; its class decides whether the scene counts as a collect, bonus or
	 * score scene.
	 */
	private LevelGoal goal = null;
	/**
	 * collected counts stable play time toward a collect goal; scoreRemainder carries the part of
	 * the scaled score still below 1000; a multiplier above 0 replaces the goal's rate.
	 */
	private int collected;
	/**
	 * feature and feature2 record that the collect or score goal's start animation has been
	 * handled; only reuse clears them.
	 */
	private boolean feature;
	private int scoreRemainder;
	private int multiplier;
	private boolean feature2;
	/**
	 * Set to 101 in reuse and written into entity fields by loadBlockTypes.
	 */
	private int entityTag;
	/**
	 * Bonus figure shown by the level-complete messages; setBonusValue writes it and
	 * resetMultiplierLevel clears it.
	 */
	private int summaryValue;
	/**
	 * State of the one-shot combo hint: done stops it for good, time counts stable time toward the
	 * delay, triggered marks a lookup already made during the current stable stretch.
	 */
	private boolean comboHintDone;
	private int comboHintTime;
	private boolean comboHintTriggered;
	
	private int direction;
	private float gravityStrength;
	public float speedScale;
	
	private Point gravityDirection = null;
	private Displacement gravity = null;

	/**
	 * stableTicks counts steps since the board last moved; isStable needs minStableTicks of them
	 * and canMatch needs only minStableTicksForMatch.
	 */
	private int stableTicks;
	private boolean stable;
	private int minStableTicksForMatch = 2;
	private int minStableTicks = 10;
	/**
	 * Block type ids in the same order as data.blocks, filled by loadBlockTypes; a -1 entry marks
	 * a definition that is not a BlastItem.
	 */
	private IntArrayList values = null;
	/**
	 * matchedTotal sums the sizes of all matched groups; announcedTotal is the part already
	 * checked against the good and great thresholds.
	 */
	private int matchedTotal;
	private int announcedTotal;
	/**
	 * playlistIndex modulo the playlist size picks the current track; musicTimer counts down to
	 * the next nextTrack check.
	 */
	private int playlistIndex;
	private int musicTimer;
	private int playTime;
	/**
	 * Each flag records that a special-mode animation has been handled; only reuse clears them, so
	 * each plays at most once per use of the controller.
	 */
	private boolean modeZeroShown;
	private boolean modeOneShown;
	private boolean modeTwoShown;
	/**
	 * Name of the spawned link sprite while the link feature is on.
	 */
	private PooledString linkHandle = null;
	private static Class classCache;
	
	/**
	 * Every transition calls this first: it puts state on RESET with entering set and stateTime at
	 * 0, and it deletes any pending level and parameters, so the caller's assignment that follows
	 * is what takes effect.
	 */
	private void clearPending()
	{
		state = STATE_RESET;
		entering = true;
		stateTime = 0;
		
		if (pendingLevel != null)
		{
			pendingLevel.delete();
			pendingLevel = null;
		}
		if (pendingParams != null)
		{
			pendingParams.delete();
			pendingParams = null;
		}
	}
	
	/**
	 * Drops pending data and the level handle; recycle calls this before detachAll.
	 */
	public void close()
	{		
		clearPending();
		owner.onLevelAssigned(this);
		if (levelHandle != null)
		{
			levelHandle.delete();
			levelHandle = null;
		}
	}

	private int getState()
	{
		return state;
	}

	/**
	 * The START tick's first run is its entry, which does nothing, so the intro begins on the
	 * second tick.
	 */
	public void start()
	{
		clearPending();
		state = STATE_START;
	}
	
	public void showIntro()
	{
		clearPending();
		state = STATE_INTRO;
	}
	
	public void showReady()
	{
		clearPending();
		state = STATE_LEVEL_LOAD;
	}
	
	public void loadLevel(Tooltip level)
	{
		loadLevelWithParams(level, null);
	}
	
	/**
	 * clearPending must run before the fields are stored, because it deletes whatever level and
	 * parameters are already held.
	 */
	public void loadLevelWithParams(Tooltip level, PooledString params)
	{
		clearPending();
		state = STATE_LEVEL_READY;
		pendingLevel = level;
		pendingParams = params;
	}	
	
	/**
	 * Replays the level already spawned, on the next tick, through LEVEL_WAIT; it needs a level
	 * loaded earlier.
	 */
	public void resume(PooledString params)
	{
		clearPending();
		if (levelHandle == null) throw new RuntimeException(decode(""));
		state = STATE_LEVEL_WAIT;
		pendingParams = params;
	}
	
	/**
	 * Moves on to the next level of the series through LEVEL_CUE; it needs a level loaded earlier.
	 */
	public void showResults()
	{
		clearPending();
		if (levelHandle == null) throw new RuntimeException(decode(""));
		state = STATE_LEVEL_CUE;
	}
	
	/**
	 * Despite the name this enters STATE_PLAYING, the phase that shows the level's start message.
	 */
	private void showBonusIntro()
	{
		clearPending();
		state = STATE_PLAYING;
	}

	/**
	 * Despite the name this enters STATE_PLAY_END, the state in which the board is played.
	 */
	private void startPlaying()
	{
		clearPending();
		state = STATE_PLAY_END;
	}

	public void showGameOver()
	{
		clearPending();
		state = STATE_GAME_OVER;
	}	
	
	public void showGameOverDialog()
	{
		clearPending();
		state = STATE_GAME_OVER_DIALOG;
	}
	
	public void showLevelComplete()
	{
		clearPending();
		state = STATE_LEVEL_COMPLETE;
	}
	
	public void showSeriesComplete()
	{
		clearPending();
		state = STATE_SERIES_COMPLETE;
	}
	
	public void showSeriesReady()
	{
		clearPending();
		state = STATE_SERIES_READY_DIALOG;
	}
	
	public void showDialogA()
	{
		clearPending();
		state = STATE_DIALOG_A;
	}
	
	public void showDialogB()
	{
		clearPending();
		state = STATE_DIALOG_B;
	}
	
	public void showDialogC()
	{
		clearPending();
		state = STATE_DIALOG_C;
	}
	
	public void showDialogD()
	{
		// Calls made outside live play are ignored, so this dialog can only interrupt a game in
		// progress.
		if (state != STATE_PLAY_END) return;
		clearPending();
		state = STATE_DIALOG_D;
	}
	
	public void showBonusRound()
	{
		clearPending();
		state = STATE_BONUS;
	}

	/**
	 * canSwitch takes the entry flag and clears it, so guarded blocks run only on a state's first
	 * tick. A show* call inside the switch sets the flag again, so the new state's entry runs next
	 * tick; the direct state assignments from INTRO to LEVEL_LOAD skip the new entry block.
	 */
	private void tickState(int amount)
	{
		boolean canSwitch = entering;
		entering = false;
		stateTime += amount;
		// Idle time grows only while the scene is not dirty, so ticks during which the scene is
		// dirty do not count toward the idle limit.
		if (Options.timedMode && !owner.isSceneDirty())
		{
			idleTime += amount;
		}
		
		switch (state)
		{
		case STATE_START:
			
			// On the first tick canSwitch is true and nothing happens; the second tick starts the
			// intro.
			if (!canSwitch)
			{
				showIntro();
			}
			break;
			
		case STATE_INTRO:
		case STATE_LEVEL_LOAD:
			
			// INTRO and LEVEL_LOAD share this entry; since INTRO moves to LEVEL_LOAD by direct
			// assignment, it runs once for the pair: input cleared, toggle and mode switch
			// enabled, toggle selected, level music started.
			if (canSwitch)
			{
				detachInputLayer();
				setControlsEnabled(true, true, false);
				setControlsSelected(true, false, false);
				playLevelMusic();
			}
			
			if (state == STATE_INTRO)
			{
				((ProfiledScreen)owner.findComponent(ProfiledScreen.lock)).resetProfiler();
				LevelControllerData data = (LevelControllerData)getContext();
				// After introTime the intro animation is requested; if the sprite refuses it by
				// returning null the state stays and asks again next tick, and without a sprite,
				// messages or animation the state moves on at once.
				if (stateTime >= data.introTime)
				{
					boolean ready = true;
					AnimatedSprite sprite = getAnimatedSprite();
					if (sprite != null && data.messages != null && data.messages.introAnimation != null && sprite.startAnimation(data.messages.introAnimation, false) == null)
					{
						ready = false;
					}
					if (ready)
					{
						state = STATE_LEVEL_LOAD;	
					}
				}
			}
			
			break;
			
		case STATE_LEVEL_READY:
		{
			// Clears the bonus figure and the reel set before the new level spawns.
			resetMultiplierLevel();
			detachInputLayer();
			
			ReelCursor level = (ReelCursor)owner.spawn(pendingLevel);
			// Cleared right after the spawn so that a later clearPending does not delete it.
			pendingLevel = null;
			
			// The old handle is deleted before the new level's name is copied in.
			if (levelHandle != null)
			{
				levelHandle.delete();
			}
			levelHandle = level.getNode().copy();
			statsBeginAction(levelHandle, isCollectScene());

			if (pendingParams != null)
			{
				level.seekTo(pendingParams);
				pendingParams.delete();
				pendingParams = null;
			}
			else
			{
				level.restart();
			}
			
			// Outside special rounds any running sequence is stopped so it does not carry over
			// into the new level.
			if (!isSpecialRound())
			{
				SequenceController seq = getSequence();
				if (seq != null)
				{
					seq.stop();
				}
			}
			
			// Timed mode starts each new level with zero idle time on both the controller and the
			// sequence.
			if (Options.timedMode)
			{
				idleTime = 0;
				SequenceController seq = getSequence();
				if (seq != null)
				{
					seq.resetIdle();
				}
			}
			
			// With timed looping the mode dialog comes first, unless debugSkip is on and
			// checkBuffers holds, in which case play goes straight to the start message.
			if (Options.timedMode && Options.loopOnComplete)
			{
				boolean ready = true;
				if (Options.debugSkip && owner.getPrimary().checkBuffers()) ready = false;
				if (ready)
				{
					showDialogC();
					break;
				}
			}
			showBonusIntro();
			break;
		}

		case STATE_LEVEL_WAIT:
		{
			// LEVEL_WAIT reuses the level already spawned instead of spawning a new one.
			clearSceneState();
			
			ReelCursor level = getSeries();
			if (pendingParams != null)
			{
				level.seekTo(pendingParams);
				pendingParams.delete();
				pendingParams = null;
			}
			else
			{
				level.restart();
			}
			
			// The division truncates: an idleTime of 119999 gives 119, so with a limit of 120 the
			// dialog waits until 120000 is reached.
			if (Options.timedMode && Options.idleLimited && idleTime / 1000 >= Options.idleLimitSeconds)
			{
				idleTime = 0;
				boolean ready = true;
				if (Options.debugSkip && owner.getPrimary().checkBuffers()) ready = false;
				if (ready)
				{
					showDialogC();
					break;
				}
			}
			showBonusIntro();
			break;
		}
		
		case STATE_LEVEL_CUE:
		{
			// The state is retried every tick until the play screen stops being busy, so pending
			// messages finish before the level changes.
			boolean busy = false;
			PlayScreen screen = getPlayScreen();
			if (screen != null && screen.isBusy())
			{
				busy = true;
			}
			if (busy) break;

			if (isSpecialRound())
			{
				stopAllMusic();
			}
			clearSceneState();

			// When the series has no further level the series-complete state takes over instead of
			// a new start message.
			if (!getSeries().advance())
			{
				showSeriesComplete();
				return;
			}
			
			if (Options.timedMode && Options.idleLimited && idleTime / 1000 >= Options.idleLimitSeconds)
			{
				idleTime = 0;
				boolean ready = true;
				if (Options.debugSkip && owner.getPrimary().checkBuffers()) ready = false;
				if (ready)
				{
					showDialogC();
					break;
				}
			}
			showBonusIntro();
			break;
		}
		
		case STATE_PLAYING:
		
			// Entry queues the start message that fits the scene: collect scenes also try the
			// collect goal's animation, score scenes try theirs, special rounds get their own
			// message, and normal levels get one showing the level number.
			if (canSwitch)
			{
				PlayScreen screen = getPlayScreen();
				if (screen != null)
				{
					LevelControllerData data = (LevelControllerData)getContext();
					if (data.messages != null)
					{	
						if (isCollectScene())
						{
							if (data.messages.collectStart != null)
							{
								screen.addAction(data.messages.collectStart);
							}
							checkPrimaryReward();
						}
						else
						{
							if (isSpecialScene())
							{
								checkSecondaryReward();
							}
							if (isSpecialRound())
							{
								if (data.messages.specialStart != null)
								{
									screen.addAction(data.messages.specialStart);
								}
							}
							else if (data.messages.levelStart != null)
							{
								GameEffect effect = screen.addAction(data.messages.levelStart);
								// The series offset counts from 0, so the first level displays as
								// 1.
								PooledString value = PayloadUtil.fromInt(getSeries().getOffset() + 1);
								effect.setVariable(MessageScreen.DISPLAY_LEVEL_START__VARIABLE__LEVEL_NUMBER, value);
								value.delete();
							}
						}
					}
				}
			}

			// The stats elapsed counter is reset on every tick of this phase.
			statsResetElapsed();
			
			// The phase ends once the owner reports it has expired.
			if (owner.isExpired())
			{
				startPlaying();
			}

			break;
	
		case STATE_PLAY_END:
		{
			// On entry resumeGame already sees STATE_PLAY_END, so it hides the pause message; all
			// controls are enabled, the sequence auto-advances only in collect scenes, and a zero
			// music timer makes the next updateMusic choose a track.
			if (canSwitch)
			{
				resumeGame();
				setControlsEnabled(true, true, true);
				setControlsSelected(false, false, isCollectScene());
				resetMusicTimer();
			}
			getRound().update();
			
			boolean busy = false;
			PlayScreen screen = getPlayScreen();
			if (screen != null && screen.isBusy())
			{
				busy = true;
			}
			boolean special = isSpecialRound();
		
			// When progress is full, the level completes at once if the screen is idle or the
			// round is special; otherwise queued messages are skipped so the screen frees up on a
			// later tick.
			if (isProgressComplete())
			{
				if (!busy || special)
				{
					if (screen != null)
					{
						screen.clearActions();
					}
					showLevelComplete();
					break;
				}
				if (screen.hasQueued())
				{
					screen.skip();
				}
			}
			// A special round in the no-more-drops mode also completes once no block bodies
			// remain.
			if (special && isModeTwo() && getBlockCount() <= 0)
			{
				showLevelComplete();
				break;
			}

			// Game over is judged only on a stable board; without a gauge isDangerFull returns
			// true, so a stable board ends the round.
			if (isStable())
			{
				// A finished pause screen resets the gauge here, which is why isDangerFull is
				// asked again just after.
				if (isDangerFull() && !special)
				{
					dismissPauseScreen();
				}
				if (isDangerFull())
				{
					// Outside special rounds game over waits until the screen is no longer busy.
					if (busy && !special) break;
					showGameOver();
					break;
				}
			}

			// Special rounds offer their mode hint and mode animation on every tick; each method
			// checks for itself whether it is due.
			if (special)
			{
				showSpecialModeHint();
				playSpecialModeAnimation();
			}
			break;
		}
	
		case STATE_GAME_OVER:
		
			if (canSwitch)
			{	
				// Normal rounds report game over to the stats; special rounds close the current
				// action instead.
				if (!isSpecialRound())
				{
					statsGameOver();
				}
				else
				{
					statsEndAction();
				}
				stopPlayingSounds();
				
				if (!isSpecialRound())
				{
					playGameOverMusic();
				}
				setControlsEnabled(false, false, false);
				setControlsSelected(false, false, false);

				// Starts at 0 so the state ends as soon as the outro is done, unless the message
				// supplies a TIME variable.
				stateTimeLimit = 0;
				PlayScreen screen = getPlayScreen();
				if (screen != null)
				{
					LevelControllerData data = (LevelControllerData)getContext();
					if (data.messages != null)
					{
						if (isSpecialRound())
						{
							if (data.messages.specialGameOver != null)
							{
								screen.addAction(data.messages.specialGameOver);
							}
						}
						else if (data.messages.gameOver != null)
						{
							GameEffect effect = screen.addAction(data.messages.gameOver);
							if (effect != null)
							{
								PooledString value = effect.getVariable(MessageScreen.DISPLAY_GAME_OVER__VARIABLE__TIME);
								if (value != null)
								{
									stateTimeLimit = PayloadUtil.toInt(value);
								}
							}
						}
					}
				}
				
				TileLayer layer = getRound();
				if (layer != null)
				{
					layer.startOutro();
				}
			}

			// The state ends only once its time has run out and the round's outro, if there is a
			// round, has finished.
			if (stateTime > stateTimeLimit)
			{				
				TileLayer layer = getRound();
				if (layer != null && !layer.isOutroFinished()) break;
				
				// A lost special round moves on to the next level instead of offering the
				// game-over dialog.
				if (isSpecialRound())
				{
					showResults();
					break;
				}

				showGameOverDialog();
			}
			break;
			
		case STATE_GAME_OVER_DIALOG:
		{
			CommandLineWidget dialogs = getCommandLine();
			// Without a command-line widget the dialog is skipped and the controller goes straight
			// to LEVEL_LOAD.
			if (dialogs == null)
			{
				showReady();
				break;
			}
			
			LevelControllerData data = (LevelControllerData)getContext();
			// The dialog opens once, on entry, with the credit and the raw series offset; unlike
			// the start message this offset does not have 1 added.
			if (canSwitch && data.messages != null && data.messages.gameOverDialog != null)
			{
				CommandScene dialog = dialogs.open(data.messages.gameOverDialog);
				if (dialog != null)
				{
					ReelSet reelSet = getReelSet();
					if (reelSet != null)
					{
						PooledString creditValue = PayloadUtil.fromInt(reelSet.getCredit());
						dialog.setVariable(MessageScreen.DIALOG_GAME_OVER__VARIABLE__SCORE, creditValue);
						creditValue.delete();
					}
					PooledString levelValue = PayloadUtil.fromInt(getSeries().getOffset());
					dialog.setVariable(MessageScreen.DIALOG_GAME_OVER__VARIABLE__LEVEL, levelValue);
					levelValue.delete();
					
					dialogs.activate();
				}
			}

			// The state ends when the dialog is no longer active, whoever closed it.
			if (!dialogs.isActive())
			{
				detachInputLayer();
				showReady();
				break;
			}
			
			PooledString dialogResult = dialogs.getVariable(MessageScreen.DIALOG_GAME_OVER__VARIABLE__CLOSE_BUTTON);
			// A true close button clears and deactivates the dialog; the inactive check above then
			// leaves on the next tick.
			if (dialogResult != null && dialogResult.equals(Flags.VARIABLE__BUTTON__TRUE))
			{
				dialogs.clearSession();
				dialogs.deactivate();
			}
			break;
		}
			
		case STATE_LEVEL_COMPLETE:
		
			// Entry closes the stats action, silences sounds, disables controls, queues the
			// matching completion message with the bonus figure, and starts the outro.
			if (canSwitch)
			{
				statsEndAction();
				stopPlayingSounds();
				setControlsEnabled(false, false, false);
				setControlsSelected(false, false, false);
				
				stateTimeLimit = 0;
				PlayScreen screen = getPlayScreen();
				if (screen != null)
				{
					LevelControllerData data = (LevelControllerData)getContext();
					if (data.messages != null)
					{
						// The special-round message gets the bonus figure but sets no time limit,
						// so the state leaves as soon as the outro ends.
						if (isSpecialRound())
						{
							if (data.messages.bonusLevelComplete != null)
							{
								GameEffect effect = screen.addAction(data.messages.bonusLevelComplete);
								PooledString value = PayloadUtil.fromInt(getBonusValue());
								effect.setVariable(MessageScreen.DISPLAY_BONUS_LEVEL_COMPLETE__VARIABLE__BONUS, value);
								value.delete();
							}
						}
						else if (data.messages.levelComplete != null)
						{
							GameEffect effect = screen.addAction(data.messages.levelComplete);
							if (effect != null)
							{
								PooledString value = effect.getVariable(MessageScreen.DISPLAY_LEVEL_COMPLETE__VARIABLE__TIME);
								if (value != null)
								{
									stateTimeLimit = PayloadUtil.toInt(value);
								}
								
								PooledString bonus = PayloadUtil.fromInt(getBonusValue());
								effect.setVariable(MessageScreen.DISPLAY_LEVEL_COMPLETE__VARIABLE__BONUS, bonus);
								bonus.delete();
							}
						}
					}					
				}
				
				TileLayer layer = getRound();
				if (layer != null)
				{
					layer.startOutro();
				}
			}

			if (stateTime > stateTimeLimit)
			{
				TileLayer tileLayer = getRound();
				if (tileLayer != null && !tileLayer.isOutroFinished()) break;
				
				// Bonus gate: the round's limit value selects an option, 6 for bonusLimitA, 7 for
				// B and 8 for C, less one; with bonusLimitA at 5 and limit 6 the bar is 4, so
				// series offsets 4 and above enter the bonus round.
				if (Options.bonusAfterLevel)
				{
					boolean ready = true;
					if (Options.debugSkip && owner.getPrimary().checkBuffers()) ready = false;
					if (ready)
					{
						int level1 = getSeries().getOffset();
						int bonusLimit = -1;
						int mode = tileLayer.getLimit();
						if (mode == 6 && Options.bonusLimitA >= 0) bonusLimit = Options.bonusLimitA - 1;
						if (mode == 7 && Options.bonusLimitB >= 0) bonusLimit = Options.bonusLimitB - 1;
						if (mode == 8 && Options.bonusLimitC >= 0) bonusLimit = Options.bonusLimitC - 1;
						if (bonusLimit >= 0 && level1 >= bonusLimit)
						{
							showBonusRound();
							break;
						}
					}
				}
				// Any completed level that does not enter the bonus round goes on to the next
				// level.
				showResults();
			}
			break;
		
		case STATE_SERIES_COMPLETE:
		
			if (canSwitch)
			{
				statsSeriesComplete();
				stopPlayingSounds();
				playSeriesMusic();
				// The state is no longer PLAY_END here, so pauseGame queues no pause message and
				// only resets the owner's scene.
				pauseGame();
				
				stateTimeLimit = 0;
				PlayScreen screen = getPlayScreen();
				if (screen != null)
				{
					LevelControllerData data = (LevelControllerData)getContext();
					if (data.messages != null && data.messages.seriesComplete != null)
					{
						GameEffect effect = screen.addAction(data.messages.seriesComplete);
						if (effect != null)
						{
							PooledString value = effect.getVariable(MessageScreen.DISPLAY_SERIES_COMPLETE__VARIABLE__TIME);
							if (value != null)
							{
								stateTimeLimit = PayloadUtil.toInt(value);
							}
						}
					}
				}				
				
				TileLayer layer = getRound();
				if (layer != null)
				{
					layer.startOutro();
				}
			}
			
			if (stateTime > stateTimeLimit)
			{
				TileLayer tileLayer = getRound();
				if (tileLayer != null && !tileLayer.isOutroFinished()) break;
				showSeriesReady();
			}
			
			break;

		case STATE_SERIES_READY_DIALOG:
		{
			// Same flow as the game-over dialog: skipped without a widget, opened once with the
			// credit, left once it is inactive.
			CommandLineWidget dialogs = getCommandLine();
			if (dialogs == null)
			{
				showReady();
				break;
			}
			
			LevelControllerData data = (LevelControllerData)getContext();
			if (canSwitch && data.messages != null && data.messages.seriesReadyDialog != null)
			{
				CommandScene dialog = dialogs.open(data.messages.seriesReadyDialog);
				if (dialog != null)
				{
					ReelSet reelSet = getReelSet();
					if (reelSet != null)
					{
						PooledString value = PayloadUtil.fromInt(reelSet.getCredit());
						dialog.setVariable(MessageScreen.DIALOG_SERIES_READY__VARIABLE__SCORE, value);
						value.delete();
					}
					dialogs.activate();
				}
			}

			if (!dialogs.isActive())
			{
				detachInputLayer();
				showReady();
				break;
			}
			
			PooledString dialogResult = dialogs.getVariable(MessageScreen.DIALOG_SERIES_READY__VARIABLE__CLOSE_BUTTON);
			if (dialogResult != null && dialogResult.equals(Flags.VARIABLE__BUTTON__TRUE))
			{
				dialogs.clearSession();
				dialogs.deactivate();
			}
			
			break;
		}
			
		case STATE_DIALOG_A:
		{
			// The four dialog states share one entry: toggle and sequence off, mode switch on with
			// mode 1 started. Each one then waits for the command line to go inactive; A goes to
			// the intro, B to LEVEL_LOAD, C to the start message and D back to play. With no
			// command-line widget these states are not left.
			if (canSwitch)
			{
				setControlsEnabled(false, true, false);
				setControlsSelected(false, false, false);
				ModeSwitchView modeView = getModeSwitch();
				modeView.setMode(1);
				modeView.start();
			}
			
			CommandLineWidget dialogs = getCommandLine();
			if (dialogs != null && !dialogs.isActive())
			{
				showIntro();
			}
			break;
		}
			
		case STATE_DIALOG_B:
		{
			if (canSwitch)
			{
				setControlsEnabled(false, true, false);
				setControlsSelected(false, false, false);
				ModeSwitchView modeView = getModeSwitch();
				modeView.setMode(1);
				modeView.start();
			}
			
			CommandLineWidget dialogs = getCommandLine();
			if (dialogs != null && !dialogs.isActive())
			{
				showReady();
			}
			break;
		}
			
		case STATE_DIALOG_C:
		{
			if (canSwitch)
			{
				setControlsEnabled(false, true, false);
				setControlsSelected(false, false, false);
				ModeSwitchView modeView = getModeSwitch();
				modeView.setMode(1);
				modeView.start();
			}
			
			CommandLineWidget dialogs = getCommandLine();
			if (dialogs != null && !dialogs.isActive())
			{
				showBonusIntro();
			}
			break;
		}
			
		case STATE_DIALOG_D:
		{
			if (canSwitch)
			{
				setControlsEnabled(false, true, false);
				setControlsSelected(false, false, false);
				ModeSwitchView modeView = getModeSwitch();
				modeView.setMode(1);
				modeView.start();
			}
			
			CommandLineWidget dialogs = getCommandLine();
			if (dialogs != null && !dialogs.isActive())
			{
				// With restartOnFail, controls and the sequence hint start again before play
				// resumes; PLAY_END's own entry then runs on the next tick.
				if (Options.restartOnFail)
				{ 
					setControlsEnabled(true, true, true);
					setControlsSelected(false, false, false);
					getSequence().startHint();
				}
				startPlaying();
			}
			break;
		}

		case STATE_BONUS:
		{
			// Without debugSkip the bonus round is passed over at once and the next level follows.
			if (!Options.debugSkip)
			{
				showResults();
				break;
			}

			if (canSwitch)
			{
				setControlsEnabled(false, true, false);
				setControlsSelected(false, false, false);
				ModeSwitchView modeView = getModeSwitch();
				modeView.setMode(2);
				modeView.start();
			}
			
			CommandLineWidget dialogs = getCommandLine();
			if (dialogs != null && !dialogs.isActive())
			{
				// Once the dialog closes, checkBuffers decides between going on to the next level
				// and game over.
				if (owner.getPrimary().checkBuffers())
				{
					showResults();
					break;
				}
				showGameOver();
			}
			break;
		}
		
		default:
			break;
		}
	}
	
	/**
	 * detachAll runs first, so calling this again replaces the spawned parts instead of doubling
	 * them. Gravity and speed are set once the body exists so applyGravity reaches it; each part
	 * named in the data is resolved, checked against its expected class and spawned, and a
	 * mismatch throws with the reference appended.
	 */
	public void attachAll()
	{
		detachAll();
		
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.body != null)
		{
			owner.spawn((SceneNode)data.body.resolve());
		}
			
		setGravityStrength(data.gravity);
		setSpeedScale(data.speed);
		loadBlockTypes();
		preloadEffects();
		loadSounds();
		
		if (data.gauge != null)
		{
			Animation entity = data.gauge.resolve();
			if (!(entity instanceof GaugeConfig))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.gauge).toString());
			}
			owner.spawn((GaugeConfig)entity);
		}
		if (data.reelSet != null)
		{
			Animation entity = data.reelSet.resolve();
			if (!(entity instanceof app.blast.data.Animation))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.reelSet).toString());
			}
			owner.spawn((app.blast.data.Animation)entity);
		}
		if (data.progress != null)
		{
			Animation entity = data.progress.resolve();
			if (!(entity instanceof Score))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.progress).toString());
			}
			owner.spawn((Score)entity);
		}
		if (data.playScreen != null)
		{
			Animation entity = data.playScreen.resolve();
			if (!(entity instanceof Menu))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.playScreen).toString());
			}
			owner.spawn((Menu)entity);
		}
		if (data.commandLine != null)
		{
			Animation entity = data.commandLine.resolve();
			if (!(entity instanceof app.blast.data.Scene))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.commandLine).toString());
			}
			owner.spawn((app.blast.data.Scene)entity);
		}
		if (data.toggleView != null)
		{
			Animation entity = data.toggleView.resolve();
			if (!(entity instanceof Panel2))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.toggleView).toString());
			}
			owner.spawn((Panel2)entity);
		}
		if (data.modeSwitch != null)
		{
			Animation entity = data.modeSwitch.resolve();
			if (!(entity instanceof Toolbar))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.modeSwitch).toString());
			}
			owner.spawn((Toolbar)entity);
		}
		if (data.sequence != null)
		{
			Animation entity = data.sequence.resolve();
			if (!(entity instanceof Sound))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.sequence).toString());
			}
			owner.spawn((Sound)entity);
		}
		if (data.bonus != null && data.bonus.pauseScreen != null)
		{
			Animation entity = data.bonus.pauseScreen.resolve();
			if (!(entity instanceof Panel3))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.bonus.pauseScreen).toString());
			}
			owner.spawn((Panel3)entity);
		}
		if (data.animation != null)
		{
			Animation entity = data.animation.resolve();
			if (!(entity instanceof Effect))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.animation).toString());
			}
			owner.spawn((Effect)entity);
		}
		// applyFlags runs after the animated sprite and the sounds exist, because it enables or
		// disables the sprite and turns music on or off; the link and overlay follow.
		applyFlags();
		attachLink();
		if (data.overlay != null)
		{
			Animation entity = data.overlay.resolve();
			if (!(entity instanceof Anim))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(data.overlay).toString());
			}
			owner.spawn((Anim)entity);
		}
	}
	
	/**
	 * Removes the owners, the link, block ids, goal and sounds, then every helper entity that can
	 * still be found by handle.
	 */
	public void detachAll()
	{
		owner.removeAllOwners();
		
		detachLink();
		clearBlockTypes();
		stopScene();
		removeSounds();
		
		Gauge gauge = getDangerGauge();
		if (gauge != null)
		{
			owner.removeEntity(gauge);
		}
		ReelSet reelSet = getReelSet();
		if (reelSet != null)
		{
			owner.removeEntity(reelSet);
		}
		ProgressMeter progressMeter = getProgressMeter();
		if (progressMeter != null)
		{
			owner.removeEntity(progressMeter);
		}
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			owner.removeEntity(screen);
		}
		CommandLineWidget dialogs = getCommandLine();
		if (dialogs != null)
		{
			owner.removeEntity(dialogs);
		}
		ToggleActionView toggleView = getToggleView();
		if (toggleView != null)
		{
			owner.removeEntity(toggleView);
		}
		ModeSwitchView modeView = getModeSwitch();
		if (modeView != null)
		{
			owner.removeEntity(modeView);
		}
		SequenceController seq = getSequence();
		if (seq != null)
		{
			owner.removeEntity(seq);
		}
		PauseScreen pauseScreen = getPauseScreen();
		if (pauseScreen != null)
		{
			owner.removeEntity(pauseScreen);
		}
		AnimatedSprite sprite = getAnimatedSprite();
		if (sprite != null)
		{
			owner.removeEntity(sprite);
		}
	}
	
	public void attachContextTo(Animation entity)
	{
		owner.spawn((SceneNode)entity);
	}
	
	/**
	 * Returns level ownership to this controller, closes the pause screen and clears the scene
	 * state.
	 */
	public void detachInputLayer()
	{
		owner.onLevelAssigned(this);
		closePauseScreen();
		clearSceneState();
	}
	
	/**
	 * Hands ownership to the current level if there is one and resets direction, gauge, progress,
	 * messages, dialogs and match counters, with all controls off and no input target.
	 */
	public void clearSceneState()
	{
		ReelCursor level = getSeries();
		if (level != null)
		{
			owner.onLevelAssigned(level);
		}
		setDirection(DIRECTION_DOWN);
		resetRewardMeter();
		resetProgress();
		stopPlayScreen();
		clearCommandLine();
		resetMatchCounters();
		setControlsEnabled(false, false, false);
		setControlsSelected(false, false, false);
		setInputTarget(null);
	}

	/**
	 * Returns null before any level has been spawned.
	 */
	public ReelCursor getSeries()
	{
		if (levelHandle == null) return null;
		return (ReelCursor)owner.getEntity(levelHandle);
	}
	
	public TileLayer getRound()
	{
		ReelCursor level = getSeries();
		if (level == null) return null;
		return level.getSceneRoot();
	}
	
	public Element getRenderTarget()
	{
		TileLayer layer = getRound();
		Element canvas = layer.getCanvas();
		if (canvas == null)
		{
			throw new RuntimeException((new StringBuffer(decode(""))).append(layer).toString());
		}
		return canvas;
	}
	
	/**
	 * Both mappings delegate to the current round, so they need a level to be loaded.
	 */
	public int boardToScreenX(int value)
	{
		return getRound().mapX(value);
	}

	public int boardToScreenY(int value)
	{
		return getRound().mapY(value);
	}

	/**
	 * Applies the saved settings in a fixed order: sprite, backdrop, sound, music, the primary's
	 * snapshot, then stats.
	 */
	void applyFlags()
	{
		applyCameraFlags();
		applyBackdrop();
		applySoundSetting();
		applyMusicSetting();
		owner.getPrimary().rebuildSnapshot();
		applyStatsSettings();
	}
	
	Settings getLevelData()
	{
		Model model1 = owner.getPrimary().getModel();
		if (!(model1 instanceof Settings)) return null;
		return (Settings)model1;
	}
	
	/**
	 * The renderer's backdrop value is written back into the settings, so the settings hold what
	 * the renderer actually took.
	 */
	private void applyBackdrop()
	{
		Settings settings = getLevelData();
		if (settings == null) return;
		
		Scene renderScene = owner.getRendererContext();
		renderScene.setBackdrop(settings.backdrop);
		settings.backdrop = renderScene.getBackdrop();
	}
		
	/**
	 * Replaces and deletes the previous goal and restarts the collect, remainder and multiplier
	 * counters; the feature flags are left as they are.
	 */
	void setScene(LevelGoal goal)
	{
		if (this.goal != null)
		{
			this.goal.delete();
		}
		this.goal = goal;
		collected = 0;
		scoreRemainder = 0;
		multiplier = 0;
	}
	
	private void stopScene()
	{
		if (goal != null)
		{
			goal.delete();
			goal = null;
		}
	}
	
	/**
	 * A special round counts as a bonus scene whatever the goal, and never as a score scene.
	 */
	public boolean isCollectScene()
	{
		return (goal instanceof CollectGoal);
	}

	public boolean isBonusScene()
	{
		if (isSpecialRound()) return true;
		return (goal instanceof BonusGoal);
	}

	public boolean isSpecialScene()
	{
		if (isSpecialRound()) return false;
		return (goal instanceof ScoreGoal);
	}
	
	/**
	 * Called every step with the tick amount, and only during live play. In a collect scene stable
	 * time adds to collected, and from the target on every further stable tick restarts the
	 * sequence hint. In a score scene time times rate builds up in thousands: rate 3 and amount 16
	 * add 48 a tick, so after 21 ticks 1008 yields one unit with 8 left; exactly 1000 waits a
	 * tick, since the test is strictly greater.
	 */
	private void accumulateScore(int value)
	{
		if (state != STATE_PLAY_END) return;
		
		if (isCollectScene())
		{
			CollectGoal goal = (CollectGoal)this.goal;
			if (isStable())
			{
				collected += value;
				if (collected >= goal.target)
				{
					SequenceController seq = getSequence();
					if (seq != null)
					{
						seq.startHint();
					}
				}
			}
		}
		else if (isSpecialScene())
		{
			int bonus = ((ScoreGoal)goal).rate;
			if (multiplier > 0)
			{
				bonus = multiplier;
			}
			scoreRemainder += value * bonus;
			if (scoreRemainder > 1000)
			{	
				addRewardUnits(scoreRemainder / 1000);
				scoreRemainder %= 1000;
			}
		}
	}
	
	/**
	 * Called on entry to the start phase of a collect scene. The flag is set once the animation
	 * starts, or at once when there is no sprite or animation; a refused animation leaves it
	 * clear, so the next level start tries again.
	 */
	private void checkPrimaryReward()
	{
		if (!isCollectScene()) return;
		if (feature) return;
		
		AnimatedSprite sprite = getAnimatedSprite();	
		CollectGoal goal = (CollectGoal)this.goal;
		if (sprite != null && goal.animation != null)
		{
			if (sprite.startAnimation(goal.animation, false) != null)
			{
				feature = true;
			}
		}
		else
		{
			feature = true;
		}
	}
	
	/**
	 * Same one-shot rule as checkPrimaryReward, for score scenes and feature2.
	 */
	private void checkSecondaryReward()
	{
		if (!isSpecialScene()) return;
		if (feature2) return;
		
		AnimatedSprite sprite = getAnimatedSprite();	
		ScoreGoal goal = (ScoreGoal)this.goal;
		if (sprite != null && goal.animation != null)
		{
			if (sprite.startAnimation(goal.animation, false) != null)
			{
				feature2 = true;
			}
		}
		else
		{
			feature2 = true;
		}
	}
	
	/**
	 * A value of 0 or below lets the score goal's own rate apply again.
	 */
	void setMultiplier(int value)
	{
		multiplier = value;
	}
	
	public void resetRewardMeter()
	{
		Gauge gauge = getDangerGauge();
		if (gauge == null) return;
		gauge.reset();
	}
	
	private Gauge getDangerGauge()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.gauge == null) return null;
	
		return (Gauge)owner.getEntity(data.gauge.handle);
	}
	
	/**
	 * Collect scenes leave the gauge alone; other scenes add the gauge's base amount.
	 */
	public void tickRewardMeter()
	{
		if (isCollectScene()) return;
		
		Gauge meter = getDangerGauge();
		if (meter == null) return;
		
		meter.addBase();
	}
	
	/**
	 * Only score scenes add units; special rounds never count as one.
	 */
	public void addRewardUnits(int amount)
	{
		if (!isSpecialScene()) return;
		
		Gauge meter = getDangerGauge();
		if (meter == null) return;
		
		meter.add(amount);
	}
	
	/**
	 * Removes the matched size minus the minimum plus one: a group of 5 with a minimum of 3
	 * removes 3 units.
	 */
	public void addRewardRange(int max, int min)
	{
		if (isCollectScene()) return;
		
		int value = max - min + 1;
		if (value < 0) return;
		
		Gauge meter = getDangerGauge();
		if (meter == null) return;
		
		meter.subtractUnits(value);
	}
	
	/**
	 * True only during live play while the gauge is not full.
	 */
	public boolean isAddingMode()
	{
		return state == STATE_PLAY_END && !isDangerFull();
	}
	
	/**
	 * With no gauge configured this reports full, which PLAY_END treats as game over once the
	 * board is stable.
	 */
	private boolean isDangerFull()
	{
		Gauge meter = getDangerGauge();
		if (meter == null) return true;
		return meter.isFull();
	}
	
	/**
	 * Like isDangerFull, a missing gauge counts as nearly full.
	 */
	public boolean isInteracting()
	{
		Gauge meter = getDangerGauge();
		if (meter == null) return true;
		return meter.isNearlyFull();
	}
	
	private ReelSet getReelSet()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.reelSet == null) return null;
		
		return (ReelSet)owner.getEntity(data.reelSet.handle);
	}
	
	public void resetMultiplierLevel()
	{
		summaryValue = 0;
		ReelSet reelSet = getReelSet();
		if (reelSet == null) return;
		reelSet.reset();
	}
	
	public void resetReelSet()
	{
		ReelSet reelSet = getReelSet();
		if (reelSet == null) return;
		
		reelSet.resetLevel();
	}
	
	/**
	 * Negative scores give 0 coins; each conversion also advances the reel set's level, so calling
	 * it changes the rate for the next call.
	 */
	public int toCoinValue(int value)
	{
		int score = value;
		if (score < 0) return 0;
		ReelSet reelSet = getReelSet();
		if (reelSet == null) return 0;
		
		int coins = reelSet.toCoins(score);
		reelSet.advanceLevel();
		
		return coins;
	}
	
	/**
	 * The coins are pushed as a win shown at the given screen point.
	 */
	public void awardCoins(int value, int targetX, int targetY)
	{
		int coins = toCoinValue(value);
		ReelSet reelSet = getReelSet();
		if (reelSet == null) return;
		
		reelSet.pushWin(coins, targetX, targetY);
	}
	
	/**
	 * Ignores negative amounts, unlike addScoreMeterUnits, which passes any amount on.
	 */
	public void addCreditUnits(int amount)
	{
		if (amount < 0) return;
		ReelSet reelSet = getReelSet();
		if (reelSet == null) return;

		reelSet.addCredit(amount);
	}
	
	public void setBonusValue(int value)
	{
		summaryValue = value;
	}
	
	private int getBonusValue()
	{
		return summaryValue;
	}

	public int getCreditValue()
	{
		ReelSet reelSet = getReelSet();
		if (reelSet == null) return 0;
		
		return reelSet.getCredit();
	}
	
	public void addScoreMeterUnits(int amount)
	{
		ReelSet reelSet = getReelSet();
		if (reelSet != null)
		{
			reelSet.addCredit(amount);
		}
	}
	
	private ProgressMeter getProgressMeter()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.progress == null) return null;
		
		return (ProgressMeter)owner.getEntity(data.progress.handle);
	}
	
	public void setProgressCapacity(int amount)
	{
		ProgressMeter progressMeter = getProgressMeter();
		if (progressMeter == null) return;
		progressMeter.setCapacity(amount);
	}
	
	public boolean isProgressComplete()
	{
		ProgressMeter progressMeter = getProgressMeter();
		if (progressMeter == null) return false;
		return progressMeter.isComplete();
	}
	
	/**
	 * Collect scenes keep their progress meter as it is.
	 */
	public void resetProgress()
	{
		if (isCollectScene()) return;
		
		ProgressMeter progressMeter = getProgressMeter();
		if (progressMeter == null) return;
		progressMeter.reset();
	}
	
	/**
	 * Collect scenes and the no-more-drops special mode ignore progress, as do negative amounts.
	 */
	public void addProgressUnits(int amount)
	{
		if (isCollectScene() || isModeTwo()) return;
		
		if (amount < 0) return;
		
		ProgressMeter meter = getProgressMeter();
		if (meter == null) return;

		meter.addProgress(amount);
	}
	
	/**
	 * The fraction is capped at 1 and scaled by the meter's capacity: 0.25 of a 40 capacity adds
	 * 10.
	 */
	public void addProgressFraction(float value)
	{
		if (isCollectScene() || isModeTwo()) return;
		
		if (value <= 0.0F) return;
		if (value > 1.0F)
		{
			value = 1.0F;
		}
		
		ProgressMeter meter = getProgressMeter();
		if (meter == null) return;
		
		meter.addProgress(FloatMath.round(value * meter.getCapacity()));
	}
	
	PlayScreen getPlayScreen()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.playScreen == null) return null;
	
		return (PlayScreen)owner.getEntity(data.playScreen.handle);
	}
	
	private void stopPlayScreen()
	{
		PlayScreen screen = getPlayScreen(); 
		if (screen != null)
		{
			screen.clearActions();
		}
	}
	
	/**
	 * The message helpers below each queue one configured message and do nothing when the screen,
	 * the messages or that entry is missing.
	 */
	public void showHint()
	{
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.messages != null && data.messages.hint != null)
			{
				screen.addAction(data.messages.hint);
			}
		}
	}
	
	public void showWarning()
	{
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.messages != null && data.messages.warning != null)
			{
				screen.addAction(data.messages.warning);
			}
		}
	}
	
	/**
	 * Notices are not shown in special rounds.
	 */
	public void showNotice()
	{
		if (isSpecialRound()) return;
		
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.messages != null && data.messages.notice != null)
			{
				screen.addAction(data.messages.notice);
			}
		}
	}
	
	/**
	 * The template comes from the caller; the score is put into the message as a pooled string
	 * that is deleted after use.
	 */
	public void showLuckyCubeScore(LayoutNode messageTemplate, int value)
	{
		if (messageTemplate == null) return;
		
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			GameEffect effect = screen.addAction(messageTemplate);
			if (effect != null)
			{
				PooledString score = PayloadUtil.fromInt(value);
				effect.setVariable(MessageScreen.DISPLAY_LUCKY_CUBE__VARIABLE__SCORE, score);
				score.delete();
			}
		}		
	}
	
	public void showCaption()
	{
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.messages != null && data.messages.caption != null)
			{
				screen.addAction(data.messages.caption);
			}
		}
	}
	
	public void showTooltip()
	{
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.messages != null && data.messages.tooltip != null)
			{
				screen.addAction(data.messages.tooltip);
			}
		}		
	}
	
	public void showTitle()
	{
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.messages != null && data.messages.title != null)
			{
				screen.addAction(data.messages.title);
			}
		}		
	}
	
	public void showSubtitle()
	{
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.messages != null && data.messages.subtitle != null)
			{
				screen.addAction(data.messages.subtitle);
			}
		}		
	}
	
	public void showFooter()
	{
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.messages != null && data.messages.footer != null)
			{
				screen.addAction(data.messages.footer);
			}
		}		
	}
	
	public void showScoreOver(int value)
	{
		PlayScreen screen = getPlayScreen();
		if (screen != null)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.messages != null && data.messages.scoreOver != null)
			{
				GameEffect effect = screen.addAction(data.messages.scoreOver);
				if (effect != null)
				{
					PooledString score = PayloadUtil.fromInt(value);
					effect.setVariable(MessageScreen.DISPLAY_SCORE_OVER__VARIABLE__SCORE, score);
					score.delete();
				}
			}			
		}
	}
	
	CommandLineWidget getCommandLine()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.commandLine == null) return null;
		return (CommandLineWidget)owner.getEntity(data.commandLine.handle);
	}
	
	private void clearCommandLine()
	{
		CommandLineWidget dialogs = getCommandLine();
		if (dialogs != null)
		{
			dialogs.clearSession();
		}
	}
	
	/**
	 * Only during live play is the pause message cancelled and queued again, so at most one copy
	 * shows; the owner's scene is reset in every state.
	 */
	public void pauseGame()
	{
		if (state == STATE_PLAY_END)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			PlayScreen screen = getPlayScreen();
			if (data.messages != null && screen != null)
			{
				screen.cancel(data.messages.pause);
				screen.addAction(data.messages.pause);
			}
		}
		owner.resetScene();
	}
	
	/**
	 * Hides the pause message during live play and refreshes the owner's scene in every state.
	 */
	public void resumeGame()
	{
		if (state == STATE_PLAY_END)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			PlayScreen screen = getPlayScreen();
			if (data.messages != null && screen != null)
			{
				screen.hide(data.messages.pause);
			}
		}
		owner.refreshScene();
	}
	
	private void hideControls()
	{
		ToggleActionView toggleView = getToggleView();	
		ModeSwitchView modeView = getModeSwitch();
		SequenceController seq = getSequence();
		if (toggleView != null)
		{
			toggleView.disable();
		}
		if (modeView != null)
		{
			modeView.disable();
		}
		if (seq != null)
		{
			seq.deactivate();
		}
	}
	
	/**
	 * Each flag maps to one control: the toggle view and mode switch are enabled or disabled, the
	 * sequence activated or deactivated; missing controls are skipped.
	 */
	private void setControlsEnabled(boolean isToggleEnabled, boolean isModeEnabled, boolean isSequenceEnabled)
	{
		ToggleActionView toggleView = getToggleView();	
		ModeSwitchView modeView = getModeSwitch();
		SequenceController seq = getSequence();
		if (toggleView != null)
		{
			if (isToggleEnabled) toggleView.enable();
			else toggleView.disable();
		}
		if (modeView != null)
		{
			if (isModeEnabled) modeView.enable();
			else modeView.disable();
		}
		if (seq != null)
		{
			if (isSequenceEnabled) seq.activate();
			else seq.deactivate();
		}
	}
	
	/**
	 * The third flag sets the sequence's auto-advance, not a selection.
	 */
	private void setControlsSelected(boolean isToggleSelected, boolean isModeSelected, boolean isAutoAdvance)
	{
		ToggleActionView toggleView = getToggleView();	
		ModeSwitchView modeView = getModeSwitch();
		SequenceController seq = getSequence();
		if (toggleView != null)
		{
			toggleView.setSelected(isToggleSelected);
		}
		if (modeView != null)
		{
			modeView.setSelected(isModeSelected);
		}
		if (seq != null)
		{
			seq.setAutoAdvance(isAutoAdvance);
		}
	}
		
	/**
	 * Stops the toggle and mode views unless one of them is the new target; a null target only
	 * stops them. Choosing a target during the intro ends the intro at once by moving straight to
	 * LEVEL_LOAD, which skips that state's entry block.
	 */
	public void setInputTarget(GameEntity entity)
	{
		ToggleActionView toggleView = getToggleView();	
		ModeSwitchView modeView = getModeSwitch();
		SequenceController seq = getSequence();
		
		if (toggleView != entity && toggleView != null)
		{
			toggleView.stop();
		}
		if (modeView != entity && modeView != null)
		{
			modeView.stop();
		}
		if (entity == null) return;

		if (state == STATE_LEVEL_LOAD || state == STATE_INTRO)
		{
			toggleView.setSelected(false);
			if (state == STATE_INTRO)
			{
				state = STATE_LEVEL_LOAD;
			}
		} 
		if (toggleView == entity)
		{
			toggleView.start();
		}
		if (modeView == entity)
		{
			// The mode switch always starts in mode 0 when chosen by the player, while the dialog
			// states use modes 1 and 2.
			modeView.setMode(0);
			modeView.start();
		}
		if (seq == entity)
		{
			seq.startHint();
		}
	}
	
	private ToggleActionView getToggleView()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.toggleView == null) return null;
		
		return (ToggleActionView)owner.getEntity(data.toggleView.handle);
	}
	
	private ModeSwitchView getModeSwitch()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.modeSwitch == null) return null;
		
		return (ModeSwitchView)owner.getEntity(data.modeSwitch.handle);
	}
	
	private SequenceController getSequence()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.sequence == null) return null;
		
		return (SequenceController)owner.getEntity(data.sequence.handle);
	}
	
	/**
	 * Stops and re-arms the sequence hint and clears collected, so a collect goal starts counting
	 * again.
	 */
	public void resetSequence()
	{
		SequenceController seq = getSequence();
		if (seq == null) return;
		
		seq.stopHint();
		seq.rearm();

		collected = 0;
	}
	
	public HeatIndicator getHeatIndicator()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.overlay == null) return null;
		
		return (HeatIndicator)owner.getEntity(data.overlay.handle);
	}
	
	// Once the board has settled, highlights a block of the combo colour after the hint delay
	private void updateComboHint(int amount)
	{
		// Once done, the hint is never tried again until reuse; done is also set when the hint is
		// not configured, in collect scenes, or when there is no sprite.
		if (comboHintDone) return;
		
		// Any unstable tick restarts the delay, so only a continuous stable stretch counts.
		if (!isStable())
		{
			comboHintTriggered = false;
			comboHintTime = 0;
		}
		else if (!comboHintTriggered)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.bonus == null)
			{
				comboHintDone = true;
				return;
			}
			if (data.bonus.combo == null || isCollectScene())
			{
				comboHintDone = true;
				return;
			}
			if (data.bonus.combo.hintAnimation == null)
			{
				comboHintDone = true;
				return;
			}
			// With a 3000 delay and a tick amount of 16, the hint fires on the 188th stable tick,
			// when the sum reaches 3008.
			comboHintTime += amount;
			if (comboHintTime >= data.bonus.combo.hintDelay)
			{
				// Only the first block of the combo colour is used; a refused animation clears
				// triggered, and since the time is already past the delay the next stable tick
				// tries again. If no block matches, triggered stays set until the board moves.
				comboHintTriggered = true;
				Cursor cursor = owner.getChildSprites();
				while (cursor.hasNext())
				{
					Entity entity = (Entity)cursor.next();
					if (!(entity instanceof PooledBody)) continue;
					
					PooledBody block = (PooledBody)entity;
					if (data.bonus.combo.color != block.getIndex()) continue;
					
					AnimatedSprite sprite = getAnimatedSprite();
					if (sprite == null)
					{
						comboHintDone = true;
					}
					else
					{
						HelpOverlay action = sprite.startAnimation(data.bonus.combo.hintAnimation, false);
						if (action != null)
						{
							action.setBubblePosition(block.getX(), block.getY());
							comboHintDone = true;
						}
						else
						{
							comboHintTriggered = false;
						}
					}
					break;
				}
				cursor.delete();
				return;
			}
		}
	}
	
	public void skipComboHint()
	{
		comboHintDone = true;
	}
	
	PauseScreen getPauseScreen()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.bonus == null) return null;
		if (data.bonus.pauseScreen == null) return null;
		
		return (PauseScreen)owner.getEntity(data.bonus.pauseScreen.handle);
	}
	
	private void closePauseScreen()
	{
		PauseScreen pauseScreen = getPauseScreen();
		if (pauseScreen == null) return;
		pauseScreen.deactivate();
	}
	
	/**
	 * Acts only once the pause screen reports finished: it closes it, empties the gauge and shows
	 * the hint.
	 */
	private void dismissPauseScreen()
	{
		PauseScreen pauseScreen = getPauseScreen();
		if (pauseScreen != null && pauseScreen.isFinished())
		{
			pauseScreen.deactivate();
			resetRewardMeter();
			showHint();
		}
	}
	
	AnimatedSprite getAnimatedSprite()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.animation == null) return null;
		
		return (AnimatedSprite)owner.getEntity(data.animation.handle);
	}
	
	private void stopAnimatedSprite()
	{
		AnimatedSprite sprite = getAnimatedSprite();
		if (sprite != null)
		{
			sprite.stop();
		}
	}
	
	/**
	 * Follows the animations setting; with no settings the sprite keeps its current state.
	 */
	private void applyCameraFlags()
	{
		AnimatedSprite sprite = getAnimatedSprite();
		if (sprite == null) return;
		
		Settings settings = getLevelData();
		if (settings != null)
		{
			if (settings.animationsEnabled)
			{
				sprite.enable();
			}
			else
			{
				sprite.disable();
			}
		}
	}
	
	/**
	 * Values outside the four directions throw; an unchanged direction skips the gravity update.
	 */
	public void setDirection(int value)
	{
		if (value != DIRECTION_DOWN && value != DIRECTION_UP && value != DIRECTION_LEFT && value != DIRECTION_RIGHT)
		{
			throw new RuntimeException((new StringBuffer(decode(""))).append(value).toString());
		}
		if (direction != value)
		{
			direction = value;
			applyGravity();
		}
	}
	
	public int getDirection()
	{
		return direction;
	}
	
	/**
	 * Negative strengths throw; an equal value skips applyGravity.
	 */
	public void setGravityStrength(float value)
	{
		if (value < 0.0F)
		{
			throw new RuntimeException(decode(""));
		}
		if (gravityStrength != value)
		{
			gravityStrength = value;
			applyGravity();
		}
	}
	
	/**
	 * Negative scales throw; a new value is passed to every frame handler through applyGravity.
	 */
	public void setSpeedScale(float value)
	{
		if (value < 0.0F)
		{
			throw new RuntimeException(decode(""));
		}
		if (speedScale != value)
		{
			speedScale = value;
			applyGravity();
		}
	}
	
	/**
	 * Builds a unit vector for the direction and scales it by the strength: LEFT with strength 9.8
	 * gives (-9.8, 0). The result goes to every frame handler child; onEntityAdded covers handlers
	 * spawned later.
	 */
	private void applyGravity()
	{
		Displacement gravity = Displacement.obtain();
		switch (direction)
		{
		case DIRECTION_DOWN:
			gravity.y = 1.0F;
			break;
		case DIRECTION_UP:
			gravity.y = -1.0F;
			break;
		case DIRECTION_LEFT:
			gravity.x = -1.0F;
			break;
		case DIRECTION_RIGHT:
			gravity.x = 1.0F;
			break;
		default:
			break;
		}
		gravityDirection.set(gravity);
		gravity.delete();
		
		this.gravity.set(gravityDirection);
		this.gravity.scale(gravityStrength);
		
		Cursor cursor = owner.getChildSprites();
		while (cursor.hasNext())
		{
			Entity entity = (Entity)cursor.next();
			if (entity instanceof FrameHandler)
			{
				((FrameHandler)entity).handleFrame(direction, this.gravity, speedScale);
			}
		}
		cursor.delete();
	}
	
	private void applyGravityTo(FrameHandler entity)
	{
		entity.handleFrame(direction, gravity, speedScale);
	}
	
	/**
	 * Returns -1 for positions outside the list, the same value used for non-BlastItem
	 * definitions.
	 */
	public int getBlockId(int index)
	{
		if (index >= 0 && index < values.size())
		{
			return values.get(index);
		}
		return -1;
	}
	
	/**
	 * Linear search; the first position holding the id wins, and -1 means the id is not present.
	 */
	public int indexOfBlockId(int id)
	{
		int count = values.size();
		for (int i = 0; i < count; i++)
		{
			if (values.get(i) == id)
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The first pass checks every block definition and expands its node; the second records each
	 * definition's id in data order. Extra blocks are checked and expanded but get no id, so
	 * createBlockById cannot reach them while createBlock by name can.
	 */
	private void loadBlockTypes()
	{
		clearBlockTypes();
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.blocks != null)
		{
			Cursor cursor = data.blocks.nodes();
			while (cursor.hasNext())
			{
				LayoutNode node = (LayoutNode)cursor.next();
				Animation definition = node.resolve();
				if (definition == null)
				{
					throw new RuntimeException((new StringBuffer(decode(""))).append(node).toString());
				}
				if (!(definition instanceof AbstractLevelElement))
				{
					throw new RuntimeException((new StringBuffer(decode(""))).append(definition).toString());
				}
				definition.delete();
				node.expandBy(3);
			}
			cursor.delete();
			
			int count = data.blocks.size();
			for (int i = 0; i < count; i++)
			{
				LayoutNode node = (LayoutNode)data.blocks.nodeAt(i);
				Animation definition = node.resolve();
				if (definition == null)
				{
					throw new RuntimeException((new StringBuffer(decode(""))).append(node).toString());
				}
				int typeId;
				if (definition instanceof BlastItem)
				{
					typeId = ((BlastItem)definition).index;
				}
				else
				{
					typeId = -1;
				}
				values.add(typeId);
				definition.delete();
			}
		}
		// Writes the tag into every public volatile field of the current entities
		try
		{
			Cursor cursor = owner.getChildSprites();
			while (cursor.hasNext())
			{
				Entity entity = (Entity)cursor.next();
				Field[] fields = entity.getClass().getFields();
				for (int i = 0; i < fields.length; i++)
				{
					Field field = fields[i];
					int modifiers = field.getModifiers();
					try
					{
						if (Modifier.isPublic(modifiers) && Modifier.isVolatile(modifiers))
						{
							field.setInt(entity, entityTag);
						}
					}
					catch (Throwable e)
					{
					}
				}
			}
			cursor.delete();
		}
		catch (Throwable e)
		{
		}
		if (data.extraBlocks != null)
		{
			Cursor cursor = data.extraBlocks.nodes();
			while (cursor.hasNext())
			{
				LayoutNode node = (LayoutNode)cursor.next();
				Animation definition = node.resolve();
				if (definition == null)
				{
					throw new RuntimeException((new StringBuffer(decode(""))).append(node).toString());
				}
				if (!(definition instanceof AbstractLevelElement))
				{
					throw new RuntimeException((new StringBuffer(decode(""))).append(definition).toString());
				}
				definition.delete();
				node.expandBy(5);
			}
			cursor.delete();
			return;
		}
	}
	
	private void clearBlockTypes()
	{
		values.clear();
	}
	
	/**
	 * Maps the id to its position, then to the key at that position in data.blocks, and creates
	 * the block by that name; an unknown id gives null.
	 */
	public GridEntity createBlockById(int id)
	{
		int index = indexOfBlockId(id);
		if (index < 0) return null;
		
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.blocks == null) return null;
		
		if (index >= 0 && index < data.blocks.size())
		{
			return createBlock(data.blocks.keyAt(index));
		}
		return null;
	}
	
	/**
	 * Looks the name up in the regular blocks, then in the extra ones, and throws if neither has
	 * it.
	 */
	public GridEntity createBlock(PooledString name)
	{
		LevelControllerData data = (LevelControllerData)getContext();
		LayoutNode node = null;
		if (data.blocks != null)
		{
			node = (LayoutNode)data.blocks.get(name);
		}
		if (node == null && data.extraBlocks != null)
		{
			node = (LayoutNode)data.extraBlocks.get(name);
		}
		if (node == null)
		{
			throw new RuntimeException((new StringBuffer(decode(""))).append(name).toString());
		}
		AbstractLevelElement definition = (AbstractLevelElement)node.resolve();
		return (GridEntity)owner.spawn(definition);
	}
	
	/**
	 * Aliases are stored under the alias with a leading '!': alias "red" is looked up as "!red"; a
	 * missing alias table or entry throws.
	 */
	public GridEntity createBlockByAlias(PooledString alias)
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.blockAliases == null)
		{
			throw new RuntimeException(decode(""));
		}
		CharBuilder builder = CharBuilder.obtain();
		builder.append('!');
		builder.append(alias);
		PooledString key = builder.build();
		PooledString name = data.blockAliases.getString(key);
		key.delete();
		if (name == null)
		{
			throw new RuntimeException((new StringBuffer(decode(""))).append(alias).toString());
		}
		return createBlock(name);
	}
	
	public int getBlockTypeCount()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.blocks == null) return 0;
		return data.blocks.size();
	}
	
	public Cursor getBlockTypes()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.blocks == null) return null;
		return data.blocks.keys();
	}
	
	public int getExtraBlockTypeCount()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.extraBlocks == null) return 0;
		return data.extraBlocks.size();
	}
	
	public Cursor getExtraBlockTypes()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.extraBlocks == null) return null;
		return data.extraBlocks.keys();
	}
	
	/**
	 * Counts the owner's children that are block bodies of either pooled or reusable kind.
	 */
	public int getBlockCount()
	{
		int count = 0;
		Cursor cursor = owner.getChildSprites();
		while (cursor.hasNext())
		{
			Entity entity = (Entity)cursor.next();
			if (!(entity instanceof PooledBody) && !(entity instanceof ReusableBody)) continue;
			count++;
		}
		cursor.delete();
		return count;
	}
	
	/**
	 * Coordinates outside the board throw; otherwise the cell is scanned and the first grid entity
	 * found ends the scan.
	 */
	public boolean hasBlockAt(int x, int y)
	{
		ObjectGrid board = owner.getBoard();
		int index = board.indexOf(x, y);
		if (index < 0)
		{
			throw new RuntimeException((new StringBuffer()).append(decode("")).append(x).append(decode("")).append(y).toString());
		}
		boolean found = false;
		Cursor cursor = board.cellIterator(index);
		while (cursor.hasNext())
		{
			if ((Entity)cursor.next() instanceof GridEntity)
			{
				found = true;
				break;
			}
		}
		cursor.delete();
		return found;
	}
	
	/**
	 * A move that is not settled marks the board unstable; stableTicks keeps its old value until
	 * the next updateStability.
	 */
	public void onMoved(MovableBody source, boolean settled)
	{
		if (!settled)
		{
			stable = false;
		}
	}
	
	public void resetStability()
	{
		stable = false;
	}
	
	public void clearStability()
	{
		stable = false;
	}
	
	private int getStableTicks()
	{
		return stableTicks;
	}
	
	/**
	 * After a move, the next step sets stable with a count of 0 and each later step adds 1, so the
	 * board counts as stable on the tenth step after that.
	 */
	public boolean isStable()
	{
		if (!stable) return false;
		return stableTicks >= minStableTicks;
	}
	
	/**
	 * The amount is not used; stability counts steps, not time.
	 */
	private void updateStability(int amount)
	{
		if (!stable)
		{
			stable = true;
			stableTicks = 0;
			return;
		}
		stableTicks++;
	}
	
	public void resetMatchCounters()
	{
		matchedTotal = 0;
		announcedTotal = 0;
	}
	
	private void addMatched(int amount)
	{
		matchedTotal += amount;
	}
	
	/**
	 * The great threshold is checked first, so a jump past both, say from 8 to 22 with good at 10
	 * and great at 20, shows only the subtitle; a threshold of 0 or below is off.
	 */
	private void announceMatches(int amount)
	{
		if (matchedTotal > announcedTotal)
		{
			LevelControllerData data = (LevelControllerData)getContext();
			if (data.greatThreshold > 0 && matchedTotal >= data.greatThreshold && announcedTotal < data.greatThreshold)
			{
				showSubtitle();
			}
			else if (data.goodThreshold > 0 && matchedTotal >= data.goodThreshold && announcedTotal < data.goodThreshold)
			{
				showTitle();
			}
			announcedTotal = matchedTotal;
		}
	}
	
	/**
	 * Asks the piece to fill a pooled list with its group, then resets each member's group mark
	 * before returning; the caller must delete the list.
	 */
	ObjectList collectGroup(Playable piece, boolean flag)
	{
		ObjectList group = ObjectList.obtain();
		piece.start(group, piece.getState(), flag);
		Cursor cursor = group.iterator();
		while (cursor.hasNext())
		{
			((Playable)cursor.next()).clearGroupMark();
		}
		cursor.delete();
		return group;
	}
	
	/**
	 * Matching also works during the level-complete state and depends on the tick count alone, not
	 * on the stable flag.
	 */
	public boolean canMatch()
	{
		if (state != STATE_PLAY_END && state != STATE_LEVEL_COMPLETE) return false;
		return getStableTicks() >= minStableTicksForMatch;
	}
	
	/**
	 * Returns false only when matching is not allowed; a group below the minimum, 2 in the
	 * two-cubes mode and 3 otherwise, still returns true with no effect.
	 */
	public boolean tryMatch(Playable piece)
	{
		if (!canMatch()) return false;
		
		int minSize;
		if (isModeOne())
		{
			minSize = 2;
		}
		else
		{
			minSize = 3;
		}
		ObjectList group = collectGroup(piece, false);
		int size = group.size();
		if (size >= minSize)
		{
			int color = -1;
			int sumX = 0;
			int sumY = 0;
			int placed = 0;
			Cursor cursor = group.iterator();
			while (cursor.hasNext())
			{
				Playable member = (Playable)cursor.next();
				member.tick();
				if (member instanceof PooledBody && color < 0)
				{
					color = ((PooledBody)member).getIndex();
				}
				if (member instanceof GridEntity && ((GridEntity)member).hasView())
				{
					sumX += ((GridEntity)member).getX();
					sumY += ((GridEntity)member).getY();
					placed++;
				}
			}
			cursor.delete();
			// Integer average of the shown members' positions: x values 10, 20 and 31 give 20.
			if (placed > 0)
			{
				sumX /= placed;
				sumY /= placed;
			}
			// Gauge cost and rewards are based on group size: size 5 with minimum 3 removes 3
			// gauge units and scores 5.
			addRewardRange(size, minSize);
			int score = size;
			int progress = size;
			addMatched(size);
			
			LevelControllerData data = (LevelControllerData)getContext();
			// A combo needs the configured colour, the minimum size and a non-collect scene; both
			// figures are multiplied, and when a message can show, it is updated or created and
			// the direct coin and progress awards below are skipped.
			if (data.bonus != null && data.bonus.combo != null && !isCollectScene() && color == data.bonus.combo.color && size >= data.bonus.combo.minSize)
			{
				score *= data.bonus.combo.scoreFactor;
				progress *= data.bonus.combo.meterFactor;
				PlayScreen screen = getPlayScreen();
				if (!isSpecialRound() && data.messages != null && screen != null)
				{
					if (!screen.updateCombo(score, progress))
					{
						GameEffect effect = screen.addAction(data.messages.combo);
						effect.restart();
						PooledString scoreValue = PayloadUtil.fromInt(score);
						effect.setVariable(ScriptCommands.VARIABLE__DOUBLE_SCORE, scoreValue);
						scoreValue.delete();
						PooledString meterValue = PayloadUtil.fromInt(progress);
						effect.setVariable(ScriptCommands.VARIABLE__DOUBLE_LEVEL_METER, meterValue);
						meterValue.delete();
					}
					score = 0;
					progress = 0;
				}
			}
			if (score != 0)
			{
				awardCoins(score, sumX, sumY);
			}
			if (progress != 0)
			{
				addProgressUnits(progress);
			}
			// Every group that meets the minimum also adds the flat meter bonus, which only has
			// effect in score scenes.
			addRewardUnits(data.meterBonus);
		}
		group.delete();
		return true;
	}
	
	public boolean canMatchGroup(Playable piece)
	{
		if (!canMatch()) return false;
		return isMatchGroup(piece);
	}
	
	public boolean isMatchGroup(Playable piece)
	{
		int minSize;
		if (isModeOne())
		{
			minSize = 2;
		}
		else
		{
			minSize = 3;
		}
		ObjectList group = collectGroup(piece, false);
		boolean matches = group.size() >= minSize;
		group.delete();
		return matches;
	}
	
	/**
	 * Follows the vibration setting; with no settings effects are on.
	 */
	public boolean effectsEnabled()
	{
		Settings settings = getLevelData();
		if (settings == null) return true;
		return settings.vibrationEnabled;
	}
	
	private void preloadEffects()
	{
		if (!effectsEnabled()) return;
		
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.effects == null) return;
		
		Cursor cursor = data.effects.nodes();
		while (cursor.hasNext())
		{
			((LayoutNode)cursor.next()).expandBy(3);
		}
		cursor.delete();
	}
	
	/**
	 * The listener parameter hides the owner field, so the spawn goes through this.owner.
	 */
	public SceneElement spawnEffect(PooledString name, ElementListener owner)
	{
		if (!effectsEnabled()) return null;
		
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.effects == null) return null;
		
		LayoutNode node = (LayoutNode)data.effects.get(name);
		if (node == null) return null;
		
		return this.owner.addElement(node, owner);
	}
	
	/**
	 * Old sound and music entities are removed first; shared tracks load once because loadSound
	 * and loadMusic skip handles the owner already holds.
	 */
	private void loadSounds()
	{
		removeSounds();
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.sounds == null) return;
		
		Cursor cursor = data.sounds.nodes();
		while (cursor.hasNext())
		{
			loadSound((LayoutNode)cursor.next());
		}
		cursor.delete();
		
		if (data.music != null)
		{
			loadMusic(data.music);
		}
		if (data.seriesMusic != null)
		{
			loadMusic(data.seriesMusic);
		}
		if (data.gameOverMusic != null)
		{
			loadMusic(data.gameOverMusic);
		}
		if (data.collectPlaylist != null)
		{
			Cursor tracks = data.collectPlaylist.nodes();
			while (tracks.hasNext())
			{
				loadMusic((LayoutNode)tracks.next());
			}
			tracks.delete();
		}
		if (data.bonusPlaylist != null)
		{
			Cursor tracks = data.bonusPlaylist.nodes();
			while (tracks.hasNext())
			{
				loadMusic((LayoutNode)tracks.next());
			}
			tracks.delete();
		}
		if (data.scorePlaylist != null)
		{
			Cursor tracks = data.scorePlaylist.nodes();
			while (tracks.hasNext())
			{
				loadMusic((LayoutNode)tracks.next());
			}
			tracks.delete();
		}
		if (data.specialRoundPlaylist != null)
		{
			Cursor tracks = data.specialRoundPlaylist.nodes();
			while (tracks.hasNext())
			{
				loadMusic((LayoutNode)tracks.next());
			}
			tracks.delete();
		}
		// A random start between 0 and 99 varies the first track; a zero timer lets the next
		// update choose one.
		playlistIndex = (int)(Math.random() * 100.0);
		musicTimer = 0;
	}
	
	/**
	 * Removes both kinds the loaders spawn: frame animations for sounds and particle effects for
	 * music.
	 */
	private void removeSounds()
	{
		Cursor cursor = owner.getChildSprites();
		while (cursor.hasNext())
		{
			Entity entity = (Entity)cursor.next();
			if (entity instanceof FrameAnimation)
			{
				owner.removeEntity(entity);
			}
			if (entity instanceof ParticleEffect)
			{
				owner.removeEntity(entity);
			}
		}
		cursor.delete();
	}
	
	/**
	 * Only frame descriptors become sounds; a spawn that is not a FrameAnimation throws, and other
	 * definitions are deleted.
	 */
	private void loadSound(LayoutNode node)
	{
		if (owner.contains(node.handle)) return;
		
		Animation definition = node.resolve();
		if (definition instanceof FrameDescriptor)
		{
			if (!(owner.spawn((FrameDescriptor)definition) instanceof FrameAnimation))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(definition).toString());
			}
		}
		else if (definition != null)
		{
			definition.delete();
		}
	}
	
	/**
	 * Silent when sound is off; names that are null or not a sound entity are ignored.
	 */
	public void playSound(PooledString name)
	{
		if (!soundEnabled()) return;
		
		if (name != null)
		{
			Entity entity = owner.getEntity(name);
			if (entity instanceof FrameAnimation)
			{
				((FrameAnimation)entity).start();
			}
		}
	}
	
	public void stopSound(PooledString name)
	{
		if (!soundEnabled()) return;
		
		if (name != null)
		{
			Entity entity = owner.getEntity(name);
			if (entity instanceof FrameAnimation)
			{
				((FrameAnimation)entity).stop();
			}
		}
	}
	
	/**
	 * Stops only sounds that report playing, while stopAllSounds stops every sound entity.
	 */
	public void stopPlayingSounds()
	{
		Cursor cursor = owner.getChildSprites();
		while (cursor.hasNext())
		{
			Entity entity = (Entity)cursor.next();
			if (entity instanceof FrameAnimation && ((FrameAnimation)entity).isPlaying())
			{
				((FrameAnimation)entity).stop();
			}
		}
		cursor.delete();
	}
	
	public void stopAllSounds()
	{
		Cursor cursor = owner.getChildSprites();
		while (cursor.hasNext())
		{
			Entity entity = (Entity)cursor.next();
			if (entity instanceof FrameAnimation)
			{
				((FrameAnimation)entity).stop();
			}
		}
		cursor.delete();
	}
	
	private boolean soundEnabled()
	{
		Settings settings = getLevelData();
		if (settings == null) return true;
		return settings.soundEnabled;
	}
	
	private void applySoundSetting()
	{
		if (!soundEnabled())
		{
			stopAllSounds();
		}
	}
	
	/**
	 * Same pattern as loadSound, for effect descriptors that must spawn as ParticleEffect.
	 */
	private void loadMusic(LayoutNode node)
	{
		if (owner.contains(node.handle)) return;
		
		Animation definition = node.resolve();
		if (definition instanceof EffectDescriptor)
		{
			if (!(owner.spawn((EffectDescriptor)definition) instanceof ParticleEffect))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(definition).toString());
			}
		}
		else if (definition != null)
		{
			definition.delete();
		}
	}
	
	/**
	 * Not gated by the music setting; applyMusicSetting turns the tracks themselves on or off
	 * instead.
	 */
	public void playMusic(PooledString name)
	{
		if (name != null)
		{
			Entity entity = owner.getEntity(name);
			if (entity instanceof ParticleEffect)
			{
				((ParticleEffect)entity).start();
			}
		}
	}
	
	public void stopMusic(PooledString name)
	{
		if (name != null)
		{
			Entity entity = owner.getEntity(name);
			if (entity instanceof ParticleEffect)
			{
				((ParticleEffect)entity).stop();
			}
		}
	}
	
	/**
	 * If the level music is already playing it carries on across levels; without level music all
	 * music stops.
	 */
	public void playLevelMusic()
	{
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.music != null)
		{
			Entity entity = owner.getEntity(data.music.handle);
			if (entity instanceof ParticleEffect && !((ParticleEffect)entity).isPlaying())
			{
				stopAllMusic();
				playMusic(data.music.handle);
			}
		}
		else
		{
			stopAllMusic();
		}
	}
	
	/**
	 * Falls back to the level music when no series music is set; playGameOverMusic below does the
	 * same.
	 */
	public void playSeriesMusic()
	{
		stopAllMusic();
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.seriesMusic != null)
		{
			playMusic(data.seriesMusic.handle);
		}
		else if (data.music != null)
		{
			playMusic(data.music.handle);
		}
	}
	
	public void playGameOverMusic()
	{
		stopAllMusic();
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.gameOverMusic != null)
		{
			playMusic(data.gameOverMusic.handle);
		}
		else if (data.music != null)
		{
			playMusic(data.music.handle);
		}
	}
	
	public void stopMusicAndReset()
	{
		stopAllMusic();
		resetMusicTimer();
	}
	
	public void resetMusicTimer()
	{
		musicTimer = 0;
	}
	
	// Switches to the next track of the playlist that fits the current round
	private void nextTrack()
	{
		// Runs only during live play with music on and a round loaded.
		if (!musicEnabled()) return;
		if (state != STATE_PLAY_END) return;
		if (getRound() == null) return;
		
		LevelControllerData data = (LevelControllerData)getContext();
		LayoutGroup playlist = null;
		// The special round takes priority, since a special round also counts as a bonus scene.
		if (isSpecialRound())
		{
			playlist = data.specialRoundPlaylist;
		}
		else if (isBonusScene())
		{
			playlist = data.bonusPlaylist;
		}
		else if (isCollectScene())
		{
			playlist = data.collectPlaylist;
		}
		else if (isSpecialScene())
		{
			playlist = data.scorePlaylist;
		}
		
		Entity entity = null;
		int nextIndex = 0;
		if (playlist != null)
		{
			nextIndex = this.playlistIndex + 1;
			int currentIndex = this.playlistIndex;
			int position;
			// With playlistIndex 57 and 4 tracks the current position is 1 and the next is 2; a
			// negative index maps to position 0.
			if (currentIndex < 0)
			{
				position = 0;
			}
			else
			{
				position = currentIndex % playlist.size();
			}
			entity = owner.getEntity(((LayoutNode)playlist.nodeAt(position)).handle);
		}
		if (!(entity instanceof ParticleEffect)) return;
		
		ParticleEffect track = (ParticleEffect)entity;
		// Unless the current track reports both playing and done, music is stopped and the next
		// track is started; the index wraps to 0 after 10000.
		if (!track.isPlaying() || !track.isDone())
		{
			stopAllMusic();
			if (playlist != null)
			{
				int candidate = nextIndex;
				int nextPosition;
				if (candidate < 0)
				{
					nextPosition = 0;
				}
				else
				{
					nextPosition = candidate % playlist.size();
				}
				Entity nextEntity = owner.getEntity(((LayoutNode)playlist.nodeAt(nextPosition)).handle);
				if (nextEntity instanceof ParticleEffect)
				{
					track = (ParticleEffect)nextEntity;
					this.playlistIndex = nextIndex;
					if (this.playlistIndex > 10000)
					{
						this.playlistIndex = 0;
					}
				}
			}
			track.start();
			// After a track starts the next check waits 10000 units instead of the usual 3000.
			musicTimer = 10000;
		}
	}
	
	/**
	 * Called every step, even while the scene is dirty; the first call after a reset of the timer
	 * to 0 checks at once, later checks come 3000 units apart.
	 */
	public void updateMusic(int amount)
	{
		musicTimer -= amount;
		if (musicTimer <= 0)
		{
			musicTimer = 3000;
			nextTrack();
		}
	}
	
	private boolean musicEnabled()
	{
		Settings settings = getLevelData();
		if (settings == null) return true;
		return settings.musicEnabled;
	}
	
	public void stopAllMusic()
	{
		Cursor cursor = owner.getChildSprites();
		while (cursor.hasNext())
		{
			Entity entity = (Entity)cursor.next();
			if (entity instanceof ParticleEffect)
			{
				((ParticleEffect)entity).stop();
			}
		}
		cursor.delete();
	}
	
	private void setMusicEnabled(boolean enabled)
	{
		Cursor cursor = owner.getChildSprites();
		while (cursor.hasNext())
		{
			Entity entity = (Entity)cursor.next();
			if (entity instanceof ParticleEffect)
			{
				((ParticleEffect)entity).setEnabled(enabled);
			}
		}
		cursor.delete();
	}
	
	private void applyMusicSetting()
	{
		setMusicEnabled(musicEnabled());
	}
	
	private void resetPlayTime()
	{
		playTime = 0;
	}
	
	private void addPlayTime(int amount)
	{
		playTime += amount;
	}
	
	public int getPlayTime()
	{
		return playTime;
	}
	
	/**
	 * Stats exist only when the profiler is an ActionStats; each stats call is also gated on
	 * Options.jukeboxEnabled.
	 */
	private ActionStats getActionStats()
	{
		FrameStats player = ((ProfiledScreen)owner.findComponent(ProfiledScreen.lock)).getProfiler();
		if (!(player instanceof ActionStats)) return null;
		return (ActionStats)player;
	}
	
	private void statsBeginAction(PooledString name, boolean collect)
	{
		ActionStats stats = getActionStats();
		if (Options.jukeboxEnabled && stats != null)
		{
			stats.beginAction(name, collect);
		}
	}
	
	private void statsResetElapsed()
	{
		ActionStats stats = getActionStats();
		if (Options.jukeboxEnabled && stats != null)
		{
			stats.resetElapsed();
		}
	}
	
	public void statsEndAction()
	{
		ActionStats stats = getActionStats();
		if (Options.jukeboxEnabled && stats != null)
		{
			stats.endAction();
		}
	}
	
	public void statsSeriesComplete()
	{
		ActionStats stats = getActionStats();
		if (Options.jukeboxEnabled && stats != null)
		{
			stats.onComplete();
		}
	}
	
	/**
	 * Game over reports the same completion call as a finished series.
	 */
	public void statsGameOver()
	{
		ActionStats stats = getActionStats();
		if (Options.jukeboxEnabled && stats != null)
		{
			stats.onComplete();
		}
	}
	
	public void statsSetMaxLength(int value)
	{
		ActionStats stats = getActionStats();
		if (Options.jukeboxEnabled && stats != null)
		{
			stats.setMaxLength(value);
		}
	}
	
	public void applyStatsSettings()
	{
		ActionStats stats = getActionStats();
		if (Options.jukeboxEnabled && stats != null)
		{
			Settings settings = getLevelData();
			if (settings != null)
			{
				stats.applySettings(settings);
			}
		}
	}
	
	/**
	 * New frame handlers get the current gravity at once, so entities spawned after applyGravity
	 * still fall the right way.
	 */
	public void onEntityAdded(Entity entity)
	{
		if (entity instanceof FrameHandler)
		{
			applyGravityTo((FrameHandler)entity);
		}
	}
	
	public void onEntityRemoved(Entity entity)
	{
	}
	
	/**
	 * No loaded round means no special round, and then all three mode checks return false.
	 */
	public boolean isSpecialRound()
	{
		TileLayer layer = getRound();
		if (layer == null) return false;
		return layer.isSpecial();
	}
	
	public boolean isModeZero()
	{
		if (!isSpecialRound()) return false;
		return getRound().getSpecialMode() == BonusPiece.BONUS__NORMAL_GAME;
	}
	
	public boolean isModeOne()
	{
		if (!isSpecialRound()) return false;
		return getRound().getSpecialMode() == BonusPiece.BONUS__2_CUBES;
	}
	
	public boolean isModeTwo()
	{
		if (!isSpecialRound()) return false;
		return getRound().getSpecialMode() == BonusPiece.BONUS__NO_MORE_DROPS;
	}
	
	/**
	 * Queues the current mode's hint on each call made while the screen is idle.
	 */
	private void showSpecialModeHint()
	{
		if (!isSpecialRound()) return;
		
		boolean busy = false;
		PlayScreen screen = getPlayScreen();
		if (screen != null && screen.isBusy())
		{
			busy = true;
		}
		if (busy) return;
		
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.messages == null) return;
		
		if (isModeZero())
		{
			if (data.messages.modeZeroHint != null)
			{
				screen.addAction(data.messages.modeZeroHint);
			}
		}
		else if (isModeOne())
		{
			if (data.messages.modeOneHint != null)
			{
				screen.addAction(data.messages.modeOneHint);
			}
		}
		else if (isModeTwo() && data.messages.modeTwoHint != null)
		{
			screen.addAction(data.messages.modeTwoHint);
		}
	}
	
	private void playSpecialModeAnimation()
	{
		if (!isSpecialRound()) return;
		
		// If the sprite or messages are missing the mode counts as shown, so it is not retried; a
		// refused animation is tried again next tick.
		boolean available = false;
		AnimatedSprite sprite = getAnimatedSprite();
		LevelControllerData data = (LevelControllerData)getContext();
		if (sprite != null && data.messages != null)
		{
			available = true;
		}
		if (isModeZero())
		{
			if (modeZeroShown) return;
			
			if (!available)
			{
				modeZeroShown = true;
			}
			else if (data.messages.modeZeroAnimation == null)
			{
				modeZeroShown = true;
			}
			else if (sprite.startAnimation(data.messages.modeZeroAnimation, false) != null)
			{
				modeZeroShown = true;
			}
		}
		else if (isModeOne())
		{
			if (modeOneShown) return;
			
			if (!available)
			{
				modeOneShown = true;
			}
			else if (data.messages.modeOneAnimation == null)
			{
				modeOneShown = true;
			}
			else if (sprite.startAnimation(data.messages.modeOneAnimation, false) != null)
			{
				modeOneShown = true;
			}
		}
		else if (isModeTwo())
		{
			if (modeTwoShown) return;
			
			if (!available)
			{
				modeTwoShown = true;
			}
			else if (data.messages.modeTwoAnimation == null)
			{
				modeTwoShown = true;
			}
			else if (sprite.startAnimation(data.messages.modeTwoAnimation, false) != null)
			{
				modeTwoShown = true;
			}
		}
	}
	
	/**
	 * Does nothing while the link option is off; an existing link is removed first. The sprite's
	 * name is copied so onAdded and onChanged can recognise it.
	 */
	private void attachLink()
	{
		if (!Options.linkEnabled) return;
		
		detachLink();
		LevelControllerData data = (LevelControllerData)getContext();
		if (data.link != null)
		{
			Animation definition = data.link.resolve();
			if (!(definition instanceof SpriteDescriptor))
			{
				throw new RuntimeException((new StringBuffer(decode(""))).append(definition).toString());
			}
			linkHandle = definition.getName().copy();
			Sprite button = (Sprite)owner.spawn((SpriteDescriptor)definition);
			if (button != null)
			{
				button.addListener(this);
				button.setMirrored(Options.linkVisible);
				button.setEnabled(true);
				button.setFocused(false);
			}
		}
	}
	
	private void detachLink()
	{
		if (!Options.linkEnabled) return;
		
		if (linkHandle != null)
		{
			Sprite button = (Sprite)owner.getEntity(linkHandle);
			if (button != null)
			{
				button.removeListener(this);
				owner.removeEntity(button);
			}
			if (linkHandle != null)
			{
				linkHandle.delete();
				linkHandle = null;
			}
		}
	}
	
	/**
	 * Opens the settings' link target only when the link is both enabled and visible.
	 */
	private void openLink()
	{
		if (Options.linkEnabled && Options.linkVisible)
		{
			Settings settings = getLevelData();
			if (settings.linkTarget != null)
			{
				((ResourceHost)owner.findComponent(ResourceHost.contextKey)).openUrl(settings.linkTarget);
			}
			return;
		}
	}
	
	/**
	 * A notification from the link sprite opens the link target.
	 */
	public void onAdded(Sprite button)
	{
		if (button.getNode().equals(linkHandle))
		{
			openLink();
		}
	}
	
	public void onRemoved(Sprite button)
	{
	}
	
	/**
	 * After the handle is cleared, detachLink has no name to find the sprite by.
	 */
	public void onChanged(Sprite button)
	{
		if (button.getNode().equals(linkHandle))
		{
			linkHandle.delete();
			linkHandle = null;
		}
	}
	
	/**
	 * Any setup that is not a LevelControllerSetup throws.
	 */
	protected void handleEvent(StateDescriptor definition)
	{
		if (!(definition instanceof LevelControllerSetup))
		{
			throw new RuntimeException((new StringBuffer(decode(""))).append(definition).toString());
		}
	}
	
	/**
	 * super runs before the type check; the controller then registers with its owner, and
	 * onDetached removes it before calling super.
	 */
	protected void attachContext(SceneNode entityData)
	{
		super.attachContext(entityData);
		if (!(entityData instanceof LevelControllerData))
		{
			throw new RuntimeException((new StringBuffer(decode(""))).append(entityData).toString());
		}
		owner.addListener(this);
	}
	
	protected void onDetached()
	{
		owner.removeListener(this);
		super.onDetached();
	}
	
	/**
	 * Spawns all parts and queues the START state for the next tick.
	 */
	public void prepare()
	{
		attachAll();
		start();
	}
	
	/**
	 * tickState runs first, so a transition affects this step's scoring; stability, scoring and
	 * hints pause while the scene is dirty, but music keeps running.
	 */
	public void step(int amount)
	{
		tickState(amount);
		if (!owner.isSceneDirty())
		{
			accumulateScore(amount);
			updateStability(amount);
			addPlayTime(amount);
			updateComboHint(amount);
			announceMatches(amount);
		}
		updateMusic(amount);
	}
	
	public static LevelController obtain()
	{
		return (LevelController)pool.acquireInstance();
	}
	
	public void delete()
	{
		pool.releaseInstance(this);
	}
	
	/**
	 * Resets the fields that must start clean and takes pooled objects that recycle gives back;
	 * idleTime, goal counters and match totals are not reset here.
	 */
	public void reuse()
	{
		super.reuse();
		state = STATE_RESET;
		feature = false;
		feature2 = false;
		comboHintDone = false;
		entityTag = 101;
		comboHintTriggered = false;
		direction = DIRECTION_DOWN;
		gravityStrength = 0.0F;
		speedScale = 0.0F;
		gravityDirection = Point.obtain();
		gravity = Displacement.obtain();
		stable = false;
		stableTicks = 0;
		values = IntArrayList.obtain();
		resetPlayTime();
		modeZeroShown = false;
		modeOneShown = false;
		modeTwoShown = false;
	}
	
	/**
	 * close and detachAll run while the pooled objects still exist, and those objects are released
	 * after.
	 */
	public void recycle()
	{
		close();
		detachAll();
		gravityDirection.delete();
		gravityDirection = null;
		gravity.delete();
		gravity = null;
		values.delete();
		values = null;
		super.recycle();
	}
	
	/**
	 * A missing class becomes a NoClassDefFoundError carrying the same message.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	// Reverses the XOR encoding of the string literals
	private static String decode(String text)
	{
		// Each character from position 0 up is changed once, with a key chosen by its position
		// modulo 5, and the buffer is returned once the position reaches the length.
		char[] chars = text.toCharArray();
		int length = chars.length;
		int index = 0;
		int done;
		if (length == 1)
		{
			done = 0;
		}
		else
		{
			done = 1;
		}
		while (true)
		{
			if (done != 0)
			{
				if (index >= length)
				{
					return new String(chars);
				}
				done = 0;
				continue;
			}
			char[] target = chars;
			int position = index;
			while (true)
			{
				char c = target[position];
				int key;
				switch (index % 5)
				{
				case 0:
					key = 7;
					break;
				case 1:
					key = 68;
					break;
				case 2:
					key = 80;
					break;
				case 3:
					key = 114;
					break;
				default:
					key = 99;
					break;
				}
				target[position] = (char)(c ^ key);
				index++;
				if (length != 0)
				{
					done = 1;
					break;
				}
				target = chars;
				position = length;
			}
		}
	}
}
