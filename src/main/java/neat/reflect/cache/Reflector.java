package neat.reflect.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import neat.pool.Cursor;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

/**
 * A cache with a simple interface to reflection.
 * <p>Caches
 * &nbsp;&nbsp;class members per class
 * &nbsp;&nbsp;classes looked up by name
 * </p>
 * <p>Uses method signatures together with the added argument types
 * &nbsp;&nbsp;methods are invoked with the arguments added beforehand
 * &nbsp;&nbsp;fields are specified by name</p>
 * <p>Duplicates strings internally rather than referencing them
 * &nbsp;&nbsp;allows the strings to be deleted when the instance is recycled</p>
 */
public class Reflector implements PoolableObject {
	public Reflector withTarget(Object o) {
		setTarget(o, o.getClass());
		return this;
	}

	public Reflector withTargetClass(Class c) {
		setTarget(null, c);
		return this;
	}

	public Reflector withClassName(PooledString classname) {
		Class c = (Class)methodCache.get(classname);
		if (c == null) {
			try {
				c = Class.forName(classname.toString());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(decodeText("") + classname.toString() + decodeText(""));
			}
			methodCache.put(classname.duplicate(), c);
		}
		return withTargetClass(c);
	}

	private void setTarget(Object o, Class c) {
		target = o;
		if (targetClass != c) {
			targetClass = c;
			classInfo = (ClassMembers)classCache.get(c);
			if (classInfo == null) {
				classInfo = ClassMembers.obtain(c);
				classCache.put(c, classInfo);
			}
			clearMethod();
			clearField();
		}
	}

	public Object getTarget() {
		return target;
	}

	public Class getTargetClass() {
		return targetClass;
	}

	public Reflector clearMethod() {
		if (methodSignature != null) {
			methodSignature.delete();
			methodSignature = null;
		}
		invoker = null;
		return this;
	}

	private void clearInvoker() {
		invoker = null;
	}

	public Reflector withMethod(PooledString methodSignature) {
		if (this.methodSignature != methodSignature) {
			clearMethod();
			this.methodSignature = methodSignature.duplicate();
		} else {
			clearInvoker();
		}
		return clearArgs();
	}

	public Reflector withMethodName(String methodSignature) {
		clearMethod();
		this.methodSignature = PooledString.of(methodSignature);
		return clearArgs();
	}

	public Reflector withDefaultMethod() {
		return withMethod(classInfo.getSimpleName());
	}

	public Reflector clearArgs() {
		clearInvoker();
		for (int i = 0; i < argCount; i++) {
			argValues[i] = null;
			argTypes[i] = null;
		}
		argCount = 0;
		return this;
	}

	public Reflector addObject(Object value) {
		if (value == null) {
			throw new IllegalArgumentException(decodeText(""));
		}
		return addArg(value.getClass(), value);
	}

	public Reflector addBoolean(boolean value) {
		return addArg(boolean.class, new Boolean(value));
	}

	public Reflector addByte(byte value) {
		return addArg(byte.class, new Byte(value));
	}

	public Reflector addChar(char value) {
		return addArg(char.class, new Character(value));
	}

	public Reflector addShort(short value) {
		return addArg(short.class, new Short(value));
	}

	public Reflector addInt(int value) {
		return addArg(int.class, new Integer(value));
	}

	public Reflector addLong(long value) {
		return addArg(long.class, new Long(value));
	}

	public Reflector addFloat(float value) {
		return addArg(float.class, new Float(value));
	}

	public Reflector addDouble(double value) {
		return addArg(double.class, new Double(value));
	}

	/**
	 * Add an argument.
	 * Arguments are kept in the order that they are added
	 * Primitives should be added as primitives not as Objects
	 * @param clazz the class the parameter is.
	 * @param value the Object that will be passed.
	 */
	public Reflector addArg(Class clazz, Object value) {
		clearInvoker();
		int i = argCount++;
		if (argCount > argValues.length) {
			int newLength = argCount + DEFAULT_ARG_COUNT;
			Class[] argtypes = pool.acquireClassArray(newLength);
			System.arraycopy(argTypes, 0 ,argtypes, 0, argTypes.length);
			pool.recycleObjectArray(argTypes);
			argTypes = argtypes;
			Object[] argvalues = pool.acquireObjectArray(newLength);
			System.arraycopy(argValues, 0, argvalues, 0, argValues.length);
			pool.recycleObjectArray(argValues);
			argValues = argvalues;
		}
		argTypes[i] = clazz;
		argValues[i] = value;
		return this;
	}

	private void resolveInvoker() {
		if (invoker != null) {
			return;
		}
		if (target == null && targetClass == null) {
			throw new RuntimeException(decodeText(""));
		}
		if (methodSignature == null) {
			throw new RuntimeException(decodeText(""));
		}
		invoker = classInfo.findMethod(methodSignature, argTypes, argCount);
	}

	public boolean exists() {
		resolveInvoker();
		return invoker.exists();
	}

	private void checkInvokable() {
		if (invoker == null || !invoker.exists()) {
			throw new IllegalArgumentException(decodeText("") + methodSignature + "" );
		}
	}

	/**
	 * Invoke.
	 * @return value which the method returns.
	 */
	public Object invoke() {
		resolveInvoker();
		checkInvokable();
		if (argCount >= argRows.length) {
			int previousCount = argRows.length;
			int newLength = argCount + DEFAULT_ROW_COUNT;
			Object[][] argsList = pool.acquireObjectMatrix(newLength);
			System.arraycopy(argRows, 0 ,argsList, 0, argRows.length);
			pool.recycleObjectArray(argRows);
			argRows = argsList;
			// row i holds an argument array of length i
			for (int i = previousCount; i < newLength; ++i) {
				argRows[i] = pool.acquireObjectArray(i);
			}
		}
		Object[] args = argRows[argCount];
		for (int i = 0; i < argCount; ++i) {
			args[i] = argValues[i];
		}
		Object result = invoker.invoke(target, args);
		for (int i = 0; i < argCount; ++i) {
			args[i] = null;
		}
		return result;
	}

	public Reflector clearField() {
		if (fieldName != null) {
			fieldName.delete();
			fieldName = null;
		}
		fieldAccessor = null;
		return this;
	}

	public Reflector withField(PooledString fieldName) {
		clearField();
		this.fieldName = fieldName.duplicate();
		resolveAccessor();
		return this;
	}

	public Reflector withFieldName(String fieldName) {
		clearField();
		this.fieldName = PooledString.of(fieldName);
		resolveAccessor();
		return this;
	}

	private void resolveAccessor() {
		if (fieldAccessor != null) {
			return;
		}
		if (target == null && targetClass == null) {
			throw new RuntimeException(decodeText(""));
		}
		if (fieldName == null) {
			throw new RuntimeException(decodeText(""));
		}
		fieldAccessor = classInfo.findField(fieldName);
	}

	public boolean hasField() {
		resolveAccessor();
		return fieldAccessor.exists();
	}

	private void checkField() {
		if (fieldAccessor == null || !fieldAccessor.exists()) {
			throw new IllegalArgumentException(decodeText("") + targetClass + decodeText("") + fieldName + "");
		}
	}

	public Cursor getFieldNames() {
		if (target == null && targetClass == null) {
			throw new RuntimeException(decodeText(""));
		}
		return classInfo.getFieldNames();
	}

	public PooledHashMap getFieldInfo() {
		if (target == null && targetClass == null) {
			throw new RuntimeException(decodeText(""));
		}
		return classInfo.getFieldTypes();
	}

	/**
	 * Get value of field.
	 * @return the value of the field.
	 */
	public Object getFieldValue() {
		checkField();
		return fieldAccessor.get(target);
	}

	public boolean isStaticField() {
		checkField();
		return fieldAccessor.isStatic();
	}

	/**
	 * Get boolean value of field.
	 * <em>DO NOT</em> use to test field for existence
	 * @return the boolean value of the field
	 */
	public boolean getBoolean() {
		checkField();
		return fieldAccessor.getBoolean(target);
	}

	/**
	 * Get byte value of field.
	 * <em>DO NOT</em> use to test field for existence
	 * @return the byte value of the field
	 */
	public byte getByte() {
		checkField();
		return fieldAccessor.getByte(target);
	}

	/**
	 * Get char value of field.
	 * <em>DO NOT</em> use to test field for existence
	 * @return the char value of the field
	 */
	public char getChar() {
		checkField();
		return fieldAccessor.getChar(target);
	}

	/**
	 * Get double value of field.
	 * <em>DO NOT</em> use to test field for existence
	 * @return the double value of the field
	 */
	public double getDouble() {
		checkField();
		return fieldAccessor.getDouble(target);
	}

	/**
	 * Get float value of field.
	 * <em>DO NOT</em> use to test field for existence
	 * @return the float value of the field
	 */
	public float getFloat() {
		checkField();
		return fieldAccessor.getFloat(target);
	}

	/**
	 * Get int value of field.
	 * <em>DO NOT</em> use to test field for existence
	 * @return the int value of the field
	 */
	public int getInt() {
		checkField();
		return fieldAccessor.getInt(target);
	}

	/**
	 * Get long value of field.
	 * <em>DO NOT</em> use to test field for existence
	 * @return the long value of the field
	 */
	public long getLong() {
		checkField();
		return fieldAccessor.getLong(target);
	}

	/**
	 * Get short value of field.
	 * <em>DO NOT</em> use to test field for existence
	 * @return the short value of the field
	 */
	public short getShort() {
		checkField();
		return fieldAccessor.getShort(target);
	}

	public Class getFieldType() {
		checkField();
		return fieldAccessor.getType();
	}

	/**
	 * Set value of field.
	 */
	public void setValue(Object value) {
		checkField();
		fieldAccessor.set(target, value);
	}

	/**
	 * Set some field value.
	 */
	public void setBoolean(boolean value) {
		checkField();
		fieldAccessor.setBoolean(target, value);
	}

	/**
	 * Set some field value.
	 */
	public void setByte(byte value) {
		checkField();
		fieldAccessor.setByte(target, value);
	}

	/**
	 * Set some field value.
	 */
	public void setChar(char value) {
		checkField();
		fieldAccessor.setChar(target, value);
	}

	/**
	 * Set some field value.
	 */
	public void setDouble(double value) {
		checkField();
		fieldAccessor.setDouble(target, value);
	}

	/**
	 * Set some field value.
	 */
	public void setFloat(float value) {
		checkField();
		fieldAccessor.setFloat(target, value);
	}

	/**
	 * Set some field value.
	 */
	public void setInt(int value) {
		checkField();
		fieldAccessor.setInt(target, value);
	}

	/**
	 * Set some field value.
	 */
	public void setLong(long value) {
		checkField();
		fieldAccessor.setLong(target, value);
	}

	/**
	 * Set some field value.
	 */
	public void setShort(short value) {
		checkField();
		fieldAccessor.setShort(target, value);
	}

	private boolean flag;
	private transient PooledHashMap classCache = null;
	private transient PooledHashMap methodCache = null;
	private transient Class targetClass = null;
	private transient MethodInvoker invoker = null;
	private Object target = null;
	private PooledString fieldName = null;
	private PooledString methodSignature = null;
	private Class[] argTypes;
	private Object[] argValues;
	private int argCount;;
	private transient ClassMembers classInfo = null;
	private transient FieldAccessor fieldAccessor = null;
	public final static int DEFAULT_ARG_COUNT = 2;
	private Object[][] argRows;
	public final static int DEFAULT_ROW_COUNT = 2;

	private static Class ownClass;
	public static boolean debug;

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		classCache = PooledHashMap.obtain();
		methodCache = PooledHashMap.obtain();
	}

	public static Reflector obtain() {
		Reflector o = (Reflector)pool.acquireInstance();
		return o;
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	public void reuse() {
		classCache = PooledHashMap.obtain();
		methodCache = PooledHashMap.obtain();
	}

	public void recycle() {
		target = null;
		targetClass = null;
		classInfo = null;
		classCache.deleteAllEntries();
		classCache.delete();
		classCache = null;
		methodCache.deleteAllEntries();
		methodCache.delete();
		methodCache = null;
		invoker = null;
		if (methodSignature != null) {
			methodSignature.delete();
			methodSignature = null;
		}
		for (int i = 0; i < argCount; ++i) {
			argValues[i] = null;
		}
		fieldAccessor = null;
		if (fieldName != null) {
			fieldName.delete();
			fieldName = null;
		}
	}

	private static ManagedPool pool = new ManagedPool(Reflector.class);
	{
		argRows = pool.acquireObjectMatrix(0);
		argValues = pool.acquireObjectArray(DEFAULT_ARG_COUNT);
		argTypes = pool.acquireClassArray(DEFAULT_ARG_COUNT);
		argCount = 0;
	}

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}

	private static String decodeText(String s) {
		char[] cs = s.toCharArray();
		int count = cs.length;
		int i = 0;
		// each character is XORed with a repeating five-value key
		while (i < count) {
			int n;
			switch (i % 5) {
				case 0:
					n = 0x32;
					break;
				case 1:
					n = 0x3a;
					break;
				case 2:
					n = 0x19;
					break;
				case 3:
					n = 0x33;
					break;
				default:
					n = 0x47;
					break;
			}
			cs[i] = (char)(cs[i] ^ n);
			++i;
		}
		return new String(cs);
	}

}
