package com.js.schoolapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.mvp.view.acties.LoginActivity;
import com.js.schoolapp.wrapper.InputTextLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as Android would: the stand-in server,
 * the content provider Android creates before the app runs, the permissions a user grants,
 * Retrofit's main-thread callbacks, and the first-run tap on "agree".
 */
public final class AppHost {
    public static StandInServer server;

    /** The app's R.string.http_error, which it shows for a failed request. */
    public static final String NETWORK_ERROR = "网络连接失败，请稍后重试";

    public static StandInServer startServer() throws Exception {
        // A fresh server for each test, from its seed.
        if (server != null) {
            server.stop();
        }
        server = StandInServer.start(0);
        System.setProperty("schoolapp.host", server.url());
        // Retrofit delivers callbacks on the main thread only where it sees Android's VM.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        Class.forName("retrofit2.Platform", true, AppHost.class.getClassLoader());
        System.setProperty("java.vm.name", vm);
        Robolectric.setupContentProvider(PicassoProvider.class, "com.js.schoolapp.com.squareup.picasso");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return server;
    }

    /** Runs the main looper, with the clock, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the loopers for the given time of the wall clock, so that network answers arrive. */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    /** The first view of the given type in the tree, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Launches SplashActivity, taps agree on the first-run dialog and follows it to HomeActivity. */
    public static HomeActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment policy = (DialogFragment) splash.getFragmentManager().findFragmentByTag("PolicyAndAgreementDialog");
        report("SplashActivity", splash);
        if (policy != null) {
            List<String> texts = new ArrayList<>();
            collect(policy.getView(), texts);
            if (report) {
                System.out.println("first-run dialog shows: " + texts);
            }
            policy.getView().findViewById(R.id.agree).performClick();
        }
        Intent[] next = new Intent[1];
        waitFor("SplashActivity to start HomeActivity", () -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return start(HomeActivity.class, next[0]);
    }

    /** Set by the start command: each screen's texts are printed and its picture saved. */
    public static boolean report;

    public static void report(String name, Activity activity) {
        if (report) {
            System.out.println(name + " shows: " + texts(activity));
            try {
                System.out.println("saved " + screenshot(activity, name));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /**
     * Waits for the given activity to start the activity of the given type, as Android would, past
     * any other it starts (such as Home's first-use guide); the given one stops.
     */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && type.getName().equals(next[0].getComponent().getClassName());
        });
        Intent intent = next[0];
        controllers.get(from).pause().stop();
        return start(type, intent);
    }

    /** Recreates the activity as a rotation does; the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        ActivityController<?> controller = controllers.remove(activity);
        T again = (T) controller.recreate().get();
        controllers.put(again, controller);
        return again;
    }

    /** The controller that drives the activity's life cycle, as Android does. */
    public static ActivityController<?> controller(Activity activity) {
        return controllers.get(activity);
    }

    /** Presses the BACK key on the activity. */
    public static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Returns to the given stopped activity, once the one above it has finished. */
    public static void back(Activity to) {
        controllers.get(to).restart().resume();
    }

    /** From a fresh server, the app's start, logged in through the login screen as the seed's member 1. */
    public static HomeActivity loginAsMemberOne() throws Exception {
        startServer();
        HomeActivity home = launch();
        login(home, "1001", "中原实验学校", "20230001", "123456");
        return home;
    }

    /** Opens the home menu item with the given title (LoginActivity when logged out). */
    public static void openMenu(HomeActivity home, String title) {
        GridView menu = find(home.getWindow().getDecorView(), GridView.class);
        waitFor("the home menu", () -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View item = menu.getAdapter().getView(i, null, menu);
            if (texts(item).contains(title)) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Logs in through the login screen, which the home menu opens while logged out. */
    public static void login(HomeActivity home, String schoolId, String school, String account, String password) {
        openMenu(home, "个人中心");
        LoginActivity login = follow(home, LoginActivity.class);
        pickSchool(login, schoolId, school);
        fields(login).get(0).setText(account);
        fields(login).get(1).setText(password);
        clickText(login, "登录");
        waitFor("the login to finish", login::isFinishing);
        back(home);
    }

    /** Waits for the toast with the given text, then forgets the toasts shown so far. */
    public static void toast(String text) {
        waitFor("the toast " + text, () -> ShadowToast.showedToast(text));
        ShadowToast.reset();
    }

    /** Waits for the activity to show a text that holds the given one. */
    public static void shows(Activity activity, String text) {
        waitFor(text, () -> texts(activity).stream().anyMatch(t -> t.contains(text)));
    }

    /** Waits for the first shown view whose text starts with the given one. */
    public static View viewWithText(Activity activity, String text) {
        View[] found = new View[1];
        waitFor("a view showing " + text, () -> (found[0] = withText(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    /** Fails unless the clickable row around the first shown view with the given text is as wide as the screen. */
    public static void spansScreen(Activity activity, String text) {
        assertEquals(activity.getWindow().getDecorView().getWidth(), clickable(activity, text).getWidth());
    }

    /** Clicks the first shown view whose text starts with the given one (or its clickable parent), once shown. */
    public static void clickText(Activity activity, String text) {
        clickable(activity, text).performClick();
    }

    private static View clickable(Activity activity, String text) {
        View view = viewWithText(activity, text);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The texts that the activity's window shows. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Saves a picture of the activity's window (needs native graphics). */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the activity's school row; Android hands SelectSchoolActivity's choice back. */
    public static void pickSchool(Activity activity, String schoolId, String school) {
        clickText(activity, "选择单位");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 2,
                new Intent().putExtra("school", school).putExtra("school_id", schoolId));
    }

    /** The shown input fields of the activity, in order. */
    public static List<InputTextLayout> fields(Activity activity) {
        List<InputTextLayout> out = findAll(activity.getWindow().getDecorView(), InputTextLayout.class);
        out.removeIf(field -> !field.isShown());
        return out;
    }

    /** Types the values (null keeps a field) into the shown fields in order and taps 提交. */
    public static void submit(Activity activity, String... values) {
        List<InputTextLayout> fields = fields(activity);
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                fields.get(i).setText(values[i]);
            }
        }
        clickText(activity, "提交");
    }

    /** The support fragment on top of the activity (the last one not hidden), or null. */
    public static Fragment top(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!fragments.get(i).isHidden()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    /** Forgets the toasts, then pulls the shown list down (dy > 0) or up, as a user does, until done. */
    public static void pull(Activity activity, float dy, String what, BooleanSupplier done) {
        ShadowToast.reset();
        SmartRefreshLayout layout = findAll(activity.getWindow().getDecorView(), SmartRefreshLayout.class)
                .stream().filter(View::isShown).findFirst().get();
        waitFor(what, () -> done.getAsBoolean() || layout.getState() == RefreshState.None
                && drag(layout, layout.getWidth() / 2f, dy > 0 ? 10 : layout.getHeight() - 10, 0, dy));
    }

    /** Drags a finger across the view from (x, y) by (dx, dy); returns false. */
    public static boolean drag(View view, float x, float y, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return false;
    }

    /** The logged-in member's value kept under the key in MemberTable. */
    public static Object member(String key, Object fallback) {
        return MemberTable.Builder().by(RuntimeEnvironment.getApplication()).read(key, fallback);
    }

    /** Waits for the app to start an activity of the given type (other starts pass by); its intent. */
    public static Intent started(Class<? extends Activity> type) {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null && type.getName().equals(next[0].getComponent().getClassName()));
        return next[0];
    }
}
