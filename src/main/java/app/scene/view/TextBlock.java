/*
 * Lays out a pooled string as one positioned clip per glyph, using the glyph regions and metrics
 * of its parent FontFace, and keeps those clips in step with position, clip, scale, colour, blend
 * and visibility. wrapText measures text and cuts off one line at a time. layoutText consumes the
 * text line by line, creates the clips, and records textBounds for all lines and textArea for the
 * lines inside the clip. Setters that change geometry lead to a full layout, appearance setters
 * only reapply state through updateLines, and moves shift the existing clips through scroll unless
 * the clip window now exposes other lines. With caching on, the clips are drawn into one texture
 * and replaced by a single renderable, and reuse must have run before any other method because it
 * allocates the regions and lists they use.
 */
package app.scene.view;

import app.scene.view.font.Glyph;
import neat.pool.Cursor;
import neat.pool.CharBuilder;
import neat.pool.ObjectList;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.pool.ValueIterator;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.SpriteNode;

public class TextBlock implements PoolableObject
{	
	private	static Class		poolClass;
	/**
	 * Shared pool that obtain draws from and delete returns to.
	 */
	private static ManagedPool pool = new ManagedPool(TextBlock.class);
	public	static final char	SPACE_CHAR					= 0x20;
	/**
	 * Markup: '{' and '}' enclose a tag whose first character selects newline 'n', alignment '<'
	 * '=' '>', offsets 'x' 'y', font '@', scale 'z' or a named glyph '!'.
	 */
	public	static final char	OPEN_BRACE_CHAR				= 0x7b;
	public	static final char	CLOSE_BRACE_CHAR			= 0x7d;
	public	static final char	NEWLINE_CODE				= 0x6e;
	public	static final char	ALIGN_LEFT_CODE				= 0x3c;
	public	static final char	ALIGN_CENTER_CODE			= 0x3d;
	public	static final char	ALIGN_RIGHT_CODE			= 0x3e;
	public	static final char	OFFSET_X_CODE				= 0x78;
	public	static final char	OFFSET_Y_CODE				= 0x79;
	public	static final char	ICON_CODE					= 0x40;
	public	static final char	SCALE_CODE					= 0x7a;
	/**
	 * Put before a character to form its glyph region name, so 'A' is looked up as "!A"; a
	 * "{!...}" tag body starts with the same prefix and is used as a name directly.
	 */
	public	static final char	ESCAPE_CHAR					= 0x21;
	private	FontFace			parent						= null;
	/**
	 * While false, layout is deferred through dirty and clips and cache are kept invisible.
	 */
	private	boolean				active;
	private	int					posX, posY;
	private	DirtyRegion			clip						= null;
	private	int					color;
	private	float				scaleX, scaleY;
	private	boolean				wrap;
	private	boolean				hasShadow;
	private	int					shadowColor;
	private	float				sourceBlend;
	private	float				destBlend;
	/**
	 * Names of item sprites that updateLines and updateCache exclude each clip and the cache from.
	 */
	public	ObjectList			textures					= null;
	private	PooledString		font						= null;
	private	PooledString		text						= null;
	/**
	 * Glyph clips created by layoutText; emptied by releaseLines, which also happens right after
	 * they are drawn into the cache.
	 */
	private	ObjectList			lines						= null;
	/**
	 * Set when a layout was requested while inactive; show performs it.
	 */
	private	boolean				dirty;
	/**
	 * Union of the bounds of lines inside the clip, or of all lines with no clip; it sizes and
	 * places the cache.
	 */
	private	DirtyRegion			textArea					= null;
	/**
	 * Union of the bounds of every line, including lines outside the clip; scroll and
	 * centerContent work from it.
	 */
	private	DirtyRegion			textBounds					= null;
	private	boolean				cached;
	private	Renderable2			cache						= null;
	
	/**
	 * Hands the block to the parent's releaseNode, or returns it straight to the pool when it has
	 * no parent.
	 */
	public void draw(SceneView view)
	{
		if (parent != null)
		{
			parent.releaseNode(view, this);
		}
		else
		{
			delete();
		}
	}
	
	/**
	 * Detaching first clears clips built from the old face, so the layout after addNode uses only
	 * the new face's metrics and regions.
	 */
	public void setParent(SceneView view, FontFace region)
	{
		if (region == parent) return;
		detach(view);
		parent = region;
		region.addNode(this);
		layoutText(view);
	}
	
	/**
	 * The layout is cleared while parent is still set, because releaseCache hands the texture back
	 * through parent.
	 */
	public void detach(SceneView view)
	{
		if (parent == null) return;
		clearLayout(view);
		parent.requireNode(this);
		parent = null;
	}
	
	void releaseLayout(SceneView view)
	{
		clearLayout(view);
	}
	
	void refreshLayout(SceneView view)
	{
		requestRelayout(view);
	}
	
	public FontFace getParent()
	{
		return parent;
	}
	
	/**
	 * A layout skipped while hidden runs now, then updateLines makes clips and cache visible.
	 */
	public void show(SceneView view)
	{
		if (active) return;
		active = true;
		flushPendingLayout(view);
		updateLines(view);
	}
	
	public void hide(SceneView view)
	{
		if (!active) return;
		active = false;
		updateLines(view);
	}
	
	public boolean isActive()
	{
		return active;
	}
	
	/**
	 * Setting the same rectangle again does nothing; any change reflows, since the clip width
	 * limits line length and its vertical range decides which lines get clips.
	 */
	public void setClip(SceneView view, int x, int y, int width, int height)
	{
		if (clip.isSet() && x == clip.getX() && y == clip.getY() && width == clip.getWidth() && height == clip.getHeight())
			return;
		clip.set(x, y, width, height);
		relayout(view);
	}
	
	public void clearClip(SceneView view)
	{
		if (!clip.isSet()) return;
		clip.clear();
		relayout(view);
	}
	
	public DirtyRegion getClip()
	{
		return clip;
	}
	
	public void setColor(SceneView view, int newColor)
	{
		if (color == newColor) return;
		color = newColor;
		updateLines(view);
	}
	
	/**
	 * Unlike translate, the clip stays where it is, so the text moves relative to it; scroll
	 * decides whether that needs a new layout.
	 */
	public void setPosition(SceneView view, int x, int y)
	{
		if (posX == x && posY == y) return;
		int deltaX = x - posX;
		int deltaY = y - posY;
		posX = x;
		posY = y;
		scroll(view, deltaX, deltaY);
	}
	
	public int getPosX()
	{
		return posX;
	}
	
	public int getPosY()
	{
		return posY;
	}
	
	/**
	 * The clip moves with the text, so their relation is unchanged and scroll normally only shifts
	 * the clips.
	 */
	public void translate(SceneView view, int deltaX, int deltaY)
	{
		if (deltaX == 0 && deltaY == 0) return;
		posX = posX + deltaX;
		posY = posY + deltaY;
		if (clip.isSet())
		{
			clip.setPosition(clip.getX() + deltaX, clip.getY() + deltaY);
		}
		scroll(view, deltaX, deltaY);
	}
	
	public void setScale(SceneView view, float scale)
	{
		setScaleXY(view, scale, scale);
	}
	
	public void setScaleXY(SceneView view, float newScaleX, float newScaleY)
	{
		if (scaleX == newScaleX && scaleY == newScaleY) return;
		scaleX = newScaleX;
		scaleY = newScaleY;
		relayout(view);
	}
	
	public float getScaleX()
	{
		return scaleX;
	}
	
	public float getScaleY()
	{
		return scaleY;
	}
	
	/**
	 * Multiplies the own scale by parent.getX(); for example scaleX 2 and getX 1.5 give 3, so 10
	 * becomes 30. A combined scale of exactly 1 returns the size unchanged, otherwise the product
	 * is truncated toward zero.
	 */
	public int scaleWidth(int size)
	{
		float scale = scaleX;
		if (parent != null)
		{
			scale *= parent.getX();
		}
		return scale == 1 ? size : (int)((float)(size) * scale);
	}
	
	public int scaleHeight(int size)
	{
		float scale = scaleY;
		if (parent != null)
		{
			scale *= parent.getY();
		}
		return scale == 1 ? size : (int)((float)(size) * scale);
	}
	
	public void setWrap(SceneView view, boolean enabled)
	{
		if (wrap == enabled) return;
		wrap = enabled;
		relayout(view);
	}
	
	/**
	 * Setting any colour turns the shadow on; only an already shown shadow of the same colour is
	 * skipped.
	 */
	public void setShadowColor(SceneView view, int newColor)
	{
		if (hasShadow && newColor == shadowColor) return;
		hasShadow = true;
		shadowColor = newColor;
		updateLines(view);
	}
	
	public void clearShadow(SceneView view)
	{
		if (!hasShadow) return;
		hasShadow = false;
		updateLines(view);
	}
	
	public void setBlend(SceneView view, float sourceBlend, float destBlend)
	{
		if (this.sourceBlend == sourceBlend && this.destBlend == destBlend) return;
		this.sourceBlend = sourceBlend;
		this.destBlend = destBlend;
		updateLines(view);
	}
	
	/**
	 * Source 1 and destination 0 are also the values reuse starts with.
	 */
	public void resetBlend(SceneView view)
	{
		setBlend(view, 1, 0);
	}
	
	/**
	 * Stores the given string itself, while addTextures stores copies.
	 */
	public void addTexture(SceneView view, PooledString name)
	{
		textures.add(name);
		updateLines(view);
	}
	
	public void addTextures(SceneView view, ValueIterator names)
	{
		while (names.hasNext())
		{
			PooledString name = (PooledString)(names.next());
			textures.add(name.copy());
		}
		updateLines(view);
	}
	
	/**
	 * Keeps its own copy, so the caller still owns name. Null clears the font, and the parent's
	 * current frame is used instead.
	 */
	public void setFont(SceneView view, PooledString name)
	{
		if (font != null)
		{
			if (font.equals(name)) return;
			font.delete();
			font = null;
		}
		else if (name == null) return;
		if (name != null)
		{
			font = name.copy();
		}
		updateLines(view);
	}
	
	/**
	 * Equal text is ignored; otherwise the old layout and text are released before a copy of the
	 * new text is laid out, and null only clears.
	 */
	public void setText(SceneView view, PooledString newText)
	{
		if (text != null)
		{
			if (text.equals(newText)) return;
		}
		else if (newText == null) return;
		clearText(view);
		if (newText != null)
		{
			text = newText.copy();
			layoutText(view);
		}
	}
	
	public PooledString getText()
	{
		return text;
	}
	
	public void clearText(SceneView view)
	{
		if (text != null)
		{
			clearLayout(view);
			text.delete();
			text = null;
		}
	}
	
	public void requestRelayout(SceneView view)
	{
		relayout(view);
	}
	
	// Splits the text into lines and creates one clip per visible glyph. Tags in braces
	// change alignment, position, font or scale; a changed scale restarts the layout.
	private void layoutText(SceneView view)
	{
		clearLayout(view);
		// While hidden, only the old clips are cleared, and dirty marks the layout for show.
		if (!isActive())
		{
			dirty = true;
			return;
		}
		if (text == null) return;
		if (parent == null) return;
		// Metrics come from the parent, scaled: line height from getWidth, baseline from
		// getHeight, letter spacing from getOriginX, space width from getOriginY and line gap from
		// getFrameDelay.
		int lineHeight = scaleHeight(parent.getWidth());
		int baseline = scaleHeight(parent.getHeight());
		int letterSpacing = scaleWidth(parent.getOriginX());
		int spaceWidth = scaleWidth(parent.getOriginY());
		int lineSpacing = scaleHeight(parent.getFrameDelay());
		// Alignment starts at '<' and carries over to later lines until another alignment tag.
		char align = 0x3c;
		textArea.clear();
		textBounds.clear();
		SpriteNode sprite = null;
		if (font == null)
		{
			sprite = parent.getCurrentFrame();
		}
		else
		{
			sprite = parent.getFrame(font);
		}
		int cursorX = 0;
		int tagged = 0;
		int targetX = this.posX;
		int targetY = this.posY;
		PooledString fontName = null;
		float targetScaleX = this.scaleX;
		float targetScaleY = this.scaleY;
		int lineY = this.posY;
		int lineBottom = 0;
		// Works on a copy and cuts each measured line off its front until wrapText collects
		// nothing.
		PooledString remaining = text.copy();
		CharBuilder lineBuilder = CharBuilder.obtain();
		ObjectList lineClips = ObjectList.obtain();
		while (true)
		{
			lineBottom = lineY + lineHeight;
			boolean visible = true;
			if (clip.isSet())
			{
				// A line gets clips only if its height overlaps the clip vertically; with clip y
				// 100 height 50, lineY 40 and line height 20 give bottom 60, so it is skipped.
				// Tags on skipped lines still take effect.
				visible = lineBottom >= clip.getY() && lineY <= clip.getY() + clip.getHeight();
			}
			int lineWidth = wrapText(remaining, lineBuilder);
			if (lineBuilder.length() == 0) break;
			PooledString line = lineBuilder.toPooledString();
			lineBuilder.setLength(0);
			// wrapText copied exactly the first line.length() characters, so the rest starts
			// there.
			PooledString rest = remaining.substring(line.length());
			remaining.delete();
			remaining = rest;
			cursorX = posX;
			int index = 0;
			while (index < line.length())
			{
				tagged = 0;
				PooledString glyphName = null;
				char ch = line.charAt(index);
				// An empty "{}" leaves ch as '{' and tagged at 0, so it draws the '{' glyph.
				if (ch == 0x7b)
				{
					int open = index;
					int close = line.indexOf(0x7d, open);
					if (close == -1)
					{
						// A tag without a closing brace throws, with the whole text appended to
						// the message.
						throw new RuntimeException(new StringBuffer(decryptString("")).append(text).toString());
					}
					index = close;
					if (close - open > 1)
					{
						tagged = 1;
						ch = line.charAt(open + 1);
						if (ch == 0x3c || ch == 0x3d || ch == 0x3e)
						{
							align = ch;
						}
						else if (ch == 0x21)
						{
							tagged = 0;
							glyphName = line.substring(open + 1, close);
						}
						else if (ch == 0x78)
						{
							// The number follows the tag letter, so "{x30}" gives 30; with a clip
							// it is relative to the clip, and it becomes the block's position once
							// layout ends.
							PooledString value = line.substring(open + 2, close);
							targetX = PayloadUtil.parseInt(value);
							value.delete();
							if (clip.isSet())
							{
								targetX = targetX + clip.x;
							}
						}
						else if (ch == 0x79)
						{
							PooledString value = line.substring(open + 2, close);
							targetY = PayloadUtil.parseInt(value);
							value.delete();
							if (clip.isSet())
							{
								targetY = targetY + clip.y;
							}
						}
						else if (ch == 0x40)
						{
							if (fontName != null)
							{
								fontName.delete();
							}
							fontName = line.substring(open + 2, close);
						}
						else if (ch == 0x7a)
						{
							PooledString value = line.substring(open + 2, close);
							// The value is a whole percentage applied to both axes, so "{z150}"
							// gives 1.5.
							targetScaleX = (float)(PayloadUtil.parseInt(value)) / 100;
							value.delete();
							targetScaleY = targetScaleX;
						}
					}
				}
				// Tags and skipped lines draw nothing; a space only advances the cursor.
				if (!visible || tagged != 0) {} else if (ch == 0x20)
				{
					cursorX = cursorX + spaceWidth;
				}
				else
				{
					if (glyphName == null)
					{
						CharBuilder nameBuilder = CharBuilder.obtain();
						nameBuilder.append(ESCAPE_CHAR);
						nameBuilder.append(ch);
						glyphName = nameBuilder.build();
					}
					Glyph glyph = (Glyph)parent.getRegion(glyphName);
					if (glyph != null)
					{
						// The glyph's offsets move its box left of the cursor and up from the
						// baseline.
						int glyphX = cursorX - scaleWidth(glyph.offsetX);
						int glyphY = lineY + baseline - scaleHeight(glyph.offsetY);
						int sourceWidth = glyph.right - glyph.left;
						int sourceHeight = glyph.bottom - glyph.top;
						int width = scaleWidth(sourceWidth);
						int height = scaleHeight(sourceHeight);
						// A scaled size that is an exact larger multiple of the source size gets
						// one more pixel; a width of 8 scaled to 16 becomes 17.
						if (sourceWidth != 0 && width > sourceWidth && width % sourceWidth == 0)
						{
							width = width + 1;
						}
						if (sourceHeight != 0 && height > sourceHeight && height % sourceHeight == 0)
						{
							height = height + 1;
						}
						// A glyph scaled to zero area gets no clip but still advances the cursor.
						if (width > 0 && height > 0)
						{
							Clip glyphClip = Clip.obtain();
							glyphClip.attachRegion(view, glyph);
							glyphClip.addTexture(sprite);
							glyphClip.setOffset(glyphX, glyphY);
							glyphClip.resize(width, height);
							lines.add(glyphClip);
							lineClips.add(glyphClip);
						}
						cursorX = cursorX + (scaleWidth(glyph.advance) + letterSpacing);
					}
				}
				if (glyphName != null)
				{
					glyphName.delete();
				}
				index = index + 1;
			}
			int alignOffset = 0;
			// Alignment needs a clip: with clip width 200 and line width 120 the offset is 40
			// centred or 80 right; lines wider than the clip give a negative offset and stay left.
			if (clip.isSet())
			{
				if (align == 0x3d)
				{
					alignOffset = (clip.getWidth() - lineWidth) / 2;
				}
				else if (align == 0x3e)
				{
					alignOffset = clip.getWidth() - lineWidth;
				}
				if (alignOffset > 0)
				{
					Cursor clips = lineClips.cursor();
					while (clips.hasNext())
					{
						((Clip)(clips.next())).translate(alignOffset, 0);
					}
					clips.delete();
				}
			}
			if (lineWidth > 0)
			{
				DirtyRegion lineBounds = DirtyRegion.obtain();
				Cursor clips = lineClips.cursor();
				while (clips.hasNext())
				{
					DirtyRegion clipBounds = ((Clip)(clips.next())).getBounds();
					if (clipBounds.isSet())
					{
						if (lineBounds.isSet())
						{
							lineBounds.union(clipBounds);
						}
						else
						{
							lineBounds.copyFrom(clipBounds);
						}
					}
					clipBounds.delete();
				}
				clips.delete();
				// Skipped lines have no clips, so their bounds come from the measured width and
				// line height to keep textBounds covering the whole text for scroll.
				if (!visible)
				{
					lineBounds.set(posX + alignOffset, lineY, lineWidth, lineHeight);
				}
				if (lineBounds.isSet())
				{
					textBounds.union(lineBounds);
					if (visible)
					{
						textArea.union(lineBounds);
					}
				}
				lineBounds.delete();
			}
			// The next line starts one line height plus the line gap further down.
			lineY = lineY + lineHeight + lineSpacing;
			lineClips.clear();
			line.delete();
		}
		remaining.delete();
		lineBuilder.delete();
		lineClips.delete();
		// With the scale unchanged, appearance is applied, then the font and offset tags; setFont
		// only reapplies appearance, setPosition moves the fresh clips by the difference through
		// scroll, and createCache runs last so it draws the final positions.
		if (targetScaleX == this.scaleX && targetScaleY == this.scaleY)
		{
			updateLines(view);
			if (fontName != null)
			{
				setFont(view, fontName);
				fontName.delete();
			}
			setPosition(view, targetX, targetY);
			createCache(view);
			return;
		}
		// A differing scale tag lays out again through setScaleXY, which clears this pass; the
		// next pass reads the same tag, finds the scale equal and finishes.
		setScaleXY(view, targetScaleX, targetScaleY);
		return;
	}
	
	/**
	 * Calls applyColor on each clip before the list is emptied.
	 */
	private void releaseLines(SceneView view)
	{
		if (lines.isEmpty()) return;
		Cursor clips = lines.cursor();
		while (clips.hasNext())
		{
			((Clip)(clips.next())).applyColor(view);
		}
		clips.delete();
		lines.removeAll();
	}
	
	/**
	 * Resets both areas and returns the cache texture, so a following layout starts from nothing.
	 */
	private void clearLayout(SceneView view)
	{
		releaseLines(view);
		textArea.clear();
		textBounds.clear();
		releaseCache(view);
	}
	
	private void relayout(SceneView view)
	{
		layoutText(view);
	}
	
	private void flushPendingLayout(SceneView view)
	{
		if (dirty)
		{
			dirty = false;
			relayout(view);
		}
	}
	
	/**
	 * Reapplies appearance to the cache and every clip; each clip is hidden while texture, layer
	 * from color, transform and exclusions change, then shown only if active. Clips exist only
	 * after a layout with a parent, so parent is set past the isEmpty check.
	 */
	private void updateLines(SceneView view)
	{
		updateCache(view);
		if (lines.isEmpty()) return;
		boolean visible = isActive();
		SpriteNode sprite = null;
		if (font == null)
		{
			sprite = parent.getCurrentFrame();
		}
		else
		{
			sprite = parent.getFrame(font);
		}
		Cursor clips = lines.cursor();
		while (clips.hasNext())
		{
			Clip glyphClip = (Clip)(clips.next());
			glyphClip.setVisible(false);
			glyphClip.addTexture(sprite);
			glyphClip.setLayer(color);
			glyphClip.setTransform(hasShadow, shadowColor, sourceBlend, destBlend);
			if (!textures.isEmpty())
			{
				Cursor names = textures.cursor();
				while (names.hasNext())
				{
					Element element = view.getItemSprite(((PooledString)(names.next())));
					if (element != null)
					{
						glyphClip.excludeFrom(element);
					}
				}
				names.delete();
			}
			glyphClip.setVisible(visible);
		}
		clips.delete();
	}
	
	public void scroll(SceneView view, int deltaX, int deltaY)
	{
		// Before any layout has set bounds, or without a parent, only the stored position changes,
		// and the next layout uses it.
		if (!textBounds.isSet() || parent == null) return;
		textBounds.setPosition(textBounds.getX() + deltaX, textBounds.getY() + deltaY);
		if (textArea.isSet())
		{
			textArea.setPosition(textArea.getX() + deltaX, textArea.getY() + deltaY);
		}
		if (clip.isSet())
		{
			if (textArea.isSet())
			{
				int lineHeight = scaleHeight(parent.getWidth());
				int lineSpacing = scaleHeight(parent.getFrameDelay());
				int clipTop = clip.getY();
				int clipBottom = clipTop + clip.getHeight();
				int areaTop = textArea.getY();
				int areaBottom = areaTop + textArea.getHeight();
				int boundsTop = textBounds.getY();
				int boundsBottom = boundsTop + textBounds.getHeight();
				// For example clip top 100, line gap 4, area top 110 and bounds top 50: 106
				// exceeds 100 while lines lie above the area, so layout runs again.
				int lineStep = lineHeight + lineSpacing;
				// Lay out again when hidden lines scroll into the clip or the visible ones leave it.
				if (areaTop - lineSpacing > clipTop && boundsTop < areaTop || areaBottom + lineSpacing < clipBottom && boundsBottom > areaBottom || areaTop + lineStep < clipTop || areaBottom - lineStep > clipBottom)
				{
				relayout(view);
				return;
				}
			}
			else if (clip.intersects(textBounds))
			{
				// With no line inside the clip, any overlap of the whole text with the clip means
				// some line should now be drawn.
				relayout(view);
				return;
			}
		}
		// Otherwise the clips and the cache only shift by the delta.
		Cursor clips = lines.cursor();
		while (clips.hasNext())
		{
			((Clip)(clips.next())).translate(deltaX, deltaY);
		}
		clips.delete();
		moveCache(view, deltaX, deltaY);
	}
	
	/**
	 * Centres textBounds in the clip by moving the position; clip x 10 width 200 with bounds x 30
	 * width 100 gives 10 + 50 - 30 = 30. Needs a layout and a clip.
	 */
	public void centerContent(SceneView view, boolean horizontal, boolean vertical)
	{
		if (!textBounds.isSet() || !clip.isSet()) return;
		int offsetX = 0;
		if (horizontal)
		{
			offsetX = clip.getX() + (clip.getWidth() - textBounds.getWidth()) / 2 - textBounds.getX();
		}
		int offsetY = 0;
		if (vertical)
		{
			offsetY = clip.getY() + (clip.getHeight() - textBounds.getHeight()) / 2 - textBounds.getY();
		}
		if (offsetX == 0 && offsetY == 0) return;
		setPosition(view, posX + offsetX, posY + offsetY);
	}
	
	public DirtyRegion getTextArea()
	{
		return textArea;
	}
	
	/**
	 * Without a builder nothing stops early and "{n}" only resets the cursor, so the result spans
	 * the widest extent over all lines.
	 */
	public int getTextWidth()
	{
		if (text == null) return 0;
		return wrapText(text, null);
	}
	
	public int measureText(PooledString source)
	{
		return wrapText(source, null);
	}
	
	// Returns the width of the measured text. When a builder is given, only the first line
	// that fits the clip width is measured and copied into it.
	public int wrapText(PooledString source, CharBuilder line)
	{
		// Glyphs and metrics come from the parent, so measuring needs one.
		if (parent == null) throw new RuntimeException(decryptString(""));
		boolean collecting = line != null;
		int maxWidth = 0;
		// Without a clip maxWidth is -1, and only a newline tag ends a collected line.
		if (clip.isSet())
		{
			maxWidth = clip.getWidth();
		}
		else maxWidth = -1;
		boolean firstWord = true;
		int letterSpacing = scaleWidth(parent.getOriginX());
		int spaceWidth = scaleWidth(parent.getOriginY());
		int cursorX = 0;
		int index = 0;
		int minX = 0;
		int maxX = 0;
		int breakIndex = 0;
		int breakMinX = 0;
		int breakMaxX = 0;
		while (index < source.length())
		{
			boolean lineBreak = false;
			boolean tagged = false;
			PooledString glyphName = null;
			int start = index;
			char ch = source.charAt(index);
			if (ch == 0x7b)
			{
				int open = index;
				int close = source.indexOf(0x7d, open);
				if (close == -1)
				{
					throw new RuntimeException(new StringBuffer(decryptString("")).append(source).toString());
				}
				index = close;
				if (close - open > 1)
				{
					tagged = true;
					ch = source.charAt(open + 1);
					// When collecting, the tag's characters are copied and the line ends right
					// after it.
					if (ch == 0x6e)
					{
						cursorX = 0;
						lineBreak = true;
					}
					else if (ch == 0x21)
					{
						tagged = false;
						glyphName = source.substring(open + 1, close);
					}
				}
			}
			if (ch == 0x20)
			{
				cursorX = cursorX + spaceWidth;
			}
			else if (!tagged)
			{
				if (glyphName == null)
				{
					CharBuilder nameBuilder = CharBuilder.obtain();
					nameBuilder.append(ESCAPE_CHAR);
					nameBuilder.append(ch);
					glyphName = nameBuilder.build();
				}
				Glyph glyph = (Glyph)parent.getRegion(glyphName);
				if (glyph != null)
				{
					// Extents follow the glyph boxes rather than the advances, so the width
					// includes overhangs on either side.
					int left = cursorX - scaleWidth(glyph.offsetX);
					int right = left + scaleWidth(glyph.right - glyph.left);
					if (minX > left)
					{
						minX = left;
					}
					if (maxX < right)
					{
						maxX = right;
					}
					cursorX = cursorX + (scaleWidth(glyph.advance) + letterSpacing);
				}
			}
			index = index + 1;
			if (glyphName != null)
			{
				glyphName.delete();
			}
			if (!collecting)
			{
				continue;
			}
			// Once the extent passes the clip width, the line falls back to the last break point;
			// breakIndex must be above 0, so the first unit is kept even if too wide and each call
			// makes progress.
			if (maxWidth >= 0 && breakIndex > 0 && maxX - minX > maxWidth)
			{
				minX = breakMinX;
				maxX = breakMaxX;
				line.setLength(breakIndex);
				break;
			}
			// Copies the whole unit, one character or a full tag, so tags are never split across
			// lines.
			for (int copyIndex = start; copyIndex < index; copyIndex++)
			{
				line.append(source.charAt(copyIndex));
			}
			if (lineBreak)
			{
				break;
			}
			// With word wrap the line may only break after a space, except within the first word.
			boolean breakable = false;
			if (ch == 0x20)
			{
				breakable = true;
			}
			else if (!wrap || firstWord)
			{
				// Tags are never break points, so a tag stays on the line with what follows it;
				// with wrap off, every other character is one.
				breakable = !tagged;
			}
			if (breakable)
			{
				breakIndex = index;
				breakMinX = minX;
				breakMaxX = maxX;
			}
			if (ch == 0x20)
			{
				firstWord = false;
			}
		}
		// The width from leftmost to rightmost edge, which is 0 for empty text or text of only
		// spaces and tags.
		return maxX - minX;
	}
	
	/**
	 * Turning caching off lays out again to rebuild the glyph clips that the cache had replaced.
	 */
	public void setCached(SceneView view, boolean enabled)
	{
		if (cached == enabled) return;
		cached = enabled;
		if (enabled)
		{
			createCache(view);
		}
		else
		{
			layoutText(view);
		}
	}
	
	/**
	 * Draws the clips into a texture sized to textArea, shifted so the area's corner lands at 0,0,
	 * then replaces them with one renderable. Nothing is built with caching off or with no visible
	 * line.
	 */
	private void createCache(SceneView view)
	{
		releaseCache(view);
		if (!cached) return;
		if (!textArea.isSet()) return;
		int width = textArea.getWidth();
		int height = textArea.getHeight();
		SpriteNode target = parent.obtainTexture(view, width, height);
		// Without a texture, caching is switched off, which rebuilds the clips.
		if (target == null)
		{
			setCached(view, false);
			return;
		}
		// A value of -1 leaves the texture unfilled; any other value fills it.
		int background = parent.getDuration();
		if (background != -1)
		{
			target.fill(0, 0, width, height, background);
		}
		Cursor clips = lines.cursor();
		while (clips.hasNext())
		{
			((Clip)(clips.next())).drawClipped(target, width, height, textArea.getX(), textArea.getY());
		}
		clips.delete();
		cache = view.createLight();
		cache.setFrame(target);
		cache.setClip(0, 0, width, height);
		cache.setSize(width, height);
		// The cache gets position, colour, blend and visibility before the clips it replaces are
		// released.
		updateCache(view);
		releaseLines(view);
	}
	
	/**
	 * The renderable is released first, then its texture goes back through parent.recycleTexture.
	 */
	private void releaseCache(SceneView view)
	{
		if (cache == null) return;
		SpriteNode target = cache.getFrame();
		view.releaseLight(cache);
		cache = null;
		parent.recycleTexture(view, target);
	}
	
	private void updateCache(SceneView view)
	{
		if (cache == null) return;
		cache.setPosition(textArea.getX(), textArea.getY());
		cache.setDepth(color);
		if (hasShadow)
		{
			cache.setTransparencyColorAndBlend(shadowColor, sourceBlend, destBlend);
		}
		else
		{
			cache.setBlend(sourceBlend, destBlend);
		}
		if (!textures.isEmpty())
		{
			Cursor names = textures.cursor();
			while (names.hasNext())
			{
				Element element = view.getItemSprite(((PooledString)(names.next())));
				if (element != null)
				{
					cache.excludeFrom(element);
				}
			}
			names.delete();
		}
		cache.setActive(isActive());
	}
	
	private void moveCache(SceneView view, int deltaX, int deltaY)
	{
		if (cache == null) return;
		cache.setPosition(cache.getX() + deltaX, cache.getY() + deltaY);
	}
	
	/**
	 * When takeRestored reports true, laying out again rebuilds the clips and the cache drawing.
	 */
	public void restoreCache(SceneView view)
	{
		if (cache == null) return;
		if (!cache.takeRestored()) return;
		layoutText(view);
	}
	
	public static TextBlock obtain()
	{
		return (TextBlock)(pool.acquire());
	}
	
	public void delete()
	{
		pool.release(this);
	}
	
	/**
	 * Sets defaults and obtains fresh regions and lists; parent, position, text and font keep the
	 * values recycle left.
	 */
	public void reuse()
	{
		active = false;
		clip = DirtyRegion.obtain();
		color = 0;
		scaleX = 1;
		scaleY = 1;
		wrap = true;
		hasShadow = false;
		sourceBlend = 1;
		destBlend = 0;
		textures = ObjectList.obtain();
		lines = ObjectList.obtain();
		dirty = false;
		textArea = DirtyRegion.obtain();
		textBounds = DirtyRegion.obtain();
		cached = false;
	}
	
	/**
	 * Deletes the owned regions, lists and strings and nulls the fields, so reuse must run before
	 * the block is used again.
	 */
	public void recycle()
	{
		parent = null;
		posX = 0;
		posY = 0;
		clip.delete();
		clip = null;
		if (text != null)
		{
			text.delete();
			text = null;
		}
		textures.removeAll();
		textures.delete();
		textures = null;
		if (font != null)
		{
			font.delete();
			font = null;
		}
		lines.delete();
		lines = null;
		textArea.delete();
		textArea = null;
		textBounds.delete();
		textBounds = null;
	}
	
	/**
	 * Looks up a class by name and rethrows a missing class as NoClassDefFoundError with the same
	 * message.
	 */
	static Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException exception)
		{
		throw new NoClassDefFoundError(exception.getMessage());
		}
	}
	
	private static String decryptString(String encoded)
	{
		char chars[] = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		// Every character is XOR-ed with a five-value rotating key.
		while (index < length)
		{
		char current = chars[index];
		char key;
		switch(index % 5)
		{
		case 0:
		key = 57;
		break;
		case 1:
		key = 91;
		break;
		case 2:
		key = 113;
		break;
		case 3:
		key = 112;
		break;
		default:
		key = 21;
		}
		chars[index] = (char)(current ^ key);
		index++;
		}
		return new String(chars);
	}
}
