/*
 * Hashes the input with SHA-256 and hex-encodes the first eight digest bytes.
 */
package crypto;

import java.security.MessageDigest;

/**
 * Derives the SDK's fixed 16-character AES key from its key input.
 */
public class KeyUtils {

    /** The first 16 hex digits of the input's SHA-256 digest. */
    public static String deriveKey(String input) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                // Masking with 0xFF stops sign extension, so a byte of -1 becomes "ff" rather than
                // a long hex run.
                hex.append(String.format("%02x", digest[i] & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // A null input, or a missing algorithm or charset, surfaces as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
