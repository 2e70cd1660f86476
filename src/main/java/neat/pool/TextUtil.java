package neat.pool;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * <code>TextUtil</code> is a set of miscellaneous static functions to manipulate instances of the
 * <code>java.lang.String</code> and <code>java.lang.StringBuffer</code> classes.
 */
public class TextUtil {

    //========================================================================================
    // File functions.
    //========================================================================================

    /**
     * Read in a file as a string.
     * @param filename is the name of the file to read.
     * @return a string containing the contents of the file, or <code>null</code> if the file
     *         could not be opened.
     */
    public static String readFile(String filename) {
        if (filename == null) {
            return (null);
        }
        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(filename));
        } catch (FileNotFoundException exception) {
            exception.printStackTrace();
            return (null);
        }
        StringBuffer buffer = new StringBuffer();
        try {
            char[] block = new char[1000];
            int count;
            while (true) {
                count = reader.read(block, 0, block.length);
                if (count <= 0) {
                    reader.close();
                    break;
                } else {
                    buffer.append(block, 0, count);
                }
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return (buffer.toString());
    }

    /**
     * Write a file with a string.
     * @param filename is the name of the file to write.
     * @param content is the string to write.
     * @return <code>true</code> iff file was successfully written.
     */
    public static boolean writeFile(String filename, String content) {
        if (filename == null) {
            return (false);
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(filename));
            writer.write(content);
            writer.flush();
            writer.close();
            return (true);
        } catch (IOException exception) {
            exception.printStackTrace();
            return (false);
        }
    }

    //========================================================================================
    // String functions.
    //========================================================================================

    /**
     * Trim whitespace from both ends.
     */
    public static String trim(final String s) {
        if (s == null) {
            return (null);
        }
        final int length = s.length();
        int start = 0;
        while (start < length && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        int end = length-1;
        while (end > start && Character.isWhitespace(s.charAt(end))) {
            end--;
        }
        end++;
        if (start == 0 && end == length) {
            return (s);
        } else if (start == end) {
            return ("");
        } else {
            return (s.substring(start, end));
        }
    }

    /**
     * Return a string where all characters are in lowercase.
     * @param string is the <code>String</code> to convert to lowercase
     * @return the converted string
     */
    public static String toLowerCase(String string) {
        StringBuffer buffer = new StringBuffer();
        int length = string.length();
        for (int i = 0; i < length; i++) {
            buffer.append(Character.toLowerCase(string.charAt(i)));
        }
        return (buffer.toString());
    }

    /**
     * Return a string where all characters are in uppercase.
     * @param text is the <code>String</code> to convert to uppercase
     * @return the converted string
     */
    public static String toUpperCase(String text) {
        if (text == null) {
            return (null);
        }
        StringBuffer buffer = new StringBuffer();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            buffer.append(Character.toUpperCase(text.charAt(i)));
        }
        return (buffer.toString());
    }

    /**
     * Determine if the string consists only of alphanumeric characters and spaces.
     * @param string is the <code>String</code> to check.
     * @return <code>true</code> iff all characters in the string are spaces or pass the <code>
     *         Character.isLetterOrDigit</code> test.
     */
    public static boolean isAlphanumericSpace(String string) {
        if (string == null) {
            return (false);
        }
        int length = string.length();
        for (int i = 0; i < length; i++) {
            char ch = string.charAt(i);
            if (!Character.isLetterOrDigit(ch) && ch != ' ') {
                return (false);
            }
        }
        return (true);
    }

    /**
     * Determine if the string consists only of alphanumeric characters.
     * @param string is the <code>String</code> to check.
     * @return <code>true</code> iff all characetrs in the string pass the <code>
     *         Character.isLetterOrDigit</code> test.
     */
    public static boolean isAlphanumeric(String string) {
        if (string == null) {
            return (false);
        }
        int length = string.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isLetterOrDigit(string.charAt(i))) {
                return (false);
            }
        }
        return (true);
    }

    /**
     * Determine if the string consists only of digits.
     * @param string is the <code>String</code> to check.
     * @return <code>true</code> iff all characters in the string pass the <code>
     *         Character.isDigit</code> test.
     */
    public static boolean isDigits(String string) {
        if (string == null) {
            return (false);
        }
        int length = string.length();
        for (int i = 0; i < length; i++) {
            if (!Character.isDigit(string.charAt(i))) {
                return (false);
            }
        }
        return (true);
    }

    /**
     * Return <code>true</code>.
     * @param string is ignored.
     */
    public static boolean alwaysTrue(String string) {
        return (true);
    }

    //========================================================================================
    // Functions to convert between string and byte arrays.
    //========================================================================================

    /**
     * Convert a byte array to a hex String. The conversion results in a string two characters long
     * for each byte in the byte array.
     * @param bytes is the byte array to convert.
     * @return the byte array as a hex String.
     */
    public static String toHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            byte n = (byte)((bytes[i]>>4)&0x000F);
            if (n < 10) {
                buffer.append((char)('0'+n));
            } else {
                buffer.append((char)('A'+(n-10)));
            }
            n = (byte)(bytes[i]&0x000F);
            if (n < 10) {
                buffer.append((char)('0'+n));
            } else {
                buffer.append((char)('A'+(n-10)));
            }
        }
        if (buffer.length() == 0) {
            return ("");
        } else {
            return (buffer.toString());
        }
    }

    /**
     * Convert a String to a byte array. The String must be valid hex, that is, consist only of
     * hex digits, and must be an even number of characters long.
     */
    public static byte[] fromHex(String string) {
        if (string.equals("")) {
            return (new byte[0]);
        }
        int length = string.length();
        if (length == 0 || ((length&1) != 0)) {
            return (null);
        }
        byte[] bytes = new byte[length/2];
        for (int i = 0; i < bytes.length; i++) {
            char a, b;
            char ch = string.charAt(i*2);
            if (ch < '0' || ch > '9') {
                if (ch >= 'A' && ch <= 'F') {
                    a = (char)((ch-'A')+10);
                } else {
                    return (null);
                }
            } else {
                a = (char)(ch-'0');
            }
            ch = string.charAt((i*2)+1);
            if (ch < '0' || ch > '9') {
                if (ch >= 'A' && ch <= 'F') {
                    b = (char)((ch-'A')+10);
                } else {
                    return (null);
                }
            } else {
                b = (char)(ch-'0');
            }
            bytes[i] = (byte)((a<<4)+b);
        }
        return (bytes);
    }

    /**
     * Convert a byte array to a base 64 string. This method does not do full
     * <code>BASE64</code> encoding. Instead all six-bit values from 0 to 63 are converted to
     * characters from '0' to '9', 'a' to 'z', 'A' to 'Z', '@' and '_'. This base 64 string can be
     * converted back to a <code>byte[]</code> using <code>TextUtil.fromBase64</code>.
     */
    public static String toBase64(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i += 3) {
            int four;
            byte a = bytes[i];
            byte b = (i+1 < bytes.length)? bytes[i+1] : 0;
            byte c = (i+2 < bytes.length)? bytes[i+2] : 0;
            int n = bytes.length-i+1;
            if (n > 4) {
                n = 4;
            }
            for (int j = 0; j < n; j++) {
                switch (j) {
                    case 0: four = (a&0x003F); break;
                    case 1: four = ((a>>>6)&0x0003)|((b&0x000F)<<2); break;
                    case 2: four = ((b>>>4)&0x000F)|((c&0x0003)<<4); break;
                    case 3: four = ((c>>>2)&0x003F); break;
                    default: throw new RuntimeException(TextUtil.decodeString("")+j+TextUtil.decodeString("")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (four < 10) {
                    buffer.append((char)('0'+four));
                } else if (four < 36) {
                    buffer.append((char)('a'+(four-10)));
                } else if (four == 62) {
                    buffer.append('@');
                } else if (four == 63) {
                    buffer.append('_');
                } else {
                    buffer.append((char)('A'+(four-10-26)));
                }
            }
        }
        if (buffer.length() == 0) {
            return ("");
        } else {
            return (buffer.toString());
        }
    }

    /**
     * Convert a base 64 string produced by <code>TextUtil.toBase64</code> back to a byte array.
     */
    public static byte[] fromBase64(String bytes) {
        if (bytes.equals("")) {
            return (new byte[0]);
        }
        int length = bytes.length();
        if (length == 0) {
            return (null);
        }
        byte[] result = new byte[(length/4)*3];
        int remainder = length%4;
        if (remainder > 0) {
            result = new byte[result.length+remainder-1];
        }
        int resultOffset = 0;
        int offset = 0;
        int a = 0, b = 0, c = 0, d = 0;
        while (offset < length) {
            int n = length-offset;
            if (n > 4) {
                n = 4;
            }
            for (int j = 0; j < n; j++) {
                char ch = bytes.charAt(offset+j);
                if (ch >= '0' && ch <= '9') {
                    d = ch-'0';
                } else if (ch >= 'a' && ch <= 'z') {
                    d = 10+(ch-'a');
                } else if (ch >= 'A' && ch <= 'Z') {
                    d = 10+26+(ch-'A');
                } else if (ch == '@') {
                    d = 62;
                } else if (ch == '_') {
                    d = 63;
                } else {
                    throw new RuntimeException(TextUtil.decodeString("")+ch+TextUtil.decodeString("")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                switch (j) {
                    case 0: a = d; d = 0; break;
                    case 1: b = d; d = a|((b&0x0003)<<6); break;
                    case 2: c = d; d = ((b>>2)&0x0F)|((c&0x000F)<<4); break;
                    case 3: d = ((c>>4)&0x0003)|((d&0x003F)<<2); break;
                    default: throw new RuntimeException(TextUtil.decodeString("")+j+TextUtil.decodeString("")); //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (j > 0) {
                    result[resultOffset++] = (byte)d;
                }
            }
            offset += n;
        }
        return (result);
    }

    /**
     * Retrieve the field at the specified index in a Coma Separated Value string. The
     * field may be surrounded by double quotes; if it is, they are removed. Leading and trailing
     * whitespace is removed. If the field at the index is empty, then
     * <code>null</code> is returned.
     */
    public static String getCsvField(String string, int index) {
        if (index < 0) {
            return (null);
        }
        int start = 0, end, count = index;
        while (true) {
            end = string.indexOf(',', start);
            if (end < 0) {
                if (count > 0) {
                    return (null);
                } else {
                    end = string.length();
                    break;
                }
            } else if (count == 0) {
                break;
            } else {
                count--;
                start = end+1;
                if (start >= string.length()) {
                    return (null);
                }
            }
        }
        if (start == end) {
            return (null);
        }
        String field = trim(string.substring(start, end));
        int length = field.length();
        if (length > 1 && field.charAt(0) == '"' && field.charAt(length-1) == '"') {
            field = field.substring(1, length-1);
            length = field.length();
        }
        return ((length == 0)? null : field);
    }

    // Decodes an obfuscated string constant by XOR with a five-character key.
    private static String decodeString(String name)  {
        char[] buffer = name.toCharArray();
        int offset = 0;
        while (offset < buffer.length) {
            char key;
            switch (offset % 5) {
                case 0: key = 'e'; break;
                case 1: key = '9'; break;
                case 2: key = '\u001D'; break;
                case 3: key = 'r'; break;
                default: key = '7';
            }
            buffer[offset] ^= key;
            offset++;
        }
        return (new String(buffer));
    }
}
