package com.sina.sinablog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.sinablog.network.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app as Android would: the launcher activity of the manifest, the main looper until the
 * screen settles, and each activity that the app starts, built with the intent it was started with.
 */
public class AppRun {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The simple names of the activities started, in order. */
    public final List<String> started = new ArrayList<>();

    /** Starts the manifest's launcher activity and returns the screen it settles on. */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        start(main.setClassName(app, launcher.activityInfo.name));
        return settle();
    }

    /** Starts the screen of that intent, as the app's own starter would, and settles. */
    public Activity open(Intent intent) throws Exception {
        start(intent);
        return settle();
    }

    /**
     * Leaves the top screen as Android does: Back, unless it has finished itself; then its result goes to
     * the screen below when that one started it for a result, and the screen below resumes.
     */
    public Activity back() throws Exception {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        if (!top.get().isFinishing()) top.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        if (!top.get().isFinishing() || stack.size() < 2) return settle();
        stack.remove(top);
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        top.pause();
        below.restart();
        try {
            shadowOf(below.get()).receiveResult(top.get().getIntent(), shadowOf(top.get()).getResultCode(),
                    shadowOf(top.get()).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // an ordinary start: no result goes back
        }
        below.resume();
        top.stop().destroy();
        return settle();
    }

    /** Runs the main looper until no request of the app is running and nothing new shows for a while. */
    public Activity settle() throws Exception {
        String last = null;
        for (int i = 0, calm = 0; i < 300 && calm < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                start(next);
                calm = 0;
                continue;
            }
            String now = screen();
            boolean loading = OkHttpUtils.getClient().dispatcher().runningCallsCount()
                    + OkHttpUtils.getClientWithOptions(true).dispatcher().runningCallsCount() > 0;
            calm = now.equals(last) && !loading ? calm + 1 : 0;
            last = now;
            Thread.sleep(25);
        }
        return top();
    }

    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) return c.get();
        }
        return null;
    }

    /** The activity on top, and the texts of its visible TextViews in tree order. */
    public String screen() {
        Activity top = top();
        if (top == null) return "(no activity)";
        StringBuilder out = new StringBuilder(top.getClass().getName());
        texts(top.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** Fails unless each text stands on the screen on top as a whole visible text. */
    public void assertShows(String... texts) {
        String screen = screen() + "\n";
        for (String text : texts) {
            if (!screen.contains("\n  " + text + "\n")) throw new AssertionError(text + " not in " + screen);
        }
    }

    /** Clicks the shown view of that id on the screen on top, as a user's tap would, and settles. */
    public Activity click(int id) throws Exception {
        View view = shown(top().getWindow().getDecorView(), id);
        if (view == null) throw new AssertionError("no shown view " + top().getResources().getResourceName(id) + " on " + screen());
        view.performClick();
        return settle();
    }

    /** Taps the shown text (a tab, a list row), as a user would: its nearest clickable view takes it; settles. */
    public Activity clickText(String text) throws Exception {
        View view = shownText(top().getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no shown text " + text + " on " + screen());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        return settle();
    }

    private static View shownText(View view, String text) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static View shown(View view, int id) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return null;
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Leaves the app: every activity is finished and destroyed, as when the user backs out of it. */
    public void close() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the started activity as Android would: the one below pauses, and stops or is destroyed. */
    private void start(Intent intent) throws Exception {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null && !below.get().isFinishing()) below.pause();
        ComponentName target = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (target == null) return; // another app's screen: none here
        Class<? extends Activity> type = Class.forName(target.getClassName()).asSubclass(Activity.class);
        if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(target, 0).launchMode
                == ActivityInfo.LAUNCH_SINGLE_TASK) {
            // a singleTask screen already there comes to the top with the new intent; those above it close
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() != type || stack.get(i).get().isFinishing()) continue;
                boolean wasTop = i == stack.size() - 1;
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                if (wasTop) stack.get(i).newIntent(intent).resume();
                else stack.get(i).newIntent(intent).restart().resume();
                return;
            }
        }
        started.add(type.getSimpleName());
        stack.add(Robolectric.buildActivity(type, intent).setup());
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack.subList(0, stack.size() - 1))) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                stack.remove(c);
            } else if (c == below) {
                c.stop();
            }
        }
    }
}
