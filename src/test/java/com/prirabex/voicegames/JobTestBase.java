/*
 * Gives each job test a fresh setup: a StubServer on free ports, the app's HTTP URL pointed at it,
 * a Wi-Fi network, process-wide app state reset and the VoiceGameService that ApplicationBase
 * starts. Tests drive screens with launch, start, next and tab, and user input with click and
 * type. settle() runs between steps: it waits for the app's worker threads, runs the main looper
 * and destroys finished activities until nothing changes. Teardown closes the IM session, then the
 * activities in reverse order, then the service, and stops the server last.
 */
package com.prirabex.voicegames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.TabActivity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prirabex.voicegames.db.DB_Base;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.service.VoiceGameService;
import com.prirabex.voicegames.ui.activity.MainActivity;
import com.prirabex.voicegames.ui.activity.SplashActivity;
import com.prirabex.voicegames.ui.activity.UserActivity;
import com.prirabex.voicegames.ui.activity.user.AppStartActivity;
import com.prirabex.voicegames.ui.activity.user.UserLoginActivity;
import com.prirabex.voicegames.voip.ImSession;
import com.prirabex.voicegames.webapi.AccountApi;
import com.ralbevio.sd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Base of the job tests: the stand-in server on free ports, the app started from its launcher (SplashActivity)
 * against it, the app's background threads waited for, started activities followed, toasts read.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * A new server for each test, started in startServerAndApp.
     */
    protected StubServer server;
    /** activities built so far, in order; finished ones are destroyed by settle() as the system would */
    protected final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Stays null when ApplicationBase started no VoiceGameService.
     */
    protected VoiceGameService service;
    private ServiceController<VoiceGameService> serviceController;

    @Before
    public void startServerAndApp() throws Exception {
        // Port 0 lets each listener take a free port; the ports actually bound are read back from
        // server.httpPort, imPort and natPort.
        server = StubServer.start(0, 0, 0);
        // Set per test, because the port changes with every run.
        System.setProperty("voicegames.http", "http://127.0.0.1:" + server.httpPort + "/");
        // the device is on Wi-Fi (Robolectric's default network is a 2G one, which the call screens refuse)
        shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // a fresh process: the app's process-wide state of an earlier test goes (the database helper still
        // points at that test's files)
        DB_Base.closeDbHelper();
        // The same reset restartApp performs, so a test starts logged out with no screens on
        // record.
        LoginUserSession.ResetLoginInfo();
        LoginUserSession.setLoginState(0);
        AppContext.getInstance().getActivityList().clear();
        // nor the last tap of the double-tap guard (kept on the wall clock)
        org.robolectric.util.ReflectionHelpers.setStaticField(com.prirabex.voicegames.common.AppUtils.class,
                "lastClickTime", 0L);
        // the device always reports the app's own task as running (BaseActivity.onDestroy asks for it)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The task's top activity is the launcher activity.
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // ApplicationBase.onCreate has run: let its pool task (AppContext.init, push init) finish
        settle();
        // the service ApplicationBase started, created as the system would
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (started != null && VoiceGameService.class.getName().equals(started.getComponent().getClassName())) {
            serviceController = Robolectric.buildService(VoiceGameService.class, started).create().startCommand(0, 1);
            service = serviceController.get();
        }
        // Lets the service's onCreate and onStartCommand work run out before the test begins.
        settle();
    }

    @After
    public void stopServerAndApp() {
        // The IM session goes first, so no frame from the server starts new work while screens
        // close. The settle that follows lets the sender thread run the queued socket close.
        ImSession.GetInstance().Close();
        settle();
        // Latest screen first, the order in which a back stack unwinds.
        for (int i = activities.size() - 1; i >= 0; i--) {
            close(activities.get(i));
        }
        if (serviceController != null) {
            // its IM re-login timer would outlive the test (the process ends on a device)
            service.cancelLoginTimer();
            try {
                serviceController.destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        // Stopped last, after everything that could still talk to it has gone.
        server.stop();
    }

    // ---------------------------------------------------------------- starting and following screens

    /** starts the app from its launcher and waits until the splash has led on (its 2 s timer) */
    protected Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity splash = start(SplashActivity.class, intent);
        // 2500 ms covers the splash's 2 s timer with a margin; idleFor settles at each 100 ms
        // step.
        idleFor(2500);
        return next(splash);
    }

    /** builds and shows an activity for the intent (create, start, resume, visible) */
    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        // Recorded before setup, so settle and teardown can destroy it even if setup fails
        // partway.
        activities.add(c);
        c.setup();
        settle();
        return c.get();
    }

    /**
     * the activity the app started last (from any screen, the service or a receiver), built with its intent;
     * waits up to 10 s for one (a start that follows network or IM work)
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent from Robolectric's queue, so each started
        // activity is followed once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Polls 500 times at 20 ms, about 10 s plus the settle time, because a start may follow a
        // server answer or an IM frame.
        for (int i = 0; intent == null && i < 500; i++) {
            sleep(20);
            settle();
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The last toast goes into the failure message, since that is usually where the app says
        // why it did not go on.
        assertNotNull("no activity started after " + (from == null ? "-" : from.getClass().getSimpleName())
                + " (last toast: " + toast() + ")", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** as next(), checking the class of the started activity */
    protected <T extends Activity> T next(Activity from, Class<T> expected) {
        Activity a = next(from);
        // The class must match exactly; a subclass fails.
        assertEquals(expected, a.getClass());
        return expected.cast(a);
    }

    /**
     * What LocalActivityManager does on a device for a TabActivity: builds the activity of the tab with the given
     * tag from the intent the tab holds, with the tab activity as its parent.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T tab(TabActivity host, String tag) {
        TabHost tabHost = host.getTabHost();
        Intent intent = shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent();
        assertNotNull("no tab " + tag, intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(cls, intent);
            // The parent is set before setup, so getParent already returns the host during
            // onCreate.
            shadowOf(c.get()).setParent(host);
            activities.add(c);
            c.setup();
            settle();
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** hands the result the finished child set back to the activity that started it for a result */
    protected void returnResult(Activity child, Activity parent) {
        // Settles first so the child's finish has run; its intent is passed back so the parent can
        // match the result to its request.
        settle();
        assertTrue(child.getClass().getSimpleName() + " has not finished", child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        settle();
    }

    /**
     * Ends the app as the user leaves it (every screen destroyed, the IM connection closed) and starts it again
     * from the launcher, as a new process: what is stored (database, preferences) stays.
     */
    protected Activity restartApp() {
        ImSession.GetInstance().Close();
        settle();
        for (int i = activities.size() - 1; i >= 0; i--) {
            close(activities.get(i));
        }
        // Only cleared after every controller is closed; launch then records the screens of the
        // new run.
        activities.clear();
        // Drops starts still queued from the last run, so next() after launch sees only the new
        // app's starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The server and the service are left running; only process memory is reset, so stored
        // data and server accounts survive.
        DB_Base.closeDbHelper();
        LoginUserSession.ResetLoginInfo();
        LoginUserSession.setLoginState(0);
        AppContext.getInstance().getActivityList().clear();
        return launch();
    }

    /** the dialog shown last, or null */
    protected Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** the controller of a built activity (to pause/resume/destroy it, or deliver a result) */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> controllerOf(T activity) {
        // Compares by identity, so only an activity built through start, next or tab is found.
        for (ActivityController<? extends Activity> c : activities) {
            if (c.get() == activity) {
                return (ActivityController<T>) c;
            }
        }
        throw new AssertionError("not built here: " + activity);
    }

    // ---------------------------------------------------------------- user input

    protected void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(a.getResources().getResourceEntryName(id) + " not clickable", v.performClick());
        settle();
    }

    protected void type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        // setText runs the field's text watchers, and settle lets any work they start finish.
        e.setText(text);
        settle();
    }

    /** text of the latest toast, or null */
    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // ---------------------------------------------------------------- waiting

    /**
     * Waits for the app's background work: pool threads (AppContext's pools, the controllers' pools) and plain
     * worker threads until they are idle or ended, runs what they posted to the main looper, and destroys the
     * activities that finished; repeats until nothing moves.
     */
    protected void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each round waits for workers, runs what is queued on the main looper and destroys
        // finished screens. It stops after the first round where none of the three happened, and
        // after 200 rounds it returns even if work is still moving.
        for (int round = 0; round < 200; round++) {
            boolean worked = awaitWorkers();
            boolean pending = !main.isIdle();
            main.idle();
            boolean destroyed = destroyFinished();
            if (!worked && !pending && !destroyed) {
                return;
            }
        }
    }

    /** lets the given time pass on the device clock (timers, delayed posts), settling on the way */
    protected void idleFor(long millis) {
        settle();
        // The device clock moves in steps of at most 100 ms: 250 ms runs as 100, 100 and 50, with
        // a settle after each step.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, millis - t)));
            settle();
        }
    }

    /** waits (up to 10 s) until the app's IM session is logged in to the IM server */
    protected void awaitImLogin() {
        // Polls 500 times at 20 ms until loginStatus reaches 2, then asserts it, so a login
        // failure fails the test with a clear message.
        for (int i = 0; i < 500 && ImSession.GetInstance().GetLoginStatus() != 2; i++) {
            sleep(20);
            settle();
        }
        assertEquals("IM login", 2, ImSession.GetInstance().GetLoginStatus());
        settle();
    }

    /** true if some worker thread was busy (waits up to 30 s for them) */
    private static boolean awaitWorkers() {
        boolean worked = false;
        // Returns true if any poll found work, which makes settle run another round.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            if (!anyWorkerBusy()) {
                // a task just handed over may not have reached its thread yet: look once more
                sleep(5);
                if (!anyWorkerBusy()) {
                    return worked;
                }
            }
            worked = true;
            sleep(10);
        }
        // still busy: say with what, so a test that waits this long shows why
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            // After the 30 s deadline, prints the top 8 frames of each matching worker so a hang
            // shows where it is.
            if (e.getKey().getName().matches("(pool-\\d+-thread|Thread)-\\d+") && e.getValue().length > 0) {
                System.err.println("settle: still busy " + e.getKey().getName() + " at "
                        + java.util.Arrays.toString(java.util.Arrays.copyOf(e.getValue(), Math.min(8, e.getValue().length))));
            }
        }
        return worked;
    }

    private static boolean anyWorkerBusy() {
        // the app's pool: a task handed over may still sit in its queue while the threads look idle
        java.util.concurrent.ExecutorService pool = AppContext.getInstance().getGlobalThreadPools();
        if (pool instanceof java.util.concurrent.ThreadPoolExecutor) {
            java.util.concurrent.ThreadPoolExecutor tpe = (java.util.concurrent.ThreadPoolExecutor) pool;
            // Fewer completed tasks than submitted ones means a task is queued or running.
            if (tpe.getCompletedTaskCount() < tpe.getTaskCount()) {
                return true;
            }
        }
        // Only default thread names are considered: executor threads "pool-N-thread-M" and plain
        // "Thread-N". Threads named otherwise, such as ImSession-reader or timer threads, are
        // never waited for.
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t == Thread.currentThread() || !t.isAlive()) {
                continue;
            }
            String name = t.getName();
            if (name.matches("pool-\\d+-thread-\\d+")) {
                // an executor thread is idle while it waits in getTask
                boolean idle = false;
                for (StackTraceElement f : e.getValue()) {
                    // An executor thread inside ThreadPoolExecutor.getTask is waiting for work; in
                    // any other frame it is running a task. This covers ImSession's sender thread
                    // as well.
                    if ("getTask".equals(f.getMethodName()) && f.getClassName().endsWith("ThreadPoolExecutor")) {
                        idle = true;
                        break;
                    }
                }
                if (!idle) {
                    return true;
                }
            } else if (name.matches("Thread-\\d+")) {
                // a plain worker the app started (e.g. the server list request) is busy until it ends
                for (StackTraceElement f : e.getValue()) {
                    // A plain thread counts as busy only while app code is on its stack; other
                    // threads with that naming pattern are ignored.
                    if (f.getClassName().startsWith("com.prirabex.voicegames.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean destroyFinished() {
        boolean any = false;
        // Goes over a copy of the list; only activities that are finishing and not yet destroyed
        // get closed.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            Activity a = c.get();
            if (a.isFinishing() && !a.isDestroyed()) {
                close(c);
                any = true;
            }
        }
        return any;
    }

    private static void close(ActivityController<? extends Activity> c) {
        // Skips controllers already destroyed, so teardown may meet the same activity again
        // without closing it twice.
        if (c.get().isDestroyed()) {
            return;
        }
        try {
            // close() takes the activity through its remaining pause, stop and destroy steps.
            c.close();
        } catch (RuntimeException e) {
            // a screen failing to close is not what a job test checks
            e.printStackTrace();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- SMS

    /** the verification code in the last SMS the server sent to this phone */
    protected String smsCode(String phone) {
        String text = server.store.lastSms(phone);
        assertNotNull("no SMS to " + phone, text);
        // Keeps only the digits, so "code: 123456" gives "123456"; any other digits in the text
        // would be joined in.
        return text.replaceAll("\\D", "");
    }

    /** delivers the last SMS the server sent to this phone to the app, as the system does (SMS_RECEIVED) */
    protected void deliverSms(String phone) {
        String text = server.store.lastSms(phone);
        assertNotNull("no SMS to " + phone, text);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // One PDU in the "pdus" array, as the platform delivers it for a single-part message.
        sms.putExtra("pdus", new Object[] {deliverPdu("10690000", text)});
        sms.putExtra("format", "3gpp");
        // Sent as an ordered broadcast that requires RECEIVE_SMS, so only receivers holding that
        // permission get it.
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(sms, "android.permission.RECEIVE_SMS");
        settle();
    }

    /** a GSM SMS-DELIVER PDU (no SMSC, UCS-2 text) */
    private static byte[] deliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                 // no SMSC address
        pdu.write(0x04);                 // SMS-DELIVER
        pdu.write(from.length());        // sender: digit count, type, semi-octets
        pdu.write(0x81);
        // An odd digit count is padded with F; each pair is then written low digit first, so
        // "10690000" gives 01 96 00 00 and "123" gives 21 F3.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                 // protocol id
        pdu.write(0x08);                 // UCS-2
        for (int i = 0; i < 7; i++) {    // time stamp
            pdu.write(i == 6 ? 0x80 : 0x11);
        }
        // UCS-2 text takes two bytes per character, so "123456" gives a length byte of 12.
        // write(int) keeps only the low 8 bits, so a body over 255 bytes would wrap.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    // ---------------------------------------------------------------- accounts

    /**
     * Creates a phone account with a complete profile through the server's own registration services (code
     * request, then password; profile), as the app's AccountApi sends them. Returns the user id.
     */
    protected long registerAccount(String mobile, String password, String nick) {
        // Each step's answer goes through data(), so any answer other than 200 fails the test at
        // that step; the code from the first answer feeds the second.
        JsonObject code = data(AccountApi.getInstance().getRegistrationCode(mobile));
        JsonObject user = data(AccountApi.getInstance().registrationSetPassword(mobile,
                code.get("regcode").getAsString(), password));
        long id = user.get("id").getAsLong();
        data(AccountApi.getInstance().updateUserInfo(id, nick, 1, "1995-06-15"));
        return id;
    }

    /**
     * One web API call sent straight to the server, as another user's app would send it (fields: name, value, ...);
     * returns the "data" object of the answer.
     */
    protected JsonObject serverCall(String service, Object... fields) {
        try {
            // The service name goes in unencoded and values are encoded. A null value is sent as
            // the text "null", while WebClient sends it as empty. A trailing name without a value
            // is ignored.
            StringBuilder form = new StringBuilder("service=").append(service);
            for (int i = 0; i + 1 < fields.length; i += 2) {
                form.append('&').append(fields[i]).append('=')
                        .append(java.net.URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
            }
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL("http://127.0.0.1:" + server.httpPort + "/").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Writing to the output stream makes the request a POST.
            c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
            byte[] body = c.getInputStream().readAllBytes();
            c.disconnect();
            return data(new String(body, StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A voice upload sent straight to the server, as another user's app sends it (signed multipart with the file;
     * fields: name, value, ...); returns the raw answer.
     */
    protected String upload(int serviceNo, String idField, long uid, byte[] voice, String... fields) {
        try {
            // The voice bytes go into a temporary .g729 file, because formUpload takes file paths.
            java.io.File f = java.io.File.createTempFile("voice", ".g729");
            java.nio.file.Files.write(f.toPath(), voice);
            String ts = String.valueOf(System.currentTimeMillis());
            Map<String, String> p = new java.util.HashMap<>();
            p.put("service", com.prirabex.voicegames.net.HttpInterfaceUri.getHttpInterfraceService(serviceNo));
            p.put("timestamp", ts);
            p.put("nonce", "4711");
            p.put(idField, String.valueOf(uid));
            // Signature is the MD5 of the app's token, the timestamp, the fixed nonce 4711 and the
            // user id, joined in that order.
            p.put("Signature", com.prirabex.voicegames.net.utils.MyCrptyUtils.MD5(
                    com.prirabex.voicegames.webapi.ProcolApi.getInstance().getToken() + ts + "4711" + uid));
            // Extra fields come in pairs and are put after the standard ones, so one with the same
            // name replaces it; a trailing odd name is ignored.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                p.put(fields[i], fields[i + 1]);
            }
            return com.prirabex.voicegames.net.utils.UploadUtil.formUpload(
                    com.prirabex.voicegames.webapi.ProcolApi.getInstance().getHttpUrl(), p,
                    Collections.singletonMap("file", f.getPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** the device's microphone hears a tone: ShadowAudioRecord delivers each 20 ms frame in real time */
    protected static void microphone() {
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                // The 20 ms sleep makes each read take about as long as a real microphone frame.
                sleep(20);
                for (int i = 0; i < size; i++) {
                    // Fills the buffer with the repeating bytes 1 to 7 (i = 0 gives 1, i = 7 gives
                    // 1 again), so the signal is never silent and never zero.
                    b[off + i] = (byte) (i % 7 + 1);
                }
                return size;
            }
        });
    }

    /** the "data" object of a web API answer; fails on any other answer than 200 */
    protected static JsonObject data(String reply) {
        assertNotNull("no answer", reply);
        try {
            // The whole answer is URL-decoded before it is parsed; "ret" must read "200".
            JsonObject o = JsonParser.parseString(URLDecoder.decode(reply, "UTF-8")).getAsJsonObject();
            assertEquals(o.toString(), "200", o.get("ret").getAsString());
            // A missing or non-object "data" gives an empty object, so callers can read it without
            // a null check.
            return o.get("data") != null && o.get("data").isJsonObject() ? o.getAsJsonObject("data") : new JsonObject();
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** logs in through the start and login screens; returns the screen that follows the login */
    protected Activity logIn(String mobile, String password) {
        Activity start = launch();
        // Requires a logged-out app, whose launcher leads to AppStartActivity.
        assertEquals(AppStartActivity.class, start.getClass());
        click(start, R.id.login_button);
        Activity login = next(start, UserLoginActivity.class);
        type(login, R.id.input_username, mobile);
        type(login, R.id.input_password, password);
        click(login, R.id.user_login_button);
        return next(login);
    }

    /** fast path: a new account (13800000001, password "secret1"), logged in from the launcher, on MainActivity */
    protected MainActivity loggedIn() {
        // A fresh server per test means this same number can be registered again in every test.
        return loggedIn("13800000001", "secret1", "测试用户");
    }

    /** fast path: as loggedIn(), then the Me tab */
    protected UserActivity meTab() {
        MainActivity main = loggedIn();
        // The tab bar is clicked first, then its activity is built the way LocalActivityManager
        // would build it on a device.
        click(main, R.id.tab_user_layout);
        return tab(main, "user_tab");
    }

    /** the id of the user logged in */
    protected static long myId() {
        return LoginUserSession.getInstance().getUsserId();
    }

    protected MainActivity loggedIn(String mobile, String password, String nick) {
        // The account is made through the web API directly; only the login goes through the
        // screens.
        registerAccount(mobile, password, nick);
        Activity a = logIn(mobile, password);
        assertEquals(MainActivity.class, a.getClass());
        return (MainActivity) a;
    }
}
