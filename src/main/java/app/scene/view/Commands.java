/*
 * Pooled Container for a script program. Its class constants are the command and argument keys;
 * they are created once when the class loads and shared by every instance. releaseToPool and
 * newShadow move instances to and from the class pool.
 */
package app.scene.view;

import neat.binding.Animation;
import neat.binding.Container;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/**
 * The commands of a script program, in order: each key is a command, each
 * value its argument, a PooledString or a Table of named arguments.
 * The constants are the commands that ScriptRunner executes and their argument names.
 */
public class Commands extends Container {
    public static final PooledString COMMAND__T = PooledString.of("t");
    public static final PooledString COMMAND__GET = PooledString.of("get");
    public static final PooledString COMMAND__LABEL = PooledString.of("label");
    public static final PooledString COMMAND__GO = PooledString.of("go");
    public static final PooledString COMMAND__CALL = PooledString.of("call");
    public static final PooledString COMMAND__CALL_RETURN = PooledString.of("callReturn");
    public static final PooledString COMMAND__END = PooledString.of("end");
    public static final PooledString COMMAND__SET = PooledString.of("set");
    /**
     * Holds the same text as COMMAND__IF__VARIABLE; the two are separate constants for the set and
     * if argument names.
     */
    public static final PooledString COMMAND__SET__VARIABLE = PooledString.of("variable");
    public static final PooledString COMMAND__SET__VALUE = PooledString.of("value");
    public static final PooledString COMMAND__IF = PooledString.of("if");
    /**
     * Same text as COMMAND__SET__VARIABLE, named for the if command's arguments.
     */
    public static final PooledString COMMAND__IF__VARIABLE = PooledString.of("variable");
    /**
     * Same text as COMMAND__GO, named as an argument inside an if table rather than as a command
     * key.
     */
    public static final PooledString COMMAND__IF__GO = PooledString.of("go");
    public static final PooledString COMMAND__IF__EQUALS = PooledString.of("equals");
    public static final PooledString COMMAND__IF__FIT = PooledString.of("fit");

    private static ManagedPool pool = new ManagedPool(Commands.class);

    /**
     * Named releaseToPool rather than release, unlike the data classes; it still hands the object
     * back to the class pool.
     */
    public void releaseToPool() {
        pool.releaseInstance(this);
    }

    public static Animation newShadow() {
        return (Animation) pool.acquireInstance();
    }
}
