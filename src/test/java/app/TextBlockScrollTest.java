package app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.applet.SceneController;
import app.scene.view.TextBlock;
import app.scene.view.TextBlockLayoutTest;
import neat.pool.PooledString;
import neat.system.graphics.AwtImageSurface;

/// A shown TextBlock lays out glyphs only for the lines inside its clip, through the game's
/// renderer scene; the lines outside still count in the text's bounds, so a block moved into
/// its clip lays its lines out again and shows them.
public class TextBlockScrollTest {

	@Test
	public void linesMovedIntoTheClipAreShown() {
		SceneController view = new GameStage().view;
		TextBlock block = TextBlock.obtain();
		TextBlockLayoutTest.Font font = new TextBlockLayoutTest.Font();
		font.frame = AwtImageSurface.obtainSized(GameStage.PACK, 260, 10);
		block.setParent(view, font);
		block.setClip(view, 0, 0, 100, 12);
		block.setPosition(view, 0, 40);
		block.setText(view, PooledString.of("ab"));
		block.show(view);
		assertFalse(block.getTextArea().isSet());
		block.setPosition(view, 0, 0);
		assertTrue(block.getTextArea().isSet());
		assertEquals(18, block.getTextArea().getWidth());
		block.delete();
	}
}
