/*
 * Shows a dialog in the custom_dialog style with an optional title, a message, and either a
 * positive/negative button pair or a single nature button. The constructors only store text and
 * callbacks. onCreate runs when the dialog is first created or shown: it inflates the layout,
 * fills in the text, hides the button row that the stored listeners do not use, and wires each
 * button to its callback. Every callback receives this dialog, so the caller can close it or read
 * it.
 */
package com.mivitec.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivitec.R;

public class ComAlertDialog extends AlertDialog {

	private Context context;

	/**
	 * Callback for a button press; the argument is the dialog whose button was pressed, so one
	 * listener object can serve several dialogs.
	 */
	public interface onDialogClickListener {
		void onClick(Dialog dialog);
	}

	private Button btn_NegativeButton, btn_PositiveButton, btn_natureButton;
	private LinearLayout layout_dialogrootview, layout_nature, layout_positive_and_negative;
	private TextView txt_message, txt_title;
	/**
	 * message and title start as empty strings, so a constructor that omits the title leaves it
	 * empty and onCreate hides the title view. positiveText and negativeText stay null unless the
	 * seven-argument constructor sets them; while null, the layout's own button labels are kept.
	 */
	private String message = "", title = "", positiveText, negativeText;

	private onDialogClickListener NegativeclickListener, PositiveclickListener, natureclickListener;

	public ComAlertDialog(Context context) {
		super(context, R.style.custom_dialog);
		this.context = context;
	}

	/**
	 * Two-button form without a title. If only one of the two listeners is null, the button row
	 * still shows, but that button does nothing when pressed.
	 */
	public ComAlertDialog(Context context, onDialogClickListener PositiveclickListener, String message,
			onDialogClickListener NegativeclickListener) {
		super(context, R.style.custom_dialog);
		this.context = context;
		this.PositiveclickListener = PositiveclickListener;
		this.message = message;
		this.NegativeclickListener = NegativeclickListener;
	}

	public ComAlertDialog(Context context, onDialogClickListener PositiveclickListener, String message, String title,
			onDialogClickListener NegativeclickListener) {
		super(context, R.style.custom_dialog);
		this.context = context;
		this.PositiveclickListener = PositiveclickListener;
		this.message = message;
		this.title = title;
		this.NegativeclickListener = NegativeclickListener;
	}

	public ComAlertDialog(Context context, onDialogClickListener PositiveclickListener, String message, String title,
			onDialogClickListener NegativeclickListener, String positiveText, String negativeText) {
		super(context, R.style.custom_dialog);
		this.context = context;
		this.PositiveclickListener = PositiveclickListener;
		this.message = message;
		this.title = title;
		this.NegativeclickListener = NegativeclickListener;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}

	/**
	 * Single-button form; here the title comes before the listener, the reverse of the other
	 * constructors' argument order.
	 */
	public ComAlertDialog(Context context, String title, onDialogClickListener natureclickListener, String message) {
		super(context, R.style.custom_dialog);
		this.context = context;
		this.title = title;
		this.natureclickListener = natureclickListener;
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_comalertdialog);

		layout_dialogrootview = (LinearLayout) findViewById(R.id.layout_dialogrootview);

		layout_nature = (LinearLayout) findViewById(R.id.layout_nature);
		layout_positive_and_negative = (LinearLayout) findViewById(R.id.layout_positive_and_negative);

		txt_message = (TextView) findViewById(R.id.txt_message);
		btn_NegativeButton = (Button) findViewById(R.id.btn_NegativeButton);
		btn_PositiveButton = (Button) findViewById(R.id.btn_PositiveButton);
		btn_natureButton = (Button) findViewById(R.id.btn_natureButton);
		txt_title = (TextView) findViewById(R.id.txt_title);

		if (TextUtils.isEmpty(title)) {
			txt_title.setVisibility(View.GONE);
		} else {
			txt_title.setText(title);
		}

		if (!TextUtils.isEmpty(positiveText)) {
			btn_PositiveButton.setText(positiveText);
		}
		if (!TextUtils.isEmpty(negativeText)) {
			btn_NegativeButton.setText(negativeText);
		}

		txt_message.setText(message);

		// These two checks together decide which button row survives. No constructor sets both
		// kinds of listener, so one row stays visible. The exception is the context-only
		// constructor: there both checks hide their rows and no button shows.
		if (NegativeclickListener == null && PositiveclickListener == null) {
			layout_positive_and_negative.setVisibility(View.GONE);
		} else {
			layout_nature.setVisibility(View.GONE);
		}

		if (natureclickListener == null) {
			layout_nature.setVisibility(View.GONE);
		} else {
			layout_positive_and_negative.setVisibility(View.GONE);
		}

		// Pressing the negative button only runs its callback and leaves the dialog open; closing
		// it is up to the listener.
		btn_NegativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NegativeclickListener != null) {
					NegativeclickListener.onClick(ComAlertDialog.this);
				}

			}
		});

		// The positive and nature buttons close the dialog after their callback returns, but only
		// when a callback was supplied.
		btn_PositiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PositiveclickListener != null) {
					PositiveclickListener.onClick(ComAlertDialog.this);
					dismiss();
				}

			}
		});

		btn_natureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (natureclickListener != null) {
					natureclickListener.onClick(ComAlertDialog.this);
					dismiss();
				}
			}
		});
	}
}
