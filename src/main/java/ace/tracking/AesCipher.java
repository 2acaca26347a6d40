/*
 * Wraps AES in CBC mode with PKCS5 padding around one 16-byte key given as a string. The first 16
 * characters of the key also serve as the IV. encrypt returns Base64 text and decrypt reverses it,
 * while the two create methods return Cipher objects already set up with the same key and IV.
 */
package ace.tracking;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private String iv;
	private Key keySpec;

	/**
	 * <p>
	 * 16바이트의 키값
	 * key -> aes 128/cbc/pkcs5 기반 
	 * 
	 * @param key
	 * @throws UnsupportedEncodingException
	 */
	public AesCipher(String key) throws UnsupportedEncodingException {
		byte[] keyBytes = key.getBytes("UTF-8");
		// The check counts UTF-8 bytes, so only a key that encodes to exactly 16 bytes (128 bits)
		// passes; anything else throws KeyLengthException.
		if (keyBytes.length != 16) {
			throw new KeyLengthException(key);
		}
		// Because the IV comes from the key, every call made with one key uses the same IV.
		iv = key.substring(0, 16);
		keySpec = new SecretKeySpec(keyBytes, "AES");
	}

	/**
	 * <p>
	 * iv -> key value 의 앞부분 16자리 문자열에서 추출
	 * 
	 * @param str
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public String encrypt(String str) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// getBytes here uses the default charset, which is UTF-8 on Android, so it matches the IV
		// bytes used in decrypt.
		c.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
		byte[] encrypted = c.doFinal(str.getBytes("UTF-8"));
		// Base64.DEFAULT breaks lines and adds a trailing newline, and decrypt's DEFAULT decoding
		// accepts them.
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	public Cipher createEncryptCipher() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidAlgorithmParameterException,
			InvalidKeyException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
		return cipher;
	}

	/**
	 * Base64 로 인코딩된 암호문을 복호화 함.
	 * 
	 * @param str
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidAlgorithmParameterException
	 * @throws InvalidKeyException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 */
	public String decrypt(String str) throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
		// String -> byte[] 로 decoding 하고 복호화.
		byte[] decrypted = cipher.doFinal(Base64.decode(str, Base64.DEFAULT));

		// doFinal normally throws rather than returning null; this turns a null result into the
		// same BadPaddingException callers already handle.
		if (decrypted == null) {
			throw new BadPaddingException("암호화 결과가 null입니다.");
		}

		// byte[] -> String 으로 encoding
		return new String(decrypted, "UTF-8");
	}

	public Cipher createDecryptCipher() throws UnsupportedEncodingException, NoSuchPaddingException, NoSuchAlgorithmException,
			InvalidAlgorithmParameterException, InvalidKeyException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Gives the same key and IV as decrypt, so it can read what encrypt or createEncryptCipher
        // produce.
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes("UTF-8")));
		return cipher;
	}
}
