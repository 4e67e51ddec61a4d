/*
 * Rebuilds one SimpleDraweeView child per URL in setResourceList, keeping the first nine, and lays
 * them out in a grid. onMeasure and onLayout compute the cell size through cellSize and use the
 * same column rule (two columns for four images, three otherwise), so changing one of them means
 * changing both. Thumbnails load a size-suffixed URL from FrescoHelper, while the gallery opened
 * by a tap gets the URLs as given.
 */
package com.jalvidor.base.common.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.thirdpart.dialog.GalleryDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows up to nine image thumbnails in a grid of three columns (a single image is shown larger).
 * Tapping a thumbnail opens the images full screen in a GalleryDialog.
 */
public class NineGridlayout extends ViewGroup {

    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    /**
     * Four dp converted to pixels once at construction; at a density of 3 this is 12 px.
     */
    private final int gap;
    /**
     * Index i here matches child i, which is how a tapped thumbnail finds its place in the
     * gallery.
     */
    private final List<String> urls = new ArrayList<String>();

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    public void setResourceList(List<String> resourceList) {
        urls.clear();
        if (resourceList != null) {
            // A list of twelve keeps its first nine; addAll copies the subList view into urls.
            urls.addAll(resourceList.subList(0, Math.min(MAX_COUNT, resourceList.size())));
        }
        removeAllViews();
        for (int i = 0; i < urls.size(); i++) {
            // Final copy of the loop index for the click listener, which opens the gallery at this
            // image.
            final int index = i;
            SimpleDraweeView imageView = new SimpleDraweeView(getContext());
            imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            imageView.getHierarchy().setPlaceholderImage(R.drawable.empty_photo);
            imageView.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(urls.get(i))));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGallery(index);
                }
            });
            addView(imageView);
        }
        requestLayout();
    }

    private void showGallery(int index) {
        List<Uri> uris = new ArrayList<Uri>();
        for (String url : urls) {
            // The gallery is built from the stored URLs without the size suffix the thumbnails
            // use.
            uris.add(Uri.parse(url));
        }
        GalleryDialog dialog = new GalleryDialog(getContext());
        dialog.setSaveMode(true);
        dialog.showGallery(uris.get(index), uris, null);
    }

    private int cellSize(int width) {
        if (getChildCount() == 1) {
            // A single image takes two thirds of the width and ignores the gap; a width of 900
            // gives 600.
            return (width * 2) / COLUMNS;
        }
        // Three cells and two gaps share the width; width 900 with gap 12 gives (900 - 24) / 3 =
        // 292.
        return (width - gap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content width excludes padding, the same width onLayout computes from its bounds.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        if (count == 0) {
            // With no images the view takes no height.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
            return;
        }
        int cell = cellSize(width);
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        int columns = count == 4 ? 2 : COLUMNS;
        // Rows are rounded up: five images in three columns give 2 rows, so height is 2 * 292 + 12
        // plus vertical padding.
        int rows = (count + columns - 1) / columns;
        int height = rows * cell + (rows - 1) * gap + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        // Four images sit in two rows of two, as people expect for a square set.
        int columns = count == 4 ? 2 : COLUMNS;
        for (int i = 0; i < count; i++) {
            // With four images only two columns are used, so the cells fill two thirds of the
            // width and the third column stays empty.
            int left = getPaddingLeft() + (i % columns) * (cell + gap);
            int top = getPaddingTop() + (i / columns) * (cell + gap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }
}
