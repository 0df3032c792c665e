package com.bralerex.model;

/**
 * Result of one server call: the parsed value, or the server's message when the call failed. A
 * fresh Response counts as a success; a parser sets failure explicitly, and a throwable set by a
 * caller's catch block makes it a failure.
 */
public class Response<T> {

	public static final String DEFAULT_ERROR_MESSAGE = "Unexpected error occured while contacting the server, please try again.";

	private boolean success = true;
	private T result;
	private String serverMessage;
	private Throwable throwable;

	/**
	 * A set throwable makes this false even when success is still true.
	 */
	public boolean isSuccess() {
		return success && throwable == null;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	public String getServerMessage() {
		// A caught throwable without a server message gives DEFAULT_ERROR_MESSAGE. A parser
		// failure with no message still returns null.
		if (serverMessage == null && throwable != null) {
			return DEFAULT_ERROR_MESSAGE;
		}
		return serverMessage;
	}

	public void setServerMessage(String serverMessage) {
		this.serverMessage = serverMessage;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
}
