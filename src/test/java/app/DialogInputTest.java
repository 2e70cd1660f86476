/*
 * Opens a program with one input line straight in the DialogStage's dialog box, activates it and
 * steps once. It then types key groups and reads the line's variables after each.
 */
package app;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/// A dialog's input field takes the keys its line allows (here small letters and space, 5 at
/// most) and drops the rest; Backspace deletes before the cursor and Enter sets the line's
/// enter variable. The typed text is the line's variable in the dialog's script.
public class DialogInputTest {

	@Test
	public void takesAllowedKeysBackspaceAndEnter() {
		DialogStage stage = new DialogStage();
		stage.dialogs.open(DialogStage.node(null, DialogStage.program(
				DialogStage.inputLine("name", "done", 5, true, false, false, true) + " [wait = \"-1\"]")));
		stage.dialogs.activate();
		stage.dialogs.step(1);
		assertTrue(stage.dialogs.isActive());
		assertEquals("", stage.variable("name"));

		stage.press(VK_H, VK_7, VK_I, VK_COMMA, VK_NUMPAD3);
		assertEquals("hi", stage.variable("name"));
		// Space is allowed. L would be the sixth character, past width 5, so it is dropped.
		stage.press(VK_SPACE, VK_J, VK_K, VK_L);
		assertEquals("hi jk", stage.variable("name"));
		stage.press(VK_BACK_SPACE);
		assertEquals("hi j", stage.variable("name"));
		// done stays null until Enter.
		assertNull(stage.variable("done"));
		stage.press(VK_ENTER);
		assertEquals("true", stage.variable("done"));
		assertEquals("hi j", stage.variable("name"));
	}
}
