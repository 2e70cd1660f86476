package app.scene.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import app.scene.view.data.Region;
import app.scene.view.font.Glyph;
import neat.pool.CharBuilder;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.system.graphics.renderer.SpriteNode;

/// A TextBlock measures its text with the glyphs of its font and breaks it into lines that
/// fit its clip: after a space, at a {n} tag, or anywhere within the first word.
/// The block stays hidden, so it lays out no clips and needs no renderer (the view is null).
public class TextBlockLayoutTest {

	/// A font with glyphs 8 wide and 10 high that advance the pen 10; a space is 5, letters are 0 apart.
	public static class Font extends FontFace {
		final PooledHashMap glyphs = PooledHashMap.obtain();
		/// The image the glyphs are cut from; a shown block needs one.
		public SpriteNode frame = null;

		public Font() {
			for (char c = 'a'; c <= 'z'; c++) {
				Glyph glyph = (Glyph) Glyph.newShadow();
				glyph.right = 8;
				glyph.bottom = 10;
				glyph.advance = 10;
				glyphs.put(PooledString.of("!" + c), glyph);
			}
		}

		public TextBlock createNode(SceneView view) { return null; }
		public void releaseNode(SceneView view, TextBlock texture) { }
		void addNode(TextBlock texture) { }
		void requireNode(TextBlock texture) { }
		SpriteNode getCurrentFrame() { return frame; }
		SpriteNode getFrame(PooledString frameName) { return null; }
		Region getRegion(PooledString name) { return (Region) glyphs.get(name); }
		public int getWidth() { return 12; }
		public int getHeight() { return 10; }
		public int getOriginX() { return 0; }
		public int getOriginY() { return 5; }
		public int getFrameDelay() { return 0; }
		public int getDuration() { return 0; }
		public float getX() { return 1.0f; }
		public float getY() { return 1.0f; }
		SpriteNode obtainTexture(SceneView view, int minWidth, int minHeight) { return null; }
		void recycleTexture(SceneView view, SpriteNode texture) { }
	}

	private static String firstLine(TextBlock block, String text, int[] width) {
		CharBuilder line = CharBuilder.obtain();
		width[0] = block.wrapText(PooledString.of(text), line);
		return line.render();
	}

	@Test
	public void measuresAndBreaksLines() {
		TextBlock block = TextBlock.obtain();
		block.setParent(null, new Font());
		block.setText(null, PooledString.of("ab cd"));
		// a, b, space, c, d: the last glyph ends at 10 + 10 + 5 + 10 + 8
		assertEquals(43, block.getTextWidth());
		assertEquals(8, block.measureText(PooledString.of("a")));

		int[] width = new int[1];
		// no clip: the whole text is one line
		assertEquals("ab cd", firstLine(block, "ab cd", width));
		assertEquals(43, width[0]);
		// a {n} tag ends the line
		assertEquals("ab{n}", firstLine(block, "ab{n}cd", width));
		assertEquals(18, width[0]);

		// a clip 30 wide: the line breaks after the space
		block.setClip(null, 0, 0, 30, 100);
		assertEquals("ab ", firstLine(block, "ab cd", width));
		assertEquals(18, width[0]);
		// a first word longer than the clip breaks between its letters
		assertEquals("abc", firstLine(block, "abcdef", width));
		assertEquals(28, width[0]);

		// at twice the size the glyphs and spaces are twice as wide
		block.clearClip(null);
		block.setScale(null, 2.0f);
		assertEquals(86, block.getTextWidth());
		block.delete();
	}
}
