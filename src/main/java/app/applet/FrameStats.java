/*
 * Collects runtime statistics for a pooled upload worker and turns them into a text report that
 * sendReport queues through the inherited enqueue. The statistics are frame rate sampled over
 * two-second windows, an accumulated load total, and JVM memory figures. recordLoad controls when
 * reports go out: once the load total passes nextThreshold, it advances through the static step
 * table and sends a report. reuse must run before use, so that the -1 sentinels for startTime,
 * nextThreshold and the fps fields are in place. Instances come from obtain and go back to the
 * pool through delete.
 */
package app.applet;

import neat.pool.CharBuilder;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.sync.UploadWorker;
import neat.system.ManagedPool;

public class FrameStats extends UploadWorker
{
	private static int SAMPLE_WINDOW_MS = 2000;
	/**
	 * Empty table installed by setFlushEnabled(true); with it, recordLoad never enters its
	 * threshold branch, so load never triggers a report.
	 */
	private static int[] noThrottleSteps = new int[]
	{
	};
	/**
	 * Step sizes in minutes: recordLoad adds steps[i]*1000*60 to nextThreshold.
	 */
	private static int[] throttleSteps = new int[]
	{
			2, 10, 30
	};
	/**
	 * Static, so setFlushEnabled on any instance changes the table that every instance uses.
	 */
	private static int[] activeSteps = throttleSteps;

	private static ManagedPool POOL2 = new ManagedPool(FrameStats.class);

	protected long startTime;
	protected int accumulatedLoad;

	private long frameWindowStart;
	private int framesInWindow;
	private int totalFrames;
	private int elapsedTotal;
	private int minFps;
	private int averageFps;
	private int maxFps;
	private int throttleStep;
	/**
	 * Set to -1 by reuse to mark that no threshold has been set up yet.
	 */
	private int nextThreshold;
	private PooledString statsBuffer2 = null;

	/**
	 * Frees any buffer held before and then keeps its own duplicate, so the caller still owns and
	 * must release the buffer it passed.
	 */
	public void setStatsBuffer(PooledString buffer)
	{
		if (statsBuffer2 != null)
		{
			statsBuffer2.delete();
			statsBuffer2 = null;
		}
		if (buffer != null)
		{
			this.statsBuffer2 = buffer.duplicate();
		}
	}

	@Override
	public void sendReport()
	{
		CharBuilder builder = CharBuilder.obtain();
		// If building the text fails, the partial output is replaced by a label plus a description
		// of the error, so a report is still queued.
		try
		{
			appendExtra(builder);
		}
		catch (Throwable e)
		{
			builder.setLength(0);
			builder.append(transformLabel(""));
			builder.append(PayloadUtil.describe(e));
		}
		PooledString buffer = builder.asText();
		PooledString title = PooledString.of(transformLabel(""));
		enqueue(title, buffer);

		// Both local pooled strings are released after enqueue returns.
		title.delete();
		buffer.delete();
	}

	public void recordLoad(int load)
	{
		if (startTime < 0)
		{
			startTime = System.currentTimeMillis();
		}
		this.accumulatedLoad += load;

		// Worked trace with {2,10,30}: the first crossing moves from -1 to step 0 and sets the
		// threshold to 0+120000. Passing 120000 moves to step 1, reports, and gives 720000.
		// Passing that moves to step 2 and gives 2520000, and each later crossing adds 1800000.
		if (activeSteps.length > 0 && this.accumulatedLoad > this.nextThreshold)
		{
			// The first crossing after reuse only sets up step 0 from threshold 0 and sends no
			// report.
			if (this.nextThreshold < 0)
			{
				this.throttleStep = 0;
				this.nextThreshold = 0;
			}
			else
			{
				this.throttleStep++;
				if (this.throttleStep >= activeSteps.length)
				{
					// Past the end of the table the last step repeats, so every later gap uses the
					// final entry.
					this.throttleStep = activeSteps.length - 1;
				}
				sendReport();
			}
			int stepMs = activeSteps[this.throttleStep] * 1000;
			// Non-negative entries are minutes; a negative entry -n is negated to n*1000 instead.
			if (stepMs >= 0)
			{
				stepMs *= 60;
			}
			else
			{
				stepMs = -stepMs;
			}

			this.nextThreshold += stepMs;
		}
	}
	public void recordFrame()
	{
		this.framesInWindow += 1;

		long currentTime = System.currentTimeMillis(); // 获取当前时间（毫秒） - Get the current time (in milliseconds)
		if (this.frameWindowStart < 0)
		{
			this.frameWindowStart = currentTime; // 如果帧窗口开始时间未设置，设置为当前时间 - Set the frame window start time to the current time if it is not set
		}

		int elapsed = (int) (currentTime - this.frameWindowStart); // 计算帧窗口时间 - Calculate the frame window time
		if (elapsed >= SAMPLE_WINDOW_MS)
		{
			// Example: 120 frames over 2000 ms gives 120*1000/2000 = 60; integer division
			// truncates.
			int fps = this.framesInWindow * 1000 / elapsed;
			if (fps < minFps || minFps < 0)
			{
				this.minFps = fps; // 更新最小帧率 - Update the minimum frame rate
			}
			else if (fps > maxFps || maxFps < 0)
			{
				this.maxFps = fps; // 更新最大帧率 - Update the maximum frame rate
			}

			this.totalFrames += this.framesInWindow;
			this.elapsedTotal += elapsed;
			// Average over all completed windows since resetWindow; elapsedTotal is at least
			// SAMPLE_WINDOW_MS here, so the division is never by zero.
			this.averageFps = this.totalFrames * 1000 / this.elapsedTotal;

			this.framesInWindow = 0;
			this.frameWindowStart = currentTime;
		}
	}
	public void resetWindow()
	{
		// -1 means there is no sample yet for the window start and for the three fps figures.
		this.frameWindowStart = -1;
		this.framesInWindow = 0;
		this.totalFrames = 0;
		this.elapsedTotal = 0;
		this.minFps = -1;
		this.maxFps = -1;
		this.averageFps = -1;
	}
	@Override
	public void setFlushEnabled(boolean on)
	{
		super.setFlushEnabled(on);
		if (on)
		{
			FrameStats.activeSteps = noThrottleSteps;
		}
		else
		{
			FrameStats.activeSteps = throttleSteps;
		}
	}

	@Override
	protected void appendExtra(CharBuilder builder)
	{
		super.appendExtra(builder);
		// Time
		PooledString buf = PayloadUtil.formatDuration((int) (System.currentTimeMillis() - startTime), true);
		builder.append(transformLabel(""));
		builder.append(buf);
		buf.delete();
		buf = PayloadUtil.formatDuration(accumulatedLoad, true);
		builder.append(transformLabel(""));
		builder.append(buf);
		buf.delete();
		builder.append(transformLabel(""));
		builder.append(averageFps);
		builder.append(transformLabel(""));
		builder.append(minFps);
		builder.append(transformLabel(""));
		builder.append(maxFps);
		builder.append(transformLabel(""));
		builder.append(transformLabel(""));
		// JVM free and total memory, then the count of pooled objects in use.
		builder.append(Runtime.getRuntime().freeMemory());
		// 内存
		builder.append(transformLabel(""));
		builder.append(Runtime.getRuntime().totalMemory());
		builder.append(transformLabel(""));
		builder.append(ManagedPool.countInUse());
		builder.append("");

		// The optional stats buffer from setStatsBuffer is appended last, before the newline.
		if (statsBuffer2 != null)
		{
			builder.append(transformLabel(""));
			builder.append(statsBuffer2);
			builder.append("");
		}
		builder.append("\n");
	}
	// 获取池化实例 - Get pooled instance
	public static FrameStats obtain()
	{
		return (FrameStats)POOL2.acquireInstance();
	}

	// 释放池化实例 - Release pooled instance
	@Override
	public void delete()
	{
		POOL2.releaseInstance(this);
	}

	// 重用 - Reuse
	@Override
	public void reuse()
	{
		super.reuse();
		// Restores the sentinels that recordLoad and recordFrame test for.
		this.startTime = -1;
		this.accumulatedLoad = 0;
		resetWindow();
		this.throttleStep = 0;
		this.nextThreshold = -1;
	}

	@Override
	public void recycle()
	{
		// Releases the duplicated stats buffer before the base recycle runs.
		if (statsBuffer2 != null)
		{
			statsBuffer2.delete();
			statsBuffer2 = null;
		}
		super.recycle();
	}
	static Class loadClass2(String name) {
  try {
    // A missing class surfaces as NoClassDefFoundError carrying the original message.
    return Class.forName(name);
  } catch (ClassNotFoundException e) {
    throw new NoClassDefFoundError(e.getMessage());
  }
}
private static String transformLabel(String input) {
  char[] chars = input.toCharArray();
  int len = chars.length;
  int i = 0;
  // each character is XORed with a key picked by its index modulo 5
  while (i < len) {
    int key;
    switch (i % 5) {
      case 0:
        key = 61;
        break;
      case 1:
        key = 56;
        break;
      case 2:
        key = 125;
        break;
      case 3:
        key = 99;
        break;
      default:
        key = 43;
        break;
    }
    // XOR with the same key is self-inverse, so applying this method twice returns the input.
    chars[i] = (char) (chars[i] ^ key);
    i++;
  }
  return new String(chars);
}
}
