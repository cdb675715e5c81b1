package branotia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The stored net-banking details: a JSON object keyed by the bank's code, each value an array of
 * entries with url, code, name, auth_type, phone_hash and uid. Unknown bank codes are dropped.
 */
public final class JsonCodec {
    private JsonCodec() {
    }

    public static Map<BankId, List<NetBankingEntry>> decodeMap(String json) throws JSONException {
        Map<BankId, List<NetBankingEntry>> banks = new LinkedHashMap<>();
        JSONObject root = new JSONObject(json);
        for (Iterator<String> keys = root.keys(); keys.hasNext(); ) {
            String key = keys.next();
            BankId bankId = BankId.fromCode(Integer.parseInt(key));
            if (bankId == null) continue;
            JSONArray array = root.getJSONArray(key);
            List<NetBankingEntry> entries = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                entries.add(new NetBankingEntry(SdkUtils.optStringOrNull(o, "url", null), SdkUtils.optStringOrNull(o, "code", null),
                        SdkUtils.optStringOrNull(o, "name", null), SdkUtils.optStringOrNull(o, "auth_type", null),
                        SdkUtils.optStringOrNull(o, "phone_hash", null), SdkUtils.optStringOrNull(o, "uid", null)));
            }
            banks.put(bankId, entries);
        }
        return banks;
    }

    public static String encodeMap(Map<BankId, List<NetBankingEntry>> banks) throws JSONException {
        JSONObject root = new JSONObject();
        for (Map.Entry<BankId, List<NetBankingEntry>> bank : banks.entrySet()) {
            JSONArray array = new JSONArray();
            for (NetBankingEntry e : bank.getValue()) {
                array.put(new JSONObject().put("url", e.getUrl()).put("code", e.getCode()).put("name", e.getName())
                        .put("auth_type", e.getAuthType()).put("phone_hash", e.getPhoneHash()).put("uid", e.getUid()));
            }
            root.put(String.valueOf(bank.getKey().getCode()), array);
        }
        return root.toString();
    }
}
