package io.dradetia.seed.ui.viewholder;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

public class PlugViewHolder_ViewBinding implements Unbinder
{
    private PlugViewHolder target;

    public PlugViewHolder_ViewBinding(PlugViewHolder target, View source)
    {
        this.target = target;

        target.mName = Utils.findRequiredViewAsType(source, 2131296520, "field 'mName'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, 2131296518, "field 'mImage'", ImageView.class);
        target.mNotificationImage = Utils.findRequiredViewAsType(source, 2131296522, "field 'mNotificationImage'", ImageView.class);
        target.mNameContainer = Utils.findRequiredViewAsType(source, 2131296521, "field 'mNameContainer'", LinearLayout.class);
        target.mDescription = Utils.findRequiredViewAsType(source, 2131296517, "field 'mDescription'", TextView.class);
    }

    /**
     * Clears the holder's view references. This may run only once; a second call throws
     * IllegalStateException.
     */
    @Override
    public void unbind()
    {
        PlugViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mName = null;
        target.mImage = null;
        target.mNotificationImage = null;
        target.mNameContainer = null;
        target.mDescription = null;
    }
}
