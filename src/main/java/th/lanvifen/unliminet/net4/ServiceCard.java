/*
 * Builds a popup of actions for one service item and shows it anchored to a view. The constructor
 * reads the item's code and display text and builds a title from a network label. It then fills a
 * QuickAction row with a share item when showServiceCode is set and a favourite item in every
 * case, and wires the row's click listener. render shows the row. A share click opens a system
 * share chooser, and any other click passes the item to the OnServiceActionListener.
 */
package th.lanvifen.unliminet.net4;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import th.lanvifen.unliminet.net4.model.Service;
import th.lanvifen.unliminet.net4.quickaction.ActionItem;
import th.lanvifen.unliminet.net4.quickaction.BasePopup;
import th.lanvifen.unliminet.net4.quickaction.QuickAction;

//wrapper for service item possible actions.
public final class ServiceCard {

    /**
     * Receives the item given to the constructor when any entry other than share is clicked, which
     * with the entries added here means the favourite entry.
     */
    public static interface OnServiceActionListener {
        void onAction(Service item);
    }

    private final ActionItem favouriteAction;

    private final ActionItem saveAction;

    private final ActionItem shareAction;

    private final QuickAction actionRow;
    private final Context context;
    private final String code;
    private final String display;
    private final View parentView;
    private final String title;

    public ServiceCard(View parentView, String networkId, Service item, boolean showServiceCode, boolean isFavorite, OnServiceActionListener listener) {
        this.context = parentView.getContext();
        this.parentView = parentView;
        this.code = item.getCode();
        this.display = item.getDisplay();
        this.shareAction = new ActionItem();
        this.saveAction = new ActionItem();
        this.favouriteAction = new ActionItem();
        this.actionRow = new QuickAction(this.context);
        int networkLabelId = R.string.action_my;
        if (networkId != null) {
            // A null or unknown id keeps the action_my label.
            switch (networkId) {
                case "ais":
                    networkLabelId = R.string.action_ais;
                    break;
                case "dtac":
                    networkLabelId = R.string.action_dtac;
                    break;
                case "true":
                    networkLabelId = R.string.action_true;
                    break;
            }
        }
        // For networkId "dtac" and display "Net 4G", the title is the action_dtac string, a space,
        // then "Net 4G"; shareItem puts this title at the head of the shared text.
        this.title = this.context.getString(networkLabelId) + " " + this.display;
        // When showServiceCode is set, the share item is added first, so it takes position 0 and
        // favourite takes position 1; otherwise favourite is alone at position 0.
        if (showServiceCode) {
            this.shareAction.setTitle(this.context.getString(R.string.quick_code_share));
            this.shareAction.setIcon(this.context.getResources().getDrawable(android.R.drawable.ic_menu_share));
            this.saveAction.setTitle(this.context.getString(R.string.quick_code_save));
            this.saveAction.setIcon(this.context.getResources().getDrawable(android.R.drawable.ic_menu_save));
            this.actionRow.addActionItem(this.shareAction);
        }
        this.favouriteAction.setTitle(this.context.getString(R.string.favourite));
        // The star icon reflects isFavorite at construction only; nothing in this class changes it
        // after a click.
        this.favouriteAction.setIcon(ResourcesCompat.getDrawable(this.context.getResources(), isFavorite ? android.R.drawable.star_big_on : android.R.drawable.star_big_off, null));
        this.actionRow.addActionItem(this.favouriteAction);
        this.actionRow.setListener(new BasePopup.Listener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onItemClick(int position) {
                // when the share item is shown it sits at position 0
                if (showServiceCode) {
                    // A share click is handled here completely, and the listener is not told about
                    // it.
                    if (position == 0) {
                        shareItem();
                        return;
                    }
                    // Both branches drop the click when no listener was given, so passing a null
                    // listener is allowed.
                    if (listener == null) {
                        return;
                    }
                } else if (listener == null) {
                    return;
                }
                // Reached for favourite clicks, which are at position 1 when the code is shown and
                // at position 0 when it is not.
                listener.onAction(item);
            }
        });
    }

    private final void shareItem() {
        String appUrl = this.context.getString(R.string.app_url);
        // With title T and code 123, the text reads "T: 123", then a blank line, then the app URL.
        String text = this.title + ": " + this.code + "\n\n" + appUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The display text alone is the subject, for receiving apps such as mail clients that use
        // one.
        intent.putExtra(Intent.EXTRA_SUBJECT, this.display);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/*");
        // The chooser lets the user pick the receiving app, and it is started from the parent
        // view's context.
        this.context.startActivity(Intent.createChooser(intent, this.context.getString(R.string.share_via)));
    }
    public final void render() {
        // Call this after construction to show the row anchored to the parent view; each call
        // shows the same items.
        this.actionRow.showAtAnchor(this.parentView);
    }
}
