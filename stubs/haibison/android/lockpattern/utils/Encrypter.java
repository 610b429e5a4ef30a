/*
 * Stand-in for Encrypter of haibison's android-lockpattern (haibison.android.lockpattern), which
 * Maven Central does not serve. The app loads an implementation by the class name in
 * AlpSettings.Security and compares a drawn pattern with the one it decrypts.
 */
package haibison.android.lockpattern.utils;

import java.util.List;

import haibison.android.lockpattern.widget.LockPatternView;

public interface Encrypter {

    /** The pattern this encrypter holds. */
    List<LockPatternView.Cell> decrypt();
}
