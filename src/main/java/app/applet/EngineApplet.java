/*
 * Runs a rendering engine either as a browser applet (start time zero) or under a native host
 * (nonzero start time passed to run). start or run calls init, which clears the stopped flag,
 * creates the log sink and a canvas, then starts a PooledTask with this object as its handler.
 * attach loads the scene and picks the DirectX or software renderer, and tick performs one frame
 * step. The lock object guards the stopped and disposed flags that the task thread, stop and the
 * window listeners share. awaitExit polls stopped and, in native mode, ends the process.
 */
package app.applet;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.IOException;
import java.net.URL;

import loader.LoaderApplet;

import neat.binding.Animation;
import neat.binding.AnimationLoader;
import neat.pool.CharBuilder;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.system.PooledTask;
import neat.system.TaskAbortException;
import neat.system.TaskHandler;
import neat.system.debug.TimedWriter;
import neat.system.event.AppletHost;
import neat.system.event.PageHost;
import neat.system.event.ResourceHost;
import neat.system.graphics.RenderItem;
import neat.system.graphics.RendererSwitch;
import neat.system.graphics.renderer.Scene;
import neat.system.gui.MainFrame;
import neat.system.wrapper.component.ComponentWrapper;
import neat.system.wrapper.directx.DirectXService;

import app.applet.model.RenderRecord;

public abstract class EngineApplet extends LoaderApplet
    implements TaskHandler, PacketHandler, PageHost {

    /**
     * Static writer opened in startEngine from the class name; System.err is redirected to its
     * stream, and onCancel flushes and closes it, so every instance shares whichever writer was
     * opened last.
     */
    public static TimedWriter log;

    /**
     * Each start or run copies this counter into runCount and then increments it, so the first
     * started instance gets 0 and the second gets 1.
     */
    private static int startCount = 0;
    private int runCount = 0;
    /**
     * Zero selects browser mode; a nonzero value selects the DirectX canvas, suspends the
     * renderer, makes getParameter return null and makes attach end the process on failure.
     */
    private long startTime = 0;

    /**
     * disposed tells tickEngine to stop drawing after disposeUi, and stopped is what awaitExit
     * polls; this class reads and writes both inside synchronized (lock).
     */
    private boolean disposed;
    private Object lock = new Object();
    private boolean stopped;

    private MainFrame pane = null;
    private AppletHost canvas = null;
    private RendererSwitch scene = null;
    private FrameStats logSink = null;
    /**
     * When true, the next software tick calls paintFrame (full scene paint) instead of paintAll2;
     * paintFrame sets it back to true, so an AWT paint forces the following tick to repaint fully
     * as well.
     */
    private boolean firstPaint = true;
    /**
     * Twenty overlay text slots filled by onPacket; drawMessages puts slot i on row i, so empty
     * slots leave blank rows.
     */
    private PooledString[] messages = new PooledString[20];
    private boolean redrawPending = false;
    private LogWindow errorDialog = null;

    /**
     * Does nothing unless debug is enabled; the LogWindow is created lazily and then reused, so
     * errors pile up in one window until setErrorDialog clears the reference. The method is
     * synchronized so two concurrent errors cannot create two windows.
     */
    public synchronized void logError(String message, Throwable error) {
        if (!SceneController.debugEnabled) {
            return;
        }
        if (errorDialog == null) {
            errorDialog = new LogWindow(this);
        }
        errorDialog.appendText(message);
        errorDialog.appendException(error);
        errorDialog.showSummary();
    }

    /**
     * These static accessors let the window listeners in this package reach private state; callers
     * of setStopped should hold the monitor returned by getLock, as WindowStopListener does.
     */
    static LogWindow getErrorDialog(EngineApplet applet) {
        return applet.errorDialog;
    }

    static void setErrorDialog(EngineApplet applet,
                               LogWindow dialog) {
        applet.errorDialog = dialog;
    }

    static Object getLock(EngineApplet applet) {
        return applet.lock;
    }

    static boolean isStopped(EngineApplet applet) {
        return applet.stopped;
    }

    static void setStopped(EngineApplet applet, boolean value) {
        applet.stopped = value;
    }

    static void finishWait(EngineApplet applet) {
        applet.awaitExit();
    }

    /**
     * Native entry point: init runs with the given time, then this thread sleeps forever and never
     * returns, restarting the sleep after any interrupt, while the pooled task does the work.
     */
    public final void run(long time) {
        runCount = startCount++;
        init(time);
        do {
            try {
                Thread.sleep(10000000L);
            }
            catch (InterruptedException ignored) {
            }
        } while (true);
    }

    public static final void exit2() {

        System.exit(0);
    }

    public static void onDisposed() {

    }

    /**
     * Indices outside 0..19 are ignored. The slot takes ownership of message and the replaced
     * string is deleted, so calling onPacket(3, a) and then onPacket(3, b) deletes a.
     */
    public final void onPacket(int index, PooledString message) {
        if (index < 0 || index >= messages.length) {
            return;
        }
        PooledString previous = messages[index];
        messages[index] = message;
        if (previous != null) {
            previous.delete();
        }
        redrawPending = true;
    }

    /**
     * stopped is cleared first so a stop from an earlier run does not make awaitExit return at
     * once, and startTime is set before createCanvas because it decides the canvas type. In debug
     * mode a missing page parameter, or one equal to a fixed marker, is passed to the log sink as
     * empty.
     */
    private void init(long time) {
        synchronized (lock) {
            stopped = false;
        }
        startTime = time;
        logSink = createLog();
        if (SceneController.debugEnabled) {
            logSink.setDocumentBase(getDocumentBase());
            logSink.setFlushEnabled(SceneController.logTarget);
            String param = getParameter(unscramble(""));
            if (param == null) {
                param = "";
            } else if (param.equals(unscramble(""))) {
                param = "";
            }
            logSink.setParameter(param);
        }
        createCanvas();
    }

    // Waits until the applet is stopped; a native host is then terminated.
    private void awaitExit() {
        // disposeUi runs first and sets disposed, so tickEngine stops painting while this thread
        // waits.
        disposeUi();
        // Checks stopped every 100 ms; the labelled block breaks out to the sleep while still
        // running, and once stopped it exits the JVM in native mode or returns in browser mode.
        do {
            Object obj = lock;
            check: {
                synchronized (obj) {
                    if (!stopped) {
                        break check;
                    }
                }
                if (startTime != 0L) {
                    System.exit(0);
                }
                return;
            }
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException ignored) {
            }
        } while (true);
    }

    /**
     * In browser mode the applet's render component is wrapped at the applet's size; otherwise a
     * DirectX service is built from the start time. The task is started last, so canvas, pane and
     * the cleared disposed flag are already set when its handler methods run.
     */
    private void createCanvas() {
        if (startTime == 0L) {
            if (SceneController.debugEnabled && SceneController.logTarget) {
                logSink.appendLine(unscramble(""));
            }
            canvas = ComponentWrapper.obtain(getRenderComponent(), this,
                                             getSize().width,
                                             getSize().
                                             height);
        } else {
            canvas = DirectXService.newDirectXService(startTime);
        }
        synchronized (lock) {
            disposed = false;
        }
        if (SceneController.debugEnabled) {
            pane = new MainFrame(getSize().width, 0);
        }
        PooledTask.obtain(this).start();
    }

    private void disposeUi() {
        if (pane != null) {
            pane.dispose();
        }
        synchronized (lock) {
            disposed = true;
        }
    }

    private void repaintSelf() {
        repaint();
    }

    /**
     * Incremental path used by update and by ticks after the first; while the loader is active
     * only the loader is updated. The scene is painted only under the software renderer, but the
     * message overlay is drawn in both cases.
     */
    private void paintAll2(Graphics g) {
        if (g == null) {
            return;
        }
        if (isLoaderActive()) {
            updateLoader(g);
            return;
        }
        if (scene != null && scene.isSoftwareRenderer()) {
            scene.paint(g, false);
        }
        drawMessages(g);
    }

    /**
     * Full repaint path for paint and paintAll; setting firstPaint makes the next tick repaint
     * fully as well.
     */
    private void paintFrame(Graphics g) {
        if (g == null) {
            return;
        }
        if (isLoaderActive()) {
            paintLoader(g);
            return;
        }
        if (scene != null && scene.isSoftwareRenderer()) {
            firstPaint = true;
            scene.paint(g, true);
        }
        drawMessages(g);
    }

    protected abstract ProfiledScreen createRenderer(PooledTask task);

    protected abstract FrameStats createLog();

    protected abstract PooledString createBuffer(boolean flag);

    /**
     * Builds three ids by combining a key with the renderer buffer: the resource is loaded, a path
     * is read from it (a missing path throws with the id), and the animation at that path must be
     * a RenderRecord whose first source child is a RenderItem, or a RuntimeException is thrown.
     * Each temporary pooled string is deleted after use. The method then builds the renderer
     * switch and the Scene with that backdrop, and chooses DirectX or software rendering from the
     * canvas type.
     */
    private void startEngine(PooledTask task) {
        try {
            log = TimedWriter.open(getClass().getName() + unscramble(""));
        }
        catch (IOException ignored) {
        }
        try {
            System.setErr(log.printStream);
        }
        catch (Throwable ignored) {
        }
        ProfiledScreen profiledscreen = createRenderer(task);
        profiledscreen.setSuspended(startTime != 0L);
        PooledString buffer = createBuffer(startTime != 0L);
        profiledscreen.setBuffer(buffer);
        Object obj = null;
        ResourceHost resourcehost = (ResourceHost)
                                    task.lookup(ResourceHost.
            contextKey);
        PooledString resourceKey = PooledString.of(unscramble(""));
        PooledString resourceId = PayloadUtil.combine(resourceKey,
            buffer);
        resourceKey.delete();
        resourcehost.loadResource(resourceId, true);
        // The duplicate keeps the loaded id usable for the log after resourceId is deleted on the
        // next line.
        PooledString loadedId = resourceId.duplicate();
        resourceId.delete();
        PooledString pathKey = PooledString.of(unscramble(""));
        PooledString pathId = PayloadUtil.combine(pathKey,
            buffer);
        pathKey.delete();
        PooledString resolved = resourcehost.getText(pathId);
        if (resolved == null) {
            throw new RuntimeException(new StringBuffer(unscramble("")).append(pathId).toString());
        }
        PooledString resolvedPath = resolved.duplicate();
        pathId.delete();
        PooledString animationKey = PooledString.of(unscramble(""));
        PooledString animationId = PayloadUtil.combine(animationKey,
            buffer);
        animationKey.delete();
        AnimationLoader animationloader = AnimationLoader.obtain();
        if (buffer != null) {
            animationloader.setPrefix(buffer);
        }
        animationloader.setOwner(resourcehost);
        Animation animation = animationloader.lookup(resolvedPath, animationId);
        animationId.delete();
        resolvedPath.delete();
        animationloader.delete();
        if (!(animation instanceof RenderRecord)) {
            throw new RuntimeException(unscramble(""));
        }
        RenderRecord renderrecord = (RenderRecord) animation;
        Animation backdrop = renderrecord.source.nextChild();
        if (!(backdrop instanceof RenderItem)) {
            throw new RuntimeException(new StringBuffer(unscramble("")).
                                       append(backdrop).toString());
        }
        RenderItem renderable = (RenderItem) backdrop;
        profiledscreen.setScene(renderrecord);
        buffer.delete();
        if (SceneController.debugEnabled) {
            if (SceneController.logTarget) {
                logSink.appendLine(new StringBuffer(unscramble("")).append(loadedId.toString()).toString());
            } else {
                logSink.endLine();
            }
        }
        if (SceneController.debugEnabled) {
            logSink.setStatsBuffer(loadedId);
        }
        loadedId.delete();
        profiledscreen.setProfiler(logSink);
        scene = RendererSwitch.obtain(task.getRegistry2());
        Scene renderScene = Scene.obtain(task, scene);
        renderScene.setBackdrop(renderable);
        // The software branch also takes keyboard focus and queues repaints so AWT draws the first
        // frame.
        if (canvas instanceof DirectXService) {
            scene.useDirectXRenderer((DirectXService) canvas);
        } else if (canvas instanceof ComponentWrapper) {
            scene.useSoftwareRenderer((ComponentWrapper) canvas);
            requestFocus();
            repaint();
            repaint();
        }
    }

    /**
     * Returns true on every path that does not throw. Once disposed, it only checks the task for
     * cancellation; otherwise it idles and then either paints through AWT or lets the DirectX
     * service dispatch its events.
     */
    private boolean tickEngine(PooledTask task) {
        boolean wasDisposed;
        synchronized (lock) {
            wasDisposed = disposed;
        }
        if (wasDisposed) {
            task.checkCancelled();
            return true;
        }
        task.idle();
        if (scene.isSoftwareRenderer()) {
            if (firstPaint) {
                paintFrame(getGraphics());
                firstPaint = false;
            } else {
                paintAll2(getGraphics());
            }
        } else if (scene.isDirectXRenderer()) {
            ((DirectXService) canvas).dispatchEvents();
        }
        if (pane != null) {
            pane.refresh(task);
        }
        return true;
    }

    /**
     * Reads and clears the flag; two onPacket calls before one consume give true once, then false.
     */
    private boolean consumeRedraw() {
        if (!redrawPending) {
            return false;
        }
        redrawPending = false;
        return true;
    }

    /**
     * Row height is max ascent plus max descent, and slot i is drawn at y = i × height and x = 10
     * as a black box 4 px wider than the text, with cyan text inset 2 px. With ascent 12 and
     * descent 3, slot 2 sits at y 30 with its baseline at 42.
     */
    private void drawMessages(Graphics g) {
        if (g == null) {
            return;
        }
        Font font = g.getFont();
        FontMetrics fontmetrics = g.getFontMetrics();
        if (fontmetrics == null || font == null) {
            return;
        }
        int x = 10;
        int lineHeight = fontmetrics.getMaxAscent() + fontmetrics.getMaxDescent();
        int y = 0;
        for (int index = 0; index < messages.length; index++) {
            PooledString message = messages[index];
            if (message != null) {
                String text = message.toString();
                int width = fontmetrics.stringWidth(text);
                g.setColor(Color.black);
                g.fillRect(x, y, width + 4, lineHeight);
                g.setColor(Color.cyan);
                g.drawString(text, x + 2, y + fontmetrics.getMaxAscent());
            }
            y += lineHeight;
        }
    }

    /**
     * Browser entry point: start time 0 selects the component canvas.
     */
    public final void start() {
        runCount = startCount++;
        init(0L);
    }

    /**
     * logSink is set to null here, which is why the error handlers in attach and tick check it
     * before use. Because stopped is set before awaitExit, the wait ends on its first check.
     */
    public final void stop() {
        if (SceneController.debugEnabled) {
            logSink.appendLine(unscramble(""));
        }
        if (SceneController.debugEnabled) {
            logSink.close();
        }
        logSink = null;
        synchronized (lock) {
            stopped = true;
        }
        awaitExit();
    }

    /**
     * Overridden to paint incrementally instead of letting AWT clear the background first.
     */
    public final void update(Graphics g) {
        paintAll2(g);
    }

    public final void paint(Graphics g) {
        paintFrame(g);
    }

    public final void paintAll(Graphics g) {
        paintFrame(g);
    }

    /**
     * Native mode has no page parameters, so every lookup there yields null.
     */
    public final String getParameter(String name) {
        if (startTime != 0L) {
            return null;
        } else {
            return super.getParameter(name);
        }
    }

    /**
     * Returns null until createCanvas has run.
     */
    public final AppletHost getData() {
        return canvas;
    }

    /**
     * TaskAbortException is rethrown unchanged. Any other error is logged to the sink when debug
     * is on and the sink still exists, otherwise to logError. In native mode a stack-trace entry
     * is written and the scene exits with a message chosen by hasErrorPage before System.exit; in
     * browser mode an error page or message is shown and the task is aborted.
     */
    public final void attach(PooledTask task) {
        try {

            startEngine(task);
        }
        catch (TaskAbortException abort) {
            throw abort;
        }
        catch (Throwable error) {
            if (SceneController.debugEnabled && logSink != null) {
                logSink.logError(unscramble(""), error);
            } else {
                logError(unscramble(""), error);
            }
            if (startTime != 0L) {
                try {
                    CharBuilder builder = CharBuilder.obtain();
                    builder.append(unscramble(""));
                    builder.append(PayloadUtil.stackTraceOf(error));
                    PooledString trace = builder.asText();
                    PayloadUtil.writeEntry(unscramble(""), trace);
                    trace.delete();
                    PooledString message;
                    if (hasErrorPage()) {
                        message = PooledString.of(unscramble(""));
                    } else {
                        message = PooledString.of(unscramble(""));
                    }
                    ((Scene) task.lookup(Scene.lookupKey)).exit(message);
                    message.delete();
                }
                catch (Throwable ignored) {
                }
                System.exit(0);
            } else
            if (hasErrorPage()) {
                showErrorPage();
            } else {
                showErrorMessage();
            }
            throw new TaskAbortException(unscramble(""));
        }
    }

    /**
     * Handles errors like attach, except that native mode does not call System.exit here and falls
     * through to the abort.
     */
    public final boolean tick(PooledTask task) {
        try {
            return tickEngine(task);
        }
        catch (TaskAbortException abort) {
            throw abort;
        }
        catch (Throwable error) {
            if (SceneController.debugEnabled && logSink != null) {
                logSink.logError(unscramble(""), error);
            } else {
                logError(unscramble(""), error);
            }
            if (startTime != 0L) {
                try {
                    CharBuilder builder = CharBuilder.obtain();
                    builder.append(unscramble(""));
                    builder.append(PayloadUtil.stackTraceOf(error));
                    PooledString trace = builder.asText();
                    PayloadUtil.writeEntry(unscramble(""), trace);
                    trace.delete();
                    PooledString message;
                    if (hasErrorPage()) {
                        message = PooledString.of(unscramble(""));
                    } else {
                        message = PooledString.of(unscramble(""));
                    }
                    ((Scene) task.lookup(Scene.lookupKey)).exit(message);
                    message.delete();
                }
                catch (Throwable ignored) {
                }
            } else
            if (hasErrorPage()) {
                showErrorPage();
            } else {
                showErrorMessage();
            }
            throw new TaskAbortException(unscramble(""));
        }
    }

    /**
     * Marks the applet stopped without waiting, while onFinish below also blocks in awaitExit.
     */
    public final void onStopped() {
        onDisposed();
        synchronized (lock) {
            stopped = true;
        }
    }

    public final void onFinish() {
        synchronized (lock) {
            stopped = true;
        }
        awaitExit();
    }

    public final void onCancel() {
        log.flush();
        log.close();
    }

    /**
     * Asks the browser to open url in the target frame; without an applet context this does
     * nothing.
     */
    public final void connect(URL url, PooledString target) {
        AppletContext appletcontext = getAppletContext();
        if (appletcontext != null) {
            appletcontext.showDocument(url, target.toString());
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the same message.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // Reverses the XOR obfuscation applied to string literals.
    private static String unscramble(String text) {
        // The character at position i is XORed with one of five constants picked by i % 5, so
        // position 7 uses 79; running it twice returns the input. When n is 1, first starts false
        // so the single character is still processed before the end check.
        char[] chars = text.toCharArray();
        int n = chars.length;
        int i = 0;
        boolean first = n != 1;
        while (true) {
            if (first) {
                if (i >= n) {
                    return new String(chars);
                }
                first = false;
            } else {
                char[] t = chars;
                int off = i;
                do {
                    char c = t[off];
                    int xor = 0;
                    switch (i % 5) {
                    case 0:
                        xor = 74;
                        break;
                    case 1:
                        xor = 19;
                        break;
                    case 2:
                        xor = 79;
                        break;
                    case 3:
                        xor = 126;
                        break;
                    default:
                        xor = 96;
                        break;
                    }
                    t[off] = (char)(c ^ xor);
                    i++;
                    if (n == 0) {
                        first = false;
                        t = chars;
                        off = n;
                    } else {
                        first = true;
                        break;
                    }
                } while (true);
            }
        }
    }
}
