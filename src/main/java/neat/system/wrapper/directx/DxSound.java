/*
 * Pooled audio wrapper built on DxAudio: obtain takes an instance from a shared ManagedPool and
 * delete hands it back, with reuse and recycle left as empty pool hooks.
 */
package neat.system.wrapper.directx;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class DxSound extends DxAudio implements PoolableObject
{
  private static ManagedPool pool = new ManagedPool (DxSound.class);

  private static Class pooledClass;

  static DxSound obtain ()
  {
    return (DxSound) pool.acquireInstance ();
  }

  public void delete ()
  {
    pool.releaseInstance (this);
  }

  public void reuse ()
  {
  }

  public void recycle ()
  {
  }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
   * same message.
   */
  static Class loadClass (String className)
  {
    try
    {
      return Class.forName (className);
    }

    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError (e.getMessage ());
    }
  }

  // XOR-decodes the string with a repeating five-value key
  private static String decodeString (String encodedString)
  {
    int i = 0, arrayLength;
    char chars[] = encodedString.toCharArray ();
    arrayLength = chars.length;
    while (i < arrayLength)
    {
      int mask;
      // The index modulo 5 selects the mask, so indices 4 and 9 both fall to the default, 0x04.
      switch (i % 5)
      {
        case 0 :
          mask = 0x76;
          break;
        case 1:
          mask = 0x2E;
          break;
        case 2:
          mask = 0x08;
          break;
        case 3:
          mask = 0x16;
          break;
        default:
          mask = 0x04;
          break;
      }
      chars[i] ^= mask;
      ++i;
    }
    return new String (chars);
  }
}
