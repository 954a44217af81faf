/*
 * Starts the firmware update once OtaProgressActivity posts it, and routes the resulting stream.
 * Each progress value updates the activity's progress text, and an error opens the failure screen
 * and finishes the activity. Completion hands over to navigateToSuccess.
 */
package io.dradetia.seed.ota;

import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.dradetia.seed.R;

import app.navigation.OtaFailedNavigation;

class ProgressPoller implements Runnable {

    private final OtaProgressActivity activity;

    ProgressPoller(OtaProgressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Expects the activity's module to be set before this runs. An empty file path reaches
        // updateFirmware as a null Uri.
        activity.module.updateFirmware(activity, activity.parseUri(activity.moduleUrl))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(progress -> {
                        onProgress((Integer) progress); },
                error -> {
                        onError((Throwable)error);
                },
                this::onComplete);
    }

    private void onProgress(Integer progress) {
        // A value of 0 marks the start of the transfer in the log.
        if ( progress == 0 ) {
            Log.e(activity.tag, "start OTA");
        }
        Log.e(activity.tag, "onProgres OTA: " + progress );
        activity.progressText.setText(activity.getString(R.string.ota_bin_file_progress, progress));
    }

    private void onError(Throwable error) {
        Log.e(activity.tag, "failure OTA");
        OtaFailedNavigation.open(activity, activity.isUpdateException(error));
        activity.finish();
    }

    private void onComplete() {
        Log.e(activity.tag, "on End OTA");
        activity.navigateToSuccess();
    }
}
