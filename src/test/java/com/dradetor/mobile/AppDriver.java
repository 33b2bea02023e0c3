/*
 * Drives the app under Robolectric as a user would, keeping its own stack of activity controllers
 * in step with what the app starts and finishes. launch starts the launcher activity. Actions such
 * as tap, item, back, date, allow, fireAlarm and push change the app and then call settle. settle
 * pumps the main looper and, through followActivities, finishPageLoads and watchMaps, pushes
 * started activities, pops finished ones, completes WebView loads and requests maps until enough
 * rounds pass quiet. Readers such as texts, describe, notifications and screenshot look at the top
 * activity and the dialog in front.
 */
package com.dradetor.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dradetor.mobile.library.SubFunction.FCMHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Plays the host for the app under Robolectric, the way a person uses it: it launches the manifest's
 * launcher activity, presses views, types into dialogs, starts the activities that the app starts,
 * hands results back, and reads what the screen shows. Used by the tests and by StartApp.
 */
public class AppDriver {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Intents that left the app, such as other packages' activities or the permission request,
     * kept in the order they went out so tests can inspect them.
     */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Controllers of the activities the driver opened, bottom first; the last one is what
     * activity() returns and what followActivities watches.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One entry is added for each pushed activity, and pop removes the last one to decide whether
     * the activity below gets a result.
     */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Compared by identity, so the same intent object is followed at most once while separate but
     * equal-looking intents are each followed.
     */
    private final Set<Intent> handled = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Last URL seen for each WebView, so finishPageLoads fires the client callbacks once per new
     * URL rather than every round.
     */
    private final IdentityHashMap<WebView, String> pages = new IdentityHashMap<>();
    /**
     * A view maps to null from the moment its map is requested until the map arrives, so
     * containsKey stops a second request; texts reads markers only once the value is set.
     */
    private final IdentityHashMap<View, GoogleMap> maps = new IdentityHashMap<>();
    /**
     * Set when the app starts the platform's permission request, and cleared by allow.
     */
    private ShadowActivity.IntentForResult permissionRequest;
    /**
     * The activity that asked, which may no longer be on top by the time allow runs.
     */
    private Activity permissionAsker;

    public static AppDriver launch() {
        AppDriver driver = new AppDriver();
        Intent launcher = driver.app.getPackageManager().getLaunchIntentForPackage(driver.app.getPackageName());
        // Request code -1, since the first activity has nobody to return a result to.
        driver.push(launcher, -1);
        driver.settle();
        return driver;
    }

    /**
     * Launches the app and passes its first-run form: as patient A123456789 (born ROC 69/5/12, whom the
     * stand-in HIS knows), so that the app saves that user, or else by skipping the form.
     */
    public static AppDriver launchToMenu(boolean asPatient) {
        // Each tap or type acts on the dialog in front, so the order matters: a key is tapped to
        // open its dialog, the field is typed into, and 確定 closes it before the next key.
        AppDriver driver = launch().tap("1006");
        if (!asPatient) {
            return driver.tap("1012").tap("不再顯示");
        }
        driver.tap("1001").type("A123456789").tap("確定").tap("1002").type("69").tap("確定")
                .tap("1003").type("5").tap("確定").tap("1004").type("12").tap("確定").tap("1011");
        return driver.tap("不需要").tap("不再顯示");
    }

    /**
     * The stack is never empty after launch, because pop runs only while it holds more than one
     * controller.
     */
    public Activity activity() {
        return stack.get(stack.size() - 1).get();
    }

    /** Waits for the background work and runs the main thread until the app is quiet. */
    public AppDriver settle() {
        // Stops after 8 quiet rounds or 300 rounds in all; with 50 ms sleeps that is at least 400
        // ms of quiet and at most about 15 s of sleeping, so an app that never goes quiet cannot
        // hang a test.
        for (int quiet = 0, round = 0; quiet < 8 && round < 300; round++) {
            // The pause gives worker threads, such as AsyncTask's pool, time to post their results
            // to the main looper.
            sleep(50);
            // Read before idling, because idling empties the queue, and a check made afterwards
            // would report idle every time.
            boolean busy = !ShadowLooper.shadowMainLooper().isIdle();
            ShadowLooper.idleMainLooper();
            // The non-short-circuit | makes all three steps run every round, even after one has
            // reported work.
            busy |= followActivities() | finishPageLoads() | watchMaps();
            busy |= dialog() instanceof ProgressDialog; // the app's cover shows while its request runs
            // Any busy round resets the count, so the 8 quiet rounds must come one after another.
            quiet = busy ? 0 : quiet + 1;
        }
        return this;
    }

    /** Moves the clock on, as when the user waits. */
    public AppDriver later(long seconds) {
        // Runs the posted and delayed work that falls due within the given span of the looper
        // clock, then lets settle finish whatever that work started.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        return settle();
    }

    private boolean followActivities() {
        boolean moved = false;
        // A for-result start by the top activity is taken first, and only when there is none is
        // the application's queue read; at most one intent is followed per call, and settle's loop
        // picks up the rest.
        ShadowActivity.IntentForResult started = shadowOf(activity()).getNextStartedActivityForResult();
        Intent intent = started != null ? started.intent : shadowOf(app).getNextStartedActivity();
        if (intent != null && handled.add(intent)) {
            ComponentName component = intent.getComponent();
            // Only intents that name a component in this app's package become activities here;
            // implicit intents and other apps' intents go to outside.
            if (component != null && component.getPackageName().equals(app.getPackageName())) {
                push(intent, started != null ? started.requestCode : -1);
            } else {
                outside.add(intent);
                if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                    permissionRequest = started; // the phone's permission dialog, answered by allow()
                    permissionAsker = activity();
                }
            }
            moved = true;
        }
        // The bottom activity is never popped, even when it finishes, so activity() always has
        // something to return.
        if (stack.size() > 1 && activity().isFinishing()) {
            pop();
            moved = true;
        }
        return moved;
    }

    /** Finishes the page loads that the screen's WebViews started, as the WebView engine would. */
    private boolean finishPageLoads() {
        List<View> views = new ArrayList<>();
        collect(activity().getWindow().getDecorView(), views);
        boolean moved = false;
        for (View view : views) {
            String url = view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl() : null;
            WebViewClient client = url != null ? shadowOf((WebView) view).getWebViewClient() : null;
            // put returns the previous URL, so the callbacks fire only when the URL differs from
            // the last one seen for that WebView, including the first time, when the previous
            // value is null.
            if (client != null && !url.equals(pages.put((WebView) view, url))) {
                // Started and finished are called back to back, so code waiting on either one sees
                // the load complete at once.
                client.onPageStarted((WebView) view, url, null);
                client.onPageFinished((WebView) view, url);
                moved = true;
            }
        }
        return moved;
    }

    /** Asks the screen's map fragments for their maps, so that texts() can list their markers. */
    private boolean watchMaps() {
        if (!(activity() instanceof FragmentActivity)) {
            return false;
        }
        boolean moved = false;
        for (Fragment fragment : ((FragmentActivity) activity()).getSupportFragmentManager().getFragments()) {
            final View view = fragment.getView();
            // Each map fragment view is asked once; a fragment that gets a new view is asked
            // again.
            if (fragment instanceof SupportMapFragment && view != null && !maps.containsKey(view)) {
                maps.put(view, null);
                ((SupportMapFragment) fragment).getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        maps.put(view, map);
                    }
                });
                moved = true;
            }
        }
        return moved;
    }

    /**
     * Answers the permission request that went out as the phone's dialog does when the user allows:
     * the permissions are granted and the result goes back to the activity that asked.
     */
    public AppDriver allow() throws Exception {
        if (permissionRequest == null) {
            throw new AssertionError("no permission request is waiting");
        }
        // The permission names are read from the extra that the platform puts into its
        // permission-request intent.
        String[] names = permissionRequest.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // PERMISSION_GRANTED is 0, the default value of a new int array, which is why the array
        // needs no filling.
        int[] results = new int[names.length]; // each PackageManager.PERMISSION_GRANTED
        // The grant is also recorded in the shadow, so the app's later permission checks agree
        // with the result it receives.
        shadowOf(app).grantPermissions(names);
        Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The who-string @android:requestPermissions: makes Activity route this result to its
        // permission-result callback rather than onActivityResult.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchActivityResult",
                String.class, int.class, int.class, Intent.class, String.class);
        dispatch.setAccessible(true);
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        boolean inFront = top.get() == permissionAsker;
        // An asker on top is paused around the delivery and resumed after it, as when a real
        // dialog covers it; an asker lower in the stack is already stopped and gets no extra
        // lifecycle calls.
        if (inFront) {
            top.pause();
        }
        dispatch.invoke(permissionAsker, "@android:requestPermissions:", permissionRequest.requestCode,
                Activity.RESULT_OK, data, "allow");
        if (inFront) {
            top.resume();
        }
        // Cleared, so a second allow without a new request fails.
        permissionRequest = null;
        return settle();
    }

    /** Sets the date picker in front (in the dialog in front, else on the screen) to day, given as YYYY-MM-DD. */
    public AppDriver date(String day) {
        // The string must be ISO YYYY-MM-DD, and surrounding spaces are trimmed; updateDate takes
        // months from zero, so month 03 in the string becomes 2.
        LocalDate date = LocalDate.parse(day.trim());
        List<View> views = new ArrayList<>();
        collect(front(), views);
        // Only the first picker in depth-first order is set.
        for (View view : views) {
            if (view instanceof DatePicker) {
                ((DatePicker) view).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                return settle();
            }
        }
        throw new AssertionError("no date picker on " + describe());
    }

    private void push(Intent intent, int requestCode) {
        Class<? extends Activity> type;
        try {
            // The intent must name a component; its activity class is loaded by name from the test
            // class path.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // A live previous activity is paused before the next one is created, then stopped after
        // the next one is up, following the platform's order; one that is already finishing skips
        // the pause here because it is torn down below.
        if (previous != null && !previous.get().isFinishing()) {
            previous.pause();
        }
        // setup runs create, start, postCreate, resume and visible, so the new activity is in
        // front on return.
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            // An activity that called finish while starting the next one is destroyed and removed
            // from the stack, so back never returns to it.
            if (previous.get().isFinishing()) {
                previous.pause().stop().destroy();
                stack.remove(stack.size() - 1);
            } else {
                previous.stop();
            }
        }
        stack.add(next);
        requestCodes.add(requestCode);
    }

    private void pop() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        // A code of 0 or more means the activity below started this one for a result, so it
        // receives the finished activity's result code and data.
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        Activity finished = top.get();
        top.pause();
        ActivityController<? extends Activity> previous = stack.get(stack.size() - 1);
        if (requestCode >= 0) {
            shadowOf(previous.get()).receiveResult(finished.getIntent(),
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        // Follows the platform's order: the finished activity is paused, the one below is
        // restarted, started and resumed, and only then is the finished one stopped and destroyed.
        previous.restart().start().resume();
        top.stop().destroy();
    }

    /** The dialog in front, if one shows. */
    public Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searched from the most recently shown dialog backwards, so one opened over another is
        // found first; isShowing skips those since dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private View front() {
        Dialog dialog = dialog();
        // A dialog that shows takes the input, so lookups use its window and ignore the activity
        // beneath.
        return dialog != null ? dialog.getWindow().getDecorView() : activity().getWindow().getDecorView();
    }

    /** Presses the view whose tag, id name or text is key, in the dialog in front or else on the screen. */
    public AppDriver tap(String key) {
        // Layout runs first so that the sizes seen() depends on reflect the last change.
        layout();
        View view = find(front(), key);
        // List rows are scrolled through only when no dialog covers the screen.
        if (view == null && dialog() == null) {
            view = scrollTo(key);
        }
        if (view == null) {
            throw new AssertionError("nothing to press named " + key + " on " + describe());
        }
        view.performClick();
        return settle();
    }

    /** Presses row position of the nth list on the screen. */
    public AppDriver item(int list, int position) {
        // list counts the shown ListViews in depth-first order, and position is an adapter
        // position.
        ListView listView = lists(front()).get(list);
        // Selecting scrolls the row into view so it has a child view, found at position minus the
        // first visible position; for example, position 12 with first visible 10 is child 2.
        listView.setSelection(position);
        layout();
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
        return settle();
    }

    /** Types text into the field of the dialog in front (or the screen's first field). */
    public AppDriver type(String text) {
        List<View> fields = new ArrayList<>();
        collect(front(), fields);
        // Types into the first EditText found depth-first and returns without settle, so the
        // following tap or back does the settling.
        for (View view : fields) {
            if (view instanceof EditText) {
                ((EditText) view).setText(text);
                return this;
            }
        }
        throw new AssertionError("no field to type in on " + describe());
    }

    public AppDriver back() {
        // Both down and up are sent, because Activity treats back as pressed on the key-up of a
        // tracked key-down.
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle();
    }

    /** Fires the next alarm that the app set, as the alarm service would. */
    public AppDriver fireAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Takes the earliest scheduled alarm; firing it sends its PendingIntent, and settle then
        // runs what that starts.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        if (alarm == null) {
            throw new AssertionError("no alarm is set");
        }
        alarms.fireAlarm(alarm);
        return settle();
    }

    /** Takes steps with the network gone for the app's requests whose address holds part ("" for all). */
    public AppDriver offline(String part, Runnable steps) {
        ProxySelector online = ProxySelector.getDefault();
        // The default ProxySelector is process-wide, so while steps run every matching connection
        // is affected, including those made from background threads.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return uri.toString().contains(part) // a proxy where nothing listens
                        ? List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9))) : online.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // steps runs on the calling thread; the old selector comes back even if it throws, but
            // work it leaves running afterwards connects normally.
            steps.run();
        } finally {
            ProxySelector.setDefault(online);
        }
        return this;
    }

    /** Delivers a push message to FCMHelper, as the messaging host would. */
    public AppDriver push(String title, String message) {
        // The bundle's title and message become the data of the message that the service receives.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        Bundle data = new Bundle();
        // A null title leaves the key out entirely, which differs from an empty title.
        if (title != null) {
            data.putString("title", title);
        }
        data.putString("message", message);
        intent.putExtras(data);
        // Each message gets a newly created service started with start id 1, and the service is
        // not destroyed here.
        Robolectric.buildService(FCMHelper.class, intent).create().startCommand(0, 1);
        return settle();
    }

    public List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** What a notification says: its title, text and ticker, and the texts of its custom view. */
    public String text(Notification notification) {
        StringBuilder builder = new StringBuilder();
        // Each non-null part ends with " | ", matching how texts() separates entries.
        for (CharSequence part : new CharSequence[] {notification.extras.getCharSequence(Notification.EXTRA_TITLE),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT), notification.tickerText}) {
            if (part != null) {
                builder.append(part).append(" | ");
            }
        }
        if (notification.contentView != null) {
            builder.append("[view] ");
            // The RemoteViews are inflated into a throwaway parent so their texts can be read,
            // after a [view] marker.
            texts(notification.contentView.apply(app, new FrameLayout(app)), builder);
        }
        return builder.toString();
    }

    /** Every text that the screen (and the dialog in front) shows. */
    public String texts() {
        StringBuilder builder = new StringBuilder();
        // The activity's texts come first, then [dialog] and the front dialog's texts, so a test
        // can tell where a string came from.
        texts(activity().getWindow().getDecorView(), builder);
        Dialog dialog = dialog();
        if (dialog != null) {
            builder.append("[dialog] ");
            texts(dialog.getWindow().getDecorView(), builder);
        }
        return builder.toString();
    }

    public String describe() {
        return activity().getClass().getSimpleName() + ": " + texts();
    }

    public File screenshot(File file) throws IOException {
        View root = activity().getWindow().getDecorView();
        // At least 1 by 1, because createBitmap rejects a zero size, which a window not yet laid
        // out can have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The dialog is drawn centred: for a 1080 by 1920 screen and an 800 by 600 dialog, the
            // offset is (140, 660).
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void texts(View view, StringBuilder builder) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Markers are listed only for views whose map has already arrived; a null entry means the
        // map is still pending.
        if (maps.get(view) != null) {
            for (MarkerOptions marker : maps.get(view).getMarkers()) {
                builder.append("[map marker ").append(marker.getTitle()).append(", ").append(marker.getSnippet())
                        .append(", at ").append(marker.getPosition().latitude).append(',')
                        .append(marker.getPosition().longitude).append("] | ");
            }
        }
        // A WebView that has loaded something is listed by its URL, while its child views are
        // still visited below.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null) {
            builder.append("[page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append("] | ");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text takes precedence, and the hint is shown in parentheses only when the field is
            // empty.
            if (text.length() > 0) {
                builder.append(text).append(" | ");
            } else if (hint != null && hint.length() > 0) {
                builder.append('(').append(hint).append(") | ");
            }
        } else if (view.getContentDescription() != null) {
            builder.append(view.getContentDescription()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), builder);
            }
        }
    }

    /**
     * Runs three passes in priority order: tag, then resource id name, then text or content
     * description; a tag match anywhere beats a text match earlier in the tree.
     */
    private View find(View root, String key) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            // Tags are compared through String.valueOf, so non-string tags match by their toString
            // form.
            if (seen(view) && key.equals(String.valueOf(view.getTag()))) {
                return view;
            }
        }
        for (View view : views) {
            // Views with NO_ID are skipped before the resource lookup, which would fail for them.
            if (seen(view) && view.getId() != View.NO_ID && key.equals(idName(view))) {
                return view;
            }
        }
        for (View view : views) {
            if (seen(view) && (view instanceof TextView && key.equals(((TextView) view).getText().toString())
                    || key.equals(String.valueOf(view.getContentDescription())))) {
                // A text match returns the view that a finger on it would press, not necessarily
                // the label itself.
                return pressable(view);
            }
        }
        return null;
    }

    /** Shown, and drawn with a size that a finger can press. */
    private static boolean seen(View view) {
        // isShown also checks every ancestor's visibility, and a zero size excludes views that
        // have not been laid out or have collapsed.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** The view a finger on this text presses: the text itself, a pressable view drawn under its middle, or its parent. */
    private static View pressable(View text) {
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // The centre of the text in window coordinates; for example, a label at (100, 200) sized
        // 80 by 40 has its centre at (140, 220).
        int x = at[0] + text.getWidth() / 2;
        int y = at[1] + text.getHeight() / 2;
        // Climbs from the text while the current view is not clickable; a clickable text is
        // returned at once.
        for (View view = text; !view.isClickable() && view.getParent() instanceof ViewGroup; view = (View) view.getParent()) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // Siblings are checked from the last child down, since later children are drawn on
            // top; one with its corner at (0, 180) and size 400 by 100 covers the centre (140,
            // 220).
            for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                View under = parent.getChildAt(i);
                int[] corner = new int[2];
                under.getLocationInWindow(corner);
                if (under != view && under.isClickable() && seen(under) && corner[0] <= x && x < corner[0] + under.getWidth()
                        && corner[1] <= y && y < corner[1] + under.getHeight()) {
                    return under;
                }
            }
            if (parent.isClickable()) {
                return parent;
            }
        }
        // With no clickable view around it, the text itself is pressed.
        return text;
    }

    private String idName(View view) {
        try {
            // Lookups that throw, such as for ids created at run time, yield an empty name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private View scrollTo(String key) {
        // Steps each shown list through every position and lays out after each step until a row
        // view matches; find searches only inside that list.
        for (ListView list : lists(activity().getWindow().getDecorView())) {
            for (int position = 0; position < list.getCount(); position++) {
                list.setSelection(position);
                layout();
                View view = find(list, key);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    private void layout() {
        View root = activity().getWindow().getDecorView();
        // Re-measures the window at its current size and lays it out in place, so that views added
        // or changed since the last pass get real sizes before find and seen read them.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        // Runs work posted during layout, such as adapters filling list rows.
        ShadowLooper.idleMainLooper();
    }

    private List<ListView> lists(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        List<ListView> lists = new ArrayList<>();
        for (View view : views) {
            if (view instanceof ListView && view.isShown()) {
                lists.add((ListView) view);
            }
        }
        return lists;
    }

    /**
     * Pre-order depth-first: a parent comes before its children, and children come in index order;
     * find's first-match rule depends on this order.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), into);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; settle keeps looping after
            // a shortened wait.
            Thread.currentThread().interrupt();
        }
    }
}
