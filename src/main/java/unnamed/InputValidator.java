/*
 * Validates phone-number input with regular expressions.
 */
package unnamed;

import java.util.regex.Pattern;

public class InputValidator {

    /**
     * A mainland mobile number: 11 digits starting with 1.
     */
    public static boolean isMobileNumber(CharSequence input) {
        // For example "12345678901" passes; "1234567890" (10 digits) or "22345678901" (leading 2)
        // fails.
        return matches("^1\\d{10}$", input);
    }

    public static boolean isValidPhone(CharSequence input) {
        return isMobileNumber(input);
    }

    /**
     * True when the whole non-empty input matches the regex.
     */
    public static boolean matches(String regex, CharSequence input) {
        // Null or empty input is false before the regex runs; Pattern.matches compiles the regex
        // on every call and requires the whole input to match.
        return input != null && input.length() > 0 && Pattern.matches(regex, input);
    }
}
