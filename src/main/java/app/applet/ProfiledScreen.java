/*
 * Abstract screen component that drives a scene worker supplied by createWorker and, when
 * profiling is on, reports timing and memory figures. onActivate builds the worker around the
 * scene given to setScene, and onDeactivate deletes the worker and releases that scene. Every
 * input and frame event is passed to the worker between attachRenderer and detachRenderer calls.
 * SpanEvent applies a layer, counts events and feeds reportStats, while EndEvent finishes the
 * frame and updates the Scene. An optional FrameStats profiler receives load and frame samples;
 * several counters are static and shared by all instances.
 */
package app.applet;

import app.applet.scene.SceneAnimation;
import app.applet.scene.SceneData;
import neat.pool.CharBuilder;
import neat.pool.PooledString;
import neat.binding.Animation;
import neat.system.ComponentBase;
import neat.system.ManagedPool;
import neat.system.PooledTask;
import neat.system.TaskHandler;
import neat.system.event.EventSource;
import neat.system.event.KeyDownEvent;
import neat.system.event.KeyUpEvent;
import neat.system.event.MouseDownEvent;
import neat.system.event.MouseDragEvent;
import neat.system.event.MouseMoveEvent;
import neat.system.event.MouseUpEvent;
import neat.system.event.ResourceHost;
import neat.system.event.ResourceProvider;
import neat.system.event2.EndEvent;
import neat.system.event2.FrameScheduler;
import neat.system.event2.SpanEvent;
import neat.system.graphics.renderer.Scene;

public abstract class ProfiledScreen extends ComponentBase implements EventSource
{
	/**
	 * Frames between timing reports, and also the scheduler interval used while not suspended;
	 * reportStats subtracts it from the average loop time.
	 */
	private static final long STAT_INTERVAL = 20;
	/**
	 * Frames between memory reports.
	 */
	private static final long MEMORY_INTERVAL = 10;
	/**
	 * Written by the benchmark in receiveEvent(SpanEvent) and cleared after each timing report.
	 */
	public static int lastLoopTime; // 上次循环时间 - Last loop time

	public static int lastLoopCost; // 上次循环消耗 - Last loop cost
	public static int eventCount = 0; // 事件计数 - Event counter

	public static final Object lock = ProfiledScreen.class;
	private SceneController worker = null;
	private SceneData scene = null;
	private PooledString buffer = null;
	private boolean suspended; // 是否暂停 - Whether suspended

	// 调用计数 - Call count
	private int callCount;
	// 帧计数器 - Frame counter
	private int frameIndex;
	// 开始时间 - Start time
	private long startTime;
	// 上报时间 - Report time
	private long lastReportTime;
	// 最后可用内存 - Last available memory // used for comparison
	private long lastFreeMemory;
	private FrameStats profiler = null; // 性能剖析器 - Performance profiler
	/**
	 * Stores the reference without copying; releaseScene later deletes it.
	 */
	public void setScene(SceneData scene)
	{
		this.scene = scene;
	}
	
	private void releaseScene()
	{
		if (scene != null)
		{
			scene.delete();
			scene = null;
		}
	}
	/**
	 * Frees the previous buffer and keeps a duplicate, so the caller keeps ownership of the
	 * argument.
	 */
	public void setBuffer(PooledString buffer)
	{
		if (this.buffer != null)
		{
			this.buffer.delete();
			this.buffer = null;
		}
		if (buffer != null)
		{
			this.buffer = buffer.duplicate();
		}
	}

	public PooledString getBuffer()
	{
		return this.buffer;
	}
	public void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
		refreshState();
	}

	// 刷新状态 - Refresh state
	private void refreshState()
	{
		// Suspended sets an interval of 1, otherwise STAT_INTERVAL. The worker's active flag
		// follows suspended and is set while this screen is attached.
		FrameScheduler scheduler = (FrameScheduler) lookup(FrameScheduler.lock);
		if (scheduler != null)
		{
			if (this.suspended)
			{
				scheduler.setInterval(1);
			}
			else
			{
				scheduler.setInterval(STAT_INTERVAL);
			}
		}
		if (worker != null)
		{
			worker.attachRenderer(this);
			worker.setActive(this.suspended);
			worker.detachRenderer(this);
		}
	}

	public boolean isSuspended()
	{
		return suspended;
	}
	// 获取性能发送器 - Get performance sender
	public PacketHandler getStatsSink()
	{
		// Throws when the session task's handler is not a PacketHandler. reportStats calls this on
		// every counted frame, not only on frames that send a report.
		TaskHandler handler = ((PooledTask) lookup(PooledTask.sessionKey)).getHandler();
		if (!(handler instanceof PacketHandler))
		{
			throw new RuntimeException(transformText(""));
		}
		return (PacketHandler) handler;
	}

	// 重置计数器 - Reset counters
	protected void resetCounters()
	{
		this.callCount = 0;
		this.frameIndex = 0;
		this.startTime = System.currentTimeMillis();
		// -1 makes the first timing report's average 0; lastFreeMemory 0 makes the first memory
		// delta negative.
		this.lastReportTime = -1;
		this.lastFreeMemory = 0;
		ProfiledScreen.lastLoopTime = 0;
		ProfiledScreen.lastLoopCost = 0;
	}
	// 增加调用计数 - Increment call count
	private void incrementCalls(int unused)
	{
		this.callCount++;
	}
	// 上报性能数据 - Report performance data
	private void reportStats()
	{
		this.frameIndex++;
		PacketHandler handler = getStatsSink();
		if (frameIndex % STAT_INTERVAL == 0)
		{
			long tmp = System.currentTimeMillis();
			if (lastReportTime < 0)
			{
				this.lastReportTime = tmp;
			}
			// Milliseconds since the last report divided by 20 frames. For example, 440 ms gives
			// 22, which is then shown alongside 22 - 20 = 2.
			long avgLoop = (tmp - lastReportTime) / STAT_INTERVAL;
			this.lastReportTime = tmp;
			// Uptime split: 3725 s gives second 5, minute 2 (62 % 60), hour 1 and day 0. Zero day,
			// hour and minute parts are left out, but seconds are always shown.
			long totalSec = (tmp - startTime) / 1000;
			int second = (int) (totalSec % 60);
			long minuteTotal = totalSec / 60;
			long minute = minuteTotal % 60;
			long hourTotal = minuteTotal / 60;
			long hour = hourTotal % 24;
			long day = hourTotal / 24;
			CharBuilder builder = CharBuilder.obtain();
			builder.append(transformText(""));
			if (day > 0)
			{
				builder.append(day);
				builder.append("");
			}
			if (hour > 0)
			{
				builder.append(hour);
				builder.append("");
			}
			if (minute > 0)
			{
				builder.append(minute);
				builder.append("");
			}
			builder.append(second);
			builder.append(transformText(""));
			builder.append(avgLoop);
			builder.append(transformText(""));
			builder.append(avgLoop - STAT_INTERVAL);
			builder.append(transformText(""));

			builder.append(lastLoopTime / STAT_INTERVAL);
			builder.append(transformText(""));
			builder.append(lastLoopCost);
			builder.append(transformText(""));
			// Timing figures go out on channel 0, after which the shared benchmark values are
			// cleared.
			handler.onPacket(0, builder.asText());
			ProfiledScreen.lastLoopTime = 0;
			ProfiledScreen.lastLoopCost = 0;
		}
		// Every 10th frame; frames that are multiples of 20 send both packets.
		if (frameIndex % MEMORY_INTERVAL == 0)
		{
			Runtime runtime = Runtime.getRuntime();
			CharBuilder builder = CharBuilder.obtain();
			builder.append(transformText(""));
			long freeKb = runtime.freeMemory() / 1000;
			// Free memory is in units of 1000 bytes, and delta is positive when free memory fell
			// since the last sample. For example, 5000 then 4800 gives 200.
			long delta = lastFreeMemory - freeKb;

			this.lastFreeMemory = freeKb;

			if (delta < 0)
			{
				builder.append(transformText(""));
			}
			else if (delta == 0)
			{
				builder.append("");
			}
			else
			{
				builder.append(delta);
			}
			builder.append(transformText(""));
			builder.append(runtime.totalMemory() / 1000);
			builder.append(transformText(""));
			builder.append(ManagedPool.countInUse());
			// Memory figures go out on channel 1.
			handler.onPacket(1, builder.asText());
		}
	}

	// 设置性能剖析器 - Set profiler
	public void setProfiler(FrameStats profiler)
	{
		// The previous profiler goes back to its pool; the new one is held without copying.
		if (this.profiler != null)
		{
			this.profiler.delete();
		}
		this.profiler = profiler;
	}
	// 获取性能剖析器 - Get profiler
	public FrameStats getProfiler()
	{
		return this.profiler;
	}
	private void beginSection(int section)
	{
		// Profiler calls happen only when the static profiling switch is on and a profiler is set.
		if (SceneController.profilingEnabled && profiler != null)
		{
			profiler.recordLoad(section);
		}
	}
	// 记录帧 - Record frame
	private void sampleFrame()
	{
		if (SceneController.profilingEnabled && profiler != null)
		{
			profiler.recordFrame();
		}
	}
	public void resetProfiler()
	{
		if (SceneController.profilingEnabled && profiler != null)
		{
			profiler.resetWindow();
		}
	}

	// 初始化场景 - Initialize scene
	private void initScene()
	{
		listenTo(ResourceHost.contextKey);
		listenTo(FrameScheduler.lock);

		// setScene must have been called before activation, since scene.root is read below.
		worker = createWorker();
		worker.setBackground(buffer);
		Scene renderScene = (Scene) lookup(Scene.lookupKey);
		refreshState();
		// The root's next child must be a SceneAnimation, or activation fails with an exception
		// naming the scene.
		Animation animation = scene.root.nextChild(); // 获取场景动画容器 - Get scene animation container
		if (!(animation instanceof SceneAnimation))
		{
			throw new RuntimeException(transformText("") + scene);
		}
		worker.attachRenderer(this);
		worker.setAnimation((SceneAnimation) animation);
		worker.restart();
		worker.detachRenderer(this);
	}
	private void disposeBase()
	{
		super.update(); // 调用父类更新 - Call parent class update
	}
	// 释放工作者 - Release worker
	private void releaseWorker()
	{
		if (worker != null)
		{
			// Attaches the renderer before delete if it is not already attached, matching every
			// other worker call.
			if (!worker.hasRenderer())
			{
				worker.attachRenderer(this);
			}
			worker.delete();
			worker = null;
			releaseScene();
		}
	}
	
	protected abstract SceneController createWorker();

	@Override
	protected void onActivate()
	{
		initScene();
	}

	@Override
	protected void update()
	{
		// The override delegates to the parent update through disposeBase.
		disposeBase();
	}

	@Override
	protected void onDeactivate()
	{
		try
		{
			releaseWorker();
		}
		catch (Throwable e1)
		{
			// A failure while releasing is reported to the profiler when profiling is on, then the
			// session handler is told to finish; errors from that call are swallowed.
			if (SceneController.profilingEnabled && profiler != null)
			{
				profiler.reportErrorMessage(transformText(""), e1);
			}
			try
			{
				((PooledTask) lookup(PooledTask.sessionKey)).getHandler().onFinish();
			}
			catch (Throwable e2)
			{
			}
		}
	}
	@Override
	protected int getPriority()
	{
		return 1;
	}

	public void receiveEvent(SpanEvent event)
	{
		beginSection((int) (event).span);
		ManagedPool.countInUse();
		if (worker != null)
		{
			worker.attachRenderer(this);

			// When the shared counter equals exactly 1500000, the layer is applied 250 times and
			// both the total time and time*10/250 are stored; 500 ms gives a cost of 20. Setting
			// frameIndex to -1 makes the next reportStats land on 0, which sends both reports.
			if (eventCount == 1500000)
			{
				long bt = System.currentTimeMillis();
				int t = 0;
				for (; t < 250; t++)
				{
					worker.applyLayer((int) (event).span);
				}
				ProfiledScreen.lastLoopTime = (int) (System.currentTimeMillis() - bt);
				ProfiledScreen.lastLoopCost = lastLoopTime * 10 / t;
				this.frameIndex = -1;
			}
			long bt = System.currentTimeMillis();
			worker.applyLayer((int) (event).span);

			// If applying the layer cleared the worker, the method returns without detaching,
			// counting the event or reporting.
			if (worker == null)
			{
				return;
			}

			worker.detachRenderer(this);
			bt = System.currentTimeMillis() - bt;
		}
		ProfiledScreen.eventCount++;
		if (SceneController.profilingEnabled)
		{
			reportStats();
		}
	}

	public void receiveEvent(EndEvent event)
	{
		// The frame sample is taken before the worker finishes; the Scene is then updated even
		// when no worker exists.
		sampleFrame();
		if (worker != null)
		{
			worker.attachRenderer(this);
			worker.finish();
			worker.detachRenderer(this);
		}
		((Scene) lookup(Scene.lookupKey)).update();
	}
	public void receiveEvent(MouseDragEvent event)
	{
		// Input events are queued on the worker only while one exists; otherwise they are dropped.
		if (worker != null)
		{
			worker.attachRenderer(this);
			worker.addHandler(event);
			worker.detachRenderer(this);
		}
	}
	public void receiveEvent(MouseMoveEvent event)
	{
		if (worker != null)
		{
			worker.attachRenderer(this);
			worker.addHandler(event);
			worker.detachRenderer(this);
		}
	}
	public void receiveEvent(MouseDownEvent event)
	{
		if (worker != null)
		{
			worker.attachRenderer(this);
			worker.addHandler(event);
			worker.detachRenderer(this);
		}
	}
	public void receiveEvent(MouseUpEvent event)
	{
		if (worker != null)
		{
			worker.attachRenderer(this);
			worker.addHandler(event);
			worker.detachRenderer(this);
		}
	}
	public void receiveEvent(KeyDownEvent event)
	{
		if (worker != null)
		{
			worker.attachRenderer(this);
			worker.addHandler(event);
			worker.detachRenderer(this);
		}
	}
	public void receiveEvent(KeyUpEvent event)
	{
		if (worker != null)
		{
			worker.attachRenderer(this);
			worker.addHandler(event);
			worker.detachRenderer(this);
		}
	}
	@Override
	public ResourceProvider getSink()
	{
		// Returns the resource provider registered under the same key that initScene listens to.
		return (ResourceProvider) lookup(ResourceHost.contextKey);
	}

	@Override
	public void flush()
	{
	}
	// 重用方法 - Reuse method
	@Override
	public void reuse()
	{
		super.reuse();
		// Clears suspension and restarts counters and start time for the reused instance.
		this.suspended = false;
		resetCounters();
	}

	@Override
	public void recycle()
	{
		super.recycle();
		// Drops the worker and profiler references without deleting them, then releases the scene
		// and the duplicated buffer.
		this.profiler = null;
		this.worker = null;
		releaseScene();
		if (buffer != null)
		{
			buffer.delete();
			buffer = null;
		}
	}
	static Class loadClass(String name) {
  try {
    // A missing class surfaces as NoClassDefFoundError carrying the original message.
    return Class.forName(name);
  } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
  }
}
private static String transformText(String input) {
  char[] chars = input.toCharArray();
  int len = chars.length;
  int i = 0;
  // each character is XORed with a key picked by its index modulo 5
  while (i < len) {
    int key;
    switch (i % 5) {
      case 0:
        key = 50;
        break;
      case 1:
        key = 84;
        break;
      case 2:
        key = 115;
        break;
      case 3:
        key = 103;
        break;
      default:
        key = 92;
        break;
    }
    // XOR with the same key is self-inverse, so applying this method twice returns the input.
    chars[i] = (char) (chars[i] ^ key);
    i++;
  }
  return new String(chars);
}
}
