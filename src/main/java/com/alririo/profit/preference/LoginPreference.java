package com.alririo.profit.preference;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class LoginPreference {

    /**
     * Name of preference with login parameters.
     */
    private static final String PREFERENCE_NAME = "login";
    /**
     * password
     */
    private static final String PASSWORD = "password";
    /**
     * is_set_password
     */
    private static final String IS_SET_PASSWORD = "is_set_password";

    /**
     * @param activity activity
     * @return boolean
     */
    public static boolean getIsUsingPassword(Activity activity){
        return activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(IS_SET_PASSWORD, false);
    }

    /**
     * @param activity activity
     * @return String
     */
    private static String getPasswordHash(Activity activity){
        return activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(PASSWORD, null);
    }

    private static final String md5(final String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Salted PBKDF2 hash, stored as "salt:hash" in hex. Hashes stored without a salt are MD5 ones of
     * earlier versions.
     */
    private static String hash(String value, String salt) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] key = factory.generateSecret(new PBEKeySpec(value.toCharArray(), salt.getBytes(), 10000, 256)).getEncoded();
            return salt + ":" + String.format("%064x", new BigInteger(1, key));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param activity activity
     * @param password password
     * @return boolean
     */
    public static boolean passwordIsCorrect(Activity activity, String password) {
        if (password == null) return false;
        String stored = getPasswordHash(activity);
        if (stored != null && stored.contains(":")) return hash(password, stored.substring(0, stored.indexOf(':'))).equals(stored);
        // An MD5 hash of an earlier version is replaced by a salted one once it has been matched.
        else return md5(password).equals(stored) && setPassword(activity, password);
    }

    /**
     * @param activity activity
     * @param is_using is_using
     * @return boolean
     */
    public static boolean setIsUsingPassword(Activity activity, boolean is_using){
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(IS_SET_PASSWORD, is_using);
        return editor.commit();
    }

    /**
     * @param activity activity
     * @param password password
     * @return boolean
     */
    public static boolean setPassword(Activity activity, String password){
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(PASSWORD, hash(password, String.format("%032x", new BigInteger(128, new SecureRandom()))));
        return editor.commit();
    }

}
