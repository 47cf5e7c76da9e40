/*
 * Wraps a FirebaseAnalytics instance and turns plain arguments into event Bundles.
 * logSelectContent and logViewItem pass fixed event names to the three-string logEvent, which
 * fills item_id, item_name and content_type. logEcommercePurchase builds its own bundle, and the
 * Bundle form of logEvent forwards its arguments unchanged.
 */
package th.lanvifen.unliminet.gms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public final class WrapperFirebaseAnalytics {
    
    public static final Companion Companion = new Companion();
    
    private FirebaseAnalytics instance;

    /**
     * A static shortcut to Companion.getInstance, which builds a new wrapper on each call.
     */
    public static WrapperFirebaseAnalytics getInstance(Context context) {
        return Companion.getInstance(context);
    }
    
    public static final class Companion {
        private Companion() {
        }

        public final WrapperFirebaseAnalytics getInstance(Context context) {
            return new WrapperFirebaseAnalytics(context);
        }
    }
    public WrapperFirebaseAnalytics(Context context) {
        // FirebaseAnalytics.getInstance returns the app-wide instance, so separate wrappers all
        // log to the same analytics.
        instance = FirebaseAnalytics.getInstance(context);
    }
    
    public final void logEcommercePurchase(String id, String name, int price, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString("transaction_id", id);
        bundle.putString("item_name", name);
        // The amount goes in as an int under "value", so a price of 99 is logged as 99 with no
        // fractional part; currency is a separate string such as THB.
        bundle.putInt("value", price);
        bundle.putString("currency", currency);
        instance.logEvent("ecommerce_purchase", bundle);
    }
    
    public final void logEvent(String eventName, Bundle bundle) {
        instance.logEvent(eventName, bundle);
    }
    
    public final void logEvent(String eventName, String id, String name, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        bundle.putString("content_type", type);
        instance.logEvent(eventName, bundle);
    }
    
    public final void logSelectContent(String id, String name, String type) {
        logEvent("select_content", id, name, type);
    }
    
    public final void logViewItem(String id, String name, String type) {
        logEvent("view_item", id, name, type);
    }
    
    public final void setCurrentScreen(Activity activity, String name) {
        // Passing null as the class override lets Firebase use the activity's own class name for
        // the screen.
        instance.setCurrentScreen(activity, name, null);
    }
}
