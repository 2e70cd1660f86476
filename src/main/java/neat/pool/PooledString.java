package neat.pool;

import neat.system.ManagedPool;
import neat.system.PoolableObject;

/** A pooled string whose character arrays are recycled through a
pool. A PooledString is returned to the pool from the outside using
the delete() call.
<p>
Copies and substrings share the character array of their source
instead of copying it.
*/

public final class PooledString implements PoolableObject {
    /** A pool of PooledStrings. */
    private static ManagedPool pool = 
        new ManagedPool(PooledString.class
        );
    
    private String cachedString;
    
    /** Monitor shared by all strings that share the same character array. */
    private Object lock = null;

    /** My own array, saved while a shared array is in use. */
    private char[] spareChars = null;

    /** Hash code for the string. -1 means uncomputed. */
    private int hash;

    /* We maintain a circular doubly-linked list of PooledStrings which
       are all sharing the same chars array.
       Unshared ones are their own list.
    */
    private PooledString prev = this;
    private PooledString next = this;

    /** The owner of the current chars buffer. */
    private CharBuilder chunk = null;


    /** The standard array of characters. */
    private char[] chars = pool.newCharArray(0);

    /** Starting offset within chars where data is used. */
    private int offset;

    /** Length of the character data. */
    private int length;

    /** The class handed to the pool. */
    private static Class poolClass;
    public static int count = 0;

    /** Default constructor for initializing a PooledString. The caller
    must release this object by calling delete() when it is no longer
    in use.
    @return a new PooledString */
    
    public static PooledString obtain() {
        PooledString v = (PooledString)pool.acquireInstance();
        v.clear();
        return v;
    }
    
    /** Creates a copy of an existing PooledString that shares its
    character array.
    @param other the existing PooledString
    @return a new PooledString */
    
    public static PooledString copyOf(PooledString other) {
        PooledString v = (PooledString)pool.acquireInstance();
        v.setFrom(other);
        return v;
    }
    
    /** Another nontrivial form of the PooledString constructor. Picks
    a substring of the first.
    @param other the source PooledString
    @param start the starting offset in the array
    @param len the length of the substring
    @return a new String */
    
    public static PooledString substringOf(PooledString other, int start, int len) {
        PooledString v = (PooledString)pool.acquireInstance();
        v.setFromRange(other, start, len);
        return v;
    }

    /** Builds a PooledString from an immutable String.
    @param s the String
    @return a new PooledString */
    
    public static PooledString of(String s) {
        PooledString v = (PooledString)pool.acquireInstance();
        v.setString(s);
        return v;
    }
    
    /** Builds a PooledString from a character.
    @param ch the character
    @return a new PooledString */
    
    public static PooledString ofChar(char ch) {
        PooledString v = (PooledString)pool.acquireInstance();
        v.setChar(ch);
        return v;
    }
    
    /** Builds a PooledString from a CharBuilder, safely creating a
    separate copy of the raw data.
    @param b the CharBuilder
    @return a new PooledString */
    
    public static PooledString wrap(CharBuilder b) {
        PooledString v = (PooledString)pool.acquireInstance();
        v.setChunk(b, false);
        return v;
    }

    /** Builds a PooledString from a CharBuilder, with an option for
    zero-copy sharing of the underlying array with the CharBuilder.
    @param b the CharBuilder
    @param shared true if the underlying array is to be shared
    @return a new PooledString */
    
    public static PooledString wrap(CharBuilder b, boolean shared) {
        PooledString v = (PooledString)pool.acquireInstance();
        v.setChunk(b, shared);
        return v;
    }
    
    /** Builds a PooledString from a range of a raw character array
    without copying it.
    @param chars the array
    @param start the offset within the array where the string starts
    @param length the length of the substring.
    @return a new PooledString */
    
    public static PooledString ofChars(char[] chars, int start, int length) {
        PooledString v = (PooledString)pool.acquireInstance();
        v.setCharRange(chars, start, length);
        return v;
    }
    
    /** Creates a PooledString from a raw byte array, using a given
    high byte for the most significant bits.
    @param bytes the byte array
    @param high the value to use as the most-significant byte
    @param start the start index in the array
    @param len the number of characters to extract
    @return a new PooledString */
    
    public static PooledString ofBytes(byte[] bytes, int high, int start, int len) {
        PooledString v = (PooledString)pool.acquireInstance();
        v.setBytes(bytes, high, start, len);
        return v;
    }

    /** Returns this object to the pool. Should not be called
    if the object is still referenced elsewhere.
    */
    
    public void delete() {
        pool.releaseInstance(this);
    }

    /** Resets the length, offset, link and hash of the object. */
    public void reuse() {
        length = 0;
        offset = 0;
        next = this;
        hash = -1;
    }
    
    /** Gets rid of stuff once the object has really been returned to
    the pool. Should not normally be called by clients. */
    public void recycle() {
        // Lose the saved string data.
        cachedString = null;
        
        // Leave the sharing list.
        if (lock != null) {
            synchronized (lock) {
                if (chunk != null) {
                    // Hand the chunk on to the next string in the list.
                    next.chunk = chunk;
                    chunk = null;
                }
                else if (spareChars == null) {
                    // The shared array is mine: leave it to the next
                    // string and take its spare array instead.
                    chars = next.spareChars;
                    next.spareChars = null;
                }

                lock = null;
                if (next == prev) {
                    next.lock = null;
                }

                // Lose from linked list.
                next.prev = prev;
                prev.next = next;

                // This is a single item list again.
                next = this;
                prev = this;
            }
        }

        // Restore my own array.
        if (spareChars != null){
            chars = spareChars;
            spareChars = null;
        }
        
        // Release the chunk I own.
        if (chunk != null) {
            chunk.delete();
            chunk = null;
        }
    }
    
    
    /** Shares the whole contents of the given object. */
    private void setFrom(PooledString o) {
        shareWith(o, o.offset, o.length);
        cachedString = o.cachedString;
    }


    /** Performs a subrange sharing of a pooledstring. */
    private void setFromRange(PooledString o, int start, int len) {
        // Verify ranges.
        if (start < 0) {
            throw new StringIndexOutOfBoundsException(start);
        }
        if (len < 0) {
            throw new StringIndexOutOfBoundsException(len);
        }
        if (start+len > o.chars.length) {
            throw new StringIndexOutOfBoundsException(start + len);
        }

        // Just share the array (could be a zero-copy shallow slice).
        shareWith(o, start, len);
    }


    /** Shares another string, adding this object after it in the
    circular linked list. */
    private void shareWith(PooledString o, int start, int len) {
        lock = o.lock;
        if (lock == null) {
            lock = o.chars;
        }
        synchronized (lock) {
            o.lock = lock;

            setBuffer(o.chars, start, len);
            next = o.next;
            prev = o;
            o.next = this;
            next.prev = this;
        }
    }


    /** Sets my characters from an existing String */
    private void setString(String s) {
        int size = s.length();
        ensureCapacity(size);
        s.getChars(0, length, chars, 0);
        cachedString = s;
    }


    /** Sets my characters from a character.
    @param ch a character to copy */
    private void setChar(char ch) {
        ensureCapacity(1);
        chars[0]=ch;
        offset = 0;
        length = 1;
        cachedString = null;
    }


    /** Uses the whole given array as my characters, without copying
    it. */
    private void setChars(char[] chars) {
        setBuffer(chars, 0, chars.length);
    }


    /** Creates a new string from a range of an existing character
    array. The array is used directly, not copied.
    @param chars the big character array
    @param start the start offset within the array
    @param len the length of the new string */
    
    private void setCharRange(char[] chars, int start, int len) {
        // Verify the ranges.
        if (start < 0) {
            throw new StringIndexOutOfBoundsException(start);
        }
        if (len < 0) {
            throw new StringIndexOutOfBoundsException(len);
        }
        if (start+len > chars.length) {
            throw new StringIndexOutOfBoundsException(start + len);
        }
        setBuffer(chars, start, len);
    }


    /** Sets my characters from a CharBuilder, either by copying them
    or by sharing its array.
    @param builder the CharBuilder
    @param share true to share the builder's array and take ownership
    of the builder. */
    
    private void setChunk(CharBuilder builder, boolean share) {
        if (share) {
            setBuffer(builder.getChars(), builder.getOffset(), builder.getCount());
            if (chunk != null) {
                chunk.delete();
            }
            chunk = builder;
        }
        else {
            ensureCapacity(builder.length());
            builder.copyChars(0, length, chars, 0);
        }
    }

    /** Sets the contents of my character buffer. Saves the one that I
    had before. (That one is restored during recycle().)
    @param chars the new character array that I can use.
    @param offset the offset within the array
    @param length the length of data, starting at the offset
    */
    
    private void setBuffer(char[] chars, int offset, int length) {
        if (spareChars == null) {
            spareChars = this.chars;
        }
        this.chars = chars;
        this.offset = offset;
        this.length = length;
        cachedString = null;
    }
    
    /** Safely duplicates an existing pooledstring.
    @return a copy */

    public PooledString duplicate() {
        return copyOf(this);
    }

    public PooledString copy() { return duplicate(); }

    public PooledString create() { return duplicate(); }

    /** Internal method called to initialize. */
    private void clear() {
        offset = 0;
        length = 0;
        cachedString = null;
    }
    
    /** Sets my characters from a byte array, using a given high
    byte for the most significant bits.
    @param byteArray the byte array
    @param highByte the value to use as the most-significant byte
    @param offset offset within the array
    @param count number of bytes to extract */
    
    private void setBytes(byte[] byteArray, int highByte, int offset, int count) {
        if (offset < 0) {
            throw new StringIndexOutOfBoundsException(offset);
        }
        if (count < 0) {
            throw new StringIndexOutOfBoundsException(count);
        }
        if (offset+count > byteArray.length) {
            throw new StringIndexOutOfBoundsException(offset+count);
        }
        ensureCapacity(count);
        
        if (highByte == 0) {
            int dest = count;
            while (dest-- > 0) {
                chars[dest] = (char)(byteArray[dest + offset] & 0xFF);
            }
        }
        else {
            int high = highByte << 8;
            int dest = count;
            while (dest-- > 0) {
                chars[dest] = (char)(high | (byteArray[dest + offset] & 0xFF));
            }
        }
    }
    
    
    /** Sets my characters from a whole byte array, using a given high
    byte for the most significant bits.
    @param byteArray the byte array
    @param highByte the value to use as the most-significant byte */
    
    private void setBytes(byte[] byteArray, int highByte) {
        setBytes(byteArray, highByte, 0, byteArray.length);
    }

    /** Sets my length, replacing my character array with a larger
    pooled one if it is too short.
    
    @param size the length of the required string */
    
    private void ensureCapacity(int size) {
        length = size;
        if (chars.length < length) {
            pool.releaseCharArray(chars);
            chars = pool.newCharArray(length);
        }
        cachedString = null;
    }



    public int length() {
        return length;
    }


    public char charAt(int index) {
        if ((index < 0) || (index >= length)) {
            throw new StringIndexOutOfBoundsException(index);
        }
        return chars[index + offset];
    }


    

    /** Copies a section of my characters into a character array. */
    public void getChars(int srcBegin, int srcEnd, char[] dest, int destBegin) {
        System.arraycopy(chars, offset+srcBegin, dest, destBegin, srcEnd-srcBegin);
    }
    

    /** Copies a section of the character array into a byte array.
    Copying is clipped to the destination array size.
    @param srcBegin start offset within the source buffer
    @param srcEnd end offset within the source buffer
    @param dest the destination buffer
    @param destBegin start destination index
    @return the number of actual bytes copied. */
    
    public int getBytes(
        int srcBegin, int srcEnd, byte[] dest, int destBegin
    ) {
        if (srcBegin < 0){
            throw new ArrayIndexOutOfBoundsException(
                decryptText("")
                    + srcBegin
            );
        }
        if (srcEnd < srcBegin){
            throw new ArrayIndexOutOfBoundsException(
                decryptText("")
                + srcEnd
            );
        }
        if ((destBegin < 0) || (destBegin > dest.length)){
            throw new ArrayIndexOutOfBoundsException(
                decryptText("")
                    + destBegin
            );
        }

        int destIndex = destBegin;
        int srcIndex = offset + srcEnd;
        int lowIndex = offset + srcBegin;
        int maxDest = dest.length - destIndex;
        if (maxDest < srcIndex - lowIndex){
            srcIndex = lowIndex + maxDest;
        }
        int bytes = srcIndex - lowIndex;
        while (lowIndex < srcIndex) {
            char c = chars[lowIndex++];
            dest[destIndex++] = (byte)c;
        }
        return bytes;
    }
    

    /** Compares for equality as with String.
    @param other the other object.
    @return true if the two objects are equal. */
    
    public boolean equals(Object other) {
        boolean result = false;

        if (other == null) {
            // Nothing to compare with.
        }
        else if (other instanceof PooledString) {
            // It's a PooledString. Make some fast rejection tests...
            if (other.hashCode() == this.hashCode()) {
                PooledString pooledString = (PooledString)other;
                if (length == pooledString.length) {
                    char[] mine = chars;
                    char[] theirs = pooledString.chars;
                    int ptr = offset;
                    int qtr = pooledString.offset;
                    int count = length;
                    while (true) {
                        if (count-- == 0) {
                            result = true;
                            break;
                        }
                        if (mine[ptr++] != theirs[qtr++]) {
                            break;
                        }
                    }
                }
            }
        }
        else if (other instanceof String) {
            // It's a String. At least check the length.
            String string = (String)other;
            if (length == string.length()) {
                char[] mine = chars;
                int ptr = offset;
                int qtr = 0;
                int count = length;
                while (true) {
                    if (count-- == 0) {
                        result = true;
                        break;
                    }
                    if (mine[ptr++] != string.charAt(qtr++)) {
                        break;
                    }
                }
            }
        }
        return result;
    }


    /** Returns true if two strings have the same contents with case being ignored. */
    public boolean equalsIgnoreCase(PooledString s2) {
        return (s2 !=null) && (s2.length == length) && regionMatches(true, 0, s2, 0, length);
    }

    /** Compares in a method similar to C strcmp or the compareTo() method
    of Java's String class.
    @param otherStr the PooledString to compare.
    @return a positive, zero or negative integer depending on the
    lexicographical order */
    
    public int compareTo(PooledString otherStr) {
        int n1 = this.length;
        int n2 = otherStr.length;
        int min = Math.min(n1, n2);
        char[] v1 = this.chars;
        char[] v2 = otherStr.chars;
        int i = this.offset;
        int j = otherStr.offset;
    
        while (true) {
            if (min-- == 0) {
                return n1 - n2;
            }
            char c1 = v1[i++];
            char c2 = v2[j++];
            if (c1 != c2) {
                return c1 - c2;
            }
        }
    }


    /** Compares regions of two different PooledStrings, like
    java.lang.String.regionMatches.
    @param start the character index within this string.
    @param otherStr the other PooledString.
    @param otherStart index of the start point of the compare in
    otherStr.
    @param length the length of the compared region.
    @return true if the regions were identical. 
    */
    
    public boolean regionMatches(int start, PooledString otherStr, int otherStart, int length) {
        char[] mine = chars;
        int p = offset+start;
        int pEnd = offset+this.length;
        char[] theirs = otherStr.chars;
        int q = otherStr.offset+otherStart;
        int qEnd = otherStr.offset+otherStr.length;
        if ( (otherStart<0) || (start<0) || (p+length>pEnd) || (q+length>qEnd) ){
            return false;
        }

        length -= 1;
        while (true) {
            if (length < 0) {
                return true;
            }
            char c1 = mine[p++];
            char c2 = theirs[q++];
            if (c1 != c2) {
                break;
            }
            length-=1;
        }
        return false;
    }


    /** Compares regions of two different PooledStrings, optionally
    ignoring case.
    @param ignoreCase true to ignore case differences.
    @param start the character index within this string.
    @param otherStr the other PooledString.
    @param otherStart index of the start point of the compare in otherStr.
    @param len the length of the compared region.
    @return true if the regions were identical. */
    
    public boolean regionMatches(boolean ignoreCase, int start, PooledString otherStr, int otherStart, int len
    ) {
        char[] mine = chars;
        int p = offset+start;
        int pEnd = offset+length;
        char[] theirs = otherStr.chars;
        int q = otherStr.offset+otherStart;
        int qEnd = otherStr.offset+otherStr.length;
        if ( (otherStart<0) || (start<0) || (p+len>pEnd) || (q+len>qEnd) ){
            return false;
        }

        len -= 1;
        while (true) {
            if (len < 0) {
                return true;
            }
            char c1 = mine[p++];
            char c2 = theirs[q++];
            if (c1 != c2){
                if (!ignoreCase){
                    break;
                }
                char k1 = Character.toUpperCase(c1);
                char k2 = Character.toUpperCase(c2);
                if ((k1 != k2) && (Character.toLowerCase(k1) != Character.toLowerCase(k2))){
                    break;
                }
            }
            len-=1;
        }
        return false;
    }



    /** Tests whether a substring of me starting at a given offset is
    identical to another PooledString.
    @param otherStr the other PooledString.
    @param start the offset within me from which we can look for the
    matching substring.
    @return true if the match is positive. */
    
    public boolean startsWithAt(PooledString otherStr, int start) {
        char[] mine = chars;
        int p = offset+start;
        int pEnd = offset+length;
        char[] theirs = otherStr.chars;
        int q = otherStr.offset;
        int n = otherStr.length;
        int qEnd = q+n;
        if ( (start<0) || (p+n>pEnd) ){
            // Match starts outwith the range of the array.
            return false;
        }

        while (true) {
            n -= 1;
            if (n < 0) {
                // the strings match.
                return true;
            }
            if (mine[p++] != theirs[q++]) {
                // There's a mismatch.
                break;
            }
        }
        // Strings are not identical.
        return false;
    }
    
    
    /** Tests whether my start is identical to another PooledString.
    @param otherStr the other PooledString.
    @return true if the match is positive. */

    public boolean startsWith(PooledString otherStr) {
        return startsWithAt(otherStr, 0);
    }


    /** Checks for trivial suffixing.
    @param pooledString the proposed suffix.
    @return true if the suffix matches the end region of me. */
    
    public boolean endsWith(PooledString pooledString) {
        return startsWithAt(pooledString, length-pooledString.length);
    }


    /** Computes my hash value, quickly, and caches it.
    @return the hash value; never -1. */
    
    public int hashCode() {
        int h;
        if (hash == -1) {
            h = 0;
            int p = offset;
            char[] v = chars;
            int length = this.length;
            
            if (length < 16) {
                int i = length;
                while (i > 0) {
                    h = 37*h + v[p++];
                    i -= 1;
                }
            }
            else {
                // only sample some characters
                int skip = length/8;
                int i = length;
                while (i > 0) {
                    h = 39*h + v[p];
                    i -= skip;
                    p += skip;
                }
            }
            
            // Save it; -1 is reserved for "uncomputed".
            if (h == -1) {
                h-=1;
            }
            hash = h;
        }
        else {
            h = hash;
        }
        return h;
    }


    /** Finds the index of the first occurence of a character.
    @param ch the character
    @return -1 if it can't be found */
    
    public int indexOf(int ch) {
        return indexOf(ch, 0);
    }


    /** Finds the index of the first occurence of a character.
    @param ch the character
    @param start start searching from this offset.
    @return -1 if it can't be found
    */
    public int indexOf(int ch, int start) {
        int end = offset+length;
        char[] v = chars;

        for (int p = offset+start; p < end; p+=1) {
            if (v[p] == ch) {
                return p-offset;
            }
        }
        return -1;
    }


    /** Finds the index of the first occurence of a character before
    a limit.
    @param ch the character
    @param start start searching from this offset.
    @param end the index into the array at which the search stops
    @return -1 if it can't be found */
    
    public int indexOfBounded(int ch, int start, int end) {
        int realend = offset+length;
        if (realend > end) {
            realend = end;
        }
        char[] v = chars;

        for (int p = offset+start; p < realend; p+=1) {
            if (v[p] == ch) {
                return p-offset;
            }
        }
        return -1;
    }
    
    
    /** Finds the index of the last occurence of a character.
    @param ch the character
    @return -1 if it can't be found */
    
    public int lastIndexOf(int ch) {
        return lastIndexOf(ch, length-1);
    }


    /** Finds the index of the last occurence of a character.
    @param ch the character
    @param start start searching backwards from this offset.
    @return -1 if it can't be found */
    
    public int lastIndexOf(int ch, int start){
        int min = offset;
        char[] v = chars;

        for (int p = offset + ((start>=length) ? (length-1) : start); p >= min; p-=1) {
            if (v[p] == ch) {
                return p-offset;
            }
        }
        return -1;
    }


    /** Finds the index of the first occurence of a substring.
    @param other the other pooledstring.
    @return -1 if the string can't be found */
    
    public int indexOf(PooledString other) {
        return indexOf(other, 0);
    }
    
    
    /** Finds the index of the first occurence of a substring.
    @param other the other pooledstring.
    @param start start searching from this offset.
    @return -1 if the string can't be found */
    
    public int indexOf(PooledString other, int start) {
        char[] v1 = chars;
        char[] v2 = other.chars;
        int max = offset+(this.length-other.length);
        for (int tryfrom = offset+(start<0 ? 0 : start); tryfrom <= max; tryfrom+=1) {
            // Try matching at this location.
            int n = other.length;
            int p = tryfrom;
            int q = other.offset;
            while (true) {
                if (n-- == 0) {
                    return tryfrom-offset;
                }
                if (v1[p++] != v2[q++]) {
                    break;
                }
            }
            // not a match. Try again.
        }
        return -1;
    }

    /** Finds the index of a substring searching backwards.
    @param other the other PooledString. */
    public int lastIndexOf(PooledString other) {
        return lastIndexOf(other, length);
    }

    /** Finds the index of a substring searching backwards.
    @param other the other PooledString.
    @param start start searching from this offset. */
    public int lastIndexOf(PooledString other, int start) {
        if (start < 0) {
            return -1;
        }
        if (start > length-other.length) {
            start = length-other.length;
        }
        if (other.length == 0) {
            return start;
        }

        char[] v1 = chars;
        char[] v2 = other.chars;
        for (int tryfrom = offset + start; tryfrom >= offset; tryfrom -= 1) {
            // Try matching at this location.
            int n = other.length;
            int p = tryfrom;
            int q = other.offset;
            while (true) {
                if (v1[p++] != v2[q++]) {
                    break;
                }
                n -= 1;
                if (n <= 0) {
                    return tryfrom - offset;
                }
            }
            // not a match. Try again.
        }
        return -1;
    }


    /** Chops out part of the string. Substrings share my character
    array. */
    public PooledString substring(int begin) {
        return substring(begin, length());
    }
    

    /** Returns the substring between two indices; they are swapped if
    given in reverse order.
    @param begin start index of region
    @param end end index of region.
    @return a substring. */

    public PooledString substring(int begin, int end) {
        // My indices.
        if (begin > end) {
            int temp = begin;
            begin = end;
            end = temp;
        }
        
        // Verify ranges.
        if (begin < 0) {
            throw new StringIndexOutOfBoundsException(begin);
        }
        if (end > length) {
            throw new StringIndexOutOfBoundsException(end);
        }
        
        return substringOf(this, offset+begin, end-begin);
    }
    
    
    /** Appends two strings into a new PooledString.
    @param otherStr the other pooledstring.
    @return the concatenation of me and it. */

    public PooledString concat(PooledString otherStr) {
        int n = otherStr.length();
        if (n == 0){
            return copyOf(this);
        }
        
        PooledString result = obtain();
        result.ensureCapacity(length + n);
        getChars(0, length, result.chars, 0);
        otherStr.getChars(0, n, result.chars, length);
        return result;
    }


    /** Appends two strings into a new PooledString.
    @param otherStr the other String.
    @return the concatenation of me and it. */

    public PooledString concat(String otherStr) {
        int n = otherStr.length();
        if (n == 0){
            return copyOf(this);
        }

        PooledString result = obtain();
        result.ensureCapacity(length + n);
        getChars(0, length, result.chars, 0);
        otherStr.getChars(0, n, result.chars, length);
        return result;
    }

    // Replaces an existing character with another.
    public PooledString replace(char oldChar, char newChar) {
        if (oldChar != newChar) {
            // No need to go through other
            // computation if no changes to perform.
            int n = length;
            int p = 0;
    
            while (p < n && chars[offset+p] != oldChar) {
                p+=1;
            }
            if (p < n) {
                PooledString result = obtain();
                // If str changed...
                result.ensureCapacity(n);
                char[] copy = result.chars;
                
                int i = 0;
                while (i < p) {
                    copy[i] = chars[offset+i];
                    i+=1;
                }
                // Now copy the characters.
                while (true) {
                    char c = chars[offset+p];
                    copy[p] = (c==oldChar) ? newChar : c;
        
                    p+=1;
                    if (p >= n) {
                        break;
                    }
                }
                return result;
            }
        }
        return copyOf(this);
    }

    

    // Converts to a lowercase string.
    public PooledString toLowerCase() {
        int n = length;
    
        int p = -1;
        while (p+1 < n) {
            p+=1;
            char c = chars[offset+p];
            char lower = Character.toLowerCase(c);
            if (c != lower) {
                PooledString result = obtain();
                // First character that changes found.
                result.ensureCapacity(n);
                char[] copy = result.chars;
                
                // Copy the unchanged prefix.
                int i = 0;
                while (i < p) {
                    copy[i] = chars[offset+i];
                    i+=1;
                }
                copy[p] = lower;
                p+=1;
                
                // Now copy the rest.
                while (p < n) {
                    copy[p] = Character.toLowerCase(chars[offset+p]);
                    p+=1;
                }
                return result;
            }
        }
        // Nothing changes: share my array.
        return copyOf(this);
    }

    

    // Converts to an upper case string.
    public PooledString toUpperCase() {
        int n = length;
    
        int p = -1;
        while (p+1 < n) {
            p+=1;
            char c = chars[offset+p];
            char upper = Character.toUpperCase(c);
            if (c != upper) {
                PooledString result = obtain();
                // First character that changes found.
                result.ensureCapacity(n);
                char[] copy = result.chars;
                int i = 0;
                while (i < p) {
                    copy[i] = chars[offset+i];
                    i+=1;
                }
                copy[p] = upper;
                p+=1;
                
                // Now copy the rest.
                while (p < n) {
                    copy[p] = Character.toUpperCase(chars[offset+p]);
                    p+=1;
                }
                return result;
            }
        }
        // Nothing changes: share my array.
        return copyOf(this);
    }

    
    /** Trims leading and trailing white space from the string.
    @return a new PooledString. */
    
    public PooledString trim() {
        int start=0;
        int end=length;
        
        // trim the beginning.
        while (start < end && chars[offset+start] <= ' '){
            start+=1;
        }
        
        // trim the end.
        while (start < end && chars[offset+end-1] <= ' '){
            end-=1;
        }
        return ((start>0) || (end<length)) ? substring(start,end) : copyOf(this);
    }

    /** Converts the PooledString to a String, which is cached.
    @return a String. */
    
    public String toString() {
        if (cachedString == null){
            if (offset+length>chars.length){
                return new StringBuffer().append(decryptText("")).append(offset).append(decryptText("")).append(length).append(decryptText("")).append(chars.length).toString();
            }
            cachedString = new String(chars, offset, length);
        }
        return cachedString;
    }

    
    /** Creates a copy of my character array.
    @return the character array */
    
    public char[] toCharArray() {
        int length = length();
        char[] result = pool.newCharArray(length);
        getChars(0, length, result, 0);
        return result;
    }
    
    
    /** Factory method that delegates to of(string).
    @param object the object to convert
    @return a String */
    
    public static PooledString valueOf(Object object) {
        return of((object==null) ? decryptText("") : object.toString());
    }


    /** Wraps a PooledString around a whole character array without
    copying it.
    @param chars the array.
    @return a new PooledString holding a reference to the array */

    public static PooledString ofCharArray(char[] chars) {
        return ofChars(chars, 0, chars.length);
    }


    /** Wraps a PooledString around a range of a character array
    without copying it.
    @param chars the array.
    @param start the start index.
    @param length the number of characters to treat as being part of the
    new String
    @return a new PooledString holding a reference to the array */

    public static PooledString ofCharRange(char[] chars, int start, int length) {
        return ofChars(chars, start, length);
    }


    /** Wraps a PooledString around a range of a character array
    without copying it.
    @param chars the array.
    @param start the start index.
    @param length the number of characters to treat as being part of the
    new String
    @return a new PooledString holding a reference to the array */
    
    public static PooledString ofCharRangeCopy(char[] chars, int start, int length) {
        return ofChars(chars, start, length);
    }




    /** Wraps a PooledString around a whole character array.
    @param chars the array.
    @return a new PooledString holding a reference to the array */
    
    public static PooledString ofWholeChars(char[] chars) {
        return PooledString.ofCharRangeCopy(chars, 0, chars.length);
    }

    /** Returns a String corresponding to a boolean value.
    @param value a boolean
    @return a new PooledString */

    public static PooledString ofBoolean(boolean value) {
        return of(value ? decryptText("") : decryptText(""));
    }

    /** Returns a String having a single character.
    @param ch a character value
    @return a new PooledString with its own copy of the character. */
    
    public static PooledString ofSingleChar(char ch) {
        PooledString x = obtain();
        x.ensureCapacity(1);
        x.chars[0] = ch;
        return x;
    }
    
    /** Returns a String corresponding to the integer.
    @param value an integer value
    @return a new PooledString */

    public static PooledString ofInt(int value) {
        return of(Integer.toString(value, 10));
    }
    
    /** Returns a String corresponding to the long integer.
    @param value a long integer value
    @return a new PooledString */

    public static PooledString ofLong(long value) {
        return of(Long.toString(value, 10));
    }
    
    /** Returns a String corresponding to the float value.
    @param value a real value
    @return a new PooledString */

    public static PooledString ofFloat(float value) {
        return of(Float.toString(value));
    }


    /** Returns a String corresponding to the double value.
    @param value a real value
    @return a new PooledString */

    public static PooledString ofDouble(double value) {
        return of(Double.toString(value));
    }


    /** Calculates the length of the byte array needed to store
    this string as UTF-8. */

    int utf8Length() {
        int end = offset+length;
        int sum = 0;

        for (int p = offset; p < end; p +=1) {
            char c = chars[p];

            if ((c >= 1) && (c <= 127)) {
                sum += 1;
            }
            else {
                if (c > 2047) {
                    sum += 3;
                }
                else {
                    sum += 2;
                }
            }
        }
        return sum;
    }

    /** Loads a class by name, rethrowing a missing class as
    NoClassDefFoundError.

    @param name the name of the class
    */

    static Class classForName( String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            // rethrow the exception
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }



    /** Decodes a string obfuscated with a repeating XOR key.

    @param data the encoded string
    @return the decoded string
    */

    private static String decryptText(String data) {
        char[] array = data.toCharArray();
        int len = array.length;
        int index = 0;
        boolean ready = len != 1;

        while (true) {
            if (ready) {
                if (index >= len) {
                    return new String(array);
                }
                ready = false;
                continue;
            }
            char[] chars = array;
            int position = index;

            while (true) {
                char ch = chars[position];
                
                int key;
                switch (index % 5) {
                    case 0: key = 45; break;
                    case 1: key = 48; break;
                    case 2: key = 20; break;
                    case 3: key = 20; break;
                    default: key = 109; break;
                }
                chars[position] = (char)(ch^key);
                index+=1;
                if (len != 0) {
                    ready = true;
                    break;
                }
                chars = array;
                position = len;
            }
        }
    }
}
