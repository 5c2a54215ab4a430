package stubserver;

/** A reply with its own code and message, or (raw, bytes) a reply outside the envelope. */
public final class Reply {
    final String code;
    final String msg;
    final Object data;
    final boolean raw;
    final byte[] bytes;
    final String contentType;

    private Reply(String code, String msg, Object data, boolean raw, byte[] bytes, String contentType) {
        this.code = code;
        this.msg = msg;
        this.data = data;
        this.raw = raw;
        this.bytes = bytes;
        this.contentType = contentType;
    }

    public static Reply of(String code, String msg, Object data) {
        return new Reply(code, msg, data, false, null, null);
    }

    /** JSON body without the envelope (as outside services answer). */
    public static Reply raw(Object body) {
        return new Reply(null, null, body, true, null, null);
    }

    /** A file body. */
    public static Reply bytes(byte[] body, String contentType) {
        return new Reply(null, null, null, true, body, contentType);
    }
}
