/*
 * Displays one magazine page image in a PhotoDraweeView that stays locked against dragging and
 * zooming until Fresco delivers the final image. At that point both gestures are unlocked and the
 * view is sized to the image's pixel dimensions. The URL comes from the arguments bundle set by
 * newInstance. Taps are forwarded to the MagazineReadListener held in the inherited mDelegate
 * field, so the host must provide that delegate. A rotating loading drawable shows during the
 * download and an empty-photo drawable on failure.
 */
package com.jalvidor.base.ui.fragment;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.photodraweeview.PhotoDraweeView;
import com.jalvidor.base.common.view.photodraweeview.OnViewTapListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;

public class MagazineReadFragment extends BaseFragment<MagazineReadFragment.MagazineReadListener> {

    String imageUrl;

    /**
     * Stores the page URL in the arguments so it is restored when the fragment is re-created.
     */
    public static MagazineReadFragment newInstance(String imageUrl) {
        MagazineReadFragment fragment = new MagazineReadFragment();
        Bundle args = new Bundle();
        args.putString("param1", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public MagazineReadFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (getArguments() != null) {
            imageUrl = args.getString("param1");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.magazine_read_fg, container, false);
        initViews(root);
        return root;
    }

    void initViews(View view) {
        final PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.mgreaditem_image);
        // Locked until onFinalImageSet receives real image info, so gestures cannot act on the
        // progress or failure drawable.
        photoView.setCanDrag(false);
        photoView.setCanScale(false);
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                mDelegate.onPhotoTap();
            }
        });

        String url = imageUrl;
        // A null or empty URL becomes an empty URI instead of reaching Uri.parse as null.
        Uri uri = Uri.parse(TextUtils.isEmpty(url) ? "" : url);
        AutoRotateDrawable progressDrawable;
        Drawable loadDrawable = mActivity.getResources().getDrawable(R.drawable.loading);
        // Without the loading drawable, no progress image is set.
        if (loadDrawable != null) {
            // 500 is the rotation interval argument of AutoRotateDrawable.
            progressDrawable = new AutoRotateDrawable(loadDrawable, 500);
        } else {
            progressDrawable = null;
        }
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(mActivity.getResources());
        GenericDraweeHierarchy hierarchy = builder
                .setProgressBarImage(progressDrawable)
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setFailureImage(mActivity.getResources().getDrawable(R.drawable.empty_photo), ScalingUtils.ScaleType.FIT_CENTER)
                .build();

        photoView.setHierarchy(hierarchy);
        // The low-resolution request uses the size-suffixed form of the same URI and shows until
        // the full request completes; passing the old controller lets the view switch requests in
        // place.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco
                .newDraweeControllerBuilder()
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                        // The listener is untyped, so the object is cast to ImageInfo; a null info
                        // leaves dragging and scaling locked.
                        ImageInfo imageInfo1 = (ImageInfo) imageInfo;
                        super.onFinalImageSet(id, imageInfo1, anim);
                        // the image is loaded: enable zooming and fit it to its real size
                        if (imageInfo1 != null) {
                            photoView.setCanDrag(true);
                            photoView.setCanScale(true);
                            photoView.updateImageSize(imageInfo1.getWidth(), imageInfo1.getHeight());
                        }
                    }
                })
                .setLowResImageRequest(ImageRequest.fromUri(FrescoHelper.appendSizeSuffix(uri.toString())))
                .setImageRequest(ImageRequest.fromUri(uri))
                .setTapToRetryEnabled(false)
                .setOldController(photoView.getController())
                .setAutoPlayAnimations(true);

        AbstractDraweeController controller = controllerBuilder
                .build();
        photoView.setController(controller);

    }

    public interface MagazineReadListener {
        public void onPhotoTap();
    }
}
