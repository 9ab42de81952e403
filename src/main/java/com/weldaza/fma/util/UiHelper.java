/*
 * Shared UI building blocks: a divider view, a two-line styled span, error styling for text input
 * fields, and factories for message and self-dismissing dialogs. Each dialog factory first looks
 * up a fragment under the caller's tag in the FragmentManager and builds a new one only when none
 * is found. A dialog found this way is reused, and only the settings applied after the lookup
 * change on it. Callers are expected to show the returned dialog under the same tag so that the
 * next lookup finds it.
 */
package com.weldaza.fma.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldaza.classesatqueenslandballet.R;
import com.weldaza.fma.views.dialogs.SelfDismissDialog;
import com.galrelor.android.views.dialog.MaterialDialog;

import java.util.concurrent.TimeUnit;

public class UiHelper {

    public static View createDividerView(Context context) {
        View divider = new View(context);
        // Full width and a fixed height of one pixel, so the view draws as a thin grey line.
        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_5));
        return divider;
    }

    public static Spannable createTwoLineSpan(Context context, String line1, String line2, int textSizePx, boolean sp, @ColorRes int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        // With line1 "Mon" and line2 "10am" the text is "Mon\n10am"; both spans start at index 3,
        // the newline, so only the second line gets the size and colour. When sp is true,
        // AbsoluteSizeSpan reads the size in density-independent units rather than raw pixels.
        Spannable wordToSpan = new SpannableString(String.format("%s\n%s", line1, line2));
        wordToSpan.setSpan(new AbsoluteSizeSpan(textSizePx, sp), line1.length(), wordToSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        wordToSpan.setSpan(new ForegroundColorSpan(color), line1.length(), wordToSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return wordToSpan;
    }

    /**
     * Undoes each change made by showFieldError: error text, background tint and trailing icon.
     * The EditText must have a background.
     */
    public static void clearFieldError(TextInputLayout textInputLayout, EditText editText) {
        textInputLayout.setError(null);
        editText.getBackground().clearColorFilter();
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public static void showFieldError(Context context, TextInputLayout view, EditText editText, String errorMessage, Drawable errorIcon) {
        view.setError(errorMessage);
        // SRC_IN keeps the background's shape but paints it entirely red.
        editText.getBackground().setColorFilter(context.getResources().getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        // The icon goes in the right-hand slot; the other three slots are cleared.
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, errorIcon, null);
    }

    public static MaterialDialog getOrCreateMessageDialog(FragmentManager fragmentManager, String dialogTag, @StringRes int messageId, MaterialDialog.ButtonClickListener onOkPressed) {
        MaterialDialog msgDialog = (MaterialDialog) fragmentManager.findFragmentByTag(dialogTag);
        if (msgDialog == null) {
            msgDialog = new MaterialDialog<>()
                    .setDialogTag(dialogTag)
                    .setMessageRes(messageId)
                    .setHorizontal(true)
                    .setPositiveRes(android.R.string.ok)
                    .setNegativeRes(android.R.string.cancel);
        } else {
            // A reused dialog keeps its title and buttons and only takes the new message.
            msgDialog.setMessageRes(messageId);
        }
        // The listener is set on both paths, so a reused dialog calls this caller's handler when
        // OK is pressed.
        msgDialog.setPositiveListener(onOkPressed);

        return msgDialog;
    }

    public static MaterialDialog getOrCreateAddPaymentDialog(FragmentManager fragmentManager, boolean isRecurringPayment, String tag) {
        MaterialDialog addPaymentMethodDialog = (MaterialDialog) fragmentManager.findFragmentByTag(tag);
        // isRecurringPayment only chooses the message when a new dialog is created; a dialog found
        // by tag is returned unchanged, and no button listener is set here.
        if (addPaymentMethodDialog == null) {
            addPaymentMethodDialog = new MaterialDialog<>()
                    .setTitleRes(R.string.please_add_payment_method)
                    .setMessageRes(isRecurringPayment ? R.string.add_payment_method_recurring_message : R.string.add_payment_method_message)
                    .setHorizontal(true)
                    .setPositiveRes(R.string.button_continue)
                    .setNegativeRes(android.R.string.cancel)
                    .setDialogTag(tag);
        }
        return addPaymentMethodDialog;
    }

    public static MaterialDialog getOrCreateAddCardDialog(FragmentManager fragmentManager, String tag) {
        MaterialDialog addCardDialog = (MaterialDialog) fragmentManager.findFragmentByTag(tag);
        if (addCardDialog == null) {
            // Setting the negative text to null leaves OK as the only label given, so this dialog
            // only acknowledges the card information.
            addCardDialog = new MaterialDialog<>()
                    .setTitleRes(R.string.add_card_info_title)
                    .setMessageRes(R.string.add_card_info_message)
                    .setHorizontal(true)
                    .setPositiveRes(android.R.string.ok)
                    .setNegativeText(null)
                    .setDialogTag(tag);
        }
        return addCardDialog;
    }

    public static MaterialDialog getOrCreateDeleteCardDialog(FragmentManager fragmentManager, String tag, boolean isSUBcard, Resources res, MaterialDialog.ButtonClickListener clickListener) {
        MaterialDialog deleteCardDialog = (MaterialDialog) fragmentManager.findFragmentByTag(tag);
        if (deleteCardDialog == null) {
            // Subscriber cards get a message formatted with the app name and an OK button; other
            // cards get a delete message and a Delete button. Both are fixed when the dialog is
            // first created.
            String message = isSUBcard ? res.getString(R.string.delete_subscriber_card_message, res.getString(R.string.app_name)) : res.getString(R.string.pos_delete_card_message);
            deleteCardDialog = new MaterialDialog<>()
                    .setMessage(message)
                    .setPositiveRes(isSUBcard ? android.R.string.ok : R.string.delete_button)
                    .setDialogTag(tag);
        }

        // Title, Cancel button and listener are applied on every call for non-subscriber cards,
        // including to a reused dialog. Subscriber-card dialogs never receive clickListener.
        if (!isSUBcard) {
            deleteCardDialog
                    .setTitleRes(R.string.pos_delete_card_title)
                    .setHorizontal(true)
                    .setNegativeRes(android.R.string.cancel)
                    .setPositiveListener(clickListener);
        }
        return deleteCardDialog;
    }

    public static SelfDismissDialog getOrCreateCheckoutSuccessDialog(@NonNull FragmentManager fragmentManager,
                                                                     @NonNull String dialogTag,
                                                                     @Nullable DialogInterface.OnDismissListener onDismissListener) {
        SelfDismissDialog successDialog = (SelfDismissDialog) fragmentManager.findFragmentByTag(dialogTag);
        if (successDialog == null) {
            // A new dialog shows the checkout success message with a check icon and closes after
            // three seconds.
            successDialog = new SelfDismissDialog()
                    .setMessageRes(R.string.checkout_success_message)
                    .setIcon(R.drawable.ic_mb_check_72dp_black, R.color.primaryAction)
                    .setDuration(3L, TimeUnit.SECONDS);
        }

        // Passing null keeps any listener a reused dialog already has instead of clearing it.
        if (onDismissListener != null) {
            successDialog.setOnDismissListener(onDismissListener);
        }
        return successDialog;
    }

    public static SelfDismissDialog getOrCreateCardAddedDialog(@NonNull FragmentManager fragmentManager,
                                                               @NonNull String dialogTag,
                                                               @Nullable DialogInterface.OnDismissListener onDismissListener) {
        SelfDismissDialog addedDialog = (SelfDismissDialog) fragmentManager.findFragmentByTag(dialogTag);
        if (addedDialog == null) {
            // Same three-second self-dismissing pattern as the checkout dialog, with the
            // card-added message and a card icon.
            addedDialog = new SelfDismissDialog()
                    .setMessageRes(R.string.card_added_message)
                    .setIcon(R.drawable.ic_mb_generic_credit_card_green, R.color.primaryAction)
                    .setDuration(3L, TimeUnit.SECONDS);
        }

        // A null listener leaves the current one in place.
        if (onDismissListener != null) {
            addedDialog.setOnDismissListener(onDismissListener);
        }
        return addedDialog;
    }

    public static SelfDismissDialog getOrCreateProfileUpdatedDialog(@NonNull FragmentManager fragmentManager,
                                                                    @NonNull String dialogTag,
                                                                    @Nullable DialogInterface.OnDismissListener onDismissListener) {
        SelfDismissDialog addedDialog = (SelfDismissDialog) fragmentManager.findFragmentByTag(dialogTag);
        if (addedDialog == null) {
            // Shown after a profile update and closes itself after three seconds.
            addedDialog = new SelfDismissDialog()
                    .setMessageRes(R.string.profile_updatemyinfo_success)
                    .setIcon(R.drawable.ic_check_mark, R.color.primaryAction)
                    .setDuration(3L, TimeUnit.SECONDS);
        }

        // The dismiss listener is replaced only when one is given.
        if (onDismissListener != null) {
            addedDialog.setOnDismissListener(onDismissListener);
        }
        return addedDialog;
    }
}
