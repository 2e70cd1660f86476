/*
 * Pooled event that FrameScheduler posts first in each frame, stamped with the frame index. obtain
 * draws an instance from this class's own pool and sets its timestamp, and delete returns it so a
 * later obtain can hand it out again.
 */
package neat.system.event2;

import neat.system.ManagedPool;

public class StartEvent extends TimedEvent
{
   private static ManagedPool pool=new ManagedPool(StartEvent.class);
   public static StartEvent obtain(long t)
   { 
      StartEvent inst=(StartEvent)StartEvent.pool.acquireInstance();
      inst.timestamp=t;
      return inst;
   }
   public void delete()
   { 
      pool.releaseInstance(this);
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
         // Turns the checked lookup failure into NoClassDefFoundError, keeping its message.
         throw new NoClassDefFoundError(cnfx.getMessage());
      }
   }
   
   // Reverses the XOR encoding of a string literal
   private static java.lang.String decode(java.lang.String s){char[]cs=s.toCharArray();int n=cs.length;int i=(n==1?0:1);int t=0;for(;;){if(i!=0){if(t>=n)return new java.lang.String(cs);i=0;continue;}char[]xs=cs;int j=t;for(;;){char c=xs[j];int k;switch(t%5){case 0:k=38;break;case 1:k=56;break;case 2:k=25;break;case 3:k=56;break;default:k=74;break;}xs[j]=(char)(c^k);t=t+1;if(n!=0){i=1;break;}xs=cs;j=n;}}}
}
