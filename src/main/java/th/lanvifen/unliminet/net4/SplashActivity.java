package th.lanvifen.unliminet.net4;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.ImageView;

/*
This is the splash screen when the app starts.
*/
public class SplashActivity extends Activity {
    private SharedPreferences prefs;
    private final Handler handler = new Handler();

    /**
     * Empty body: messages built for it are dropped.
     */
    private void log(String s) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        setContentView(R.layout.splash_layout);
        ((ImageView) findViewById(R.id.imageView)).setImageResource(R.drawable.unliminet);
        // The Handler uses the main looper, on which the activity is created. After 1200 ms the
        // task opens MainActivity and finishes the splash screen, unless it was destroyed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyApplication application = (MyApplication) getApplication();
                log("Splashing " + application.isSplashVisible());

                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();


                // The "initiation" flag is written only on the first launch, after MainActivity
                // has been started. Later launches leave it unchanged.
                if (!prefs.getBoolean("initiation", false)) {
                    prefs.edit().putBoolean("initiation", true).apply();
                }
            }
        }, 1200L);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
