/*
 * Callback through which LocalWebServer hands the service a launch intent and context.
 */
package com.lorvaria.marketminiserver;

import android.content.Context;
import android.content.Intent;

public interface IntentHandler {
    void launch(Intent intent, Context appContext);
}
