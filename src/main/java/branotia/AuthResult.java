package branotia;

/**
 * The result of a call to the server. status: 0 success (data holds the answer), 1 an error that
 * the server or the SDK named (errorInfo, errorCode), 2 no answer, 3 an answer that could not be
 * read, 4 nothing to call. errorCode is the SDK's own: 22 when the payment could not be signed, 23
 * when the server refused its signature.
 */
public class AuthResult {
    private final int status;
    private final Object data;
    private final ErrorInfo errorInfo;
    private final int errorCode;

    public AuthResult(int status, Object data, ErrorInfo errorInfo, int errorCode) {
        this.status = status;
        this.data = data;
        this.errorInfo = errorInfo;
        this.errorCode = errorCode;
    }

    public int getStatus() { return status; }
    public Object getData() { return data; }
    public ErrorInfo getErrorInfo() { return errorInfo; }
    public int getErrorCode() { return errorCode; }
}
