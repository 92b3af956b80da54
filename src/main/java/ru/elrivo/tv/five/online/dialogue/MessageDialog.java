package ru.elrivo.tv.five.online.dialogue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.elrivo.tv.five.online.R;

/**
 * Message with one or two buttons, optionally with a link under the text. The buttons only report
 * to the host activity, which must implement MessageDialogListener; the listener decides whether
 * and when the dialog is dismissed.
 */
public class MessageDialog extends DialogFragment {

    /**
     * Answered by the activity the dialog is shown in.
     */
    public interface MessageDialogListener {
        void onMsgDialogPositiveClick(DialogFragment dialog);

        void onMsgDialogNegativeClick(DialogFragment dialog);
    }

    private String title;
    private String message;
    private String link;
    private String namePositiveBtn;
    private String nameNegativeBtn;
    private MessageDialogListener mListener;

    /**
     * A null nameNegativeBtn leaves only the positive button.
     */
    public MessageDialog(String title, String message, String namePositiveBtn, String nameNegativeBtn) {
        this(title, message, null, namePositiveBtn, nameNegativeBtn);
    }

    /**
     * The link is shown under the message and opens in a browser when tapped; a null or empty
     * link shows nothing there.
     */
    public MessageDialog(String title, String message, String link, String namePositiveBtn, String nameNegativeBtn) {
        this.title = title;
        this.message = message;
        this.link = link;
        this.namePositiveBtn = namePositiveBtn;
        this.nameNegativeBtn = nameNegativeBtn;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the listener; otherwise this cast throws.
        mListener = (MessageDialogListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No parent is passed, because the dialog supplies the container once the view is set on
        // it.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout, null);

        TextView textInfo = (TextView) view.findViewById(R.id.tv_dialog_info);
        textInfo.setText(message);

        TextView textLink = (TextView) view.findViewById(R.id.removableLink);
        // An empty link is treated like a null one.
        if (link == null || link.length() == 0) {
            textLink.setVisibility(View.GONE);
        } else {
            textLink.setText(link);
            textLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link text is used as the URI as it stands. startActivity throws when no
                    // app can handle it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                }
            });
        }

        // The positive button is always shown, whatever its name.
        Button positiveButton = (Button) view.findViewById(R.id.btn_positive);
        positiveButton.setText(namePositiveBtn);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays open after a tap until the listener dismisses it.
                mListener.onMsgDialogPositiveClick(MessageDialog.this);
            }
        });

        Button negativeButton = (Button) view.findViewById(R.id.btn_negative);
        // Only null hides the button. An empty name still shows a button with no text.
        if (nameNegativeBtn == null) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(nameNegativeBtn);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onMsgDialogNegativeClick(MessageDialog.this);
                }
            });
        }

        // The buttons live in the custom view, so the builder is given none of its own.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(view)
                .create();
    }
}
