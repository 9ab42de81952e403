/*
 * Keeps the title and the current notes in the fragment's arguments, and fills a new EditText from
 * them each time the dialog is built. OK trims the text, writes it back through setNotes so the
 * next opening shows it, and then tells the listener if one is set. Cancel changes nothing.
 */
package com.weldaza.fma.views.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.InputType;
import android.widget.EditText;

import com.weldaza.fma.views.dialogs.StyledDialog;

/**
 * Edits the notes of an appointment request; the text confirmed goes to the listener, which the caller sets again
 * after a configuration change.
 */
public class NotesDialogFragment extends AppCompatDialogFragment {

    public interface NotesListener {
        void onNotesChanged(String notes);
    }

    private static final String ARG_TITLE = "NotesDialogFragment.ARG_TITLE";
    private static final String ARG_NOTES = "NotesDialogFragment.ARG_NOTES";

    private NotesListener listener;

    public static NotesDialogFragment newInstance(int titleRes, String notes, NotesListener listener) {
        NotesDialogFragment fragment = new NotesDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, titleRes);
        args.putString(ARG_NOTES, notes);
        fragment.setArguments(args);
        fragment.listener = listener;
        return fragment;
    }

    /**
     * Writes into the existing arguments, so it needs a fragment made by newInstance. The next
     * onCreateDialog shows these notes.
     */
    public void setNotes(String notes) {
        getArguments().putString(ARG_NOTES, notes);
    }

    public void setNotesListener(NotesListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText notesField = new EditText(getActivity());
        // Accepts multi-line text with sentence capitalisation. The field starts at least three
        // lines tall, even when empty.
        notesField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        notesField.setMinLines(3);
        notesField.setText(getArguments().getString(ARG_NOTES));

        return new StyledDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(ARG_TITLE))
                .setView(notesField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed, so notes made only of spaces come out as an empty string, not
                        // null.
                        String notes = notesField.getText().toString().trim();
                        setNotes(notes);
                        if (listener != null) {
                            listener.onNotesChanged(notes);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
