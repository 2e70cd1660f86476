/*
 * Caches reflective lookups for one bound Class: method invokers grouped by name in a tree of
 * parameter types, field accessors keyed by field name, the public field list with names and
 * types, and a derived simple name. obtain takes a pooled instance and binds it, and binding to a
 * different class clears every cache so nothing from the old class survives. Each cache fills on
 * first request and stays until clear. The maps own duplicated keys rather than the caller's
 * strings. writeObject and readObject both throw NotSerializableException.
 */
package neat.reflect.cache;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import neat.pool.Cursor;
import neat.pool.CharBuilder;
import neat.pool.ObjectList;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

public class ClassMembers implements PoolableObject {

  private static ManagedPool pool = new ManagedPool(ClassMembers.class);

  private Class type = null;
  private PooledString typeName = null;
  private PooledHashMap methodRoots = null;
  private PooledString simpleName = null;
  private PooledHashMap fieldAccessors = null;
  private Field[] fields = null;
  private ObjectList fieldNames = null;
  private PooledHashMap fieldTypes = null;
  private static Class selfClass;
  private static Class serialClass;

  /**
   * Rebinding to the class already held keeps all caches; any other class first goes through
   * clear.
   */
  private void bind(Class type) {
    if(this.type == type)
      return;
    clear();
    this.type = type;
    this.typeName = PooledString.of(type.getName());
    }

  /**
   * methodRoots and fieldAccessors are only emptied here because they live from reuse to recycle,
   * so this needs reuse to have run first. fieldNames and fieldTypes are deleted outright because
   * they are rebuilt lazily for each class.
   */
  private void clear() {
    this.type = null;
    if(typeName != null) {
      typeName.delete();
      typeName = null;
      }
    methodRoots.deleteAllEntries();
    if(simpleName != null) {
      simpleName.delete();
      simpleName = null;
      }
    fieldAccessors.deleteAllEntries();
    fields = null;
    if(fieldNames != null) {
      fieldNames.clearAndDelete();
      fieldNames.delete();
      fieldNames = null;
      }
    if(fieldTypes != null) {
      fieldTypes.deleteAllEntries();
      fieldTypes.delete();
      fieldTypes = null;
      }
    }

  /**
   * A miss creates an empty root stored under a duplicate of methodName, so the key stays valid
   * after the caller deletes its own string. resolve then walks the first parameterCount types;
   * for example, two Object parameters descend root, Object, Object.
   */
  public MethodInvoker findMethod(PooledString methodName, Class[] parameterTypes, int parameterCount) {
    MethodCacheNode root = (MethodCacheNode)methodRoots.get(methodName);
    if(root == null) {
      root = MethodCacheNode.obtain();
      methodRoots.put(methodName.duplicate(), root);
      }
    return root.resolve(type, methodName, parameterTypes, parameterCount);
    }

  /**
   * Keeps the text after the last '.' of the class name, e.g. a.b.Foo gives Foo; with no dot the
   * whole name is used. The result is cached, owned by this object and deleted in clear, so
   * callers must not delete it.
   */
  public PooledString getSimpleName() {
    if(simpleName == null) {
      PooledString hold = PooledString.of(type.getName());
      int dot = hold.lastIndexOf('.');
      if(dot >= 0) {
        PooledString piece = hold.substring(dot + 1);
        hold.delete();
        hold = piece;
        }
      CharBuilder builder = CharBuilder.obtain();
      builder.append(lookupText(""));
      builder.append(hold);
      simpleName = builder.asText();
      hold.delete();
      }
    return simpleName;
    }

  /**
   * FieldAccessor.obtain returns an accessor even when the lookup fails, so unknown names are
   * cached too and the caller has to check exists().
   */
  public FieldAccessor findField(PooledString fieldName) {
    FieldAccessor accessor = (FieldAccessor)fieldAccessors.get(fieldName);
    if(accessor == null) {
      accessor = FieldAccessor.obtain(type, fieldName);
      fieldAccessors.put(accessor.getName().duplicate(), accessor);
      }
    return accessor;
    }

  /**
   * getFields yields only public fields, inherited ones included; the array is fetched once per
   * class and shared by getFieldNames and getFieldTypes.
   */
  private void loadFields() {
    if(fields == null)
      this.fields = this.type.getFields();
    }

  public Cursor getFieldNames() {
    if(fieldNames == null) {
      loadFields();
      fieldNames = ObjectList.obtain();
      for(int kx = 0; kx < fields.length; ++kx)
        fieldNames.add(PooledString.of(fields[kx].getName()));
      }
    return fieldNames.iterator();
    }

  public PooledHashMap getFieldTypes() {
    if(fieldTypes == null) {
      loadFields();
      fieldTypes = PooledHashMap.obtain();
      for(int kx = 0; kx < fields.length; ++kx) {
        Field fld = fields[kx];
        fieldTypes.put(PooledString.of(fld.getName()), fld.getType());
        }
      }
    return fieldTypes;
    }

  private void writeObject(ObjectOutputStream out) throws IOException {
    throw new NotSerializableException((serialClass != null ? serialClass : (serialClass = classForName(lookupText("")))).getName());
    }

  private void readObject(ObjectInputStream in_0) throws IOException, ClassNotFoundException {
    throw new NotSerializableException((serialClass != null ? serialClass : (serialClass = classForName(lookupText("")))).getName());
    }

  public static ClassMembers obtain (Class type) {
    ClassMembers n = (ClassMembers)pool.acquireInstance();
    n.bind(type);
    return n;
  }

  public void delete () {
    pool.releaseInstance(this);
  }

  public void reuse () {
    methodRoots = PooledHashMap.obtain();
    fieldAccessors = PooledHashMap.obtain();
  }

  /**
   * clear has to run before the two maps are deleted, because it empties them and dereferences
   * both without a null check.
   */
  public void recycle () {
    clear();
    methodRoots.delete();
    methodRoots = null;
    fieldAccessors.delete();
    fieldAccessors = null;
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
  case 0: c^=0x3c; break;
  case 1: c^=0x48; break;
  case 2: c^=0x76; break;
  case 3: c^=0x4B; break;
  default: c^=0x5E;
  }
array[ix] = c;
ix++;
}
return new String(array);
}
  }
