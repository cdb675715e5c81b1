package branotia;

import java.io.Serializable;

/**
 * Why a payment ended: the error code, the message shown for it, and the flow it ended in.
 */
public class ErrorDetails implements Serializable {
    private final ErrorCode code;
    private final String message;
    private final boolean netBanking;
    /** The login flow for a payment, or whether the account can be changed for a screen. */
    private final boolean flowFlag;

    public ErrorDetails(ErrorCode code, String message, boolean netBanking, boolean flowFlag) {
        this.code = code;
        this.message = message;
        this.netBanking = netBanking;
        this.flowFlag = flowFlag;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isNetBanking() {
        return netBanking;
    }

    public boolean getFlowFlag() {
        return flowFlag;
    }
}
