package com.drabedor.android.twofa.enums;

/** The account actions that the host app can start without a payment, by their name in the "action" extra. */
public enum ActionType {
    CHANGE_PAYPIN, ENABLE_BIOMETRICS, DISABLE_BIOMETRICS;

    /** Returns null for an unknown name. */
    public static ActionType fromString(String name) {
        for (ActionType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return null;
    }
}
