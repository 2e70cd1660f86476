/*
 * Checks that KeyValidator.isValid refuses two made-up strings, each paired with its own number.
 */
package neat.pool;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

public class KeyValidatorTest {

	@Test
	public void refusesKeysThatWereNotIssued() {
		assertFalse(KeyValidator.isValid("AAAAAAAAAA", 7));
		assertFalse(KeyValidator.isValid("not a key!", 1));
	}
}
