/*
 * Talks to a camera over a JSON command socket. Each command carries the session token and a
 * msg_id, is written to connection.output, and is answered by one JSON object that readResponse
 * cuts out of the incoming bytes. connect obtains the token, marks the camera online, loads the
 * settings, syncs the stream state and starts a polling thread. Most later calls go through the
 * synchronized sendCommand, whose read loop hands event notifications to the listener and keeps
 * reading until the real reply arrives. Settings come from a text file fetched over HTTP after
 * message 8; loadConfig parses it into current values, option lists, permission strings and alias
 * tables that map normalized names back to the camera's spellings. Every result is a HashMap whose
 * "error" is 0 on success or a negative code, with camera rvals translated by errorResponse.
 */
package com.zenlavik.control;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zenlavik.util.Logger;

/**
 * This class manages all Amba 1 communications.
 * It reads and writes network messages to communicate with Amba cameras.
 */

public class CameraControl {
    /**
     * Receives event maps through postResult and supplies cameraId, the host used for both the
     * config download URL and the RTSP address.
     */
    private RemoteCamera listener;
    /**
     * Text already read from the socket but not yet returned as a response; readResponse appends
     * to it and cuts complete objects off its front, and connect empties it. It must never be
     * null, so the constructor starts it as an empty string.
     */
    private String responseBuffer;
    /**
     * Holds the socket streams, the session token put into every command, and connection flags;
     * connect resets the token to -1 before asking the camera for a new one.
     */
    private ConnectionGuard connection = ConnectionGuard.create();

    /**
     * True until connect gets a token, and again from the start of disconnect; while true,
     * sendCommand refuses any command sent without the stream flag and returns -3.
     */
    boolean offline = true;
    /**
     * Set once by startKeepAlive so a single instance starts at most one polling thread; no method
     * here sets it back to false, so a later connect reuses the running thread.
     */
    boolean keepAliveStarted = false;
    /**
     * True once loadConfig has finished parsing the settings; resetCache clears it, and getParam,
     * setParamChecked and getOptions call loadConfig first whenever it is false.
     */
    private boolean configLoaded = false;
    /**
     * The mode passed to connect. syncStreamState picks its path by it, disconnect sends the extra
     * stop message only when it is set, and setParamChecked restarts the viewfinder only when both
     * this field and its own argument are true. Several methods have a parameter with the same
     * name that shadows it.
     */
    private boolean useStreamMode;

    /**
     * Permission text for each setting, taken from the line after its options line in the config
     * file with "permission=" removed, or set directly for mode and for the fallback status;
     * getOptions returns it under "permission". resetCache leaves these fields untouched.
     */
    private Object modePermission;
    private Object statusPermission;
    private Object dualStreamsPermission;
    private Object streamingPermission;
    private Object streamTypePermission;
    private Object captureModePermission;
    private Object videoResolutionPermission;
    private Object videoQualityPermission;
    private Object videoStampPermission;
    private Object photoResolutionPermission;
    private Object photoQualityPermission;
    private Object photoStampPermission;
    private Object wifiSsidPermission;
    private Object wifiPasswordPermission;

    /**
     * Either "video" or "photo" once set. Status "record" gives video and "capture" gives photo;
     * any other status keeps the previous value. resetCache clears it, so each config load falls
     * back to video unless the status is record or capture, and setParamChecked can change it
     * without contacting the camera.
     */
    private Object currentMode;
    /**
     * Filled only from the config file's SSID/Password entry; getParam answers wifi_ssid and
     * wifi_password from these fields without a camera round trip.
     */
    private Object wifiSsid;
    private Object wifiPassword;

    /**
     * Normalized option values per setting, built from the config's options lines; a null list
     * means the config had no entry for that setting, and getOptions then returns -5 for it.
     */
    private ArrayList modeOptions;
    private ArrayList statusOptions;
    private ArrayList dualStreamsOptions;
    private ArrayList streamingOptions;
    private ArrayList streamTypeOptions;
    private ArrayList captureModeOptions;
    private ArrayList videoResolutionOptions;
    private ArrayList videoQualityOptions;
    private ArrayList videoStampOptions;
    private ArrayList photoResolutionOptions;
    private ArrayList photoQualityOptions;
    private ArrayList photoStampOptions;
    private ArrayList wifiSsidOptions;
    private ArrayList wifiPasswordOptions;

    /**
     * Maps a normalized key such as "video_resolution" to the camera's own name such as "video
     * resolution"; resolveKey uses it when building get and set commands.
     */
    private HashMap keyAliases;
    /**
     * Keyed by "key,normalizedValue" and holding the raw option text, e.g. an option "s.fine" for
     * video quality is listed as "super fine" and stored here as "video_quality,super fine" to
     * "s.fine"; resolveValue uses it so set commands carry the camera's spelling.
     */
    private HashMap valueAliases;

    /**
     * When true, readResponse also logs each raw chunk and the leftover buffer after each cut; the
     * field is static, so it applies to every instance at once.
     */
    private static boolean debugLogging = false;



    /* private method */
    private Object normalizeKey(Object key) {
        /* define key alias */
        if (key.equals("app status")) {
            // Maps the camera's spaced setting names to the underscore keys callers use; "size"
            // becomes "photo_resolution". Any name not listed, such as "streaming", comes back
            // unchanged. key must not be null, since equals is called on it.
            key = "status";
        } else if (key.equals("dual streams")) {
            key = "dual_streams";
        } else if (key.equals("stream type")) {
            key = "stream_type";
        } else if (key.equals("capture mode")) {
            key = "capture_mode";
        } else if (key.equals("video resolution")) {
            key = "video_resolution";
        } else if (key.equals("video quality")) {
            key = "video_quality";
        } else if (key.equals("video stamp")) {
            key = "video_stamp";
        } else if (key.equals("size")) {
            key = "photo_resolution";
        } else if (key.equals("photo quality")) {
            key = "photo_quality";
        } else if (key.equals("photo stamp")) {
            key = "photo_stamp";
        }

        return key;
    }

    /**
     * Converts a value read from the camera into the form shown to callers. Most keys get trimmed
     * lowercase text plus a few aliases, while the two resolution keys keep their case and only
     * reorder words. loadConfig runs every option through this too and records the raw text in
     * valueAliases, so the reverse mapping exists when a value is set. value must not be null,
     * since its toString is used.
     */
    private Object normalizeValue(Object key, Object value) {
        /* convert value to lowercase */
        if (key.equals("status")) {
            value = value.toString().trim().toLowerCase();
            // The camera's "vf" status is reported as "idle"; loadConfig also leaves "vf" out of
            // the status option list.
            if (value.equals("vf")) {
                /* define value alias */
                value = "idle";
            }
        } else if (key.equals("capture_mode")) {
            value = value.toString().trim().toLowerCase();
            // Four camera spellings get short names; any other capture mode stays as trimmed
            // lowercase text.
            if (value.equals("precise quality")) {
                /* define value alias */
                value = "normal";
            } else if (value.equals("precise quality cont.")) {
                /* define value alias */
                value = "continue";
            } else if (value.equals("burst quality cont.")) {
                /* define value alias */
                value = "burst1";
            } else if (value.equals("burst mode")) {
                /* define value alias */
                value = "burst2";
            }
        } else if (key.equals("video_resolution")) {
            // Moves a leading HDR tag to the end when the value has exactly four space-separated
            // words, e.g. "HDR 1920x1080 30 fps" becomes "1920x1080 30 fps HDR". Any other shape
            // is returned exactly as received, without trimming or lowercasing.
            String[] resolution = value.toString().trim().split(" ");
            if ((resolution.length == 4) && resolution[0].equals("HDR")) {
                /* define value alias */
                value = resolution[1] + " " + resolution[2] + " " + resolution[3] + " " + resolution[0];
            }
        } else if (key.equals("video_quality")) {
            value = value.toString().trim().toLowerCase();
            if (value.equals("s.fine")) {
                /* define value alias */
                value = "super fine";
            }
        } else if (key.equals("photo_resolution")) {
            // Parentheses are removed and, for exactly three words, the first two are swapped,
            // e.g. "12M (4000x3000) 4:3" becomes "4000x3000 12M 4:3". Any other word count returns
            // the value as received, parentheses included.
            String[] resolution = value.toString().trim()
                    .replace("(", "")
                    .replace(")", "")
                    .split(" ");
            if (resolution.length == 3) {
                /* define value alias */
                value = resolution[1] + " " + resolution[0] + " " + resolution[2];
            }
        } else if (key.equals("photo_quality")) {
            // Same alias as for video quality, applied after lowercasing, so "S.Fine" also becomes
            // "super fine".
            value = value.toString().trim().toLowerCase();
            if (value.equals("s.fine")) {
                /* define value alias */
                value = "super fine";
            }
        } else {
            // Every other key, including dual_streams, streaming, stream_type and the two stamp
            // settings, only gets trimmed and lowercased.
            value = value.toString().trim().toLowerCase();
        }

        return value;
    }

    /**
     * Reads one complete top-level JSON object from the camera socket and keeps any bytes past it
     * in responseBuffer for the next call. It is synchronized with sendCommand on this instance,
     * so a command reply and a notification poll never take each other's bytes. A synchId of
     * "Notification" makes the call non-blocking: it returns null when the socket has no unread
     * bytes, even if responseBuffer still holds some. Any other id blocks until a full object
     * arrives. Returns an empty map for event notifications, which are already handed to the
     * listener. Returns -3 when offline outside stream mode, -4 on socket errors or the end of the
     * stream, and -6 on unparsable JSON or an object with neither rval nor msg_id.
     */
    synchronized HashMap readResponse(Object synchId, boolean useStreamMode) {
        HashMap response;

        try {
            /* when polling for notifications, do not read if no data is available */
            if ((synchId != null) && synchId.equals("Notification") &&
                    ((connection.input == null) || (connection.input.available() == 0))) {
                /* no data is read yet */
                return null;
            } else {
                /* read incoming bytes by Amba app after successful connection */
                byte[] buffer = new byte[4096];
                // Stays empty until a balanced object has been cut from the buffer; the do-while
                // loop ends on the first non-empty value, so one call returns at most one object.
                String responseString = "";
                int bracketCount1 = 0, bracketCount2 = 0;

                /* only break condition : */
                /* the response string ends with a bracket(curly braces) */
                /* and contains the same amount of opening and closing brackets */
                /* bracketCount1 : the amount of opening brackets */
                /* bracketCount2 : the amount of closing brackets */

                do {
                    // Read more only when the buffer is empty, does not end in '}' (trailing
                    // whitespace aside), or the last scan found unbalanced braces. The counts
                    // carry over from that scan. A balanced object already waiting in the buffer
                    // from an earlier call is therefore cut out without touching the socket.
                    if (responseBuffer.equals("") || !responseBuffer.trim().endsWith("}") ||
                            (bracketCount1 != bracketCount2)) {
                        // Blocks until at least one byte arrives or the stream ends; at most 4096
                        // bytes are taken per read, so a long object can need several passes of
                        // the loop.
                        int len = connection.input.read(buffer, 0, buffer.length);
                        /* stop reading if camera is offline */
                        if (!useStreamMode && offline) {
                            // The offline test comes after the read, so bytes read while the
                            // camera went offline are dropped with -3; in stream mode the offline
                            // flag is ignored here.
                            return errorResponse(-3, false);
                        }

                        // A read result of -1 means the peer closed the stream; the buffer keeps
                        // whatever it held.
                        if (len == -1) {
                            Logger.log("Amba1Control", "the end of the stream has been reached.");
                            return errorResponse(-4, false);
                        } else {
                            if (debugLogging) {
                                String input = new String(buffer, 0, len);
                                input = input.replace("\0", "");
                                responseBuffer += input;
                                Logger.log("Amba1Control", "tempResponse" + input);
                            } else {
                                // NUL characters are stripped before appending, so padding bytes
                                // never reach the brace count or the JSON parser. The bytes are
                                // decoded with the platform default charset.
                                responseBuffer += new String(buffer, 0, len).replace("\0", "");
                            }
                        }
                    }
                    // Only scans when the trimmed buffer ends in '}'. If the scan finds no point
                    // where the counts match, the counts stay unequal and the next pass reads more
                    // before scanning again.
                    if (responseBuffer.trim().endsWith("}")) {
                        char[] temp = responseBuffer.toCharArray();
                        bracketCount1 = 0;
                        bracketCount2 = 0;
                        // Counts braces from the start of the buffer and cuts at the first index
                        // after an opening brace where the opening and closing counts match, so
                        // whitespace before an object goes out with it. Example: the buffer
                        // {"rval":0}{"msg_id":7} has its first '}' at index 9, where both counts
                        // are 1. The first 10 characters become the response and {"msg_id":7}
                        // stays buffered for the next call. Braces inside string values are
                        // counted too.
                        for (int i = 0; i < temp.length; i++) {
                            if (temp[i] == '{') {
                                bracketCount1++;
                            } else if (temp[i] == '}') {
                                bracketCount2++;
                            }
                            if (bracketCount1 > 0 && bracketCount1 == bracketCount2) {
                                responseString = responseBuffer.substring(0, i + 1);
                                responseBuffer = responseBuffer.substring(i + 1, responseBuffer.length());
                                if (debugLogging) {
                                    Logger.log("Amba1Control", "response: " + responseString +
                                            " ,tempResponse: " + responseBuffer);
                                }
                                break;
                            }
                        }
                    }
                } while (responseString.equals(""));
                // Each extracted object is logged in full, whether it is a reply or a
                // notification.
                Logger.log("Amba1Control", "getResponse: " + responseString);
                /* get JSON object */
                JSONObject result = new JSONObject(responseString);

                /* get response content */
                JSONArray data = result.names();
                // Copies every top-level name of the object into the map; nested objects and
                // arrays stay as their JSONObject or JSONArray values.
                response = new HashMap();
                for (int i = 0; i < data.length(); i++) {
                    String dataName = data.getString(i);
                    Object dataValue = result.get(dataName);
                    response.put(dataName, dataValue);
                }

                /* check if response is an event notification */
                if (result.isNull("rval") && !result.isNull("msg_id")) {
                    /* post event */
                    dispatchEvent(response, responseString);

                    /* clear result */
                    response = new HashMap();
                } else {
                    // Reached for objects that have rval, or that have neither rval nor msg_id.
                    // Only the second case becomes -6; an object with any rval gets "error" 0
                    // beside its own fields, and the caller translates the rval itself.
                    if (result.isNull("rval")) {
                        response = errorResponse(-6, false);
                    } else {
                        /* successful */
                        response.put("error", 0);
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            // Text that does not parse as JSON is already removed from the buffer, so the next
            // call starts after it.
            response = errorResponse(-6, false);
        } catch (IOException e2) {
            e2.printStackTrace();
            // Socket read errors are reported as -4, the same code as the end of the stream.
            response = errorResponse(-4, false);
        }

        return response;
    }

    /**
     * Writes one command and blocks until a reply that is not a notification arrives. It locks the
     * same monitor as readResponse, so the polling thread cannot consume the reply in between.
     * Precedence groups the test as (!useStreamMode && offline) || output == null: a missing
     * output stream always gives -3, while passing true lets a command out even when offline,
     * which connect and disconnect rely on.
     */
    private synchronized HashMap sendCommand(String command, boolean useStreamMode) {
        HashMap response;

        if (!useStreamMode && offline || (connection.output == null)) {
            /* camera is offline */
            response = errorResponse(-3, false);
        } else {
            try {
                Logger.log("Amba1Control", "sendCommand:" + command);
                /* send command to Amba camera */
                connection.output.write(command);
                /* flush data */
                connection.output.flush();

                // readResponse never returns null here because synchId is null; an empty map means
                // a notification was dispatched, so reading continues until a reply or an error
                // map such as -3, -4 or -6 arrives.
                do {
                    /* read a response packet from Amba camera */
                    response = readResponse(null, useStreamMode);
                } while ((response == null) || (response.size() == 0));
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write or flush is reported as -3, the same code as being offline.
                response = errorResponse(-3, false);
            }
        }
        return response;
    }

    /**
     * Turns a notification into an event for the listener. Twelve known msg_id values become ids 1
     * to 12 in the order listed, with no other data. Any other msg_id, or none, becomes id 0 with
     * the whole JSON text under "param". It runs on whichever thread called readResponse, while
     * that thread holds this object's lock.
     */
    private void dispatchEvent(HashMap response, String jsonBody) {
        HashMap result = new HashMap();
        Object msg_id = response.get("msg_id");
        if (msg_id != null) {
            if (msg_id.equals(0x01000001)) {
                result.put("id", 1);
            } else if (msg_id.equals(0x01000002)) {
                result.put("id", 2);
            } else if (msg_id.equals(0x01000003)) {
                result.put("id", 3);
            } else if (msg_id.equals(0x01000004)) {
                result.put("id", 4);
            } else if (msg_id.equals(0x01000005)) {
                result.put("id", 5);
            } else if (msg_id.equals(0x01000006)) {
                result.put("id", 6);
            } else if (msg_id.equals(0x01000007)) {
                result.put("id", 7);
            } else if (msg_id.equals(0x01000008)) {
                result.put("id", 8);
            } else if (msg_id.equals(0x01000009)) {
                result.put("id", 9);
            } else if (msg_id.equals(0x0100000A)) {
                result.put("id", 10);
            } else if (msg_id.equals(0x04000001)) {
                result.put("id", 11);
            } else if (msg_id.equals(0x04000002)) {
                result.put("id", 12);
            } else {
                // Unknown msg_id values still reach the listener, carrying the raw text so it can
                // inspect the event.
                result.put("id", 0);
                result.put("param", jsonBody);
            }
        } else {
            result.put("id", 0);
            result.put("param", jsonBody);
        }

        /* call listener */
        listener.postResult(result);
    }

    /**
     * Returns the camera's name for a normalized key, or the key itself when no alias is recorded,
     * for instance before any config load or for a setting the config lacked.
     */
    private Object resolveKey(Object key) {
        Object resolvedKey = keyAliases.get(key);
        if (resolvedKey == null) {
            resolvedKey = key;
        }

        return resolvedKey;
    }

    /**
     * Looks up "key,value" in valueAliases and falls back to the value itself. Example: if the
     * config listed "Burst Quality Cont." for capture mode, "capture_mode,burst1" resolves back to
     * "Burst Quality Cont.".
     */
    private Object resolveValue(Object key, Object value) {
        Object resolvedValue = valueAliases.get(key + "," + value);
        if (resolvedValue == null) {
            resolvedValue = value;
        }

        return resolvedValue;
    }

    /**
     * Builds the standard result map. With isErrorCode false the given object is stored under
     * "error" unchanged, so callers pass this class's own codes. With true it is treated as a
     * camera rval and translated.
     */
    private HashMap errorResponse(Object error, boolean isErrorCode) {
        HashMap response = new HashMap();

        if (isErrorCode) {
            /* parse camera error code (rval) */
            if ((error != null) && error.getClass().getName().equals("java.lang.Integer")) {
                // Only an exact Integer is translated, since the class name is compared; any other
                // object, including null when a reply had no rval, becomes -6. Examples: rval 0
                // stays 0, -4 becomes -3, -24 becomes -5, and an unlisted rval such as -6 or -10
                // becomes -1.
                switch ((Integer) error) {
                    case 0:
                        response.put("error", 0);
                        break;
                    case -1:
                        response.put("error", -1);
                        break;
                    case -3:
                        response.put("error", -7);
                        break;
                    case -4:
                        response.put("error", -3);
                        break;
                    case -5:
                        response.put("error", -8);
                        break;
                    case -8:
                        response.put("error", -4);
                        break;
                    case -7:
                    case -9:
                    case -13:
                    case -14:
                    case -15:
                    case -24:
                    case -25:
                        response.put("error", -5);
                        break;
                    case -12:
                        response.put("error", -18);
                        break;
                    case -16:
                        response.put("error", -17);
                        break;
                    case -17:
                    case -19:
                        response.put("error", -9);
                        break;
                    case -18:
                        response.put("error", -10);
                        break;
                    case -20:
                        response.put("error", -25);
                        break;
                    case -21:
                    case -22:
                        response.put("error", -13);
                        break;
                    case -23:
                        response.put("error", -2);
                        break;
                    case -26:
                        response.put("error", -12);
                        break;
                    case -27:
                        response.put("error", -19);
                        break;
                    case -28:
                        response.put("error", -21);
                        break;
                    case -29:
                        response.put("error", -22);
                        break;
                    case -30:
                        response.put("error", -15);
                        break;
                    default:
                        response.put("error", -1);
                        break;
                }
            } else {
                response.put("error", -6);
            }
        } else {
            response.put("error", error);
        }

        return response;
    }

    /**
     * Reloads the config, then brings the stream to the state the connection mode needs, unless
     * the camera is recording or capturing. Stream mode sets stream_type to "rtsp" and streaming
     * to "on", then calls startViewfinder. Normal mode sets stream_type to "none". Returns the
     * loadConfig map on success, or the map of the first failing step. With no status in the
     * config nothing is changed.
     */
    private HashMap syncStreamState() {
        HashMap response;
        HashMap stateResponse;
        boolean rtspMuxerOff;

        resetCache();
        response = loadConfig();
        // status, streaming and stream_type are the normalized strings loadConfig put into the
        // map; any of them is null when the config lacked that entry, and the fallback load fills
        // only status.
        if (response.get("error").equals(0)) {
            String status = (String) response.get("status");
            String streaming = (String) response.get("streaming");
            String streamType = (String) response.get("stream_type");
            if (status != null) {
                // In stream mode stopViewfinder is sent once, before the first change.
                // rtspMuxerOff records that it already went out for stream_type, so the streaming
                // change does not send it again.
                if (useStreamMode) {
                    /* stream mode */
                    if (!status.equals("record") && !status.equals("capture")) {
                        rtspMuxerOff = false;
                        // stream_type changes only when it is known and not already "rtsp"; a null
                        // stream_type skips this step without error.
                        if ((streamType != null) && !streamType.equals("rtsp")) {
                            stateResponse = stopViewfinder();
                            if (!stateResponse.get("error").equals(0)) {
                                return stateResponse;
                            }
                            rtspMuxerOff = true;
                            // Passing false keeps setParamChecked from sending its own
                            // stopViewfinder and startViewfinder, since this method sends them
                            // itself.
                            stateResponse = setParamChecked("stream_type", "rtsp", false);
                            if (!stateResponse.get("error").equals(0)) {
                                return stateResponse;
                            }
                        }

                        // streaming changes only when it is known and not already "on";
                        // stopViewfinder is sent here only if the stream_type step did not already
                        // send it.
                        if ((streaming != null) && !streaming.equals("on")) {
                            if (!rtspMuxerOff) {
                                stateResponse = stopViewfinder();
                                if (!stateResponse.get("error").equals(0)) {
                                    return stateResponse;
                                }
                            }
                            stateResponse = setParamChecked("streaming", "on", false);
                            if (!stateResponse.get("error").equals(0)) {
                                return stateResponse;
                            }
                        }

                        // startViewfinder is sent on every stream-mode pass while not recording or
                        // capturing, even when neither setting needed a change.
                        stateResponse = startViewfinder();
                        if (!stateResponse.get("error").equals(0)) {
                            return stateResponse;
                        }
                    }
                } else {
                    /* normal mode */
                    stateResponse = stopViewfinder();
                    if (!stateResponse.get("error").equals(0)) {
                        return stateResponse;
                    }
                    // In normal mode stopViewfinder above goes out whatever the status. The stream
                    // is switched off only when the camera is neither recording nor capturing and
                    // stream_type is known and not already "none".
                    if (!status.equals("record") && !status.equals("capture") &&
                            ((streamType != null) && !streamType.equals("none"))) {
                        /* close rtsp stream */
                        stateResponse = setParamChecked("stream_type", "none", false);
                        if (!stateResponse.get("error").equals(0)) {
                            return stateResponse;
                        }
                    }
                }
            }
        }

        // Every step above returns early only on failure; on success the caller receives the
        // loadConfig map with the parsed setting values.
        return response;
    }

    /**
     * Clears the current values, option lists and alias tables and marks the config as unloaded,
     * so the next getParam, setParamChecked or getOptions reloads it. The permission fields are
     * not cleared.
     */
    private void resetCache() {
        configLoaded = false;
        keyAliases.clear();
        valueAliases.clear();
        currentMode = null;
        wifiSsid = null;
        wifiPassword = null;
        modeOptions = null;
        statusOptions = null;
        dualStreamsOptions = null;
        streamingOptions = null;
        streamTypeOptions = null;
        videoResolutionOptions = null;
        videoQualityOptions = null;
        videoStampOptions = null;
        photoResolutionOptions = null;
        photoQualityOptions = null;
        photoStampOptions = null;
        captureModeOptions = null;
        wifiSsidOptions = null;
        wifiPasswordOptions = null;
    }

    /**
     * Opens an HTTP GET to port 80 of the listener's cameraId at /pref/config and returns the body
     * stream, or null when the URL is malformed or the connection or response fails. The caller
     * must close the stream, and the HttpURLConnection default timeouts apply.
     */
    private InputStream openConfigStream() {
        InputStream configStream;

        String urlPath = "http://" + listener.cameraId +
                ":" + 80 + "/pref/config";
        try {
            URL url = new URL(urlPath);
            HttpURLConnection configUrl = (HttpURLConnection) url.openConnection();
            configStream = configUrl.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            configStream = null;
        } catch (IOException e) {
            e.printStackTrace();
            configStream = null;
        }

        return configStream;
    }

    /**
     * connect calls this only after a successful stream sync; the flag is set before the thread
     * starts, and the poller is given this instance so it can call readResponse on it.
     */
    private void startKeepAlive() {
        if (!keepAliveStarted) {
            keepAliveStarted = true;
            /* start polling thread */
            NotificationPoller runnable = new NotificationPoller(CameraControl.this);
            new Thread(runnable).start();
        }
    }

    /**
     * Creates the response buffer and alias maps that readResponse and resetCache need to be
     * non-null; the camera stays offline until connect succeeds.
     */
    protected CameraControl(Context context, RemoteCamera listener) {
        /* save listener object */
        this.listener = listener;

        /* reset response buffer */
        this.responseBuffer = "";

        /* reset alias table */
        this.keyAliases = new HashMap();
        this.valueAliases = new HashMap();
    }

    /* protected methods */
    protected HashMap getRtspUrl() {
        HashMap response;

        if (offline || (listener.cameraId == null)) {
            /* camera is offline */
            response = errorResponse(-3, false);
        } else {
            /* success */
            response = errorResponse(0, false);
            response.put("param", "rtsp://" + listener.cameraId + "/live");
        }

        return response;
    }

    /**
     * Returns one setting under "param", normalized, with the key under "type". mode, wifi_ssid
     * and wifi_password come from cached state; any other key is asked from the camera with
     * message 7 using the camera's name for the key. The config is loaded first when needed, and
     * its error map is returned if that fails.
     */
    protected HashMap getParam(String type) {
        HashMap response;

        if (!configLoaded) {
            response = loadConfig();
            if (!response.get("error").equals(0)) {
                return response;
            }
        }

        // Mode comes from a fresh status query: record means video and capture means photo, while
        // any other status keeps the last mode, so idle after recording still reports video.
        if (type.equals("mode")) {
            /* check if the current mode is either video or photo */
            response = getParam("status");
            if (response.get("error").equals(0)) {
                if (response.get("param") != null) {
                    Object status = response.get("param");
                    if (status.equals("record")) {
                        /* video mode */
                        currentMode = "video";
                    } else if (status.equals("capture")) {
                        /* photo mode */
                        currentMode = "photo";
                    }
                    response = errorResponse(0, false);
                    response.put("type", type);
                    response.put("param", currentMode);
                } else {
                    /* error param */
                    response = errorResponse(-6, false);
                }
            }
        } else if (type.equals("wifi_ssid")) {
            // Both Wi-Fi values are -5 when the config had no SSID/Password entry with exactly two
            // parts.
            if (wifiSsid != null) {
                /* the value is already loaded from the config file */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", wifiSsid);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("wifi_password")) {
            if (wifiPassword != null) {
                /* the value is already loaded from the config file */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", wifiPassword);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else {
            /* get query parameters */
            String json = "{ \"token\": %d, \"msg_id\": %d, \"type\": \"%s\" }";
            // Example: with token 3, "video_quality" resolves to "video quality" when the config
            // listed it, giving the command { "token": 3, "msg_id": 7, "type": "video quality" }.
            String commandString = String.format(json, connection.token,
                    7,
                    resolveKey(type));

            // Sent without the stream flag, so this query fails with -3 while offline.
            HashMap reply = sendCommand(commandString, false);
            if (reply.get("error").equals(0)) {
                Object rval = reply.get("rval");
                // A reply with rval 0 has its "param" normalized, e.g. "S.Fine" for video_quality
                // becomes "super fine"; a non-zero or missing rval is translated through
                // errorResponse.
                if (rval != null && rval.equals(0)) {
                    /* success */
                    response = errorResponse(0, false);
                    response.put("type", type);
                    response.put("param", normalizeValue(type,
                            reply.get("param")));
                } else {
                    /* parse error code returned by sub-device system */
                    response = errorResponse(rval, true);
                }
            } else {
                response = reply;
            }
        }

        return response;
    }

    /**
     * Same as setParamChecked with useStreamMode true: stopViewfinder is sent before the change,
     * and startViewfinder after it if the connection is in stream mode.
     */
    protected HashMap setParam(String type, String value) {
        return setParamChecked(type, value, true);
    }

    /**
     * Changes one setting. The useStreamMode argument only controls whether stopViewfinder is sent
     * first and whether startViewfinder may follow. startViewfinder follows only when the connection
     * itself is also in stream mode. The set command always goes out without the stream flag, so
     * it fails with -3 while offline. On success the map has "error" 0 and "type". A failing
     * stopViewfinder or startViewfinder is returned instead of the set result.
     */
    protected HashMap setParamChecked(String type, String value, boolean useStreamMode) {
        HashMap response;

        String json;
        String commandString;

        if (!configLoaded) {
            response = loadConfig();
            if (!response.get("error").equals(0)) {
                return response;
            }
        }

        // Mode is changed locally: only a status query goes out and currentMode is updated.
        // Switching to video fails with -13 while capturing and to photo while recording; any
        // other value gives -5.
        if (type.equals("mode")) {
            /* the mode cannot change while the camera is busy in the other mode */
            HashMap statusResponse = getParam("status");
            if (statusResponse.get("error").equals(0)) {
                response = errorResponse(0, false);
                response.put("type", type);

                if (value.equals("video")) {
                    if (statusResponse.get("param").equals("capture")) {
                        response = errorResponse(-13, false);
                    } else {
                        currentMode = value;
                    }
                } else if (value.equals("photo")) {
                    if (statusResponse.get("param").equals("record")) {
                        response = errorResponse(-13, false);
                    } else {
                        currentMode = value;
                    }
                } else {
                    response = errorResponse(-5, false);
                }
            } else {
                response = statusResponse;
            }
        } else {
            if (type.equals("wifi_ssid")) {
                if (useStreamMode) {
                    response = stopViewfinder();
                    if (!response.get("error").equals(0)) {
                        return response;
                    }
                }

                /* set Wi-Fi SSID */
                json = "{ \"token\": %d, \"msg_id\": %d, \"type\": \"dxg set SSID\", \"param\": %s, \"param_size\": %d }";
                // The SSID is JSON-quoted, and param_size counts its UTF-8 bytes rather than
                // characters, e.g. a four-character name with one two-byte letter gives 5.
                commandString = String.format(json, connection.token,
                        524304,
                        JSONObject.quote(value),
                        value.getBytes(StandardCharsets.UTF_8).length);
                response = sendCommand(commandString, false);
                if (useStreamMode && this.useStreamMode) {
                    HashMap captureResponse = startViewfinder();
                    /* stop set param flow if start capture fails */
                    if (!captureResponse.get("error").equals(0)) {
                        return captureResponse;
                    }
                }
            } else if (type.equals("wifi_password")) {
                if (useStreamMode) {
                    response = stopViewfinder();
                    if (!response.get("error").equals(0)) {
                        return response;
                    }
                }

                /* set Wi-Fi password */
                json = "{ \"token\": %d, \"msg_id\": %d, \"type\": \"dxg set PassWord\", \"param\": %s, \"param_size\": %d }";
                // Same encoding as the SSID: a quoted value and a UTF-8 byte count for param_size.
                commandString = String.format(json, connection.token,
                        524305,
                        JSONObject.quote(value),
                        value.getBytes(StandardCharsets.UTF_8).length);
                response = sendCommand(commandString, false);
                if (useStreamMode && this.useStreamMode) {
                    HashMap captureResponse = startViewfinder();
                    /* stop set param flow if start capture fails */
                    if (!captureResponse.get("error").equals(0)) {
                        return captureResponse;
                    }
                }
            } else {
                if (useStreamMode) {
                    response = stopViewfinder();
                    if (!response.get("error").equals(0)) {
                        return response;
                    }
                }

                // The value is mapped back to the camera's raw option text when loadConfig
                // recorded one, e.g. capture_mode "burst2" becomes the config's spelling of "burst
                // mode". In this branch param_size is the character count of that text.
                String resolvedValue = String.valueOf(resolveValue(type, value));
                json = "{ \"token\": %d, \"msg_id\": %d, \"type\": \"%s\", \"param\": \"%s\", \"param_size\": %d }";
                commandString = String.format(json, connection.token,
                        6,
                        resolveKey(type),
                        resolvedValue,
                        resolvedValue.length());
                response = sendCommand(commandString, false);
                // The viewfinder restarts whether or not the set succeeded, and a failing restart
                // replaces the set result.
                if (useStreamMode && this.useStreamMode) {
                    HashMap captureResponse = startViewfinder();
                    /* stop set param flow if start capture fails */
                    if (!captureResponse.get("error").equals(0)) {
                        return captureResponse;
                    }
                }
            }
            // response still holds the set reply here, since a successful startViewfinder does not
            // replace it. A non-zero rval is translated.
            if (response.get("error").equals(0)) {
                // Example: a set reply with rval -16 becomes error -17, and one with rval 0
                // becomes error 0 with the type.
                Object rval = response.get("rval");
                if (rval != null && rval.equals(0)) {
                    /* success */
                    response = errorResponse(0, false);
                    response.put("type", type);
                } else {
                    /* parse error code returned by sub-device system */
                    response = errorResponse(rval, true);
                }
            }
        }

        return response;
    }

    /**
     * Initializes connection with the remote camera system
     *
     * @return HashMap Object
     */
    protected HashMap connect(boolean useStreamMode) {
        HashMap response;
        // Stored before anything is sent, since syncStreamState and a later disconnect read this
        // field.
        this.useStreamMode = useStreamMode;

        /* assume camera is offline in case connection fail */
        offline = true;
        /* reset connection state */
        connection.active = false;
        // The old token is dropped so it is not reused; the token request below uses a literal 0
        // instead.
        connection.token = -1;
        connection.sessionData = null;

        /* reset data structures */
        resetCache();
        try {
            /* reset memory buffer */
            responseBuffer = "";

            // Without an input stream nothing is sent and the result is -2. Unread bytes are
            // skipped first so an old reply or notification is not taken as the token reply.
            if (connection.input != null) {
                /* clear socket */
                connection.input.skip(connection.input.available());

                /* get token */
                String commandString = "{ \"token\": 0, \"msg_id\": 1, \"param_size\": 0 }";
                // Sent with the stream flag because offline is still true at this point; without
                // it the request would be refused with -3.
                response = sendCommand(commandString, true);
                if (response.get("error").equals(0)) {
                    Object rval = response.get("rval");
                    Object param = response.get("param");
                    if ((rval != null) && rval.equals(0) && (param != null)) {
                        // The token is the first element of the reply's param parsed as a JSON
                        // array, e.g. a param of [5] gives token 5; a param that does not parse as
                        // an array throws JSONException and the connect ends with -2.
                        JSONArray token = new JSONArray(param.toString());
                        /* save token */
                        connection.token = token.getInt(0);

                        /* response success */
                        response = errorResponse(0, false);
                        // These identifiers are fixed strings returned on every successful
                        // connect, not values read from the camera.
                        response.put("chip", "A5s");
                        response.put("api_ver", "1.0.0");
                        response.put("model", "Ambarella A5s");
                        response.put("brand", "Ambarella");
                        /* camera is now online */
                        offline = false;
                        // offline was set to false just above because the stream sync's commands
                        // are sent without the stream flag and would otherwise be refused.
                        HashMap streamParam = syncStreamState();
                        if (streamParam.get("error").equals(0)) {
                            /* start polling thread */
                            startKeepAlive();
                            return response;
                        }
                        // A failed stream sync closes the session with goodbye commands and
                        // returns the sync's own error map instead of -2.
                        disconnect(true);
                        return streamParam;
                    }
                }
            }
        } catch (IOException | JSONException e) {
            // Socket and token-parsing failures fall through to the generic -2 result.
            e.printStackTrace();
        }

        /* connection fail */
        response = errorResponse(-2, false);
        return response;
    }

    /**
     * Returns a setting's options joined with a ";" after each one, e.g. idle and record give
     * "idle;record;", plus the cached permission text. Only what loadConfig stored is read; a
     * setting missing from the config, or an unknown type, gives -5, and an empty list gives an
     * empty string.
     */
    protected HashMap getOptions(String type) {
        HashMap response;

        if (!configLoaded) {
            response = loadConfig();
            if (!response.get("error").equals(0)) {
                return response;
            }
        }

        String options = "";
        if (type.equals("mode")) {
            // Mode options are always video and photo, added by loadConfig whenever it saw a
            // status.
            if (modeOptions != null) {
                for (Iterator i = modeOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", modePermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("status")) {
            if (statusOptions != null) {
                for (Iterator i = statusOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", statusPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("dual_streams")) {
            if (dualStreamsOptions != null) {
                for (Iterator i = dualStreamsOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", dualStreamsPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("streaming")) {
            if (streamingOptions != null) {
                for (Iterator i = streamingOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", streamingPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("stream_type")) {
            if (streamTypeOptions != null) {
                for (Iterator i = streamTypeOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", streamTypePermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("capture_mode")) {
            if (captureModeOptions != null) {
                for (Iterator i = captureModeOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", captureModePermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("video_resolution")) {
            if (videoResolutionOptions != null) {
                for (Iterator i = videoResolutionOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", videoResolutionPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("video_quality")) {
            if (videoQualityOptions != null) {
                for (Iterator i = videoQualityOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", videoQualityPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("video_stamp")) {
            if (videoStampOptions != null) {
                for (Iterator i = videoStampOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", videoStampPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("photo_resolution")) {
            if (photoResolutionOptions != null) {
                for (Iterator i = photoResolutionOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", photoResolutionPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("photo_quality")) {
            if (photoQualityOptions != null) {
                for (Iterator i = photoQualityOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", photoQualityPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("photo_stamp")) {
            if (photoStampOptions != null) {
                for (Iterator i = photoStampOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", photoStampPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("wifi_ssid")) {
            // The Wi-Fi lists hold only the one current value from the config file.
            if (wifiSsidOptions != null) {
                for (Iterator i = wifiSsidOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", wifiSsidPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else if (type.equals("wifi_password")) {
            if (wifiPasswordOptions != null) {
                for (Iterator i = wifiPasswordOptions.iterator();
                     i.hasNext(); ) {
                    options += (i.next() + ";");
                }
                /* success */
                response = errorResponse(0, false);
                response.put("type", type);
                response.put("param", options);
                response.put("permission", wifiPasswordPermission);
            } else {
                /* command not supported */
                response = errorResponse(-5, false);
            }
        } else {
            /* command not supported */
            response = errorResponse(-5, false);
        }

        return response;
    }

    /**
     * Sends message 12 with no parameters and returns only the translated rval, e.g. a reply with
     * rval -4 becomes -3; transport errors from sendCommand are returned unchanged. It goes out
     * without the stream flag, so it fails with -3 while offline.
     */
    protected HashMap startViewfinder() {
        HashMap response;
        String json = "{ \"token\": %d, \"msg_id\": %d, \"param_size\": %d }";
        String commandString = String.format(json, connection.token,
                12,
                0);
        response = sendCommand(commandString, false);
        if (response.get("error").equals(0)) {
            response = errorResponse(response.get("rval"), true);
        }

        return response;
    }

    /**
     * offline is set before anything is sent, and the goodbye commands pass the stream flag so
     * they still go out. In stream mode message 13, the same one stopViewfinder sends, goes first,
     * and its failure skips the final goodbye. With sendGoodbye false nothing is sent and the
     * result is 0.
     */
    protected HashMap disconnect(boolean sendGoodbye) {
        HashMap response;

        /* camera become offline immediately */
        this.offline = true;
        /* reset data structures */
        resetCache();

        // The cached settings were cleared above in every case; only the messages sent depend on
        // sendGoodbye.
        if (sendGoodbye) {
            if (useStreamMode) {
                String json = "{ \"token\": %d, \"msg_id\": %d, \"param_size\": %d }";
                String commandString = String.format(json, connection.token,
                        13,
                        0);
                response = sendCommand(commandString, true);
                if (!response.get("error").equals(0)) {
                    return response;
                }
            }

            String json = "{ \"token\": %d, \"msg_id\": %d, \"param_size\": %d }";
            String commandString = String.format(json, connection.token,
                    2,
                    0);
            // Message 2 ends the session; it is sent even when the camera did not reply with rval
            // 0 to the earlier message, as long as that send itself had error 0.
            response = sendCommand(commandString, true);
            if (response.get("error").equals(0)) {
                response = errorResponse(response.get("rval"), true);
            }
        } else {
            response = errorResponse(0, false);
        }

        return response;
    }

    /**
     * As in startViewfinder, only the translated rval is returned.
     */
    protected HashMap stopViewfinder() {
        HashMap response;
        String json = "{ \"token\": %d, \"msg_id\": %d, \"param_size\": %d }";
        String commandString = String.format(json, connection.token,
                13,
                0);
        // Sent without the stream flag, so it is refused with -3 while offline; syncStreamState
        // and setParamChecked stop at that error.
        response = sendCommand(commandString, false);
        if (response.get("error").equals(0)) {
            response = errorResponse(response.get("rval"), true);
        }

        return response;
    }

    /**
     * Sends a caller-built JSON object after overwriting or adding its "token" field with the
     * session token; key order is whatever JSONObject's toString produces. The raw reply map is
     * returned with its rval untranslated, unlike the fixed commands below. Text that is not a
     * JSON object gives -5.
     */
    protected HashMap sendJson(String jsonString) {
        HashMap response;

        try {
            /* get json object */
            JSONObject jsonObject = new JSONObject(jsonString);
            jsonObject.put("token", connection.token);
            /* send request */
            response = sendCommand(jsonObject.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
            /* command not supported */
            response = errorResponse(-5, false);
        }
        return response;
    }

    /**
     * Sends message 3 and reports only the translated rval; like the other fixed commands here it
     * goes out without the stream flag and fails with -3 while offline.
     */
    protected HashMap startRecording() {
        HashMap response;
        String json = "{ \"token\": %d, \"msg_id\": %d, \"param_size\": %d }";
        String commandString = String.format(json, connection.token,
                3,
                0);
        response = sendCommand(commandString, false);
        if (response.get("error").equals(0)) {
            response = errorResponse(response.get("rval"), true);
        }

        return response;
    }

    /**
     * Sends message 4 and reports only the translated rval.
     */
    protected HashMap stopRecording() {
        HashMap response;
        String json = "{ \"token\": %d, \"msg_id\": %d, \"param_size\": %d }";
        String commandString = String.format(json, connection.token,
                4,
                0);
        response = sendCommand(commandString, false);
        if (response.get("error").equals(0)) {
            response = errorResponse(response.get("rval"), true);
        }

        return response;
    }

    /**
     * Sends message 5 and reports only the translated rval.
     */
    protected HashMap takePhoto() {
        HashMap response;
        String json = "{ \"token\": %d, \"msg_id\": %d, \"param_size\": %d }";
        String commandString = String.format(json, connection.token,
                5,
                0);
        response = sendCommand(commandString, false);
        if (response.get("error").equals(0)) {
            response = errorResponse(response.get("rval"), true);
        }

        return response;
    }

    /**
     * Sends message 11 and reports only the translated rval.
     */
    protected HashMap formatCard() {
        HashMap response;
        String json = "{ \"token\": %d, \"msg_id\": %d, \"param_size\": %d }";
        String commandString = String.format(json, connection.token,
                11,
                0);
        response = sendCommand(commandString, false);
        if (response.get("error").equals(0)) {
            response = errorResponse(response.get("rval"), true);
        }

        return response;
    }

    /**
     * Asks the camera for its config with message 8, and on rval 0 downloads the settings file
     * over HTTP and parses it line by line. Each recognized "#name=value" line is followed by an
     * options line and a permission line, which are read straight after it. Lines matching no
     * prefix are skipped. configLoaded is set only after the whole file was read.
     */
    protected HashMap loadConfig() {
        HashMap response;
        InputStream input;
        BufferedReader reader;

        /* reset all cache */
        resetCache();

        String json = "{ \"token\": %d, \"msg_id\": %d, \"param_size\": %d }";
        String commandString = String.format(json, connection.token,
                8,
                0);
        response = sendCommand(commandString, false);
        if (response.get("error").equals(0)) {
            Object rval = response.get("rval");
            if ((rval != null) && rval.equals(0)) {
                /* get input stream */
                input = openConfigStream();
                if (input != null) {
                    /* success */
                    response = errorResponse(0, false);
                    // The result map was reset to error 0 just above and now collects the parsed
                    // values, so the camera's reply fields are not returned.
                    try {
                        /* open input stream */
                        reader = new BufferedReader(new InputStreamReader(input));

                        /* read a line from the stream */
                        String line;
                        // Example entry: "#video quality=S.Fine", then
                        // "options=S.Fine;Fine;Normal;" and "permission=settable" put "super fine"
                        // under video_quality, list super fine, fine and normal, map
                        // "video_quality,super fine" back to "S.Fine", and store "settable" as the
                        // permission.
                        while ((line = reader.readLine()) != null) {
                            Logger.log("Config", line);
                            Object key, value;
                            // The status entry also fixes the mode: record gives video, capture
                            // gives photo, and any other status defaults to video because
                            // resetCache has just cleared currentMode.
                            if (line.startsWith("#app status=")) {
                                /* normalize key */
                                key = normalizeKey("app status");
                                // The text after the prefix is normalized, e.g. "#app status=vf"
                                // stores "idle" under "status".
                                value = line.replace("#app status=", "");
                                value = normalizeValue(key, value);
                                response.put((String) key, (String) value);
                                /* define key alias */
                                keyAliases.put(key, "app status");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                statusOptions = new ArrayList();
                                for (String str : strArray) {
                                    // Empty pieces, as from ";;", are skipped.
                                    if (!str.equals("")) {
                                        /* filter out the "vf" value */
                                        if (str.equals("vf")) {
                                            // With "vf" left out, "idle" is offered only when the
                                            // camera also lists it under that name.
                                            continue;
                                        }
                                        String alias = (String) normalizeValue(key, str);
                                        statusOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                statusPermission = line.replace("permission=", "");

                                if (value.equals("record")) {
                                    /* video mode */
                                    currentMode = "video";
                                } else if (value.equals("capture")) {
                                    /* photo mode */
                                    currentMode = "photo";
                                } else {
                                    if (currentMode == null) {
                                        /* default mode */
                                        currentMode = "video";
                                    }
                                }

                                /* save Mode implicitly */
                                response.put("mode", currentMode);

                                /* mode options are always available */
                                modeOptions = new ArrayList();
                                // Mode options and permission are set whenever a status entry
                                // exists, whatever the camera reports.
                                modeOptions.add("video");
                                modeOptions.add("photo");
                                modePermission = "settable";
                            } else if (line.startsWith("#dual streams=")) {
                                /* normalize key */
                                key = normalizeKey("dual streams");
                                // The remaining entries follow the status pattern without its mode
                                // handling: value, options with raw-text aliases, then permission.
                                response.put((String) key, (String) normalizeValue(key, line.replace("#dual streams=", "")));
                                /* define key alias */
                                keyAliases.put(key, "dual streams");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                dualStreamsOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        dualStreamsOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                dualStreamsPermission = line.replace("permission=", "");
                            } else if (line.startsWith("#streaming=")) {
                                /* normalize key */
                                key = normalizeKey("streaming");
                                response.put((String) key, (String) normalizeValue(key, line.replace("#streaming=", "")));
                                /* define key alias */
                                keyAliases.put(key, "streaming");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                streamingOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        streamingOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                streamingPermission = line.replace("permission=", "");
                            } else if (line.startsWith("#stream type=")) {
                                /* normalize key */
                                key = normalizeKey("stream type");
                                // stream_type and streaming values parsed here are what
                                // syncStreamState compares with "rtsp", "none" and "on".
                                response.put((String) key, (String) normalizeValue(key, line.replace("#stream type=", "")));
                                /* define key alias */
                                keyAliases.put(key, "stream type");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                streamTypeOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        streamTypeOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                streamTypePermission = line.replace("permission=", "");
                            } else if (line.startsWith("#capture mode=")) {
                                /* normalize key */
                                key = normalizeKey("capture mode");
                                response.put((String) key, (String) normalizeValue(key, line.replace("#capture mode=", "")));
                                /* define key alias */
                                keyAliases.put(key, "capture mode");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                captureModeOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        captureModeOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                captureModePermission = line.replace("permission=", "");
                            } else if (line.startsWith("#video resolution=")) {
                                /* normalize key */
                                key = normalizeKey("video resolution");
                                response.put((String) key, (String) normalizeValue(key, line.replace("#video resolution=", "")));
                                /* define key alias */
                                keyAliases.put(key, "video resolution");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                videoResolutionOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        videoResolutionOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                videoResolutionPermission = line.replace("permission=", "");
                            } else if (line.startsWith("#video quality=")) {
                                /* normalize key */
                                key = normalizeKey("video quality");
                                response.put((String) key, (String) normalizeValue(key, line.replace("#video quality=", "")));
                                /* define key alias */
                                keyAliases.put(key, "video quality");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                videoQualityOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        videoQualityOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                videoQualityPermission = line.replace("permission=", "");
                            } else if (line.startsWith("#video stamp=")) {
                                /* normalize key */
                                key = normalizeKey("video stamp");
                                response.put((String) key, (String) normalizeValue(key, line.replace("#video stamp=", "")));
                                /* define key alias */
                                keyAliases.put(key, "video stamp");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                videoStampOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        videoStampOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                videoStampPermission = line.replace("permission=", "");
                            } else if (line.startsWith("#size=")) {
                                /* normalize key */
                                key = normalizeKey("size");
                                // The size entry is stored under photo_resolution and aliased back
                                // to "size"; its options are reordered by normalizeValue, and set
                                // commands send the original text through valueAliases.
                                response.put((String) key, (String) normalizeValue(key, line.replace("#size=", "")));
                                /* define key alias */
                                keyAliases.put(key, "size");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                photoResolutionOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        photoResolutionOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                photoResolutionPermission = line.replace("permission=", "");
                            } else if (line.startsWith("#photo quality=")) {
                                /* normalize key */
                                key = normalizeKey("photo quality");
                                response.put((String) key, (String) normalizeValue(key, line.replace("#photo quality=", "")));
                                /* define key alias */
                                keyAliases.put(key, "photo quality");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                photoQualityOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        photoQualityOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                photoQualityPermission = line.replace("permission=", "");
                            } else if (line.startsWith("#photo stamp=")) {
                                /* normalize key */
                                key = normalizeKey("photo stamp");
                                response.put((String) key, (String) normalizeValue(key, line.replace("#photo stamp=", "")));
                                /* define key alias */
                                keyAliases.put(key, "photo stamp");

                                /* read in options */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                photoStampOptions = new ArrayList();
                                for (String str : strArray) {
                                    if (!str.equals("")) {
                                        String alias = (String) normalizeValue(key, str);
                                        photoStampOptions.add(alias);
                                        /* define value alias */
                                        valueAliases.put(key + "," + alias, str);
                                    }
                                }

                                /* read in permission level */
                                line = reader.readLine();
                                Logger.log("Config", line);
                                /* save permission level */
                                photoStampPermission = line.replace("permission=", "");
                            } else if (line.startsWith("#SSID/Password=")) {
                                /* no key name */
                                /* read in options; not logged since it holds the Wi-Fi password */
                                line = reader.readLine();
                                /* save options */
                                String[] strArray = line.replace("options=", "").split(";");
                                // The options line must split into exactly two parts, SSID then
                                // password. With any other count nothing is stored and the
                                // permission line stays unread, so the loop reads it next as an
                                // ordinary line that matches no prefix.
                                if (strArray.length == 2) {
                                    wifiSsid = strArray[0];
                                    wifiPassword = strArray[1];
                                    response.put("wifi_ssid", wifiSsid);
                                    response.put("wifi_password", wifiPassword);
                                    wifiSsidOptions = new ArrayList();
                                    wifiSsidOptions.add(wifiSsid);
                                    wifiPasswordOptions = new ArrayList();
                                    wifiPasswordOptions.add(wifiPassword);

                                    /* read in permission level */
                                    line = reader.readLine();
                                    Logger.log("Config", line);
                                    /* save permission level */
                                    wifiSsidPermission = line.replace("permission=", "");
                                    // Both Wi-Fi settings share the single permission line that
                                    // follows.
                                    wifiPasswordPermission = line.replace("permission=", "");
                                }
                            }
                        }

                        /* close streams */
                        reader.close();
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            input.close();
                        } catch (IOException closeError) {
                            closeError.printStackTrace();
                        }
                        // A read failure returns -18 and leaves configLoaded false; lists and
                        // aliases filled so far stay until the next resetCache.
                        return errorResponse(-18, false);
                    }
                    configLoaded = true;
                } else {
                    /* get response fail */
                    response = errorResponse(-18, false);
                }
            } else {
                /* parse error code returned by sub-device system */
                response = errorResponse(rval, true);
                // When message 8 is refused with any translated code other than -4 or -3, the
                // status is asked directly and a minimal config is built. For example rval -1
                // gives -1 and takes this path, while rval -8 gives -4 and returns that error as
                // it is.
                Object error = response.get("error");
                if (!(error.equals(-4) || error.equals(-3))) {
                    /* get current mode from sub-system */
                    json = "{ \"token\": %d, \"msg_id\": %d, \"type\": \"%s\" }";
                    commandString = String.format(json, connection.token,
                            7,
                            "app status");
                    // Only the reply's param is used; without a param the translated error from
                    // message 8 is returned.
                    Object param = sendCommand(commandString, false).get("param");
                    if (param != null) {
                        /* define key & value alias */
                        keyAliases.put("status", "app status");
                        statusOptions = new ArrayList();
                        statusOptions.add("idle");
                        statusOptions.add("record");
                        statusPermission = "readonly";
                        if (param.equals("record")) {
                            /* video mode */
                            currentMode = "video";
                        } else if (param.equals("capture")) {
                            /* photo mode */
                            currentMode = "photo";
                        } else {
                            if (currentMode == null) {
                                /* default mode */
                                currentMode = "video";
                            }
                        }

                        // error is overwritten with 0 so callers treat this reduced load as
                        // success, and the status is normalized, e.g. "vf" is returned as "idle".
                        response.put("error", 0);
                        response.put("mode", currentMode);
                        response.put("status", normalizeValue("status", param));

                        /* mode options are always available */
                        modeOptions = new ArrayList();
                        modeOptions.add("video");
                        modeOptions.add("photo");
                        modePermission = "settable";
                        // With only status and mode filled in, syncStreamState finds no
                        // stream_type or streaming value and changes neither.
                        configLoaded = true;
                    }
                }
            }
        }

        return response;
    }
}
