/*
 * Payment modes, each carrying a fixed numeric code that getCode returns.
 */
package branotia;

public enum PaymentMode {
    CREDIT(1), DEBIT(2), NET_BANKING(3);

    private final int code;

    PaymentMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
