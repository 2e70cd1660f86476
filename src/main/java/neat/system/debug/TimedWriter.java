/*
 * Debug writer that discards all output unless the class-wide enabled flag is set. open returns a
 * writer over a file or, if that cannot be done, over a null stream, so it never returns null.
 * Each print and println checks enabled, and the write overrides also check the per-instance
 * toFile flag that enable and disable switch. println of a String or Object is prefixed with the
 * milliseconds since the class was loaded.
 */
package neat.system.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;

public class TimedWriter extends PrintWriter
{
   /**
    * Starts false and nothing in this class sets it, so unless it is changed from elsewhere, open
    * builds the null-stream writer and printing is skipped.
    */
   protected static boolean enabled=false;
   protected final static boolean active=true;

   /**
    * Set once when the class loads, so every instance measures elapsed time from the same origin.
    */
   static long startTime=System.currentTimeMillis();

   boolean toFile;
   public PrintStream printStream;

   public static TimedWriter open(String file) throws IOException
   {
      if (file==null) throw new RuntimeException(decode(""));

      TimedWriter tw=null;
      if (enabled)
      {
         try
         {  

            // The decoded suffix is added only when the name lacks it, so a name passed in already
            // suffixed is not extended again.
            if (!file.endsWith(decode("")))
               file=file+decode("");
            FileOutputStream fo=new FileOutputStream(file);
            tw=new TimedWriter(fo);
            tw.toFile=true;
         }
         catch (Throwable x)
         {
            // Any failure, including an unchecked error, is printed to standard error and leaves
            // tw null, so the null-stream fallback below is used.
            x.printStackTrace(System.err);
         }
      }
               
      if (tw==null)
      {
         tw=new TimedWriter(new NullOutputStream());
         tw.toFile=false;
      }
      return tw;
   }   

   public void enable()
   {
      toFile=true;
   }

   public void disable()
   {
      toFile=false;
   }

   public void write(int c) 
   {
      // Text from print and println reaches the stream through these write overrides, so toFile
      // filters it even though those methods test only enabled.
      if (enabled && toFile) 
         super.write(c);
   }   

   public void write(char[] buf, int off, int len)
   {
      if (enabled && toFile) 
         super.write(buf,off,len);
   }   

   public void write(String s, int off, int len)
   {
      if (enabled && toFile) 
         super.write(s,off,len);
   }

   public void println() 
   {
      if (enabled) 
         super.println();
   }

   public void println(boolean x) 
   {
      if (enabled) 
         super.println(x);
   }

   public void println(char x) 
   {
      if (enabled) 
         super.println(x);
   }

   public void println(int x) 
   {
      if (enabled) 
         super.println(x);
   }

   public void println(long x) 
   {
      if (enabled) 
         super.println(x);
   }

   public void println(float x) 
   {
      if (enabled) 
         super.println(x);
   }

   public void println(double x) 
   {
      if (enabled) 
         super.println(x);
   }

   public void println(char x[]) 
   {
      if (enabled) 
         super.println(x);
   }

   public void println(String x) 
   {
      if (enabled)
      {
         // Only the String and Object overloads get the time prefix; the primitive println
         // overloads print none.
         printElapsed();
         super.println(x);
      }
   }

   public void println(Object x) 
   {
      if (enabled)
      {
         printElapsed();
         super.println(x);
      }  
   }

   public void printSeparator()
   {
      if (enabled)
      {
         // Writes the same string eighty times, then ends the line.
         for(int j=0;j<80;j++) print("");
         println();
      }
   }

   public void print(long x) 
   {
      if (enabled) 
         super.print(x);
   }

   public void print(int x) 
   {
      if (enabled) 
         super.print(x);
   }

   public void print(Object x) 
   {
      if (enabled) 
         super.print(x);
   }

   public void print(String s)
   {
      if (enabled) 
         super.print(s);
   }

/*
 * End Printing Methods
 */

   private void printElapsed()
   {
      // Prints the milliseconds since startTime and a decoded string with no line break, so the
      // caller's text follows on the same line.
      if (enabled) 
         print((System.currentTimeMillis()-startTime)+decode(""));
   }
   
   public static int count;

   /*
    * Constructor - make instances package private (i.e., prevent
    * constructing an instance except in this class or package
    */
   TimedWriter(OutputStream ps)
   {
      super(ps,true);
      // printStream wraps the same stream but goes around every override here, so writes through
      // it ignore both enabled and toFile.
      printStream=new PrintStream(ps,true);
   }

   // Reverses the XOR encoding of a string literal
   private static java.lang.String decode(java.lang.String s){char[]cs=s.toCharArray();int n=cs.length;int i=(n==1?0:1);int t=0;for(;;){if(i!=0){if(t>=n)return new java.lang.String(cs);i=0;continue;}char[]xs=cs;int j=t;for(;;){char c=xs[j];int k;switch(t%5){case 0:k=109;break;case 1:k=39;break;case 2:k=80;break;case 3:k=123;break;default:k=104;break;}xs[j]=(char)(c^k);t=t+1;if(n!=0){i=1;break;}xs=cs;j=n;}}}
}
