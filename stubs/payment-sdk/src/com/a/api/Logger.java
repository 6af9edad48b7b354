// Stand-in for a part of the card-payment SDK that is not available to this project:
// the SDK's debug log, written to the Android log.
package com.a.api;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
