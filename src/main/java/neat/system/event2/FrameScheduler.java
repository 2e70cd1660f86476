/*
 * Paces frames for an owner component. While running, each update measures the time since
 * startTime, clamps and smooths it, sleeps for interval, and posts a StartEvent, SpanEvents
 * covering the smoothed time, an EndEvent and a TickEvent. running is cleared once a frame is
 * posted and is set again only in receiveEvent, so no new frame is produced until a TickEvent
 * arrives. dispatchQueued runs on every update.
 */
package neat.system.event2;

import neat.system.ComponentBase;
import neat.system.ManagedPool;

public class FrameScheduler extends ComponentBase
{
   private static ManagedPool pool=new ManagedPool(FrameScheduler.class);
   public static final Object lock=decode("");
   
   public static final long STEP_MS=10;
   public static final long DEFAULT_MS=20;
   public static final long MAX_MS=100;
   
   public boolean running;
   public long interval;
   public volatile long startTime;
   public long smoothed,frameIndex,chunk;      
   
   public void setChunk(long chunk)
   {
      // Spans are built from whole STEP_MS steps, so a chunk below one step is rejected.
      if (chunk<STEP_MS)
         throw new RuntimeException(decode(""));
      this.chunk=chunk;
   }
   
   public void setInterval(long i)
   {
      if (i<=0 || i>MAX_MS)
         throw new RuntimeException(decode("") + i);
      interval=i;
   }
   
   protected void onActivate()
   {
      listenTo(lock);
      attachEventSink();
      running=true;
      startTime=System.currentTimeMillis();
      smoothed=0;
      frameIndex=0;
   }
   
   protected void update()
   {
      if (running)
      {
         long now=System.currentTimeMillis();
         long elapsed=(now-startTime);
       
         if (elapsed<interval)
       
            elapsed=interval;
       
         else if(elapsed>MAX_MS)
         {
            // Time beyond MAX_MS is dropped by moving startTime forward; for example, an elapsed
            // time of 250 moves it by 150.
            startTime+=(elapsed-MAX_MS);
            elapsed=MAX_MS;
         } 
      
         // Moves smoothed a third of the way toward elapsed with integer division; for example, 20
         // and 50 give 20+10=30.
         smoothed+=(elapsed-smoothed)/3;
       
         if (smoothed<interval)
       
            smoothed=interval;
       
         now=smoothed;
       
         // startTime advances only in STEP_MS steps below, so a remainder of smoothed under
         // STEP_MS carries over into the next frame.
         long end=startTime+now;
       
         Thread.yield();
      
         try
         {
            Thread.sleep(interval);
         }
         catch(InterruptedException x)
         {
         }
      
         running=false;
         
         postEvent(StartEvent.obtain(frameIndex));

         long accrue=0;
         // With chunk 30 and smoothed 50, five steps accrue 10, 20, 30 (a 30 ms span, then reset
         // to 0), 10 and 20; the 20 left is posted below as a final span, and each span increments
         // frameIndex.
         while(startTime+STEP_MS <= end)
         {
            accrue+=STEP_MS;
            if (accrue >=chunk)
            {
               postEvent(SpanEvent.obtain(frameIndex,chunk));
               frameIndex++;
               accrue-=chunk;
            }
    
            startTime+=STEP_MS;
         }
         
         if (accrue != 0)
         {
            postEvent(SpanEvent.obtain(frameIndex,accrue));
            frameIndex++;
         }
         
         postEvent(EndEvent.obtain(frameIndex));
         postEvent(TickEvent.obtain(frameIndex));
      }
      
      dispatchQueued();
   }
   
   public void receiveEvent(TickEvent event)
   {
    // A TickEvent received while running is already true throws; otherwise it re-enables frame
    // production for the next update.
    if (running)
    
       throw new RuntimeException(decode("")+event+decode(""));
    running=true;
   }
   
   public static FrameScheduler obtain(ComponentBase owner)
   { 
      FrameScheduler inst=(FrameScheduler)FrameScheduler.pool.acquireInstance();
      inst.attachTo(owner,lock);
      return inst;
   }
   public void delete()
   { 
      pool.releaseInstance(this);
   }
   public void reuse()
   {
      super.reuse();
      // Resets a pooled instance so that it starts stopped, with a DEFAULT_MS interval and a
      // STEP_MS chunk.
      running=false;
      interval=DEFAULT_MS;
      chunk=STEP_MS;
   }
   public void recycle()
   { 
      super.recycle();
   }
   private static Class ownerClass;
   static Class loadClass(String title)
   { 
      try 
      { 
         return Class.forName(title);
      }
      catch (ClassNotFoundException cnfx)
      {
         throw new NoClassDefFoundError(cnfx.getMessage());
      }
   }
   
   // Reverses the XOR encoding of a string literal
   private static java.lang.String decode(java.lang.String s){char[]cs=s.toCharArray();int n=cs.length;int i=(n==1?0:1);int t=0;for(;;){if(i!=0){if(t>=n)return new java.lang.String(cs);i=0;continue;}char[]xs=cs;int j=t;for(;;){char c=xs[j];int k;switch(t%5){case 0:k=7;break;case 1:k=54;break;case 2:k=102;break;case 3:k=98;break;default:k=90;break;}xs[j]=(char)(c^k);t=t+1;if(n!=0){i=1;break;}xs=cs;j=n;}}}
}
