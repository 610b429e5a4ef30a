/*
 * Stand-in for LockPatternUtils of haibison's android-lockpattern (haibison.android.lockpattern),
 * which Maven Central does not serve. Only what the app calls: the form a pattern is stored in.
 */
package haibison.android.lockpattern.widget;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public final class LockPatternUtils {

    private LockPatternUtils() {
    }

    /**
     * The SHA-1 of the pattern's cells, each as one byte (row * 3 + column), in 40 lowercase hex
     * digits.
     */
    public static String patternToSha1(List<LockPatternView.Cell> pattern) {
        byte[] cells = new byte[pattern.size()];
        for (int i = 0; i < cells.length; i++) {
            LockPatternView.Cell cell = pattern.get(i);
            cells[i] = (byte) (cell.row * 3 + cell.column);
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(cells);
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
