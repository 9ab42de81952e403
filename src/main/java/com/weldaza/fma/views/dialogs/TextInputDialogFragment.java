/*
 * Builds a single-line EditText as the custom view of a MaterialDialog, configured by the hint and
 * input type given to chained setters. Hint, input type and text live in fields until the view
 * exists. They are saved in onSaveInstanceState and read back in onViewCreated, so a recreated
 * dialog shows the same field and the same typed text.
 */
package com.weldaza.fma.views.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.galrelor.android.views.dialog.MaterialDialog;

/**
 * A material dialog with a one-line text field, as for a promo code or a gift card number; the positive listener
 * reads the text with getText().
 */
public class TextInputDialogFragment extends MaterialDialog<TextInputDialogFragment> {
    private static final String KEY_HINT = "TextInputDialogFragment.SIS_HINT";
    private static final String KEY_INPUT_TYPE = "TextInputDialogFragment.SIS_INPUT_TYPE";
    private static final String KEY_TEXT = "TextInputDialogFragment.SIS_TEXT";
    @StringRes
    private int hintRes;
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private String text;
    private EditText inputField;

    public TextInputDialogFragment setHintRes(@StringRes int hintRes) {
        this.hintRes = hintRes;
        return self();
    }

    public TextInputDialogFragment setInputType(int inputType) {
        this.inputType = inputType;
        return self();
    }

    /**
     * Once the view exists this reads the live field, otherwise the stored text, so the positive
     * listener sees what the user typed.
     */
    public String getText() {
        return inputField != null ? inputField.getText().toString() : text;
    }

    /**
     * Keeps the field and the stored copy in step, whether or not the view has been created yet.
     */
    public void setText(String text) {
        this.text = text;
        if (inputField != null) {
            inputField.setText(text);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Saved values replace the values from the setters. They were saved from these same
        // fields, so nothing is lost.
        if (savedInstanceState != null) {
            hintRes = savedInstanceState.getInt(KEY_HINT);
            inputType = savedInstanceState.getInt(KEY_INPUT_TYPE);
            text = savedInstanceState.getString(KEY_TEXT);
        }
        inputField = new EditText(getContext());
        inputField.setSingleLine(true);
        inputField.setInputType(inputType);
        // A hintRes of 0 means no hint was set.
        if (hintRes != 0) {
            inputField.setHint(hintRes);
        }
        inputField.setText(text);
        setCustomView(inputField);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_HINT, hintRes);
        outState.putInt(KEY_INPUT_TYPE, inputType);
        // Saves getText rather than the text field, so text typed but never passed to setText
        // survives recreation.
        outState.putString(KEY_TEXT, getText());
    }
}
