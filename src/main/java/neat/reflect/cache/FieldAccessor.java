/*
 * Wraps one public field of a class, found by name, and forwards typed get and set calls to
 * java.lang.reflect.Field, turning each failure into an unchecked RuntimeException. obtain takes a
 * pooled instance and binds it: it stores the owner and a private copy of the name, drops any
 * cached full name and looks the field up with getField. A failed lookup leaves field null and
 * exists() false; the typed accessors then fail with a NullPointerException that is passed through
 * wrapException. A lazily built "Owner.field" string backs hashCode and matchesName.
 */
package neat.reflect.cache;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import neat.pool.CharBuilder;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class FieldAccessor implements PoolableObject {

  private static ManagedPool pool = new ManagedPool(FieldAccessor.class);

  private Class type = null;
  private PooledString name = null;
  private Field field = null;
  private PooledString fullName = null;
  private static Class selfClass;
  private static Class serialClass;

  /**
   * The name is duplicated so the caller keeps ownership of its own string; recycle deletes this
   * copy. obtain ignores the boolean result.
   */
  private boolean bind(Class type, PooledString name) {
    this.type = type;
    this.name = name.duplicate();
    clearFullName();
    return resolveField();
    }

  /**
   * field is reset first so a failed lookup leaves null rather than the field of a previous
   * binding. getField finds public fields only, inherited ones included.
   */
  private boolean resolveField() {
    this.field = null;
    try { this.field = type.getField(name.toString()); }
    catch(NoSuchFieldException e) { return false; }
    return exists();
    }

  public boolean exists() {
    return field != null;
    }

  public Class getOwnerClass() {
    return type;
    }

  public PooledString getName() {
    return name;
    }

  /**
   * Sits outside any try, so on an accessor whose field was not found this throws
   * NullPointerException directly.
   */
  public boolean isStatic() {
    return Modifier.isStatic(this.field.getModifiers());
    }

  /**
   * Prints the stack trace to standard error, then maps the error. IllegalAccessException and
   * IllegalArgumentException get new messages that include the field name. Other runtime
   * exceptions, such as a NullPointerException for a null obj on an instance field, are rethrown
   * unchanged. Anything else is wrapped with its toString. The IllegalArgumentException test has
   * to come before the RuntimeException test, or that case would pass through unchanged.
   */
  private RuntimeException wrapException(Exception e) {
    e.printStackTrace();
    if(e instanceof IllegalAccessException)
      return new RuntimeException(lookupText("") + name + lookupText(""));
    if(e instanceof IllegalArgumentException)
      return new RuntimeException(lookupText("") + name + lookupText(""));
    if(e instanceof RuntimeException)
      return (RuntimeException)e;
    return new RuntimeException(lookupText("") + name + lookupText("") + e.toString() + "");
    }

  /**
   * For a static field obj is ignored; primitive values come back boxed.
   */
  public Object get(Object obj) {
    try {
      return field.get(obj);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public boolean getBoolean(Object obj) {
    try {
      return field.getBoolean(obj);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public byte getByte(Object obj) {
    try {
      return field.getByte(obj);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public char getChar(Object obj) {
    try {
      return field.getChar(obj);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public double getDouble(Object obj) {
    try {
      return field.getDouble(obj);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public float getFloat(Object obj) {
    try {
      return field.getFloat(obj);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public int getInt(Object obj) {
    try {
      return field.getInt(obj);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  /**
   * Field's typed getters allow widening: getLong works on an int field, but getInt on a long
   * field throws IllegalArgumentException, which wrapException rewraps.
   */
  public long getLong(Object obj) {
    try {
      return field.getLong(obj);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public short getShort(Object obj) {
    try {
      return field.getShort(obj);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public Class getType() {
    return field.getType();
    }

  /**
   * Field.set unboxes and widens value; a value of the wrong type raises IllegalArgumentException,
   * which becomes a RuntimeException naming the field.
   */
  public void set(Object obj, Object value) {
    try {
      field.set(obj, value);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public void setBoolean(Object obj, boolean z) {
    try {
      field.setBoolean(obj, z);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public void setByte(Object obj, byte b) {
    try {
      field.setByte(obj, b);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public void setChar(Object obj, char c) {
    try {
      field.setChar(obj, c);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public void setDouble(Object obj, double d) {
    try { field.setDouble(obj, d); }
    catch(Exception e) { throw wrapException(e); }
    }

  public void setFloat(Object obj, float f) {
    try {
      field.setFloat(obj, f);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public void setInt(Object obj, int i) {
    try {
      field.setInt(obj, i);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public void setLong(Object obj, long l) {
    try {
      field.setLong(obj, l);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  public void setShort(Object obj, short s) {
    try {
      field.setShort(obj, s);
      }
    catch(Exception e) {
      throw wrapException(e);
      }
    }

  /**
   * For example, java.awt.Point with fieldName x gives java.awt.Point.x.
   */
  public static PooledString joinName(Class owner, PooledString fieldName) {
    CharBuilder builder = CharBuilder.obtain();
    builder.append(owner.getName());
    builder.append('.');
    builder.append(fieldName);
    return builder.asText();
    }

  /**
   * Cached until bind or recycle clears it, so a rebound accessor never reports the old owner's
   * name.
   */
  public PooledString getFullName() {
    if(fullName == null)
      fullName = joinName(type, name);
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

  /**
   * Compares against a full "Owner.field" string, not the bare field name.
   */
  public boolean matchesName(PooledString name2) {
    return getFullName().equals(name2);
    }

  /**
   * Checks owner and bare name separately, so no string has to be built.
   */
  public boolean matches(Class owner, PooledString fieldName) {
    if(!type.equals(owner)) return false;
    if(!name.equals(fieldName)) return false;
    return true;
    }

  private void writeObject(ObjectOutputStream out) throws IOException {
    throw new NotSerializableException((serialClass != null ? serialClass : (serialClass = classForName(lookupText("")))).getName());
    }

  private void readObject(ObjectInputStream in_0) throws IOException, ClassNotFoundException {
    throw new NotSerializableException((serialClass != null ? serialClass : (serialClass = classForName(lookupText("")))).getName());
    }

  public static FieldAccessor obtain (Class owner, PooledString fieldName) {
    FieldAccessor n = (FieldAccessor)pool.acquireInstance();
    n.bind(owner, fieldName);
    return n;
  }

  public void delete () {
    pool.releaseInstance(this);
  }

  public void reuse () {
  }

  /**
   * Releases the duplicated name and the cached full name; the Field reference is only dropped.
   */
  public void recycle () {
    type = null;
    if(name != null) {
      name.delete();
      name = null;
      }
    field = null;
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
  case 0: c^=0x48; break;
  case 1: c^=0x76; break;
  case 2: c^=0x7a; break;
  case 3: c^=0x15; break;
  default: c^=0x1D;
  }
array[ix] = c;
ix++;
}
return new String(array);
}
  }
