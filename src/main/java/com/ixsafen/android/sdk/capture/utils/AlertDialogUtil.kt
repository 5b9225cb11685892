/*
 * Builds and shows error dialogs with the library's alert theme, callable from a Context or a
 * Fragment. Each Fragment overload gets a context through requireContext and hands its arguments
 * unchanged to the matching Context overload, so it must only be called while the fragment is
 * attached. One pair takes string resource ids and optional button callbacks, and returns the
 * dialog already shown. The other pair takes plain strings that default to a generic network
 * error, and offers only an OK button that dismisses the dialog.
 */
package com.ixsafen.android.sdk.capture.utils

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.ixsafen.android.sdk.capture.R

/**
 * A null title or message id sends null text to the builder. The dialog is not cancelable unless
 * asked. Callers get the shown dialog back and can dismiss it later.
 */
fun Context.showErrorDialog(
    @StringRes titleResId: Int? = null,
    @StringRes messageResId: Int? = null,
    @StringRes positiveButtonResId: Int = R.string.ixsafen_ok,
    @StringRes negativeButtonResId: Int? = null,
    cancelable: Boolean = false,
    negativeButtonAction: ((dialog: DialogInterface) -> Unit)? = null,
    positiveButtonAction: (dialog: DialogInterface) -> Unit = {}
): AlertDialog = AlertDialog.Builder(this, R.style.IxsafenAlertDialogTheme)
    .setTitle(titleResId?.let(::getString))
    .setCancelable(cancelable)
    .setMessage(messageResId?.let(::getString))
    .setPositiveButton(positiveButtonResId) { dialog, _ -> positiveButtonAction.invoke(dialog) }
    .apply {
        // The negative button is added only when both its text id and its action are given. Either
        // one alone is ignored.
        if (negativeButtonResId != null && negativeButtonAction != null) {
            setNegativeButton(negativeButtonResId) { dialog, _ -> negativeButtonAction.invoke(dialog) }
        }
    }
    .create()
    .apply { show() }

fun Fragment.showErrorDialog(
    @StringRes titleResId: Int? = null,
    @StringRes messageResId: Int? = null,
    @StringRes positiveButtonResId: Int = R.string.ixsafen_ok,
    @StringRes negativeButtonResId: Int? = null,
    cancelable: Boolean = false,
    negativeButtonAction: ((dialog: DialogInterface) -> Unit)? = null,
    positiveButtonAction: (dialog: DialogInterface) -> Unit = {}
): AlertDialog = requireContext().showErrorDialog(
    titleResId,
    messageResId,
    positiveButtonResId,
    negativeButtonResId,
    cancelable,
    negativeButtonAction,
    positiveButtonAction
)

/**
 * Both defaults are read with getString each time the function is called. Nothing is returned, so
 * callers cannot dismiss this dialog themselves.
 */
fun Context.showErrorDialog(
    message: String? = getString(R.string.ixsafen_generic_error_network_detail),
    title: String? = getString(R.string.ixsafen_generic_error_network_title)
) {
    AlertDialog.Builder(this, R.style.IxsafenAlertDialogTheme)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.ixsafen_ok) { dialog, _ -> dialog.dismiss() }
        .create()
        .show()
}

/**
 * The default strings come from the fragment's getString, so even a call with no arguments needs
 * an attached fragment.
 */
fun Fragment.showErrorDialog(
    message: String? = getString(R.string.ixsafen_generic_error_network_detail),
    title: String? = getString(R.string.ixsafen_generic_error_network_title)
) {
    requireContext().showErrorDialog(message, title)
}
