package ace.tracking;

/**
 * AES 키가 16 바이트가 아닐 때 발생 합니다. 키 값은 메시지에 남기지 않습니다.
 */
public class KeyLengthException extends IllegalArgumentException {
	public KeyLengthException(String key) {
		super("AES 키는 16 바이트여야 합니다. (현재 " + (key == null ? 0 : key.length()) + "자)");
	}
}
