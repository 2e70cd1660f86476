package neat.pool;

import neat.system.ManagedPool;

/**
 * Edge maintains the maps needed to resolve items to other items. This
 * class is used by the LineParser to handle definition lines.
 */
public class Edge implements neat.system.PoolableObject {

    /**
     * Basic constructor. Connects to no other items.
     */
    public Edge() {
        this.from = null;
        this.to = null;
        this.forwardLinks = null;
        this.reverseLinks = null;
        this.altForwardLinks = null;
        this.altReverseLinks = null;
    }

    public void setFrom(PooledString value) {
        if(this.from != null) {
            this.from.delete();
            this.from = null;
        }
        if(value != null) {
            this.from = value.duplicate();
        }
    }

    /**
     * Returns the item this edge starts from.
     *
     * @return PooledString
     */
    public PooledString getFrom() {
        return this.from;
    }

    public void setTo(PooledString value) {
        if(this.to != null) {
            this.to.delete();
            this.to = null;
        }
        if(value != null) {
            this.to = value.duplicate();
        }
    }

    /**
     * Returns the target of this edge.
     *
     * @return PooledString
     */
    public PooledString getTo() {
        return this.to;
    }
    /**
     * Associates two items together in both directions.
     *
     * @param item PooledString
     * @param other PooledString
     * @return boolean false if either item was already linked
     */
    public boolean canLink(PooledString item, PooledString other) {
        // add the item pair to both link containers
        if (this.forwardLinks.put(item.duplicate(), other.duplicate()) != null) {
            return false;
        }
        if (this.reverseLinks.put(other.duplicate(), item.duplicate()) != null) {
            return false;
        }
        return true;
    }

    /**
     * Determines what this string maps to, if anything. If not found, simply
     * returns the item as-is.
     *
     * @param item PooledString
     * @return PooledString
     */
    public PooledString resolve(PooledString item) {
        PooledString out = (PooledString) this.forwardLinks.get(item);
        // if none was found, just use the original string
        if (out == null) {
            return item;
        }
        return out;
    }

    /**
     * Determines what this string maps to, if anything.
     *
     * @param item PooledString
     * @return PooledString returns null if it is not found
     */
    public PooledString find(PooledString item) {
        return (PooledString) this.forwardLinks.get(item);
    }

    private PooledString from;
    private PooledString to;
    private PooledHashMap forwardLinks;
    private PooledHashMap reverseLinks;

    /**
     * Associates two items together in both directions, in the alternative
     * link scheme.
     *
     * @param item PooledString
     * @param other PooledString
     * @return boolean false if either item was already linked
     */
    public boolean canLinkAlt(PooledString item, PooledString other) {
        // add the item pair to both link containers
        if (this.altForwardLinks.put(item.duplicate(), other.duplicate()) != null) {
            return false;
        }
        if (this.altReverseLinks.put(other.duplicate(), item.duplicate()) != null) {
            return false;
        }
        return true;
    }

    /**
     * Determines what this string maps to, if anything, in the alternative
     * link scheme. If not found, simply returns the item as-is.
     *
     * @param item PooledString
     * @return PooledString
     */
    public PooledString resolveAlt(PooledString item) {
        PooledString out = (PooledString) this.altForwardLinks.get(item);
        // if none was found, just use the original string
        if (out == null) {
            return item;
        }
        return out;
    }

    /**
     * Determines what this string maps to, if anything, in the alternative
     * link scheme.
     *
     * @param item PooledString
     * @return PooledString returns null if it is not found
     */
    public PooledString findAlt(PooledString item) {
        return (PooledString) this.altForwardLinks.get(item);
    }
    /**
     * Map from an item to its linked item in the alternative scheme.
     */
    private PooledHashMap altForwardLinks;
    /**
     * Inverse map of altForwardLinks.
     */
    private PooledHashMap altReverseLinks;
    /**
     * Pool from which instances are obtained.
     */
    private static ManagedPool pool = new ManagedPool( Edge.class );
    /**
     * Obtains an instance from the pool.
     */
    public static Edge obtain() {
        return (Edge)pool.acquireInstance();
    }
    /**
     * Returns this Edge to its pool.
     */
    public void delete() {
        pool.releaseInstance(this);
    }
    /**
     * Sets up fresh link maps.
     */
    public void reuse() {
        this.forwardLinks = PooledHashMap.obtain();
        this.reverseLinks = PooledHashMap.obtain();
        this.altForwardLinks = PooledHashMap.obtain();
        this.altReverseLinks = PooledHashMap.obtain();
    }
    /**
     * Cleans up any remaining data.
     */
    public void recycle() {
        if( this.from != null ) {
            this.from.delete();
            this.from = null;
        }
        if( this.to != null ) {
            this.to.delete();
            this.to = null;
        }
        this.forwardLinks.deleteAllEntries();
        this.forwardLinks.delete();
        this.forwardLinks = null;
        this.reverseLinks.deleteAllEntries();
        this.reverseLinks.delete();
        this.reverseLinks = null;
        this.altForwardLinks.deleteAllEntries();
        this.altForwardLinks.delete();
        this.altForwardLinks = null;
        this.altReverseLinks.deleteAllEntries();
        this.altReverseLinks.delete();
        this.altReverseLinks = null;
    }
}
