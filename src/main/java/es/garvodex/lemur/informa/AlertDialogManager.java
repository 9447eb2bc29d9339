package es.garvodex.lemur.informa;

import android.content.Context;
import android.support.v7.app.AlertDialog;

public class AlertDialogManager {

    /**
     * Shows a message with an OK button; status, when given, picks the icon (true: information,
     * false: warning).
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (status != null)
            builder.setIcon(status ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert);
        builder.show();
    }
}
