/*
 * Defines the checked exception used for dispatcher errors, pairing a message with an ErrorCode
 * from its nested enum. Constructors given only a message or a cause fall back to UNKNOWERROR, and
 * the message is kept both in the Exception and in errorMsg. The static helpers check, error and
 * log build and throw it, so callers can state a failed condition or a logged failure in one call.
 * error and log always throw; check throws only on a false condition.
 */
package com.vivo.nat.core.model.dispatcher;

import org.slf4j.Logger;

public class NatException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 错误码
     */
    private ErrorCode errorCode;

    /**
     * 错误消息
     */
    private String errorMsg;

    public NatException(ErrorCode errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Constructors without a code default errorCode to UNKNOWERROR, so getErrorCode does not
     * return null for them.
     */
    public NatException(String errorMsg) {
        super(errorMsg);
        this.errorCode = ErrorCode.UNKNOWERROR;
        this.errorMsg = errorMsg;
    }

    public NatException(String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        this.errorCode = ErrorCode.UNKNOWERROR;
        this.errorMsg = errorMsg;
    }

    /**
     * errorMsg comes from cause.getMessage(), which may be null; a null cause throws
     * NullPointerException here.
     */
    public NatException(Throwable cause) {
        super(cause);
        this.errorCode = ErrorCode.UNKNOWERROR;
        this.errorMsg = cause.getMessage();
    }

    /**
     * 检查b条件是否满足，不满足则抛出异常
     */
    public static void check(boolean b, ErrorCode e, String msg) throws NatException {
        // Throws only when the condition is false; for example, check(port > 0, INVALIDPARAMETER,
        // msg) with port 0 throws with code INVALIDPARAMETER.
        if (!b) {
            throw new NatException(e, msg);
        }
    }

    public static void error(ErrorCode e, String msg) throws NatException {
        throw new NatException(e, msg);
    }

    /**
     * Logs msg at error level first and then always throws, so the failure is recorded even if a
     * caller swallows the exception.
     */
    public static void log(Logger logger, ErrorCode e, String msg) throws NatException {
        logger.error(msg);
        throw new NatException(e, msg);
    }

    /**
     * Each code carries a fixed integer from getValue: 0 to 8, plus 99 for UNKNOWERROR, so the
     * values are not contiguous.
     */
    public enum ErrorCode {

        INVALIDVERSION(0),//错误版本
        INVALIDPARAMETER(1),//错误参数
        SIGNERROR(2),//签名校验失败
        CONTENTTYPEERROR(3),//错误媒体类型
        DATAFORMATERROR(4),//数据解析失败
        REQIUREDPARAMTERNOTSET(5),//必须参数未设置
        HTTPERROR(6),//http 请求失败
        OTHERSESSIONNOTEXISTS(7),//另一方的session不存在
        NOUSEFULSERVER(8),//没有可用服务器
        UNKNOWERROR(99);//未知错误

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * The setters change only these fields; getMessage() inherited from Exception keeps the
     * message passed to the constructor.
     */
    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
