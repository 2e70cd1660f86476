package neat.pool;

public class KeyValidator {
    protected static final long ROT_A = 0x11L;
    protected static final long ROT_B = 0xAL;
    protected static final long ROT_C = 0xC;
    protected static final long ROT_D = 8L;
    protected static final long ROT_E = 1L;
    protected static final long WIDTH = 0x2fL;
    protected static final long ZERO = 0L;
    protected static final long ROT_H = 0x11L;
    protected static final long ROT_I = 0x1bL;
    protected static final long ROT_J = 39L;
    protected static final long LIMIT = 0x2fL;
    protected static final long MASK_17 = 0x1ffff;
    protected static final long MASK_FIELD_A = 0x7fe0000L;
    protected static final long MASK_FIELD_B = 0x7ff8000000L;
    protected static final long MASK_FIELD_C = 0x7f8000000000L;
    protected static final long FLAG_BIT = 0x800000000000L;
    protected static final long KEY_BITS = 0x30L;

    private final static int tableLookup(int value) {
        if (value < 0) value = -value;
        return TABLE[value % TABLE.length];
    }

protected final static long encode(long dbKey, int mask) {
        final boolean ignore = (dbKey & FLAG_BIT) != 0;
        dbKey &= 0xffffffffffffL & ~FLAG_BIT;
        int accum, n;
        accum = 0;
        // The number of iterations depends on the mask
        n = (mask + (tableLookup(mask))) % 16 + 8;
        for (int i = 0; i < n; i++)
            // Mix the mask through the lookup table
            accum += tableLookup(i) * mask + tableLookup(mask + i);
        final int[] intkey = new int[(int)WIDTH];
        // Fold the accumulated value into its 16-bit halves
        intkey[0] = ((accum >> 16) & 0xffff) + (accum & 0xffff);
        for (int i = 1; i < 149; ++i) {
            int h = intkey[((i - 1) % intkey.length)];
            int j = tableLookup(h);
            int k = tableLookup(h + j);
            h = ((h << 1) + (j << 3) + (k << 5) + tableLookup(k * h));
            intkey[(i % intkey.length)] = ((h >> 16) & 0xffff) + (h & 0xffff);
        }
        final boolean[] invec = new boolean[(int)WIDTH];
        // Split out the input key into a boolean array
        for (int i = 0; i < WIDTH; ++i)
            invec[i] = (dbKey & (1L << i)) != 0;
        final int[] perm = new int[(int)WIDTH];
        // Set up a permutation vector
        for (int i = 0; i < WIDTH; ++i)
            perm[i] = i;
        // Do some permutations, the same each time for a given mask
        for (int i = 0; i < WIDTH; ++i) {
            int h = intkey[i];
            int j = tableLookup(i + h);
            int k = (int)((h * j) & 0xfffffff);
            int m2 = intkey[((3 * i + 5) % intkey.length)];
            int q = (int)((tableLookup(k * m2 + k + i)) & 0xfffffff);
            q %= WIDTH;
            k %= WIDTH;
            n = perm[k];
            perm[k] = perm[q];
            perm[q] = n;
        }
        final boolean[] tvec = new boolean[(int)WIDTH];
        // Fill the pseudorandom array with positional pseudorandom values
        for (int i = 0; i < WIDTH; ++i)
            tvec[i] = (intkey[(i + (i * 7) + 11) % intkey.length] & 1) != 0;
        final boolean[] outvec = new boolean[(int)WIDTH];
        if (ignore) {
            // Now apply the pseudorandom key
            for (int i = 0; i < WIDTH; ++i)
                invec[i] = invec[i] ^ tvec[i];
            // Then apply the permutation
            for (int i = 0; i < WIDTH; ++i)
                outvec[i] = invec[perm[i]];
        } else {
            // Make the permutation first
            for (int i = 0; i < WIDTH; ++i)
                outvec[perm[i]] = invec[i];
            // Then apply the pseudorandom key
            for (int i = 0; i < WIDTH; ++i)
                outvec[i] = outvec[i] ^ tvec[i];
        }
        // Put it all back together
        long outkey = 0;
        for (int i = 0; i < WIDTH; ++i)
            if (outvec[i])
                outkey |= (1L << i);
        // Set the flag bit when the input did not have it
        if (!ignore)
            outkey |= FLAG_BIT;
        // Return the encoded key
        return outkey;
    }

    protected final static long checksum(long key) {
        key &= ~0xff8000000000L;
        long sum = 0;
        for (int i = 0; i < WIDTH; i += 8) {
            sum += ((key >> i) & 0xff);
        }
        sum &= 0xff;
        return sum;
    }

    public final static boolean isValid(String key, int mask) {
        // This converts the string so as to check for validity
        long accum;
        int q;
        accum = 0;
        for (int i = key.length() - 1; i >= 0; --i) {
            // Move up to the next power of the alphabet size
            accum *= ALPHABET_SIZE;
            // Convert the character into a numeral
            char c = key.charAt(i);
            q = -1;
            for (int j = 0; j < ALPHABET.length; ++j)
                // The letter being looked up has to match for the case of lowercase
                if (ALPHABET[j] == Character.toLowerCase(c)) {
                    q = j;
                    break;
                }
            // If we fail at this point the input key is malformed
            if (q < 0) return false;
            // Add the digit
            accum += q;
        }
        long dbkey = accum & 0xffffffffffffL;
        // Encode the key with the mask
        long e = encode(dbkey, mask);
        // Isolate bits 27..38
        long e1 = (e & MASK_FIELD_B) >> ROT_I;
        if (mask != e1) return false;
        // Isolate bits 39..46
        long e2 = (e & MASK_FIELD_C) >> ROT_J;
        if (checksum(e) != e2) return false;
        // Both the mask and the checksum match
        return true;
    }

    protected static final int[] TABLE = {};

	protected static final char[] ALPHABET = {
	};

	protected static final long ALPHABET_SIZE = ALPHABET.length;
}
