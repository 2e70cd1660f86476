/*
 * Holds a loaded Script as a drawable sprite: its named frames resolved to SpriteNodes through the
 * view, its named regions, position and appearance fields copied from it, and a list of effect
 * names. TextBlocks registered with addNode are refreshed by draw after any position or frame
 * change and have their layouts released by detach. It also keeps a list of scratch textures: made
 * up front at one size when the script asks for preallocation, otherwise created on demand, handed
 * out by obtainTexture and returned by recycleTexture. Instances come from a ManagedPool, with
 * reuse and recycle creating and releasing the collections.
 */
package app.scene.view;

import app.scene.view.data.Region;
import app.scene.view.data.Script;
import neat.pool.ObjectList;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.pool.ValueIterator;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.graphics.renderer.Scene;
import neat.system.graphics.renderer.SpriteNode;

public class Sprite extends FontFace
implements PoolableObject {
    private static ManagedPool pool = new ManagedPool(Sprite.class);
    private Script script = null;
    /**
     * Frame name to SpriteNode, filled by load.
     */
    private PooledHashMap frames = null;
    private SpriteNode currentFrame = null;
    /**
     * Region name to Region, copied from the script by reference.
     */
    private PooledHashMap regions = null;
    public float x;
    public float y;
    public int frameIndex;
    public boolean visible;
    public int layer;
    public float scaleX;
    public float scaleY;
    public ObjectList effects = null;
    /**
     * TextBlocks added through addNode; duplicates are refused.
     */
    private ObjectList nodes = null;
    /**
     * Spare textures waiting for obtainTexture; freeTextures removes them from the scene.
     */
    private ObjectList textures = null;
    private static Class cachedClass;

    /**
     * Unloads first, then takes ownership of the script, which unload later deletes. A script
     * without frame images, or an image the view cannot supply, throws.
     */
    public void load(SceneView view, Script script) {
        this.unload(view);
        this.script = script;
        if (script.frameImages == null) {
            throw new RuntimeException(Sprite.decrypt("") + script);
        }
        ValueIterator valueIterator = script.frameImages.keys();
        while (valueIterator.hasNext()) {
            PooledString key = (PooledString)valueIterator.next();
            PooledString value = script.frameImages.getString(key);
            SpriteNode spriteNode = view.getAlphaSprite(value, script.layer);
            if (spriteNode == null) {
                throw new RuntimeException(Sprite.decrypt("") + value);
            }
            // The first frame the key iterator yields becomes the current frame.
            if (this.currentFrame == null) {
                this.currentFrame = spriteNode;
            }
            this.frames.put(key.duplicate(), spriteNode);
        }
        valueIterator.delete();
        valueIterator = script.regions.keys();
        while (valueIterator.hasNext()) {
            PooledString pooledString = (PooledString)valueIterator.next();
            // Region keys and values are stored as the script holds them, not duplicated, and stay
            // valid only while the script is loaded.
            Region region = (Region)script.regions.get(pooledString);
            this.regions.put(pooledString, region);
        }
        valueIterator.delete();
        this.x = script.x;
        this.y = script.y;
        this.frameIndex = script.frameIndex;
        this.layer = script.layer;
        this.scaleX = script.scaleX;
        this.scaleY = script.scaleY;
        if (script.effects != null) {
            valueIterator = script.effects.values();
            while (valueIterator.hasNext()) {
                PooledString pooledString = (PooledString)valueIterator.next();
                this.effects.add(pooledString.duplicate());
            }
            valueIterator.delete();
        }
        // Textures are prepared before draw so that refreshed blocks can already draw on them.
        this.preloadTextures(view);
        this.draw(view);
    }

    /**
     * Releases block layouts and textures, clears frames, regions and effects, and deletes the
     * script; position and layer are left as they were.
     */
    public void unload(SceneView view) {
        this.detach(view);
        this.currentFrame = null;
        this.frames.clearAll();
        this.regions.clearTable();
        this.frameIndex = 0;
        this.visible = false;
        this.scaleX = 1.0f;
        this.scaleY = 0.0f;
        this.effects.clearAndDelete();
        if (this.script != null) {
            this.script.delete();
            this.script = null;
        }
    }

    public boolean isLoaded() {
        return this.script != null;
    }

    /**
     * Uses the one value for both x and y.
     */
    public void setPosition(SceneView view, float xf) {
        this.setPosition(view, xf, xf);
    }

    public void setPosition(SceneView view, float xf, float yf) {
        // Skips the redraw when nothing changed.
        if (this.x == xf && this.y == yf) {
            return;
        }
        this.x = xf;
        this.y = yf;
        this.draw(view);
    }

    /**
     * Returns false and keeps the current frame when the name is null or unknown; otherwise
     * switches frames and redraws every block.
     */
    public boolean showFrame(SceneView view, PooledString frameName) {
        if (frameName == null) {
            return false;
        }
        SpriteNode spriteNode = (SpriteNode)this.frames.get(frameName);
        if (spriteNode == null) {
            return false;
        }
        this.currentFrame = spriteNode;
        this.draw(view);
        return true;
    }

    SpriteNode getCurrentFrame() {
        if (!this.isLoaded()) {
            throw new RuntimeException(Sprite.decrypt(""));
        }
        return this.currentFrame;
    }

    /**
     * Falls back to the current frame for an unknown name instead of returning null.
     */
    SpriteNode getFrame(PooledString frameName) {
        if (!this.isLoaded()) {
            throw new RuntimeException(Sprite.decrypt(""));
        }
        SpriteNode spriteNode = (SpriteNode)this.frames.get(frameName);
        if (spriteNode != null) {
            return spriteNode;
        }
        return this.currentFrame;
    }

    /**
     * This getter and the others that read the script throw when no script is loaded.
     */
    public int getWidth() {
        if (!this.isLoaded()) {
            throw new RuntimeException(Sprite.decrypt(""));
        }
        return this.script.width;
    }

    public int getHeight() {
        if (!this.isLoaded()) {
            throw new RuntimeException(Sprite.decrypt(""));
        }
        return this.script.height;
    }

    public int getOriginX() {
        if (!this.isLoaded()) {
            throw new RuntimeException(Sprite.decrypt(""));
        }
        return this.script.originX;
    }

    public int getOriginY() {
        if (!this.isLoaded()) {
            throw new RuntimeException(Sprite.decrypt(""));
        }
        return this.script.originY;
    }

    public int getFrameDelay() {
        if (!this.isLoaded()) {
            throw new RuntimeException(Sprite.decrypt(""));
        }
        return this.script.frameDelay;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    Region getRegion(PooledString name) {
        if (!this.isLoaded()) {
            throw new RuntimeException(Sprite.decrypt(""));
        }
        return (Region)this.regions.get(name);
    }

    public int getDuration() {
        return this.script.duration;
    }

    /**
     * Builds a new pooled TextBlock from this sprite's settings: setColor gets frameIndex, a
     * non-negative layer goes to setShadowColor while a negative one clears the shadow, and scaleX
     * and scaleY go to setBlend. Effects are passed only when the list is non-empty.
     */
    public TextBlock createNode(SceneView view) {
        TextBlock textBlock = TextBlock.obtain();
        textBlock.setParent(view, this);
        textBlock.setColor(view, this.frameIndex);
        if (this.layer >= 0) {
            textBlock.setShadowColor(view, this.layer);
        } else {
            textBlock.clearShadow(view);
        }
        textBlock.setBlend(view, this.scaleX, this.scaleY);
        if (!this.effects.isEmpty()) {
            ValueIterator effectIterator = this.effects.iterator();
            textBlock.addTextures(view, effectIterator);
            effectIterator.delete();
        }
        return textBlock;
    }

    /**
     * Counterpart of createNode: clears the block's text, detaches it and returns it to its pool.
     */
    public void releaseNode(SceneView view, TextBlock texture) {
        texture.clearText(view);
        texture.detach(view);
        texture.delete();
    }

    /**
     * Throws if the block is already listed, so each block appears at most once.
     */
    void addNode(TextBlock texture) {
        if (this.nodes.contains(texture)) {
            throw new RuntimeException(Sprite.decrypt("") + texture);
        }
        this.nodes.add(texture);
    }

    /**
     * Removes the block and throws when it was not listed.
     */
    void requireNode(TextBlock texture) {
        if (!this.nodes.remove(texture)) {
            throw new RuntimeException(Sprite.decrypt("") + texture);
        }
    }

    /**
     * Releases each block's layout but keeps the blocks listed, then removes all scratch textures
     * from the scene.
     */
    public void detach(SceneView view) {
        ValueIterator valueIterator = this.nodes.iterator();
        while (valueIterator.hasNext()) {
            TextBlock block = (TextBlock)valueIterator.next();
            block.releaseLayout(view);
        }
        valueIterator.delete();
        this.freeTextures(view);
    }

    /**
     * Refreshes the layout of every registered block.
     */
    public void draw(SceneView view) {
        ValueIterator valueIterator = this.nodes.iterator();
        while (valueIterator.hasNext()) {
            TextBlock block = (TextBlock)valueIterator.next();
            block.refreshLayout(view);
        }
        valueIterator.delete();
    }

    /**
     * Only for scripts that ask for preallocation: drops the old textures, then creates up to
     * textureCount of the given size; a non-positive width or height leaves none.
     */
    private void preloadTextures(SceneView view) {
        if (!this.script.preallocateTextures) {
            return;
        }
        this.freeTextures(view);
        if (this.script.textureWidth <= 0 || this.script.textureHeight <= 0) {
            return;
        }
        Scene scene = view.getRendererContext();
        for (int i = 0; i < this.script.textureCount; ++i) {
            SpriteNode frame = null;
            try {
                frame = scene.createFrameSized(this.script.textureWidth, this.script.textureHeight);
            }
            catch (Throwable e) {
                // A failed creation ends the loop, keeping the textures made so far.
                return;
            }
            if (frame == null) break;
            this.textures.add(frame);
        }
    }

    /**
     * Hands out and removes the first pooled texture at least minWidth x minHeight. Without a fit,
     * a script with preallocated textures gets null; otherwise the last pooled texture is popped,
     * its larger sides widen the request, and a new texture 1.2 times that size is made. Example:
     * a request of 50x30 with a popped 64x16 becomes 64x30, then 76x36 after integer division.
     */
    SpriteNode obtainTexture(SceneView view, int minWidth, int minHeight) {
        ValueIterator valueIterator = this.textures.iterator();
        while (valueIterator.hasNext()) {
            SpriteNode texture = (SpriteNode)valueIterator.next();
            if (texture.getWidth() < minWidth || texture.getHeight() < minHeight) continue;
            valueIterator.remove();
            valueIterator.delete();
            return texture;
        }
        valueIterator.delete();
        if (this.script.preallocateTextures) {
            return null;
        }
        Scene scene = view.getRendererContext();
        SpriteNode existingFrame = null;
        if (!this.textures.isEmpty()) {
            existingFrame = (SpriteNode)this.textures.popLast();
            if (existingFrame.getWidth() > minWidth) {
                minWidth = existingFrame.getWidth();
            }
            if (existingFrame.getHeight() > minHeight) {
                minHeight = existingFrame.getHeight();
            }
        }
        // the new texture is made 20% larger than needed
        minWidth = minWidth * 12 / 10;
        minHeight = minHeight * 12 / 10;
        try {
            // The popped texture leaves the scene before the new one is created, so it is gone
            // even when creation fails and null is returned.
            if (existingFrame != null) {
                scene.removeFrame(existingFrame);
                existingFrame = null;
            }
            return scene.createFrameSized(minWidth, minHeight);
        }
        catch (Throwable e) {
            return null;
        }
    }

    /**
     * Puts the texture back for reuse with no size check.
     */
    void recycleTexture(SceneView view, SpriteNode texture) {
        this.textures.add(texture);
    }

    /**
     * Removes every spare texture from the scene, then empties the list.
     */
    private void freeTextures(SceneView view) {
        Scene scene = view.getRendererContext();
        ValueIterator valueIterator = this.textures.iterator();
        while (valueIterator.hasNext()) {
            SpriteNode node = (SpriteNode)valueIterator.next();
            scene.removeFrame(node);
        }
        valueIterator.delete();
        this.textures.clear();
    }

    public static Sprite obtain() {
        return (Sprite)pool.acquireInstance();
    }

    public void delete() {
        pool.releaseInstance(this);
    }

    /**
     * Creates the collections and starts the fields at set values; load and unload need these
     * collections to exist.
     */
    public void reuse() {
        this.regions = PooledHashMap.obtain();
        this.frames = PooledHashMap.obtain();
        this.nodes = ObjectList.obtain();
        this.x = 1.0f;
        this.y = 1.0f;
        this.frameIndex = 0;
        this.visible = false;
        this.scaleX = 1.0f;
        this.scaleY = 0.0f;
        this.effects = ObjectList.obtain();
        this.textures = ObjectList.obtain();
    }

    /**
     * Deletes the owned script and releases every collection, leaving the instance ready to go
     * back to the pool.
     */
    public void recycle() {
        this.textures.delete();
        this.textures = null;
        if (this.script != null) {
            this.script.delete();
            this.script = null;
        }
        this.effects.clearAndDelete();
        this.effects.delete();
        this.effects = null;
        this.regions.delete();
        this.regions = null;
        this.currentFrame = null;
        this.frames.delete();
        this.frames = null;
        this.nodes.delete();
        this.nodes = null;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NoClassDefFoundError(classNotFoundException.getMessage());
        }
    }

    // XOR-decodes an obfuscated string literal
    private static String decrypt(String str) {
        char[] arr = str.toCharArray();
        for (int i = 0; i < arr.length; ++i) {
            switch (i % 5) {
                case 0: {
                    arr[i] = (char)(arr[i] ^ 45);
                    break;
                }
                case 1: {
                    arr[i] = (char)(arr[i] ^ 31);
                    break;
                }
                case 2: {
                    arr[i] = (char)(arr[i] ^ 96);
                    break;
                }
                case 3: {
                    arr[i] = (char)(arr[i] ^ 104);
                    break;
                }
                default: {
                    arr[i] = (char)(arr[i] ^ 52);
                }
            }
        }
        return new String(arr);
    }
}
