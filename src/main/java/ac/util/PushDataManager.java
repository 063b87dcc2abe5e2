package ac.util;

import ac.common.Constant;
import ac.common.network.DataProvider;
import ac.json.PushDataListResponse;

import android.app.Activity;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytezo.MyApp;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

/**
 * Push messages of the logged-in user, kept as a JSON list in the user's preference file. They
 * come from the TCP relay (a JSON message body) and from the cloud's list (eliteall.push /
 * getPushList).
 */
public class PushDataManager {
    private static final String KEY = "push_data";

    /** One message: its text and its time in seconds. */
    public static class PushData {
        private String content;
        private long ts;

        public String getContent() {
            return content;
        }

        public long getTs() {
            return ts;
        }
    }

    private static SharedPreferences store() {
        return MyApp.context().getSharedPreferences(Constant.MY_PREFERENCE_NAME, 0);
    }

    public static synchronized List<PushData> readPushDataFromDatabase() {
        return new Gson().fromJson(store().getString(KEY, "[]"), new TypeToken<List<PushData>>() {
        }.getType());
    }

    private static void save(List<PushData> list) {
        store().edit().putString(KEY, new Gson().toJson(list)).apply();
    }

    private static boolean contains(List<PushData> list, PushData d) {
        for (PushData p : list) {
            if (p.ts == d.ts && Objects.equals(p.content, d.content)) {
                return true;
            }
        }
        return false;
    }

    /** Stores a message whose JSON is {"content":"...","ts":seconds}. */
    public static synchronized void add(byte[] jsonBody) {
        List<PushData> list = readPushDataFromDatabase();
        PushData d = new Gson().fromJson(new String(jsonBody, StandardCharsets.UTF_8), PushData.class);
        if (!contains(list, d)) {
            list.add(d);
        }
        save(list);
    }

    public static synchronized void deletePushData(PushData pushData) {
        List<PushData> list = readPushDataFromDatabase();
        for (int i = 0; i < list.size(); i++) {
            PushData p = list.get(i);
            if (p.ts == pushData.ts && Objects.equals(p.content, pushData.content)) {
                list.remove(i);
                break;
            }
        }
        save(list);
    }

    /** Fetches the messages the cloud holds for this user and stores them. */
    public static void checkPushDataFromService(Activity activity) {
        DataProvider.getInstance(activity).addToRequestQueue(new DataProvider.CustomRequest<List<PushDataListResponse>>(
                "https://203.0.113.10/eliteall/3187/hosts/openapi/api.php",
                DataProvider.getBaseParams("eliteall.push", "getPushList", activity),
                new TypeToken<List<PushDataListResponse>>() {
                }.getType(), new Response.Listener<List<PushDataListResponse>>() {
                    @Override
                    public void onResponse(List<PushDataListResponse> response) {
                        synchronized (PushDataManager.class) {
                            List<PushData> list = readPushDataFromDatabase();
                            for (PushDataListResponse r : response) {
                                PushData d = r.getContent();
                                if (!contains(list, d)) {
                                    list.add(d);
                                }
                            }
                            save(list);
                        }
                    }
                }, null, activity));
    }
}
