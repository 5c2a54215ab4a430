/*
 * Holds one server reply with a payload type chosen by the caller or a subclass; isSuccess is its
 * only check, and toString prints the runtime class's simple name with all three fields.
 */
package com.daltano.pe.base;

/**
 * The server's reply envelope {"code","msg","data"}; code "1" is success.
 */
public class BaseResult<T> {

    private String code;
    private String msg;
    private T data;

    public boolean isSuccess() {
        // Comparing with "1".equals(code) makes a null code count as failure instead of throwing.
        return "1".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code='" + code + "', msg='" + msg + "', data=" + data + "}";
    }
}
