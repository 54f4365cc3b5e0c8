/*
 * A bean with a no-argument constructor and setters, filled field by field. toString joins code
 * and message with a space, so (2, "busy") prints 2 busy and a missing message prints null.
 */
package com.vivo.nat.core.model.dispatcher;

/**
 * Why the dispatcher refused a request.
 */
public class ErrorMsg {
    private int code;
    private String msg;

    public ErrorMsg() {
    }

    public ErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + " " + msg;
    }
}
