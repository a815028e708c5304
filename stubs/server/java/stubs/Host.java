/*
 * Plays the OS's part for the app under Robolectric, its host here, for the tests and the start
 * command: launches the manifest's launcher activity, creates and starts the services the app
 * starts, delivers the activities it starts (action intents to the running MainActivity, which is
 * singleTop) and answers the VPN consent screen OK.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Host {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<ComponentName, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final List<Intent> mUnhandledIntents = new ArrayList<>();

    /**
     * Starts the launcher activity of the manifest, as the OS does when the app icon is tapped.
     */
    public Activity launch() throws ClassNotFoundException {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(mApp.getPackageName());
        ResolveInfo info = mApp.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Intent intent = new Intent(launcher).setClassName(mApp, info.activityInfo.name);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        mActivities.add(controller);
        return controller.get();
    }

    /**
     * The newest living activity of the class, or null.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T activity(Class<T> cls) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            Activity activity = mActivities.get(i).get();
            if (cls.isInstance(activity) && !activity.isFinishing() && !activity.isDestroyed()) {
                return (T) activity;
            }
        }
        return null;
    }

    /**
     * The user leaves the activity for another app and comes back to it.
     */
    public void leaveAndComeBack(Activity activity) {
        for (ActivityController<? extends Activity> controller : mActivities) {
            if (controller.get() == activity) {
                controller.pause().stop().restart().start().resume();
            }
        }
    }

    /**
     * The intents that no component of the app takes, e.g. a mail intent.
     */
    public List<Intent> unhandledIntents() {
        return mUnhandledIntents;
    }

    /**
     * One round of the OS: the intents sent since the last round are delivered.
     */
    public void deliver() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            startService(intent);
        }
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            deliverActivity(intent);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
                mActivities.remove(controller);
            }
        }
    }

    private void startService(Intent intent) {
        ServiceController<? extends Service> controller = mServices.get(intent.getComponent());
        if (controller == null) {
            controller = buildService(intent);
            controller.create();
            mServices.put(intent.getComponent(), controller);
        }
        controller.withIntent(intent).startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> buildService(Intent intent) {
        try {
            return Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops the services that stopped themselves.
     */
    private void reapServices() {
        mServices.entrySet().removeIf(entry -> {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                entry.getValue().destroy();
                return true;
            }
            return false;
        });
    }

    private void deliverActivity(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null && intent.getAction() == null) {
            // VpnService.prepare's consent screen: the user taps OK.
            for (ActivityController<? extends Activity> controller : mActivities) {
                Activity requester = controller.get();
                if (shadowOf(requester).peekNextStartedActivityForResult() != null) {
                    shadowOf(requester).getNextStartedActivityForResult();
                    shadowOf(requester).receiveResult(intent, Activity.RESULT_OK, null);
                    return;
                }
            }
            return;
        }
        if (intent.getComponent() == null || !mApp.getPackageName().equals(intent.getComponent().getPackageName())) {
            mUnhandledIntents.add(intent);
            return;
        }
        for (ActivityController<? extends Activity> controller : mActivities) {
            Activity activity = controller.get();
            boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                    || activity.getClass().getName().endsWith(".MainActivity");
            if (singleTop && activity.getClass().getName().equals(intent.getComponent().getClassName()) && !activity.isDestroyed()) {
                controller.newIntent(intent);
                return;
            }
        }
        start(intent);
    }

    /**
     * Lets time pass on the main looper, as the OS would, while background work runs and the
     * intents it sends are delivered; stops early once the condition holds.
     */
    public boolean runUntil(BooleanSupplier condition, Duration timeout) throws Exception {
        long deadline = System.currentTimeMillis() + timeout.toMillis();
        Duration step = Duration.ofMillis(100);
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            deliver();
            reapServices();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
    }

    /**
     * Lets the given time pass on the main looper, delivering intents meanwhile.
     */
    public void runFor(Duration duration) throws Exception {
        long end = android.os.SystemClock.uptimeMillis() + duration.toMillis();
        runUntil(() -> android.os.SystemClock.uptimeMillis() >= end, duration.plusSeconds(30));
    }
}
