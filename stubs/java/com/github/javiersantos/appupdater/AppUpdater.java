// Stands in for com.github.javiersantos.appupdater.AppUpdater (app-store update check).
package com.github.javiersantos.appupdater;

import android.content.Context;

public class AppUpdater {

    public AppUpdater(Context context) {
    }

    // The store can't be reached here, so no version newer than the installed one is found and
    // nothing is shown. No network call is made.
    public void start() {
    }
}
