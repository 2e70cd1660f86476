/*
 * Parses bracketed text such as [name=value] or [name=[child=value]...] into a flat int table of
 * member records, then builds Animation objects from a named top-level member by reflection. parse
 * scans the text once, giving each '[' an eight-slot record of name and value offsets plus parent,
 * first-child, last-child and next-sibling links, then walks the tree again to trim whitespace and
 * quotes from every name and leaf value. Top-level names are indexed in valueMap, and lookupOne
 * resolves a class for each member, creates it through a static method and fills its children as
 * primitives, strings or nested animations. reuse allocates the helpers that parse and lookups
 * need, and recycle releases them.
 */
package neat.binding;

import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.IntArrayList;
import neat.pool.MemberRef;
import neat.pool.ObjectList;
import neat.pool.ObjectStack;
import neat.pool.PayloadUtil;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.reflect.cache.Reflector;
import neat.system.ManagedPool;
import neat.system.PoolableObject;
import neat.system.event.EventSource;
import neat.system.event.ResourceProvider;

/**
* Builds animations in a tree structure from text.
*/
public class AnimationLoader implements EventSource, PoolableObject
{

   /**
    * One pool shared by all instances; obtain and delete go through it.
    */
   private static ManagedPool pool = new ManagedPool(
     AnimationLoader.class
    );

   /**
    * Each member takes MEMBER_SIZE consecutive ints in offsets, so a member's index is the
    * position of its first slot, always a multiple of 8; these constants are slot positions within
    * that record.
    */
   private static final int MEMBER_NAME_OFFSET = 0;
   private static final int MEMBER_NAME_END_OFFSET = 1;
   private static final int MEMBER_PARAMETER_OFFSET = 2;
   private static final int MEMBER_PARAMETER_END_OFFSET = 3;
   /**
    * The link slots hold other member indices or -1 for none; a top-level member has parent -1.
    */
   private static final int MEMBER_PARENT = 4;
   private static final int MEMBER_CHILD = 5;
   private static final int MEMBER_LAST_CHILD = 6;
   private static final int MEMBER_NEXT = 7;
   private static final int MEMBER_SIZE = 8;

   /**
    * Name of the child member whose value names the class to create.
    */
   private static final PooledString MEMBER_CLASS_CHILD =
    Animation.MEMBER_CLASS_CHILD;

   /**
    * Reflection helper that is reconfigured before each use, so its current target, field or
    * method carries over from one call to the next.
    */
   private Reflector scanner;
   /**
    * Private copy of the parsed text; every stored offset indexes into it.
    */
   private PooledString source;
   private IntArrayList offsets;
   /**
    * Counts ints in use, not members: three members give 24.
    */
   private int memberCount;
   /**
    * First top-level member, the start of the chain walked to fill valueMap.
    */
   private int firstIndex;
   /**
    * Last top-level member, so a new top-level member can be linked as its next sibling.
    */
   private int lastIndex;
   /**
    * Maps each top-level member name to its index wrapped in a MemberRef.
    */
   private PooledHashMap valueMap;
   /**
    * Maps class-name strings to resolved classes; reset leaves it alone, so resolutions carry over
    * between parses.
    */
   private PooledHashMap classCache;
   /**
    * Index of the member named Animation.MEMBER_DEFAULT, or -1 when there is none.
    */
   private int defaultIndex;

   private Class fallbackClass;
   private PooledString prefix;
   private ResourceProvider owner;

   private static Class hostClass;
   private static Class objectClass;

   {
      // All references stay null until reuse fills the working helpers.
      scanner = null;
      source = null;
      offsets = null;
      valueMap = null;
      classCache = null;
      fallbackClass = null;
      prefix = null;
      owner = null;
   }

   /** Builds an exception showing the line number and the offending line marked with a caret. */
   private RuntimeException formatError (String message, int offset) {
     // Without parsed text there is no line to show.
     if (source == null)
      return new RuntimeException (decipher(""));
     // i counts the newlines before offset, giving a zero-based line number, and lineStart ends
     // just past the last of them; p ends at the first newline at or after offset, or at the last
     // index when none follows.
     int i = 0, p = 0, l = source.length();
     // Clamp so an offset past the end still points at a character.
     if (offset >= l)
      offset = l - 1;
     int lineStart = 0;
     while (true) {
      p = source.indexOf (Animation.NEWLINE, p);
      if (p < 0 || p >= offset) {
       if (p < 0)
        p = source.length() - 1;
       break;
      }
      i++;
      if (++p >= l)
       break;
      lineStart = p;
     }
     CharBuilder cb = CharBuilder.obtain();
     cb.append( new StringBuffer().append(message).append(decipher("")).append(i).append(decipher("")).toString() );
     cb.append( source.substring(lineStart, p) );
     cb.append( Animation.NEWLINE );
     // Pad by the column so the caret sits under the offending character: offset 12 on a line
     // starting at 10 gives two spaces, then '^'.
     for (i = offset - lineStart; i > 0; i--)
      cb.append(' ');
     cb.append('^');
     return new RuntimeException (cb.asText().toString());
   }
   /**
    * Slot 0 of a record is its name offset, so the error points at the member's name.
    */
   private RuntimeException errorAtMember (String message, int index) {
     return formatError (message, offsets.get(index));
   }
   private RuntimeException errorAtIndex (int offset) {
     return formatError (decipher(""), offset);
   }

   /**
   * Analyses the structure of the contents so that members can later be looked up.
   * A duplicate of the string is kept internally.
   */
   public void parse (PooledString contents) {
     // Null contents are rejected before any state changes.
     if (contents == null)
      throw new RuntimeException (decipher(""));
     // Identical text keeps the tables already built, so repeated lookups on the same text scan it
     // once.
     if (source != null) {
      if (source.equals(contents))
       return;
      source.delete();
     }
     source = contents.duplicate();
     // Clears the member table and name map before the new scan.
     reset();

     // memberBase is the member whose value is still open, so new '[' become its children; member
     // is the most recently opened one.
     int memberBase = -1, member = -1,
       p = 0, l = contents.length();
     // Each pass first looks for the next '[' or ']' outside quotes; quote state starts fresh each
     // pass.
     scanForMembers : while (p < l) {
      boolean haveEnded = false,
        isQuoted = false;
      while (true) {
       char c = contents.charAt(p);
       if (c == '"')
        isQuoted = !isQuoted;
       else if (!isQuoted) {
        // Open a new record; the raw name starts just after '['.
        if (c == '[') {
         member = memberCount;
         offsets.extend (MEMBER_SIZE);
         memberCount += MEMBER_SIZE;
         offsets.set (member + MEMBER_NAME_OFFSET, p + 1);
         offsets.set (member + MEMBER_CHILD, -1);
         offsets.set (member + MEMBER_LAST_CHILD, -1);
         int lastSibling = -1;
         // Link the new member as the last child of the open member, or as the next top-level
         // member.
         if (memberBase != -1) {
          int child = offsets.get (memberBase + MEMBER_CHILD);
          lastSibling = offsets.get (memberBase + MEMBER_LAST_CHILD);
          if (child == -1)
           offsets.set (memberBase + MEMBER_CHILD, member);
          offsets.set (memberBase + MEMBER_LAST_CHILD, member);
        }  else {
          lastSibling = lastIndex;
          if (firstIndex == -1)
           firstIndex = member;
          lastIndex = member;
         }
         if (lastSibling != -1)
          offsets.set (lastSibling + MEMBER_NEXT, member);
         offsets.set (member + MEMBER_NEXT, -1);
         offsets.set (member + MEMBER_PARENT, memberBase);
         break;
        } else if (c == ']') {
         if (memberBase == -1)
          throw errorAtIndex(p);
         offsets.set (memberBase + MEMBER_PARAMETER_END_OFFSET,
          p - 1);
         memberBase = offsets.get (memberBase + MEMBER_PARENT);
         haveEnded = true;
         break;
        } else if (c == '=')
         throw errorAtIndex(p);
       }
       // Running out of text while looking for a bracket ends the scan normally.
       if (++p >= l)
        break scanForMembers;
      }
      if (haveEnded) {
       if (++p >= l)
        break scanForMembers;
       continue;
      }
      // After '[', everything up to '=' is the name; '=' then opens this member, and brackets
      // inside a name are errors.
      while (++p < l) {
       char c = contents.charAt(p);
       if (c == '=') {
        offsets.set (member + MEMBER_NAME_END_OFFSET, p - 1);
        offsets.set (member + MEMBER_PARAMETER_OFFSET, p + 1);
        memberBase = member;
        break;
       } else if (c == '[' || c == ']')
        throw errorAtIndex(p);
      }
      // Text ending with no '=' found, or right after '=', cannot form a member.
      if (++p >= l)
       throw errorAtIndex(p - 1);
     }
     // Second pass: a depth-first walk over child, next and parent links that trims each name, and
     // each leaf's value, in place.
     if (memberCount > 0) {
      int q = -1;
      anchorNames : for (int node = firstIndex; true; ) {
       p = offsets.get (node + MEMBER_NAME_OFFSET);
       q = offsets.get (node + MEMBER_NAME_END_OFFSET);
       // Skip leading whitespace; an opening quote is stepped over and marks the name as quoted.
       boolean isQuoted = false;
       while (true) {
        if (p > q)
         throw errorAtIndex (p);
        char c = contents.charAt (p);
        if (!Character.isWhitespace (c)) {
         if (c == '"') {
          if (++p >= q)
           throw errorAtIndex (q);
          isQuoted = true;
         }
         break;
        }
        p++;
       }
       // A quoted name ends at its last closing quote and drops what follows it; an unquoted one
       // loses trailing whitespace. An empty name is an error.
       if (isQuoted) {
        while (true) {
         if (p > q)
          throw errorAtIndex (q);
         if (contents.charAt(q) == '"') {
          q--;
          if (p > q)
           throw errorAtIndex (q);
          break;
         }
         q--;
        }
       } else {
        while (true) {
         if (p > q)
          throw errorAtIndex (q);
         if (!Character.isWhitespace (contents.charAt (q)))
          break;
         q--;
        }
       }
       // Names are stored as half-open spans from here on.
       offsets.set (node + MEMBER_NAME_OFFSET, p);
       offsets.set (node + MEMBER_NAME_END_OFFSET, q + 1);
       // A member with children has no value to trim, so descend into its first child.
       int firstChild = offsets.get (node + MEMBER_CHILD);
       if (firstChild != -1) {
        node = firstChild;
        continue;
       }
       p = offsets.get (node + MEMBER_PARAMETER_OFFSET);
       q = offsets.get (node + MEMBER_PARAMETER_END_OFFSET);
       isQuoted = false;
       // Values are trimmed the same way but may be empty: in "[a=]" the span starts after its end
       // and is stored empty.
       scanValue : while (p < q) {
        char c = contents.charAt (p);
        if (Character.isWhitespace (c))
         p++;
        else {
         if (c == '"') {
          if (++p > q)
           throw errorAtIndex (p);
          isQuoted = true;
         }
         break scanValue;
        }
       }
       if (isQuoted) {
        while (true) {
         if (p > q)
          throw errorAtIndex (q);
         if (contents.charAt(q) == '"') {
          q--;
          break;
         }
         q--;
        }
       } else {
        while (p < q && Character.isWhitespace(contents.charAt(q)))
         q--;
       }
       offsets.set (node + MEMBER_PARAMETER_OFFSET, p);
       offsets.set (node + MEMBER_PARAMETER_END_OFFSET, q + 1);
       // Move to the next sibling, or climb until some ancestor has one; climbing past a top-level
       // member ends the walk.
       while (true) {
        int nextSibling = offsets.get (node + MEMBER_NEXT);
        if (nextSibling != -1) {
         node = nextSibling;
         break;
        }
        node = offsets.get (node + MEMBER_PARENT);
        if (node == -1)
         break anchorNames;
       }
      }
    }
    // Only top-level members are chained by MEMBER_NEXT from firstIndex, so nested names never
    // enter valueMap.
    if (memberCount > 0) {
     int node = firstIndex;
     do {
      PooledString name = nameAt (node);
      valueMap.put (name, MemberRef.valueOf (node));
      node = offsets.get (node + MEMBER_NEXT);
     } while (node != -1);
    }
    // A top-level default member supplies the class for members that name none.
    MemberRef defaultTarget = (MemberRef) valueMap.get (
      Animation.MEMBER_DEFAULT);
    if (defaultTarget == null)
     defaultIndex = -1;
    else
     defaultIndex = defaultTarget.intValue();
   }

   /** Sets the class used when neither the member nor the default member names one */
   public void setFallbackClass (Class type) {
     fallbackClass = type;
   }

   private int findChild (int index, PooledString name) {
     // An index past the table has no children; otherwise the children are scanned linearly by
     // name, each temporary name freed after comparing.
     if (index >= memberCount)
      return -1;
     index = offsets.get (index + MEMBER_CHILD);
     boolean match;
     while (index != -1) {
      PooledString childName = nameAt(index);
      match = childName.equals(name);
      childName.delete();
      if (match)
       return index;
      index = offsets.get (index + MEMBER_NEXT);
     }
     return -1;
   }

   /**
    * Returns a fresh substring; callers in this class delete it after use.
    */
   private PooledString nameAt (int index) {
     if (index < 0 || index >= memberCount)
      return null;
     int nameOffset = offsets.get (index),
       nameEnd = offsets.get (index + MEMBER_NAME_END_OFFSET);
     return source.substring (nameOffset, nameEnd);
   }

   /**
    * Members with children have no value, so only leaves yield one.
    */
   private PooledString valueAt (int index) {
     if (index < 0 || index >= memberCount)
      return null;
     if (offsets.get (index + MEMBER_CHILD) != -1)
      return null;
     int p = offsets.get (index + MEMBER_PARAMETER_OFFSET),
       q = offsets.get (index + MEMBER_PARAMETER_END_OFFSET);
     return source.substring (p, q);
   }

   /**
    * Order of lookup: the member's own class child; then, if deferment is allowed, the fallback
    * class when there is no default member, else the default member's class child. A default
    * member without a class child gives null, not the fallback.
    */
   private Class resolveClass (int index, boolean memberDeferment) {
     int child = findChild (index, MEMBER_CLASS_CHILD);
     if (child == -1) {
      if (memberDeferment) {
       if (defaultIndex == -1)
        return fallbackClass;
       child = findChild (defaultIndex, MEMBER_CLASS_CHILD);
      }
      if (child == -1)
       return null;
     }
     // The class child must be a leaf holding a class name.
     PooledString value = valueAt (child);
     if (value == null)
      throw errorAtMember (decipher(""), child);
     // On a cache miss the value string becomes the map key and is kept; on a hit it is freed.
     Class type = (Class) classCache.get (value);
     if (type == null) {
      type = scanner.withClassName (value).getTargetClass();
      if (type == null)
       throw errorAtMember (new StringBuffer().append(decipher("")).append(value).append(decipher("")).toString(), child);
      classCache.put (value, type);
     } else
      value.delete();
     return type;
   }

   /** Sets the prefix handed to created layout nodes */
   public void setPrefix (PooledString resourceRoot) {
     if (prefix != null)
      prefix.delete();
     prefix = resourceRoot.duplicate();
   }
   /**
    * Forwards to setPrefix.
    */
   public void decipher (PooledString resourceRoot) {
     setPrefix (resourceRoot);
   }

   /** Parses the contents and creates the animation named by the identifier */
   public Animation lookup (PooledString contents, PooledString identifier) {
     if (contents == null)
      throw new RuntimeException (new StringBuffer().append(decipher("")).append(identifier).append(decipher("")).toString());
     parse (contents);
     return lookupOne (identifier);
   }

   /** Produces a list of created animations */
   public ObjectList lookupAll (PooledString contents) {
     if (contents == null)
      throw new RuntimeException (decipher(""));
     parse (contents);
     ObjectList animations = ObjectList.obtain();
     Cursor keys = valueMap.keyIterator();
     while (keys.hasNext()) {
      Animation animation = lookupOne ((PooledString) keys.next());
      if (animation != null)
       animations.add (animation);
     }
     keys.delete();
     return animations;
   }

   /** Creates the animation tree of the named member, walking its children depth first. */
   private Animation lookupOne (PooledString identifier) {
     if (identifier == null)
      throw new RuntimeException (decipher(""));
     MemberRef offset = (MemberRef) valueMap.get (identifier);
     if (offset == null)
      return null;
     int memberIndex = offset.intValue(), startingIndex = memberIndex;
     Class type = resolveClass (memberIndex, true);
     if (type == null)
      throw errorAtMember (decipher(""), memberIndex);
     scanner.withTargetClass (type)
       .withMethod (Animation.NEW_SHADOW_METHOD);
     if (!scanner.exists())
      throw errorAtMember (new StringBuffer().append(decipher("")).append(type).append(decipher("")).toString(), memberIndex);
     Object created = scanner.invoke();
     if (!(created instanceof Animation))
      throw errorAtMember (decipher(""), memberIndex);
     Animation content = (Animation) created;
     PooledString name = null;
     ObjectStack parentStack = ObjectStack.create();
     Animation parent = null;
     do {
      int child = offsets.get(memberIndex + MEMBER_CHILD);
      name = nameAt(memberIndex);
      // Class children only name a class and are not assigned.
      if (content == null && !name.equals(MEMBER_CLASS_CHILD)) {
       // Aim the scanner at the parent's field of the same name; its type is the next candidate
       // after an explicit class child.
       scanner.withTarget(parent).withField(name);
       type = resolveClass (memberIndex, false);
       if (type == null) {
        if (scanner.hasField()) {
         type = scanner.getFieldType();
         // For Container parents a primitive field type is ignored, so the value is stored as a
         // string or as the container's default type.
         if (parent instanceof Container && type.isPrimitive())
          type = null;
        }
        if (type == null) {
         if (parent instanceof Container) {
          scanner.withTarget (parent)
           .withField(Container.MEMBER_DEFAULT_TYPE);
          if (scanner.hasField())
           type = scanner.getFieldType();
          // Re-aim at the named field, since the later set calls act on the scanner's current
          // field.
          scanner.withTarget (parent)
           .withField (name);
         }
         if (type == null) {
          // Members with children need a class; only leaves fall back to strings.
          if (child != -1)
           throw errorAtMember (decipher(""), memberIndex);
          type = PooledString.class;
         }
        }
       }
       // Primitive leaves are parsed from their trimmed value; an empty value is an error.
       if (type.isPrimitive()) {
        if (child != -1)
         throw errorAtMember (decipher(""), memberIndex);
        PooledString value = valueAt(memberIndex);
        if (value.length() == 0)
         throw errorAtMember (decipher(""), memberIndex);
        if (type == boolean.class)
         scanner.setBoolean (PayloadUtil.parseBoolean(value));
        else if (type == char.class)
         scanner.setChar (PayloadUtil.parseChar(value));
        else if (type == byte.class)
         scanner.setByte (PayloadUtil.parseByte(value));
        else if (type == short.class)
         scanner.setShort (PayloadUtil.parseShort(value));
        else if (type == int.class)
         scanner.setInt (PayloadUtil.parseInt(value));
        else if (type == long.class)
         scanner.setLong (PayloadUtil.parseLong(value));
        else if (type == float.class)
         scanner.setFloat (PayloadUtil.parseFloat(value));
        else if (type == double.class)
         scanner.setDouble (PayloadUtil.parseDouble(value));
        else
         throw errorAtMember (decipher(""), memberIndex);
        value.delete();
       } else if (type.isAssignableFrom(PooledString.class)) {
        if (child != -1)
         throw errorAtMember (decipher(""), memberIndex);
        PooledString value = valueAt (memberIndex);
        if (parent instanceof Container)
         ((Container) parent).put (name, value);
        else
         scanner.setValue (value);
       } else {
        // Nested objects are created like the root; a LayoutNode also gets the prefix, the owner
        // as its parent and the source text.
        scanner.withTargetClass (type)
          .withMethod (Animation.NEW_SHADOW_METHOD);
        if (!scanner.exists())
         throw errorAtMember (new StringBuffer().append(decipher("")).append(type).append(decipher("")).toString(), memberIndex);
        created = scanner.invoke();
        if (!(created instanceof Animation))
         throw errorAtMember (decipher(""), memberIndex);
        content = (Animation) created;
        if (content instanceof LayoutNode) {
         LayoutNode $node = (LayoutNode) content;
         if (prefix != null)
          $node.setCached (prefix);
         if (getSink() != null)
          $node.setParent (getSink());
         $node.resetTo (source);
        }
        if (parent instanceof Container)
         ((Container) parent).put (name, content);
        else
         scanner.withTarget (parent)
           .withField (name)
           .setValue (content);
       }
      }
      if (content != null)
       content.setName (name);
      name.delete();
      // Descend: the current parent is saved, unless it is the null above the root, and the new
      // content becomes the parent of the children.
      if (child != -1) {
       if (parent != null)
        parentStack.push (parent);
       parent = content;
       memberIndex = child;
       content = null;
       continue;
      }
      // a member without children is whole: its siblings are not part of it
      if (memberIndex == startingIndex)
       break;
      // Climb: with no next sibling, the finished parent becomes content and its outer parent is
      // popped; in the root's tree the walk returns to the starting member with content holding
      // the root.
      while (true) {
       int next = offsets.get (memberIndex + MEMBER_NEXT);
       if (next != -1) {
        memberIndex = next;
        break;
       }
       content = parent;
       memberIndex = offsets.get(memberIndex + MEMBER_PARENT);
       if (memberIndex == -1 || parentStack.isEmpty())
        break;
       parent = (Animation) parentStack.pop();
      }
      if (memberIndex == -1
        || memberIndex == startingIndex)
       break;
      content = null;
     } while (true);
     parentStack.delete();
     return content;
   }

   /**
    * Empties the member table and name map; the class cache is kept.
    */
   private void reset () {
     valueMap.deleteAllEntries();
     offsets.clear();
     memberCount = 0;
     firstIndex = -1;
     lastIndex = -1;
   }

   /** Sets the resource sink */
   public void setOwner (ResourceProvider store) {
     clearOwner();
     owner = store;
     owner.addListener (this);
   }
   public void clearOwner () {
     if (owner != null) {
      owner.removeListener (this);
      owner = null;
     }
   }
   /** Reveals the imposed resource sink */
   public ResourceProvider getSink () {
     return owner;
   }
   /**
    * Forgets the owner without calling removeListener.
    */
   public void flush () {
     owner = null;
   }

   public static AnimationLoader obtain () {
     return (AnimationLoader) pool.obtain();
   }
   public void delete () {
     pool.release (this);
   }
   /**
    * Allocates the helpers used by parse and lookups; offsets starts with room for 25 ints.
    */
   public void reuse () {
     scanner = Reflector.obtain();
     offsets = IntArrayList.withCapacity (25);
     memberCount = 0;
     firstIndex = -1;
     valueMap = PooledHashMap.obtain();
     classCache = PooledHashMap.obtain();
     defaultIndex = -1;
   }
   /**
    * reset must run first because it uses valueMap and offsets, which are released below.
    */
   public void recycle () {
     reset();
     scanner.delete();
     scanner = null;
     if (source != null) {
      source.delete();
      source = null;
     }
     offsets.delete();
     offsets = null;
     valueMap.delete();
     valueMap = null;
     classCache.deleteAllEntries();
     classCache.delete();
     classCache = null;
     if (prefix != null) {
      prefix.delete();
      prefix = null;
     }
     clearOwner();
   }

   /**
    * Turns a missing class into NoClassDefFoundError carrying the same message.
    */
   static Class loadClass (String className) {
     try {
      return Class.forName (className);
     } catch (ClassNotFoundException exc) {
      throw new NoClassDefFoundError (exc.getMessage());
     }
   }

   /**
    * Returns a copy of s with each character XORed with one of five fixed values, chosen by its
    * position modulo 5.
    */
   private static String decipher (String s) {
     int l = s.length(), i = 0;
     char[] chars = s.toCharArray();
     boolean b = l != 1;
     while (true) {
      if (b) {
       if (i >= l)
        return new String(chars);
       b = false;
        continue;
      }
      char c = chars[i];
      int x = 0;
      switch (i % 5) {
       case 0:
        x = 117;
        break;
       case 1:
        x = 82;
        break;
       case 2:
        x = 10;
        break;
       case 3:
        x = 123;
        break;
       default:
        x = 104;
        break;
      }
      chars[i] = (char) (c ^ x);
      i++;
      b = l != 0;
     }
   }

}
