/*
 * Keeps the logged-in DCUser in a lazily created singleton and stores it as JSON under the key
 * "user" in the private "shared" preferences, reading it back when the singleton is first built.
 * registerWithBlock posts an anonymous account with a device identifier to auth/register/ and
 * stores the returned user. refreshProfile fetches the current profile, saves it and sets the push
 * alias to the profile id. logout, setCurrentUser and refreshProfile all persist through save, and
 * DCApiClient calls logout on a 401. ContextHelper.sharedContext must be set before first use,
 * because the constructor reads preferences.
 */
package com.brinezo.gift.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jpush.android.api.JPushInterface;

import com.brinezo.gift.DCApplication;
import com.brinezo.gift.client.models.DCError;
import com.brinezo.gift.client.models.DCUser;
import com.brinezo.gift.client.models.DCUserProfile;
import com.brinezo.gift.utils.ContextHelper;
import com.brinezo.gift.utils.DCConstants;
import com.brinezo.gift.utils.DeviceUuidFactory;
import com.brinezo.gift.utils.LogUtils;
import com.brinezo.gift.utils.StringUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCenter {
    public DCUser currentUser;
    private static DataCenter instance = null;
    /**
     * The first call builds the instance, which loads any saved user at that moment.
     */
    public static DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    /**
     * Callers must check isLogin first; with no current user this dereference throws.
     */
    public static DCUserProfile profile() {
        return getInstance().currentUser.profile;
    }

    /**保存在手机里面的文件名*/

    public SharedPreferences preferences() {
        // Callers use the application-wide context from ContextHelper, so preferences can be read
        // without a caller-supplied Context.
        Context ctx = ContextHelper.sharedContext;
        return ctx.getSharedPreferences("shared",Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor spEditor() {
        return preferences().edit();
    }

    /**
     * Persists the cleared user, so the next cold start also finds no login.
     */
    public void logout() {
        currentUser = null;
        save();
    }

    public boolean isLogin() {
        return  currentUser != null;
    }

    /**
     * The empty default means nothing is stored. A stored user is accepted only if its id is
     * positive, so a parsed user with id 0 counts as logged out.
     */
    public DataCenter() {
        SharedPreferences preferences = preferences();
        String aUserString = preferences.getString("user", "");
        if (aUserString.length() > 0) {
            Gson gson = new Gson();
            DCUser aUser = gson.fromJson(aUserString, DCUser.class);
            if (aUser.id > 0) currentUser = aUser;
        }
    }

    /**
     * Any failure of the advertising-ID lookup yields an empty string instead of an exception.
     */
    public String idfa() {
        String idfa = "";
        AdvertisingIdClient.Info adInfo;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ContextHelper.sharedContext);
        } catch (Exception e) {
            return idfa;
        }
        idfa = adInfo.getId();
        return idfa;
    }

    /**
     * Requires a current user with a profile. On a non-empty reply the profile is replaced and
     * saved, and the push service gets the profile id as alias with the tag "android". The
     * optional callback receives (profile, error), with profile null when no body came back.
     */
    public void refreshProfile(final DCApiCommonCallback callback) {
        String url = "rest/profile/" + currentUser.profile.id;
        DCApiClient.get(url, null, new DCApiClientCallback() {
            @Override
            public void onGetResult(String jsonString, DCError error) {
                DCUserProfile profile = null;
                if (StringUtils.valid(jsonString)) {
                    Gson gson = new Gson();
                    profile = gson.fromJson(jsonString, DCUserProfile.class);
                    DataCenter.getInstance().currentUser.profile = profile;
                    DataCenter.getInstance().save();
                    Set<String> tagsSet = new HashSet<>();
                    tagsSet.add("android");
                    JPushInterface.setAliasAndTags(DCApplication.instance.getApplicationContext(),
                            profile.id+"", tagsSet);
                    LogUtils.dLog(jsonString);
                }

                if (callback != null)
                    callback.onGetResult(profile, error);
            }
        });
    }
    /**
     * Saves right away, so the new user survives a restart.
     */
    public void setCurrentUser(DCUser currentUser) {
        this.currentUser = currentUser;
        save();
    }

    public void registerWithBlock(final DCApiCommonCallback callback) {

        PackageManager manager = ContextHelper.sharedContext.getPackageManager();

        String packageName = "";
        try {
            PackageInfo info = manager.getPackageInfo(ContextHelper.sharedContext.getPackageName(), 0);
            packageName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        DeviceUuidFactory idFactory = new DeviceUuidFactory(ContextHelper.sharedContext);
        String uuid = idFactory.getDeviceUuid().toString();
        // Combines device UUID, package name and app code, e.g. "<uuid>/com.brinezo.gift/<code>";
        // if the package lookup failed, the middle part is empty ("<uuid>//<code>").
        String deviceId = uuid+"/"+packageName+"/"+DCConstants.APP_CODE;


        // Credentials are sent empty; the device id and user-agent string in the profile are what
        // identify this registration.
        JSONObject json = new JSONObject();
        try {
            json.put("email","");
            json.put("username","");
            json.put("password","");

            JSONObject aProfile = new JSONObject();
            aProfile.put("nickname", "");
            aProfile.put("inviteCode","");
            aProfile.put("coinCount", 0);
            aProfile.put("registerInfo",DCApiClient.getUserAgent());
            aProfile.put("deviceId",deviceId);
            aProfile.put("app",DCConstants.APP_CODE);
            json.put("profile", aProfile);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The callback must not be null. It gets the new user, already saved as current, or null
        // with the server error when the reply body is empty.
        DCApiClient.post("auth/register/", json, new DCApiClientCallback() {
            @Override
            public void onGetResult(String jsonString, DCError error) {
                if (StringUtils.valid(jsonString)) {
                    Gson gson = new Gson();
                    DCUser user = gson.fromJson(jsonString, DCUser.class);
                    DataCenter.getInstance().setCurrentUser(user);
                    callback.onGetResult(user, null);
                } else {
                    callback.onGetResult(null, error);
                }
            }
        });
    }

    /**
     * Writing null for "user" removes the key, so the constructor's empty default then reports no
     * saved user. commit writes synchronously before returning.
     */
    public void save() {
        SharedPreferences.Editor editor = spEditor();
        if (currentUser == null) {
            editor.putString("user", null);
        } else {
            Gson gson = new Gson();
            String userString = gson.toJson(currentUser);
            editor.putString("user", userString);
        }

        editor.commit();
    }
}
