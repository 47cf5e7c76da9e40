/*
 * Base for popup menus, wrapping a PopupWindow that closes on outside touches. Subclasses supply a
 * content view through setContentView, may hook prepare, and call show to apply the window
 * settings. Placing the window on screen is left to the subclass. A shared Listener receives item
 * clicks and outside-touch dismissals.
 */
package th.lanvifen.unliminet.net4.quickaction;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class BasePopup {

    /**
     * Subclasses fire onItemClick; only the outside-touch handler below fires onDismiss.
     */
    public interface Listener {
        void onItemClick(int pos);
        void onDismiss();
    }

    protected final PopupWindow popupWindow;
    protected final WindowManager windowManager;
    protected View contentView;
    protected Drawable background = null;
    protected final LayoutInflater inflater;
    protected Listener listener;
    private final Context context;

    public BasePopup(Context context) {
        this.context = context;

        //Create a window with our parameters
        popupWindow = new PopupWindow(context);

        //Close the window when touched outside
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // An outside touch dismisses the popup, notifies the listener and consumes the
                // event; other touches pass through.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Unlike an outside touch, this does not call listener.onDismiss.
     */
    public void dismiss() {
        popupWindow.dismiss();
    }

    protected void prepare() {
    }

    /**
     * Throws if no content view was set. prepare runs before the window settings, so a subclass
     * can set background or content first.
     */
    protected void show() {
        if (this.contentView == null) {
            throw new IllegalStateException("setContentView was not called");
        }

        prepare();

        if (background == null) {
            // An empty BitmapDrawable is used when no background was set, so the window always has
            // one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        } else {
            popupWindow.setBackgroundDrawable(background);
        }

        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        popupWindow.setContentView(contentView);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        popupWindow.setContentView(contentView);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
