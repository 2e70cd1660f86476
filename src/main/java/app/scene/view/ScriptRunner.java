/*
 * Interprets a Program as a small script machine. load copies its commands into instruction pairs,
 * each holding a string argument or a map of named parameters, copies the initial variables,
 * indexes every LABEL by position and pushes a program counter starting at 0. The state list is a
 * call stack of MemberRef counters: step runs the instruction at the top counter, GO and IF
 * rewrite that counter, CALL pushes a new one, and RETURN and END pop them. Subclasses supply
 * delete, can override the execute methods and onStep, and reuse must have allocated the
 * collections before load or step.
 */
package app.scene.view;

import app.scene.view.script.Program;
import neat.pool.CharBuilder;
import neat.pool.MemberRef;
import neat.pool.ObjectList;
import neat.pool.ObjectPairList;
import neat.pool.PayloadUtil;
import neat.pool.PooledHashMap;
import neat.pool.PooledString;
import neat.pool.ValueIterator;
import neat.system.PoolableObject;

public abstract class ScriptRunner
implements PoolableObject {
    /**
     * Instructions as (command, payload) pairs addressed by program counter; a payload is either a
     * PooledString argument or a PooledHashMap of named parameters.
     */
    private ObjectPairList instructions = null;
    /**
     * Script variables by name; load and setVariable store duplicated keys and values, which clear
     * deletes.
     */
    private PooledHashMap variables = null;
    private Program program = null;
    /**
     * Maps a label name to a MemberRef holding the index of its LABEL instruction.
     */
    private PooledHashMap labels = null;
    /**
     * Call stack of program counters; the last entry is the running frame, and an empty list makes
     * step return false.
     */
    private ObjectList state = null;

    /**
     * Clears the previous program first; the runner then owns the given Program, which clear
     * deletes. A program without commands throws before anything is copied.
     */
    public void load(Program program) {
        this.clear();
        this.program = program;
        if (program.commands == null) {
            throw new RuntimeException(ScriptRunner.decrypt("") + program);
        }
        int n = program.commands.size();
        for (int i = 0; i < n; ++i) {
            PooledString cmd = program.commands.keyAt(i);
            Object payload = program.commands.nodeAt(i);
            if (payload instanceof PooledString) {
                this.instructions.add(cmd.duplicate(), ((PooledString)payload).duplicate());
                continue;
            }
            // A Table payload becomes a fresh PooledHashMap; its keys and values go in as they
            // are, without duplicate, while string payloads and commands are duplicated.
            if (payload instanceof Table) {
                Table cmdTable = (Table)payload;
                PooledHashMap cmdVars = PooledHashMap.obtain();
                ValueIterator cmdIter = cmdTable.keys();
                while (cmdIter.hasNext()) {
                    PooledString varName = (PooledString)cmdIter.next();
                    PooledString varValue = cmdTable.getString(varName);
                    cmdVars.put(varName, varValue);
                }
                cmdIter.delete();
                this.instructions.add(cmd.duplicate(), cmdVars);
                continue;
            }
            // Any other payload type throws, so step only ever meets the two kinds it dispatches
            // on.
            throw new RuntimeException(ScriptRunner.decrypt("") + payload);
        }
        // Initial variables are optional; with none the variable map stays empty.
        if (program.variables != null) {
            ValueIterator valueIterator = program.variables.keys();
            while (valueIterator.hasNext()) {
                PooledString groupName = (PooledString)valueIterator.next();
                PooledString groupVal = program.variables.getString(groupName);
                this.variables.put(groupName.duplicate(), groupVal.duplicate());
            }
            valueIterator.delete();
        }
        this.registerLabels();
    }

    /**
     * Empties labels and the call stack, deletes all instructions and variables, and deletes the
     * owned program.
     */
    public void clear() {
        this.clearState();
        this.instructions.clearAndDelete();
        this.variables.deleteAllEntries();
        if (this.program != null) {
            this.program.delete();
            this.program = null;
        }
    }

    public PooledString getEntryLabel() {
        if (this.program == null) {
            return null;
        }
        return this.program.getEntryLabel();
    }

    /**
     * Runs after the instructions are in place, since each label records its instruction index. It
     * ends by pushing the base frame at 0, so step starts at the first instruction.
     */
    protected void registerLabels() {
        int programCounter = this.instructions.size();
        for (int i = 0; i < programCounter; ++i) {
            PooledString cmd = (PooledString)this.instructions.getKey(i);
            if (cmd.equals(Commands.COMMAND__LABEL)) {
                PooledString name = (PooledString)this.instructions.getValue(i);
                this.labels.put(name.duplicate(), MemberRef.valueOf(i));
            }
        }
        this.state.add(MemberRef.valueOf(0));
    }

    protected void clearState() {
        this.labels.deleteAllEntries();
        this.state.clearAndDelete();
    }

    public boolean hasLabel(PooledString name) {
        return this.labels.containsKey(name);
    }

    /**
     * An unknown label is ignored. Execution goes on at the LABEL instruction itself, which step
     * treats as a no-op.
     */
    public void jumpToLabel(PooledString label) {
        MemberRef programCounter = (MemberRef)this.labels.get(label);
        if (programCounter == null) {
            return;
        }
        this.seekTo(programCounter.get());
    }

    public void restart() {
        this.seekTo(0);
    }

    /**
     * Overwrites the top frame's counter rather than pushing a new one, and does nothing on an
     * empty stack; onStep runs after each change.
     */
    private void seekTo(int index) {
        MemberRef programCounter = (MemberRef)this.state.peekLast();
        if (programCounter == null) {
            return;
        }
        programCounter.set(index);
        this.onStep();
    }

    /**
     * The pushed frame starts at the label's index. Example: a CALL at index 3 to a label at 10
     * runs after step has already set the caller's counter to 4, so the RETURN that pops the new
     * frame resumes at 4.
     */
    public void callLabel(PooledString label) {
        MemberRef programCounter = (MemberRef)this.labels.get(label);
        if (programCounter == null) {
            return;
        }
        this.pushCall(programCounter.get());
    }

    private void pushCall(int index) {
        MemberRef programCounter = MemberRef.valueOf(index);
        this.state.add(programCounter);
        this.onStep();
    }

    /**
     * Popping the base frame empties the stack, after which step returns false.
     */
    protected void returnFromCall() {
        this.state.pollLast();
        this.onStep();
    }

    /**
     * Drops every frame at once, so the script stops even inside nested calls.
     */
    public void endScript() {
        this.state.clearAndDelete();
        this.onStep();
    }

    /**
     * Returns false only when the stack is empty or the top counter lies outside the instructions,
     * which is how a script ends by running past its last line; a retried instruction still
     * returns true.
     */
    public boolean step(CharBuilder output) {
        MemberRef programCounter = (MemberRef)this.state.peekLast();
        if (programCounter == null) {
            return false;
        }
        int index = programCounter.get();
        if (index < 0 || index >= this.instructions.size()) {
            return false;
        }
        // The counter moves past the instruction before it runs, so GO, IF and CALL can set their
        // own targets without being undone; when the execute method returns false the counter goes
        // back to index and the same instruction runs on the next step.
        programCounter.set(index + 1);
        PooledString cmd = (PooledString)this.instructions.getKey(index);
        Object payload = this.instructions.getValue(index);
        boolean advanced = false;
        if (payload instanceof PooledString) {
            advanced = this.executeCommand(cmd, (PooledString)payload, output);
        } else if (payload instanceof PooledHashMap) {
            advanced = this.executeInstruction(cmd, (PooledHashMap)payload, output);
        }
        if (!advanced) {
            programCounter.set(index);
        }
        return true;
    }

    /**
     * T appends its argument, GET appends the named variable or nothing when it is unset, and
     * LABEL does nothing. Every built-in returns true; an override may return false to have the
     * instruction repeated.
     */
    protected boolean executeCommand(PooledString command, PooledString payload, CharBuilder output) {
        if (command.equals(Commands.COMMAND__T)) {
            output.append(payload);
        } else {
            if (command.equals(Commands.COMMAND__GET)) {
                PooledString varValue = (PooledString)this.variables.get(payload);
                if (varValue != null) {
                    output.append(varValue);
                }
                return true;
            }
            if (command.equals(Commands.COMMAND__LABEL)) {
                return true;
            }
            if (command.equals(Commands.COMMAND__GO)) {
                this.jumpToLabel(payload);
                return true;
            }
            if (command.equals(Commands.COMMAND__CALL)) {
                this.callLabel(payload);
                return true;
            }
            if (command.equals(Commands.COMMAND__CALL_RETURN)) {
                this.returnFromCall();
                return true;
            }
            if (command.equals(Commands.COMMAND__END)) {
                this.endScript();
                return true;
            }
            // An unrecognised command throws, with the command and its argument in the message.
            throw new RuntimeException(ScriptRunner.decrypt("") + command + ScriptRunner.decrypt("") + payload);
        }
        return true;
    }

    /**
     * SET needs both a variable name and a value and skips silently when either is missing. IF
     * needs a named variable that is currently set and a GO label, and does nothing otherwise.
     */
    protected boolean executeInstruction(PooledString command, PooledHashMap params, CharBuilder output) {
        if (command.equals(Commands.COMMAND__SET)) {
            PooledString varName = (PooledString)params.get(Commands.COMMAND__SET__VARIABLE);
            if (varName == null) {
                return true;
            }
            PooledString varValue = (PooledString)params.get(Commands.COMMAND__SET__VALUE);
            if (varValue == null) {
                return true;
            }
            this.setVariable(varName, varValue);
            return true;
        }
        if (command.equals(Commands.COMMAND__IF)) {
            PooledString watchedValue = null;
            PooledString watchedName = (PooledString)params.get(Commands.COMMAND__IF__VARIABLE);
            if (watchedName != null) {
                watchedValue = (PooledString)this.variables.get(watchedName);
            }
            if (watchedValue == null) {
                return true;
            }
            PooledString targetLabel = (PooledString)params.get(Commands.COMMAND__IF__GO);
            if (targetLabel == null) {
                return true;
            }
            // EQUALS is checked first and, when present, FIT is never looked at.
            PooledString equalsValue = (PooledString)params.get(Commands.COMMAND__IF__EQUALS);
            if (equalsValue != null) {
                if (equalsValue.equals(watchedValue)) {
                    this.jumpToLabel(targetLabel);
                }
                return true;
            }
            // FIT jumps when the variable's length is at most the parsed limit: with the value
            // "hello", FIT 8 jumps and FIT 4 does not.
            PooledString fitValue = (PooledString)params.get(Commands.COMMAND__IF__FIT);
            if (fitValue != null) {
                int limit = PayloadUtil.parseInt(fitValue);
                if (watchedValue.length() <= limit) {
                    this.jumpToLabel(targetLabel);
                }
                return true;
            }
            return true;
        }
        throw new RuntimeException(ScriptRunner.decrypt("") + command + ScriptRunner.decrypt("") + params);
    }

    /**
     * Hook run after every counter change, from jumps, calls, returns and END alike.
     */
    protected void onStep() {
    }

    /**
     * The old pair is removed before the duplicated pair goes in, so the caller keeps ownership of
     * the strings it passed.
     */
    public void setVariable(PooledString varName, PooledString value) {
        this.variables.removePair(varName);
        this.variables.put(varName.duplicate(), value.duplicate());
    }

    public boolean hasVariable(PooledString varName) {
        return this.variables.containsKey(varName);
    }

    public void removeVariable(PooledString varName) {
        this.variables.removePair(varName);
    }

    /**
     * Returns the runner's own stored copy, or null when the variable is unset.
     */
    public PooledString getVariable(PooledString varName) {
        return (PooledString)this.variables.get(varName);
    }

    /**
     * Allocates the four collections that every other method uses; they exist only between reuse
     * and recycle.
     */
    public void reuse() {
        this.instructions = ObjectPairList.obtain();
        this.variables = PooledHashMap.obtain();
        this.labels = PooledHashMap.obtain();
        this.state = ObjectList.obtain();
    }

    /**
     * Clears the program and its contents before releasing the collections themselves.
     */
    public void recycle() {
        this.clear();
        this.instructions.delete();
        this.instructions = null;
        this.variables.delete();
        this.variables = null;
        this.labels.delete();
        this.labels = null;
        this.state.delete();
        this.state = null;
    }

    public abstract void delete();

    // XOR-decodes an obfuscated string literal
    private static String decrypt(String str) {
        char[] arr = str.toCharArray();
        for (int i = 0; i < arr.length; ++i) {
            switch (i % 5) {
                case 0: {
                    arr[i] = (char)(arr[i] ^ 19);
                    break;
                }
                case 1: {
                    arr[i] = (char)(arr[i] ^ 75);
                    break;
                }
                case 2: {
                    arr[i] = (char)(arr[i] ^ 23);
                    break;
                }
                case 3: {
                    arr[i] = (char)(arr[i] ^ 12);
                    break;
                }
                default: {
                    arr[i] = (char)(arr[i] ^ 112);
                }
            }
        }
        return new String(arr);
    }
}
