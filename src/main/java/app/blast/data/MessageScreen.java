/*
 * Pooled holder for the game's message layouts: panels, labels, dialogs, close buttons and four
 * layers, each a LayoutNode owned by the instance, plus fourteen shared PooledString keys named
 * after display and dialog variables. The keys are static and built once in the static
 * initializer, so every instance shares them; the nodes belong to one instance and are deleted and
 * cleared by recycle. Instances come from one ManagedPool through obtain or newShadow and go back
 * with release, and reuse adds nothing to the superclass reset.
 */
package app.blast.data;

import neat.pool.PooledString;
import neat.binding.Animation;
import neat.binding.LayoutNode;
import neat.system.ManagedPool;

public class MessageScreen extends Animation
{

    /**
     * Each key pairs a screen or dialog with the variable shown in it; all fourteen are assigned
     * once in the static initializer and are final, so no instance can replace them.
     */
    public static final PooledString DISPLAY_LEVEL_START__VARIABLE__LEVEL_NUMBER;
    public static final PooledString DISPLAY_LEVEL_START__VARIABLE__TIME;
    public static final PooledString DISPLAY_LEVEL_COMPLETE__VARIABLE__TIME;
    public static final PooledString DISPLAY_LEVEL_COMPLETE__VARIABLE__BONUS;
    public static final PooledString DISPLAY_SERIES_COMPLETE__VARIABLE__TIME;
    public static final PooledString DISPLAY_GAME_OVER__VARIABLE__TIME;
    public static final PooledString DISPLAY_LUCKY_CUBE__VARIABLE__SCORE;
    public static final PooledString DIALOG_GAME_OVER__VARIABLE__SCORE;
    public static final PooledString DIALOG_GAME_OVER__VARIABLE__LEVEL;
    public static final PooledString DIALOG_GAME_OVER__VARIABLE__CLOSE_BUTTON;
    public static final PooledString DIALOG_SERIES_READY__VARIABLE__SCORE;
    public static final PooledString DIALOG_SERIES_READY__VARIABLE__CLOSE_BUTTON;
    public static final PooledString DISPLAY_SCORE_OVER__VARIABLE__SCORE;
    public static final PooledString DISPLAY_BONUS_LEVEL_COMPLETE__VARIABLE__BONUS;
    private static Class loadedClass;

    /**
     * Created last in the static initializer, after all fourteen keys have been assigned.
     */
    private static ManagedPool pool;

    /**
     * All 28 LayoutNode fields below are owned by the instance and released in recycle.
     */
    public LayoutNode levelStartPanel;
    public LayoutNode scoreOverScoreLabel;
    public LayoutNode seriesCompletePanel;
    public LayoutNode levelNumberLabel;
    public LayoutNode scoreOverPanel;
    public LayoutNode backgroundLayer;
    public LayoutNode completeBonusLabel;
    public LayoutNode seriesReadyDialog;
    public LayoutNode levelCompletePanel;
    public LayoutNode overlayLayer;
    public LayoutNode luckyCubeScoreLabel;
    public LayoutNode gameOverDialog;
    public LayoutNode seriesTimeLabel;
    public LayoutNode seriesCloseButton;
    public LayoutNode gameOverTimeLabel;
    public LayoutNode bonusLabel;
    public LayoutNode luckyCubePanel;
    public LayoutNode bonusLevelBonusLabel;
    public LayoutNode completeTimeLabel;
    public LayoutNode bonusLevelPanel;
    public LayoutNode gameOverScoreLabel;
    public LayoutNode gameOverCloseButton;
    public LayoutNode seriesScoreLabel;
    public LayoutNode gameOverPanel;
    public LayoutNode timeLabel;
    public LayoutNode hudLayer;
    public LayoutNode gameOverLevelLabel;
    public LayoutNode foregroundLayer;

    /**
     * Returns this instance to the pool; the static keys are not affected because they belong to
     * the class.
     */
    public void release()
    {
        pool.releaseInstance(this);
    }

    /**
     * Same pool as obtain, result typed as the base Animation.
     */
    public static Animation newShadow()
    {
        return (Animation)pool.acquireInstance();
    }

    public static MessageScreen obtain()
    {
        return (MessageScreen)pool.acquireInstance();
    }

    /**
     * Adds no resets of its own: the class has no scalar fields, and node fields are cleared by
     * recycle rather than here.
     */
    public void reuse()
    {
        super.reuse();
    }

    /**
     * Releases the nodes in message order: level start, level complete, series complete, game
     * over, lucky cube, the game-over and series-ready dialogs, score over and the bonus nodes,
     * then the four layers. Each delete is followed by nulling the field so a repeat recycle skips
     * it, and super.recycle runs only after all 28 are released.
     */
    public void recycle()
    {
        if(levelStartPanel != null)
        {
            levelStartPanel.delete();
            levelStartPanel = null;
        }
        if(levelNumberLabel != null)
        {
            levelNumberLabel.delete();
            levelNumberLabel = null;
        }
        if(timeLabel != null)
        {
            timeLabel.delete();
            timeLabel = null;
        }
        if(levelCompletePanel != null)
        {
            levelCompletePanel.delete();
            levelCompletePanel = null;
        }
        if(completeTimeLabel != null)
        {
            completeTimeLabel.delete();
            completeTimeLabel = null;
        }
        if(completeBonusLabel != null)
        {
            completeBonusLabel.delete();
            completeBonusLabel = null;
        }
        if(seriesCompletePanel != null)
        {
            seriesCompletePanel.delete();
            seriesCompletePanel = null;
        }
        if(seriesTimeLabel != null)
        {
            seriesTimeLabel.delete();
            seriesTimeLabel = null;
        }
        if(gameOverPanel != null)
        {
            gameOverPanel.delete();
            gameOverPanel = null;
        }
        if(gameOverTimeLabel != null)
        {
            gameOverTimeLabel.delete();
            gameOverTimeLabel = null;
        }
        if(luckyCubePanel != null)
        {
            luckyCubePanel.delete();
            luckyCubePanel = null;
        }
        if(luckyCubeScoreLabel != null)
        {
            luckyCubeScoreLabel.delete();
            luckyCubeScoreLabel = null;
        }
        // The game-over dialog and its score, level and close-button nodes are fields separate
        // from gameOverPanel and its time label, so each is deleted on its own.
        if(gameOverDialog != null)
        {
            gameOverDialog.delete();
            gameOverDialog = null;
        }
        if(gameOverScoreLabel != null)
        {
            gameOverScoreLabel.delete();
            gameOverScoreLabel = null;
        }
        if(gameOverLevelLabel != null)
        {
            gameOverLevelLabel.delete();
            gameOverLevelLabel = null;
        }
        if(gameOverCloseButton != null)
        {
            gameOverCloseButton.delete();
            gameOverCloseButton = null;
        }
        if(seriesReadyDialog != null)
        {
            seriesReadyDialog.delete();
            seriesReadyDialog = null;
        }
        if(seriesScoreLabel != null)
        {
            seriesScoreLabel.delete();
            seriesScoreLabel = null;
        }
        if(seriesCloseButton != null)
        {
            seriesCloseButton.delete();
            seriesCloseButton = null;
        }
        if(scoreOverPanel != null)
        {
            scoreOverPanel.delete();
            scoreOverPanel = null;
        }
        if(scoreOverScoreLabel != null)
        {
            scoreOverScoreLabel.delete();
            scoreOverScoreLabel = null;
        }
        if(bonusLevelPanel != null)
        {
            bonusLevelPanel.delete();
            bonusLevelPanel = null;
        }
        if(bonusLevelBonusLabel != null)
        {
            bonusLevelBonusLabel.delete();
            bonusLevelBonusLabel = null;
        }
        if(bonusLabel != null)
        {
            bonusLabel.delete();
            bonusLabel = null;
        }
        // The four layers are released after every panel, label, dialog and button above.
        if(backgroundLayer != null)
        {
            backgroundLayer.delete();
            backgroundLayer = null;
        }
        if(foregroundLayer != null)
        {
            foregroundLayer.delete();
            foregroundLayer = null;
        }
        if(overlayLayer != null)
        {
            overlayLayer.delete();
            overlayLayer = null;
        }
        if(hudLayer != null)
        {
            hudLayer.delete();
            hudLayer = null;
        }
        super.recycle();
    }

    /**
     * Maps ClassNotFoundException to NoClassDefFoundError, keeping the message, so callers need no
     * checked-exception handling.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // XORs each character with a key that cycles every five positions.
    private static String unscramble(String s)
    {
        char ac1[] = s.toCharArray();
        int j = ac1.length;
        int k = 0;
        while (k < j)
        {
            char c = ac1[k];
            char c1;
            // The key cycles with period five through k % 5; default is never reached for
            // non-negative k.
            switch(k % 5)
            {
            case 0: // '\0'
                c1 = 'D';
                break;

            case 1: // '\001'
                c1 = 'M';
                break;

            case 2: // '\002'
                c1 = 'D';
                break;

            case 3: // '\003'
                c1 = 'q';
                break;

            case 4: // '\004'
                c1 = 'J';
                break;

            default:
                c1 = 'J';
                break;
            }
            ac1[k] = (char)(c ^ c1);
            k++;
        }

        return new String(ac1);
    }

    static 
    {
        // Each key is made by passing a literal through unscramble and wrapping the result with
        // PooledString.of; this runs once, when the class initializes.
        DISPLAY_LEVEL_START__VARIABLE__LEVEL_NUMBER = PooledString.of(unscramble(""));
        DISPLAY_LEVEL_START__VARIABLE__TIME = PooledString.of(unscramble(""));
        DISPLAY_LEVEL_COMPLETE__VARIABLE__TIME = PooledString.of(unscramble(""));
        DISPLAY_LEVEL_COMPLETE__VARIABLE__BONUS = PooledString.of(unscramble(""));
        DISPLAY_SERIES_COMPLETE__VARIABLE__TIME = PooledString.of(unscramble(""));
        DISPLAY_GAME_OVER__VARIABLE__TIME = PooledString.of(unscramble(""));
        DISPLAY_LUCKY_CUBE__VARIABLE__SCORE = PooledString.of(unscramble(""));
        DIALOG_GAME_OVER__VARIABLE__SCORE = PooledString.of(unscramble(""));
        DIALOG_GAME_OVER__VARIABLE__LEVEL = PooledString.of(unscramble(""));
        DIALOG_GAME_OVER__VARIABLE__CLOSE_BUTTON = PooledString.of(unscramble(""));
        DIALOG_SERIES_READY__VARIABLE__SCORE = PooledString.of(unscramble(""));
        DIALOG_SERIES_READY__VARIABLE__CLOSE_BUTTON = PooledString.of(unscramble(""));
        DISPLAY_SCORE_OVER__VARIABLE__SCORE = PooledString.of(unscramble(""));
        DISPLAY_BONUS_LEVEL_COMPLETE__VARIABLE__BONUS = PooledString.of(unscramble(""));
        // Created after the keys, so by the time obtain can be called both the keys and the pool
        // exist.
        pool = new ManagedPool(MessageScreen.class);
    }
}
