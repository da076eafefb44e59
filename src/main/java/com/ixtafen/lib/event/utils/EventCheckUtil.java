/*
 * Builds the list of events an app is expected to send and marks which ones were seen with all
 * their parameters. initCheckedConfig reads the EAS_APP_ID manifest meta-data and loads the asset
 * with that name plus ".json". It creates one entry per name in data.custom_event, holding the
 * f_en names from data.custom_prop, then compares the entries with the events collected by
 * IxtafenEvent. getList and getMap expose the result after initCheckedConfig has run.
 */
package com.ixtafen.lib.event.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixtafen.lib.event.IxtafenEvent;
import com.ixtafen.lib.event.info.CollectEventInfo;
import com.ixtafen.lib.event.info.EventCheckInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventCheckUtil {

    /**
     * Shared static state; getList returns this live list, not a copy.
     */
    private static final List<EventCheckInfo> eventCheckInfoList = new ArrayList<>();

    /**
     * Returns null when the package lookup fails or the key is absent. Bundle.getString also
     * yields null when the value is not a String.
     */
    public static String getEasAppId(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                Bundle bundle = applicationInfo.metaData;
                if (bundle != null && bundle.containsKey("EAS_APP_ID")) {
                    return bundle.getString("EAS_APP_ID");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static List<EventCheckInfo> getList() {
        return eventCheckInfoList;
    }

    /**
     * Built fresh on each call; for duplicate event names the last entry wins.
     */
    public static Map<String, EventCheckInfo> getMap() {
        Map<String, EventCheckInfo> map = new HashMap<>();
        for (EventCheckInfo info : eventCheckInfoList) {
            map.put(info.eventName, info);
        }
        return map;
    }

    public static void initCheckedConfig(Context context) {
        String appId = getEasAppId(context);
        // Returning here, before the clear, leaves any list from an earlier call in place.
        if (appId == null || appId.isEmpty()) {
            return;
        }
        // Cleared before parsing, so an empty asset, missing data sections or a parse error leave
        // an empty or partly filled list.
        eventCheckInfoList.clear();
        try {
            String fileName = appId + ".json";
            InputStream inputStream = context.getAssets().open(fileName);
            String jsonString = readToText(inputStream);
            inputStream.close();
            // Returns before the pass check, so the list stays empty.
            if (jsonString == null || jsonString.isEmpty()) {
                return;
            }

            JSONObject rootObject = new JSONObject(jsonString);
            // Required fields; a missing one aborts parsing
            rootObject.getString("version");
            rootObject.getLong("create_time");
            rootObject.getString("app_id");
            JSONObject dataObject = rootObject.getJSONObject("data");
            dataObject.optJSONObject("user_custom_prop");

            // Without both custom_event and custom_prop, the method returns with an empty list and
            // no pass check.
            JSONArray customEventArray = dataObject.optJSONArray("custom_event");
            if (customEventArray == null) {
                return;
            }
            JSONObject customPropObject = dataObject.optJSONObject("custom_prop");
            if (customPropObject == null) {
                return;
            }
            for (int i = 0; i < customEventArray.length(); i++) {
                // Each listed name gets an entry, even one with no properties in custom_prop.
                String eventName = customEventArray.getString(i);
                EventCheckInfo info = new EventCheckInfo();
                info.eventName = eventName;
                if (customPropObject.has(eventName)) {
                    JSONArray customPropArray = customPropObject.optJSONArray(eventName);
                    if (customPropArray != null) {
                        for (int j = 0; j < customPropArray.length(); j++) {
                            JSONObject customPropItemObject = customPropArray.optJSONObject(j);
                            if (customPropItemObject == null) {
                                continue;
                            }
                            // Properties whose f_zh text contains 弃用 (deprecated) are left out of
                            // the expected parameters.
                            if (customPropItemObject.optString("f_zh").contains("弃用")) {
                                continue;
                            }
                            String prop = customPropItemObject.optString("f_en");
                            // optString gives "" for a missing f_en, so such items add nothing.
                            if (!prop.isEmpty()) {
                                info.parameters.add(prop);
                            }
                        }
                    }
                }
                eventCheckInfoList.add(info);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // An entry with no parameters passes as soon as any collected event has its name. For
        // expected [a, b], a first collected event with only a sets isPass false. A second with a
        // and b sets it true, and later ones are skipped.
        for (EventCheckInfo eventCheckInfo : eventCheckInfoList) {
            List<CollectEventInfo.EventInfo> eventInfoList = IxtafenEvent.getCollectEventInfo().eventInfoList;
            for (CollectEventInfo.EventInfo eventInfo : eventInfoList) {
                if (eventCheckInfo.eventName.equals(eventInfo.name) && !eventCheckInfo.isPass) {
                    // Checked for each collected event with this name until one carries every
                    // parameter.
                    eventCheckInfo.isPass = true;
                    List<CollectEventInfo.ParameterInfo> parameterInfoList = eventInfo.parameterInfoList;
                    for (String parameter : eventCheckInfo.parameters) {
                        boolean isContains = false;
                        for (CollectEventInfo.ParameterInfo parameterInfo : parameterInfoList) {
                            if (parameter.equals(parameterInfo.name)) {
                                isContains = true;
                                break;
                            }
                        }
                        if (!isContains) {
                            eventCheckInfo.isPass = false;
                            break;
                        }
                    }
                }
            }
        }
    }

    private static final int DEF_SIZE_BUFF = 4096;

    /**
     * Reads to end of stream in 4096-byte chunks and returns null on IOException. Closing the
     * input stream is left to the caller.
     */
    public static byte[] readToBytes(InputStream inputStream) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[DEF_SIZE_BUFF];
        int readCount;
        try {
            while ((readCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readCount);
            }
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Decodes the result of readToBytes as UTF-8; returns null when reading failed.
     */
    public static String readToText(InputStream inputStream) {
        byte[] byteArray = readToBytes(inputStream);
        if (byteArray != null) {
            return new String(byteArray, StandardCharsets.UTF_8);
        }
        return null;
    }
}
