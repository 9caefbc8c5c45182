/*
 * Stores one password for automatic sign-in, RSA-encrypted with a key pair kept in the Android
 * keystore under a single alias. When the session expires, it replays that password together with
 * the last saved username. The constructor derives the enabled flag from what is already stored
 * and registers a listener on the shared authorization object. savePassword and clearPassword keep
 * that flag in step with the preferences. encrypt creates the key pair the first time it finds no
 * entry under the alias, and decrypt can only succeed after that.
 */
package velnedex.corp.sportsbook.client;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import velnedex.corp.sportsbook.core.ClientContext;
import velnedex.corp.sportsbook.core.Strings;
import velnedex.corp.sportsbook.core.brand.CoreConfig;
import velnedex.corp.sportsbook.core.login.Authorization;
import velnedex.corp.sportsbook.core.login.base.AuthorizationInputData;
import velnedex.corp.sportsbook.core.login.base.AutoLogin;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

public class AutoLoginImpl implements AutoLogin {
    private static final String PREFS_NAME = "auto_login_prefs";
    private static final String PREFS_PASSWORD = "auto_login_token";

    /**
     * Keystore alias used by encrypt, decrypt and createNewKeyPair; the pair generated under it is
     * the one decrypt later looks up.
     */
    private static final String KEY = "AutoLogin";

    /**
     * RSA in ECB mode with PKCS#1 v1.5 padding; encrypt and decrypt must use the same
     * transformation for stored values to round-trip.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String TRANSFORMATION_RSA = "RSA/ECB/PKCS1Padding";

    private final Context mContext;
    private final SharedPreferences mSharedPreferences;
    private final Handler mHandler;

    /**
     * Local half of isEnabled(): set at construction from the stored values, then updated by
     * savePassword according to whether the value written is non-null.
     */
    private boolean isEnabled;

    private Authorization.Listener mAuthorizationListener = new Authorization.SimpleListener() {
        @Override
        public void onLogout() {
            super.onLogout();
        }

        @Override
        public void onSessionExpired() {
            super.onSessionExpired();
            // Posted to the main-thread handler rather than called inline, so the login starts
            // after this callback returns; the boolean result is dropped.
            mHandler.post(AutoLoginImpl.this::tryAutoLogin);
        }
    };

    AutoLoginImpl(Context context) {
        mContext = context;
        mSharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        mHandler = new Handler(Looper.getMainLooper());

        String lastUsername = ClientContext.getInstance().getLocalStorage().readLastUsername();
        // Both values must be non-empty; a stored password with no remembered username, for
        // example, leaves auto-login disabled until savePassword runs.
        isEnabled = !Strings.isNullOrEmpty(readPassword()) && !Strings.isNullOrEmpty(lastUsername);

        ClientContext.getInstance().getAuthorization().addListener(mAuthorizationListener);
    }

    @Override
    public boolean tryAutoLogin() {
        String username = ClientContext.getInstance().getLocalStorage().readLastUsername();
        String password = readPassword();

        // Returns false without touching the authorization layer when either value is null or
        // empty; true only means a login request was issued, not that it succeeded.
        if (Strings.isNullOrEmpty(password) || Strings.isNullOrEmpty(username)) {
            return false;
        }

        AuthorizationInputData data = new AuthorizationInputData();
        data.setUsername(username);
        // The decrypted password is passed as a storable password, and the login runs in AUTOLOGIN
        // mode.
        data.setStorablePassword(password);
        data.setRememberUsernameChecked(ClientContext.getInstance().getLocalStorage().rememberUsername());

        ClientContext.getInstance()
                .getAuthorization()
                .loginWithStorablePassword(Authorization.Mode.AUTOLOGIN, data);

        return true;
    }

    @Override
    public boolean isEnabled() {
        // Both the brand feature flag and the local flag must be true.
        return CoreConfig.getInstance().getConfig().getFeatureConfig().isAutologinEnabled() && isEnabled;
    }

    @Override
    public void clearPassword() {
        // encrypt gets a null input, reading its bytes throws inside the try, and it returns null;
        // null is then written and isEnabled becomes false.
        savePassword(null);
    }

    @Override
    public void savePassword(@Nullable String password) {
        String encryptedPass = encrypt(mContext, KEY, password);
        if (encryptedPass != null) {
            password = encryptedPass;
        }
        mSharedPreferences.edit().putString(PREFS_PASSWORD, password).apply();
        // A null password disables auto-login; any non-null value enables it.
        isEnabled = password != null;
    }

    private String readPassword() {
        // The stored value is Base64 RSA ciphertext; a null read means nothing was saved, and
        // readPassword returns null.
        String encrypted = mSharedPreferences.getString(PREFS_PASSWORD, null);
        if (encrypted != null) {
            String decrypted = decrypt(KEY, encrypted);
            if (decrypted != null) {
                encrypted = decrypted;
            }
        }

        return encrypted;
    }

    @Nullable
    private static String decrypt(String alias, String input) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            // With no key pair under the alias nothing was encrypted yet, so there is nothing to
            // decrypt.
            if (!keyStore.containsAlias(alias)) {
                return null;
            }

            KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);

            PrivateKey privateKey = privateKeyEntry.getPrivateKey();
            Cipher cipher = Cipher.getInstance(TRANSFORMATION_RSA);
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            // Reverses encrypt: Base64 decode, then RSA decryption with the private key; bytes
            // become a string in the platform default charset, the same one getBytes used in
            // encrypt.
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));
            return new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Nullable
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static String encrypt(Context context, String alias, String input) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            PublicKey publicKey;
            // The first call creates and stores the key pair; later calls take the public key from
            // the stored entry's certificate.
            if (!keyStore.containsAlias(alias)) {
                KeyPair keyPair = createNewKeyPair(context, alias, keyStore.getProvider());
                publicKey = keyPair.getPublic();
            } else {
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                publicKey = privateKeyEntry.getCertificate().getPublicKey();
            }

            Cipher cipher = Cipher.getInstance(TRANSFORMATION_RSA);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // RSA with PKCS#1 padding accepts only inputs shorter than the key size, so an overly
            // long password makes doFinal throw and the method return null.
            byte[] encryptedBytes = cipher.doFinal(input.getBytes());
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private static KeyPair createNewKeyPair(Context context, String alias, Provider provider) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException {
        Date start = new Date();
        // The certificate is valid for 1000 days from now; a start time of t ms ends at t +
        // 86,400,000,000 ms.
        Date end = new Date(start.getTime() + TimeUnit.DAYS.toMillis(1000));

        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=CERT, O=VB"))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start)
                .setEndDate(end)
                .build();

        // With the keystore's own provider, generateKeyPair stores the pair under the spec's
        // alias, which is why containsAlias finds it on the next call.
        KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA", provider);
        keyPairGenerator.initialize(spec);

        return keyPairGenerator.generateKeyPair();
    }
}
