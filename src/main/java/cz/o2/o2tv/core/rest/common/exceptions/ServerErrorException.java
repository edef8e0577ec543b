/*
 * ApiException that records a response code, exposed through getStatusCode, and composes its
 * detail message from that code and an error response's message through the shared Companion
 * helper.
 */
package cz.o2.o2tv.core.rest.common.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
public class ServerErrorException extends ApiException {
    public static final ServerErrorMessages Companion = new ServerErrorMessages(null);

    public static final class ServerErrorMessages {
        private ServerErrorMessages() {
        }

        public ServerErrorMessages(DefaultConstructorMarker marker) {
            this();
        }

        private final String extractMessage(ServerErrorResponse serverErrorResponse) {
            String errorMessage;
            // Falls back to "none" when either the response or its message is null.
            if (serverErrorResponse == null || (errorMessage = serverErrorResponse.getErrorMessage()) == null) {
                return "none";
            }
            return errorMessage;
        }
    }

    /**
     * Stays null unless the (int, ServerErrorResponse) constructor ran.
     */
    private Integer statusCode;

    public ServerErrorException(int responseCode, ServerErrorResponse serverErrorResponse) {
        // For code 404 and message "x" this yields "response code: 404, error:x", with no space
        // after "error:".
        super("response code: " + responseCode + ", error:" + Companion.extractMessage(serverErrorResponse));
        statusCode = responseCode;
    }

    @Override
    public Integer getStatusCode() {
        return statusCode;
    }

    public ServerErrorException() {
    }

    public ServerErrorException(String detailMessage) {
        super(detailMessage);
        Intrinsics.checkParameterIsNotNull(detailMessage, "detailMessage");
    }
}
