package neat.pool;

import neat.system.ManagedPool;

/**
 * WeightedPicker selects items according to their weights.
 */
public class WeightedPicker implements neat.system.PoolableObject {

    /**
     * Basic constructor.
     */
    public WeightedPicker() {
        this.items = null;
        this.selected = null;
        this.selectedEntry = null;
        this.snapshot = null;
        this.random = null;
    }
    /**
     * Adds an item to the picker.
     */
    public void put(Object item, int amount) {
        // check for invalid amounts
        if (amount < 0) {
            throw new RuntimeException(decode(""));
        }

        // check for duplicate element
        if (this.items.containsKey(item)) {
            throw new RuntimeException(decode("")+item);
        }

        // add a new member entry then set the flag
        this.items.add(item, MemberRef.create(amount));
        this.totalsStale = true;
        this.rangeStale = true;  // range should be recalculated too

        // if any snapshot exists, then be sure to propagate the change
        if (this.snapshot != null) {
            this.snapshot.put(item, amount);
        }
    }

    /**
     * Removes an item from the picker.
     */
    public void remove(Object item) {
        // obtain the associated member information and remove it
        MemberRef entry = (MemberRef) this.items.getValueByKey(item);
        if (entry == null) {
            throw new RuntimeException(decode("")+item);
        }
        this.items.removeKey(item);
        entry.delete();

        // if the entry was the selected one, set to null
        if (item == this.selected) {
            this.selected = null;
            this.selectedEntry = null;
        }

        // flag the picker totals as stale
        this.totalsStale = true;
        this.rangeStale = true;  // range should be recalculated too

        // if any snapshot exists, then be sure to propagate the change
        if (this.snapshot != null) {
            this.snapshot.remove(item);
        }
    }

    /**
     * Removes all items from the picker.
     */
    public void clear() {
        // remove the items one by one
        ValueIterator looper = this.items.keyIterator();
        while (looper.hasNext()) {
            this.remove(looper.next());
        }
        looper.delete();
    }

    /**
     * Obtains an iterator for the items in this picker.
     */
    public Cursor iterator() {
        return this.items.keyIterator();
    }

    /**
     * Sets the number of segments used for attenuation.
     */
    public void setSegments(int count) {
        if (count < 1) {
            throw new RuntimeException(decode(""));
        }
        this.segments = count;
        this.totalsStale = true;
        this.rangeStale = true;  // range should be recalculated too

        // if any snapshot exists, then be sure to propagate the change
        if (this.snapshot != null) {
            this.snapshot.setSegments(count);
        }
    }

    /**
     * Calculates the total amount allocated to the pool. This also calculates
     * how much to subtract from the allocation after an item is obtained.
     */
    private void updateTotals() {
        // if anything is outdated it gets rebuilt
        if (this.totalsStale || this.rangeStale) {
            this.totalsStale = false;

            // scan over all the values and total them up
            int hi = -1;
            int lo = -1;
            this.total = 0;
            ValueIterator looper = this.items.valueIterator();
            while (looper.hasNext()) {
                MemberRef member = (MemberRef) looper.next();
                int entryTotal = member.weight();
                this.total += entryTotal;

                // if a positive value, adjust range limits if necessary
                if (entryTotal > 0) {

                    // first element will always set new values
                    if (lo < 0 || entryTotal < lo) {
                        lo = entryTotal;
                    }
                    if (hi < 0 || entryTotal > hi) {
                        hi = entryTotal;
                    }
                }
            }
            looper.delete();

            // get the division step size
            // segments is always greater than 0
            if (this.rangeStale) {
                this.rangeStale = false;

                // the division size is the highest entry divided
                // by the number of divisions
                this.threshold = 0;
                if (hi > 0) {
                    this.threshold = hi / this.segments;
                }

                // if that is bigger than the smallest entry,
                // then the smallest entry is used instead
                if (lo > 0 && this.threshold > lo) {
                    this.threshold = lo;
                }

                // if that fails, then just go with the average size
                if (this.threshold == 0) {
                    this.threshold = this.total / this.segments;
                }
            }
        }  // end if outdated
    }

    /**
     * Specify a seed value for the internal uniform distribution random number
     * generator. This value will always produce the same pseudorandom series of
     * results.
     */
    public void seedRandom(int value) {
        if (this.random != null) {
            this.random.delete();
        }
        this.random = LaggedRandom.obtain();
        this.random.setSeed(value);
    }

    /**
     * Randomly selects an element from the picker.
     */
    public Object pickRandom() {
        // if no random value has been seeded yet, go ahead and seed one now
        if (this.random == null) {
            int seedValue = (int) (Math.random() * 1000);
            this.seedRandom(seedValue);
        }

        return this.pickAt(this.random.nextInt(1000));
    }

    /**
     * Selects an element from a fixed percentage position from the start of the
     * weighted set. Range is from 0 to 1000.
     */
    public Object pickAt(int ipercent) {
        // while a snapshot exists, selections are made from it so that the
        // weights of this picker stay unchanged
        if (this.snapshot != null) {
            return this.snapshot.pickAt(ipercent);
        }

        // recalculate totals if necessary
        this.updateTotals();

        // convert percentage into an allocated portion of the pool to search
        int position;
        if (ipercent < 0) {
            position = 0;
        } else if (ipercent > 1000) {
            position = 1000;
        } else {
            position = ipercent;
        }
        position = (position * this.total) / 1000;

        // in case the list changes later, reset the current entry
        this.selected = null;
        this.selectedEntry = null;

        // count out to the correct view, deducting records along the way
        ValueIterator looper = this.items.valueIterator();
        while (looper.hasNext()) {
            MemberRef member = (MemberRef) looper.next();
            int entryTotal = member.weight();

            // see if it's time to stop here
            // also keep the reference if this is the last entry in case
            // the input was somehow out of range
            if (position < entryTotal) {
                this.selected = this.items.getKey(looper.index());
                this.selectedEntry = member;
                break;
            } else if (!looper.hasNext()) {

                // the last entry takes any remainder
                this.selected = this.items.getKey(looper.index());
                this.selectedEntry = member;
                break;
            }
            position -= entryTotal;  // shift all until end is reached
        }

        looper.delete();
        return this.selected;
    }

    /**
     * Selects an item in the picker without needing to knock its weight down.
     * If the item is unknown, the selection is left unchanged. Extra caution
     * needs to be taken as the snapshots created by copying are not updated
     * whenever the selection changes.
     */
    public void select(Object item) {
        // if known, get the associated key reference
        int index = this.items.indexOfKey(item);

        // if item unknown, leave the selection as it is
        if (index < 0) {
            return;
        }  // end if item unknown
        // if item known, select it
        else {

            // get the reference to the item using the key index
            MemberRef allocation = (MemberRef) this.items.getValue(index);

            // set the actual selection elements
            this.selected = item;
            this.selectedEntry = allocation;
        }  // end if item known
    }

    /**
     * Reduces the weight of the selected item by the threshold, but not below
     * zero. If no item is selected, then this does nothing.
     */
    public void nudgeSelected() {
        // push this message off to any snapshot previously taken
        if (this.snapshot != null) {
            this.snapshot.nudgeSelected();
            this.refreshSnapshot();
            return;
        }
        // if no valid entry is selected, skip everything
        if (this.selectedEntry == null) {
            return;
        }

        // subtract the adjustment threshold from the weight, but make sure
        // it doesn't go below 0
        int adjustment = this.selectedEntry.weight() - this.threshold;
        if (adjustment < 0) {
            adjustment = 0;
        }

        // install the altered weight value
        this.selectedEntry.setWeight(adjustment);
        this.totalsStale = true;
    }

    /**
     * Obtains a duplicate of this picker. The items themselves are shared,
     * while the weights and segment count are copied.
     */
    public WeightedPicker copy() {
        // start with a blank picker and copy elements 1 at a time
        this.updateTotals();
        WeightedPicker target = WeightedPicker.obtain();
        ValueIterator looper = this.items.keyIterator();
        while (looper.hasNext()) {
            Object item = looper.next();
            MemberRef entry = (MemberRef) this.items.getValue(looper.index());
            target.put(item, entry.weight());
        }
        looper.delete();
        target.setSegments(this.segments);
        return target;
    }

    /**
     * Returns the current total of the WeightedPicker.
     */
    public int getCount() {
        this.updateTotals();
        return this.total;
    }

    /**
     * Returns the effective total of the WeightedPicker. If no snapshot has
     * been taken of this picker, then this function behaves exactly like the
     * getCount function. If a snapshot has been taken, then this returns the
     * total for that snapshot.
     */
    public int getTotal() {
        if( this.snapshot != null ) {
            return this.snapshot.getTotal();
        }
        else {
            return this.getCount();
        }
    }

    /**
     * Enables/disables snapshot mode. When in snapshot mode, an entire copy of
     * the picker is produced. When an item is selected, then the existing
     * picker is not altered - instead, the copy is. When the copy's total
     * falls to 0, a new copy of the original is substituted in.
     *
     * Adding and removing items and setting the segment count are applied to
     * the snapshot copy as well.
     */
    public void setSnapshotEnabled(boolean value) {
        // if setting to on and previously not on, then create mutable
        // snapshot copy
        if( value == true ) {
            if( this.snapshot == null ) {
                this.snapshot = this.copy();
            }
        }
        // if setting to off and currently on, then destroy mutable copy
        else {
            if( this.snapshot != null ) {
                this.snapshot.delete();
                this.snapshot = null;
            }
        }
    }

    /**
     * Refreshes the snapshot created when snapshot mode is enabled. If its
     * total count has fallen to 0, it is deleted and replaced by a new copy.
     */
    private void refreshSnapshot() {
        if( this.snapshot != null ) {
            if( this.snapshot.getCount() <= 0 ) {
                this.snapshot.delete();
                this.snapshot = this.copy();
            }
        }
    }

    /**
     * Returns a printable representation of this picker.
     */
    public String toString() {
        // if snapshot exists, return snapshot contents instead
        if( this.snapshot != null ) {
            return decode("")+this.snapshot.toString()+"";
        }
        else {
            return decode("")+this.threshold + decode("")+
                    this.getTotal()+decode("")+this.items + "";
        }
    }
    private boolean totalsStale;
    private ObjectPairList items;
    private int total;
    private int threshold;
    private int segments;
    private Object selected;
    private MemberRef selectedEntry;
    private WeightedPicker snapshot;
    private LaggedRandom random;

    /**
     * If this is true, then the nudge threshold has to be recalculated.
     */
    private boolean rangeStale;
    /**
     * Obtains an instance from the pool.
     */
    public static WeightedPicker obtain() {
        return (WeightedPicker)pool.acquireInstance();
    }
    /**
     * Returns this WeightedPicker to its pool.
     */
    public void delete() {
        pool.releaseInstance(this);
    }
    /**
     * Resets this WeightedPicker to an empty state.
     */
    public void reuse() {
        this.totalsStale = true;
        this.items = ObjectPairList.obtain();
        this.total = 0;
        this.threshold = 0;
        this.segments = 1;
    }
    /**
     * Cleans up any remaining data.
     */
    public void recycle() {
        this.clear();
        if( this.random != null ) {
            this.random.delete();
            this.random = null;
        }
        this.items.delete();
        this.items = null;
        this.selected = null;
        this.selectedEntry = null;
        if( this.snapshot != null ) {
            this.snapshot.delete();
            this.snapshot = null;
        }
    }

    private static ManagedPool pool = new ManagedPool( WeightedPicker.class );

    /**
     * Decodes a string constant stored in scrambled form.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int iLoop = 0; iLoop < chars.length; iLoop++) {
            int key;
            switch (iLoop % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[iLoop] = (char) (chars[iLoop] ^ key);
        }
        return new String(chars);
    }
}
