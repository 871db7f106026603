/*
 * Builds and shows the app's AlertDialogs, all themed with R.style.MyDialogTheme, plus a long
 * toast used both directly and as a fallback. Most methods cast the given Context to Activity and
 * skip the dialog when that Activity is finishing, since a dialog cannot be attached to a window
 * that is going away. Methods wrapped in try/catch turn any failure during the cast or the build
 * into a toast through MyApplication.appContext, so those callers see a message instead of an
 * exception; the others let such exceptions reach the caller. Button clicks are forwarded to the
 * caller's lambdas or listeners.
 */
package helper

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.widget.Toast
import com.vellavel.MyApplication
import com.vellavel.R

/**
 * Holds no state: every method takes the context it needs, so it can be called from any screen.
 */
object AlertsHelper {

    //shows alert with pos and neg buttons
    fun showAlertDialogWithResponse(
        ctx: Context,
        isCancelable: Boolean,
        title: String,
        message: String?,
        positiveButtonText: String,
        negativeButtonText: String,
        positiveAction: DialogInterface.OnClickListener?,
        negativeAction: DialogInterface.OnClickListener?
    ): AlertDialog? {
        // Returns null instead of a dialog when the Activity is finishing; the cast is outside any
        // try, so a non-Activity context throws to the caller.
        if (!(ctx as Activity).isFinishing) {
            // create() rather than show(): the dialog comes back unshown, so the caller must call
            // show() and may change it first. A null listener still adds its button, which then
            // just dismisses the dialog.
            val dialog = AlertDialog.Builder(ctx, R.style.MyDialogTheme).create()
            dialog.setTitle(title)
            dialog.setMessage(message)
            dialog.setCancelable(isCancelable)
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveButtonText, positiveAction)
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeButtonText, negativeAction)
            return dialog
        }
        return null
    }

    //used for generic purposes, can be cancelled, listeners
    fun dialogWithCancel(context: Context, positiveText: String, message: String, onNegativeButtonAction: () -> Unit, onPositiveButtonAction: () -> Unit) {

        // Cancelable, so a back press closes it without calling either lambda; there is no try
        // here, so a bad context throws to the caller.
        if (!(context as Activity).isFinishing) {
            AlertDialog.Builder(context,  R.style.MyDialogTheme)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(
                    positiveText
                ) { _, _ -> onPositiveButtonAction() }
                .setNegativeButton(
                    context.getString(R.string.cancel)
                ) { _, _ -> onNegativeButtonAction() }
                .create().show()
        }
    }


    //lets user choose retry or cancel
    fun dialogConnectionError(
        context: Context?,
        onNegativeButtonAction: () -> Unit,
        onPositiveButtonAction: () -> Unit)
    {

        try {
            // Not cancelable, so the dialog stays until the user taps retry or cancel and one of
            // the two lambdas runs.
            if (!(context as Activity).isFinishing) {
                AlertDialog.Builder(context, R.style.MyDialogTheme)
                    .setMessage(context.getString(R.string.please_check_your_internet_connection))
                    .setCancelable(false)
                    .setPositiveButton(
                        context.getString(R.string.retry)
                    ) { _, _ -> onPositiveButtonAction() }
                    .setNegativeButton(
                        context.getString(R.string.cancel)
                    ) { _, _ -> onNegativeButtonAction() }
                    .create().show()
            }
        }catch (e: Exception){
            // Reached for a null or non-Activity context or any failure while building; a
            // finishing Activity gets neither the dialog nor this toast.
            showToast(MyApplication.appContext!!,  MyApplication.appContext!!.getString(R.string.please_check_your_internet_connection))
        }
    }


    //lets user choose retry or cancel
    //overload taking a possibly null Activity
    fun dialogConnectionError(
        act: Activity?,
        onNegativeButtonAction: () -> Unit,
        onPositiveButtonAction: () -> Unit
    ) {
        try {
            // Unlike the Context overload this one does not check isFinishing; a null act fails at
            // act!! and drops to the toast below.
            AlertDialog.Builder(act!!, R.style.MyDialogTheme)
                .setMessage(act.getString(R.string.please_check_your_internet_connection))
                .setCancelable(false)
                .setPositiveButton(
                    act.getString(R.string.retry)
                ) { _, _ -> onPositiveButtonAction() }
                .setNegativeButton(
                    act.getString(R.string.cancel)
                ) { _, _ -> onNegativeButtonAction() }
                .create().show()

        } catch (e: Exception) {
            showToast(
                MyApplication.appContext!!,
                MyApplication.appContext!!.getString(R.string.please_check_your_internet_connection)
            )
        }
    }

    //shows alert with just OK button - default onClickListener
    fun showAlert(ctx: Context, ok: String, message: String) {

        try {
            if (!(ctx as Activity).isFinishing) {
                val builder = AlertDialog.Builder(ctx, R.style.MyDialogTheme)
                builder.setMessage(message)
                // With a null listener the button only dismisses; the dialog keeps the default
                // cancelable setting.
                builder.setNeutralButton(ok, null)
                builder.create().show()
            }
        } catch (e: Exception) {
            // The fallback toast shows the same message the dialog would have shown.
            showToast(MyApplication.appContext!!, message)
        }
    }


    //shows alert with just OK button and custom onClickListener
    fun showAlert(ctx: Context, message: String, ok: String, positiveAction: DialogInterface.OnClickListener) {
        // The parameter order differs from the other overload (message before ok), and
        // setCancelable(false) leaves the button as the user's only way to close the dialog.
        try {
            if (!(ctx as Activity).isFinishing) {
                val builder = AlertDialog.Builder(ctx, R.style.MyDialogTheme)
                builder.setMessage(message)
                builder.setCancelable(false)
                builder.setNeutralButton(ok, positiveAction)
                builder.create()?.show()
            }

        } catch (e: Exception) {
            showToast(MyApplication.appContext!!, message)
        }
    }

    //shows alert No Internet connection
    fun alertNoInternetCnx(
        activity: Activity,
        title: String,
        msg: String?,
        okListener: DialogInterface.OnClickListener,
        cancelListener: DialogInterface.OnClickListener?
    ): AlertDialog? {
        // Unlike showAlertDialogWithResponse, the dialog is shown here and returned already
        // visible, or null when the Activity is finishing, so the caller can dismiss it later.
        if (!activity.isFinishing) {
            val alert = AlertDialog.Builder(activity, R.style.MyDialogTheme).create()
            alert.setTitle(title)
            alert.setMessage(msg)
            alert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.retry), okListener)
            // A null cancelListener still adds the cancel button; tapping it just dismisses the
            // dialog.
            alert.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), cancelListener)
            alert.show()
            return alert
        }
        return null
    }


    //TOAST
    fun showToast(ctx: Context, text: String) {
        // Every toast from this helper, fallbacks included, uses LENGTH_LONG.
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show()
    }



}
