package app.client.core.util;

public class SppidUtil {

    /**
     * The API name of a request: its class name less "Request", e.g. "UserLogin".
     */
    public static String getSppid(Object request) {
        return request.getClass().getSimpleName().replaceFirst("Request$", "");
    }
}
