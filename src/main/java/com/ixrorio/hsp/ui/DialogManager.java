/*
 * Lets any thread show dialogs: each method builds or dismisses its dialog inside runOnUiThread,
 * using the game activity that HSPCore returns at that moment. At most one progress dialog is kept
 * in the static field. Showing while one is open does nothing, and closing clears the field so the
 * next show creates a new one.
 */
package com.ixrorio.hsp.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.HSPCore;

/**
 * Alert and progress dialogs over the game activity, shown on the main thread.
 */
public class DialogManager {

	/**
	 * Read and written only inside the main-thread runnables, so it needs no lock.
	 */
	private static ProgressDialog sProgressDialog;

	/** A button whose text is null is left out. */
	public static void showAlertDialogWithOkCancelButton(final String msg, final String yesText, final DialogInterface.OnClickListener yesListener,
			final String noText, final DialogInterface.OnClickListener noListener, final DialogInterface.OnCancelListener cancelListener) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The cancel listener runs when the dialog is dismissed with back or an outside
				// touch rather than with a button.
				AlertDialog.Builder builder = new AlertDialog.Builder(HSPCore.getInstance().getGameActivity()).setMessage(msg).setOnCancelListener(cancelListener);
				if (yesText != null) {
					builder.setPositiveButton(yesText, yesListener);
				}
				if (noText != null) {
					builder.setNegativeButton(noText, noListener);
				}
				builder.show();
			}
		});
	}

	public static void showProgressDialog(final String msg) {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sProgressDialog == null) {
					// A second show while one is open keeps the first message; the new one is not
					// applied.
					sProgressDialog = ProgressDialog.show(HSPCore.getInstance().getGameActivity(), null, msg);
				}
			}
		});
	}

	public static void closeProgressDialog() {
		UiThreadUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sProgressDialog != null) {
					sProgressDialog.dismiss();
					// Cleared so the next showProgressDialog creates a fresh dialog.
					sProgressDialog = null;
				}
			}
		});
	}
}
