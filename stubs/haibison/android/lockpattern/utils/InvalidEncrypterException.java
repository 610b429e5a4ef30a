/*
 * Stand-in for InvalidEncrypterException of haibison's android-lockpattern
 * (haibison.android.lockpattern), which Maven Central does not serve: thrown when the Encrypter
 * class named in the settings cannot be loaded.
 */
package haibison.android.lockpattern.utils;

public class InvalidEncrypterException extends RuntimeException {
}
