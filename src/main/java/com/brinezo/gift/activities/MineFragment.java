/*
 * Shows the user's coin count and a list of gift cards fetched from the server; tapping a card
 * stores it in ParamsStore under "giftcard" and opens WithdrawActivity. The coin count is redrawn
 * from the locally saved profile whenever the tab resumes or becomes visible again, so coins
 * earned on other tabs appear without a new request.
 */
package com.brinezo.gift.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinezo.gift.R;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DCApiClientCallback;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.utils.ParamsStore;
import com.brinezo.gift.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The Me tab: the user's coins and the gift cards they can be redeemed for. */
public class MineFragment extends BaseFragment {

    /**
     * Kept so that a row's position maps back to its card; empty until the server answers.
     */
    private JSONArray giftcards = new JSONArray();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mine_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitle("Me");

        final ListView listView = (ListView) getView(R.id.list_cards);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // optJSONObject returns null for a position past the end of the array instead of
                // throwing.
                ParamsStore.getInstance().put("giftcard", giftcards.optJSONObject(position));
                startActivity(new Intent(getActivity(), WithdrawActivity.class));
            }
        });

        DCApiClient.get("rest/ad/giftcards/", null, new DCApiClientCallback() {
            @Override
            public void onGetResult(String jsonString, DCError error) {
                if (!ViewHelper.checkError(error)) {
                    return;
                }
                List<String> names = new ArrayList<>();
                try {
                    // Assigned before the loop, so if a card fails to parse, the array still holds
                    // every card and the earlier rows keep their positions.
                    giftcards = new JSONArray(jsonString);
                    for (int i = 0; i < giftcards.length(); i++) {
                        JSONObject card = giftcards.getJSONObject(i);
                        names.add(card.getString("displayName") + "  " + card.getInt("coinsCost") + " coins");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadUI();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching tabs hides and shows this fragment without calling onResume, so this branch
        // handles those switches.
        if (!hidden) {
            reloadUI();
        }
    }

    public void reloadUI() {
        getTextView(R.id.text_coins).setText("My coins: " + DataCenter.profile().coinCount);
    }
}
