package app.ads.rewarded;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.jalnenex.app.R;
import com.jalnenex.app.model.streaming.StreamData;

import java.lang.ref.WeakReference;

/** Bottom sheet for one post (its bundle in the arguments): the save button shows whether it is saved. */
public abstract class BaseFragment extends BottomSheetDialogFragment {
    public Bundle postBundle;
    public View actionButton;
    public ImageView favoriteIcon;
    public TextView ratingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        postBundle = requireArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_save_post, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionButton = view.findViewById(R.id.actionButton);
        favoriteIcon = view.findViewById(R.id.favoriteIcon);
    }

    /** Shows on the save button whether the post is saved: filled or outline heart, tinted white. */
    public final void showSaved(boolean saved) {
        Drawable icon = AppCompatResources.getDrawable(requireContext(), saved ? R.drawable.ic_favorite_24dp : R.drawable.ic_favorite_outline_24dp);
        if (icon == null || favoriteIcon == null) return;
        DrawableCompat.setTint(icon, ContextCompat.getColor(requireContext(), android.R.color.white));
        favoriteIcon.setImageDrawable(icon);
    }

    /** The post's stream data, or null when it is missing or does not parse. */
    public final StreamData getStreamData() {
        try {
            return new Gson().fromJson(postBundle.getString("stream_data"), StreamData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Holds the sheet weakly for a background lookup that shows its rating. */
    public static final class Holder {
        public final WeakReference<BaseFragment> fragmentRef;

        public Holder(BaseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }
}
