/*
 * Wraps one renderer node, taken from the view's renderer context and clipped to a Region
 * rectangle, and forwards visibility, depth, position, size and blend settings to it. attachRegion
 * must run first: it creates the node and stores the region's size, and addTexture later gives the
 * node a frame and applies that size. drawClipped copies the node's visible part from its frame
 * into another SpriteNode, shifted by an offset and cut to a target size. Instances come from a
 * shared ManagedPool through obtain and delete; reuse clears the stored size and recycle drops the
 * node reference.
 */
package app.scene.view;

import app.scene.view.data.Region;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.graphics.renderer.DirtyRegion;
import neat.system.graphics.renderer.Element;
import neat.system.graphics.renderer.Renderable2;
import neat.system.graphics.renderer.SpriteNode;

public class Clip
implements PoolableObject {
    /**
     * Shared pool behind obtain and delete, so clips are handed out again instead of being built
     * anew.
     */
    private static ManagedPool pool = new ManagedPool(Clip.class);
    /**
     * The controlled renderer node; null before attachRegion and after applyColor or recycle, and
     * every method but addTexture skips its work while it is null.
     */
    private Renderable2 drawable = null;
    /**
     * Target size from the attached region or from resize, pushed to the node whenever it has a
     * frame; zero, as set by reuse, means setSize is never called.
     */
    private int width;
    private int height;
    private static Class cachedClass;

    /**
     * Any earlier node is removed first, so calling this twice leaves one node in the renderer.
     * Example: left 10, top 5, right 50, bottom 25 gives a clip at (10,5) sized 40x20, stored as
     * width 40 and height 20; the node stays hidden until setVisible(true).
     */
    void attachRegion(SceneView view, Region region) {
        this.applyColor(view);
        this.drawable = view.getRendererContext().createNode();
        this.drawable.setClip(region.left, region.top, region.right - region.left, region.bottom - region.top);
        this.width = region.right - region.left;
        this.height = region.bottom - region.top;
        this.drawable.setActive(false);
    }

    void applyColor(SceneView view) {
        if (this.drawable != null) {
            view.getRendererContext().removeNode(this.drawable);
            this.drawable = null;
        }
    }

    /**
     * Uses the node with no null check, so attachRegion must come first; setSize is called only
     * when both stored sides are positive.
     */
    void addTexture(SpriteNode texture) {
        this.drawable.setFrame(texture);
        if (this.width > 0 && this.height > 0) {
            this.drawable.setSize(this.width, this.height);
        }
    }

    void excludeFrom(Element element) {
        if (this.drawable != null) {
            this.drawable.excludeFrom(element);
        }
    }

    void setVisible(boolean visible) {
        if (this.drawable != null) {
            this.drawable.setActive(visible);
        }
    }

    void setLayer(int layer) {
        if (this.drawable != null) {
            this.drawable.setDepth(layer);
        }
    }

    void setOffset(int x, int y) {
        if (this.drawable != null) {
            this.drawable.setPosition(x, y);
        }
    }

    void translate(int dx, int dy) {
        if (this.drawable != null) {
            this.drawable.setPosition(this.drawable.getX() + dx, this.drawable.getY() + dy);
        }
    }

    /**
     * The new size is kept only while a node exists, and reaches the node only once it has a
     * frame; until then addTexture applies it.
     */
    void resize(int width, int height) {
        if (this.drawable != null) {
            this.width = width;
            this.height = height;
            if (this.drawable.getFrame() != null) {
                this.drawable.setSize(width, height);
            }
        }
    }

    /**
     * With a transparency color the color and both blend factors go in one call; without one only
     * the blend factors are set.
     */
    void setTransform(boolean hasTransparencyColor, int transparencyColor, float sourceBlend, float destBlend) {
        if (this.drawable != null) {
            if (hasTransparencyColor) {
                this.drawable.setTransparencyColorAndBlend(transparencyColor, sourceBlend, destBlend);
            } else {
                this.drawable.setBlend(sourceBlend, destBlend);
            }
        }
    }

    /**
     * The DirtyRegion comes from its pool and goes back to the caller as obtained, unset, when
     * there is no node.
     */
    DirtyRegion getBounds() {
        DirtyRegion bounds = DirtyRegion.obtain();
        if (this.drawable != null) {
            bounds.set(this.drawable.getX(), this.drawable.getY(), this.drawable.getWidth(), this.drawable.getHeight());
        }
        return bounds;
    }

    /**
     * Draws into a width x height target whose origin sits at (x, y) in node space. Example:
     * target 100x50, x 10, y 0, node at (5,20) sized 30x40 with clip at (200,0): screen starts as
     * (-5,20)-(25,60), texture (200,0)-(230,40); the left trim moves texX to 205, the bottom trim
     * moves texBottom to 30, giving screen (0,20)-(25,50) from texture (205,0)-(230,30).
     */
    void drawClipped(SpriteNode texture, int width, int height, int x, int y) {
        if (this.drawable == null) {
            return;
        }
        int clipX = 0;
        int clipY = 0;
        int clipRight = clipX + width;
        int clipBottom = clipY + height;
        int texX = this.drawable.getClip().getX();
        int texY = this.drawable.getClip().getY();
        int texRight = texX + this.drawable.getClip().getWidth();
        int texBottom = texY + this.drawable.getClip().getHeight();
        int screenX = this.drawable.getX() - x;
        int screenY = this.drawable.getY() - y;
        int screenRight = screenX + this.drawable.getWidth();
        int screenBottom = screenY + this.drawable.getHeight();
        // The trims below shift both rectangles by equal amounts, which only keeps them aligned
        // when node size and clip size agree, so a mismatch throws.
        if (screenRight - screenX != texRight - texX || screenBottom - screenY != texBottom - texY) {
            throw new RuntimeException(Clip.decrypt(""));
        }
        // Nothing is drawn when the node lies wholly outside the target.
        if (screenX >= clipRight || screenRight <= clipX || screenY >= clipBottom || screenBottom <= clipY) {
            return;
        }
        // Each trimmed screen edge moves the matching texture edge by the same count, so the copy
        // stays one to one.
        if (screenX < clipX) {
            texX += clipX - screenX;
            screenX = clipX;
        }
        if (screenY < clipY) {
            texY += clipY - screenY;
            screenY = clipY;
        }
        if (screenRight > clipRight) {
            texRight += clipRight - screenRight;
            screenRight = clipRight;
        }
        if (screenBottom > clipBottom) {
            texBottom += clipBottom - screenBottom;
            screenBottom = clipBottom;
        }
        // Skips the draw when trimming has left an empty rectangle.
        if (screenX >= screenRight || screenY >= screenBottom || texX >= texRight || texY >= texBottom) {
            return;
        }
        texture.drawFrom(this.drawable.getFrame(), screenX, screenY, screenRight, screenBottom, texX, texY, texRight, texBottom);
    }

    public static Clip obtain() {
        return (Clip)pool.acquireInstance();
    }

    public void delete() {
        pool.releaseInstance(this);
    }

    /**
     * Only the stored size is reset here; the node reference is dropped in recycle.
     */
    public void reuse() {
        this.width = 0;
        this.height = 0;
    }

    /**
     * Forgets the node without removing it from the renderer; applyColor is what removes it.
     */
    public void recycle() {
        this.drawable = null;
    }

    /**
     * Turns a ClassNotFoundException from Class.forName into a NoClassDefFoundError with the same
     * message.
     */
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
                    arr[i] = (char)(arr[i] ^ 24);
                    break;
                }
                case 1: {
                    arr[i] = (char)(arr[i] ^ 52);
                    break;
                }
                case 2: {
                    arr[i] = (char)(arr[i] ^ 15);
                    break;
                }
                case 3: {
                    arr[i] = (char)(arr[i] ^ 16);
                    break;
                }
                default: {
                    arr[i] = (char)(arr[i] ^ 93);
                }
            }
        }
        return new String(arr);
    }
}
