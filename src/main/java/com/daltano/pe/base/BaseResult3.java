package com.daltano.pe.base;

/**
 * Untyped reply envelope {"code","msg","data"}; code "1" is success.
 */
public class BaseResult3 {

    private String code;
    private String msg;
    private Object data;

    public boolean isSuccess() {
        return "1".equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "BaseResult3{code='" + code + "', msg='" + msg + "', data=" + data + "}";
    }
}
