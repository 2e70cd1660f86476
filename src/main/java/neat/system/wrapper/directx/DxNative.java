/*
 * Base for the native-backed wrappers, holding a native pointer field and a static flag; its
 * static initializer loads a native library, named by a masked string, once before any native
 * method here or in a subclass runs.
 */
package neat.system.wrapper.directx;

public class DxNative
{
    public long nativePointer;
    public static int nativeFlag;

    static
    {
        System.loadLibrary(decodeLibraryName(""));
    }

    // XOR-decodes the string with a repeating five-value key
    private static String decodeLibraryName(String encodedString)
    {
        int arrayLength;
        int i = 0;
        char chars[] = encodedString.toCharArray();
        arrayLength = chars.length;
        while (i < arrayLength)
        {
            int mask = 0;
            // The index modulo 5 picks the mask, so index 7 falls to case 2 and is XORed with
            // 0x2C.
            switch (i % 5)
            {
                case 0:
                    mask = 0x1F;
                    break;
                case 1:
                    mask = 0x7D;
                    break;
                case 2:
                    mask = 0x2C;
                    break;
                case 3:
                    mask = 0x2F;
                    break;
                default:
                    mask = 0x7F;
                    break;
            }
            chars[i] ^= mask;
            ++i;
        }
        return new String(chars);
    }
}
