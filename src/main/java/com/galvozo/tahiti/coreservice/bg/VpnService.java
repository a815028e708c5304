/*
 * onStartCommand turns intents into start or stop. start moves to TESTING, arms an overall
 * timeout, and tests servers on a single worker thread, then posts the result back to the
 * main-looper handler. connect builds the interface and enters FAKE_CONNECTING. A one-second poll
 * or a notifyConnected callback then moves it to CONNECTED. The state lives in
 * TahitiCoreServiceStateInfoManager: currentState reads it, and updateState writes it and
 * refreshes the notification. mSession ties each piece of delayed work to the start that made it.
 */
package com.galvozo.tahiti.coreservice.bg;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import com.galvozo.tahiti.TahitiApplication;
import com.galvozo.tahiti.TahitiCoreServiceStateInfoManager;
import com.galvozo.tahiti.TahitiCoreServiceUtils;
import com.galvozo.tahiti.bean.CoreServiceState;
import com.galvozo.tahiti.bean.VPNServer;
import com.galvozo.tahiti.constants.CoreServiceErrorConstants;
import com.galvozo.tahiti.constants.CoreServiceStateConstants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The core service. A start tests the region's servers, sets up the VPN interface with the
 * fastest one, and moves through FAKE_CONNECTING to CONNECTED; a stop, a revoke or an error
 * closes the interface and ends in DISCONNECTED. Each end is told to the app's action activity.
 * Forwarding packets through the server is not part of this service.
 */
public class VpnService extends android.net.VpnService {
    /**
     * Limit for each server's TCP connect. Ten unreachable servers can take up to 30 s in total,
     * which counts against the overall start timeout.
     */
    private static final int SERVER_TEST_TIMEOUT_MS = 3000;
    private static final long COUNTING_DOWN_CHECK_INTERVAL_MS = 1000L;

    /**
     * The timeout, the counting-down poll and the test results all run on this handler, so they
     * see mSession and the state in one order.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so the tests of back-to-back starts run one after another; the older run's
     * result is then dropped by its session check.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private ServiceNotification mServiceNotification;
    /**
     * Open from a successful establish() until closeInterface; null at all other times.
     */
    private ParcelFileDescriptor mInterface;
    /**
     * Set only after the interface is up and passed to every updateState, so the state manager and
     * the notification see the server in use.
     */
    private VPNServer mConnectedServer;
    /**
     * Bumped at each start and stop, so that work of an earlier start that is still running is
     * dropped when it comes back.
     */
    private int mSession = 0;
    /**
     * Kept so cancelPending can remove them from the handler before a new start or a stop.
     */
    private Runnable mTimeoutRunnable;
    private Runnable mCountingDownRunnable;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent there is nothing to act on; START_NOT_STICKY asks the system not to
        // recreate the service after killing it.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (TahitiCoreServiceUtils.ACTION_START.equals(intent.getAction())) {
            ArrayList<VPNServer> vpnServers = intent.getParcelableArrayListExtra(TahitiCoreServiceUtils.KEY_EXTRA_SERVERS);
            // Without the extra the whole test-and-connect step gets 90 s.
            int timeoutSeconds = intent.getIntExtra(TahitiCoreServiceUtils.KEY_EXTRA_TIMEOUT_SECONDS, 90);
            // A missing list becomes empty, so the test finds nothing and the start ends with
            // CONNECT_USED_UP.
            start(vpnServers == null ? new ArrayList<>() : vpnServers, timeoutSeconds);
        } else if (TahitiCoreServiceUtils.ACTION_STOP.equals(intent.getAction())) {
            // The caller picks the error code, which defaults to IDLE; the message is always
            // "stopped".
            stop(intent.getIntExtra(TahitiCoreServiceUtils.KEY_EXTRA_ERROR_CODE, CoreServiceErrorConstants.CORE_SERVICE_ERROR_IDLE), "stopped");
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        // A revoke is reported as an asked-for stop, with the IDLE code.
        stop(CoreServiceErrorConstants.CORE_SERVICE_ERROR_IDLE, "revoked");
    }

    @Override
    public void onDestroy() {
        // Tries to interrupt a test still in progress and drops queued ones.
        mExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * A start while connected reconnects to the new servers.
     */
    private void start(List<VPNServer> vpnServers, int timeoutSeconds) {
        // Captured so that the posted result below is applied only if no later start or stop has
        // bumped mSession.
        final int session = ++mSession;
        // Clears the previous run's timers, callback and interface first; this is how a start
        // while connected reconnects.
        cancelPending();
        closeInterface();
        mConnectedServer = null;

        mServiceNotification = ((TahitiApplication) getApplication()).onCoreServiceNeedStartForeground(this);
        CoreServiceState testing = newState(CoreServiceStateConstants.CORE_SERVICE_STATE_TESTING);
        // Goes foreground with the TESTING notification at once; updateState then reposts the same
        // state under the same id.
        startForeground(mServiceNotification.getNotificationId(), mServiceNotification.buildNotification(testing, null));
        updateState(testing);

        mTimeoutRunnable = () -> stop(CoreServiceErrorConstants.CORE_SERVICE_ERROR_CODE_CONNECT_TIMEOUT, "connect timeout");
        // Covers testing and connecting only; for example 90 s gives a delay of 90000 ms. connect
        // removes it once the interface is up.
        mHandler.postDelayed(mTimeoutRunnable, timeoutSeconds * 1000L);

        mExecutor.execute(() -> {
            // Runs on the worker because each socket connect blocks for up to
            // SERVER_TEST_TIMEOUT_MS.
            List<VPNServer> reachable = testServers(vpnServers);
            mHandler.post(() -> {
                // A stop or newer start has happened since this test began, so its result is
                // ignored.
                if (session != mSession) {
                    return;
                }
                if (reachable.isEmpty()) {
                    stop(CoreServiceErrorConstants.CORE_SERVICE_ERROR_CODE_CONNECT_USED_UP, "no server can be used");
                } else {
                    // Only the fastest server is used; if establish() fails, the start stops
                    // rather than trying the next one.
                    connect(reachable.get(0));
                }
            });
        });
    }

    /**
     * A TCP connect to each server's address and remote port; the reachable ones, fastest first.
     */
    private List<VPNServer> testServers(List<VPNServer> vpnServers) {
        Map<VPNServer, Long> connectTimes = new HashMap<>();
        List<VPNServer> reachable = new ArrayList<>();
        for (VPNServer vpnServer : vpnServers) {
            // elapsedRealtime is monotonic, so changes to the wall clock don't distort the
            // measured times.
            long start = SystemClock.elapsedRealtime();
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(vpnServer.getAddress(), vpnServer.getRemotePort()), SERVER_TEST_TIMEOUT_MS);
                connectTimes.put(vpnServer, SystemClock.elapsedRealtime() - start);
                reachable.add(vpnServer);
            } catch (IOException | IllegalArgumentException e) {
                // not reachable
            }
        }
        // Fastest first: times of 250, 80 and 400 ms give the order 80, 250, 400. Only reachable
        // servers are in the list, so every get finds a time, and List.sort keeps ties in input
        // order.
        reachable.sort((a, b) -> Long.compare(connectTimes.get(a), connectTimes.get(b)));
        return reachable;
    }

    private void connect(VPNServer vpnServer) {
        updateState(newState(CoreServiceStateConstants.CORE_SERVICE_STATE_CONNECTING));

        // Sends all IPv4 traffic into the interface and sets one DNS server; the session label is
        // the app name.
        Builder builder = new Builder()
                .setSession(((TahitiApplication) getApplication()).getAppName())
                .addAddress("10.111.0.2", 32)
                .addRoute("0.0.0.0", 0)
                .addDnsServer("8.8.8.8");
        // Bypassed packages stay outside the tunnel; one that is no longer installed is skipped
        // instead of failing the connect.
        for (String packageName : TahitiCoreServiceUtils.getAppsBypassPackages(this)) {
            try {
                builder.addDisallowedApplication(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // uninstalled since it was chosen
            }
        }
        // establish() returns null when the app isn't prepared as the VPN or has lost that
        // permission.
        mInterface = builder.establish();
        if (mInterface == null) {
            stop(CoreServiceErrorConstants.CORE_SERVICE_ERROR_CODE_ESTABLISH, "the VPN interface could not be set up");
            return;
        }

        // The tunnel is up, so the counting down that follows can't hit the connect timeout.
        mHandler.removeCallbacks(mTimeoutRunnable);
        // Set before the next update so the FAKE_CONNECTING notification already shows the server.
        mConnectedServer = vpnServer;
        updateState(newState(CoreServiceStateConstants.CORE_SERVICE_STATE_FAKE_CONNECTING));
        startCountingDown();
    }

    /**
     * FAKE_CONNECTING lasts at most IConfig.getMaxTimeShowingAdAfterConnected() ms; it ends early
     * when the counting-down control proxy answers true or notifyConnected() is called.
     */
    private void startCountingDown() {
        TahitiCoreServiceStateInfoManager manager = TahitiCoreServiceStateInfoManager.getInstance(this);
        TahitiCoreServiceStateInfoManager.IConfig config = manager.getConfig();
        // With no config maxTime is 0, so the first check, after 1 s, finishes connecting.
        long maxTime = config == null ? 0L : config.getMaxTimeShowingAdAfterConnected();
        long start = SystemClock.elapsedRealtime();

        // Lets notifyConnected() end the wait early; cancelPending clears this hook again.
        manager.setOnNotifyConnected(this::finishConnecting);
        mCountingDownRunnable = new Runnable() {
            @Override
            public void run() {
                TahitiCoreServiceStateInfoManager.ICountingDownControlProxy proxy = manager.getCountingDownControlProxy();
                // With a 5000 ms maximum, checks run at about 1, 2, 3, 4 and 5 s, and the fifth
                // finishes unless the proxy answered true earlier.
                if (SystemClock.elapsedRealtime() - start >= maxTime || (proxy != null && proxy.canCountDownEnd())) {
                    finishConnecting();
                } else {
                    // Re-posts itself until one of the two end conditions holds.
                    mHandler.postDelayed(this, COUNTING_DOWN_CHECK_INTERVAL_MS);
                }
            }
        };
        mHandler.postDelayed(mCountingDownRunnable, COUNTING_DOWN_CHECK_INTERVAL_MS);
    }

    private void finishConnecting() {
        // Both the poll and the callback can arrive, and so can a call after a stop; only the
        // first one in FAKE_CONNECTING acts.
        if (!CoreServiceStateConstants.isFakeConnecting(currentState())) {
            return;
        }
        cancelPending();
        updateState(newState(CoreServiceStateConstants.CORE_SERVICE_STATE_CONNECTED));
        // Tells the action activity about the end with action 2.
        startActionActivity(new Intent().putExtra("key_extra_action", 2));
    }

    private void stop(int errorCode, String msg) {
        // Bumping the session first makes a test result still in flight drop itself.
        mSession++;
        cancelPending();
        // Already disconnected: no second DISCONNECTED update or activity launch, but the service
        // still ends.
        if (CoreServiceStateConstants.isDisconnected(currentState())) {
            stopSelf();
            return;
        }

        // Publishes DISCONNECTING before the interface closes, then DISCONNECTED with the error;
        // mConnectedServer is cleared in between so the final state carries no server.
        updateState(newState(CoreServiceStateConstants.CORE_SERVICE_STATE_DISCONNECTING));
        closeInterface();
        mConnectedServer = null;
        updateState(new CoreServiceState(CoreServiceStateConstants.CORE_SERVICE_STATE_DISCONNECTED, errorCode, msg));
        // updateState never posts a DISCONNECTED notification, so this removal isn't undone
        // afterwards.
        stopForeground(true);
        stopSelf();

        // Action 3 carries the error code and message to the action activity.
        startActionActivity(new Intent()
                .putExtra("key_extra_action", 3)
                .putExtra("key_extra_error_code", errorCode)
                .putExtra("key_extra_msg", msg));
    }

    private void cancelPending() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.removeCallbacks(mCountingDownRunnable);
        TahitiCoreServiceStateInfoManager.getInstance(this).setOnNotifyConnected(null);
    }

    private void closeInterface() {
        if (mInterface == null) {
            return;
        }
        try {
            // A close error is only printed; the field is cleared anyway so the next start doesn't
            // close it again.
            mInterface.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mInterface = null;
    }

    private int currentState() {
        // The state is kept by the manager rather than by this service, so the app reads the same
        // value.
        return TahitiCoreServiceStateInfoManager.getInstance(this).getCoreServiceState().getState();
    }

    private CoreServiceState newState(int state) {
        // States other than the final DISCONNECTED carry the IDLE code and no message.
        return new CoreServiceState(state, CoreServiceErrorConstants.CORE_SERVICE_ERROR_IDLE, null);
    }

    private void updateState(CoreServiceState coreServiceState) {
        TahitiCoreServiceStateInfoManager.getInstance(this).updateCoreServiceState(coreServiceState, mConnectedServer);
        if (mServiceNotification != null && !CoreServiceStateConstants.isDisconnected(coreServiceState.getState())) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.notify(mServiceNotification.getNotificationId(),
                    mServiceNotification.buildNotification(coreServiceState, mConnectedServer));
        }
    }

    private void startActionActivity(Intent intent) {
        // The app supplies the activity class. NEW_TASK is needed to start an activity from a
        // service, and SINGLE_TOP hands the intent to an instance already on top.
        intent.setClass(this, ((TahitiApplication) getApplication()).getActionActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
