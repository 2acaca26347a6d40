/*
 * Forwards unchanged to CipherUtils.decrypt, so the same null results apply for empty, missing or
 * undecryptable input.
 */
package security;

/**
 * Decrypts what CipherUtils encrypts; null when it cannot.
 */
public class CryptoUtils {

    public static String decrypt(String encrypted, String key) {
        return CipherUtils.decrypt(encrypted, key);
    }
}
