/*
 * Binds each IconInfo to a grid cell, reusing the recycled view when one is given, and picks the
 * cell's background by comparing the icon's label with the label passed in at construction. A tap
 * on a cell hands that icon's label to the listener. The adapter never updates selectedLabel
 * itself, so a new selection shows only in an adapter built with the new label.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.util.List;

import device.IconInfo;
import io.dradetia.seed.DeviceSettingsActivity;
import io.dradetia.seed.R;

/**
 * Icon grid of the device settings dialog: one cell per icon, the selected one marked by its
 * background, and a tap reports the icon's label to the listener.
 */
public class IconAdapter extends ArrayAdapter<IconInfo> {
    private final int layoutRes;
    private final DeviceSettingsActivity.IconSelectionListener listener;
    private final String selectedLabel;

    public IconAdapter(Context context, int layoutRes, List<IconInfo> icons,
                       DeviceSettingsActivity.IconSelectionListener listener, String selectedLabel) {
        super(context, layoutRes, icons);
        this.layoutRes = layoutRes;
        this.listener = listener;
        this.selectedLabel = selectedLabel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        final IconInfo icon = getItem(position);
        ImageView image = view.findViewById(R.id.icon_image);
        image.setImageBitmap(icon.getBitmap());
        // Icon labels must be non-null, since equals is called on them; a null selectedLabel
        // simply marks no cell.
        boolean selected = icon.getLabel().equals(selectedLabel);
        view.setBackgroundColor(ContextCompat.getColor(getContext(),
                selected ? R.color.icon_selected_background : R.color.icon_background));
        view.setOnClickListener(v -> listener.onIconSelected(icon.getLabel()));
        return view;
    }
}
