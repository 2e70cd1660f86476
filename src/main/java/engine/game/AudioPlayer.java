package engine.game;

/**
 * The player that the screen hands to the game (ProfiledScreen.getPlayer()).
 */
public interface AudioPlayer {
}
