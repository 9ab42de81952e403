package com.weldaza.fma.views;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.model.views.MenuDrawerItem;
import com.weldaza.fma.views.widgets.SmartSpinner;
import com.galrelor.data.api.request.ApiProvider;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.weldaza.stubs.AppStart;
import com.weldaza.stubs.StandIns;
import com.galrelor.data.session.SessionManager;
import com.galrelor.data.api.request.ApiProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A user's steps for the tests that tap through the app's screens against the stand-in back ends: the app
 * started from its launcher on a studio's main screen, the menu, taps on views that are on screen (scrolled
 * to, as a user would), dialogs and the activities the app starts. Tests run with a 360x640dp screen
 * ({@code @Config(qualifiers = UserSteps.SCREEN)}).
 */
public final class UserSteps {

    /**
     * 360x640dp at xhdpi (2x) is a 720x1280 px screen.
     */
    public static final String SCREEN = "w360dp-h640dp-xhdpi";

    public final Application app;
    /**
     * Only activities created by follow are here. returnTo and bringBack need their activity among
     * them.
     */
    private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();
    /**
     * Static, because the request queue outlives each test. The listener is added only once, by
     * the first UserSteps.
     */
    private static ApiProvider lastApi;
    /** The app's requests on their way, as its request queue reports them. */
    private static final Set<Request<?>> unanswered = ConcurrentHashMap.newKeySet();

    public UserSteps() throws Exception {
        // the app's request queues outlive an earlier test: its answers still on their way are not for this one
        if (lastApi == null) {
            lastApi = ApiProvider.getInstance();
            lastApi.getRequestQueue().addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    unanswered.add(request);
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    unanswered.remove(request);
                }
            });
        }
        // This must run before the new application's providers start, so the old answers cannot
        // reach the new screens.
        cancelLastTestsRequests();
        app = RuntimeEnvironment.getApplication();
        AppStart.startProviders(app);
        StandIns.start();
        StandIns.reset();
        // the signed-in user's token outlives the test's application: start signed out
        SessionManager.setLogoutCallback(null);
        SessionManager.logout();
        // the user has answered the push notification questions and seen the tutorial before
        app.getSharedPreferences("FMAPref", Context.MODE_PRIVATE).edit()
                .putBoolean("SplashActivity.FIRST_TIME_NOTIFICATION_PERMISSION", true)
                .putBoolean("SplashActivity.DONT_SHOW_AGAIN_PREF", true)
                .commit();
        // The app's default preferences file (package name + "_preferences"). With the tutorial
        // off, it is not started, and follow sees the expected screen.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("APPLICATION_SHOW_TUTORIAL_KEY", false)
                .commit();
    }

    /**
     * Cancels the app's requests of the last test: an answer still on its way is not delivered to that test's
     * screens, neither while Robolectric sets up the next test's application and has none ({@link AppRestart}) nor
     * on the next test's screens.
     */
    static void cancelLastTestsRequests() {
        if (lastApi != null) {
            // The predicate matches every request, so both queues are emptied.
            lastApi.getRequestQueue().cancelAll(request -> true);
            lastApi.getImageRequestQueue().cancelAll(request -> true);
        }
        // an answer Robolectric dropped from the main looper between the tests never finishes its request
        unanswered.clear();
    }

    /** Starts the app from its launcher and chooses the studio Queensland Ballet on the picker: its main screen. */
    public MainNavigationActivity startMainScreen() {
        return startMainScreen("Queensland Ballet");
    }

    public MainNavigationActivity startMainScreen(String studioName) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        return chooseStudio(follow(InitLocationActivity.class), studioName);
    }

    /** From the main screen, signs in through menu Log In with the user's e-mail and password. */
    public MainNavigationActivity signIn(MainNavigationActivity main, String email, String password) {
        AuthenticationActivity auth = openLogIn(main);
        enterLogIn(auth, email, password);
        returnResult(auth, main);
        return main;
    }

    /** On the sign-in screen that a screen of the caller opened, signs in and brings the caller back to the front. */
    public void logIn(AuthenticationActivity auth, Activity caller, String email, String password) {
        enterLogIn(auth, email, password);
        returnTo(auth, caller);
    }

    private void enterLogIn(AuthenticationActivity auth, String email, String password) {
        // The first tap opens the form, the second sends it.
        tap(auth.findViewById(R.id.login));
        type(auth.findViewById(R.id.username), email);
        type(auth.findViewById(R.id.password), password);
        tap(auth.findViewById(R.id.login));
        // Finishes only on accepted credentials. A refused sign-in ends in the 30 s time-out.
        await(auth::isFinishing);
    }

    /** Opens the menu entry of that title, as a tap on it in the menu drawer does. */
    public void openMenu(MainNavigationActivity main, String title) {
        ExpandableListView menu = main.findViewById(R.id.menu_drawer);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (title.equals(((MenuDrawerItem) adapter.getGroup(i)).getTitle())) {
                // The group is expanded first, because a child of a collapsed group has no flat
                // position and getFlatListPosition returns -1.
                menu.expandGroup(i);
                // performItemClick with a null view goes through the list's own click handling, as
                // a tap does.
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), 0);
                idle();
                return;
            }
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                if (title.equals(((MenuDrawerItem) adapter.getChild(i, j)).getTitle())) {
                    menu.expandGroup(i);
                    menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, j)), 0);
                    idle();
                    return;
                }
            }
        }
        fail("no menu entry " + title);
    }

    /** The screen (fragment) shown in the activity's content. */
    @SuppressWarnings("unchecked")
    public <T extends Fragment> T screen(FragmentActivity activity, Class<T> type) {
        // The fragment transaction commits later, so the test waits until the content holds that
        // type.
        await(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content)));
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Taps the view after checking that it is shown, scrolled onto the screen as a user would scroll to it. */
    public void tap(View view) {
        scrollOnScreen(view);
        // performClick returns false when the view has no click listener, so a tap that does
        // nothing fails.
        assertTrue(view.performClick());
        idle();
    }

    /** Checks that the view is shown, scrolled onto the screen as a user would scroll to it. */
    public void scrollOnScreen(View view) {
        assertNotNull(view);
        // isShown requires the view and all its ancestors to be visible and attached.
        assertTrue(describe(view) + " is not shown", view.isShown());
        // immediate=true asks the scrolling parents to jump rather than animate.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle();
        Rect visible = new Rect();
        assertTrue(describe(view) + " is not on screen", view.getGlobalVisibleRect(visible) && visible.height() > 0);
        // Part of the view must be visible, and its top must be within the root's height. A view
        // below the fold fails here.
        assertTrue(describe(view) + " is not on screen", visible.top < view.getRootView().getHeight());
    }

    /** Taps the shown view that carries this text. */
    public void tapText(View root, String text) {
        View view = await(() -> findText(root, text));
        tap(view);
    }

    public void type(View field, String text) {
        // The text is set directly, without key events or the keyboard.
        assertTrue(describe(field) + " is not shown", field.isShown());
        ((TextView) field).setText(text);
    }

    /** The shown view under root whose text is this text, or null. */
    public static View findText(View root, String text) {
        // A hidden subtree is skipped whole, even if a visible child in it carries the text.
        if (!root.isShown()) {
            return null;
        }
        // The whole text must match exactly.
        if (root instanceof TextView && text.equals(String.valueOf(((TextView) root).getText()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the activity that the app starts next, checks its class and creates it. */
    public <T extends Activity> T follow(Class<T> type) {
        // Takes the next started activity. If an activity of another class was started before it,
        // the test fails.
        Intent next = awaitStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        // The controller is kept for the later pause, resume and new-intent steps.
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    public Intent awaitStartedActivity() {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    public void drainStartedActivities() {
        idle();
        // The loop idles between takes, so starts posted later are caught too. It ends at the
        // first check that finds none.
        while (shadowOf(app).getNextStartedActivity() != null) {
            idle();
        }
    }

    /** Hands a finished activity's result back to the activity that started it for a result. */
    public void returnResult(Activity finished, Activity caller) {
        // The finished activity's own start intent identifies which request the result answers.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The dialog shown now, once the app shows one. */
    public static Dialog awaitDialog() {
        // Only the latest dialog is checked. Use awaitDialog(String) when another dialog may come
        // after.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The shown dialog's message text. */
    public static String message(Dialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** Taps a dialog's button (android.R.id.button1 positive, button2 negative, button3 neutral). */
    public void tapDialogButton(Dialog dialog, int buttonId) {
        tap(dialog.findViewById(buttonId));
    }

    /** Waits as a user reads the screen a moment: until the app's requests so far have had their answers. */
    public static void awaitAnswers() {
        await(unanswered::isEmpty);
    }

    public static void idle() {
        // Each call advances the main looper's clock by 50 ms and runs the tasks due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper while the stand-ins answer on their own threads, until done (at most 30 s). */
    public static void await(BooleanSupplier done) {
        // False is mapped to null, so the wait goes on until the supplier returns true.
        await(() -> done.getAsBoolean() ? Boolean.TRUE : null);
    }

    public static <T> T await(java.util.function.Supplier<T> value) {
        long end = System.currentTimeMillis() + 30000;
        T result;
        while ((result = value.get()) == null) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so the loop ends here.
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return result;
    }

    /** Taps the list row (the clickable view, or a ListView's row) that shows this text, as a tap on the text reaches its row. */
    public void tapRow(View root, String text) {
        View view = await(() -> findText(root, text));
        // Climbs to the first clickable ancestor, or stops at a direct child of an AdapterView.
        // List rows are usually not clickable, and the list takes the tap.
        while (!view.isClickable() && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.isClickable()) {
            tap(view);
            return;
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        scrollOnScreen(view);
        int position = list.getPositionForView(view);
        // performItemClick returns true only when an item click listener handled the tap.
        assertTrue(list.performItemClick(view, position, list.getItemIdAtPosition(position)));
        idle();
    }

    /** The dialog showing this message, once the app shows it (a loading dialog may come before or after it). */
    public static Dialog awaitDialog(String message) {
        return await(() -> {
            // All shown dialogs are searched, since a loading dialog may be the latest one.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                TextView shown = dialog.findViewById(android.R.id.message);
                if (dialog.isShowing() && shown != null && message.equals(String.valueOf(shown.getText()))) {
                    return dialog;
                }
            }
            return null;
        });
    }

    /** Picks the day on the dialog's month calendar: shows its month and taps the day, as a screen reader's tap does. */
    public void pickDay(Dialog dialog, LocalDate day) {
        android.widget.CalendarView calendar = find(dialog.getWindow().getDecorView(), android.widget.CalendarView.class);
        assertTrue("the calendar is not shown", calendar != null && calendar.isShown());
        // The start of the day in the system zone, in milliseconds. animate=false and center=true
        // move the calendar straight to that month.
        calendar.setDate(day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), false, true);
        idle();
        // While the pager settles, two months can be partly visible. Only one wholly visible month
        // counts.
        View month = await(() -> shownMonth(calendar));
        // The month view's virtual views are addressed by day number, so the 15th is id 15.
        assertTrue(month.getAccessibilityNodeProvider().performAction(day.getDayOfMonth(), AccessibilityNodeInfo.ACTION_CLICK, null));
        idle();
    }

    /** The month that the calendar's pager has settled on: the only one wholly on screen, once laid out. */
    private static View shownMonth(View calendar) {
        // Matched by simple class name, since the month view class is not public API.
        List<View> shown = findAll(calendar, view -> view.getClass().getSimpleName().equals("SimpleMonthView")
                && view.isLaidOut() && fullyVisible(view));
        return shown.size() == 1 ? shown.get(0) : null;
    }

    private static boolean fullyVisible(View view) {
        Rect visible = new Rect();
        // A full-width visible rect means the page is not mid-scroll.
        return view.getGlobalVisibleRect(visible) && visible.width() == view.getWidth();
    }

    /** The views under root (root too) that match, in tree order. */
    public static List<View> findAll(View root, Predicate<View> which) {
        List<View> found = new ArrayList<>();
        if (which.test(root)) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) root).getChildAt(i), which));
        }
        return found;
    }

    /** The first view of that type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** On the studio picker, chooses the studio of that name and saves: the studio's main screen. */
    public MainNavigationActivity chooseStudio(Activity picker, String studioName) {
        SmartSpinner studio = picker.findViewById(R.id.studio);
        for (int i = 0; i < studio.getCount(); i++) {
            // There is no break. If names repeat, the last match stays selected. With no match,
            // the selection is left as it was.
            if (studioName.equals(studio.getItemName(i))) {
                studio.setSelection(i);
            }
        }
        // Idle applies the selection before save reads it.
        idle();
        tap(picker.findViewById(R.id.save_location));
        MainNavigationActivity main = follow(MainNavigationActivity.class);
        // Activities the main screen starts on its own, such as the tutorial, are discarded. Later
        // follow calls then see only what comes after.
        drainStartedActivities();
        return main;
    }

    /** From the main screen, opens menu Log In: the screen of choices (log in, create an account, cancel). */
    public AuthenticationActivity openLogIn(MainNavigationActivity main) {
        openMenu(main, app.getString(R.string.main_navigation_log_in));
        return follow(AuthenticationActivity.class);
    }

    /** Whether the menu drawer has an entry (or sub-entry) of that title. */
    public static boolean menuHas(MainNavigationActivity main, String title) {
        ExpandableListAdapter adapter = ((ExpandableListView) main.findViewById(R.id.menu_drawer)).getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            // An entry counts whether it is a group title or one of its children.
            boolean found = title.equals(((MenuDrawerItem) adapter.getGroup(i)).getTitle());
            for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                found |= title.equals(((MenuDrawerItem) adapter.getChild(i, j)).getTitle());
            }
            if (found) {
                return true;
            }
        }
        return false;
    }

    /** The content of the popup window (a popup menu) the app shows now. */
    public View awaitPopup() {
        return await(() -> {
            // Only the latest popup window is looked at.
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            return popup != null && popup.isShowing() ? popup.getContentView() : null;
        });
    }

    /**
     * Returns from a finished activity to the one that started it for a result, as Android does: the caller is
     * paused while the other screen shows, receives the result, then resumes (its screens' onResume run again).
     */
    public void returnTo(Activity finished, Activity caller) {
        // The caller is paused, gets the result, then resumes. This is Android's order:
        // onActivityResult runs before onResume.
        controllers.get(caller).pause();
        returnResult(finished, caller);
        controllers.get(caller).resume();
        idle();
    }

    private static String describe(View view) {
        // Uses the resource id's entry name, or the class's simple name when the view has no id.
        String name = view.getId() == View.NO_ID ? view.getClass().getSimpleName() : view.getResources().getResourceEntryName(view.getId());
        return view instanceof TextView ? name + " \"" + ((TextView) view).getText() + "\"" : name;
    }

    /**
     * Brings the activity back to the front with the intent that the app started it with again (single top), as Android
     * does once the activities on top of it are done: it is paused and stopped, gets the intent, and is restarted.
     */
    public void bringBack(Activity activity, Intent intent) {
        assertEquals(activity.getClass().getName(), intent.getComponent().getClassName());
        // A single-top return in Android's order: pause, stop, new intent, restart, resume.
        controllers.get(activity).pause().stop().newIntent(intent).restart().resume();
        idle();
    }

    /** Draws a stroke with a finger across the view (a signature pad), after checking that it is shown. */
    public void draw(View view) {
        assertTrue(describe(view) + " is not shown", view.isShown());
        // All three events share one down time. They are 50 ms apart.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // On a 300x200 view the stroke goes from (10,10) to (150,190) to (290,10).
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, view.getWidth() / 2f, view.getHeight() - 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, view.getWidth() - 10, 10, 0));
        idle();
    }
}
