/*
 * Keeps a password encrypted under an AES key in the Android keystore that can only be used after
 * fingerprint authentication, and drives the fingerprint prompt that unlocks that key. A caller
 * first prepares an encrypt or decrypt cipher with initCryptoObject, then calls startIdentify to
 * authenticate with it. On success the listener receives the unlocked cipher, which goes to
 * savePassword or readDecryptedPassword. The CBC initialization vector from encryption is saved in
 * preferences and read back to build the decrypt cipher, so decryption depends on an earlier
 * encryption. This object is its own authentication callback and forwards results to the listener
 * of the latest attempt.
 */
package velnedex.corp.sportsbook.client;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.login.base.FingerprintIdentifier;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiresApi(Build.VERSION_CODES.M)
public class FingerprintIdentifierImpl extends FingerprintManagerCompat.AuthenticationCallback implements FingerprintIdentifier {
    private static final String PREFS_NAME = "fingerprint_prefs";
    private static final String PREFS_PASSWORD = "pass_password";
    private static final String PREFS_IV = "pass_iv";

    private static final String KEY_NAME = "sportsbook_fingerprint_key";
    private static final Logger sLogger = LoggerFactory.getLogger("FingerprintIdentifier");

    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final KeyguardManager mKeyguardManager;
    private final FingerprintManagerCompat mFingerprintManager;

    /**
     * Set once in the constructor: the API level, the keystore objects and the fingerprint
     * hardware must all be available.
     */
    private boolean isEnabled;

    /**
     * Filled by initKey in the constructor and reused by every key and cipher operation below.
     */
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;

    /**
     * Prepared by initCryptoObject and handed to authenticate by startIdentify; each stays null
     * until its setup succeeds.
     */
    private FingerprintManagerCompat.CryptoObject mEncryptCryptoObject;
    private FingerprintManagerCompat.CryptoObject mDecryptCryptoObject;
    /**
     * One signal per attempt; stopIdentify cancels it and drops the reference.
     */
    private CancellationSignal mCancellationSignal;

    private Listener mCurrentCallback;
    /**
     * Set by stopIdentify so that the error callback caused by its own cancellation is not
     * forwarded to the listener.
     */
    private boolean mSelfCancelled;

    FingerprintIdentifierImpl(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        mFingerprintManager = FingerprintManagerCompat.from(mContext);
        // Short-circuit order: initKey runs only on API 23 or later, and the hardware is checked
        // only once the keystore objects were obtained.
        isEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && initKey()
                && FingerprintManagerCompat.from(mContext).isHardwareDetected();
    }

    /**
     * Obtains the keystore and an AES key generator backed by it; returns false on any failure,
     * which leaves isEnabled false.
     */
    private boolean initKey() {
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            return false;
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            return false;
        }
        return true;
    }

    private boolean createKey() {
        // Generate the key
        try {
            mKeyStore.load(null);

            // The key encrypts and decrypts in CBC mode with PKCS7 padding and needs user
            // authentication before each use, which ties the cipher to a successful fingerprint
            // scan.
            mKeyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());

            // Generating under the same alias replaces any earlier key, so ciphertext made with
            // the previous key no longer decrypts.
            mKeyGenerator.generateKey();
            return true;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException | IOException e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            return false;
        }
    }

    private Cipher initEncryptCipher() {
        sLogger.debug("initEncryptCipher()");
        // A fresh key is generated on every encrypt setup; decrypt setup never creates one and
        // uses whatever key the last encrypt setup left.
        createKey();
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(
                    "AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            return null;
        }

        try {
            mKeyStore.load(null);

            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            // Initializing without an IV lets the provider pick a random one, and it is saved
            // right away so initDecryptCipher can rebuild matching cipher state.
            cipher.init(Cipher.ENCRYPT_MODE, key);

            String iv = Base64.encodeToString(cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV(), Base64.DEFAULT);
            mSharedPreferences.edit().putString(PREFS_IV, iv).apply();
            return cipher;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | InvalidParameterSpecException e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            return null;
        }
    }

    private Cipher initDecryptCipher() {
        sLogger.debug("initDecryptCipher()");
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(
                    "AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            return null;
        }

        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);

            // This IV must be the one written during encryption; combined with the current key
            // under KEY_NAME it restores the decrypt state.
            String ivString = mSharedPreferences.getString(PREFS_IV, "");
            byte[] iv = Base64.decode(ivString, Base64.DEFAULT);

            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | InvalidAlgorithmParameterException e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            return null;
        }
    }

    @Override
    public void initCryptoObject(boolean isEncrypt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isEncrypt) {
                // A failed setup keeps the previous crypto object for that direction, if there is
                // one.
                Cipher cipher = initEncryptCipher();
                if (cipher != null) {
                    mEncryptCryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                }
            } else {
                Cipher cipher = initDecryptCipher();
                if (cipher != null) {
                    mDecryptCryptoObject = new FingerprintManagerCompat.CryptoObject(cipher);
                }
            }
        }
    }

    @Override
    public boolean hasCryptoObject(boolean isEncrypt) {
        // Lets callers confirm the setup worked before calling startIdentify.
        return isEncrypt ? mEncryptCryptoObject != null : mDecryptCryptoObject != null;
    }

    @Override
    public boolean isEnabled() {
        // Needs both the brand feature flag and the device checks made in the constructor.
        return CoreConfig.getInstance().getConfig().getFeatureConfig().isFingerprintEnabled() && isEnabled;
    }

    @Override
    public boolean hasEnrolledFingerprint() {

        // Checked in order: permission, then a secure lock screen, then enrolled fingerprints; any
        // failure, including an exception from the last query, yields false.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        if (!mKeyguardManager.isKeyguardSecure()) {
            return false;
        }

        try {
            return FingerprintManagerCompat.from(mContext).hasEnrolledFingerprints();
        } catch (Exception e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            return false;
        }
    }

    @Override
    public void startIdentify(Listener callback, boolean isEncrypt) {
        sLogger.debug("startIdentify() encrypt: " + isEncrypt);
        mCurrentCallback = callback;
        // A new signal and a cleared self-cancel flag per attempt let errors from this attempt
        // reach the listener. If no crypto object exists for the chosen direction, null is passed
        // and a success delivers a null cipher.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        mFingerprintManager.authenticate(isEncrypt ? mEncryptCryptoObject : mDecryptCryptoObject, 0, mCancellationSignal, this, null);
    }

    @Override
    public void stopIdentify() {
        sLogger.debug("stopIdentify()");
        if (mCancellationSignal != null) {
            // The flag is set before cancelling, because cancellation triggers
            // onAuthenticationError, which checks it.
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void openFingerprintSettings() {
        Intent intent;
        // API 28 and later open fingerprint enrolment directly; older versions fall back to the
        // general security settings.
        if (Build.VERSION.SDK_INT >= 28) {
            intent = new Intent(Settings.ACTION_FINGERPRINT_ENROLL);
        } else {
            intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
        }
        // Required to start an activity from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Skips the launch when no activity handles the intent, since startActivity would throw.
        if (intent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(intent);
        }
    }

    @Override
    public void savePassword(Cipher cipher, String password) {
        // The cipher must be the encrypt cipher unlocked by a successful scan; a failed encryption
        // yields null, and null is what gets stored.
        String savePass = tryEncrypt(cipher, password);
        mSharedPreferences.edit().putString(PREFS_PASSWORD, savePass).apply();
    }

    @Override
    public String readEncryptedPassword() {
        // Base64 ciphertext, or null when nothing is stored; lets a caller check for a saved
        // password without authenticating.
        return mSharedPreferences.getString(PREFS_PASSWORD, null);
    }

    @Override
    public String readDecryptedPassword(Cipher cipher) {
        String encrypted = readEncryptedPassword();
        // Null when nothing is stored or when decryption fails, for example after a newer key
        // replaced the one used to encrypt.
        return encrypted == null ? null : tryDecrypt(cipher, encrypted);
    }

    @Override
    public void clearPassword() {
        // Writing null removes the entry, so readEncryptedPassword returns null afterwards.
        mSharedPreferences.edit().putString(PREFS_PASSWORD, null).apply();
    }

    private String tryEncrypt(Cipher cipher, String pass) {
        String result = null;
        try {
            byte[] input = pass.getBytes();
            byte[] encrypted = cipher.doFinal(input);

            // The IV is saved again from the cipher actually used, so it matches this ciphertext
            // even if initEncryptCipher ran again after this cipher was made.
            String iv = Base64.encodeToString(cipher.getParameters().getParameterSpec(IvParameterSpec.class).getIV(), Base64.DEFAULT);
            mSharedPreferences.edit().putString(PREFS_IV, iv).apply();

            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidParameterSpecException e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    private String tryDecrypt(Cipher cipher, String input) {
        String result = null;
        try {
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
            // Bytes are decoded with the platform default charset, matching getBytes in
            // tryEncrypt.
            result = new String(decryptedBytes);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            sLogger.error(e.getClass() + " " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        super.onAuthenticationError(errMsgId, errString);
        sLogger.debug("onAuthenticationError() " + errString);
        // Errors caused by stopIdentify are dropped; all others reach the listener with their
        // platform code.
        if(!mSelfCancelled){
            mCurrentCallback.onFingerprintAuthenticationError(errMsgId);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        super.onAuthenticationHelp(helpMsgId, helpString);
        sLogger.debug("onAuthenticationHelp() " + helpString);
        // Help messages do not end the attempt; they are only forwarded.
        mCurrentCallback.onFingerprintAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        super.onAuthenticationSucceeded(result);
        sLogger.debug("onAuthenticationSucceeded()");
        // Hands back the cipher that the scan has just unlocked, or null when authentication ran
        // without a crypto object.
        mCurrentCallback.onFingerprintAuthenticationSuccess(result.getCryptoObject() == null ? null : result.getCryptoObject().getCipher());
    }

    @Override
    public void onAuthenticationFailed() {
        super.onAuthenticationFailed();
        sLogger.debug("onAuthenticationFailed()");
        // A non-matching finger does not end the attempt; the listener is told and scanning
        // continues.
        mCurrentCallback.onFingerprintAuthenticationFailed();
    }
}
