/*
 * Shows each dialog fragment inside a bare FragmentActivity, drives its pickers or list items,
 * presses a button and checks what reached the listener, which stores its arguments in picked.
 * show and click both run pending fragment transactions and idle the main looper, so the dialog is
 * on screen, or the listener has run, before the test asserts. The weeks test reopens the same
 * fragment to check that it keeps the last choice. The days test checks that Cancel reports
 * nothing and that a reopened dialog starts from the values given at creation.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.UserSteps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The repeat choice of a recurring booking: the entries picked reach ScheduleClassSignupFragment, whose
 * BookingPresenter.generateSessionDates repeats weekly only for the entry equal to R.string.class_signup_weeks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecurrenceDialogsTest {
    private FragmentActivity activity;
    /**
     * Arguments of the last listener call; null until a listener fires, and JUnit gives each test
     * a fresh instance.
     */
    private Object[] picked;

    @Before
    public void startActivity() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup() creates the activity, so dialogs shown from it inflate
        // with the app's theme.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    @Test
    public void everyAmountAndTypeArePickedEntriesAndReopenAsChosen() {
        WeeksDialogFragment dialog = WeeksDialogFragment.newInstance(R.string.class_signup_make_this_reservation_every,
                "1", activity.getString(R.string.class_signup_weeks), (type, amount) -> picked = new Object[]{type, amount});
        List<NumberPicker> pickers = pickers(show(dialog));
        // Opened with the weeks string as type, the type picker starts at index 0.
        assertEquals(0, pickers.get(1).getValue());
        pickers.get(0).setValue(1);
        pickers.get(1).setValue(1);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        String[] amounts = activity.getResources().getStringArray(R.array.every_amount);
        String[] types = activity.getResources().getStringArray(R.array.every_types);
        // The listener gets array entries rather than indices: index 1 of each array.
        assertArrayEquals(new Object[]{types[1], amounts[1]}, picked);

        pickers = pickers(show(dialog));
        // Reshowing the same fragment opens on the values last confirmed.
        assertEquals(1, pickers.get(0).getValue());
        assertEquals(1, pickers.get(1).getValue());
        pickers.get(1).setValue(0);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // Type index 0 maps back to the weeks string.
        assertEquals(activity.getString(R.string.class_signup_weeks), picked[0]);
    }

    @Test
    public void daysPickedAreConfirmedOnlyWithOk() {
        DaysDialogFragment dialog = DaysDialogFragment.newInstance(R.string.class_signup_select_day,
                new String[]{"Mon", "Wed"}, new boolean[]{true, false}, (days, selected) -> picked = new Object[]{days, selected});
        ListView days = show(dialog).getListView();
        // Wed is toggled on here, but Cancel must not call the listener.
        shadowOf(days).performItemClick(1);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(picked);

        days = show(dialog).getListView();
        // Starting again from Mon on and Wed off, these clicks give Mon off and Wed on; had the
        // cancelled toggle survived, Wed would end up off.
        shadowOf(days).performItemClick(0);
        shadowOf(days).performItemClick(1);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{"Mon", "Wed"}, (String[]) picked[0]);
        assertArrayEquals(new boolean[]{false, true}, (boolean[]) picked[1]);
    }

    private AlertDialog show(DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        // show only commits the transaction; executing it now and idling the looper puts the
        // dialog on screen before it is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(activity.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private void click(DialogFragment dialog, int button) {
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        // Idling first lets the click's posted work run, then the dismissal's fragment transaction
        // is executed before the test asserts.
        shadowOf(activity.getMainLooper()).idle();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Pickers come in the order findAll walks the view tree; the tests take index 0 as amount and
     * index 1 as type.
     */
    private static List<NumberPicker> pickers(AlertDialog dialog) {
        List<NumberPicker> pickers = new ArrayList<>();
        for (View picker : UserSteps.findAll(dialog.getWindow().getDecorView(), view -> view instanceof NumberPicker)) {
            pickers.add((NumberPicker) picker);
        }
        return pickers;
    }
}
