// Stand-in for the native chapter decryption library of the content provider, which is not
// available: no key opens a chapter, so decrypt always answers null ("no key worked").
package decrypt;

public class DecryptUtil {
    public static byte[] decrypt(long bookId, long chapterId, byte[] data, long userId, String key) {
        return null;
    }
}
