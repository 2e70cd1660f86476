package neat.pool;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

/**
 * A pooled mutable variant of {@link StringBuilder} that works with
 * {@link PooledString} where possible.
 * <p>
 * This class is not thread-safe.
 */
public class CharBuilder implements PoolableObject {
    /**
     * @return A fresh instance, or a repurposed one.
     */
    public static CharBuilder obtain() {
        CharBuilder self = (CharBuilder)pool.acquireInstance();
        self.init();
        return self;
    }

    /**
     * @param pre Initial string contents.
     * @return A fresh or repurposed instance, holding pre.
     */
    public static CharBuilder obtainFrom(String pre) {
        CharBuilder self = (CharBuilder)pool.acquireInstance();
        self.initWith(pre);
        return self;
    }

    /***************************************************************************
     * Returns this instance to the pool, invalidating further use.
     */
    public void delete() {
        pool.releaseInstance(this);
    }

    /***************************************************************************
     * Resets this instance, while still maintaining buffer.
     */
    public void reuse() {
        count = 0;
    }

    public void recycle() {}

    /***************************************************************************
     * @return A pooled string with the content of this character builder.
     */
    public PooledString asText() {
        return PooledString.wrap(this, true);
    }

    public PooledString build() { return asText(); }

    public PooledString toPooledString() { return toText(); }

    /***************************************************************************
     * Renders the content to a String by way of a temporary {@link
     * PooledString}.
     */
    public String render() {
        PooledString text = asText();
        String rendered = text.toString();
        text.delete();
        return rendered;
    }

    /***************************************************************************
     * Package access to the backing array.
     */
    char[] getChars() {
        return chars;
    }

    /***************************************************************************
     * Offset of the content in the backing array; always 0.
     */
    int getOffset() {
        return 0;
    }

    /***************************************************************************
     * Number of characters in use.
     */
    int getCount() {
        return count;
    }

    // pooled type, resolved by name and cached
    private static ManagedPool pool = new ManagedPool(
        CharBuilder.class
    );

    private char[] chars = pool.newCharArray(0);
    private int count;

    protected void init() {
        reserve(16);
    }

    protected void reserve(int capacity) {
        if (chars.length < capacity) {
            pool.recycleCharArray(chars);
            chars = pool.newCharArray(capacity);
        }
    }

    protected void initWith(String pre) {
        reserve(pre.length() + 16);
        append(pre);
    }

    protected void initWith(PooledString pre) {
        reserve(pre.length() + 16);
        append(pre);
    }

    /***************************************************************************
     * As {@link StringBuilder#length}.
     */
    public int length() {
        return count;
    }

    /***************************************************************************
     * As {@link StringBuilder#capacity}.
     */
    public int capacity() {
        return chars.length;
    }

    /***************************************************************************
     * As {@link StringBuilder#ensureCapacity}.
     */
    public void grow(int minCapacity) {
        int curCapacity = chars.length;
        if (minCapacity > curCapacity) {
            int newCapacity = (curCapacity + 1) * 2;
            if (minCapacity > newCapacity) {
                newCapacity = minCapacity;
            }
            char[] newChars = pool.newCharArray(newCapacity);
            System.arraycopy(chars, 0, newChars, 0, count);
            pool.recycleCharArray(chars);
            chars = newChars;
        }
    }

    /***************************************************************************
     * As {@link StringBuilder#setLength}.
     */
    public void setLength(int newLength) {
        if (newLength < 0) {
            throw new StringIndexOutOfBoundsException(newLength);
        }
        grow(newLength);
        if (count < newLength) {
            while (count < newLength) {
                chars[count] = '\0';
                ++ count;
            }
        }
        count = newLength;
    }

    /***************************************************************************
     * As {@link StringBuilder#charAt}.
     */
    public char charAt(int i) {
        if ((i < 0) || (i >= count)) {
            throw new StringIndexOutOfBoundsException(i);
        }
        return chars[i];
    }

    /***************************************************************************
     * As {@link StringBuilder#getChars}.
     */
    public void copyChars(int srcBegin, int srcEnd, char[] dst, int dstBegin) {
        if ((srcBegin < 0) || (srcBegin > count)) {
            throw new StringIndexOutOfBoundsException(srcBegin);
        }
        if ((srcEnd < 0) || (srcEnd > count)) {
            throw new StringIndexOutOfBoundsException(srcEnd);
        }
        if (srcBegin < srcEnd) {
            System.arraycopy(
                chars, srcBegin, dst, dstBegin, srcEnd - srcBegin
            );
        }
    }

    /***************************************************************************
     * As {@link StringBuilder#setCharAt}.
     */
    public void setCharAt(int i, char c) {
        if ((i < 0) || (i >= count)) {
            throw new StringIndexOutOfBoundsException(i);
        }
        chars[i] = c;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(Object)}.
     */
    public CharBuilder append(Object a) {
        return append(String.valueOf(a));
    }

    /***************************************************************************
     * As {@link StringBuilder#append(String)}.
     */
    public CharBuilder append(String a) {
        if (a == null) {
            a = String.valueOf(a);
        }
        int alen = a.length();
        grow(count + alen);
        a.getChars(0, alen, chars, count);
        count += alen;
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(StringBuffer)}, only with {@link
     * PooledString}.
     */
    public CharBuilder append(PooledString a) {
        if (a == null) {
            a = PooledString.valueOf((Object)a);
        }
        int alen = a.length();
        grow(count + alen);
        a.getChars(0, alen, chars, count);
        count += alen;
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(char[])}.
     */
    public CharBuilder append(char[] str) {
        int len = str.length;
        grow(count + len);
        System.arraycopy(str, 0, chars, count, len);
        count += len;
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(char[], int, int)}.
     */
    public CharBuilder append(char[] str, int offset, int len) {
        grow(count + len);
        System.arraycopy(str, offset, chars, count, len);
        count += len;
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(boolean)}.
     */
    public CharBuilder append(boolean b) {
        PooledString a = PayloadUtil.ofBoolean(b);
        append(a);
        a.delete();
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(char)}.
     */
    public CharBuilder append(char c) {
        grow(count + 1);
        chars[count++] = c;
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(int)}.
     */
    public CharBuilder append(int i) {
        PooledString a = PayloadUtil.ofInt(i);
        append(a);
        a.delete();
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(long)}.
     */
    public CharBuilder append(long lng) {
        PooledString a = PayloadUtil.ofLong(lng);
        append(a);
        a.delete();
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(float)}.
     */
    public CharBuilder append(float f) {
        PooledString a = PayloadUtil.ofFloat(f);
        append(a);
        a.delete();
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#append(double)}.
     */
    public CharBuilder append(double d) {
        PooledString a = PayloadUtil.ofDouble(d);
        append(a);
        a.delete();
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, Object)}.
     */
    public CharBuilder insert(int offset, Object a) {
        return insert(offset, String.valueOf(a));
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, String)}.
     */
    public CharBuilder insert(int offset, String a) {
        if ((offset < 0) || (offset > count)) {
            throw new StringIndexOutOfBoundsException();
        }
        int alen = a.length();
        grow(count + alen);
        System.arraycopy(chars, offset, chars, offset + alen, count - offset);
        a.getChars(0, alen, chars, offset);
        count += alen;
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, StringBuffer)}, only with {@link
     * PooledString}.
     */
    public CharBuilder insert(int offset, PooledString a) {
        if ((offset < 0) || (offset > count)) {
            throw new StringIndexOutOfBoundsException();
        }
        int alen = a.length();
        grow(count + alen);
        System.arraycopy(chars, offset, chars, offset + alen, count - offset);
        a.getChars(0, alen, chars, offset);
        count += alen;
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, char[])}.
     */
    public CharBuilder insert(int offset, char[] str) {
        if ((offset < 0) || (offset > count)) {
            throw new StringIndexOutOfBoundsException();
        }
        int alen = str.length;
        grow(count + alen);
        System.arraycopy(chars, offset, chars, offset + alen, count - offset);
        System.arraycopy(str, 0, chars, offset, alen);
        count += alen;
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, boolean)}.
     */
    public CharBuilder insert(int offset, boolean b) {
        return insert(offset, String.valueOf(b));
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, char)}.
     */
    public CharBuilder insert(int offset, char c) {
        grow(count + 1);
        System.arraycopy(chars, offset, chars, offset + 1, count - offset);
        chars[offset] = c;
        count += 1;
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, int)}.
     */
    public CharBuilder insert(int offset, int i) {
        PooledString a = PayloadUtil.ofInt(i);
        insert(offset, a);
        a.delete();
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, long)}.
     */
    public CharBuilder insert(int offset, long lng) {
        PooledString a = PayloadUtil.ofLong(lng);
        insert(offset, a);
        a.delete();
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, float)}.
     */
    public CharBuilder insert(int offset, float f) {
        PooledString a = PayloadUtil.ofFloat(f);
        insert(offset, a);
        a.delete();
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#insert(int, double)}.
     */
    public CharBuilder insert(int offset, double d) {
        PooledString a = PayloadUtil.ofDouble(d);
        insert(offset, a);
        a.delete();
        return this;
    }

    /***************************************************************************
     * As {@link StringBuilder#reverse}.
     */
    public CharBuilder reverse() {
        int n = count - 1;
        for (int j = (n - 1) >> 1; j >= 0; -- j) {
            char temp = chars[j];
            chars[j] = chars[n - j];
            chars[n - j] = temp;
        }
        return this;
    }

    /***************************************************************************
     * @return {@link PooledString} with same contents as in this instance.
     */
    public PooledString toText() {
        return PooledString.wrap(this);
    }

    /***************************************************************************
     * Allocates a new string; see also {@link #render}.
     */
    public String toString() {
        return new String(chars, 0, count);
    }

    static Class lookupClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // decodes an obfuscated literal by XOR with a repeating five-char key
    private static String xorDecode(String a) {
        char[] ca = a.toCharArray();
        int len = ca.length;
        int i = 0;
        boolean checkEnd = len != 1;
        for (;;) {
            if (checkEnd) {
                if (i >= len) {
                    return new String(ca);
                }
                checkEnd = false;
                continue;
            }
            char[] ta = ca;
            int at = i;
            for (;;) {
                char c = ta[at];
                int key;
                switch (i % 5) {
                    case 0: key = '\u0015'; break;
                    case 1: key = ','; break;
                    case 2: key = '\u0006'; break;
                    case 3: key = '\t'; break;
                    default: key = 'l'; break;
                }
                ta[at] = (char)(c ^ key);
                ++ i;
                if (len != 0) {
                    checkEnd = true;
                    break;
                }
                ta = ca;
                at = len;
            }
        }
    }

    private static Class type;
}
