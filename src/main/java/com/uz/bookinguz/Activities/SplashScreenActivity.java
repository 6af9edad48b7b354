/*
 * Splash screen that closes itself on a duplicate launcher start. Otherwise it starts station
 * loading and, one second later, opens MainActivity_ and finishes. loadStations points the
 * server-state manager at ServerStateCallbacks, shows the server state, then clears and reloads
 * the stations cart. SplashScreenActivity_ overrides loadStations to run it in the background.
 */
package com.uz.bookinguz.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.uz.bookinguz.MainActivity_;
import com.uz.bookinguz.callbacks.ServerStateCallbacks;
import com.uz.bookinguz.utils.AppComponent;
import com.uz.bookinguz.utils.UtilHelper;

public class SplashScreenActivity extends BaseActivity {

    public void loadStations() {
        UtilHelper.logMessage("SplashScreenActivity", "getStationsByName()");
        AppComponent.getInstance(SplashScreenActivity.this).getServerStateManager().setListener(new ServerStateCallbacks(SplashScreenActivity.this));
        AppComponent.getInstance(this.getApplication()).getServerStateManager().show();
        AppComponent.getInstance(this.getApplication()).getStationsRepository().clearCart();
        AppComponent.getInstance(this.getApplication()).getStationsRepository().reloadCart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Started again from the launcher while the task already runs: just close this copy
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
        }
        else{
            loadStations();

            // The Handler is created on the main thread, so run() executes there after 1000 ms. It
            // reads getIntent() at that moment, so it sees any intent set by onNewIntent in the
            // meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = getIntent();
                    Intent mainIntent = new Intent(SplashScreenActivity.this, MainActivity_.class);
                    if (intent != null){
                        // Only presence is checked; whatever value the extra holds, MainActivity_
                        // gets true.
                        if (intent.hasExtra("TimeNotification")){
                            mainIntent.putExtra("TimeNotification", true);
                        }
                    }
                    startActivity(mainIntent);
                    finish();
                }
            }, 1000L);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() current for the delayed runnable.
        setIntent(intent);
    }
}
