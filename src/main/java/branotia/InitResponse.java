package branotia;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The backend's answer to the init request. Blocked maps are keyed by a bank code, or -1 for every
 * bank, and list the blocked payment mode codes.
 */
public class InitResponse {
    private final JSONObject json;
    private BankDetails bankDetails;

    public InitResponse(JSONObject json) {
        this.json = json;
    }

    public String getStatus() {
        return SdkUtils.optStringOrNull(json, "status", null);
    }

    public JSONObject getUrlsByBank() {
        return json.optJSONObject("urls_by_bank");
    }

    public void attachBankDetails(BankDetails bankDetails) {
        this.bankDetails = bankDetails;
    }

    public BankDetails getBankDetails() {
        return bankDetails;
    }

    public Set<Integer> getBankIdsToRemove() {
        JSONArray array = json.optJSONArray("remove_bank_ids");
        if (array == null) return null;
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < array.length(); i++) ids.add(array.optInt(i));
        return ids;
    }

    public Map<Integer, ArrayList<Integer>> getBlockedByMerchant() {
        return blockedMap("blocked_by_merchant");
    }

    public Map<Integer, ArrayList<Integer>> getBlockedByMode() {
        return blockedMap("blocked_by_mode");
    }

    private Map<Integer, ArrayList<Integer>> blockedMap(String name) {
        JSONObject object = json.optJSONObject(name);
        if (object == null) return null;
        Map<Integer, ArrayList<Integer>> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONArray modes = object.optJSONArray(key);
            ArrayList<Integer> list = new ArrayList<>();
            for (int i = 0; modes != null && i < modes.length(); i++) list.add(modes.optInt(i));
            map.put(Integer.parseInt(key), list);
        }
        return map;
    }

    public String getAccessToken() {
        return SdkUtils.optStringOrNull(json, "access_token", null);
    }

    public String getPaymentId() {
        return SdkUtils.optStringOrNull(json, "payment_id", null);
    }

    public int getOtpLength() {
        return json.optInt("otp_length");
    }

    public int getPinLength() {
        return json.optInt("pin_length");
    }
}
