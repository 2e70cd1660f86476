/*
 * Loads one pack node whose children are a default node of each descriptor class in FACTORIES,
 * plus two nodes with set fields. It then checks each child's class, name and entity, the set
 * values, and pooling. The children come out in the order of FACTORIES, which the index loop
 * relies on. The two extra nodes follow, so the size is FACTORIES.length + 2.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import app.blast.data.BonusPiece;
import app.blast.data.ThemeValue;
import app.blast.data.Ticker;
import app.scene.Entity;
import app.scene.node.SceneNode;
import neat.binding.AnimationLoader;
import neat.pool.PooledString;
import neat.pool.binding.Body;

/// Every entity of the game is made from a data node of app.blast.data: a text tree names the
/// descriptor classes, AnimationLoader builds them, and each one's getOwner() gives its entity.
public class DescriptorFactoryTest {

	/**
	 * Each pair is a descriptor class in app.blast.data and the entity class in app that its
	 * getOwner gives. The first entry also serves as the node's name in the tree.
	 */
	private static final String[][] FACTORIES = {
			{ "Menu", "PlayScreen" }, { "Widget", "LoadingScreen" }, { "Sprite", "LevelController" },
			{ "Scene", "CommandLineWidget" }, { "Toolbar", "ModeSwitchView" }, { "Panel2", "ToggleActionView" },
			{ "Panel3", "PauseScreen" }, { "Sound", "SequenceController" }, { "Score", "ProgressMeter" },
			{ "Effect", "AnimatedSprite" }, { "Anim", "HeatIndicator" }, { "Animation", "ReelSet" },
			{ "Tooltip", "ReelCursor" }, { "BonusPiece", "TileLayer" }, { "Gauge", "Countdown" },
			{ "Sprite2", "PooledTask" }, { "Bullet", "Marker" }, { "Ticker", "Seeker" },
			{ "Bounds", "PooledSprite" }, { "PaddedBounds", "ParticleSprite" }, { "BlastItem", "PooledBody" },
			{ "BombData", "Bomb" }, { "HorizontalData", "HorizontalBlast" }, { "VerticalData", "VerticalBlast" },
			{ "WalkerData", "RandomWalker" } };

	@Test
	public void eachDescriptorMakesItsEntity() {
		// One pack node of class Body. Each child is named after its class and has no fields, so
		// it keeps the class's defaults.
		StringBuilder text = new StringBuilder("[pack = [class = " + Body.class.getName() + "]\n");
		for (String[] factory : FACTORIES)
			text.append("  [").append(factory[0]).append(" = [class = app.blast.data.").append(factory[0]).append("]]\n");
		// lifetime is set to 250, unlike the default-built Ticker child, which is checked below to
		// hold 1000.
		text.append("  [ticker = [class = app.blast.data.Ticker] [lifetime = 250]]\n");
		// round sets elapsed and done, plus a theme map effect whose cube entry has scale 500.
		text.append("  [round = [class = app.blast.data.BonusPiece] [elapsed = 4] [done = true]"
				+ " [effect = [cube = [scale = 500]]]]]");
		AnimationLoader loader = AnimationLoader.obtain();
		// No owner is set on this loader, unlike the stages' loads.
		Body pack = (Body) loader.lookup(PooledString.of(text.toString()), PooledString.of("pack"));
		loader.delete();

		assertEquals(FACTORIES.length + 2, pack.size());
		for (int i = 0; i < FACTORIES.length; i++) {
			SceneNode descriptor = (SceneNode) pack.nodeAt(i);
			assertEquals("app.blast.data." + FACTORIES[i][0], descriptor.getClass().getName());
			// getName is the node name from the tree, here the same as the class's simple name.
			assertEquals(FACTORIES[i][0], descriptor.getName().toString());
			Entity entity = descriptor.getOwner();
			// The message names the descriptor, so a failure shows which pair broke.
			assertEquals("app." + FACTORIES[i][1], entity.getClass().getName(), FACTORIES[i][0]);
		}

		// the values in the tree reach the descriptors' fields, themes included (releaseToPool pools)
		Ticker ticker = (Ticker) pack.get(PooledString.of("ticker"));
		assertEquals(250, ticker.lifetime);
		assertEquals(1000, ((Ticker) pack.get(PooledString.of("Ticker"))).lifetime);
		BonusPiece round = (BonusPiece) pack.get(PooledString.of("round"));
		assertEquals(4, round.elapsed);
		assertEquals(true, round.done);
		assertEquals(500, ((ThemeValue) round.effect.find(PooledString.of("cube"))).scale);

		// the nodes go back to their pools and come out again
		Ticker old = ticker;
		// The default Ticker child and ticker are two different nodes. After pack.delete, the next
		// Ticker.obtain hands back the very ticker object, showing the pack's children went to the
		// pool.
		assertNotSame(pack.get(PooledString.of("Ticker")), ticker);
		pack.delete();
		assertSame(old, Ticker.obtain());
	}
}
