/*
 * Mutable bean that holds what the user entered on the login form: credentials, a captcha answer
 * and the states of three checkboxes. It implements Serializable, and every field is a String or a
 * boolean, so an instance can be written out whole with standard Java serialization. No setter
 * validates its argument; each one stores the value as given, including null.
 */
package velnedex.corp.sportsbook.core.login.base;

import java.io.Serializable;

public class AuthorizationInputData implements Serializable {
    private String  mUsername;           // Entered Login
    private String  mPassword;           // Entered Password
    /**
     * Kept apart from mPassword, and nothing here ties the two values together, so callers must
     * set each one themselves.
     */
    private String  mStorablePassword;
    /**
     * Null until setCaptcha is called, while the boolean fields below default to false.
     */
    private String  mCaptcha;
    private boolean mAutoLoginChecked;   // Is "LogIn Automatically" checked
    private boolean mFingerprintChecked; // Is "Identify via fingerprint" checked
    private boolean mRememberUsernameChecked; // Is "Remember Username" checked

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getStorablePassword() {
        return mStorablePassword;
    }

    public void setStorablePassword(String storablePassword) {
        mStorablePassword = storablePassword;
    }

    public String getCaptcha() {
        return mCaptcha;
    }

    public void setCaptcha(String captcha) {
        mCaptcha = captcha;
    }

    public boolean isAutoLoginChecked() {
        return mAutoLoginChecked;
    }

    public void setAutoLoginChecked(boolean autoLoginChecked) {
        mAutoLoginChecked = autoLoginChecked;
    }

    public boolean isFingerprintChecked() {
        return mFingerprintChecked;
    }

    public void setFingerprintChecked(boolean fingerprintChecked) {
        mFingerprintChecked = fingerprintChecked;
    }

    public boolean isRememberUsernameChecked() {
        return mRememberUsernameChecked;
    }

    public void setRememberUsernameChecked(boolean rememberUsernameChecked) {
        mRememberUsernameChecked = rememberUsernameChecked;
    }
}
