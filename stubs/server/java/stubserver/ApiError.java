package stubserver;

/** A failure answered in the envelope: {"code": code, "msg": msg, "data": data}. */
public class ApiError extends RuntimeException {
    public final String code;
    public final Object data;

    public ApiError(String code, String msg) {
        this(code, msg, null);
    }

    public ApiError(String code, String msg, Object data) {
        super(msg);
        this.code = code;
        this.data = data;
    }
}
