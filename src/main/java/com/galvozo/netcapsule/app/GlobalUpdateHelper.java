package com.galvozo.netcapsule.app;

import android.content.Context;

/**
 * The main process's start-up helper: it starts the install referrer report.
 */
public class GlobalUpdateHelper {
    public GlobalUpdateHelper(Context context) {
        new PlayInstallReferrer(context);
    }
}
