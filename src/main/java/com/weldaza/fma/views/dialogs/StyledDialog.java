/*
 * Extends AlertDialog.Builder with a style that picks a FontAwesome header icon and its colour,
 * plus an optional share action in the dialog's body. The extra setters only record choices.
 * create resolves the style into an icon drawable on the parent builder and builds the
 * AlertDialog. If a ViewBinder is set, it then attaches a centred share icon whose click dismisses
 * the dialog and calls the binder.
 */
package com.weldaza.fma.views.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.weldaza.classesatqueenslandballet.R;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.joanzapata.iconify.widget.IconTextView;

/**
 * The app's alert dialog: a header icon chosen by the style (success, error or a custom icon and color)
 * and, with a view binder, a share action.
 */
public class StyledDialog {

    public enum Style {
        DEFAULT,
        SUCCESS_DIALOG,
        ERROR_DIALOG,
        CUSTOM_DIALOG
    }

    /**
     * Called from the dialog's share action, after the dialog is dismissed.
     */
    public interface ViewBinder {
        void onShare(DialogInterface dialog);
    }

    public static class Builder extends AlertDialog.Builder {

        /**
         * With DEFAULT no header icon is shown, even after setIcon. iconColor stays 0 until
         * setIconColor is called.
         */
        private Style style = Style.DEFAULT;
        private FontAwesomeIcons icon;
        private @ColorInt int iconColor;
        private ViewBinder viewBinder;

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder setIcon(FontAwesomeIcons icon) {
            this.icon = icon;
            return this;
        }

        public Builder setIconColor(@ColorInt int iconColor) {
            this.iconColor = iconColor;
            return this;
        }

        public Builder setViewBinder(ViewBinder viewBinder) {
            this.viewBinder = viewBinder;
            return this;
        }

        @Override
        public AlertDialog create() {
            Context context = getContext();
            FontAwesomeIcons headerIcon = icon;
            int headerColor = iconColor;
            // SUCCESS and ERROR keep a caller's icon but always use their own colour, ignoring
            // iconColor. CUSTOM falls to default and uses icon and iconColor exactly as set. For
            // example, CUSTOM with setIcon but no setIconColor passes colour 0 to the drawable.
            switch (style) {
                case SUCCESS_DIALOG:
                    headerIcon = icon != null ? icon : FontAwesomeIcons.fa_check_circle;
                    headerColor = ContextCompat.getColor(context, R.color.successAction);
                    break;

                case ERROR_DIALOG:
                    headerIcon = icon != null ? icon : FontAwesomeIcons.fa_exclamation_triangle;
                    headerColor = ContextCompat.getColor(context, R.color.red);
                    break;

                case DEFAULT:
                    headerIcon = null;
                    break;

                default:
                    break;
            }
            // When no icon was resolved (DEFAULT, or CUSTOM without setIcon), the parent builder's
            // icon is left untouched.
            if (headerIcon != null) {
                super.setIcon(new IconDrawable(context, headerIcon).color(headerColor).sizeDp(36));
            }

            // The dialog is final so the click listener below can dismiss the same dialog it hands
            // to the binder.
            final AlertDialog dialog = super.create();
            if (viewBinder != null) {
                IconTextView shareView = new IconTextView(context);
                // Curly braces around the icon key are Iconify's markup for drawing that glyph
                // inside an IconTextView.
                shareView.setText("{" + FontAwesomeIcons.fa_share_alt.key() + "}");
                shareView.setTextSize(28);
                // Falls back to primaryAction when no colour was resolved, as in DEFAULT or in
                // CUSTOM without setIconColor.
                shareView.setTextColor(headerColor != 0 ? headerColor : ContextCompat.getColor(context, R.color.primaryAction));
                shareView.setContentDescription("Share");
                shareView.setPadding(0, 24, 0, 0);
                // The FrameLayout wrapper is what lets these layout params centre the share icon
                // horizontally in the dialog's body.
                shareView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
                shareView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before onShare, which matches the ViewBinder
                        // contract that sharing begins after the dialog closes.
                        dialog.dismiss();
                        viewBinder.onShare(dialog);
                    }
                });
                FrameLayout container = new FrameLayout(context);
                container.addView(shareView);
                dialog.setView(container);
            }
            return dialog;
        }
    }
}
