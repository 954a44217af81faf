/*
 * Holds the current list of device view states and maps each state's class to a row type and a
 * matching view holder. Binding a row hands the holder the state and the shared ItemListener, and
 * ties any swipe layout to the helper under the state's icon name. setItems is the only way the
 * list changes: it copies the new list, diffs old against new with DeviceDiffCallback and
 * dispatches only the resulting changes.
 */
package adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import app.contract.ItemListener;
import app.navigation.DeviceDiffCallback;
import app.viewstate.BulbRgbViewState;
import app.viewstate.KettleViewState;
import app.viewstate.LightViewState;
import app.viewstate.MultiChannelViewState;
import app.viewstate.PlugViewState;
import app.viewstate.ShadeViewState;
import app.viewstate.ViewState;

import io.dradetia.seed.ui.viewholder.BulbRGBViewHolder;
import io.dradetia.seed.ui.viewholder.ControlViewHolder;
import io.dradetia.seed.ui.viewholder.KettleViewHolder;
import io.dradetia.seed.ui.viewholder.LightViewHolder;
import io.dradetia.seed.ui.viewholder.PlugViewHolder;
import io.dradetia.seed.ui.viewholder.PowerViewHolder;
import io.dradetia.seed.ui.viewholder.ShadeViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The main list: one row per device view state, one view holder type per state type. Every row
 * reports to the listener (the presenter); swipe drawers keep their open state per device address.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<ControlViewHolder> {

    /**
     * getItemViewType and onCreateViewHolder must agree on these codes; any code the switch does
     * not match builds a shade holder.
     */
    private static final int TYPE_PLUG = 0;
    private static final int TYPE_POWER = 1;
    private static final int TYPE_LIGHT = 2;
    private static final int TYPE_KETTLE = 3;
    private static final int TYPE_BULB_RGB = 4;
    private static final int TYPE_SHADE = 5;

    private final ItemListener listener;
    private final ViewBinderHelper swipeStates = new ViewBinderHelper();
    /**
     * Every element must be a ViewState, because onBindViewHolder casts it, and one of the six
     * classes tested in getItemViewType, which throws otherwise.
     */
    private List<?> items = new ArrayList<>();

    public NotificationListAdapter(ItemListener listener) {
        this.listener = listener;
    }

    /** Takes a copy of the view states and dispatches the differences to the list. */
    public void setItems(List<?> newItems) {
        // The copy keeps later changes to the caller's list out of the adapter, and items is
        // replaced before dispatch so the notify calls see the new size and contents.
        List<?> copy = new ArrayList<>(newItems);
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DeviceDiffCallback(items, copy));
        items = copy;
        diff.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemViewType(int position) {
        Object state = items.get(position);
        // The first matching instanceof wins, so the order only matters for a state that is an
        // instance of more than one tested class.
        if (state instanceof PlugViewState) return TYPE_PLUG;
        if (state instanceof MultiChannelViewState) return TYPE_POWER;
        if (state instanceof LightViewState) return TYPE_LIGHT;
        if (state instanceof KettleViewState) return TYPE_KETTLE;
        if (state instanceof BulbRgbViewState) return TYPE_BULB_RGB;
        if (state instanceof ShadeViewState) return TYPE_SHADE;
        throw new IllegalArgumentException("No row type for " + state);
    }

    @NonNull
    @Override
    public ControlViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_PLUG: return PlugViewHolder.create(parent);
            case TYPE_POWER: return PowerViewHolder.create(parent);
            case TYPE_LIGHT: return LightViewHolder.create(parent);
            case TYPE_KETTLE: return KettleViewHolder.create(parent);
            case TYPE_BULB_RGB: return BulbRGBViewHolder.create(parent);
            default: return ShadeViewHolder.create(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ControlViewHolder holder, int position) {
        ViewState state = (ViewState) items.get(position);
        if (holder.getSwipeLayout() != null) {
            // Binding by key lets the helper restore a row's open or closed drawer after its view
            // is recycled for another row.
            swipeStates.bind(holder.getSwipeLayout(), state.getIconName());
        }
        holder.setListener(listener);
        holder.bind(state);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
