/*
 * Builds the options dialog by hand on a DialogStage, with a session whose model starts empty. It
 * types a code, then steps the dialog box and the options in turn. The dialog program has two
 * labelled tails that each set result, so result shows which label the options sent it to.
 */
package app;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import app.applet.GameSession;
import app.applet.data.ConfigDescriptor;
import app.applet.data.Model;
import app.blast.data.Toolbar;
import neat.pool.PooledString;
import neat.pool.binding.Vector;

/// The options dialog's code entry (ModeSwitchView, third mode): the code typed into its input
/// field goes to GameSession.assignBuffers, which checks it with KeyValidator. A wrong code is
/// refused: the dialog goes to its refusal label and the session keeps no code.
public class CodeEntryTest {

	@Test
	public void wrongCodeIsRefused() {
		DialogStage stage = new DialogStage();
		ConfigDescriptor config = (ConfigDescriptor) ConfigDescriptor.newShadow();
		config.handle = PooledString.of("session");
		config.defaultModel = DialogStage.node(null, Model.newShadow());
		// The session is kept so the last assertion can read its model.
		GameSession session = (GameSession) stage.view.spawn(config);

		// The opening of a set command on result. Each use closes it with a quoted value and two
		// brackets, e.g. set + "\"refused\"]]".
		String set = "[set = " + DialogStage.TABLE + " [variable = \"result\"] [value = ";
		Toolbar options = Toolbar.obtain();
		options.handle = PooledString.of("options");
		options.headerC = DialogStage.node((Vector) Vector.newShadow(), null, DialogStage.program(
				DialogStage.inputLine("code", "check", 12, false, true, true, false) + " [wait = \"-1\"]"
				+ " [label = \"refused\"] " + set + "\"refused\"]] [wait = \"-1\"]"
				+ " [label = \"accepted\"] " + set + "\"accepted\"]] [wait = \"-1\"]"));
		// cell07 and cell24 match the input line's variable and enter variable; cell18 and cell19
		// match the two labels in the program.
		options.cell06 = PooledString.of("name");
		options.cell07 = PooledString.of("code");
		options.cell24 = PooledString.of("check");
		options.cell18 = PooledString.of("refused");
		options.cell19 = PooledString.of("accepted");
		ModeSwitchView modes = (ModeSwitchView) stage.view.spawn(options);
		modes.enable();
		// MODE_THIRD picks headerC's program. The dialog box is stepped once after start and
		// before any key is typed.
		modes.setMode(ModeSwitchView.MODE_THIRD);
		modes.start();
		stage.dialogs.step(1);

		// Small letters are off in this line (big letters and digits on), and the letter key codes
		// come out as capitals. The eight keys give ABCD1234, and Enter sets check to true.
		stage.press(VK_A, VK_B, VK_C, VK_D, VK_1, VK_2, VK_3, VK_4, VK_ENTER);
		assertEquals("ABCD1234", stage.variable("code"));
		assertEquals("true", stage.variable("check"));
		// Only after the options are stepped does the dialog step reach the refusal label, which
		// sets result; check is back to false.
		modes.step(1);
		stage.dialogs.step(1);
		assertEquals("refused", stage.variable("result"));
		assertEquals("false", stage.variable("check"));
		assertNull(session.getModel().buffer);
	}
}
