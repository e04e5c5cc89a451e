package com.zaldemex.beautician;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldemex.beautician.support.config.AppContext;
import com.zaldemex.beautician.ui.LauncherActivity;
import com.zaldemex.beautician.ui.base.fragment.BaseFragment;
import com.zaldemex.beautician.ui.home.MainActivity_;
import com.zaldemex.beautician.ui.login.LoginActivity_;
import com.zaldemex.beautician.ui.photopick.PhotoPickActivity;
import com.zaldemex.beautician.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import apistub.ApiStub;

/** Runs the app under Robolectric against the API stand-in, reset to its data file before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Mobile numbers for test accounts, each 11 digits matching StringUtils.isPhoneNumber. login
     * types PASSWORD for all of them.
     */
    protected static final String APPROVED = "13800000001";
    protected static final String UNDER_REVIEW = "13800000002";
    protected static final String NOT_APPLIED = "13800000003";
    protected static final String REJECTED = "13800000004";
    protected static final String PASSWORD = "123456";
    /**
     * Static, so gallery pictures get distinct display names across all tests in the run.
     */
    private static int images;

    @Before
    public void resetApi() throws Exception {
        ApiStub.ensureStarted();
        // Puts ApiStub back to its data file, so no test sees another's writes.
        api("/__reset");
        // Each test has a new Application, but this static still holds the first test's one (and its stale login).
        BaseFragment.appContext = AppContext.getInstance();
    }

    /** Lets the app's requests still running answer in this test, not in the next one (whose stand-in was reset). */
    @After
    public void finishRequests() {
        // Waits until no thread is inside loopj's AsyncHttpRequest.run, which is bounded by
        // waitFor's 20 seconds.
        waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack).anyMatch(
                f -> f.getClassName().equals("com.loopj.android.http.AsyncHttpRequest") && f.getMethodName().equals("run"))));
        // Delivers the callbacks those requests posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GETs a path on the stand-in and answers the body. */
    protected static String api(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.service.example" + path).openConnection();
        // Error statuses are read from the error stream, so a 4xx or 5xx body is returned instead
        // of getInputStream throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP answers come back on it). */
    protected static void waitFor(BooleanSupplier condition) {
        // Limit of 20 seconds. Each pass idles the main looper so posted HTTP answers run, then
        // sleeps so the request threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for the activity that {@code from} starts, checks its class and creates it with that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one is kept
        // in the array. A lambda cannot assign a local.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup runs create, start and resume.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    protected static Intent nextIntent(Activity from) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the app from its launcher; after the first run it opens the login screen. */
    protected static LoginActivity_ launchToLogin() {
        // Marks the first run as done, so the launcher goes to login.
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "IS_FIRST_LOAD", false);
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return next(launcher, LoginActivity_.class);
    }

    /** Logs in through the login screen and answers the home screen once its data has loaded. */
    protected static MainActivity_ login(String mobile) {
        LoginActivity_ login = launchToLogin();
        type(login, R.id.mAccount, mobile);
        type(login, R.id.mPassword, PASSWORD);
        click(login, R.id.mLogin);
        MainActivity_ home = next(login, MainActivity_.class);
        // mContainerView becoming visible is taken as the sign that the home data has arrived.
        waitFor(() -> home.findViewById(R.id.mContainerView).getVisibility() == View.VISIBLE);
        return home;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Runs whatever the click posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** How many rows a ListView's adapter holds (none before it has one), its header and footer views left out. */
    protected static int rows(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // The adapter's count includes header and footer rows, so they are subtracted.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view a ListView's adapter makes for row i (header views left out), as the list shows it. */
    protected static View row(Activity activity, int listId, int i) {
        return row((ListView) activity.findViewById(listId), i);
    }

    protected static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh view.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Drags a ListView (laid out 480 x 800) until this position shows, and lets go: its scroll listener hears idle. */
    protected static void scrollTo(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Robolectric does not lay the list out by itself. Without measure and layout, no position
        // counts as visible.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // not by setSelection: out of touch mode it skips the unselectable header and footer rows
        for (int i = 0; i < 100 && position < list.getFirstVisiblePosition(); i++) {
            // At most 100 steps of 400 px each way, so an unreachable position ends the loop
            // rather than hanging.
            list.scrollListBy(-400);
        }
        for (int i = 0; i < 100 && position > list.getLastVisiblePosition(); i++) {
            list.scrollListBy(400);
        }
        // ListView has no getter for its scroll listener, and scrollListBy does not report idle,
        // so the listener is read by reflection and called directly.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Waits for a showing dialog that holds the view and answers that view. */
    protected static View dialogView(int id) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed or may be a different one, so it must be
            // showing and hold the view.
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Waits for the child activity to finish and hands its result back to the one that started it. */
    protected static void back(Activity to, Activity child) {
        waitFor(child::isFinishing);
        // Hands the child's result code and intent to the parent's onActivityResult.
        shadowOf(to).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a picture in the phone's gallery (Robolectric's MediaStore) and answers its path; an unreadable one has no file. */
    protected static String image(boolean readable) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + images++ + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // Robolectric's MediaStore assigns the file path, which is read back from the DATA column
        // of the inserted row.
        try (Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values),
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            File file = new File(row.getString(0));
            if (readable) {
                file.getParentFile().mkdirs();
                // A 64x48 PNG. When readable is false, the path is returned with no file behind
                // it.
                ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
            }
            return file.getPath();
        }
    }

    /** Ticks these gallery pictures on the photo picker. */
    protected static void choose(PhotoPickActivity picker, String... paths) {
        GridView grid = (GridView) picker.findViewById(R.id.mGridView);
        for (String path : paths) {
            for (int i = 0; i < grid.getCount(); i++) {
                // Grid items are compared with the given paths. A path that is not in the grid is
                // skipped.
                if (path.equals(grid.getItemAtPosition(i))) {
                    // No item view is passed, only the position and id.
                    grid.performItemClick(null, i, i);
                }
            }
        }
    }

    /** Picks these gallery pictures on the photo picker that from opened, and hands the pick back. */
    protected static void pick(Activity from, String... paths) {
        PhotoPickActivity picker = next(from, PhotoPickActivity.class);
        choose(picker, paths);
        click(picker, R.id.mDone);
        back(from, picker);
    }
}
