package branotia;

public enum PaymentType2 {
    AUTH_PAY
}
