/*
 * Sends Google Analytics hits through one tracker, created for each instance from a Context and a
 * tracking id. Callers get an instance from the constructor or from Companion.getInstance, set
 * screenName through setScreenName, and then call sendScreen, sendEvent, sendCrash or
 * sendTransaction. Each of these builds one hit and sends it on the tracker. sendScreen and
 * sendTransaction also change tracker state, the screen name and the currency, which later hits
 * from the same tracker keep.
 */
package th.lanvifen.unliminet.gms;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

public final class WrapperAnalytics {
    
    /**
     * Holds the factory, whose getInstance returns a new wrapper, and so a new tracker, on every
     * call.
     */
    public static final Companion Companion = new Companion();
    
    private GoogleAnalytics instance;
    private Tracker tracker;
    /**
     * sendScreen reads this only when it sends, so a name set afterwards affects only the next
     * sendScreen.
     */
    public String screenName;
    
    public static final class Companion {
        private Companion() {
        }

        public final WrapperAnalytics getInstance(Context app, String ua) {
            return new WrapperAnalytics(app, ua);
        }
    }
    public WrapperAnalytics(Context app, String ua) {
        // GoogleAnalytics.getInstance returns the library object shared by the app, and newTracker
        // creates a separate tracker bound to the given tracking id.
        instance = GoogleAnalytics.getInstance(app);
        tracker = instance.newTracker(ua);
    }

    public final String getScreenName() {
        return this.screenName;
    }

    public final void sendCrash(String msg) {
        // Every exception hit is marked fatal, whatever the message. When no tracker is held, the
        // call sends nothing and raises no error.
        if (tracker != null) {
            HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
            builder.setDescription(msg);
            builder.setFatal(true);
            tracker.send(builder.build());
        }
    }

    public final void sendEvent(String category, String action, String label, long value) {
        if (tracker != null) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            builder.setCategory(category);
            builder.setAction(action);
            builder.setLabel(label);
            // The value is a long, so the caller must round any fractional amount before passing
            // it.
            builder.setValue(value);
            tracker.send(builder.build());
        }
    }

    /**
     * The screenName field is set on the tracker first, so the hit and later hits carry it.
     */
    public final void sendScreen() {
        if (tracker != null) {
            tracker.setScreenName(screenName);
            HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
            tracker.send(builder.build());
        }
    }

    public final void sendTransaction(String productId, String name, String type, String brand, String variant, double price, int quantity, String tid) {
        // The product and the purchase action are built even when no tracker is held; only the
        // send is skipped.
        Product product = new Product();
        product.setId(productId);
        product.setName(name);
        product.setCategory(type);
        product.setBrand(brand);
        product.setVariant(variant);
        product.setPrice(price);
        product.setQuantity(quantity);
        ProductAction proAct = new ProductAction("purchase");
        proAct.setTransactionId(tid);
        // The product category passed as type also serves as the transaction affiliation.
        proAct.setTransactionAffiliation(type);
        // Revenue and tax cover every unit. Price 100.0 with quantity 3 reports revenue 300.0 and
        // tax 21.0.
        proAct.setTransactionRevenue(price * quantity);
        // tax is 7% of the revenue
        proAct.setTransactionTax(price * quantity * 0.07d);
        // Shipping is always reported as zero.
        proAct.setTransactionShipping(0.0d);
        // The e-commerce data is carried on a screen view hit, not on an event.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        builder.addProduct(product);
        builder.setProductAction(proAct);
        if (tracker != null) {
            // Currency is set on the tracker rather than on the hit, so every later hit from this
            // tracker also carries THB.
            tracker.set("&cu", "THB");
            tracker.send(builder.build());
        }
    }

    public final void setScreenName(String str) {
        this.screenName = str;
    }
}
