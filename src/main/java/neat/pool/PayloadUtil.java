/*
 * Conversion helpers shared by the pooled text code. Many methods are aliases that forward to one
 * implementation, so changing the main method changes all of them. Parsers go through toString()
 * and trim(), so whitespace around the text is ignored. Writers build new pooled text from the
 * PooledString factory methods or a CharBuilder. The file and error helpers work with plain Java
 * strings and bytes instead.
 */
package neat.pool;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Static helpers between PooledString and values: numbers and text, resource names
 * joined with their prefixes, and the text of errors. Every PooledString returned
 * is new and must be deleted by the caller.
 */
public class PayloadUtil {

    //========================================================================================
    // Values from text.
    //========================================================================================

    public static int parseInt(PooledString text) {
        // Whitespace around the number is trimmed, so " 42 " gives 42; text that is not a decimal
        // int, such as "4.2" or "", throws NumberFormatException.
        return Integer.parseInt(text.toString().trim());
    }

    public static int toInt(PooledString text) { return parseInt(text); }

    public static int decodeInt(PooledString text) { return parseInt(text); }

    public static int parseWidth(PooledString text) { return parseInt(text); }

    public static long parseLong(PooledString text) {
        return Long.parseLong(text.toString().trim());
    }

    public static short parseShort(PooledString text) {
        return Short.parseShort(text.toString().trim());
    }

    public static byte parseByte(PooledString text) {
        return Byte.parseByte(text.toString().trim());
    }

    public static char parseChar(PooledString text) {
        // Unlike the other parsers this one does not trim, so " x" gives a space.
        return text.charAt(0);
    }

    public static float parseFloat(PooledString text) {
        return Float.parseFloat(text.toString().trim());
    }

    public static float toFloat(PooledString text) { return parseFloat(text); }

    public static double parseDouble(PooledString text) {
        return Double.parseDouble(text.toString().trim());
    }

    public static boolean parseBoolean(PooledString text) {
        // Only "true", in any letter case, gives true; every other text, including "yes" or "1",
        // gives false.
        return Boolean.valueOf(text.toString().trim()).booleanValue();
    }

    public static boolean toBoolean(PooledString text) { return parseBoolean(text); }

    //========================================================================================
    // Text from values.
    //========================================================================================

    public static PooledString ofBoolean(boolean value) { return PooledString.ofBoolean(value); }

    public static PooledString ofInt(int value) { return PooledString.ofInt(value); }

    public static PooledString ofLong(long value) { return PooledString.ofLong(value); }

    public static PooledString ofFloat(float value) { return PooledString.ofFloat(value); }

    public static PooledString ofDouble(double value) { return PooledString.ofDouble(value); }

    public static PooledString fromInt(int value) { return PooledString.ofInt(value); }

    public static PooledString encodeInt(int value) { return PooledString.ofInt(value); }

    public static PooledString format(int value) { return PooledString.ofInt(value); }

    public static PooledString intText(int value) { return PooledString.ofInt(value); }

    public static PooledString longText(long value) { return PooledString.ofLong(value); }

    public static PooledString shortText(short value) { return PooledString.ofInt(value); }

    public static PooledString byteText(byte value) { return PooledString.ofInt(value); }

    public static PooledString charText(char value) { return PooledString.ofChar(value); }

    public static PooledString floatText(float value) { return PooledString.ofFloat(value); }

    public static PooledString doubleText(double value) { return PooledString.ofDouble(value); }

    public static PooledString booleanText(boolean value) {
        return PooledString.of(String.valueOf(value));
    }

    /**
     * Returns the text of an integer; when grouped, the digits are set in groups of three.
     */
    public static PooledString fromInt(int value, boolean grouped) {
        PooledString digits = PooledString.ofInt(value);
        if (!grouped) {
            return digits;
        }
        CharBuilder builder = CharBuilder.obtain();
        int length = digits.length();
        // The sign is skipped so that no comma follows it. For -123456 the digits are "-123456",
        // and i = 1 meets (7 - 1) % 3 == 0 but fails i > start.
        int start = (value < 0) ? 1 : 0;
        for (int i = 0; i < length; i++) {
            // A comma goes before each digit that has a multiple of three digits after it. 1234567
            // has length 7, so commas land before i = 1 and i = 4, giving 1,234,567.
            if (i > start && (length - i) % 3 == 0) {
                builder.append(',');
            }
            builder.append(digits.charAt(i));
        }
        // The ungrouped digits are only an intermediate here and are deleted once they are copied
        // into the builder.
        digits.delete();
        return builder.asText();
    }

    /**
     * Returns a duration given in milliseconds as hours, minutes and seconds (h:mm:ss),
     * followed by the milliseconds (.mmm) when asked for.
     */
    public static PooledString formatDuration(int millis, boolean withMillis) {
        CharBuilder builder = CharBuilder.obtain();
        // Traced for 3723456 ms with withMillis set: seconds 3723, hours 1, minutes 62 % 60 = 2,
        // seconds 3 and millis 456 give 1:02:03.456. Hours are neither padded nor wrapped, so 100
        // hours print as 100.
        int seconds = millis / 1000;
        builder.append(seconds / 3600);
        builder.append(':');
        appendPadded(builder, (seconds / 60) % 60, 2);
        builder.append(':');
        appendPadded(builder, seconds % 60, 2);
        if (withMillis) {
            builder.append('.');
            appendPadded(builder, millis % 1000, 3);
        }
        return builder.asText();
    }

    private static void appendPadded(CharBuilder builder, int value, int width) {
        // Adds one zero for each power of ten, up to width - 1 of them, that the value falls
        // below. With width 3, 7 becomes 007 and 45 becomes 045, while 1234 is written unpadded.
        for (int limit = 10, i = 1; i < width; i++, limit *= 10) {
            if (value < limit) {
                builder.append('0');
            }
        }
        builder.append(value);
    }

    public static PooledString toLowerCase(PooledString text) {
        return text.toLowerCase();
    }

    /**
     * Returns a name that starts with '@' without that mark; the writer puts the
     * encoded name prefix in its place.
     */
    public static String encodeName(PooledString name) {
        // Drops the first character, whatever it is. The name must hold at least one character, or
        // substring throws StringIndexOutOfBoundsException. The result is a plain String, not
        // pooled.
        return name.toString().substring(1);
    }

    //========================================================================================
    // Resource names.
    //========================================================================================

    /**
     * Returns the name with the prefix put before it, or a copy of the name when
     * there is no prefix.
     */
    public static PooledString resolve(PooledString name, PooledString prefix) {
        // Without a prefix the name is duplicated rather than returned, so the caller always owns
        // and deletes a new string. The arguments come as name then prefix, but the result reads
        // prefix then name: bg.png with prefix img/ gives img/bg.png.
        if (prefix == null) {
            return name.duplicate();
        }
        return prefix.concat(name);
    }

    public static PooledString resolveKey(PooledString name, PooledString prefix) { return resolve(name, prefix); }

    public static PooledString combine(PooledString name, PooledString prefix) { return resolve(name, prefix); }

    public static PooledString join(PooledString name, PooledString prefix) { return resolve(name, prefix); }

    public static PooledString joinKeys(PooledString name, PooledString prefix) { return resolve(name, prefix); }

    public static PooledString expand(PooledString name, PooledString prefix) { return resolve(name, prefix); }

    /**
     * Returns the texts joined in the order given.
     */
    public static PooledString compose(PooledString first, PooledString second) {
        return first.concat(second);
    }

    public static PooledString compose(PooledString first, PooledString second, PooledString third) {
        // One builder joins all three texts, so no intermediate pooled string is created that
        // would need deleting.
        CharBuilder builder = CharBuilder.obtain();
        builder.append(first);
        builder.append(second);
        builder.append(third);
        return builder.asText();
    }

    //========================================================================================
    // Files and errors.
    //========================================================================================

    /**
     * Reads the whole file of the given name, or returns null if it cannot be read.
     */
    public static byte[] readBytes(PooledString name) {
        try {
            // The name is used as a file path. A missing or unreadable file turns into null, so
            // callers must check for it.
            return Files.readAllBytes(Paths.get(name.toString()));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the text to the file of the given name.
     */
    public static boolean writeEntry(String name, PooledString text) {
        return TextUtil.writeFile(name, text.toString());
    }

    /**
     * Returns the stack trace of an error as text.
     */
    public static String stackTrace(Throwable error) {
        StringWriter out = new StringWriter();
        PrintWriter writer = new PrintWriter(out);
        // The trace is printed into memory, and the flush below makes sure all of it is in the
        // StringWriter before it is read.
        error.printStackTrace(writer);
        writer.flush();
        return out.toString();
    }

    public static String stackTraceOf(Throwable error) { return stackTrace(error); }

    public static String describe(Throwable error) { return stackTrace(error); }
}
