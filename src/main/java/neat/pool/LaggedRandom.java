package neat.pool;

import neat.system.ManagedPool;

/**
 * LaggedRandom produces deterministic series of random numbers from a
 * given seed value.
 */
public class LaggedRandom implements neat.system.PoolableObject {

    /**
     * Basic constructor. Allocates the table.
     */
    public LaggedRandom() {
        this.table = new int[250];
    }
    /**
     * Smears the data in the table, invalidating the current series and
     * starting a new one. The seed is left unchanged.
     */
    public void scramble() {
        int savedSeed = this.seed;
        this.index = 0;
        for (int iLoop = 0; iLoop < 250; iLoop++) {
            this.table[iLoop] = this.nextRaw();
        }
        for (int iLoop = 0; iLoop < 250; iLoop++) {
            if (this.nextRaw() > 0x4000) {
                this.table[iLoop] = this.table[iLoop] | 0x8000;
            }
        }
        int offset = 0;
        int testBit = 0x8000;
        int clearBit = 0xffff;
        while (offset < 16) {
            int iLoop = 3 + (11 * offset);
            this.table[iLoop] = this.table[iLoop] & clearBit;
            this.table[iLoop] = this.table[iLoop] | testBit;
            testBit = testBit >> 1;
            clearBit = clearBit >> 1;
            offset++;
        }
        this.seed = savedSeed;
    }

    /**
     * Obtains the "next" integer from the series produced by the generator.
     * Values range from 0 to 65535.
     *
     * @return int
     */
    public int next() {
        // lagged generator
        int iLag;
        if (this.index >= 147) {
            iLag = this.index - 147;
        } else {
            iLag = this.index + 103;
        }
        this.table[this.index] = this.table[this.index] ^ this.table[iLag];
        int result = this.table[this.index];
        if (this.index >= 249) {
            this.index = 0;
        } else {
            this.index++;
        }
        return result;
    }

    /**
     * Returns something between 0 inclusive and range exclusive.
     */
    public int nextInt(int range) {
        return (int)(((long)this.next() * range) >> shift);
    }

    /**
     * Returns something between 0 (inclusive) and 1 (exclusive).
     */
    public float nextFloat() {
        return (float)(this.next() / scale);
    }

    /**
     * Obtains the next value from a linear congruential generator. This
     * function is used strictly for table initialization.
     */
    private int nextRaw() {
        // linear congruential step; bits from the middle are returned
        this.seed *= 22695477;
        this.seed += 1;
        return ((this.seed >> 16) & 0x00007fff);
    }

    public int getSeed() {
        return this.seed;
    }

    public void setSeed(int seed) {
        this.seed = seed;
        this.scramble();
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    private int index;
    private int[] table;
    private int seed;

    /**
     * Number of bits supplied in each pseudorandom value.
     */
    public static int shift = 16;
    /**
     * Scale applied to all output from raw values.
     */
    public static double scale = (1 << shift);
    /**
     * Obtains an instance from the pool.
     */
    public static LaggedRandom obtain() {
        return (LaggedRandom)pool.acquireInstance();
    }
    /**
     * Returns this LaggedRandom to its pool.
     */
    public void delete() {
        pool.releaseInstance(this);
    }
    /**
     * Reseeds this LaggedRandom with a random seed.
     */
    public void reuse() {
        this.setSeed((int)(Math.random()*scale));
    }
    /**
     * Nothing to clean up.
     */
    public void recycle() {
    }

    private static ManagedPool pool = new ManagedPool( LaggedRandom.class );
}
