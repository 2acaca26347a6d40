/*
 * Holds one request's result as an immutable value: a code, a message and an optional JSON body.
 * All three are read back through plain getters.
 */
package result;

import org.json.JSONObject;

/**
 * A request's outcome as handed to the SDK's result callbacks.
 */
public class ApiResult {

    private final String code;
    private final String msg;
    private final JSONObject json;

    public ApiResult(String code, String msg, JSONObject json) {
        this.code = code;
        this.msg = msg;
        this.json = json;
    }

    /**
     * Success is only the exact code "000". A null code or any other code counts as failure,
     * whatever the message says.
     */
    public boolean isSuccess() {
        return "000".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JSONObject getJson() {
        return json;
    }
}
