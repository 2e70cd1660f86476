/*
 * Parses a small script with AnimationLoader, loads it into a pooled runner and steps it until
 * step returns false. It collects the text written and the number of steps that returned true.
 * Each case puts both into one string, text/steps, so a change to what a command writes or how
 * many steps it takes fails the same assertion.
 */
package app.scene.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import app.scene.view.script.Program;
import neat.binding.AnimationLoader;
import neat.pool.CharBuilder;
import neat.pool.PooledString;
import neat.system.ManagedPool;

/// A script program read from a data tree runs in a ScriptRunner: "t" writes text, "go" jumps,
/// "call"/"callReturn" run a labelled part and come back, "set" and "get" use variables,
/// "if" jumps when a variable equals a value or fits a length, "end" stops the script.
public class ScriptRunnerTest {

	/// The runner as the game's scripts extend it: pooled, with nothing added.
	public static class Runner extends ScriptRunner {
		/**
		 * One pool for all Runner instances: obtain casts what it hands out, delete gives the
		 * runner back.
		 */
		private static ManagedPool pool = new ManagedPool(Runner.class);

		static Runner obtain() {
			return (Runner) pool.acquireInstance();
		}

		public void delete() {
			pool.releaseInstance(this);
		}
	}

	private static String run(String commands) {
		// Every script starts at label start with mood set to calm.
		String text = "[script = [class = " + Program.class.getName() + "] [label = \"start\"]\n"
				+ "  [variables = [mood = \"calm\"]]\n"
				+ "  [commands = " + commands + "]]";
		AnimationLoader loader = AnimationLoader.obtain();
		Program program = (Program) loader.lookup(PooledString.of(text), PooledString.of("script"));
		loader.delete();
		Runner runner = Runner.obtain();
		runner.load(program);
		assertEquals("start", runner.getEntryLabel().toString());
		CharBuilder output = CharBuilder.obtain();
		int steps = 0;
		// Counts every command run, labels included. In the fit case, if with 3 does not jump
		// because calm has 4 letters; if with 4 jumps; then label fits, get and t make 5. The
		// script stops by running past its last command.
		while (runner.step(output))
			steps++;
		// A finished runner stays finished.
		assertFalse(runner.step(output));
		String result = output.render();
		runner.delete();
		return result + "/" + steps;
	}

	@Test
	public void runsJumpsCallsSetsAndIfs() {
		String table = "[class = " + Table.class.getName() + "]";
		// go skips "x"; call runs "sub" and returns after the call
		assertEquals("abc/9", run("[t = \"a\"] [go = \"on\"] [t = \"x\"] [label = \"on\"]"
				+ " [call = \"sub\"] [t = \"c\"] [end = \".\"]"
				+ " [label = \"sub\"] [t = \"b\"] [callReturn = \".\"]"));
		// set replaces a variable; if/equals jumps only on a match; get writes the value
		assertEquals("glad!/7", run("[set = " + table + " [variable = \"mood\"] [value = \"glad\"]]"
				+ " [if = " + table + " [variable = \"mood\"] [equals = \"calm\"] [go = \"calm\"]]"
				+ " [if = " + table + " [variable = \"mood\"] [equals = \"glad\"] [go = \"glad\"]]"
				+ " [label = \"calm\"] [t = \"?\"] [end = \".\"]"
				+ " [label = \"glad\"] [get = \"mood\"] [t = \"!\"] [end = \".\"]"));
		// if/fit jumps when the value is no longer than the limit
		assertEquals("calm+/5", run("[if = " + table + " [variable = \"mood\"] [fit = \"3\"] [go = \"short\"]]"
				+ " [if = " + table + " [variable = \"mood\"] [fit = \"4\"] [go = \"fits\"]]"
				+ " [label = \"short\"] [t = \"-\"]"
				+ " [label = \"fits\"] [get = \"mood\"] [t = \"+\"]"));
	}
}
