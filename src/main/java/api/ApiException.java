package api;

/**
 * A request failure with its result code (local codes 901-907 or the server's).
 */
public class ApiException extends Exception {

    private final String code;

    public ApiException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
