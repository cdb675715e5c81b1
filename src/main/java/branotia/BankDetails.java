package branotia;

import java.io.Serializable;

/**
 * The bank that the init response names for this payment. paymentUrls is a JSON object keyed by
 * the payment mode code, each entry an array of the bank's payment URLs for that mode.
 */
public class BankDetails implements Serializable {
    private String bankName;
    private int bankId;
    private int consentStringVersion;
    private int authApiVersion;
    private String paymentUrls;

    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public void setBankId(int bankId) { this.bankId = bankId; }
    public void setConsentStringVersion(int consentStringVersion) { this.consentStringVersion = consentStringVersion; }
    public void setAuthApiVersion(int authApiVersion) { this.authApiVersion = authApiVersion; }
    public String getPaymentUrls() { return paymentUrls; }
    public void setWebPaymentUrls(String paymentUrls) { this.paymentUrls = paymentUrls; }
}
