/*
 * Declares a single payment type, AUTH_PAY, with no further data.
 */
package branotia;

public enum PaymentType {
    AUTH_PAY
}
