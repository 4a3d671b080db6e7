/*
 * Tests start-up and error handling against the stub server. They cover registration on the first
 * start, reuse of the saved user on the next start, logging out on a rejected token, and the error
 * texts for an unknown resource and an unreachable server.
 */
package com.brinezo.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brinezo.gift.activities.LaunchActivity;
import com.brinezo.gift.activities.MainTabActivity;
import com.brinezo.gift.client.DCApiClient;
import com.brinezo.gift.client.DataCenter;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.utils.ContextHelper;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends StubbedApp {

    /**
     * A one-slot holder so the lambda can hand back the error.
     */
    private final DCError[] error = new DCError[1];

    private void get(String url) {
        // Waits for an error, so this helper only suits requests that are expected to fail.
        DCApiClient.get(url, null, (json, e) -> error[0] = e);
        await(() -> error[0] != null);
    }

    @Test
    public void firstStartRegistersAndTheNextKeepsTheUser() throws Exception {
        MainTabActivity main = launch().get();
        int id = DataCenter.getInstance().currentUser.id;
        assertEquals(1, id);
        // The saved user JSON holds the invite code the server assigned.
        assertTrue(DataCenter.getInstance().preferences().getString("user", "").contains(server.profile(1).get("inviteCode").getAsString()));
        String idfa = DataCenter.getInstance().idfa();
        assertFalse(idfa.isEmpty());
        // The device id stays the same between calls.
        assertEquals(idfa, DataCenter.getInstance().idfa());

        // Clearing the singleton by reflection mimics a new process, which must load the user from
        // preferences.
        Field instance = DataCenter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LaunchActivity second = Robolectric.setupActivity(LaunchActivity.class);
        // A saved login makes the launcher finish at once and open the tabs, keeping the same user
        // id.
        assertTrue(second.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, DataCenter.getInstance().currentUser.id);
    }

    @Test
    public void rejectedTokenLogsOut() {
        launch();
        DataCenter.getInstance().currentUser.auth_token = "stale";
        get("rest/profile/1");
        // A 401 for a stale token must also clear the login and the saved user.
        assertEquals(401, error[0].status_code);
        assertEquals("Invalid token.", error[0].detail);
        assertFalse(DataCenter.getInstance().isLogin());
        assertNull(ContextHelper.sharedContext.getSharedPreferences("shared", 0).getString("user", null));
    }

    @Test
    public void errorTexts() throws Exception {
        launch();
        get("rest/unknown/");
        assertEquals(404, error[0].status_code);
        assertEquals("The resource is not found", error[0].detail);

        // Binding port 0 and then closing it gives a local port that nothing listens on, so the
        // request fails to connect.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        DCApiClient.setBackupIp("127.0.0.1:" + socket.getLocalPort());
        error[0] = null;
        get("rest/profile/1");
        assertEquals("Somthing wrong with the network, please try it later", error[0].detail);
    }
}
