/*
 * A pooled scene object that holds the current Model for its ConfigDescriptor context and queues a
 * scene change for the next step. attachContext ends in resolveModel. That method first asks the
 * owner's ResourceHost to load an expanded key, then takes the model from the stored or default
 * model node. rebuildSnapshot serializes the model back through the same host. apply records a
 * TextureDescriptor, script-loaded Animation entries and an optional StateDescriptor, and each
 * step hands them to detach. assignBuffers and checkBuffers apply only while
 * SceneController.keyCheckEnabled is set, and validate the model's buffer against savedPriority.
 */
package app.applet;

import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PooledString;
import neat.pool.KeyValidator;
import neat.pool.PayloadUtil;
import neat.binding.AnimationLoader;
import neat.binding.Animation;
import neat.pool.data.DataNode;
import neat.binding.TreeWriter;
import neat.system.ManagedPool;
import neat.system.event.ResourceHost;
import app.scene.Entity;
import app.scene.Stepped;
import app.scene.node.SceneNode;
import app.applet.data.Model;
import app.applet.config.TextureDescriptor;
import app.applet.config.StateDescriptor;
import app.applet.config.SpawnParams;
import app.applet.data.ConfigDescriptor;

public class GameSession extends PooledObject implements Stepped {
    /**
     * Shared pool behind obtain and delete; the static initializer creates it before any instance
     * is handed out.
     */
    private static ManagedPool pool;
    /**
     * Owned by this object: it is deleted before being replaced in resolveModel and again in
     * recycle.
     */
    private Model model = null;
    /**
     * Texture waiting to be spawned; apply sets it and detach clears it after spawning.
     */
    private TextureDescriptor source = null;
    /**
     * Copied from SpawnParams; when true, detach clears the owner's scene before spawning the new
     * texture.
     */
    private boolean persistent;
    private PooledString buffer = null;
    /**
     * FIFO queue of script-loaded Animation entries; detach removes one per call and deletes the
     * list once it is empty.
     */
    private ObjectList children = null;
    /**
     * Delivered once to the spawned NodeBinding, then deleted.
     */
    private StateDescriptor pendingState = null;
    public volatile int priority = 50;
    /**
     * Copy of priority taken by rebuildSnapshot; both key checks validate against it, and a
     * negative value makes assignBuffers refuse.
     */
    private int savedPriority;
    private static Class cachedClass;

    public Model getModel() {
        return this.model;
    }

    public void resolveModel() {
        // Drops the earlier model first so a reload does not keep two; if neither node yields a
        // model, the throw at the end leaves model null.
        if (this.model != null) {
            this.model.delete();
            this.model = null;
        }

        PooledString template = PooledString.of(decode(""));
        // The template is expanded against the owner's background; when the expansion is empty, no
        // resource load is requested.
        PooledString key = PayloadUtil.expand(template, this.owner.getBackground());
        template.delete();
        if (key.length() > 0) {
            ((ResourceHost) this.owner.findComponent(ResourceHost.contextKey)).loadResource(key, true);
        }

        key.delete();
        ConfigDescriptor descriptor = (ConfigDescriptor) this.getContext();
        // The stored model node is tried first, and the default node only when that yields
        // nothing, so a saved model wins over the default.
        if (descriptor.storedModel != null) {
            this.model = (Model) descriptor.storedModel.nextChild();
        }

        if (this.model == null && descriptor.defaultModel != null) {
            this.model = (Model) descriptor.defaultModel.nextChild();
        }

        if (this.model == null) {
            throw new RuntimeException(decode(""));
        }
    }

    public void rebuildSnapshot() {
        // Does nothing unless a model is loaded and the context has a stored-model node to name
        // the saved resource.
        if (this.model != null) {
            ConfigDescriptor descriptor = (ConfigDescriptor) this.getContext();
            if (descriptor.storedModel != null) {
                TreeWriter writer = TreeWriter.obtain();
                PooledString snapshot = writer.write(this.model);
                writer.delete();
                // savedPriority is refreshed before the key test, so it changes even when the
                // expanded key is empty and nothing is saved.
                this.savedPriority = this.priority;
                PooledString template = PooledString.of(decode(""));
                PooledString key = PayloadUtil.expand(template, this.owner.getBackground());
                template.delete();
                if (key.length() > 0) {
                    // The resource name comes from the stored node's startRef, expanded against
                    // the same background as the key.
                    PooledString name = PayloadUtil.expand(descriptor.storedModel.startRef, this.owner.getBackground());
                    ((ResourceHost) this.owner.findComponent(ResourceHost.contextKey)).saveResource(key, name, snapshot);
                    name.delete();
                }

                key.delete();
            }
        }
    }

    boolean apply(SpawnParams params) {
        if (this.source != null) {
            this.source.delete();
        }

        // The first child of params must be a TextureDescriptor; any other node throws, with the
        // node appended to the message.
        DataNode node = params.nextChild();
        if (!(node instanceof TextureDescriptor)) {
            throw new RuntimeException(decode("") + node);
        } else {
            this.source = (TextureDescriptor) node;
            this.persistent = params.persistent;
            // The child queue is cleared or created only when at least one script is named;
            // otherwise an earlier queue is kept as it is.
            if (params.primaryScript != null || params.secondaryScript != null) {
                if (this.children != null) {
                    this.children.clear();
                } else {
                    this.children = ObjectList.obtain();
                }

                if (params.primaryScript != null) {
                    ResourceHost host = (ResourceHost) this.owner.findComponent(ResourceHost.contextKey);
                    PooledString key = PayloadUtil.expand(params.primaryScript, this.owner.getBackground());
                    // A missing text for the expanded key throws, and the key is appended to the
                    // message.
                    PooledString found = host.getText(key);
                    if (found == null) {
                        throw new RuntimeException(decode("") + key);
                    }

                    // The loader works on a duplicate of the host text, which is deleted right
                    // after lookupAll.
                    PooledString script = found.duplicate();
                    key.delete();
                    AnimationLoader loader = AnimationLoader.obtain();
                    loader.setPrefix(this.owner.getBackground());
                    loader.setOwner((ResourceHost) this.owner.findComponent(ResourceHost.contextKey));
                    ObjectList loaded = loader.lookupAll(script);
                    script.delete();
                    loader.delete();
                    Cursor cursor = loaded.iterator();

                    // Entries are appended in order, so with both scripts set the primary script's
                    // animations run before the secondary's.
                    while (cursor.hasNext()) {
                        this.children.add(cursor.next());
                    }

                    cursor.delete();
                }

                // Same lookup as the primary script; its entries go after the primary's in the
                // queue.
                if (params.secondaryScript != null) {
                    ResourceHost host = (ResourceHost) this.owner.findComponent(ResourceHost.contextKey);
                    PooledString key = PayloadUtil.expand(params.secondaryScript, this.owner.getBackground());
                    PooledString found = host.getText(key);
                    if (found == null) {
                        throw new RuntimeException(decode("") + key);
                    }

                    PooledString script = found.duplicate();
                    key.delete();
                    AnimationLoader loader = AnimationLoader.obtain();
                    loader.setPrefix(this.owner.getBackground());
                    loader.setOwner((ResourceHost) this.owner.findComponent(ResourceHost.contextKey));
                    ObjectList loaded = loader.lookupAll(script);
                    script.delete();
                    loader.delete();
                    Cursor cursor = loaded.iterator();

                    while (cursor.hasNext()) {
                        this.children.add(cursor.next());
                    }

                    cursor.delete();
                }
            }

            if (params.state != null) {
                // The state node must be a StateDescriptor or apply throws; it is kept until
                // detach delivers it.
                DataNode stateNode = params.state.nextChild();
                if (!(stateNode instanceof StateDescriptor)) {
                    throw new RuntimeException(decode("") + stateNode);
                }

                this.pendingState = (StateDescriptor) stateNode;
            }

            // Every path that returns gives true; failures throw instead.
            return true;
        }
    }

    // Switches to the pending scene, then runs one queued script node per call.
    private void detach() {
        if (this.source != null) {
            this.owner.onLevelAssigned(this);
            if (this.persistent) {
                this.owner.clearScene();
            }

            Entity loaded = this.owner.spawn(this.source);
            // source is cleared right after spawn, so a later step never spawns it twice, even if
            // the type check below throws.
            this.source = null;
            if (!(loaded instanceof NodeBinding)) {
                throw new RuntimeException(decode("") + loaded);
            }

            NodeBinding binding = (NodeBinding) loaded;
            // The pending state goes only to the binding spawned in this call, then it is deleted.
            if (this.pendingState != null) {
                binding.handleEvent(this.pendingState);
                this.pendingState.delete();
                this.pendingState = null;
            }
        }

        if (this.children != null) {
            // Example: three queued entries are attached on three consecutive steps, and the empty
            // list is deleted on the fourth.
            if (this.children.isEmpty()) {
                this.children.delete();
                this.children = null;
            } else {
                Animation next = (Animation) this.children.removeAt(0);
                this.owner.tryAttach(next, false);
            }
        }

    }

    public final boolean assignBuffers(PooledString newPath, PooledString newBuffer) {
        // With the check disabled, the method changes nothing and returns true.
        if (SceneController.keyCheckEnabled) {
            if (this.savedPriority < 0 || newBuffer == null) {
                return false;
            }

            // Any throwable from the validator counts as an invalid key, so the model is left
            // untouched.
            boolean valid = false;
            try {
                valid = KeyValidator.isValid(newBuffer.toString(), this.savedPriority);
            } catch (Throwable e) {
                ;
            }

            if (!valid) {
                return false;
            }

            Model current = this.getModel();
            // Relies on resolveModel having set a model. The old path and buffer are deleted
            // before duplicates of the new values are stored.
            if (current.path != null) {
                current.path.delete();
                current.path = null;
            }

            if (current.buffer != null) {
                current.buffer.delete();
                current.buffer = null;
            }

            if (newPath != null) {
                current.path = newPath.duplicate();
            }

            if (newBuffer != null) {
                current.buffer = newBuffer.duplicate();
            }

            // Saves the updated model and refreshes savedPriority from priority.
            this.rebuildSnapshot();
        }

        return true;
    }

    public final boolean checkBuffers() {
        if (SceneController.keyCheckEnabled) {
            Model current = this.getModel();
            // A model without a buffer fails the check, and so does any exception from the
            // validator.
            if (current.buffer == null) {
                return false;
            }

            try {
                return KeyValidator.isValid(current.buffer.toString(), this.savedPriority);
            } catch (Throwable e) {
                return false;
            }
        } else {
            return true;
        }
    }

    protected void attachContext(SceneNode node) {
        // The superclass runs first and requires an ObjectDescriptor, so the node must satisfy
        // both checks; the model then loads at attach time.
        super.attachContext(node);
        if (!(node instanceof ConfigDescriptor)) {
            throw new RuntimeException(decode("") + node);
        } else {
            ConfigDescriptor descriptor = (ConfigDescriptor) node;
            this.resolveModel();
        }
    }

    public void prepare() {
    }

    public void step(int elapsed) {
        // elapsed is ignored; each step simply advances the pending spawn and the animation queue.
        this.detach();
    }

    public static GameSession obtain() {
        return (GameSession) pool.obtain();
    }

    public void delete() {
        pool.releaseInstance(this);
    }

    public void reuse() {
        super.reuse();
    }

    public void recycle() {
        // The superclass clears owner first; every pooled object still held here is then deleted
        // and nulled, so a reused instance starts empty.
        super.recycle();
        if (this.model != null) {
            this.model.delete();
            this.model = null;
        }

        if (this.buffer != null) {
            this.buffer.delete();
            this.buffer = null;
        }

        if (this.children != null) {
            this.children.clear();
            this.children.delete();
            this.children = null;
        }

        if (this.source != null) {
            this.source.delete();
            this.source = null;
        }

        if (this.pendingState != null) {
            this.pendingState.delete();
            this.pendingState = null;
        }

    }

    static Class loadClass(String name) {
        try {
            // A missing class is rethrown as NoClassDefFoundError with the same message.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Decodes an obfuscated string literal.
    private static String decode(String text) {
        // Each char is XORed once with one of five constants chosen by its index modulo 5, so
        // applying it twice gives back the input. Empty input returns an empty string.
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int check;
        // The flag only routes control: a one-char input goes straight to the XOR step, and longer
        // input passes the bounds test first.
        if (length == 1) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            if (check != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                check = 0;
                continue;
            }
            char[] buffer = chars;
            int position = index;
            while (true) {
                char current = buffer[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 26;
                        break;
                    case 1:
                        key = 91;
                        break;
                    case 2:
                        key = 17;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 110;
                        break;
                }
                buffer[position] = (char) (current ^ key);
                index++;
                // Length is never zero inside this loop, so it always breaks back to the bounds
                // test after one char.
                if (length != 0) {
                    check = 1;
                    break;
                }
                buffer = chars;
                position = length;
            }
        }
    }

    static {
        pool = new ManagedPool(GameSession.class);
    }
}
