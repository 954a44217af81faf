/*
 * Base for the list rows in this package: it keeps the bound ViewState, the listener and the
 * context. It forwards row taps and settings taps to the listener as the item's icon name. It also
 * resizes a drawer container between zero width and the screen width less a dimension. Subclasses
 * must call setItem before anything that reads the item, and override getSwipeLayout so that
 * enableSwipe and disableSwipe reach a real layout; with the default null, both do nothing.
 */
package io.dradetia.seed.ui.viewholder;

import app.viewstate.ViewState;

import app.contract.ItemListener;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;

import app.navigation.BitmapUtils;

import io.dradetia.seed.R;

public abstract class ControlViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    /**
     * Starts true, so the first showDrawer call always applies its width. showDrawer and
     * hideDrawer only change the layout params when this flag differs, so repeated calls do
     * nothing.
     */
    protected boolean drawerHidden = true;
    protected boolean pending;
    protected ItemListener listener;

    /**
     * Null until setItem is called. The notification checks and the click forwards dereference it,
     * so they must run after setItem.
     */
    private ViewState item;

    public ControlViewHolder(final View itemView) {
        super(itemView);
        this.context = itemView.getContext();
    }

    public abstract void bind(ViewState state);

    public SwipeRevealLayout getSwipeLayout() {
        return null;
    }

    protected void hideDrawer(final FrameLayout drawerContainer) {
        if (!drawerHidden) {
            // Zero width collapses the drawer inside its LinearLayout parent while keeping it at
            // full height.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            drawerContainer.setLayoutParams(params);
            drawerHidden = true;
        }
    }

    protected boolean hasFactoryNotification() {
        return item.isConnected();
    }

    protected boolean hasOtaNotification() {
        return item.isLocked();
    }

    protected void disableSwipe() {
        if (getSwipeLayout() != null) getSwipeLayout().setTouchable(false);
    }

    protected void onItemClick() {
        // The listener receives the item's icon name, not the ViewState. When no listener is set,
        // the tap is dropped.
        if (this.listener != null) this.listener.onItemClicked(this.item.getIconName());
    }

    protected void onItemSettings() {
        if (this.listener != null) this.listener.onItemSettingsClicked(this.item.getIconName());
    }

    public void setItem(@NonNull final ViewState item) {
        this.item = item;
    }

    protected void showFactoryIcon(ImageView target) {
        target.setVisibility(View.VISIBLE);
        target.setImageBitmap(BitmapUtils.loadAssetBitmap(this.context, "others/notification_factory.png"));
    }

    protected void showOtaIcon(ImageView target) {
        target.setVisibility(View.VISIBLE);
        target.setImageBitmap(BitmapUtils.loadAssetBitmap(this.context, "others/notification_ota.png"));
    }

    public void setListener(final ItemListener listener) {
        this.listener = listener;
    }

    // The drawer takes the full screen width minus the configured drawer dimension.
    protected void showDrawer(final FrameLayout drawerContainer) {
        if (drawerHidden) {
            // Example: a display 1080 pixels wide with a drawer_width of 200 pixels gives 880. The
            // width comes from the system display metrics, not from the row's own measured width.
            final int drawerWidth = Resources.getSystem().getDisplayMetrics().widthPixels - itemView.getContext().getResources().getDimensionPixelSize(R.dimen.drawer_width);
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            drawerContainer.setLayoutParams(params);
            drawerHidden = false;
        }
    }


    protected void enableSwipe() {
        if (getSwipeLayout() != null) getSwipeLayout().setTouchable(true);
    }
}
