/*
 * Serves cached resources and turns input into pooled events for one AppletHost. Packs load
 * through a PackLoader, and its finished entries are merged into the cache either right after
 * loadResource or on a later frame event. readData, getText and loadImage then read that cache; on
 * first request they turn a raw data block into text or an image and store the result in its
 * place. AWT mouse and key callbacks, and DirectX input with button and Shift/Ctrl state tracked
 * in fields, become event objects that are posted onward. Instances are pooled: create binds a
 * host, reuse and recycle build and tear down the cache and listener list, and after
 * deserialization validateObject restores the transient host from the Recorder entry that
 * onActivate publishes.
 */
package neat.system.event;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;

import neat.Debug;
import neat.pool.BlockCipher;
import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.ObjectList;
import neat.pool.PayloadUtil;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.pool.SharedCharBuilder;
import neat.system.ComponentBase;
import neat.system.ManagedPool;
import neat.system.Validatable;
import neat.system.event2.FrameScheduler;
import neat.system.event2.SpanEvent;
import neat.system.event3.ReferenceCounted;
import neat.system.gui.Recorder;
import neat.system.gui.ValidatingInputStream;
import neat.system.graphics.renderer.Scene;
import neat.system.wrapper.directx.DxInputEvent;
import neat.system.wrapper.directx.DxInputListener;

/**
 * Resource cache and input hub for an AppletHost.  Loads packs through PackLoader, caches data blocks, text and 
 * images, and wraps AWT and DirectX input into pooled event objects.  Instances are pooled; obtain one with create().
 */
public class ResourceHost extends ComponentBase implements Validatable, ResourceProvider,
KeyListener, MouseListener, MouseMotionListener, DxInputListener {
  // Growth step of the read buffer in main(String[]).
  public static final int CHUNK_SIZE = 50000;
  public static final int IDLE_DELAY = 5000;
  /**
   * Used twice in each retry pause of loadImage and createImage2, so a failed attempt waits about
   * 1000 ms before the next one.
   */
  public static final int RETRY_DELAY_MS = 500;
    
  /**
   * Start of every path built by joinPath: the cache location passed to loaders and writers, and
   * the cipher key in main.
   */
  private static PooledString pathPrefix = PooledString.of(xorDecode(""));
  private static PooledString defaultKey = PooledString.of(xorDecode(""));
  /**
   * Checked before loopbackHostName in getCacheLocation, so a host name that contains both yields
   * this one.
   */
  private static final PooledString localHostName = PooledString.of(xorDecode(""));
  private static final PooledString loopbackHostName = PooledString.of(xorDecode(""));

  // Cached result of the class lookup shared by instancePool and contextKey.
  private static Class cachedClass;

  /**
   * Recycles ResourceHost objects; create takes instances from it and delete returns them.
   */
  private static ManagedPool instancePool =    
    new ManagedPool(ResourceHost.class); 
  
  /**
   * Used both as the attach key under the parent and as the Recorder key under which the host is
   * published and later read back.
   */
  public static final Object contextKey = ResourceHost.class;

  /**
   * Transient, so it is null after deserialization until validateObject reads it back from the
   * Recorder.
   */
  private transient AppletHost host = null;

  /* Data cache. */
  private PooledHashMap cache = null;
  /**
   * EventSource objects registered through addListener; created in reuse and emptied and deleted
   * in recycle.
   */
  private ObjectList listeners = null;

  /**
   * At most one loader is held; null when no load has started or once a finished load has been
   * merged.
   */
  private PackLoader loader = null;

  /* Input tracker data. */
  private boolean leftButtonDown = false;
  /**
   * Together with leftButtonDown, at most one of these is true, because a press while any is set
   * clears all three.
   */
  private boolean middleButtonDown = false;
  private boolean rightButtonDown = false;
  /**
   * Tracked from DirectX key events only; OR'ed into the modifiers of each posted DirectX key
   * event.
   */
  private boolean shiftDown = false;
  private boolean ctrlDown = false;
    
  public ResourceHost() {
    super();
  }
  
  public void loadResource(PooledString resource, boolean gzipped) {
    // A loader that has finished or failed is released and replaced, while one still running makes
    // the call throw.
    if (loader != null) {
      if (!loader.isFinished() && !loader.isFailed()) {
        throw new RuntimeException(xorDecode(""));
      }
      releaseLoader();
    }
    loader = PackLoader.getInstance();
    // The caller owns the string that getCacheLocation returns, so it is deleted once load has
    // been given it.
    PooledString cacheLoc = getCacheLocation();
    loader.load(resource, gzipped, cacheLoc, host.getRootURL(), host.getRootPath());
    cacheLoc.delete();
    // Merges at once if load already completed; otherwise receiveEvent(SpanEvent) merges the
    // entries on a later frame event.
    finishLoad();
  }

  public boolean isLoadPending() {
    // Returns true for any loader that exists and has not finished, including one that has failed;
    // use isLoadFailed to tell the two apart.
    if (loader == null) {
      return false;
    } else if (loader.isFinished()) {
      // finishLoad nulls loader after merging, so a finished load reports false here.
      finishLoad();
      if (loader == null) {
        return false;
      }
    }
    return true;
  }
  
  public boolean isLoadFailed() {
    if (loader == null) {
      // A loader that has not started yet is not counted as failed.
      return false;
    } else if (!loader.isStarted()) {
      return false;
    } else {
      return loader.isFailed();
    }
  }
  
  public int getLoadProgress() {
    if (loader == null) {
      // With no loader, nothing is pending, so progress reads as complete.
      return 100;
    } else {
      return loader.getProgress();
    }
  }
  
  private void releaseLoader() {
    if (loader != null) {
      loader.delete();
      loader = null;
    }
  }

  // Moves the entries of a finished load into the cache and releases the loader.
  private void finishLoad() {
    if (loader == null) {
      return;
    } else if (!loader.isStarted()) {
      return;
    } else if (loader.isFinished()) {
      // The loader's entries are taken as a whole map; each key is put into the cache, so a key
      // already present is overwritten by the loaded value.
      PooledHashMap newEntries = loader.swapEntries();
      Cursor keySet = newEntries.keyIterator();
      while (keySet.hasNext()) {
        PooledString key =(PooledString)keySet.next();
        Object value = newEntries.get(key);
        cache.put(key, value);
      }
      keySet.delete();
      // Only the map itself is deleted; its keys and values now live in the cache.
      newEntries.delete();
      releaseLoader();
    }
  }
  
  /**
   * Writes a pack through a PackWriter, using the cache location and the host's root path.
   * 
   * @return true if the writer reports success.
   */  
  public boolean saveResource(PooledString resource, PooledString key, PooledString packPath) {
    PackWriter saver = PackWriter.getInstance();
    // The writer gets a duplicate, so the caller keeps its own packPath.
    saver.addEntry(key, packPath.duplicate());
    PooledString cacheLoc = getCacheLocation();
    boolean success = saver.save(resource, cacheLoc, host.getRootPath());
    cacheLoc.delete();
    saver.delete();
    return success;
  }
  
  // For recycle().
  private void clearCache() {
    cache.clear(); 
  }
  
  // For recycle().
  private void removeAllListeners() {
    Cursor i = listeners.iterator();
    while (i.hasNext()) {
      // removeListener also flushes each source as it is removed.
      removeListener((EventSource)i.next()); 
    }
    i.delete();
  }
  
  private Toolkit getToolkit() {
    Component intermedComponent = host.getComponent();
    if (intermedComponent != null) {
      return intermedComponent.getToolkit();
    } else {
      // Used when the host has no component, for example when it is not backed by an AWT
      // component.
      return Toolkit.getDefaultToolkit();
    }
  }
  
  // Polls the toolkit until the image is complete or has failed; returns whether it is complete.
  private boolean waitForImage(Image image) {
    Toolkit toolkit = getToolkit();      
    // Sizes -1, -1 ask for the image at its own size; a true result means it is already fully
    // prepared.
    boolean ready = toolkit.prepareImage(image, -1, -1, null);        
    while (!ready) {
      Thread.yield();
      try {
        // Polls every 50 ms; an interrupt only ends the sleep early and polling continues.
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
      int broadcaster = toolkit.checkImage(image, -1, -1, null);
      // A complete single frame or a complete image both count as ready.
      ready = (broadcaster & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0;
      if ((broadcaster & (ImageObserver.ABORT | ImageObserver.ERROR)) != 0) {
        // On abort or error the loop stops with ready still false.
        break;
      }
    }
    return ready;
  }
  
  public PooledString getCacheLocation() {
    PooledString lowerHostName = null;
    URL url = host.getRootURL();
    if (url != null) {
      String hostNameString = url.getHost();
      if (hostNameString != null) {
        PooledString hostName = PooledString.of(hostNameString);   
        // The lowered host name is only matched against the two known names; the name itself never
        // enters the path.
        lowerHostName = PayloadUtil.toLowerCase(hostName);
        hostName.delete();
        PooledString hostNameParam = null;
        if (lowerHostName.indexOf(localHostName) >= 0) {
          hostNameParam = localHostName.duplicate();
        } else if (lowerHostName.indexOf(loopbackHostName) >= 0) {
          hostNameParam = loopbackHostName.duplicate();
        } else {
          hostNameParam = PooledString.of(xorDecode(""));
        }
        lowerHostName.delete();
        lowerHostName = hostNameParam;
      }
    }
    // With no root URL or no host in it, lowerHostName stays null and the path is pathPrefix
    // alone.
    PooledString cachePath = joinPath(lowerHostName);
    if (lowerHostName != null) {
      lowerHostName.delete();
    }
    return cachePath; 
  }

  private static PooledString joinPath(PooledString hostName) {
    // Returns pathPrefix followed by hostName, or pathPrefix alone when hostName is null; the
    // caller owns the returned text.
    CharBuilder accum = CharBuilder.obtain();
    accum.append(pathPrefix);
    if (hostName != null) {
      accum.append(hostName);
    }
    return accum.asText();
  }
  
  /**
   * Encrypts or decrypts a file in place with a BlockCipher.
   * 
   * @param  args[0]  operation (encrypt or decrypt).
   * @param  args[1]  path of the file to process.
   * @param  args[2]  optional text appended to the key.
   */
  public static void main(String[] args) {
    boolean help = false;  
    boolean fileError = false;
    boolean cryptoError = false;
    process: {
      // Fewer than two arguments prints usage; a first argument that matches neither operation
      // name does the same.
      if (args.length < 2) {
        help = true;
      } else {
        boolean encrypt = false;
        if (args[0].equals("")) {
          encrypt = true;
        } else if (args[0].equals("")) {
          encrypt = false;
        } else {
          help = true;      
          break process;
        }
        byte[] input = new byte[0];
        int inputLength = 0;
        {
          try {
            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(args[1]));
            while (true) {
              // The buffer starts empty and grows by CHUNK_SIZE whenever it is full; a 120000-byte
              // file grows it to 50000, 100000 and then 150000 bytes before read returns -1.
              if (inputLength >= input.length) {
                byte[] newInput = new byte[inputLength + CHUNK_SIZE];
                System.arraycopy(input, 0, newInput, 0, inputLength);
                input = newInput;
              }
              int curr = bis.read(input, inputLength, input.length - inputLength);
              if (curr < 0) {
                break;
              }
              inputLength += curr;
            }
            bis.close();
          } catch (IOException e) {
            fileError = true;
            break process;
          }
        }
        PooledString prefix = null;
        if (args.length >= 3) {
          prefix = PooledString.of(args[2]);
        }
        // The key is pathPrefix plus the optional third argument, built the same way as a cache
        // location.
        PooledString key = joinPath(prefix);
        byte[] output = null;
        int length = 0;
        {
          BlockCipher cipher = BlockCipher.obtain(500);
          if (encrypt) {
            int outputLength = cipher.paddedLength(input, inputLength);
            // A negative padded length is reported as a file error, not a crypto error.
            if (outputLength < 0) {
              fileError = true;
              break process;
            }
            output = new byte[outputLength];
            boolean success = cipher.encrypt(key, input, inputLength, output);
            if (!success) {
              fileError = true;
              break process;
            }
            {
              // Verification cycle.
              byte[] verified = new byte[inputLength];
              // Decrypts the new output into a buffer of the original length and compares byte for
              // byte, so a result that does not round-trip is never written.
              success = cipher.decrypt(key, output, verified);
              if (!success) {
                cryptoError = true;
                break process;
              }
              for (int i = 0; i < inputLength; i++) {
                if (verified[i] != input[i]) {
                  cryptoError = true;
                  break;
                }
              }
              if (cryptoError) {
                break process;
              }
            }
            length = outputLength;
          } else {
            // The output size for decryption comes from cipher.readLength over the input bytes.
            length = cipher.readLength(input);
            output = new byte[length];
            boolean success = cipher.decrypt(key, input, output);
            if (!success) {
              cryptoError = true;
              break process;
            }
          }
          key.delete();
          cipher.delete();
          if (prefix != null) {
            prefix.delete();
          }
        }
        try {
          // Writes over the same file that was read, so the operation is in place.
          BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream((args[1])));
          bos.write(output, 0, length);
          bos.flush();
          bos.close();      
        } catch (IOException e) {
          fileError = true;
        }
      }
    }
    // Only one message is printed, checked in this order; fileError is set only after args has at
    // least two entries, so args[1] exists here.
    if (fileError) {
      System.out.println(
        new StringBuffer( 
          xorDecode("")).append(args[1]).toString());
      return;
    } else if (cryptoError) {
      System.out.println(
        xorDecode(""));      
      return;
    } else if (help) {
      System.out.println(
        new StringBuffer(
          xorDecode(""))
          .append(args.length > 0 ? args[0] : "").append(
        xorDecode("")).toString());      
      return;
    }
  }

  /**
   * Opens a location relative to the page's document base through the page host; when there is no page host or 
   * that fails, hands the location to the Scene instead.
   * @param location  target location.
   */
  public void openUrl(PooledString location) {
    PageHost page = host.getAppletService();
    if (page != null) {
      try {
        URL base = page.getDocumentBase();
        // The location is resolved against the document base, so a relative location is relative
        // to the page.
        URL url = new URL(base, location.toString());
        PooledString windowName = PooledString.of(xorDecode(""));
        page.connect(url, windowName);
        windowName.delete();
        return;
      } catch (Throwable e) {
        // Presumed failed URL, fall through.
      }
    }
    // Reached when there is no page host or anything above threw, including a malformed URL.
    Scene scene = (Scene)lookup(Scene.lookupKey);
    scene.openDocument(location);
  }

  protected void onActivate() {
    // Publishing the host under contextKey is what lets validateObject restore it after
    // deserialization; listening to FrameScheduler.lock is what delivers the SpanEvents that merge
    // pending loads.
    attachEventSink();
    ((Recorder)lookup(Recorder.emptyToken)).swapValue(contextKey, host);
    listenTo(FrameScheduler.lock);    
  }
  
  protected void update() {
    super.update();
  }
  
  public void receiveEvent(SpanEvent e) {
    finishLoad();
  }

  public void addListener(EventSource source) {
    listeners.add(source);
  }
  
  public void removeListener(EventSource source) {
    // Removing a source that was never added throws; a removed source is flushed afterwards.
    if (!listeners.remove(source)) {
      throw new RuntimeException(
        new StringBuffer(
          xorDecode(""))
          .append(source).toString());
    }
    source.flush();
  }  
  
  public boolean hasListener(EventSource source) {
    return listeners.contains(source);
  }
  
  /**
   * Returns the cached entry for a key.
   * 
   * @param  key  key of the desired entry.
   * @return the cached entry, or null if there is none.
   */
  public Object loadResource(PooledString key) {
    // Only looks in the cache; unlike readData it never reads anything on a miss.
    return cache.get(key);
  }

  /**
   * Returns a data block, reading and caching it when it is not cached yet.
   * 
   * @param  key  key of the desired data.
   * @return the data block, or null if it cannot be read or the cached entry is not a data block.
   */
  public ByteBlock readData(PooledString key) {
    Object cachedObject = cache.get(key);
    if (cachedObject == null) {
      // A miss is filled from PayloadUtil.readBytes; a null result is not cached, so the next call
      // tries to read again.
      byte[] b = PayloadUtil.readBytes(key);
      if (b == null) {
        return null;
      } else {
        ByteBlock result = ByteBlock.obtain(b, b.length);
        // Stored under a duplicate key, so the cache does not share the caller's key.
        cache.put(key.duplicate(), result);
        return result;        
      }
    } else {
      // Once getText or loadImage has replaced a block with text or an image, this returns null
      // for that key.
      if (!(cachedObject instanceof ByteBlock)) {
        return null;
      }
      return (ByteBlock)cachedObject;
    }      
  }
  
  /**
   * Returns cached text for a key; a cached data block is decoded to text and replaces the block in the cache.
   * 
   * @param  key  key of the desired data.
   * @return the text, or null if the entry is neither text nor a data block.
   */
  public PooledString getText(PooledString key) {
    Object cachedObject = cache.get(key);
    if (cachedObject instanceof PooledString) {
      return (PooledString)cachedObject;
    } else if (cachedObject instanceof ByteBlock) {
      ByteBlock cachedBlock = (ByteBlock)cachedObject;
      // Bytes are decoded with the platform default charset through InputStreamReader.
      BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(cachedBlock.getBytes(), 0, cachedBlock.getLength())));
      CharBuilder accum = SharedCharBuilder.obtainShared();
      {
        try {
          while (true) {
            int curr = reader.read();
            if (curr < 0) {
              break;
            }
            accum.append((char)curr);
          }
          reader.close();
        } catch (IOException e) {
          // Fall through.
        }
      }
      PooledString url = accum.asText();
      // The old entry is removed first so the stored key is replaced by a fresh duplicate of the
      // caller's key.
      cache.removeKey(key);
      cache.put(key.duplicate(), url);
      return url;
    } else {
      return null;
    }
  }
  
  /**
   * Returns a cached image; a cached data block is decoded to an image that replaces the block in the cache.
   * @param key full canonical resource name.
   * @param transparencyColor when negative, the decoded image is copied into an image created by the host component.
   * @return the image, or null if none can be made.
   */
  public Image loadImage(PooledString key, int transparencyColor) {
    Object cachedObject = cache.get(key);
    if (cachedObject instanceof Image) {
      return (Image)cachedObject;
    } else if (cachedObject instanceof ByteBlock) {
      ByteBlock cachedBlock = (ByteBlock)cachedObject;
      Image image = null;
      int retryCount = 0;
      // The attempt counter rises only on a throw: the first and second failures pause, and the
      // third throws with the key, block length and cause.
      while (true) {
        // Up to three attempts, with garbage collection and a pause between them.
        try {
          image = getToolkit().createImage(cachedBlock.getBytes(), 0, cachedBlock.getLength());
          if (image == null) {
            // A toolkit that returns no image yields null and leaves the data block cached.
            return null;
          }
          waitForImage(image);

          if (transparencyColor < 0) {
            if (Debug.log != null) {
              Debug.log.println(new StringBuffer().append(xorDecode(""))
                  .append(key).append("").toString());
            }
            Image compatImage = createImage2(image.getWidth(null), image.getHeight(null));
            // createImage2 returns null when the host has no component; then the decoded image is
            // kept as it is.
            if (compatImage != null) {
              compatImage.getGraphics().drawImage(image, 0, 0, null);
              try {
                image.flush();
              } catch (Throwable e) {
              }
              image = compatImage;
            }
          }
          break;
        } catch (Throwable e) {
          if (++retryCount >= 3) {
            throw new RuntimeException(
              new StringBuffer(
                xorDecode("")).append(key).append(
              xorDecode("")).append(cachedBlock.getLength()).append(xorDecode("")).append(PayloadUtil.describe(e)).toString());
          }
          try {
            System.gc();           
            Thread.yield();
            Thread.sleep(RETRY_DELAY_MS);
            System.gc();
            Thread.yield();
            Thread.sleep(RETRY_DELAY_MS);
          } catch (Throwable e1) {
          }
        }
      }
      // Only a successfully decoded image replaces the block; a thrown failure leaves the block
      // cached.
      cache.removeKey(key);
      cache.put(key.duplicate(), image);
      return image;
    } else {
      return null;
    }
  }
  
  public Image createImage2(int width, int height) {
    Image image = null;
    int retryCount = 0;
    while (true) {
      try {
        Component intermedComponent = host.getComponent();
        // With no host component the loop ends at once and null is returned.
        if (intermedComponent != null) {
          image = intermedComponent.createImage(width, height);
        }
        break;
      } catch (Throwable e) {
        // Same retry rule as loadImage: three attempts with about one second of pause between
        // them, then a RuntimeException with the requested size.
        if (++retryCount >= 3) {
          throw new RuntimeException(
            new StringBuffer(
              xorDecode("")).append(width).append(xorDecode("")).append(height).append(
                xorDecode("")).append(PayloadUtil.describe(e)).toString());
        }
        try {
          System.gc();
          Thread.yield();
          Thread.sleep(RETRY_DELAY_MS);
          System.gc();
          Thread.yield();
          Thread.sleep(RETRY_DELAY_MS);
        } catch (Throwable e2) {
        }
      }
    }
    return image;
  }
  
  public AudioClip loadAudio(PooledString key) {
    try {
      URL rootURL = host.getRootURL();
      URL url = null;
      // Without a root URL the key must be an absolute URL; otherwise it is resolved against the
      // root.
      if (rootURL == null) {
        url = new URL(key.toString());
      } else {
        url = new URL(rootURL, key.toString());
      }
      Component intermedComponent = host.getComponent();
      // Audio is only available when the host component is an Applet; any other component yields
      // null.
      if (!(intermedComponent instanceof Applet)) {
        return null;
      }
      return ((Applet)intermedComponent).getAudioClip(url);
    } catch (Throwable e) {
    }
    return null;
  }
  
  public void receiveEvent(ReferenceCounted event) {
  }
  
  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    ((ValidatingInputStream)in).registerValidation(this, ValidatingInputStream.PRIORITY_SECOND);
    in.defaultReadObject();    
  }

  public void validateObject() throws InvalidObjectException {
    // Needs the host that onActivate stored in the Recorder under contextKey; the host is
    // transient and was not serialized.
    host = (AppletHost)((Recorder)lookup(Recorder.emptyToken)).getValue(contextKey);
    host.addListener(this);
  }
  
  public void mouseClicked(MouseEvent e) {
  }
  
  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
    MouseDragEvent dragEvent = MouseDragEvent.obtain(e);
    postEvent(dragEvent);
  }

  public void mouseReleased(MouseEvent e) {
    MouseMoveEvent moveEvent = MouseMoveEvent.obtain(e);
    postEvent(moveEvent);
  }
  
  public void mouseDragged(MouseEvent e) {
    MouseDownEvent downEvent = MouseDownEvent.obtain(e);
    postEvent(downEvent);
  }

  public void mouseMoved(MouseEvent e) {
    MouseUpEvent upEvent = MouseUpEvent.obtain(e);
    postEvent(upEvent);
  }

  public void keyPressed(KeyEvent e) {
    KeyDownEvent downEvent = KeyDownEvent.obtain(e);
    postEvent(downEvent);
  }
    
  public void keyReleased(KeyEvent e) {
    KeyUpEvent upEvent = KeyUpEvent.obtain(e);
    postEvent(upEvent);
  }

  public void keyTyped(KeyEvent e) {
  }

  // DirectX input carries no drag or modifier state, so both are tracked here.
  public void dxEventHappened(DxInputEvent e) {
    if (e.isMousePressedEvent()) {
      // The button is recorded only when none is already down; a second press while one is held
      // clears all three flags, so a left press followed by a right press leaves no button
      // tracked.
      if (!leftButtonDown && !middleButtonDown && !rightButtonDown) {
        leftButtonDown = (e.code == DxInputEvent.DXINPUTEVENT_MOUSE_BUTTON_0);
        middleButtonDown = (e.code == DxInputEvent.DXINPUTEVENT_MOUSE_BUTTON_1);
        rightButtonDown = (e.code == DxInputEvent.DXINPUTEVENT_MOUSE_BUTTON_2);
      } else {
        leftButtonDown = false;
        middleButtonDown = false;
        rightButtonDown = false;
      }
      MouseDragEvent dragEvent = MouseDragEvent.obtain(e);
      postEvent(dragEvent);
    } else if (e.isMouseReleasedEvent()) {
      leftButtonDown = false;
      middleButtonDown = false;
      rightButtonDown = false;
      MouseMoveEvent moveEvent = MouseMoveEvent.obtain(e);
      postEvent(moveEvent);
    } else if (e.isMouseMovedEvent()) {
      if (leftButtonDown) {
        // The event's code is rewritten to the held button before it is wrapped, so a move with
        // the left button held posts a MouseDownEvent with the code for button 0.
        e.code = DxInputEvent.DXINPUTEVENT_MOUSE_BUTTON_0;
        MouseDownEvent downEvent = MouseDownEvent.obtain(e);
        postEvent(downEvent);
      } else if (middleButtonDown) {
        e.code = DxInputEvent.DXINPUTEVENT_MOUSE_BUTTON_1;
        MouseDownEvent downEvent = MouseDownEvent.obtain(e);
        postEvent(downEvent);
      } else if (rightButtonDown) {
        e.code = DxInputEvent.DXINPUTEVENT_MOUSE_BUTTON_2;
        MouseDownEvent downEvent = MouseDownEvent.obtain(e);
        postEvent(downEvent);
      } else {
        MouseUpEvent upEvent = MouseUpEvent.obtain(e);
        postEvent(upEvent);
      }
    } else if (e.isMouseLeftEvent()) {
      leftButtonDown = false;
      middleButtonDown = false;
      rightButtonDown = false;
    }
    // Key events are checked separately from the mouse chain above, so one DirectX event can yield
    // both a mouse and a key post.
    if (e.isKeyPressedEvent()) {
      KeyDownEvent downEvent = KeyDownEvent.obtain(e);
      // The Shift flag is set before the mask is applied, so the Shift key's own down event
      // already carries SHIFT_MASK.
      if (downEvent.keyCode == KeyEvent.VK_SHIFT) {
        shiftDown = true;
      }
      if (downEvent.keyCode == KeyEvent.VK_CONTROL) {
        ctrlDown = true;
      }
      if (shiftDown) {
        downEvent.modifiers |= KeyEvent.SHIFT_MASK;
      }
      if (ctrlDown) {
        downEvent.modifiers |= KeyEvent.CTRL_MASK;
      }
      postEvent(downEvent);
    } else if (e.isKeyReleasedEvent()) {
      KeyUpEvent upEvent = KeyUpEvent.obtain(e);
      // The flag is cleared first, so the Shift key's own up event carries no SHIFT_MASK.
      if (upEvent.keyCode == KeyEvent.VK_SHIFT) {
        shiftDown = false;
      }
      if (upEvent.keyCode == KeyEvent.VK_CONTROL) {
        ctrlDown = false;
      }
      if (shiftDown) {
        upEvent.modifiers |= KeyEvent.SHIFT_MASK;
      }
      if (ctrlDown) {
        upEvent.modifiers |= KeyEvent.CTRL_MASK;
      }
      postEvent(upEvent);
    } else if (e.isSetFocusEvent()) {
      // Gaining or losing focus clears every tracked button and modifier, since releases may have
      // been missed meanwhile.
      leftButtonDown = false;
      middleButtonDown = false;
      rightButtonDown = false;
      shiftDown = false;
      ctrlDown = false;
    } else if (e.isKillFocusEvent()) {
      leftButtonDown = false;
      middleButtonDown = false;
      rightButtonDown = false;
      shiftDown = false;
      ctrlDown = false;
    }
  }

  /**
   * Obtains a pooled instance bound to the given host and attached to the parent under contextKey.
   * 
   * @param parent  parent container of event receiver.
   * @param host  target host.
   * @return created instance.
   */  
  public static ResourceHost create(ComponentBase parent, AppletHost host) {
    // The cache and listener list come from reuse; here only the host binding, the attachment and
    // the host registration are added.
    ResourceHost instance = (ResourceHost)instancePool.acquireInstance();
    instance.host = host;
    instance.attachTo(parent, contextKey);
    host.addListener(instance);
    return instance;
  }
	
  public void delete() {
    instancePool.releaseInstance(this);
  }

  public void reuse() {
    super.reuse();
    // Each reuse starts with an empty cache and listener list; recycle deletes both.
    cache = PooledHashMap.obtain();
    listeners = ObjectList.obtain();
  }
  
  public void recycle() {
    if (host != null) {
      // Unregisters from the host first, then flushes listeners, releases any loader and frees the
      // cached entries.
      host.removeListener(this);
      host = null;
    }
    removeAllListeners();
    listeners.delete();
    listeners = null;
    releaseLoader();
    clearCache();
    cache.delete();
    cache = null;
    super.recycle();
  }
  
  static Class classForName (String classIdent) {
    try {
      return Class.forName(classIdent);
    } catch (ClassNotFoundException e) {
      // A missing class is turned into NoClassDefFoundError, an Error rather than a checked
      // exception.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // Decodes a string constant with a repeating five-value XOR key.
  private static String xorDecode(String source) {
    char[] chars = source.toCharArray();
    int length = chars.length;
    for  (int i = 0; i < length; i++) {
      // The key value is chosen by index modulo 5: index 7 gives 7 % 5 = 2 and uses 2, and index
      // 10 gives 0 and uses 23.
      chars[i] ^= switch (i % 5) {
        case 0 -> 23;
        case 1 -> 66;
        case 2 -> 2;
        case 3 -> 46;
        default -> 89;
      };
    }
    return new String(chars);
  }
}
