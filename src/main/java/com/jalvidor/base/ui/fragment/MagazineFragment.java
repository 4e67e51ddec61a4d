/*
 * Shows one magazine's cover as a clickable image and reports clicks to the hosting activity. The
 * magazine is stored as a parcelable argument by newInstance and read back in onCreate. Its cover
 * is loaded in onActivityCreated, with a size-suffixed variant of the URL as the low-resolution
 * placeholder. The host activity must implement OnMagazineClickListener or onAttach throws; the
 * listener is dropped in onDetach, and clicks after that are ignored.
 */
package com.jalvidor.base.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.ui.entity.MagazineEn;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

public class MagazineFragment extends Fragment {

    SimpleDraweeView coverImage;

    MagazineEn magazine;

    private OnMagazineClickListener listener;

    /**
     * Use this factory rather than the constructor so the magazine is kept in the arguments bundle
     * and restored when the fragment is re-created.
     */
    public static MagazineFragment newInstance(MagazineEn magazine) {
        MagazineFragment fragment = new MagazineFragment();
        Bundle args = new Bundle();
        args.putParcelable("param1", magazine);
        fragment.setArguments(args);
        return fragment;
    }

    public MagazineFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            magazine = args.getParcelable("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.magazine_fragment, container, false);
        initViews(root);
        return root;
    }

    void initViews(View root) {

        coverImage = (SimpleDraweeView) root.findViewById(R.id.magazinefg_image);
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null between onDetach and the next onAttach.
                if (listener != null) {
                    listener.onMagazineClick(magazine);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        String url = magazine.getCover();
        // A null cover becomes an empty string so both image requests are built from a string.
        if (TextUtils.isEmpty(url)) {
            url = "";
        }

        // The low-resolution request shows until the full image at the plain URL arrives; the old
        // controller is handed over so the drawee can reuse it.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(ImageRequest.fromUri(FrescoHelper.appendSizeSuffix(url)))
                .setImageRequest(ImageRequest.fromUri(url))
                .setTapToRetryEnabled(false)
                .setOldController(coverImage.getController())
                .setAutoPlayAnimations(true)
                .build();
        coverImage.setController(controller);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // This cast is the only check that the host can receive clicks; a mismatch is rethrown
            // with the activity's string form in the message.
            this.listener = (OnMagazineClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface OnMagazineClickListener {
        public void onMagazineClick(MagazineEn magazine);
    }
}
