/*
 * Wraps a call outcome as a status flag plus either a result object or an ErrorMsg. The
 * constructor that is called sets status: the no-arg and Object forms mean success, and the
 * ErrorMsg form means failure. Setters can change any field afterwards, so the class does not keep
 * status and errorMsg consistent.
 */
package com.vivo.nat.core.model.dispatcher;

public class WebResult {

	public WebResult() {
		this.status = true;
	}

	/**
	 * A literal null argument picks this constructor because ErrorMsg is more specific than
	 * Object, so new WebResult(null) yields a failed result.
	 */
	public WebResult(ErrorMsg errorMsg) {
		this.status = false;
		this.errorMsg = errorMsg;
	}

	public WebResult(Object result) {
		this.status = true;
		this.result = result;
	}


	/**
	 * 返回状态
	 */
	private boolean status;
	/**
	 * 错误说明
	 */
	private ErrorMsg errorMsg;
	/**
	 * 返回结果
	 */
	private Object result;

	public ErrorMsg getErrorMsg() {
		return errorMsg;
	}

	public Object getResult() {
		return result;
	}

	public boolean isStatus() {
		return status;
	}

	public void setErrorMsg(ErrorMsg errorMsg) {
		this.errorMsg = errorMsg;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	@Override
	public String toString() {
		// StringBuilder.append writes null as the text null, so an unset errorMsg or result
		// appears as null.
		StringBuilder builder = new StringBuilder();
		builder.append("Result [status=");
		builder.append(status);
		builder.append(", errorMsg=");
		builder.append(errorMsg);
		builder.append(", result=");
		builder.append(result);
		builder.append("]");
		return builder.toString();
	}

}
