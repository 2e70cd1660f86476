/*
 * Binds one public method, identified by owner class, name and parameter types, and calls it
 * reflectively. obtain takes a pooled instance and binds it: it copies the name and the first
 * paramCount types into its own array, then looks the method up with getMethod. A failed lookup
 * leaves method null, so invoke throws. invoke unwraps InvocationTargetException: a
 * TaskAbortException is rethrown as is, and other errors become RuntimeException. A lazily built
 * signature string backs hashCode and matchesName.
 */
package neat.reflect.cache;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import neat.pool.CharBuilder;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.TaskAbortException;

public class MethodInvoker implements PoolableObject {

  private static ManagedPool pool = new ManagedPool(MethodInvoker.class);
  public static final int NONE = 0;

  private Class owner = null;
  private PooledString name = null;
  private Method method = null;
  private int paramCount = NONE;
  /**
   * The array starts out requested for zero entries, so a first bind with no parameters keeps it.
   */
  private Class[] paramTypes = pool.newClassArray(NONE);
  private PooledString fullName = null;
  private static Class selfClass;
  private static Class abortClass;

  /**
   * getMethod reads the whole paramTypes array, which is why a length that differs from paramCount
   * forces a new array. For example, a caller array of length 4 with paramCount 2 copies two
   * types, and the lookup sees just those two. A matching length is reused and overwritten.
   */
  private boolean bind(Class owner, PooledString name, Class[] paramTypes, int paramCount) {
    this.owner = owner;
    this.name = name.duplicate();
    if(this.paramTypes.length != paramCount) {
      pool.recycleObjectArray(this.paramTypes);
      this.paramTypes = pool.newClassArray(paramCount);
      }
    this.paramCount = paramCount;
    for(int ix = 0; ix < paramCount; ++ix) {
      // A null type is rejected with its index before getMethod could see it.
      if(paramTypes[ix] == null)
        throw new RuntimeException(lookupText("") + ix + "");
      this.paramTypes[ix] = paramTypes[ix];
      }
    clearFullName();
    return resolveMethod();
    }

  private boolean resolveMethod() {
    this.method = null;
    try { this.method = owner.getMethod(name.toString(), paramTypes); }
    catch(NoSuchMethodException e) { return false; }
    return exists();
    }

  public boolean exists() {
    return method != null;
    }

  public Class getOwnerClass() {
    return owner;
    }

  public PooledString getName() {
    return name;
    }

  public Object invoke(Object obj, Object[] args) {
    if(!exists())
      throw new RuntimeException(lookupText("") + name + lookupText(""));
    try {
      return this.method.invoke(obj, args);
      }
    catch(InvocationTargetException invocationTarget) {
      Throwable error = invocationTarget.getTargetException();
      // The test is on the exact class, so subclasses of TaskAbortException are wrapped like any
      // other error.
      if(error.getClass() == (TaskAbortException.class)) {
        throw (TaskAbortException) error;
        }
      throw new RuntimeException(lookupText("") + name + lookupText("") + error + lookupText("") + PayloadUtil.describe(error));
      }
    catch(IllegalAccessException e) {
      throw new RuntimeException(lookupText("") + name + lookupText(""));
      }
    }

  /**
   * For example, java.lang.String, indexOf and {int, int} give java.lang.String.indexOf(int;int);
   * with paramCount 0 the result ends in "()".
   */
  public static PooledString joinSignature(Class owner, PooledString name, Class[] paramTypes, int paramCount) {
    CharBuilder builder = CharBuilder.obtain();
    builder.append(owner.getName());
    builder.append('.');
    builder.append(name);
    builder.append('(');
    for(int ix = 0; ix < paramCount; ++ix) {
      if(ix > NONE) builder.append(';');
      builder.append(paramTypes[ix].getName());
      }
    builder.append(')');
    return builder.asText();
    }

  public PooledString getFullName() {
    if(fullName == null)
      fullName = joinSignature(owner, name, paramTypes, paramCount);
    return fullName;
    }

  private void clearFullName() {
    if(fullName != null) {
      fullName.delete();
      fullName = null;
      }
    }

  public int hashCode() {
    return getFullName().hashCode();
    }

  public boolean matchesName(PooledString name2) {
    return getFullName().equals(name2);
    }

  public boolean matches(Class owner, PooledString name, Class[] paramTypes, int paramCount) {
    if(!this.owner.equals(owner)) return false;
    if(!this.name.equals(name)) return false;
    if(this.paramCount != paramCount) return false;
    for(int ix = 0; ix < paramCount; ++ix)
      if(!this.paramTypes[ix].equals(paramTypes[ix])) return false;
    return true;
    }

  private void writeObject(ObjectOutputStream out) throws IOException {
    throw new NotSerializableException((MethodInvoker.class).getName());
    }

  private void readObject(ObjectInputStream in_0) throws IOException, ClassNotFoundException {
    throw new NotSerializableException((MethodInvoker.class).getName());
    }

  public static MethodInvoker obtain (Class owner, PooledString name, Class[] paramTypes, int paramCount) {
    MethodInvoker n = (MethodInvoker)pool.acquireInstance();
    n.bind(owner, name, paramTypes, paramCount);
    return n;
  }

  public void delete () {
    pool.releaseInstance(this);
  }

  public void reuse () {
  }

  /**
   * Array entries are nulled but the array is kept, so a later bind with the same count reuses it.
   * The duplicated name and the cached signature are deleted.
   */
  public void recycle () {
    owner = null;
    if(name != null) {
      name.delete();
      name = null;
      }
    method = null;
    if(paramTypes != null)
      for(int ix = 0; ix < paramTypes.length; ++ix) paramTypes[ix] = null;
    clearFullName();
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
  case 0: c^=0x75; break;
  case 1: c^=0x58; break;
  case 2: c^=0x58; break;
  case 3: c^=0x31; break;
  default: c^=0x41;
  }
array[ix] = c;
ix++;
}
return new String(array);
}
  }
