package neat.pool;

import neat.system.ManagedPool;

/**
 * LineParser handles definition lines.
 */
public class LineParser implements neat.system.PoolableObject {

    /**
     * Basic constructor.
     */
    public LineParser() {
        this.linkMap = null;
        this.reverseMap = null;
    }
    /**
     * Parses one or more lines of text, each ended by the record mark. The
     * links found are added to those already stored; text after the last
     * record mark is ignored. Empty lines are allowed, but will be ignored.
     *
     * @param sourceLines PooledString
     */
    public void parse(PooledString sourceLines) {
        // loop until all valid data has been processed
        int position = 0;
        int lineNumber = 0;
        Edge currentLink = null;
        // parser state, carried from one line to the next
        int endState = 0;
        int delimiter;
        while ((delimiter = sourceLines.indexOf(recordMark, position)) >= 0) {
            // reset text to default values
            PooledString line = null;
            PooledString errorMessage = null;

            // extract the line, then advance the position past the record mark
            line = sourceLines.substring(position, delimiter);
            position = delimiter + recordMark.length();  // skip record mark

            // look for forward link symbols
            int openSymbol = line.indexOf(openMark);
            boolean hasOpen = (openSymbol >= 0);
            if (hasOpen && openSymbol > 0) {
                // the open mark only counts at the start or after whitespace
                if (!Character.isWhitespace(line.charAt(openSymbol - 1))) {
                    hasOpen = false;
                }
            }
            boolean hasClose = (line.indexOf(closeMark) >= 0);
            boolean hasCloseAgain = (line.indexOf(altMark) >= 0);

            // get the item identifier by working backward from the value
            // mark, or from the separator mark if there is no value mark
            boolean hasSeparator;
            boolean hasAsterisk;
            int iLoop;
            int iSeparator = line.indexOf(separatorMark);
            hasSeparator = (iSeparator >= 0);
            int iAsterisk = line.indexOf(valueMark);
            hasAsterisk = (iAsterisk >= 0);
            PooledString item = null;
            if (hasAsterisk || hasSeparator) {
                // back up to find start of name
                int iEnd = -1;
                int iStart = (hasAsterisk) ? iAsterisk : iSeparator;
                iStart--;
                for (iLoop = iStart; ; iLoop--) {
                    if (iLoop < 0) {
                        // went past the start of the line
                        if (iEnd >= 0) {
                            item = line.substring(0, iEnd + 1);
                        }
                        break;
                    }
                    if (Character.isWhitespace(line.charAt(iLoop))) {
                        // if there is no end whitespace, this doesn't count
                        if (iEnd >= 0) {
                            item = line.substring(iLoop + 1, iEnd + 1);
                            break;
                        }
                    } else {
                        // if this is the first non-whitespace seen,
                        // set the end of the item text
                        if (iEnd < 0) {
                            iEnd = iLoop;
                        }
                    }
                }
            }

            // get the target identifier by working forward from
            // the value mark
            PooledString target = null;
            int iShift;
            int iStart = -1;
            if (hasAsterisk) {
                iShift = iAsterisk + valueMark.length();
                for (iLoop = iShift; ; iLoop++) {
                    if (iLoop >= line.length()) {
                        // reached the end of the line
                        if (iLoop > line.length()) {
                            iLoop = line.length();
                        }
                        if (iStart >= 0) {
                            target = line.substring(iStart, iLoop);
                        }
                        break;
                    }
                    if (Character.isWhitespace(line.charAt(iLoop))) {
                        // if there is no start yet, this doesn't count
                        if (iStart >= 0) {
                            target = line.substring(iStart, iLoop);
                            break;
                        }
                    } else {
                        // if this is the first non-whitespace seen,
                        // set the start of the target text
                        if (iStart < 0) {
                            iStart = iLoop;
                        }
                    }
                }
            }

            // run the state machine for this line; going back to state 0
            // examines the same line again
            //   state 0: outside a link, an open mark starts a new link
            //   state 1: inside a link, waiting for a close mark
            //   state 2: definitions are added to the current link
            //   state 3: definitions are added to the current link's
            //            alternative scheme
            while (true) {
                switch (endState) {
                    case 0:
                        // a close mark outside a link is an error
                        if (hasClose || hasCloseAgain) {
                            errorMessage = PooledString.of(decode(""));
                            break;
                        }
                        if (hasOpen) {
                            // create a new link for this item
                            if (item == null) {
                                errorMessage = PooledString.of(decode(""));
                                break;
                            }
                            Edge newLink = Edge.obtain();
                            newLink.setFrom(item);
                            currentLink = newLink;

                            // add an entry to the link map so this link
                            // can be found later
                            if (this.linkMap.put(item.duplicate(), newLink) != null) {
                                errorMessage = PooledString.of(decode(""));
                                break;
                            }
                            if (hasAsterisk) {
                                // if there is no target, then this
                                // is an error condition
                                if (target == null) {
                                    errorMessage = PooledString.of(decode(""));
                                    break;
                                }

                                // add an entry to the reverse map so we
                                // can get back to the item later
                                if (this.reverseMap.put(target.duplicate(),
                                        item.duplicate()) != null) {
                                    errorMessage = PooledString.of(decode(""));
                                    break;
                                }
                                newLink.setTo(target);
                            }
                            endState = 1;
                        }
                        break;
                    case 1:
                        // an open mark starts over in state 0
                        if (hasOpen) {
                            endState = 0;
                            continue;
                        }

                        // transition to definition mode if a close mark is found
                        if (hasClose) {
                            endState = 2;
                            break;
                        }
                        if (hasCloseAgain) {
                            endState = 3;
                            break;
                        }
                        break;
                    case 2:
                        // an open mark starts over in state 0
                        if (hasOpen) {
                            endState = 0;
                            continue;
                        }
                        if (hasCloseAgain) {
                            endState = 3;
                            break;
                        }
                        if (hasClose) {
                            break;
                        }
                        if (!hasAsterisk && !hasSeparator) {
                            break;
                        }

                        // if there is no source item, then this
                        // is an error condition
                        if (item == null) {
                            errorMessage = PooledString.of(decode(""));
                            break;
                        }

                        if (hasAsterisk) {
                            // a value mark without a target is an error
                            if (target == null) {
                                errorMessage = PooledString.of(decode(""));
                                break;
                            }

                            // add this entry to the current link object
                            currentLink.canLink(item, target);
                        }
                        break;
                    case 3:
                        // an open mark starts over in state 0
                        if (hasOpen) {
                            endState = 0;
                            continue;
                        }
                        if (hasClose) {
                            endState = 2;
                            break;
                        }
                        if (hasCloseAgain) {
                            break;
                        }
                        if (hasAsterisk || hasSeparator) {

                            // if there is no source item, then this
                            // is an error condition
                            if (item == null) {
                                errorMessage = PooledString.of(decode(""));
                                break;
                            }

                            if (hasAsterisk) {
                                // a value mark without a target is an error
                                if (target == null) {
                                    errorMessage = PooledString.of(decode(""));
                                    break;
                                }

                                // add this entry to the current link object
                                currentLink.canLinkAlt(item, target);
                            }
                        }
                        break;
                    default:
                        // end state will always be 0 to 3
                        break;
                }
                break;
            }

            // throw an exception if there's a problem
            if (errorMessage != null) {
                throw new RuntimeException(decode("")+
                        lineNumber+decode("")+
                        errorMessage +
                        decode("")+
                        line + "");
            }

            // release the strings
            if( item != null ) {
                item.delete();
            }
            if( target != null ) {
                target.delete();
            }
            line.delete();

            // even if the line was empty, this is still a line
            lineNumber++;  // track line number for error reporting purposes
        }
    }

    /**
     * Obtains the link object for the provided string. Returns null if no link
     * is found.
     *
     * @param item PooledString
     * @return Edge
     */
    public Edge findLink(PooledString item) {
        Edge result = (Edge) this.linkMap.get(item);
        return result;
    }

    /**
     * Obtains the target identifier for a given string. If there is no
     * target, then the item string is returned.
     *
     * @param item PooledString
     * @return PooledString
     */
    public PooledString resolveTarget(PooledString item) {
        // resolve the link
        Edge link = (Edge) this.linkMap.get(item);
        // if nothing was found, return the original string
        if (link == null) {
            return item;
        }
        // obtain the string, or item if no string was found
        PooledString result = link.getTo();
        if (result == null) {
            return item;
        }
        return result;
    }

    /**
     * Checks for a given target and returns the associated item.
     *
     * @param target PooledString
     * @return PooledString
     */
    public PooledString findReverse(PooledString target) {
        PooledString result = (PooledString) this.reverseMap.get(target);
        // result may be null
        return result;
    }
    private PooledHashMap linkMap;
    private PooledHashMap reverseMap;

    /**
     * Symbol text used to identify the start of a link.
     */
    private static final PooledString openMark = PooledString.of(decode(""));
    /**
     * Symbol text used to identify the end of a link.
     */
    private static final PooledString closeMark = PooledString.of(decode(""));
    /**
     * Symbol text used to identify the end of a link whose definitions go to
     * its alternative scheme.
     */
    private static final PooledString altMark = PooledString.of(decode(""));
    /**
     * Separates the left side of a definition from the right side.
     */
    private static final PooledString separatorMark = PooledString.of(decode(""));
    /**
     * Indicates the value associated with a definition.
     */
    private static final PooledString valueMark = PooledString.of(decode(""));
    /**
     * Ends each line of input.
     */
    private static final PooledString recordMark = PooledString.of(decode(""));

    /**
     * Obtains an instance from the pool.
     */
    public static LineParser obtain() {
        return (LineParser)pool.acquireInstance();
    }
    /**
     * Returns this LineParser to its pool.
     */
    public void delete() {
        pool.releaseInstance(this);
    }
    /**
     * Sets up fresh maps.
     */
    public void reuse() {
        this.reverseMap = PooledHashMap.obtain();
        this.linkMap = PooledHashMap.obtain();
    }
    /**
     * Cleans up any remaining data.
     */
    public void recycle() {
        this.reverseMap.deleteAllEntries();
        this.reverseMap.delete();
        this.reverseMap = null;
        this.linkMap.deleteAllEntries();
        this.linkMap.delete();
        this.linkMap = null;
    }

    private static ManagedPool pool = new ManagedPool( LineParser.class );

    /**
     * Decodes a string constant stored in scrambled form.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int iLoop = 0; iLoop < chars.length; iLoop++) {
            int key;
            switch (iLoop % 5) {
                case 0:
                    key = 22;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[iLoop] = (char) (chars[iLoop] ^ key);
        }
        return new String(chars);
    }
}
