/*
 * Marker interface requiring ObjectInputValidation's validateObject for checking deserialized
 * objects.
 */
package neat.system;

import java.io.ObjectInputValidation;

public interface Validatable extends ObjectInputValidation {
}
