/*
 * StandInCamera: a plain stand-in for the Wi-Fi dashcam that the app drives. It is a small working
 * replacement for the device, for tests and for starting the app on a desk. It is not the real
 * product and contains nothing of its firmware.
 *
 * It speaks the camera's JSON protocol on 127.0.0.1:7878 (bare JSON objects, no delimiter, one
 * whole write per reply or event) and sends file and thumbnail bytes on 127.0.0.1:8787, as the
 * app's CameraControl2 and DownloadThread expect (notes/B-camera.md section 1). Everything it
 * answers comes from its state: the settings (read from settings.txt), a folder that plays the
 * memory card, the camera clock, and the session/viewfinder/record/capture state.
 *
 * Tests: new StandInCamera(cardDir, settingsFile).start(); ... stop(). failNext(msgId, rval) makes
 * the next request with that msg_id fail; setDataRate(bytesPerSecond) slows the 8787 transfers down
 * like a weak Wi-Fi link; sendEvent(type, param) sends a camera event; set/get
 * change or read a setting from the camera's side (a battery running low, for example). It runs
 * in-process (daemon threads), next to the app under Robolectric; org.json is Android's.
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInCamera {
    public static final int COMMAND_PORT = 7878, DATA_PORT = 8787;
    /** The card folder as the camera names it; media_folder and event_folder share exactly this. */
    public static final String ROOT = "/tmp/SD0/DCIM/";

    // rval codes this camera answers with
    static final int E_TOKEN = -4;        // no session, or not the session's token
    static final int E_PARAM = -9;        // unknown key, or a value the setting does not take
    static final int E_BUSY = -13;        // not possible while recording/capturing (or not doing so)
    static final int E_READONLY = -14;    // read-only setting or write-protected file
    static final int E_CARD_FULL = -17, E_CARD = -18;   // card full; no card or a write failed
    static final int E_UNSUPPORTED = -23, E_NO_FILE = -26;

    static final long MIN_FREE = 1024 * 1024;  // below this the card counts as full
    static final int BURST_COUNT = 3;          // pictures per press in "burst mode"
    static final int PICTURE_WIDTH = 160;      // pictures and clips are small JPEGs this wide
    static final Pattern SIZE = Pattern.compile("(\\d{3,5})x(\\d{3,5})"),
            MEDIA_NAME = Pattern.compile("(\\d{4}_\\d{4}_\\d{6})_(\\d{3}).*"),
            INTERVAL = Pattern.compile("(\\d+)\\s*(sec|s|min|m)?", Pattern.CASE_INSENSITIVE);

    private final File card, settingsFile;
    private final LinkedHashMap<String, String> values = new LinkedHashMap<>(), defaults = new LinkedHashMap<>();
    private final Map<String, List<String>> options = new HashMap<>();
    private final Map<String, String> permissions = new HashMap<>();
    private final Map<Integer, ArrayDeque<Integer>> failures = new HashMap<>();
    private final List<Socket> conns = new CopyOnWriteArrayList<>();
    private final List<Transfer> transfers = new CopyOnWriteArrayList<>();

    private ServerSocket commandServer, dataServer;
    private volatile Socket dataSocket;
    private ScheduledExecutorService timer;
    private ExecutorService sender;
    private ScheduledFuture<?> captureTask;
    private Thread[] acceptors = {};

    private volatile int token = 0;         // 0: no session open
    private volatile int dataRate = 0;      // bytes a second on 8787, 0: no limit
    private int lastToken = 0;
    private boolean viewfinder = false;
    private String status = "idle";         // idle, record or capture
    private long recordStart, captureStart; // camera time in ms
    private long clockOffset = 0;           // camera clock minus host clock, in ms
    private String cwd = ROOT, lastPicture;

    public StandInCamera(File card, File settings) {
        this.card = card;
        this.settingsFile = settings;
    }

    // ------------------------------------------------------------------ life cycle and test hooks
    public synchronized void start() throws IOException {
        loadSettings();
        values.clear();
        values.putAll(defaults);
        card.mkdirs();
        commandServer = listen(COMMAND_PORT);
        try {
            dataServer = listen(DATA_PORT);
        } catch (IOException e) {
            commandServer.close();
            throw e;
        }
        ThreadFactory daemons = r -> daemon(r, "stand-in camera", false);
        timer = Executors.newSingleThreadScheduledExecutor(daemons);
        sender = Executors.newSingleThreadExecutor(daemons);
        final ServerSocket commands = commandServer, data = dataServer;
        acceptors = new Thread[]{daemon(() -> accept(commands, this::serve), "stand-in camera 7878", true),
                daemon(() -> accept(data, this::drain), "stand-in camera 8787", true)};
        // The camera's keep-alive query; the app answers {"msg_id":1793,"rval":0}.
        timer.scheduleAtFixedRate(() -> {
            if (token != 0) broadcast(put(new JSONObject(), "msg_id", 1793));
        }, 10, 10, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        closeQuietly(commandServer);
        closeQuietly(dataServer);
        for (Socket c : conns) closeQuietly(c);
        conns.clear();
        closeQuietly(dataSocket);
        for (Transfer t : transfers) t.cancelled().set(true);
        if (timer != null) timer.shutdownNow();
        if (sender != null) sender.shutdownNow();
        try {   // the listening sockets are only released when the accepting threads have left accept()
            for (Thread t : acceptors) t.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The next request with this msg_id is answered with this rval, and nothing is done. */
    public synchronized void failNext(int msgId, int rval) {
        failures.computeIfAbsent(msgId, k -> new ArrayDeque<>()).add(rval);
    }

    /** Limits the bytes sent on 8787 to this many a second, as over a slow Wi-Fi link; 0: no limit. */
    public void setDataRate(int bytesPerSecond) {
        dataRate = bytesPerSecond;
    }

    /** Sends {"msg_id":7,"type":type,"param":param} to the app (param left out when null). */
    public void sendEvent(String type, String param) {
        broadcast(event(type, param));
    }

    /** The value the camera reports for a key (its own spelling; "status" is taken for app_status). */
    public synchronized String get(String key) {
        String k = lookup(key);
        return k == null ? null : value(k);
    }

    /** Changes a setting from the camera's side, e.g. set("battery_level", "low"). */
    public synchronized void set(String key, String value) {
        String k = lookup(key);
        if (k == null || (!options.get(k).isEmpty() && !options.get(k).contains(value)))
            throw new IllegalArgumentException(key + " = " + value);
        values.put(k, value);
    }

    /** The camera's path of a file or folder in the card folder. */
    public String cameraPath(File f) {
        String rel = card.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        return ROOT + rel + (f.isDirectory() && !rel.isEmpty() ? "/" : "");
    }

    // ------------------------------------------------------------------ settings
    private void loadSettings() throws IOException {
        defaults.clear();
        options.clear();
        permissions.clear();
        for (String line : Files.readAllLines(settingsFile.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (f.length != 4) throw new IOException("bad settings line: " + line);
            List<String> opts = new ArrayList<>();
            for (String o : f[2].split(";"))
                if (!o.trim().isEmpty()) opts.add(o.trim());
            defaults.put(f[0].trim(), f[1].trim());
            options.put(f[0].trim(), opts);
            permissions.put(f[0].trim(), f[3].trim());
        }
    }

    private String lookup(String key) {
        if (key != null && values.containsKey(key)) return key;
        return "status".equals(key) && values.containsKey("app_status") ? "app_status" : null;
    }

    /** The current value; app_status, camera_clock and card_status follow the camera's state. */
    private String value(String key) {
        if (key.equals("app_status")) return status.equals("idle") && viewfinder ? "vf" : status;
        if (key.equals("camera_clock")) return format("yyyy-MM-dd HH:mm:ss", now());
        if (key.equals("card_status")) return card.isDirectory() ? "inserted" : "removed";
        return values.get(key);
    }

    /** msg 2: checks the value against the setting's options (or its own rule), then applies it. */
    private int setSetting(String name, String v) {
        if ("wifi_reconnect".equals(name)) return 0;   // the Wi-Fi settings already apply
        String key = lookup(name);
        if (key == null) return E_PARAM;
        if ("readonly".equals(permissions.get(key))) return E_READONLY;
        List<String> opts = options.get(key);
        if (!opts.isEmpty()) {
            String match = opts.contains(v) ? v : null;
            for (String o : opts)
                if (match == null && o.equalsIgnoreCase(v)) match = o;
            if (match == null) return E_PARAM;
            v = match;
        }
        if (key.equals("camera_reset")) {   // "on" brings back the settings file's values
            if (v.equals("on") && !status.equals("idle")) return E_BUSY;
            if (v.equals("on")) values.putAll(defaults);
            return 0;
        }
        if (key.equals("camera_clock")) {
            if (!v.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) return E_PARAM;   // ASCII digits only
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                f.setLenient(false);
                clockOffset = f.parse(v).getTime() - System.currentTimeMillis();
                return 0;
            } catch (ParseException e) {
                return E_PARAM;
            }
        }
        if (key.equals("wifi_ssid") && (v.isEmpty() || v.length() > 32)
                || key.equals("wifi_password") && (v.length() < 8 || v.length() > 63)
                || key.equals("wifi_station") && !v.contains(":"))   // station: "SSID:key"
            return E_PARAM;
        values.put(key, v);
        return 0;
    }

    // ------------------------------------------------------------------ the command connection
    /** Accepts connections until stop() closes the server socket; each one is served on its own thread. */
    private static void accept(ServerSocket server, Consumer<Socket> serve) {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                s.setTcpNoDelay(true);
                daemon(() -> serve.accept(s), "stand-in camera connection " + server.getLocalPort(), true);
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Cuts the incoming text into JSON objects by counting braces outside strings. */
    private void serve(Socket c) {
        conns.add(c);
        try {
            Reader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            StringBuilder object = new StringBuilder();
            int depth = 0, ch;
            boolean inString = false, escaped = false;
            while ((ch = in.read()) != -1) {
                if (depth == 0 && ch != '{') continue;
                object.append((char) ch);
                if (inString) {
                    if (escaped) escaped = false;
                    else if (ch == '\\') escaped = true;
                    else if (ch == '"') inString = false;
                } else if (ch == '"') {
                    inString = true;
                } else if (ch == '{') {
                    depth++;
                } else if (ch == '}' && --depth == 0) {
                    handle(c, object.toString());
                    object.setLength(0);
                }
            }
        } catch (IOException e) {
            // the app closed the connection
        } finally {
            closeQuietly(c);
            conns.remove(c);
        }
    }

    private void handle(Socket c, String text) {
        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            return;   // not JSON: nothing to answer
        }
        if (request.has("rval")) return;   // the app's answer to the keep-alive
        int msgId = request.optInt("msg_id", -1);
        List<Runnable> after = new ArrayList<>();
        JSONObject reply = put(new JSONObject(), "rval", 0, "msg_id", msgId);
        synchronized (this) {
            ArrayDeque<Integer> forced = failures.get(msgId);
            int rval;
            if (msgId != 257 && (token == 0 || request.optInt("token", -1) != token))
                rval = E_TOKEN;   // also the answer to the other transport's probe (msg 1 with token 0)
            else if (forced != null && !forced.isEmpty())
                rval = forced.poll();
            else
                rval = execute(msgId, request, reply, after);
            put(reply, "rval", rval);
        }
        send(c, reply);
        for (Runnable r : after) r.run();
    }

    private int execute(int msgId, JSONObject req, JSONObject reply, List<Runnable> after) {
        String param = req.has("param") ? String.valueOf(req.opt("param")) : null;
        String type = req.optString("type", null);
        File f = toFile(param);   // for the file commands
        boolean isFile = f != null && f.isFile();
        switch (msgId) {
            case 257:   // start a session
                token = ++lastToken;
                cwd = ROOT;
                return ok(reply, "param", token);
            case 258:   // end the session
                token = 0;
                viewfinder = false;
                return 0;
            case 259:   // (re)start the viewfinder / live stream
            case 260:   // stop the viewfinder
                viewfinder = msgId == 259;
                return 0;
            case 11:    // device info; "A7L" is the chip name the app insists on
                return ok(reply, "chip", "A7L", "brand", "StandIn", "model", "Stand-in dashcam", "fw_ver", "standin-1.0",
                        "api_ver", "2.0.0", "app_type", "dashcam", "media_folder", ROOT, "event_folder", ROOT + "EVENT/",
                        "sec_postfix", "_thm");
            case 3: {   // all settings
                JSONArray all = new JSONArray();
                for (String key : values.keySet())
                    all.put(put(new JSONObject(), key, value(key)));
                return ok(reply, "param", all);
            }
            case 9: {   // options and permission of one setting (no "options" for free text)
                String key = lookup(param);
                if (key == null) return E_PARAM;
                put(reply, "param", key, "permission", permissions.get(key));
                if (!options.get(key).isEmpty()) put(reply, "options", new JSONArray(options.get(key)));
                return 0;
            }
            case 1: {   // value of one setting
                String key = lookup(type);
                if (key == null) return E_PARAM;
                return ok(reply, "type", key, "param", value(key));
            }
            case 2:     // set a setting
                put(reply, "type", type);
                return setSetting(type, param == null ? "" : param);
            case 15: {  // zoom "max" or "current", as strings
                List<String> levels = options.get("zoom");
                if (levels == null || levels.isEmpty()) return E_UNSUPPORTED;
                if (!"max".equals(type) && !"current".equals(type)) return E_PARAM;
                int max = levels.stream().mapToInt(Integer::parseInt).max().getAsInt();
                return ok(reply, "type", type, "param", "max".equals(type) ? String.valueOf(max) : values.get("zoom"));
            }
            case 14:    // set zoom
                return values.containsKey("zoom") ? setSetting("zoom", param) : E_UNSUPPORTED;
            case 5:     // card space in KB
                if (!"free".equals(type) && !"total".equals(type)) return E_PARAM;
                return ok(reply, "param", ("free".equals(type) ? freeBytes() : card.getTotalSpace()) / 1024);
            case 4:     // format the card
                if (!"D:".equalsIgnoreCase(param)) return E_PARAM;
                if (!status.equals("idle")) return E_BUSY;
                if (!card.isDirectory()) return E_CARD;
                for (File each : list(card)) deleteTree(each);
                cwd = ROOT;
                return 0;
            case 513: { // record start
                int problem = cardProblem();
                if (problem != 0) return problem;
                if (!status.equals("idle")) return E_BUSY;
                status = "record";
                recordStart = now();
                return 0;
            }
            case 514:   // record stop: the clip (and with dual_streams its small twin) is written now
                if (!status.equals("record")) return E_BUSY;
                status = "idle";
                try {
                    String base = format("yyyy_MMdd_HHmmss", recordStart) + "_" + nextIndex();
                    File clip = writePicture(base + ".MP4", dimensions(values.get("video_resolution"), 16, 9));
                    if ("on".equals(values.get("dual_streams")))
                        writePicture(base + "_thm.MP4", dimensions(values.get("live_resolution"), 16, 9));
                    return ok(reply, "param", cameraPath(clip));
                } catch (IOException e) {
                    return E_CARD;
                }
            case 515:   // seconds since record (or capture) start
                long since = status.equals("record") ? recordStart : status.equals("capture") ? captureStart : now();
                return ok(reply, "param", (int) ((now() - since) / 1000));
            case 769:   // take a picture, or start a continuous capture / burst
                return takePicture(reply, after);
            case 770:   // stop a continuous capture
                if (status.equals("capture")) {
                    captureTask.cancel(false);
                    status = "idle";
                }
                if (lastPicture != null) put(reply, "param", lastPicture);
                return 0;
            case 1284:  // pwd
                return ok(reply, "pwd", cwd);
            case 1283:  // cd
                if (f == null || !f.isDirectory()) return E_NO_FILE;
                cwd = cameraPath(f);
                return 0;
            case 1282: { // ls: [{"<name>":"<size> bytes|yyyy-MM-dd HH:mm:ss[|readonly]"}], folder names end in "/"
                File dir = toFile(cwd);
                if (dir == null || !dir.isDirectory()) return E_NO_FILE;
                JSONArray listing = new JSONArray();
                for (File e : list(dir))
                    listing.put(put(new JSONObject(), e.getName() + (e.isDirectory() ? "/" : ""),
                            (e.isDirectory() ? 0 : e.length()) + " bytes|" + format("yyyy-MM-dd HH:mm:ss", e.lastModified())
                                    + (e.canWrite() ? "" : "|readonly")));
                return ok(reply, "listing", listing);
            }
            case 1281:  // delete a file
                if (!isFile) return E_NO_FILE;
                return f.canWrite() && f.delete() ? 0 : E_READONLY;
            case 1026:  // media info
                if (!isFile) return E_NO_FILE;
                put(reply, "size", f.length(), "media_type", isVideo(f) ? "mov" : "jpg", "resolution", imageSize(f),
                        "date", format("yyyy-MM-dd HH:mm:ss", f.lastModified()), "attribute", f.canWrite() ? "00" : "01");
                if (isVideo(f)) put(reply, "duration", duration(f));
                return 0;
            case 1025:  // thumbnail ("thumb") or IDR frame ("idr"): the picture's own bytes, on 8787
                if (!isFile) return E_NO_FILE;
                if (imageSize(f).isEmpty()) return E_UNSUPPORTED;
                after.add(() -> transfer(new Transfer(param, f, 0, f.length(), new AtomicBoolean())));
                return ok(reply, "size", f.length());
            case 1285: { // get file: "size" is the whole file; the bytes from "offset" on go on 8787
                if (!isFile) return E_NO_FILE;
                long length = f.length(), offset = req.optLong("offset", 0), fetch = req.optLong("fetch_size", 0);
                if (offset < 0 || offset > length) return E_PARAM;
                long count = fetch > 0 ? Math.min(fetch, length - offset) : length - offset;
                put(reply, "size", length);
                after.add(() -> transfer(new Transfer(param, f, offset, count, new AtomicBoolean())));
                return 0;
            }
            case 1287:  // cancel get file: the rest of its bytes is not sent
                for (Transfer t : transfers)
                    if (t.path().equals(param)) t.cancelled().set(true);
                return 0;
            default:
                return E_UNSUPPORTED;
        }
    }

    // ------------------------------------------------------------------ pictures and clips
    private int takePicture(JSONObject reply, List<Runnable> after) {
        int problem = cardProblem();
        if (problem != 0) return problem;
        if (status.equals("capture")) return E_BUSY;
        String mode = String.valueOf(values.get("capture_mode")).toLowerCase();
        String timelapse = values.getOrDefault("photo_timelapse", "off");
        boolean recording = status.equals("record");   // a snapshot while recording is always a single picture
        boolean continuous = !recording && (mode.contains("cont") || !timelapse.equalsIgnoreCase("off"));
        boolean burst = !recording && !continuous && mode.contains("burst");
        try {
            String path = picture();
            for (int i = 1; burst && i < BURST_COUNT; i++) path = picture();
            after.add(delayedEvent(burst ? "continue_burst_complete" : "photo_taken", path));
            if (continuous) {
                status = "capture";
                captureStart = now();
                long every = interval(timelapse);
                captureTask = timer.scheduleAtFixedRate(this::captureTick, every, every, TimeUnit.MILLISECONDS);
            }
            return ok(reply, "param", path);
        } catch (IOException e) {
            return E_CARD;
        }
    }

    /** One picture of a running continuous capture or photo timelapse. */
    private void captureTick() {
        String path;
        synchronized (this) {
            if (!status.equals("capture")) return;
            try {
                if (cardProblem() != 0) throw new IOException("card full");
                path = picture();
            } catch (IOException e) {
                captureTask.cancel(false);
                status = "idle";
                broadcast(event("storage_runout", null));
                return;
            }
        }
        broadcast(event("photo_taken", path));
    }

    private String picture() throws IOException {
        String name = format("yyyy_MMdd_HHmmss", now()) + "_" + nextIndex() + ".JPG";
        return lastPicture = cameraPath(writePicture(name, dimensions(values.get("photo_resolution"), 4, 3)));
    }

    /** Writes a small one-colour JPEG with the aspect ratio of wh, dated by the camera clock. */
    private File writePicture(String name, int[] wh) throws IOException {
        int w = PICTURE_WIDTH, h = Math.max(1, PICTURE_WIDTH * wh[1] / wh[0]);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.85f);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(image, "jpg", out)) throw new IOException("no JPEG writer");
        File f = new File(card, name);
        Files.write(f.toPath(), out.toByteArray());
        f.setLastModified(now());
        return f;
    }

    /** The running number after the highest one on the card ("..._007.JPG" gives "008"). */
    private String nextIndex() {
        int max = 0;
        for (File f : list(card)) {
            Matcher m = MEDIA_NAME.matcher(f.getName());
            if (m.matches()) max = Math.max(max, Integer.parseInt(m.group(2)));
        }
        return String.format("%03d", max % 999 + 1);
    }

    /** A clip's length: from the start time in its name to its last-modified time (when it was closed). */
    private static int duration(File f) {
        Matcher m = MEDIA_NAME.matcher(f.getName());
        try {
            long start = m.matches() ? new SimpleDateFormat("yyyy_MMdd_HHmmss", Locale.US).parse(m.group(1)).getTime() : f.lastModified();
            return (int) Math.max(0, (f.lastModified() - start) / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    private int cardProblem() {
        if (!card.isDirectory()) return E_CARD;
        return freeBytes() < MIN_FREE ? E_CARD_FULL : 0;
    }

    private long freeBytes() {
        return card.isDirectory() ? card.getUsableSpace() : 0;
    }

    // ------------------------------------------------------------------ the data connection (8787)
    /** The app sends nothing on 8787; reading only notices when it closes the connection. */
    private void drain(Socket s) {
        dataSocket = s;
        try {
            while (s.getInputStream().read() >= 0) continue;
        } catch (IOException e) {
            // closed
        }
        closeQuietly(s);
        if (dataSocket == s) dataSocket = null;
    }

    /** Sends exactly t.count bytes of the file, from t.offset, on the app's 8787 connection. */
    private void transfer(Transfer t) {
        transfers.add(t);
        sender.execute(() -> {
            Socket s = null;
            try {
                for (int i = 0; i < 150 && !t.cancelled().get() && (s = dataSocket) == null; i++) Thread.sleep(20);
                if (s == null || t.cancelled().get()) return;
                try (RandomAccessFile file = new RandomAccessFile(t.file(), "r")) {
                    OutputStream out = s.getOutputStream();
                    file.seek(t.offset());
                    byte[] buffer = new byte[65536];
                    for (long left = t.count(); left > 0 && !t.cancelled().get(); ) {
                        int rate = dataRate, step = rate > 0 ? Math.min(buffer.length, Math.max(1, rate / 10)) : buffer.length;
                        int n = file.read(buffer, 0, (int) Math.min(step, left));
                        if (n < 0) break;
                        out.write(buffer, 0, n);
                        left -= n;
                        if (rate > 0) Thread.sleep(100);   // a tenth of the second's bytes every 100 ms
                    }
                    out.flush();
                }
            } catch (IOException e) {
                closeQuietly(s);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                transfers.remove(t);
            }
        });
    }

    record Transfer(String path, File file, long offset, long count, AtomicBoolean cancelled) {}

    // ------------------------------------------------------------------ events and connections
    private static JSONObject event(String type, String param) {
        JSONObject e = put(new JSONObject(), "msg_id", 7, "type", type);
        return param == null ? e : put(e, "param", param);
    }

    /** An event sent a moment after the reply, so that the app never gets both in one read. */
    private Runnable delayedEvent(String type, String param) {
        JSONObject e = event(type, param);
        return () -> timer.schedule(() -> broadcast(e), 150, TimeUnit.MILLISECONDS);
    }

    private void broadcast(JSONObject message) {
        for (Socket c : conns) send(c, message);
    }

    /** One object, one write. */
    private static void send(Socket c, JSONObject message) {
        synchronized (c) {
            try {
                OutputStream out = c.getOutputStream();
                out.write(message.toString().getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                closeQuietly(c);
            }
        }
    }

    // ------------------------------------------------------------------ small helpers
    /** Maps a camera path (absolute, or relative to the working folder) into the card folder; null outside it. */
    private File toFile(String path) {
        if (path == null) return null;
        path = path.trim();
        if (!path.startsWith("/")) path = cwd + path;
        String root = ROOT.substring(0, ROOT.length() - 1);
        if (!path.equals(root) && !path.startsWith(ROOT)) return null;
        File f = card;
        for (String part : path.substring(root.length()).split("/")) {
            if (part.equals(".") || part.equals("..")) return null;
            if (!part.isEmpty()) f = new File(f, part);
        }
        return f;
    }

    private static List<File> list(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return new ArrayList<>();
        Arrays.sort(files);
        return Arrays.asList(files);
    }

    private static void deleteTree(File f) {
        for (File child : list(f)) deleteTree(child);
        f.delete();
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    /** "1920x1080 30P 16:9" or "12M (4000x3000 4:3)" gives {1920,1080} or {4000,3000}; else {w,h}. */
    private static int[] dimensions(String setting, int w, int h) {
        Matcher m = SIZE.matcher(String.valueOf(setting));
        return m.find() ? new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))} : new int[]{w, h};
    }

    /** "5 sec" gives 5000 ms and "1 min" 60000 ms; "off" or anything else 1 s. */
    private static long interval(String setting) {
        Matcher m = INTERVAL.matcher(setting);
        if (!m.find()) return 1000;
        long n = Math.max(1, Long.parseLong(m.group(1)));
        return m.group(2) != null && m.group(2).toLowerCase().startsWith("m") ? n * 60000 : n * 1000;
    }

    private static boolean isVideo(File f) {
        String n = f.getName().toLowerCase();
        return n.endsWith(".mp4") || n.endsWith(".mov");
    }

    /** "WxH" of an image file, or "" when the file is no image. */
    private static String imageSize(File f) {
        try {
            BufferedImage image = ImageIO.read(f);
            return image == null ? "" : image.getWidth() + "x" + image.getHeight();
        } catch (IOException e) {
            return "";
        }
    }

    /** Puts key/value pairs into the reply and gives rval 0. */
    private static int ok(JSONObject reply, Object... keysAndValues) {
        put(reply, keysAndValues);
        return 0;
    }

    /** Puts key/value pairs into a JSON object (org.json's put throws a checked exception). */
    private static JSONObject put(JSONObject o, Object... keysAndValues) {
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Thread daemon(Runnable r, String name, boolean start) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        if (start) t.start();
        return t;
    }

    private static ServerSocket listen(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        return server;
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) c.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
