package branotia;

/**
 * The banks the SDK serves, by the numeric code that the backend uses in its maps.
 */
public enum BankId {
    BANK_1(1), BANK_2(2), BANK_3(3), BANK_4(4), BANK_5(5);

    private final int code;

    BankId(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** Returns null for a code that names no bank. */
    public static BankId fromCode(int code) {
        for (BankId id : values()) {
            if (id.code == code) return id;
        }
        return null;
    }
}
