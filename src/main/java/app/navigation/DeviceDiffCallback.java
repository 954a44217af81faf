package app.navigation;

import app.viewstate.ViewState;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Keeps both lists as given. Elements are cast to ViewState, so any other element type throws
 * ClassCastException.
 */
public class DeviceDiffCallback extends DiffUtil.Callback {

    public static final String SAME_NEED_REFRESH = "SAME_NEED_REFRESH";

    List oldList;

    List newList;

    public DeviceDiffCallback(List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    // Same contents when both view states are equal.
    @Override
    public boolean areContentsTheSame(int i, int i1) {
        ViewState oldItem = (ViewState) oldList.get(i);
        Object newItem = newList.get(i1);
        return oldItem.equals(newItem);
    }

    // Same item when the icon names match.
    @Override
    public boolean areItemsTheSame(int i, int i1) {
        ViewState oldItem = (ViewState) oldList.get(i);
        ViewState newItem = (ViewState) newList.get(i1);
        // Only icon names count here; other fields are compared by areContentsTheSame.
        return oldItem.getIconName().equals(newItem.getIconName());
    }

    // Change payload asking the adapter to refresh the item.
    @Override
    public Object getChangePayload(int i, int i1) {
        // The same payload is returned for every position pair.
        return SAME_NEED_REFRESH;
    }

    // Size of the new list.
    @Override
    public int getNewListSize() {
        return newList.size();
    }

    // Size of the old list.
    @Override
    public int getOldListSize() {
        return oldList.size();
    }
}
