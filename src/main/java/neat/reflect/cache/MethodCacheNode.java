/*
 * Forms a tree that caches one MethodInvoker per parameter-type sequence under a single method
 * name. Each node maps a parameter Class to a child node, and the node reached after the last
 * parameter holds the invoker. ClassMembers keeps one root per method name and calls resolve.
 * Nodes and invokers are created on first visit and reused afterwards. recycle empties and deletes
 * the children map and releases the invoker.
 */
package neat.reflect.cache;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class MethodCacheNode implements PoolableObject {

  private static ManagedPool pool = new ManagedPool(MethodCacheNode.class);

  private Class type = null;
  private PooledHashMap children = null;
  private MethodInvoker method = null;
  private static Class selfClass;
  private static Class serialClass;

  // descends one level per parameter type; the node reached holds the invoker
  public MethodInvoker resolve(Class root, PooledString name, Class[] parameterTypes, int paramCount) {
    MethodCacheNode node = this;
    for(int ix = 0; ix < paramCount; ++ix) {
      Class childType = parameterTypes[ix];
      MethodCacheNode child = (MethodCacheNode)node.children.get(childType);
      if(child == null) {
        child = obtain();
        child.type = childType;
        node.children.put(childType, child);
        }
      node = child;
      }
    // The invoker is created even when the method does not exist, so a missing overload is cached
    // as an invoker whose exists() is false.
    if(node.method == null) {
      node.method =
        MethodInvoker.obtain(root, name, parameterTypes, paramCount);
      }
    return node.method;
    }

  private void writeObject(ObjectOutputStream out) throws IOException {
    throw new NotSerializableException((serialClass != null ? serialClass : (serialClass = classForName(lookupText("")))).getName());
    }

  private void readObject(ObjectInputStream in_0) throws IOException, ClassNotFoundException {
    throw new NotSerializableException((serialClass != null ? serialClass : (serialClass = classForName(lookupText("")))).getName());
    }

  static MethodCacheNode obtain () {
    return (MethodCacheNode)pool.acquireInstance();
  }

  public void delete () {
    pool.releaseInstance(this);
  }

  /**
   * resolve reads children without a null check, so it relies on reuse having created the map;
   * recycle deletes it.
   */
  public void reuse () {
    children = PooledHashMap.obtain();
  }

  public void recycle () {
    type = null;
    children.deleteAllEntries();
    children.delete();
    children = null;
    if(method != null) {
      method.delete();
      method = null;
      }
  }

  static Class classForName (String name) {
    try { return Class.forName(name); } catch(ClassNotFoundException ex){ throw new NoClassDefFoundError(ex.getMessage()); }
  }

// each character is XORed with a key cycling over five values
private static String lookupText (String text) {
char[] array = text.toCharArray();
int size = array.length;
int ix = 0;
while (ix < size) {
char c = array[ix];
switch (ix%5) {
  case 0: c^=0x3d; break;
  case 1: c^=0x65; break;
  case 2: c^=0x50; break;
  case 3: c^=0x39; break;
  default: c^=0x2C;
  }
array[ix] = c;
ix++;
}
return new String(array);
}
  }
