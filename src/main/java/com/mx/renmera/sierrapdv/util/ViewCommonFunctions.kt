/*
 * Collects stateless helpers that show dialogs, toasts and snackbars, open a map or a web page,
 * and extract an error message from a JSON response body. Dialogs are built with
 * AlertDialog.Builder and shown at once. The canned error dialogs reuse the informative dialog
 * with fixed string resources. Nothing is stored between calls, so each helper only needs a valid
 * Context or View at the moment it is called.
 */
package com.mx.renmera.sierrapdv.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.mx.renmera.sierrapdv.R
import org.json.JSONException
import org.json.JSONObject

/**
 * <h1>ViewCommonFunctions</h1>
 * ViewCommonFunctions handles common views used within the app
 */
object ViewCommonFunctions {

    /**
     * Shows a single-button dialog whose accept button only dismisses it; the overload below takes
     * string resource ids instead of strings.
     */
    fun showAlertDialogInformative(context: Context, title: String, message: String) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.accept) { dialog, _ ->
                    dialog.dismiss()
                }.create()
                .show()
    }

    fun showAlertDialogInformative(context: Context, title: Int, message: Int) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.accept) { dialog, _ ->
                    dialog.dismiss()
                }.create()
                .show()
    }

    /**
     * Leaves both button actions to the caller; getCommonCancelDialogListener can serve as the
     * negative listener. The overload below takes resource ids for all four texts.
     */
    fun showAlertDialogDecision(context: Context, title: String, message: String, confirmMessage: String, cancelMessage: String, positive: DialogInterface.OnClickListener, negative: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(confirmMessage, positive)
                .setNegativeButton(cancelMessage, negative)
                .create()
                .show()
    }

    fun showAlertDialogDecision(context: Context, titleResource: Int, messageResource: Int, confirmMessage: Int, cancelMessage: Int, positive: DialogInterface.OnClickListener, negative: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(titleResource)
                .setMessage(messageResource)
                .setPositiveButton(confirmMessage, positive)
                .setNegativeButton(cancelMessage, negative)
                .create()
                .show()
    }

    /**
     * Because of setCancelable(false), back presses and taps outside do not close this dialog, so
     * the confirm button is the only way to leave it.
     */
    fun showAlertDialogAccept(context: Context, title: String, message: String, confirmMessage: String, positive: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(confirmMessage, positive)
                .create()
                .show()
    }

    fun showLongToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }


    fun showShortToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Resolves the strings first and then uses the String overload of the informative dialog.
     */
    fun showNoInternetDialog(context: Context) {
        val title = context.getString(R.string.error)
        val message = context.getString(R.string.no_internet)
        showAlertDialogInformative(context, title, message)
    }

    fun showUnknowError(context: Context) {
        val title = context.getString(R.string.error)
        val message = context.getString(R.string.unknown_error)
        showAlertDialogInformative(context, title, message)
    }

    /**
     * Passes resource ids straight to the Int overload, unlike the two helpers above.
     */
    fun showNoConnectionServerError(context: Context) {
        showAlertDialogInformative(context, R.string.error, R.string.server_error)
    }

    /**
     * The geo URI centres the map on the coordinates and, through the q parameter, drops a pin
     * labelled with label. setPackage limits the intent to the Google Maps app, so when that app
     * is missing resolveActivity returns null and an alert asks the user to install it.
     */
    fun openGoogleMapsWithLocation(lat: String, lon: String, label: String, context: Context, packageManager: PackageManager) {
        val gmmIntentUri = Uri.parse("geo:$lat,$lon?q=$lat,$lon($label)")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage("com.google.android.apps.maps")
        // Verify that the intent will resolve to an activity
        if (mapIntent.resolveActivity(packageManager) != null) {
            context.startActivity(mapIntent)
        } else {
            val title = context.getString(R.string.error)
            val message = "Por favor instale la applicación de Google Maps para visualizar la ubicación del reporte."
            showAlertDialogInformative(context, title, message)
        }
    }

    /**
     * lenght is passed straight to Snackbar.make, so it takes Snackbar.LENGTH_SHORT, LENGTH_LONG,
     * LENGTH_INDEFINITE or a duration in milliseconds.
     */
    fun showSnackBar(contextView: View, messageResource: Int, lenght: Int) {
        Snackbar.make(contextView, messageResource, lenght).show()
    }

    /**
     * The action button runs clickListener, and the snackbar is dismissed when the action is
     * tapped.
     */
    fun showSnackBar(contextView: View, messageResource: Int, lenght: Int, acceptResource: Int, clickListener: View.OnClickListener) {
        Snackbar.make(contextView, messageResource, lenght).setAction(acceptResource, clickListener).show()
    }

    /**
     * Opens the URL in a Custom Tab whose toolbar uses colorPrimary, with the Activity serving as
     * the launching context.
     */
    fun openURL(context: Activity, url: String) {
        val builder = CustomTabsIntent.Builder()
        builder.setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
        val customTabsIntent = builder.build()
        customTabsIntent.launchUrl(context, Uri.parse(url))
    }

    /**
     * A blank body yields the localized unknown-error text. Otherwise the body must be a JSON
     * object with a message field, or a JSONException is thrown. For example,
     * {"message":"Timeout"} returns Timeout.
     */
    @Throws(JSONException::class)
    fun getErrorMessage(jsonString: String, context: Context): String {
        var error = context.getString(R.string.unknown_error)
        if (jsonString.isNotBlank()) {
            val jsonObject = JSONObject(jsonString)
            error = jsonObject.getString("message")
        }
        return error
    }

    /**
     * Returns a new listener on each call, and that listener just dismisses the dialog it is
     * attached to.
     */
    fun getCommonCancelDialogListener(): DialogInterface.OnClickListener {
        return DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
    }
}
