/*
 * Contract for fingerprint login built on javax.crypto Cipher objects: a password is saved through
 * a Cipher and later read back with one, and each identification reports its outcome to a
 * Listener. A forLogin flag is passed to startIdentify, hasCryptoObject and initCryptoObject.
 */
package velnedex.corp.sportsbook.core.login.base;

import javax.annotation.Nullable;
import javax.crypto.Cipher;

public interface FingerprintIdentifier  {

    interface Listener {

        void onFingerprintAuthenticationError(int errMsgId);

        void onFingerprintAuthenticationHelp(int helpMsgId, CharSequence helpString);

        void onFingerprintAuthenticationFailed();

        /**
         * The cipher may be null, so an implementation must check it before passing it to
         * readDecryptedPassword.
         */
        void onFingerprintAuthenticationSuccess(@Nullable Cipher cipher);
    }

    boolean isEnabled();

    boolean hasEnrolledFingerprint();

    void savePassword(Cipher cipher, String password);

    void openFingerprintSettings();

    void startIdentify(Listener listener, boolean forLogin);

    void stopIdentify();

    void clearPassword();

    boolean hasCryptoObject(boolean forLogin);

    @Nullable
    String readEncryptedPassword();

    @Nullable
    String readDecryptedPassword(Cipher cipher);

    void initCryptoObject(boolean forLogin);
}
