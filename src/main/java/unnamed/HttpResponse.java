/*
 * An HTTP answer: status code and body text, with the body parsed as a JSON object on demand.
 * The code is also read as status and statusCode.
 */
package unnamed;

import org.json.JSONObject;

public final class HttpResponse {
    public final int code;
    public final int status;
    public final int statusCode;
    public final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.status = code;
        this.statusCode = code;
        this.body = body;
    }

    // the body as a JSON object, or null when it is not one
    public JSONObject json() {
        try {
            return new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }

    public JSONObject jsonBody() {
        return json();
    }
}
