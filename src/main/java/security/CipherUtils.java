/*
 * Wraps AesCipher in two static calls that never throw. Any exception from key setup or from the
 * cipher is caught and turned into null, so callers cannot tell a bad key from bad input.
 */
package security;

import ace.tracking.AesCipher;

/**
 * Encrypts SDK texts: AES/CBC/PKCS5 with the 16-character key as key and IV, Base64 text out
 * (the analytics SDK's AesCipher).
 */
public class CipherUtils {

    /**
     * Returns null when the text or key is missing or the key is not 16 bytes.
     */
    public static String encrypt(String plain, String key) {
        if (plain == null || key == null) {
            return null;
        }
        try {
            return new AesCipher(key).encrypt(plain);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for empty or undecryptable input.
     */
    public static String decrypt(String encrypted, String key) {
        // Unlike encrypt, decrypt also refuses an empty string before it ever reaches the cipher.
        if (encrypted == null || encrypted.length() == 0 || key == null) {
            return null;
        }
        try {
            return new AesCipher(key).decrypt(encrypted);
        } catch (Exception e) {
            return null;
        }
    }
}
