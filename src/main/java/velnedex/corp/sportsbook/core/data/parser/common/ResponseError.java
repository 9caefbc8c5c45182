/*
 * Checked exception carrying either a server error code and message, or a wrapped exception tagged
 * with INTERNAL_ERROR; getMessage builds its text from whichever of the two was given.
 */
package velnedex.corp.sportsbook.core.data.parser.common;

import javax.annotation.Nullable;

public class ResponseError extends Exception {
	public static final int INTERNAL_ERROR = -1;

	private final int errorCode;
	private final String errorMessage;
	private final Exception exception;

	public ResponseError(int code, String message) {
		this.errorCode = code;
		this.errorMessage = message;
		this.exception = null;
	}

	public ResponseError(Exception exception) {
		this.errorCode = INTERNAL_ERROR;
		// The stored message is the simple class name plus the exception's message, for example
		// "IOException timeout".
		this.errorMessage = exception.getClass().getSimpleName() + " " + exception.getMessage();
		this.exception = exception;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	@Override
	public String getMessage() {
		// A wrapped exception takes priority over the code and message.
		if (exception != null) {
			return exception.getClass() + " " + exception.getMessage();
		}
		return errorCode + " " + errorMessage;
	}

	public @Nullable Exception getException(){
		return this.exception;
	}
}
