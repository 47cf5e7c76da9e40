/*
 * Popup menu that shows action items inside a container view and points an arrow at the view it
 * was opened from. addActionItem inflates one view per item into the tracks container and wires
 * its click to the listener with the item's index. showAtAnchor measures the content and centres
 * it on the anchor. It places the popup above the anchor when it fits, otherwise below. It then
 * shows the matching arrow and an animation chosen by the anchor's horizontal position.
 * inflateLayout runs in the constructor and must come before any item is added, because it finds
 * the tracks and arrow views.
 */
package th.lanvifen.unliminet.net4.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import th.lanvifen.unliminet.net4.R;

/**
 * Popup window, shows action list as icon and text.
 *
 *
 */
public class QuickAction extends BasePopup {
    private ViewGroup tracks;
    private ImageView arrowDown;
    private ImageView arrowUp;

    /**
     * Count of item views added so far; it is both the next insertion index in tracks and the
     * position reported on click.
     */
    private int itemCount;

    private ArrayList<ActionItem> items = new ArrayList<ActionItem>();

    /**
     * Constructor.
     *
     * @param context Context
     */
    public QuickAction(Context context) {
        super(context);

        inflateLayout(R.layout.quick_action_layout);
    }

    private void log(String message) {
    }

    /**
     * Set animation style
     *
     * @param anchorX  anchor view center X position
     * @param onTop flag to indicate where the popup should be displayed. Set
     *              TRUE if displayed on top of anchor view and vice versa
     */
    private void updateAnimation(int rootWidth, int anchorX, boolean onTop) {
        // Values are screen coordinates, because showAtAnchor passes the screen width and the
        // anchor centre. Example: width 1080 gives a quarter of 270. An anchor centre of 500 with
        // a 20 px arrow gives 490, which lies in the middle half and picks Center.
        int arrowPos = anchorX - arrowUp.getMeasuredWidth() / 2;
        int quarter = rootWidth / 4;

        if (arrowPos <= quarter) {
            popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
        } else if (arrowPos > quarter && arrowPos < quarter * 3) {
            popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
        } else {
            popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
        }
    }

    private void setDimmed(View item, boolean dimmed) {
        TextView tv = item.findViewById(R.id.title);
        if (tv != null) {
            tv.setAlpha(dimmed ? 0.5f : 1f);
        }
        ImageView iv = item.findViewById(R.id.icon);
        if (iv != null) {
            // The icon alpha uses the 0 to 255 scale, so 127 is about half, matching the text's
            // 0.5.
            iv.setAlpha(dimmed ? 127 : 255);
        }
    }

    private void positionArrow(int arrowId, int anchorX) {
        final View arrow = arrowId == R.id.arrow_up ? arrowUp : arrowDown;
        final View hideArrow = arrowId == R.id.arrow_up ? arrowDown : arrowUp;

        // Both arrows are sized from arrowUp's width. The margin centres the arrow on anchorX;
        // anchorX 150 with width 20 gives leftMargin 140. The other arrow is INVISIBLE, so it
        // still takes its layout space.
        final int arrowWidth = arrowUp.getMeasuredWidth();
        arrow.setVisibility(View.VISIBLE);
        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) arrow.getLayoutParams();
        param.leftMargin = anchorX - arrowWidth / 2;

        hideArrow.setVisibility(View.INVISIBLE);
    }

    /**
     * Add action item
     *
     * @param action {@link ActionItem}
     */
    public void addActionItem(final ActionItem action) {
        final String title = action.getTitle();
        final Drawable icon = action.getIcon();

        final View container = inflater.inflate(R.layout.quick_item_layout, null);
        log("addActionItem " + container);

        if (icon != null) {
            final ImageView img = container.findViewById(R.id.icon);
            img.setImageDrawable(icon);
        }

        final TextView text = container.findViewById(R.id.title);

        if (title == null) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(title);
            if (action.isSticky()) {
                text.setAlpha(0.5f);
            }
        }

        if (action.isSticky()) {
            setDimmed(container, true);
        }

        // The index is captured now, so the first item reports 0, the second 1, and so on.
        final int pos = itemCount;

        container.setOnClickListener(new View.OnClickListener() {

            int position = pos;

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
                // Dismisses after the callback; this path does not call onDismiss.
                dismiss();
            }
        });

        container.setFocusable(true);
        container.setClickable(true);

        tracks.addView(container, itemCount++);
        items.add(action);
    }

    public void inflateLayout(int layout) {
        this.contentView = inflater.inflate(layout, null);

        tracks = contentView.findViewById(R.id.tracks);

        arrowDown = contentView.findViewById(R.id.arrow_down);
        arrowUp = contentView.findViewById(R.id.arrow_up);

        setContentView(contentView);
    }

    public void showAtAnchor(View anchor) {
        // show applies the window settings first. The content is then measured so its width and
        // height can be read below.
        show();

        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);


        boolean onTop;
        int rootWidth, rootHeight, screenWidth, xPos, yPos, arrowPos;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getMeasuredWidth(), location[1] + anchor.getMeasuredHeight());

        rootWidth  = contentView.getMeasuredWidth();
        rootHeight = contentView.getMeasuredHeight();
        screenWidth = windowManager.getDefaultDisplay().getWidth();

        // Centers the popup on the anchor, kept on the screen. Example: anchor centerX 500, width
        // 300 gives xPos 350 and arrowPos 150.
        xPos = Math.max(0, Math.min(anchorRect.centerX() - (rootWidth / 2), screenWidth - rootWidth));
        // arrowPos is measured from the popup's left edge, because the popup may be shifted to
        // stay on screen.
        arrowPos = anchorRect.centerX() - xPos;

        // The room above the anchor is its top coordinate on screen.
        int dyTop = anchorRect.top;

        onTop = true;

        // Not enough room above the anchor: show the popup below it
        if (rootHeight > dyTop) {
            // Below the anchor, the popup starts half an arrow height above the anchor's bottom,
            // so the arrow overlaps it.
            yPos = anchorRect.bottom - arrowUp.getMeasuredHeight() / 2;
            onTop = false;
        } else {
            // Example: anchor top 800, popup height 300 and arrow height 20 give yPos 800 - (300 -
            // 10) = 510.
            yPos = anchorRect.top - (rootHeight - arrowUp.getMeasuredHeight() / 2);
        }

        log("anchorRect " + anchorRect);
        log("rootWidth " + rootWidth);
        log("rootHeight " + rootHeight);
        log("screenWidth " + screenWidth);
        log("xPos " + xPos);
        log("yPos " + yPos);
        log("onTop " + onTop);

        int id;
        // A popup above the anchor points down at it with arrow_down; a popup below uses arrow_up.
        if (onTop) {
            id = R.id.arrow_down;
        } else {
            id = R.id.arrow_up;
        }

        positionArrow(id, arrowPos);
        updateAnimation(screenWidth, anchorRect.centerX(), onTop);

        // With NO_GRAVITY, xPos and yPos are offsets from the top-left of the window the anchor
        // belongs to.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }
}
