/*
 * Fetches the user's coin records from the server and shows each one as a single text row in a
 * plain ListView built in code, with no layout file.
 */
package com.brinezo.gift.activities;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The user's coin records, newest first, as the server lists them. */
public class CoinRecordsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);

        // The list has no adapter until the answer arrives; on an error only the toast from
        // checkError shows and the list stays empty.
        DCApiClient.get("rest/coinrecords/", null, new DCApiClientCallback() {
            @Override
            public void onGetResult(String jsonString, DCError error) {
                if (!ViewHelper.checkError(error)) {
                    return;
                }
                List<String> lines = new ArrayList<>();
                try {
                    JSONArray records = new JSONArray(jsonString);
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.getJSONObject(i);
                        int coins = record.getInt("coins");
                        // Positive amounts get a plus sign and negatives keep their own minus: 30
                        // gives "+30  Rated the app" with the created time on the next line, and 0
                        // gives "0  Registered".
                        lines.add((coins > 0 ? "+" : "") + coins + "  " + record.getString("description")
                                + "\n" + record.getString("created"));
                    }
                } catch (JSONException e) {
                    // A malformed record stops the loop, and the rows parsed before it are still
                    // shown.
                    e.printStackTrace();
                }
                listView.setAdapter(new ArrayAdapter<>(CoinRecordsActivity.this, android.R.layout.simple_list_item_1, lines));
            }
        });
    }
}
