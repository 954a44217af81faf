/*
 * Connects PlugViewHolder's five view fields to its row's views and clears them. Each lookup finds
 * a required view by id under source and casts it. unbind nulls the fields and throws if called
 * again.
 */
package io.dradetia.seed.ui.viewholder;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import io.dradetia.seed.R;

public class PlugViewHolder_ViewBinding implements Unbinder
{
    /**
     * Becomes null after unbind, which marks the bindings as cleared.
     */
    private PlugViewHolder target;

    public PlugViewHolder_ViewBinding(PlugViewHolder target, View source)
    {
        this.target = target;

        // Throws if the id is missing under source or the view is of another class.
        target.mName = Utils.findRequiredViewAsType(source, R.id.plug_name, "field 'mName'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.plug_image, "field 'mImage'", ImageView.class);
        target.mNotificationImage = Utils.findRequiredViewAsType(source, R.id.plug_notification, "field 'mNotificationImage'", ImageView.class);
        target.mNameContainer = Utils.findRequiredViewAsType(source, R.id.plug_name_container, "field 'mNameContainer'", LinearLayout.class);
        target.mDescription = Utils.findRequiredViewAsType(source, R.id.plug_description, "field 'mDescription'", TextView.class);
    }

    @Override
    public void unbind()
    {
        PlugViewHolder target = this.target;
        // A repeat unbind throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Releases each view reference set in the constructor.
        target.mName = null;
        target.mImage = null;
        target.mNotificationImage = null;
        target.mNameContainer = null;
        target.mDescription = null;
    }
}
