package branotia;

/** One net-banking account of the customer at a bank, as stored in "branotia_netbanking_details". */
public class NetBankingEntry {
    private final String url;
    private final String code;
    private final String name;
    private final String authType;
    private final String phoneHash;
    private String uid;

    public NetBankingEntry(String url, String code, String name, String authType, String phoneHash, String uid) {
        this.url = url;
        this.code = code;
        this.name = name;
        this.authType = authType;
        this.phoneHash = phoneHash;
        this.uid = uid;
    }

    public String getUrl() { return url; }
    public String getCode() { return code; }
    public String getName() { return name; }
    public String getAuthType() { return authType; }
    public String getPhoneHash() { return phoneHash; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
}
