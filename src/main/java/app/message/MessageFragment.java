/*
 * Shows a message screen with main text, a description and an image, taken from the arguments
 * Bundle that newInstance builds. onCreateView inflates the layout, looks up the three views, and
 * only then binds the arguments, because binding writes into those views.
 */
package app.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.dradetia.seed.R;

public class MessageFragment extends Fragment {

    private TextView mainText;
    private TextView descText;
    private ImageView imageView;

    public static MessageFragment newInstance(String text, String desc, Integer imageResId) {
        MessageFragment fragment = new MessageFragment();

        Bundle args = new Bundle();

        // Null values are left out of the bundle, so bindArguments keeps the layout's own text or
        // image for them.
        if (text != null) {
            args.putString("main.msg", text);
        }

        if (desc != null) {
            args.putString("desc.msg", desc);
        }

        if (imageResId != null) {
            args.putInt("main.image.id", imageResId);
        }

        fragment.setArguments(args);
        return fragment;
    }

    private void bindArguments() {
        // Relies on the arguments bundle, which newInstance always sets.
        if (getArguments().getString("main.msg") != null) {
            mainText.setText(getArguments().getString("main.msg"));
        }

        if (getArguments().getString("desc.msg") != null) {
            descText.setText(getArguments().getString("desc.msg"));
        }

        // getInt returns 0 for a missing key, so 0 means no image and the layout's image is kept.
        if (getArguments().getInt("main.image.id") != 0) {
            imageView.setImageResource(getArguments().getInt("main.image.id"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = (ViewGroup) inflater.inflate(R.layout.app_compose_message_layout, container, false);

        mainText = inflatedView.findViewById(R.id.appComMainText);
        descText = inflatedView.findViewById(R.id.appComDescText);
        imageView = inflatedView.findViewById(R.id.iconImage);

        bindArguments();
        return inflatedView;
    }
}
