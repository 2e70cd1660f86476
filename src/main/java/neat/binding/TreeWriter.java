/*
 * Serializes an Animation and everything reachable through its fields or Container children into
 * bracketed text, walking the tree depth-first without recursion. writeNamed keeps the current
 * node and its Cursor, pushes both on an ObjectStack when it descends into a child Animation, and
 * pops them when that child's Cursor runs out. Plain objects are read field by field through the
 * shared Reflector; Containers are read through their own cursor and child names. Names pass
 * through the optional LineParser mapping and the '@' encoding before they are written. The
 * Reflector held in state exists only between reuse and recycle, so an instance must come from
 * obtain.
 */
package neat.binding;

import neat.pool.CharBuilder;
import neat.pool.Cursor;
import neat.pool.Edge;
import neat.pool.LineParser;
import neat.pool.ObjectStack;
import neat.pool.PayloadUtil;
import neat.pool.PooledString;
import neat.pool.SharedCharBuilder;
import neat.reflect.cache.Reflector;
import neat.system.ManagedPool;
import neat.system.PoolableObject;

// writes a tree of animations to text

public class TreeWriter implements PoolableObject {

	/**
	 * When true, each entry is indented by one TABULATOR per nesting level and followed by
	 * Animation.NEWLINE; reuse turns it on.
	 */
	public void setPretty(boolean pretty) {
		this.pretty = pretty;
	}

	/**
	 * With a mapper set, class names and field names are replaced by the links it finds; with
	 * null, names are written as they are. recycle clears it.
	 */
	public void setMapper(LineParser mapper) {
		this.mapper = mapper;
	}

	/**
	 * When true, names beginning with '@' are written in encoded form, as done in writeName.
	 */
	public void setEncodeNames(boolean encodeNames) {
		this.encodeNames = encodeNames;
	}

	/**
	 * The root must be non-null, since its name is read before writeNamed can check it.
	 */
	public PooledString write(Animation rootAnimation) {
		return writeNamed(rootAnimation, rootAnimation.getName());
	}

	/**
	 * The root opens as [name= and closes with the final ]. Each container gets a
	 * [MEMBER_CLASS_CHILD=class] line, primitive fields become [name=text], string fields become
	 * [name="text"], and nested Animations open [name= and close with ] after their own entries.
	 * Both arguments must be non-null.
	 */
	public PooledString writeNamed(Animation rootAnimation, PooledString rootAnimationName) {
		if (rootAnimation == null) {
			throw new RuntimeException(unscramble("") + rootAnimationName + unscramble(""));
		}

		if (rootAnimationName == null) {
			throw new RuntimeException(unscramble(""));
		}

		CharBuilder builder = SharedCharBuilder.obtainShared();

		// level counts the brackets open below the root line and drives indentation; the root's
		// entries sit at level 1.
		int level = 0;
		builder.append('[');
		writeName(builder, rootAnimationName);
		builder.append('=');

		if (pretty) {
			builder.append(Animation.NEWLINE);
		}

		level++;

		// Starts true so the root's class line is always written first, whether or not the root is
		// a Container.
		boolean newContainer = true;
		ObjectStack stack = ObjectStack.create();

		Animation current = rootAnimation;
		Cursor member = null;
		// Numbers unnamed Container children across the whole write, not per container: the first
		// unnamed child gets suffix 1 and the next one, even in another container, gets 2.
		int childNumber = 1;

		while (true) {
			if (newContainer) {
				// declares the class of the container that was just opened
				newContainer = false;

				if (pretty) {
					for (int i = 0; i < level; i++) {
						builder.append(TABULATOR);
					}
				}

				builder.append('[');
				builder.append(Animation.MEMBER_CLASS_CHILD);
				builder.append('=');

				writeTypeName(builder, current.getClass());

				builder.append(']');

				if (pretty) {
					builder.append(Animation.NEWLINE);
				}

				// Goes round again so the cursor for current is created before any member is read.
				continue;
			}

			// member is null at the start and after each descent; it is created here for the new
			// current node and deleted once exhausted.
			if (member == null) {
				if (current instanceof Container) {
					member = ((Container) current).cursor();
				} else {
					member = state.withTarget(current).getFieldNames();
				}
			}

			if (member.hasNext()) {
				Object fieldOrPut;

				PooledString fieldName;

				// containers name their children themselves
				if (current instanceof Container) {
					fieldOrPut = member.getValue();

					if (fieldOrPut instanceof PooledString) {
						fieldName = ((Container) current).childNameFor(member.getKey());
					} else {
						fieldName = ((Container) current).childNameFor(member.getKey());

						// A missing name, or a name that is not a reflected field of the
						// container, sets newContainer so that a class line is written on the next
						// pass.
						if (fieldName == null) {
							newContainer = true;
						} else {
							if (!state.withTarget(current).withField(fieldName).hasField()) {
								newContainer = true;
							}
						}
					}

					// Unnamed children get CHILD_NAME followed by the running childNumber.
					if (fieldName == null) {
						CharBuilder builder2 = CharBuilder.obtain();
						builder2.append(CHILD_NAME);
						builder2.append(childNumber++);
						fieldName = builder2.asText();
					}
				} else {
					// plain objects are read through reflection
					fieldName = (PooledString) member.getValue();

					state.withTarget(current).withField(fieldName);

					// Static fields are skipped, so only per-instance state is written.
					if (state.isStaticField()) {
						continue;
					}

					Class fieldType = state.getFieldType();

					if (fieldType.isPrimitive()) {
						// primitives are written as text

						if (pretty) {
							for (int i = 0; i < level; i++) {
								builder.append(TABULATOR);
							}
						}

						builder.append('[');
						writeTypedName(builder, current.getClass(), fieldName);

						builder.append('=');

						// Each primitive type has its own PayloadUtil formatter; the pooled text
						// is deleted right after it is appended.
						PooledString valueText;
						if (fieldType == Boolean.TYPE) {
							valueText = PayloadUtil.booleanText(state.getBoolean());
						} else if (fieldType == Character.TYPE) {
							valueText = PayloadUtil.charText(state.getChar());
						} else if (fieldType == Byte.TYPE) {
							valueText = PayloadUtil.byteText(state.getByte());
						} else if (fieldType == Short.TYPE) {
							valueText = PayloadUtil.shortText(state.getShort());
						} else if (fieldType == Integer.TYPE) {
							valueText = PayloadUtil.intText(state.getInt());
						} else if (fieldType == Long.TYPE) {
							valueText = PayloadUtil.longText(state.getLong());
						} else if (fieldType == Float.TYPE) {
							valueText = PayloadUtil.floatText(state.getFloat());
						} else if (fieldType == Double.TYPE) {
							valueText = PayloadUtil.doubleText(state.getDouble());
						}

						else {
							throw new RuntimeException(unscramble(""));
						}

						builder.append(valueText);
						valueText.delete();
						builder.append(']');

						if (pretty) {
							builder.append(Animation.NEWLINE);
						}

						continue;
					}

					// Non-primitive values go on to the checks below; a value that is neither a
					// PooledString nor an Animation, including null, writes nothing.
					fieldOrPut = state.getFieldValue();
				}

				// String values are quoted and pass through writeName, so the '@' encoding applies
				// to them as well as to names.
				if (fieldOrPut instanceof PooledString) {
					if (pretty) {
						for (int i = 0; i < level; i++) {
							builder.append(TABULATOR);
						}
					}

					builder.append('[');
					writeTypedName(builder, current.getClass(), fieldName);

					builder.append('=');

					builder.append('\"');

					writeName(builder, (PooledString) fieldOrPut);

					builder.append('\"');

					builder.append(']');

					if (pretty) {
						builder.append(Animation.NEWLINE);
					}
				}

				else if (fieldOrPut instanceof Animation) {
					// open a new level; push the old one so we can return

					stack.push(current);
					// current is pushed before member, so the close branch pops member first and
					// then current.
					stack.push(member);

					if (pretty) {
						for (int i = 0; i < level; i++) {
							builder.append(TABULATOR);
						}
					}

					builder.append('[');
					writeTypedName(builder, current.getClass(), fieldName);

					builder.append('=');

					if (pretty) {
						builder.append(Animation.NEWLINE);
					}

					level++;

					current = (Animation) fieldOrPut;

					// Entering a Container always requests its class line on the next pass.
					if (current instanceof Container) {
						// at the top of the loop this will get written as [MEMBER_CLASS_CHILD=ClassName]
						newContainer = true;
					}

					// Clearing member makes the next pass build a cursor for the child.
					member = null;
				}
			} else {
				// The exhausted cursor is released before the enclosing node is restored.
				member.delete();

				// close
				level--;

				if (pretty) {
					for (int i = 0; i < level; i++) {
						builder.append(TABULATOR);
					}
				}

				builder.append(']');

				if (pretty) {
					builder.append(Animation.NEWLINE);
				}

				// An empty stack means the root itself was just closed, so the text is complete.
				if (stack.isEmpty()) {
					stack.delete();

					return builder.asText();
				}

				member = (Cursor) stack.pop();
				current = (Animation) stack.pop();
			}
		}

	}

	/**
	 * Writes the binary name from Class.getName, or the mapper's target for it. The mapped name is
	 * duplicated because className is deleted after appending, so the builder never receives a
	 * released string.
	 */
	private void writeTypeName(CharBuilder builder, Class animClass) {
		PooledString className = PooledString.of(animClass.getName());

		if (mapper != null) {
			Edge link = mapper.findLink(className);
			PooledString mappedName = link != null ? link.getTo() : null;

			// write class name w/o field name
			if (mappedName != null) {
				className.delete();
				className = mappedName.duplicate();
			}
		}

		builder.append(className);
		className.delete();
	}

	/**
	 * Walks from animClass up the superclasses, stopping before Animation or at null, and writes
	 * the first mapping for fieldName that differs from it. For example, field x of B extends A,
	 * where only A maps x to posX, writes posX. A mapped name is appended as is, without
	 * writeName's '@' handling; with no mapping, the name goes through writeName.
	 */
	private void writeTypedName(CharBuilder builder, Class animClass, PooledString fieldName) {
		if (mapper != null) {
			// walks up the class hierarchy looking for a mapped field name
			do {
				PooledString className = PooledString.of(animClass.getName());

				Edge classMapping = mapper.findLink(className);

				if (classMapping != null) {
					PooledString fieldMapping = classMapping.find(fieldName);

					if (fieldMapping != null && !fieldMapping.equals(fieldName)) {
						builder.append(fieldMapping);
						return;
					}
				}

				animClass = animClass.getSuperclass();
			} while (animClass != Animation.class && animClass != null);
		}

		writeName(builder, fieldName);
	}

	/**
	 * An empty name writes nothing. With encodeNames on, a leading '@' makes the name be written
	 * as MEMBER_ENCODED_NAME_PREP plus PayloadUtil.encodeName of the whole name.
	 */
	private void writeName(CharBuilder builder, PooledString name) {
		if (name.length() <= 0) {
			return;
		}

		if (encodeNames && (name.charAt(0) == '@')) {
			builder.append(Animation.MEMBER_ENCODED_NAME_PREP);
			builder.append(PayloadUtil.encodeName(name));
		} else {
			builder.append(name);
		}
	}

	/**
	 * Reflector used to list and read the fields of plain objects; it is obtained in reuse and
	 * released in recycle, so it is null outside that span.
	 */
	private Reflector state = null;
	private boolean pretty;

	private LineParser mapper = null;
	private boolean encodeNames;

	// pooling
	private static ManagedPool pool = new ManagedPool(TreeWriter.class);

	public static TreeWriter obtain() {
		return (TreeWriter) pool.acquireInstance();
	}

	public void delete() {
		pool.releaseInstance(this);
	}

	/**
	 * Runs on each acquisition: fresh Reflector, pretty on, encoding off. mapper stays as recycle
	 * left it.
	 */
	public void reuse() {
		state = Reflector.obtain();
		pretty = true;
		encodeNames = false;
	}

	/**
	 * Returns the Reflector to its pool and drops the mapper, so a later user starts without one.
	 */
	public void recycle() {
		state.delete();
		state = null;
		mapper = null;
	}

	private static Class poolClass;
	private static final PooledString TABULATOR = PooledString.of(unscramble(""));
	private static Class stopClass;
	private static final PooledString CHILD_NAME = PooledString.of(unscramble(""));

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError that keeps the message.
	 */
	static Class loadClass(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// decodes a scrambled string
	private static String unscramble(String value) {
		char[] characters = value.toCharArray();
		int i = 0;
		while (i < characters.length) {
			int key;
			switch (i % 5) {
			case 0:
				key = 100;
				break;
			case 1:
				key = 30;
				break;
			case 2:
				key = 90;
				break;
			case 3:
				key = 21;
				break;
			default:
				key = 85;
				break;
			}
			characters[i] ^= key;
			i++;
		}
		return new String(characters);
	}
}
