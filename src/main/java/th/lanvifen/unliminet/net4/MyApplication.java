/*
 * An Application subclass that creates the app's Google Analytics wrapper at startup and listens
 * to the lifecycle of its own activities. onCreate registers it for those callbacks and stores the
 * wrapper in the static sAnalytics, which getAnalytics reads back. Most callbacks only write a
 * debug log line. The resumed and stopped callbacks track whether a SplashActivity is on screen,
 * and isSplashVisible exposes that.
 */
package th.lanvifen.unliminet.net4;

import th.lanvifen.unliminet.gms.WrapperAnalytics;

public final class MyApplication extends android.app.Application implements android.app.Application.ActivityLifecycleCallbacks {

    /**
     * The field is static, so it can be read without a reference to the application; it stays null
     * until onCreate runs.
     */
    public static WrapperAnalytics sAnalytics;
    
    /**
     * True from a SplashActivity's resume until its stop. No other activity changes it, so it
     * stays true while the splash screen is paused but not yet stopped.
     */
    private  boolean splashVisible;
    
    private  void log(String message) {
        android.util.Log.d("App", message);
    }

    // shared tracker, set up in onCreate
    public final WrapperAnalytics getAnalytics() {
        synchronized (this) {
            return sAnalytics;
        }
    }
    
    public final boolean isSplashVisible() {
        return splashVisible;
    }
    
    @Override
    public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
        log("onActivityCreated " + activity + " => " + savedInstanceState);
    }
    
    @Override
    public void onActivityDestroyed(android.app.Activity activity) {
        log("onActivityDestroyed " + activity);
    }
    
    @Override
    public void onActivityPaused(android.app.Activity activity) {
        log("onActivityPaused " + activity);
    }
    
    @Override
    public void onActivityResumed(android.app.Activity activity) {
        if (activity instanceof SplashActivity) {
            splashVisible = true;
        }
    }
    
    @Override
    public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
        log("onActivitySaveInstanceState " + activity + " => " + outState);
    }
    
    @Override
    public void onActivityStarted(android.app.Activity activity) {
        log("onActivityStarted " + activity);
    }
    
    @Override
    public void onActivityStopped(android.app.Activity activity) {
        if (activity instanceof SplashActivity) {
            splashVisible = false;
        }
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Registering in onCreate, before any activity starts, lets the callbacks see the first
        // activity, including the splash screen.
        registerActivityLifecycleCallbacks(this);
//        initiate Google Analytics
        sAnalytics = WrapperAnalytics.Companion.getInstance(this, "UA-XXXXXXXX-X");
    }
}
