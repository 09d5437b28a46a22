/*
 * Builds one viewer page from its arguments Bundle: asset path, title, caption and caption
 * visibility. onCreateView fills the title and caption, applies the visibility, and binds the
 * photo through CaptionManager. The photo view is tagged with its path, so a late load lands only
 * on a page that still wants it. Visibility lives in the arguments rather than a field, so a
 * change from setCaptionVisible survives the fragment being saved and rebuilt, as PhotoViewerTest
 * checks across a recreation.
 */
package com.mivorio.dev230101.app307810;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the photo, its title and, while visible, its caption. A long press on
 * the photo opens the viewer's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    /**
     * These are the keys of the arguments Bundle, which is saved and restored along with the
     * fragment.
     */
    private static final String ASSET_PATH = "assetPath";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    /**
     * Handed in by newInstance but lost when the system rebuilds the fragment, which is why
     * onCreateView falls back to getInstance.
     */
    private CaptionManager captionManager;
    /**
     * Held only between onCreateView and onDestroyView, so showCaption does nothing while no view
     * exists.
     */
    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionVisible, CaptionManager captionManager) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ASSET_PATH, assetPath);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionVisible);
        fragment.setArguments(args);
        fragment.captionManager = captionManager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        Bundle args = getArguments();
        String assetPath = args.getString(ASSET_PATH);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        captionView = view.findViewById(R.id.caption);
        captionView.setText(args.getString(CAPTION));
        // Applies the stored visibility, so a page rebuilt after a toggle comes back with the
        // caption as it was.
        showCaption();

        ImageView photo = view.findViewById(R.id.photo);
        // A page that the pager restored after a recreation gets the app's one loader
        if (captionManager == null) {
            captionManager = CaptionManager.getInstance(inflater.getContext());
        }
        // The tag has to be set before the load starts, because ImageLoadCallback sets the
        // drawable only while the tag still names this path.
        photo.setTag(assetPath);
        BitmapDrawable drawable = captionManager.loadDrawable(assetPath, new ImageLoadCallback(photo, assetPath));
        // A cached drawable is set directly and the tag cleared, which is the same end state the
        // callback leaves.
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The caption view is dropped together with the view, so the fragment holds no dead view
        // until the next onCreateView.
        captionView = null;
    }

    /**
     * Shows or hides the caption. The state is kept in the arguments, so a page that is saved and
     * restored keeps it. toggledByUser tells that the user toggled it on this page; it changes at
     * once either way.
     */
    public void setCaptionVisible(boolean visible, boolean toggledByUser) {
        // The value is written to the arguments first, so a later onCreateView uses it even when
        // no view exists now.
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        showCaption();
    }

    private void showCaption() {
        if (captionView != null) {
            // GONE rather than INVISIBLE, so a hidden caption takes no space.
            captionView.setVisibility(getArguments().getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);
        }
    }
}
