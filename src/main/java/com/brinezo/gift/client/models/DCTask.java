/*
 * Claims coin rewards: posts a JSON body, parses the answer with Gson into the three private
 * fields, stores the returned profile as the current user's and saves it, then passes the results
 * to the callback.
 */
package com.brinezo.gift.client.models;

import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.DataCenter;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/** A coin reward claimed from the server. */
public class DCTask {

    public interface DCTaskCallback {
        void onGetResult(DCUserProfile profile, Integer coinCount, String coinDescription, DCError error);
    }

    private DCUserProfile profile;
    private Integer coinCount;
    private String coinDescription;

    /**
     * Posts {"key": taskKey} to rest/task/, the endpoint shared by the keyed tasks.
     */
    public static void task(String taskKey, DCTaskCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("key", taskKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        claim("rest/task/", json, callback);
    }

    /** Posts a claim; the server answers the new profile and the coins earned, which are saved before the callback. */
    public static void claim(String url, JSONObject json, final DCTaskCallback callback) {
        DCApiClient.post(url, json, new DCApiClientCallback() {
            @Override
            public void onGetResult(String jsonString, DCError error) {
                if (error != null) {
                    // On failure every value passed is null and nothing is changed locally.
                    callback.onGetResult(null, null, null, error);
                    return;
                }
                // Gson fills the private fields by name from the keys profile, coinCount and
                // coinDescription.
                DCTask result = new Gson().fromJson(jsonString, DCTask.class);
                DataCenter.getInstance().currentUser.profile = result.profile;
                DataCenter.getInstance().save();
                callback.onGetResult(result.profile, result.coinCount, result.coinDescription, null);
            }
        });
    }
}
