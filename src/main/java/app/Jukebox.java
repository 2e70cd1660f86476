package app;

import app.blast.data.Settings;
import engine.game.AudioPlayer;
import neat.pool.PooledString;

/**
 * A player told of the rounds of the game (LevelController, when Options.jukeboxEnabled).
 */
public interface Jukebox extends AudioPlayer {

	void prepare(PooledString level, boolean collect);

	void start();

	void stop();

	void finish();

	void update(int value);

	void configure(Settings settings);
}
