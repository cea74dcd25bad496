// Stand-in for the Play Games sample helper BaseGameUtils: setup checks and error dialogs.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BaseGameUtils {
    private static Logger log = LoggerFactory.getLogger(BaseGameUtils.class);

    private BaseGameUtils() {
    }

    public static boolean verifySampleSetup(Activity activity, int... resIds) {
        StringBuilder problems = new StringBuilder();
        for (int id : resIds) {
            String value = activity.getString(id);
            if (value.trim().isEmpty() || value.toLowerCase().contains("replaceme")) {
                problems.append("- ").append(activity.getResources().getResourceEntryName(id)).append(" is not set\n");
            }
        }
        if (problems.length() == 0) {
            return true;
        }
        log.warn("setup problems:\n" + problems);
        makeSimpleDialog(activity, "The game is not set up:\n" + problems).show();
        return false;
    }

    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                                                   int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        // Always the fallback text; the sample helper first tries the Play services error dialog
        // for the result's error code.
        makeSimpleDialog(activity, fallbackErrorMessage).show();
        return false;
    }

    public static void showActivityResultError(Activity activity, int requestCode, int actResp, int errorDescription) {
        // actResp is ignored; the sample helper picks its message by actResp and uses
        // errorDescription only for other codes.
        makeSimpleDialog(activity, activity.getString(errorDescription)).show();
    }

    public static Dialog makeSimpleDialog(Activity activity, String text) {
        return new AlertDialog.Builder(activity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
    }
}
