/*
 * Talks to a camera over a line-free JSON stream held by the shared ConnectionGuard session. Each
 * request carries session.token and a msg_id and is written to session.output, and sendCommand
 * keeps calling readResponse until a reply with the same msg_id arrives: replies for other ids are
 * parked in pendingResponses, and messages without rval go to handleEvent and on to
 * callback.postResult. connect must run first, because it fetches the token, clears offline, and
 * runs getSettings, which fills keyAliases and valueAliases so that getProperty, setProperty and
 * getSettingInfo can turn app-side names and values into device ones. The HashMap-returning
 * methods report an "error" entry, 0 for success, built by errorResult. File and thumbnail
 * transfers are queued in taskQueue and taskMap and run one at a time on a DownloadThread started
 * by startNextTransfer.
 */
package com.zenlavik.control;

import android.content.Context;

import com.zenlavik.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraControl2 {
    /**
     * Receives every event map built by handleEvent through postResult, and its cameraId supplies
     * the host for getStreamUrl.
     */
    RemoteCamera callback;
    /**
     * Obtained from ConnectionGuard.getInstance, so the stream, the token and deviceInfo are the
     * ones every user of that instance sees; connect writes token and deviceInfo here.
     */
    private ConnectionGuard session;
    /**
     * Closed together with input by startNextTransfer when no queued task is left; nothing in this
     * class opens it.
     */
    Socket socket;
    /**
     * The transfer now running, or null. While it is non-null startNextTransfer starts nothing,
     * and the queue and cancel methods compare against its remoteName and thumbnail flag.
     */
    TransferTask currentTask;
    /**
     * Maps a queue key to its TransferTask. Full files use the remote name as key and thumbnails
     * use the remote name plus " s", so both can exist for one file.
     */
    HashMap taskMap;
    /**
     * Holds the queue keys in run order and is also the lock that every queue change and
     * startNextTransfer synchronize on.
     */
    final ArrayList taskQueue;
    /**
     * Set once by startKeepAlive so only one NotificationPollerAlt thread is started per object.
     */
    boolean keepAliveStarted = false;
    /**
     * Maps a normalized setting name to the device's own name, for example "photo_resolution" to
     * "photo_size". Filled by getSettings and read by resolveKey and getState.
     */
    private HashMap keyAliases;
    /**
     * Keyed by "normalizedName,normalizedValue" and holding the device's original option text, so
     * setProperty can send back exactly what the device listed.
     */
    private HashMap valueAliases;
    /**
     * Replies that arrived while a different msg_id was awaited; readResponse hands them out first
     * when their id is asked for.
     */
    private ArrayList pendingResponses;
    /**
     * Text read from the stream but not yet parsed. After an object is split off, any following
     * bytes stay here for the next readResponse call.
     */
    private String pendingResponse;
    /**
     * True until connect gets a token and again after disconnect. While true, sendCommand refuses
     * with -3 unless called with ignoreDisconnect.
     */
    boolean offline = true;
    /**
     * Set by connect; when true, getSettings, setProperty and stopRecording restart the viewfinder
     * after changes.
     */
    private boolean keepStreaming;
    /**
     * One of "video", "photo" or "playback" once known; resetState sets it to null and status
     * replies update it.
     */
    private String currentMode;
    private static boolean debugLogging = false;
    InputStream input;
    private DownloadThread workerThread;

    /**
     * All collections start empty and offline stays true, so no request is sent before connect
     * succeeds.
     */
    protected CameraControl2(Context mContext, RemoteCamera mCallback) {
        session = ConnectionGuard.getInstance();
        callback = mCallback;
        pendingResponse = "";
        pendingResponses = new ArrayList();
        keyAliases = new HashMap();
        valueAliases = new HashMap();
        taskQueue = new ArrayList();
        taskMap = new HashMap();
        taskQueue.clear();
        taskMap.clear();
    }

    /**
     * Trims and lower-cases the device key, then maps alternative device names onto one app name,
     * for example " Photo_Size" becomes "photo_resolution" and "voice_record" becomes
     * "video_audio". Keys with no alias come back lower-cased and otherwise unchanged.
     */
    private Object normalizeKey(Object originalKey) {
        String normalizedKey = originalKey.toString().trim().toLowerCase();

        if (normalizedKey.equals("app_status")) {
            normalizedKey = "status";
        } else if (normalizedKey.equals("save_low_resolution_clip") || normalizedKey.equals("std_def_video")) {
            normalizedKey = "dual_streams";
        } else if (normalizedKey.equals("stream_out_type")) {
            normalizedKey = "stream_type";
        } else if (normalizedKey.equals("timelapse_video")) {
            normalizedKey = "video_timelapse";
        } else if (normalizedKey.equals("microphone") || normalizedKey.equals("voice_record")) {
            normalizedKey = "video_audio";
        } else if (normalizedKey.equals("video_loop_rec")) {
            normalizedKey = "video_cyclic";
        } else if (normalizedKey.equals("gsensor") || normalizedKey.equals("gsensor_lock_file")) {
            normalizedKey = "sensor_sensitivity";
        } else if (normalizedKey.equals("photo_size")) {
            normalizedKey = "photo_resolution";
        } else if (normalizedKey.equals("timelapse_photo")) {
            normalizedKey = "photo_timelapse";
        } else if (normalizedKey.equals("default_setting")) {
            normalizedKey = "camera_reset";
        } else if (normalizedKey.equals("video_standard")) {
            normalizedKey = "tv_mode";
        } else if (normalizedKey.equals("wifi_passwd")) {
            normalizedKey = "wifi_password";
        }

        return normalizedKey;
    }

    /**
     * Turns a device option into the app form for an already normalized key; getSettings and
     * getSettingInfo store the result in valueAliases so resolveValue can map it back. Each branch
     * trims first, and the case rule depends on the key.
     */
    private Object normalizeValue(Object key, Object originalValue) {
        if (key.equals("status")) {
            originalValue = originalValue.toString().trim().toLowerCase();

            if (originalValue.equals("vf")) {
                originalValue = "idle";
            }
        } else if (key.equals("tv_mode")) {
            originalValue = originalValue.toString().trim().toUpperCase();
        } else if (key.equals("capture_mode")) {
            originalValue = originalValue.toString().trim().toLowerCase();

            if (originalValue.equals("precise quality")) {
                originalValue = "normal";
            } else if (originalValue.equals("precise quality cont.")) {
                originalValue = "continue";
            } else if (originalValue.equals("burst quality cont.")) {
                originalValue = "burst1";
            } else if (originalValue.equals("burst mode")) {
                originalValue = "burst2";
            }
        } else if (key.equals("video_resolution")) {
            // Only four-part values led by "HDR" are reordered, e.g. "HDR 1920x1080 30P 16:9"
            // becomes "1920x1080 30P 16:9 HDR"; other values keep their case and order.
            String normalizedValue = originalValue.toString().trim();
            String[] values = normalizedValue.split(" ");

            if (values.length == 4 && values[0].equals("HDR")) {
                originalValue = values[1] + " " + values[2] + " " + values[3] + " " + values[0];
            }
        } else if (key.equals("video_quality")) {
            originalValue = originalValue.toString().trim().toLowerCase();

            if (originalValue.equals("s.fine")) {
                originalValue = "super fine";
            }
        } else if (key.equals("video_cyclic")) {
            // Spaces are dropped before " min" is put back, so "5 MIN" and "5MIN" both end up as
            // "5 min".
            originalValue = originalValue.toString().trim().toLowerCase().replace(" ", "").toString().replace("min", " min");
        } else if (key.equals("sensor_sensitivity")) {
            originalValue = originalValue.toString().trim().toLowerCase();

            if (originalValue.equals("mid")) {
                originalValue = "medium";
            }
        } else if (key.equals("photo_resolution")) {
            // Brackets are removed and the first two words swapped when three remain, e.g. "12M
            // (4000x3000 4:3)" becomes "4000x3000 12M 4:3".
            String normalizedValue = originalValue.toString().trim();
            normalizedValue = normalizedValue.replace("(", "");
            normalizedValue = normalizedValue.replace(")", "");
            String[] values = normalizedValue.split(" ");

            if (values.length == 3) {
                originalValue = values[1] + " " + values[0] + " " + values[2];
            }
        } else if (key.equals("photo_quality")) {
            originalValue = originalValue.toString().trim().toLowerCase();

            if (originalValue.equals("s.fine")) {
                originalValue = "super fine";
            }
        } else if (key.equals("language")) {
            originalValue = originalValue.toString().trim().toUpperCase();

            if (originalValue.equals("ENGLISH")) {
                originalValue = "EN";
            } else if (originalValue.equals("SIMPLIFIED_CHINESE")) {
                originalValue = "SC";
            } else if (originalValue.equals("TRADITIONAL_CHINESE")) {
                originalValue = "TC";
            } else if (originalValue.equals("RUSSIAN")) {
                originalValue = "RU";
            }
        } else if (!key.equals("driverid") && !key.equals("wifi_ssid") && !key.equals("wifi_password")) {
            originalValue = originalValue.toString().trim().toLowerCase();
        }

        return originalValue;
    }

    /**
     * Returns the reply map for messageId, an empty map after an event was dispatched, null when
     * the reply belonged to another id or no notification is waiting, or an error map. The method
     * is synchronized, so only one thread parses the stream at a time.
     */
    synchronized HashMap readResponse(Object messageId, boolean ignoreDisconnect) {
        HashMap response = new HashMap();

        try {
            // The notification poll must not block: with no stream or no buffered bytes it returns
            // null at once instead of entering the read loop.
            if (messageId != null && messageId.equals("Notification") && (session.input == null || session.input.available() == 0)) {
                return null;
            }

            // Parked replies are checked before reading, and the loop returns right after removing
            // one, so the iterator is never advanced after the list changes.
            if (pendingResponses.size() != 0) {
                for (Iterator iterator = pendingResponses.iterator(); iterator.hasNext(); ) {
                    HashMap pendingResponse = (HashMap) iterator.next();

                    if (pendingResponse.get("msg_id").equals(messageId)) {
                        pendingResponses.remove(pendingResponse);
                        return pendingResponse;
                    }
                }
            }

            JSONObject obj;
            String jsonString = "";
            // Each read takes at most 4096 bytes; longer objects build up across several passes in
            // pendingResponse.
            byte[] buffer = new byte[4096];
            int openBrackets = 0;
            int closedBrackets = 0;
            int bytesRead = 0;

            while (true) {
                // The stream is read again only when the buffer is empty, does not end in '}'
                // (trailing whitespace aside) or last had unbalanced braces. On the first pass
                // both counts are 0, so a complete object already buffered is parsed without a
                // read.
                if (pendingResponse.equals("") || !pendingResponse.trim().endsWith("}") || openBrackets != closedBrackets) {
                    // This read blocks until the camera sends data or the stream ends.
                    bytesRead = session.input.read(buffer, 0, buffer.length);

                    // offline is tested after the blocking read, so a disconnect made while
                    // waiting ends this call with -3 unless ignoreDisconnect is set.
                    if (!ignoreDisconnect && offline) {
                        return errorResult(Integer.valueOf(-3), false);
                    }

                    if (bytesRead == -1) {
                        Logger.log("Amba2Control", "the end of the stream has been reached.");
                        return errorResult(Integer.valueOf(-4), false);
                    } else {
                        if (debugLogging) {
                            String tempResponse = new String(buffer, 0, bytesRead);
                            // NUL characters are removed before the text is kept, so they never
                            // reach the JSON parser.
                            tempResponse = tempResponse.replace("\0", "");
                            pendingResponse = pendingResponse + tempResponse;
                            Logger.log("Amba2Control", "tempResponse" + tempResponse);
                        } else {
                            pendingResponse = pendingResponse + new String(buffer, 0, bytesRead).replace("\0", "");
                        }
                    }
                }

                // split off the first complete JSON object once the braces balance
                if (pendingResponse.trim().endsWith("}")) {
                    // Worked example: for "{\"rval\":0,\"msg_id\":1}{\"msg_id\":7,\"type\":\"x\"}"
                    // the counts first match at the first closing brace, so the first object is
                    // returned now and the second stays in pendingResponse.
                    char[] pendingJson = pendingResponse.toCharArray();
                    openBrackets = 0;
                    closedBrackets = 0;

                    for (int i = 0; i < pendingJson.length; i++) {
                        if (pendingJson[i] == '{') {
                            openBrackets++;
                        } else if (pendingJson[i] == '}') {
                            closedBrackets++;
                        }

                        // The first position after an opening brace where the counts match ends
                        // the object, with any whitespace before it. Everything after it stays
                        // in pendingResponse.
                        if (openBrackets > 0 && openBrackets == closedBrackets) {
                            jsonString = pendingResponse.substring(0, i + 1);
                            pendingResponse = pendingResponse.substring(i + 1, pendingResponse.length());

                            if (debugLogging) {
                                Logger.log("Amba2Control", "response: " + jsonString + " ,tempResponse: " + pendingResponse);
                            }

                            break;
                        }
                    }
                }

                // jsonString stays empty until a whole object is cut out, so incomplete text sends
                // the loop back to another read.
                if (!jsonString.equals("")) {
                    break;
                }
            }

            Logger.log("Amba2Control", "getResponse: " + jsonString);
            obj = new JSONObject(jsonString);

            // Every top-level field is copied into the map unchanged, so callers read values such
            // as rval, param, options or listing by their device names.
            JSONArray keys = obj.names();

            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                Object value = obj.get(key);
                response.put(key, value);
            }

            // A message with msg_id but no rval is treated as an event; the empty map returned
            // makes sendCommand keep waiting for its own reply.
            if (obj.isNull("rval") && !obj.isNull("msg_id")) {
                handleEvent(response, jsonString);
                return new HashMap();
            } else if (!obj.isNull("rval") && !obj.isNull("msg_id")) {
                // Only the reply whose msg_id equals the awaited one is returned, with error 0
                // added; any other reply is parked and null tells the caller to read again.
                if (obj.get("msg_id").equals(messageId)) {
                    response.put("error", 0);
                } else {
                    pendingResponses.add(response);
                    return null;
                }
            } else {
                // A message without msg_id cannot be matched or dispatched, so it becomes error
                // -6.
                response = errorResult(Integer.valueOf(-6), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Parse failures give -6 and stream failures -4, the same code the end-of-stream
            // branch uses.
            response = errorResult(Integer.valueOf(-6), false);
        } catch (IOException e) {
            e.printStackTrace();
            response = errorResult(Integer.valueOf(-4), false);
        }

        return response;
    }

    /**
     * Writes the command and, when wait is set, blocks until the reply with the same msg_id comes
     * back. Being synchronized, concurrent callers never interleave a write with another caller's
     * wait.
     */
    private synchronized HashMap sendCommand(String json, boolean ignoreDisconnect, boolean wait) {
        HashMap response;

        // ignoreDisconnect lets connect and disconnect talk to the camera while offline is true.
        if (ignoreDisconnect || !offline) {
            if (session.output == null) {
                response = errorResult(Integer.valueOf(-3), false);
            } else {
                try {
                    // The text is parsed only to pull out msg_id; the original string is what gets
                    // written.
                    JSONObject obj = new JSONObject(json);

                    if (!obj.isNull("msg_id")) {
                        Object msgId = obj.opt("msg_id");
                        Logger.log("Amba2Control", "sendCommand:" + json);
                        session.output.write(json);
                        session.output.flush();

                        // Without wait nothing is read; the camera's reply is later parked or
                        // dispatched by whichever readResponse call sees it.
                        if (!wait) {
                            return null;
                        }

                        // null (a reply for another id) and an empty map (an event) both mean
                        // another read; error maps are never empty, so a failure also ends the
                        // loop.
                        do {
                            response = readResponse(msgId, ignoreDisconnect);
                        } while (response == null || response.size() == 0);

                        return response;
                    }
                } catch (JSONException e) {
                    // A JSONException falls through to -5, while any other exception, such as a
                    // failing write, returns -3 straight away.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    return errorResult(Integer.valueOf(-3), false);
                }

                // Reached when the command has no msg_id or could not be parsed.
                response = errorResult(Integer.valueOf(-5), false);
            }
        } else {
            response = errorResult(Integer.valueOf(-3), false);
        }

        return response;
    }

    /**
     * Turns a camera event into a map with a numeric "id" and optional "param" and posts it.
     * msg_id 7 is decoded by its type string, msg_id 1793 becomes id 36, and any other msg_id
     * posts a map with no id.
     */
    private void handleEvent(HashMap event, String json) {
        HashMap response = new HashMap();
        Object msgId = event.get("msg_id");
        Object type = event.get("type");
        Object param = event.get("param");

        if (msgId.equals(7)) {
            if (type != null) {
                if (param != null) {
                    response.put("param", param);
                }

                // The type is lower-cased first, so "Photo_Taken" and "photo_taken" both match.
                type = type.toString().toLowerCase();

                if (type.equals("fw_upgrade_complete")) {
                    response.put("id", 13);
                } else if (type.equals("get_file_complete")) {
                    response.put("id", 14);
                } else if (type.equals("put_file_complete")) {
                    response.put("id", 15);
                } else if (type.equals("disconnect_hdmi")) {
                    response.put("id", 16);
                } else if (type.equals("disconnect_shutdown")) {
                    response.put("id", 17);
                } else if (type.equals("starting_video_record")) {
                    // This event also switches currentMode to video and posts an extra result with
                    // id 45 before the id 18 result.
                    currentMode = "video";
                    HashMap record_info = new HashMap();
                    record_info.put("id", 45);
                    callback.postResult(record_info);
                    response.put("id", 18);
                } else if (type.equals("video_record_complete")) {
                    response.put("id", 19);
                } else if (type.equals("photo_taken")) {
                    response.put("id", 20);
                } else if (type.equals("continue_capture_start")) {
                    response.put("id", 21);
                } else if (type.equals("continue_capture_stop")) {
                    response.put("id", 22);
                } else if (type.equals("continue_burst_start")) {
                    response.put("id", 23);
                } else if (type.equals("continue_burst_complete")) {
                    response.put("id", 24);
                } else if (type.equals("low_battery_warning")) {
                    response.put("id", 25);
                } else if (type.equals("low_storage_warning")) {
                    response.put("id", 26);
                } else if (type.equals("timelapse_video_status")) {
                    response.put("id", 27);
                } else if (type.equals("timelapse_photo_status")) {
                    response.put("id", 28);
                } else if (type.equals("camera_connect_to_pc")) {
                    response.put("id", 29);
                } else if (type.equals("log_updated")) {
                    response.put("id", 30);
                } else if (type.equals("power_mode_change")) {
                    response.put("id", 31);
                } else if (type.equals("vf_start")) {
                    response.put("id", 32);
                } else if (type.equals("vf_stop")) {
                    response.put("id", 33);
                } else if (type.equals("auto_file_delete")) {
                    response.put("id", 34);
                } else if (type.equals("storage_runout")) {
                    response.put("id", 4);
                } else if (type.equals("storage_io_error")) {
                    response.put("id", 5);
                } else if (type.equals("low_speed_card")) {
                    response.put("id", 35);
                } else if (type.equals("muxer_index_limit")) {
                    response.put("id", 7);
                } else if (type.equals("muxer_file_size_limit")) {
                    response.put("id", 8);
                } else if (type.equals("card_removed")) {
                    response.put("id", 9);
                } else if (type.equals("cannot_issue_piv")) {
                    response.put("id", 10);
                } else {
                    // Unknown types, and events with no type, are passed on as id 0 with the whole
                    // raw JSON text as param.
                    response.put("id", 0);
                    response.put("param", json);
                }
            } else {
                response.put("id", 0);
                response.put("param", json);
            }
        } else if (msgId.equals(1793)) {
            response.put("id", 36);
        }

        callback.postResult(response);
    }

    /**
     * Falls back to the given name when no alias exists, so names the device itself uses still
     * reach it unchanged.
     */
    private Object resolveKey(Object key) {
        Object resolvedKey = keyAliases.get(key);

        if (resolvedKey != null) {
            key = resolvedKey;
        }

        return key;
    }

    /**
     * Looks up "key,value", for example "photo_resolution,4000x3000 12M 4:3", and returns the
     * stored device option "12M (4000x3000 4:3)"; without an entry the value is sent as given.
     */
    private Object resolveValue(Object key, Object value) {
        Object resolvedValue = valueAliases.get(key + "," + value);

        if (resolvedValue != null) {
            value = resolvedValue;
        }

        return value;
    }

    /**
     * With raw false the given code is stored as is. With raw true a device rval is translated by
     * the table below, so 0 stays 0, -14 becomes -5 and -16 becomes -17. Unlisted numbers give -1,
     * and a null or non-Integer rval gives -6.
     */
    private HashMap errorResult(Object error, boolean raw) {
        HashMap result = new HashMap();

        if (raw) {
            if (error != null && error.getClass().getName().equals("java.lang.Integer")) {
                switch ((Integer) error) {
                    case 0:
                        result.put("error", 0);
                        break;
                    case -1:
                        result.put("error", -1);
                        break;
                    case -3:
                        result.put("error", -7);
                        break;
                    case -4:
                        result.put("error", -3);
                        break;
                    case -5:
                        result.put("error", -8);
                        break;
                    case -7:
                        result.put("error", -5);
                        break;
                    case -8:
                        result.put("error", -4);
                        break;
                    case -9:
                        result.put("error", -5);
                        break;
                    case -12:
                        result.put("error", -18);
                        break;
                    case -13:
                        result.put("error", -5);
                        break;
                    case -14:
                        result.put("error", -5);
                        break;
                    case -15:
                        result.put("error", -5);
                        break;
                    case -16:
                        result.put("error", -17);
                        break;
                    case -17:
                        result.put("error", -9);
                        break;
                    case -18:
                        result.put("error", -10);
                        break;
                    case -19:
                        result.put("error", -9);
                        break;
                    case -20:
                        result.put("error", -25);
                        break;
                    case -21:
                        result.put("error", -13);
                        break;
                    case -22:
                        result.put("error", -13);
                        break;
                    case -23:
                        result.put("error", -2);
                        break;
                    case -24:
                        result.put("error", -5);
                        break;
                    case -25:
                        result.put("error", -5);
                        break;
                    case -26:
                        result.put("error", -12);
                        break;
                    case -27:
                        result.put("error", -19);
                        break;
                    case -28:
                        result.put("error", -21);
                        break;
                    case -29:
                        result.put("error", -22);
                        break;
                    case -30:
                        result.put("error", -15);
                        break;
                    default:
                        result.put("error", -1);
                }
            } else {
                result.put("error", -6);
            }
        } else {
            result.put("error", error);
        }

        return result;
    }

    /**
     * Every request made through this wrapper waits for its reply, so its result is never null.
     */
    private synchronized HashMap sendRequest(String json, boolean ignoreDisconnect) {
        return sendCommand(json, ignoreDisconnect, true);
    }

    /**
     * Slashes are removed from both sides before comparing, so "/tmp/fuse_d/" and "tmp/fuse_d"
     * count as the same folder.
     */
    private boolean samePath(String firstPath, String secondPath) {
        return firstPath.replace("/", "").equals(((String) secondPath).replace("/", ""));
    }

    /**
     * Rebuilds keyAliases and valueAliases from the camera and then brings the viewfinder into the
     * state keepStreaming asks for. It sends msg_id 3 for all current settings and one msg_id 9
     * request per setting for its options.
     */
    private HashMap getSettings() {
        // resetState also empties the transfer queue and sets currentMode to null before the
        // settings are read again.
        resetState();
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 3 }", new Object[]{session.token}), false);

        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");

            if (rval != null && rval.equals(0)) {
                Object param = response.get("param");

                if (param != null) {
                    try {
                        JSONArray result = new JSONArray(param.toString());
                        Object status = null;
                        Object reference = null;
                        Object originalKey;
                        Object key;
                        Object value;

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject obj = result.optJSONObject(i);

                            if (obj != null) {
                                // Each entry is expected to be an object with one key; only its
                                // first name is used.
                                originalKey = obj.names().get(0);
                                key = normalizeKey(originalKey);

                                if (key.equals("status")) {
                                    value = obj.get((String) originalKey);

                                    // The raw device value is tested here, before normalizeValue;
                                    // any status other than "capture" leaves the mode at "video".
                                    if (value.equals("record")) {
                                        currentMode = "video";
                                    } else if (value.equals("capture")) {
                                        currentMode = "photo";
                                    } else {
                                        currentMode = "video";
                                    }

                                    status = value;
                                } else if (key.equals("stream_type")) {
                                    value = obj.get((String) originalKey);
                                    reference = value;
                                }

                                // driverid is registered without asking the camera for its
                                // options.
                                if (key.equals("driverid")) {
                                    keyAliases.put((String) key, originalKey);
                                } else {
                                    // The per-setting query uses the device's own key, and its
                                    // reply replaces response, so the settings list read above is
                                    // no longer held in that variable.
                                    response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 9, \"param\": \"%s\" }", new Object[]{session.token, originalKey}), false);
                                    Object options = response.get("options");
                                    Object permission = response.get("permission");

                                    if (options != null && permission != null) {
                                        try {
                                            JSONArray optionsArray = new JSONArray(options.toString());

                                            // Each option is stored under its normalized form, so
                                            // a later setProperty("video_quality", "super fine")
                                            // can send the device's "S.Fine" back.
                                            if (optionsArray.length() > 0) {
                                                for (int k = 0; k < optionsArray.length(); k++) {
                                                    Object option = optionsArray.get(k);
                                                    value = normalizeValue(key, option);
                                                    valueAliases.put(key + "," + value, option);
                                                }

                                                keyAliases.put((String) key, originalKey);
                                            } else if (key.equals("status") && permission.toString().contains(";")) {
                                                String[] statusOptions = permission.toString().split(";");

                                                if (statusOptions.length > 0) {
                                                    for (String option : statusOptions) {
                                                        value = normalizeValue(key, option);
                                                        valueAliases.put(key + "," + value, option);
                                                    }

                                                    keyAliases.put((String) key, originalKey);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (response.get("error").equals(0)) {
                                        keyAliases.put((String) key, originalKey);
                                    }
                                }
                            }
                        }

                        if (status != null) {
                            boolean idle = status.equals("idle");

                            if (keepStreaming) {
                                // While the camera records or captures, nothing about the stream
                                // is touched and setup counts as a success.
                                if (status.equals("record") || status.equals("capture")) {
                                    return errorResult(Integer.valueOf(0), false);
                                }

                                // With keepStreaming, any stream_type other than "rtsp" is
                                // switched to "rtsp", but only when the camera reported that
                                // setting; a running viewfinder is stopped first.
                                if (reference != null && !reference.equals("rtsp")) {
                                    if (keyAliases.containsKey("stream_type")) {
                                        if (!idle) {
                                            response = stopViewfinder();

                                            if (!response.get("error").equals(0)) {
                                                return response;
                                            }

                                            idle = true;
                                        }

                                        // needsReset is false here because the viewfinder was
                                        // just stopped above, and startViewfinder follows below.
                                        setProperty("stream_type", "rtsp", false);
                                    }
                                }

                                if (idle) {
                                    response = startViewfinder();

                                    if (!response.get("error").equals(0)) {
                                        return response;
                                    }
                                }
                            } else {
                                // Without keepStreaming, a running viewfinder is stopped and
                                // stream_type is set to "none" unless the camera is busy recording
                                // or capturing.
                                if (!idle) {
                                    response = stopViewfinder();

                                    if (!response.get("error").equals(0)) {
                                        return response;
                                    }
                                }

                                if (!status.equals("record") && !status.equals("capture") && reference != null && !(reference).equals("none") && keyAliases.containsKey("stream_type")) {
                                    setProperty("stream_type", "none", false);
                                }
                            }
                        }

                        // Reached after the loop even when no status entry was found, so
                        // viewfinder handling is then skipped.
                        return errorResult(Integer.valueOf(0), false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // -6 covers a reply with no param and a param that is not a JSON array.
                return errorResult(Integer.valueOf(-6), false);
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * Cancels no running worker; disconnect calls the cancel methods first for that.
     */
    private void resetState() {
        keyAliases.clear();
        valueAliases.clear();
        taskQueue.clear();
        taskMap.clear();
        currentMode = null;
    }

    /**
     * Picks the queued task with the smallest priority. The strict '<' keeps the earliest queued
     * task on ties, so queue position only decides between equal priorities. While a task is
     * running this returns at once.
     */
    final void startNextTransfer() {
        if (currentTask != null) {
            return;
        }

        synchronized (taskQueue) {
            for (String taskKey : (ArrayList<String>) taskQueue) {
                TransferTask task = (TransferTask) taskMap.get(taskKey);

                // The first queued task is taken as the starting candidate, so any queued entry
                // can win when all priorities are equal.
                if (currentTask == null) {
                    currentTask = task;
                } else if (task.priority < currentTask.priority) {
                    currentTask = task;
                }
            }

            if (currentTask != null) {
                // The chosen task stays in taskQueue and taskMap; the worker receives this object
                // and its task.
                workerThread = new DownloadThread(this, currentTask);
                workerThread.start();
            } else if (socket != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                input = null;

                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                socket = null;
            }
        }
    }

    private void startKeepAlive() {
        if (!keepAliveStarted) {
            // The thread gets this object, so the poller can use this class's methods on the
            // shared session.
            keepAliveStarted = true;
            (new Thread(new NotificationPollerAlt(this))).start();
        }
    }

    protected HashMap getStreamUrl() {
        HashMap result;

        if (offline || callback.cameraId == null) {
            result = errorResult(Integer.valueOf(-3), false);
        } else {
            result = errorResult(Integer.valueOf(0), false);
            result.put("param", "rtsp://" + callback.cameraId + "/live");
        }

        return result;
    }

    /**
     * Reads one setting by its app name. "mode", "zoom_max", "zoom_current" and "camera_free" are
     * computed or fetched with their own requests; any other name is asked for with msg_id 1 under
     * its device alias, and the answer is normalized.
     */
    protected HashMap getProperty(String type) {
        HashMap response;
        Object param;
        Object rval;

        if (type.equals("mode")) {
            response = getProperty("status");
            if (!response.get("error").equals(0)) {
                return response;
            }

            param = response.get("param");
            if (param == null) {
                return errorResult(Integer.valueOf(-6), false);
            }

            // A playback mode set locally is kept; otherwise the camera's status decides, and an
            // "idle" status leaves the last mode as is.
            if (!currentMode.equals("playback")) {
                if (param.equals("record")) {
                    currentMode = "video";
                } else if (param.equals("capture")) {
                    currentMode = "photo";
                }
            }

            response = errorResult(Integer.valueOf(0), false);
            response.put("type", type);
            response.put("param", currentMode);
            return response;
        } else if (type.equals("zoom_max")) {
            // Zoom limit and level both use msg_id 15, with the type "max" or "current".
            response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", new Object[]{session.token, "max"}), false);
            if (!response.get("error").equals(0)) {
                return response;
            }

            rval = response.get("rval");
            if (rval == null || !rval.equals(0)) {
                return errorResult(rval, true);
            }

            param = response.get("param");
            if (param == null) {
                return errorResult(Integer.valueOf(-6), false);
            }

            response = errorResult(Integer.valueOf(0), false);
            response.put("type", type);
            response.put("param", param);
            return response;
        } else if (type.equals("zoom_current")) {
            response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", new Object[]{session.token, "current"}), false);
            if (!response.get("error").equals(0)) {
                return response;
            }

            rval = response.get("rval");
            if (rval == null || !rval.equals(0)) {
                return errorResult(rval, true);
            }

            param = response.get("param");
            if (param == null) {
                return errorResult(Integer.valueOf(-6), false);
            }

            response = errorResult(Integer.valueOf(0), false);
            response.put("type", type);
            response.put("param", param);

            return response;
        } else if (type.equals("camera_free")) {
            response = getFreeSpace();
            if (!response.get("error").equals(0)) {
                return response;
            }

            param = response.get("param");
            if (param == null) {
                return errorResult(Integer.valueOf(-6), false);
            }

            response = errorResult(Integer.valueOf(0), false);
            response.put("type", type);
            // The free-space value is multiplied by 1024 and returned as a string, e.g. "2048"
            // becomes "2097152".
            response.put("param", "" + Long.parseLong(param.toString()) * 1024L);
            return response;
        } else {
            HashMap reply = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1, \"type\": \"%s\" }", new Object[]{session.token, resolveKey(type)}), false);
            if (!reply.get("error").equals(0)) {
                return reply;
            }

            rval = reply.get("rval");
            if (rval != null && rval.equals(0)) {
                response = errorResult(Integer.valueOf(0), false);
                response.put("type", type);
                // The value is normalized using the app name, the same key getSettings used when
                // it filled valueAliases.
                response.put("param", normalizeValue(type, reply.get("param")));
                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * Asks the camera for chunkSize bytes of filePath starting at offset with msg_id 1285. On
     * success the whole reply minus rval and msg_id is returned, with error 0.
     */
    protected HashMap getFileChunk(String filePath, long offset, long chunkSize) {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1285, \"param\": \"%s\", \"offset\": %d, \"fetch_size\": %d }", new Object[]{session.token, filePath, offset, chunkSize}), false);

        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");

            if (rval != null && rval.equals(0)) {
                response.remove("rval");
                response.remove("msg_id");
                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * The two-argument form always stops and restarts the viewfinder around the change as needed.
     */
    protected HashMap setProperty(String type, String value) {
        return setProperty(type, value, true);
    }

    /**
     * Changes one setting and returns error 0 with the type, or an error map. "mode" only changes
     * currentMode locally after checking the camera's status, "zoom_max" and "camera_free" are
     * read-only and give -5, and everything else is written with msg_id 2 or 14.
     */
    protected HashMap setProperty(String type, String value, boolean needsReset) {
        HashMap response;

        if (type.equals("mode")) {
            HashMap statusResponse = getProperty("status");
            if (statusResponse.get("error").equals(0)) {
                response = errorResult(Integer.valueOf(0), false);
                response.put("type", type);

                if (value.equals("video")) {
                    // Switching to video while the camera captures, or to photo while it records,
                    // is refused with -13 and currentMode stays as it was.
                    if (statusResponse.get("param").equals("capture")) {
                        response = errorResult(Integer.valueOf(-13), false);
                    } else {
                        currentMode = value;
                    }
                } else if (value.equals("photo")) {
                    if (statusResponse.get("param").equals("record")) {
                        response = errorResult(Integer.valueOf(-13), false);
                    } else {
                        currentMode = value;
                    }
                } else if (value.equals("playback")) {
                    currentMode = value;
                } else {
                    response = errorResult(Integer.valueOf(-5), false);
                }
            } else {
                response = statusResponse;
            }
        } else {
            if (!type.equals("zoom_max") && !type.equals("camera_free")) {
                if (type.equals("zoom_current")) {
                    // Zoom is set through msg_id 14 with the fixed type "fast", with no viewfinder
                    // handling.
                    response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 14, \"type\": \"%s\", \"param\": \"%s\" }", new Object[]{session.token, "fast", value}), false);
                } else if (type.equals("camera_reset")) {
                    // A camera reset stops the viewfinder first when needsReset is set, but never
                    // restarts it.
                    if (needsReset) {
                        response = stopViewfinder();

                        if (!response.get("error").equals(0)) {
                            return response;
                        }
                    }

                    response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 2, \"type\": \"%s\", \"param\": \"%s\" }", new Object[]{session.token, resolveKey(type), "on"}), false);
                } else {
                    // dual_streams is refused with -5 when the second word of the video
                    // resolution, without "P", is 120 or more: "1920x1080 30P 16:9" gives 30 and
                    // passes, while "1280x720 120P 16:9" gives 120 and fails. A value that cannot
                    // be parsed is let through.
                    if (type.equals("dual_streams")) {
                        response = getProperty("video_resolution");
                        String videoResolution = (String) response.get("param");
                        try {
                            int resolutionHeight = Integer.parseInt((videoResolution.split(" ")[1]).replace("P", ""));

                            if (resolutionHeight >= 120) {
                                return errorResult(Integer.valueOf(-5), false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // With needsReset, the viewfinder stops before the change, and with
                    // keepStreaming, startViewfinder runs after it. getSettings passes false to skip
                    // both.
                    if (needsReset) {
                        response = stopViewfinder();

                        if (!response.get("error").equals(0)) {
                            return response;
                        }
                    }

                    // Name and value are turned back into the device's own text, and
                    // JSONObject.quote sends the value as a JSON string with escaping.
                    response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 2, \"type\": \"%s\", \"param\": %s }", new Object[]{session.token, resolveKey(type), JSONObject.quote(String.valueOf(resolveValue(type, value)))}), false);

                    // A failed restart is returned in place of the set result, even if the setting
                    // itself was accepted.
                    if (needsReset && keepStreaming) {
                        HashMap streamResponse = startViewfinder();

                        if (!streamResponse.get("error").equals(0)) {
                            return streamResponse;
                        }
                    }
                }

                // error 0 here only means a reply came back; the device's rval decides success and
                // is translated otherwise.
                if (response.get("error").equals(0)) {
                    Object rval = response.get("rval");
                    if (rval != null && rval.equals(0)) {
                        response = errorResult(Integer.valueOf(0), false);
                        response.put("type", type);
                        return response;
                    } else {
                        return errorResult(rval, true);
                    }
                } else {
                    return response;
                }
            } else {
                response = errorResult(Integer.valueOf(-5), false);
            }
        }

        return response;
    }

    /**
     * Runs the session start step by step: discard stale input, get a token with msg_id 257, read
     * device info with msg_id 11, fill defaults, work out root_path, then getSettings. On success
     * deviceInfo is returned with error 0 and the keep-alive poller is started.
     */
    protected HashMap connect(boolean keepStreaming) {
        this.keepStreaming = keepStreaming;
        offline = true;
        // Token and device info are cleared first, so a failed attempt leaves no values from an
        // earlier session.
        session.token = -1;
        session.deviceInfo = null;
        resetState();
        HashMap response;

        try {
            pendingResponse = "";
            pendingResponses.clear();
            if (session.input != null) {
                // Bytes already waiting are skipped so an old reply cannot be taken as the answer
                // to this session's first request.
                session.input.skip(session.input.available());
                // ignoreDisconnect is needed because offline is still true at this point, and the
                // token field is 0 before the camera assigns one.
                response = sendRequest("{ \"token\": 0, \"msg_id\": 257 }", true);
                if (response.get("error").equals(0)) {
                    Object rval = response.get("rval");
                    Object token = response.get("param");

                    if (rval != null && rval.equals(0) && token != null) {
                        // offline is cleared before the next request, since every later call in
                        // connect uses ignoreDisconnect false.
                        offline = false;
                        // The token is assumed to arrive as an Integer; it is then placed in every
                        // request this class builds.
                        session.token = (Integer) token;
                        HashMap deviceInfo = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 11 }", new Object[]{session.token}), false);
                        rval = deviceInfo.get("rval");

                        if (rval != null && rval.equals(0)) {
                            deviceInfo.remove("rval");
                            deviceInfo.remove("msg_id");
                            deviceInfo.put("error", 0);

                            // A reply without "chip" is treated as "A7L", so it continues into the
                            // setup below.
                            if (!deviceInfo.containsKey("chip")) {
                                deviceInfo.put("chip", "A7L");
                            }

                            session.deviceInfo = deviceInfo;

                            // Setup continues only for this chip, compared without case; any other
                            // chip falls through to the -2 result at the end.
                            if (deviceInfo.get("chip").toString().toLowerCase().equals("a7l")) {
                                if (!deviceInfo.containsKey("api_ver")) {
                                    deviceInfo.put("api_ver", "2.0.0");
                                }

                                if (!deviceInfo.containsKey("model")) {
                                    deviceInfo.put("model", "Ambarella A7L");
                                }

                                if (!deviceInfo.containsKey("brand")) {
                                    deviceInfo.put("brand", "Ambarella");
                                }

                                if (!deviceInfo.containsKey("sec_postfix")) {
                                    deviceInfo.put("sec_postfix", "_thm");
                                }

                                String path1 = (String) deviceInfo.get("media_folder");
                                String path2 = (String) deviceInfo.get("event_folder");
                                String rootPath;
                                if (path1 != null && path2 != null) {
                                    String[] path1Segments = path1.split("/");
                                    String[] path2Segments = path2.split("/");
                                    rootPath = "/";
                                    // Same-index segments that match are joined:
                                    // "/tmp/fuse_d/DCIM/100MEDIA" and "/tmp/fuse_d/EVENT" give
                                    // "/tmp/fuse_d/". The scan does not stop at a mismatch, so
                                    // "/a/x/c" and "/a/y/c" give "/a/c/".
                                    int maxSegments = path1Segments.length > path2Segments.length ? path2Segments.length : path1Segments.length;

                                    for (int i = 0; i < maxSegments; ++i) {
                                        if (!path1Segments[i].equals("") && path1Segments[i].equals(path2Segments[i])) {
                                            rootPath = rootPath + path1Segments[i] + "/";
                                        }
                                    }

                                    deviceInfo.put("root_path", rootPath);
                                } else {
                                    deviceInfo.put("root_path", "/tmp/fuse_d/");
                                }

                                response = getSettings();
                                if (response.get("error").equals(0)) {
                                    startKeepAlive();
                                    return deviceInfo;
                                }

                                // A failed settings load ends the session with a graceful
                                // disconnect, and the settings error is returned.
                                disconnect(true);
                                return response;
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // -2 covers a missing input stream, a refused token, failed device info, another chip and
        // an IOException from skip.
        response = errorResult(Integer.valueOf(-2), false);
        return response;
    }

    /**
     * Queues a thumbnail download. Both queue methods lock taskQueue, and the nested
     * startNextTransfer locks it again, which Java allows on the same thread.
     */
    protected void queueThumbnailTransfer(String name, File thumbFile, String remoteName, boolean forceNext, int priority) {
        synchronized (taskQueue) {
            // The request is ignored while the running task is this name's thumbnail.
            if (currentTask == null || !currentTask.remoteName.equals(remoteName) || !currentTask.thumbnail) {
                // Thumbnail entries use the key remoteName + " s", so a thumbnail and the full file
                // of the same name can be queued side by side.
                String queueKey = remoteName + " s";
                // forceNext moves the key to the front. Because startNextTransfer picks by
                // smallest priority, this only wins among tasks with equal priority.
                if (forceNext) {
                    taskQueue.remove(queueKey);
                    taskQueue.add(0, queueKey);
                } else if (!taskQueue.contains(queueKey)) {
                    taskQueue.add(queueKey);
                }

                // Queueing an existing key again replaces its task, so the latest paths and
                // priority are the ones used.
                taskMap.put(queueKey, new TransferTask(this, true, name, thumbFile, remoteName, priority, false));
                // Returns at once when a task is already running, so the new entry waits for the
                // next call.
                startNextTransfer();
            }

        }
    }

    /**
     * Queues a full-file download keyed by the remote name itself; resume is handed to the
     * TransferTask.
     */
    protected void queueFileTransfer(String name, File localFile, String remoteName, boolean forceNext, int priority, boolean resume) {
        synchronized (taskQueue) {
            // The request is ignored while the running task already has this name and is not a
            // thumbnail.
            if (currentTask == null || !currentTask.remoteName.equals(remoteName) || currentTask.thumbnail) {
                // forceNext moves the key to the front, which again only decides between tasks of
                // equal priority.
                if (forceNext) {
                    taskQueue.remove(remoteName);
                    taskQueue.add(0, remoteName);
                } else if (!taskQueue.contains(remoteName)) {
                    taskQueue.add(remoteName);
                }

                // Queueing the same name again replaces its task, keeping one queue entry per
                // name.
                taskMap.put(remoteName, new TransferTask(this, false, name, localFile, remoteName, priority, resume));
                startNextTransfer();
            }

        }
    }

    /**
     * With a null key, the running worker is cancelled only when its task is not a thumbnail. Every
     * queued key without " s" is removed, so thumbnail entries survive. With a key, only that
     * entry is removed.
     */
    protected void cancelFileTransfer(String fileKey, boolean deleteFile) {
        synchronized (taskQueue) {
            if (fileKey == null) {
                if (currentTask != null && !currentTask.thumbnail && workerThread != null) {
                    // Only the running worker is cancelled; currentTask is left for other code to
                    // clear.
                    workerThread.cancel(deleteFile);
                }

                int i = 0;
                while (i < taskQueue.size()) {
                    String taskKey = (String) taskQueue.get(i);

                    if (!taskKey.contains(" s")) {
                        taskQueue.remove(i);
                        taskMap.remove(taskKey);
                        // continue skips i++ because removing item i moves the next key into
                        // position i.
                        continue;
                    }

                    i++;
                }
            } else {
                // The running worker is cancelled only when it is the full file for this name.
                if (currentTask != null && currentTask.remoteName.equals(fileKey) && !currentTask.thumbnail && workerThread != null) {
                    workerThread.cancel(deleteFile);
                }

                // Only the full-file entry goes; a queued thumbnail under fileKey + " s" remains.
                taskQueue.remove(fileKey);
                taskMap.remove(fileKey);
            }

        }
    }

    /**
     * Sends msg_id 259 with "none_force" and translates the device's rval into an error code.
     */
    protected HashMap startViewfinder() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 259, \"param\": \"none_force\" }", new Object[]{session.token}), false);

        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");

            // On rval -14, a plain msg_id 259 is sent, its reply ignored, and the "none_force"
            // request tried once more, whose rval then decides the result.
            if (rval.equals(-14)) {
                sendRequest(String.format("{ \"token\": %d, \"msg_id\": 259 }", new Object[]{session.token}), false);
                response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 259, \"param\": \"none_force\" }", new Object[]{session.token}), false);

                if (response.get("error").equals(0)) {
                    response = errorResult(response.get("rval"), true);
                }

                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * Returns a setting's choices as a ";"-terminated list in param together with its permission.
     * mode, zoom and camera_free are answered locally or through getProperty, while other names
     * are asked for with msg_id 9 and the options are normalized.
     */
    protected HashMap getSettingInfo(String type) {
        HashMap response;
        Object param;
        Object permission;

        if (type.equals("mode")) {
            response = errorResult(Integer.valueOf(0), false);
            response.put("type", type);
            // mode always lists these three values, matching what setProperty accepts.
            response.put("param", "video;photo;playback;");
            response.put("permission", "settable");
        } else if (type.equals("zoom_max")) {
            response = getProperty("zoom_max");

            if (!response.get("error").equals(0)) {
                return response;
            }

            param = response.get("param");
            response = errorResult(Integer.valueOf(0), false);
            response.put("type", type);
            response.put("param", param == null ? "" : param);
            response.put("permission", "readonly");
        } else if (type.equals("zoom_current")) {
            response = getProperty("zoom_current");

            if (!response.get("error").equals(0)) {
                return response;
            }

            param = response.get("param");
            response = errorResult(Integer.valueOf(0), false);
            response.put("type", type);
            response.put("param", param == null ? "" : param);
            response.put("permission", "settable");
        } else {
            // driverid, wifi_ssid and wifi_password get their current value as param and are
            // always marked settable.
            if (!type.equals("driverid") && !type.equals("wifi_ssid") && !type.equals("wifi_password")) {
                if (type.equals("camera_free")) {
                    response = getProperty("camera_free");

                    if (!response.get("error").equals(0)) {
                        return response;
                    }

                    param = response.get("param");
                    response = errorResult(Integer.valueOf(0), false);
                    response.put("type", type);
                    response.put("param", param == null ? "" : param);
                    response.put("permission", "readonly");
                } else {
                    response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 9, \"param\": \"%s\" }", new Object[]{session.token, resolveKey(type)}), false);

                    if (!response.get("error").equals(0)) {
                        return response;
                    }

                    Object rval = response.get("rval");
                    if (rval == null || !rval.equals(0)) {
                        return errorResult(rval, true);
                    }

                    try {
                        Object options = response.get("options");
                        permission = response.get("permission");

                        if (options != null && permission != null) {
                            JSONArray values = new JSONArray(options.toString());
                            String resultPermissions = "";
                            int j;
                            Object currentValue;
                            if (values.length() > 0) {
                                for (j = 0; j < values.length(); j++) {
                                    Object value = values.get(j);

                                    // Empty entries and "vf" are left out of the list. For options
                                    // ["Fine", "S.Fine"] with key video_quality, param becomes
                                    // "fine;super fine;".
                                    if (!value.equals("") && !value.equals("vf")) {
                                        currentValue = normalizeValue(type, value);
                                        resultPermissions = resultPermissions + currentValue + ";";
                                        // valueAliases is refreshed here too, so a value offered
                                        // from this list can be sent by setProperty.
                                        valueAliases.put(type + "," + currentValue, value);
                                    }
                                }
                            } else if (type.equals("status") && permission.toString().contains(";")) {
                                String[] statusValues = permission.toString().split(";");

                                if (statusValues.length > 0) {
                                    for (String value : statusValues) {
                                        if (!value.equals("") && !value.equals("vf")) {
                                            currentValue = normalizeValue(type, value);
                                            resultPermissions = resultPermissions + currentValue + ";";
                                            valueAliases.put(type + "," + currentValue, value);
                                        }
                                    }
                                }

                                // Status values taken from the permission text are reported as
                                // read-only.
                                permission = "readonly";
                            }

                            response = errorResult(Integer.valueOf(0), false);
                            response.put("type", type);
                            response.put("param", resultPermissions);
                            response.put("permission", permission);

                            return response;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // -6 covers a reply without options or permission and an options value that is
                    // not a JSON array.
                    response = errorResult(Integer.valueOf(-6), false);
                }
            } else {
                response = getProperty(type);

                if (!response.get("error").equals(0)) {
                    return response;
                }

                param = response.get("param");
                response = errorResult(Integer.valueOf(0), false);
                response.put("type", type);
                response.put("param", param == null ? "" : param);
                response.put("permission", "settable");
            }
        }

        return response;
    }

    /**
     * Requests msg_id 1025 for filePath with the given type; on success the reply minus rval and
     * msg_id is returned with error 0.
     */
    protected HashMap getThumbnail(String filePath, String type) {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1025, \"param\": \"%s\", \"type\": \"%s\" }",
                session.token, filePath, type), false);
        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");
            if (rval == null || !rval.equals(0)) {
                return errorResult(rval, true);
            }

            response.remove("rval");
            response.remove("msg_id");
            return response;
        }
    }

    /**
     * offline is set first, so other calls are refused while the session is torn down; queued and
     * running transfers are cancelled and all cached state cleared.
     */
    protected HashMap disconnect(boolean graceful) {
        offline = true;
        cancelFileTransfer(null, false);
        cancelThumbnailTransfers(null);
        resetState();
        HashMap response;

        if (graceful) {
            // Both requests pass ignoreDisconnect because offline is already true. msg_id 260 is
            // sent first, and only if it got a reply is 258 sent, whose rval is translated.
            response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 260 }", new Object[]{session.token}), true);
            if (response.get("error").equals(0)) {
                response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 258 }", new Object[]{session.token}), true);
                if (response.get("error").equals(0)) {
                    response = errorResult(response.get("rval"), true);
                }
            }

            return response;
        } else {
            // Without graceful, only local state is cleared and no message is sent.
            return errorResult(Integer.valueOf(0), false);
        }
    }

    /**
     * Sends msg_id 260 and turns its rval into an error code; a missing reply error is returned as
     * is.
     */
    protected HashMap stopViewfinder() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 260 }", new Object[]{session.token}), false);
        return response.get("error").equals(0) ?
                errorResult(response.get("rval"), true) :
                response;
    }

    /**
     * Lists a folder as file name to size string entries in the result map next to "error". It
     * changes the camera's folder only when it differs from the current one, then sends msg_id
     * 1282 with "-D -S".
     */
    protected HashMap listFiles(String path) {
        if (path == null) {
            return errorResult(Integer.valueOf(-6), false);
        } else if (!path.endsWith("/")) {
            // A trailing slash is added, e.g. "/tmp/fuse_d/DCIM" becomes "/tmp/fuse_d/DCIM/",
            // before the folder is compared or changed.
            path = path + "/";
        }

        HashMap response = getCurrentFolder();
        if (!response.get("error").equals(0)) {
            return response;
        } else {
            if (!samePath(path, (String) response.get("param"))) {
                response = changeFolder(path);
                if (!response.get("error").equals(0)) {
                    return response;
                }
            }

            response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1282, \"param\": \"%s\" }", new Object[]{session.token, "-D -S"}), false);
            if (!response.get("error").equals(0)) {
                return response;
            }

            Object rval = response.get("rval");
            Object fileList = response.get("listing");

            if (rval != null && rval.equals(0)) {
                response = errorResult(Integer.valueOf(0), false);

                try {
                    JSONArray files = new JSONArray(fileList.toString());

                    for (int i = 0; i < files.length(); i++) {
                        // Each entry holds one name with a size text, e.g. {"a.mp4": "1024 bytes"}
                        // becomes "a.mp4" mapped to "1024".
                        JSONObject file = files.getJSONObject(i);
                        JSONArray record = file.names();
                        String filePath = record.optString(0);
                        String fileSize = file.getString(filePath);
                        fileSize = fileSize.replace(" bytes", "");
                        response.put(filePath, fileSize);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    response = errorResult(Integer.valueOf(-6), false);
                }
            } else {
                response = errorResult(rval, true);
            }

            return response;
        }
    }

    /**
     * Sends msg_id 513 and returns only the translated rval.
     */
    protected HashMap startRecording() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 513 }", new Object[]{session.token}), false);
        return response.get("error").equals(0) ?
                errorResult(response.get("rval"), true) :
                response;
    }

    /**
     * Sends msg_id 1281 with filePath and returns the translated rval.
     */
    protected HashMap deleteFile(String filePath) {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1281, \"param\": \"%s\" }", new Object[]{session.token, filePath}), false);
        return response.get("error").equals(0) ?
                errorResult(response.get("rval"), true) :
                response;
    }

    /**
     * Sends msg_id 514 and passes on any param. With keepStreaming the viewfinder is restarted,
     * and the result of that restart is ignored.
     */
    protected HashMap stopRecording() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 514 }", new Object[]{session.token}), false);
        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");
            Object param = response.get("param");

            if (rval != null && rval.equals(0)) {
                response = errorResult(Integer.valueOf(0), false);
                if (param != null) {
                    response.put("param", param);
                }

                if (keepStreaming) {
                    startViewfinder();
                }

                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * A null path gives -6 without sending; otherwise msg_id 1283 is sent and its rval translated.
     */
    protected HashMap changeFolder(String path) {
        HashMap response;
        if (path == null) {
            response = errorResult(Integer.valueOf(-6), false);
        } else {
            response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1283, \"param\": \"%s\" }", new Object[]{session.token, path}), false);
            if (response.get("error").equals(0)) {
                response = errorResult(response.get("rval"), true);
            }
        }

        return response;
    }

    /**
     * Sends msg_id 515 and returns its param as given, with no conversion.
     */
    protected HashMap getRecordTime() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 515 }", new Object[]{session.token}), false);
        HashMap result;

        if (response.get("error").equals(0)) {
            Object rval = response.get("rval");

            if (rval != null && rval.equals(0)) {
                result = errorResult(Integer.valueOf(0), false);
                result.put("param", response.get("param"));
            } else {
                result = errorResult(rval, true);
            }
        } else {
            result = response;
        }

        return result;
    }

    /**
     * Sends msg_id 1026 for filePath and returns the reply minus rval and msg_id, with error 0.
     */
    protected HashMap getMediaInfo(String filePath) {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1026, \"param\": \"%s\" }", new Object[]{session.token, filePath}), false);

        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");

            if (rval != null && rval.equals(0)) {
                response.remove("rval");
                response.remove("msg_id");
                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * Sends msg_id 769 and returns error 0 with any param from the reply.
     */
    protected HashMap takePhoto() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 769 }", new Object[]{session.token}), false);

        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");
            Object param = response.get("param");

            if (rval != null && rval.equals(0)) {
                response = errorResult(Integer.valueOf(0), false);
                if (param != null) {
                    response.put("param", param);
                }

                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * Sends msg_id 1287 for filePath and returns the reply minus rval and msg_id on success.
     */
    protected HashMap cancelGetFile(String filePath) {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1287, \"param\": \"%s\" }", new Object[]{session.token, filePath}), false);

        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");

            if (rval != null && rval.equals(0)) {
                response.remove("rval");
                response.remove("msg_id");
                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * Sends msg_id 770 and returns error 0 with any param from the reply.
     */
    protected HashMap stopContinuousCapture() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 770 }", new Object[]{session.token}), false);

        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");
            Object param = response.get("param");

            if (rval != null && rval.equals(0)) {
                response = errorResult(Integer.valueOf(0), false);
                if (param != null) {
                    response.put("param", param);
                }

                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * Counterpart of cancelFileTransfer for thumbnails. Null drops every key ending in " s", and a
     * name drops only that name's thumbnail entry. A running task is never interrupted here.
     */
    protected void cancelThumbnailTransfers(String remoteName) {
        synchronized (taskQueue) {
            String taskKey;

            if (remoteName == null) {
                int i = 0;
                while (i < taskQueue.size()) {
                    taskKey = (String) taskQueue.get(i);

                    if (taskKey.endsWith(" s")) {
                        taskQueue.remove(i);
                        taskMap.remove(taskKey);
                        continue;
                    }

                    i++;
                }
            } else {
                taskKey = remoteName + " s";
                taskQueue.remove(taskKey);
                taskMap.remove(taskKey);
            }

        }
    }

    /**
     * Sends msg_id 4 with the fixed parameter "D:" and returns the translated rval.
     */
    protected HashMap formatCard() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 4, \"param\": \"D:\" }", new Object[]{session.token}), false);
        return response.get("error").equals(0) ?
                errorResult(response.get("rval"), true) :
                response;
    }

    /**
     * Forwards caller JSON with the session token added or replaced. The reply is returned
     * untranslated; text that is not JSON gives -5, and so does JSON without msg_id, through
     * sendCommand.
     */
    protected HashMap sendJson(String json) {
        HashMap response;

        try {
            JSONObject command = new JSONObject(json);
            command.put("token", session.token);
            response = sendRequest(command.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
            response = errorResult(Integer.valueOf(-5), false);
        }

        return response;
    }

    /**
     * Sends msg_id 5 with type "free" and returns param as a string with no scaling; getProperty
     * and getState multiply it by 1024.
     */
    protected HashMap getFreeSpace() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 5, \"type\": \"free\" }", new Object[]{session.token}), false);

        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");
            Object param = response.get("param");

            if (rval != null && rval.equals(0)) {
                response = errorResult(Integer.valueOf(0), false);
                if (param != null) {
                    response.put("param", param.toString());
                }

                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

    /**
     * Sends msg_id 1793 with rval 0 and does not wait for an answer; when offline, nothing is sent
     * and the error is discarded.
     */
    protected void sendAck() {
        sendCommand(String.format("{ \"token\": %d, \"msg_id\": 1793, \"rval\": 0 }", new Object[]{session.token}), false, false);
    }

    /**
     * Builds one map of current values: the settings from msg_id 3, the mode, both zoom values,
     * status and camera_free. A failing zoom or free-space request only leaves its entry out.
     */
    protected HashMap getState() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 3 }", new Object[]{session.token}), false);

        if (response.get("error").equals(0)) {
            Object rval = response.get("rval");

            if (rval != null && rval.equals(0)) {
                Object param = response.get("param");

                if (param != null) {
                    try {
                        JSONArray result = new JSONArray(param.toString());

                        HashMap state = errorResult(Integer.valueOf(0), false);

                        for (int i = 0; i < result.length(); i++) {
                            JSONObject obj = result.optJSONObject(i);

                            if (obj != null) {
                                String key = obj.names().getString(0);

                                String normalizedKey = (String) normalizeKey(key);

                                // Only settings getSettings registered are reported, so getState
                                // gives few entries before connect has run.
                                if (keyAliases.containsKey(normalizedKey)) {
                                    state.put(normalizedKey, normalizeValue(normalizedKey, obj.get(key)));
                                }
                            }
                        }

                        Object status = state.get("status");
                        if (status != null) {
                            // As in getProperty("mode"), a local playback mode wins over the
                            // camera's status.
                            if (!currentMode.equals("playback")) {
                                if (status.equals("record")) {
                                    currentMode = "video";
                                } else if (status.equals("capture")) {
                                    currentMode = "photo";
                                }
                            }

                            state.put("mode", currentMode);
                        }

                        Object zoomMax = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", new Object[]{session.token, "max"}), false).get("param");

                        // The current zoom is only asked for when a zoom limit came back.
                        if (zoomMax != null) {
                            state.put("zoom_max", zoomMax);
                            Object zoomCurrent = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 15, \"type\": \"%s\" }", new Object[]{session.token, "current"}), false).get("param");

                            if (zoomCurrent != null) {
                                state.put("zoom_current", zoomCurrent);
                            }
                        }

                        if (!state.containsKey("status")) {
                            Object appStatus = getProperty("app_status").get("param");
                            if (appStatus != null) {
                                state.put("status", appStatus);
                                // When status was missing, the value from "app_status" is used and
                                // the alias makes later getProperty("status") calls ask for
                                // "app_status".
                                keyAliases.put("status", "app_status");
                            }
                        }

                        Object freeSpace = getFreeSpace().get("param");

                        if (freeSpace != null) {
                            // Scaled by 1024 as in getProperty, e.g. "512" becomes "524288".
                            state.put("camera_free", "" + Long.parseLong(freeSpace.toString()) * 1024L);
                        }

                        return state;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                return errorResult(Integer.valueOf(-6), false);
            } else {
                return errorResult(rval, true);
            }
        } else {
            return response;
        }
    }

    /**
     * Sends msg_id 1284 and returns the camera's current folder from "pwd" as param; listFiles
     * compares it with the folder it wants.
     */
    protected HashMap getCurrentFolder() {
        HashMap response = sendRequest(String.format("{ \"token\": %d, \"msg_id\": 1284 }", new Object[]{session.token}), false);

        if (!response.get("error").equals(0)) {
            return response;
        } else {
            Object rval = response.get("rval");
            Object pwd = response.get("pwd");

            if (rval != null && rval.equals(0)) {
                response = errorResult(Integer.valueOf(0), false);
                if (pwd != null) {
                    response.put("param", pwd.toString());
                }

                return response;
            } else {
                return errorResult(rval, true);
            }
        }
    }

}
