/*
 * Keeps all zoom and pan in one Matrix, which onDraw applies over the normal Fresco drawing. Each
 * touch goes to a GestureDetector, whose double taps reach PhotoDoubleTapListener, and to
 * ScaleDragDetector, which calls back onScale, onScaleEnd, onDrag and onFling. Each matrix change
 * is followed by checkBounds, which uses getDisplayRect (the fitted image rectangle mapped through
 * the matrix) to centre or clamp the image. getDisplayRect is null until updateImageSize has given
 * a size, so before that bounds are not enforced and flings do nothing.
 */
package com.jalvidor.base.common.view.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.OverScroller;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that zooms with pinch and double tap and pans and flings the zoomed image.
 * The image is kept inside the view: it is centred while smaller than the view and cannot be
 * dragged past its edges. Call updateImageSize once the image is known.
 */
public class PhotoDraweeView extends SimpleDraweeView implements ZoomController, ScaleDragListener {

    /**
     * Scales are relative to the fitted image: 1.0 is the unzoomed fit, 3.0 is three times that.
     * ZOOM_DURATION is in milliseconds.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MEDIUM_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;
    private static final long ZOOM_DURATION = 200;

    private final Matrix matrix = new Matrix();
    /**
     * Reused buffer for Matrix.getValues so getScale allocates nothing per call.
     */
    private final float[] values = new float[9];
    private ScaleDragDetector scaleDragDetector;
    private GestureDetector gestureDetector;
    private OverScroller scroller;
    /**
     * Last scroller offset already applied to the matrix; each fling frame translates by the
     * change from it.
     */
    private int flingX;
    private int flingY;

    /**
     * Each gesture handler checks these flags first, so turning one off stops the matching
     * gestures at once.
     */
    private boolean canDrag = true;
    private boolean canScale = true;
    /**
     * Zero until updateImageSize, which keeps getDisplayRect null.
     */
    private int imageWidth;
    private int imageHeight;
    private OnViewTapListener viewTapListener;

    public PhotoDraweeView(Context context) {
        super(context);
        init();
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        scaleDragDetector = new ScaleDragDetector(getContext(), this);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener());
        gestureDetector.setOnDoubleTapListener(new PhotoDoubleTapListener(this));
        scroller = new OverScroller(getContext());
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setCanScale(boolean canScale) {
        this.canScale = canScale;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        viewTapListener = listener;
    }

    /**
     * Sets the size of the loaded image and shows it unzoomed.
     */
    public void updateImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        // Reset drops any zoom and pan, so the new image starts at scale 1, centred.
        matrix.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore limit the matrix to this drawing, so the canvas state is unchanged
        // afterwards.
        int saveCount = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new touch stops a running fling; its frame callback then sees the finished
            // scroller and stops reposting.
            scroller.forceFinished(true);
        }
        gestureDetector.onTouchEvent(event);
        scaleDragDetector.handleTouchEvent(event);
        // Always true, so this view keeps receiving the rest of every gesture.
        return true;
    }

    @Override
    public float getScale() {
        matrix.getValues(values);
        // Scale is the length of the matrix's x basis vector; with no rotation this equals
        // MSCALE_X, so a matrix scaled by 2 gives sqrt(4 + 0) = 2.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    @Override
    public float getMinimumScale() {
        return MIN_SCALE;
    }

    @Override
    public float getMediumScale() {
        return MEDIUM_SCALE;
    }

    @Override
    public float getMaximumScale() {
        return MAX_SCALE;
    }

    @Override
    public void setScale(final float scale, final float focusX, final float focusY, boolean animate) {
        // Targets outside 1 to 3 are ignored, as is every call while scaling is off.
        if (!canScale || scale < MIN_SCALE || scale > MAX_SCALE) {
            return;
        }
        if (!animate) {
            // Dividing by the current scale makes the result exactly the target: from 1.75 to 1
            // the factor is about 0.571.
            matrix.postScale(scale / getScale(), scale / getScale(), focusX, focusY);
            checkBounds();
            return;
        }
        final float startScale = getScale();
        final long startTime = System.currentTimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                // t runs from 0 to 1 over 200 ms; each frame applies only the ratio from the
                // current scale to the interpolated target. From 1 to 3, a frame at 100 ms aims at
                // 2.
                float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
                float target = startScale + t * (scale - startScale);
                float factor = target / getScale();
                matrix.postScale(factor, factor, focusX, focusY);
                checkBounds();
                if (t < 1f) {
                    // Frames repost themselves until t reaches 1, the last frame landing exactly
                    // on the target scale.
                    postOnAnimation(this);
                }
            }
        });
    }

    @Override
    public DraweeView<GenericDraweeHierarchy> getDraweeView() {
        return this;
    }

    /**
     * Where the image is drawn now, in view coordinates; null before the image size is known.
     */
    @Override
    public RectF getDisplayRect() {
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Null while the image size is unknown or the view has no room yet.
        if (imageWidth <= 0 || imageHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        // Unzoomed, the image fits the view and is centred (FIT_CENTER).
        float fit = Math.min(viewWidth / (float) imageWidth, viewHeight / (float) imageHeight);
        // An image of 1000 x 500 in a 500 x 500 view gets fit 0.5, is drawn 500 x 250 and starts
        // 125 px from the top.
        float width = imageWidth * fit;
        float height = imageHeight * fit;
        float left = getPaddingLeft() + (viewWidth - width) / 2;
        float top = getPaddingTop() + (viewHeight - height) / 2;
        RectF rect = new RectF(left, top, left + width, top + height);
        // Mapping through the matrix adds the current zoom and pan to the fitted rectangle.
        matrix.mapRect(rect);
        return rect;
    }

    @Override
    public OnPhotoTapListener getPhotoTapListener() {
        // No screen listens for taps on the photo itself (views are told through OnViewTapListener).
        return null;
    }

    @Override
    public OnViewTapListener getViewTapListener() {
        return viewTapListener;
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        if (!canScale) {
            return;
        }
        float scale = getScale();
        // Shrinking is allowed down to half the minimum and growing up to the maximum. The check
        // uses the scale before the step, so one step can pass a limit: 2.9 times 1.2 gives 3.48.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkBounds();
        }
    }

    @Override
    public void onScaleEnd() {
        // Only a pinch that ends below 1 is animated back to 1 about the image centre.
        if (getScale() < MIN_SCALE) {
            RectF rect = getDisplayRect();
            if (rect != null) {
                setScale(MIN_SCALE, rect.centerX(), rect.centerY(), true);
            }
        }
    }

    @Override
    public void onDrag(float dx, float dy) {
        if (!canDrag) {
            return;
        }
        // Translating first and clamping after means a drag past an edge just stops at the edge.
        matrix.postTranslate(dx, dy);
        checkBounds();
        // While zoomed the image takes the drag; unzoomed, a parent pager may page instead.
        ViewParent parent = getParent();
        if (parent != null) {
            // Above scale 1 the parent may not take the gesture; at scale 1 or less it may.
            parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        final RectF rect = getDisplayRect();
        if (!canDrag || rect == null) {
            return;
        }
        // The scroller works in scroll offsets (the negated image position), so the detector's
        // reversed velocities move the image with the finger.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        flingX = Math.round(-rect.left);
        flingY = Math.round(-rect.top);
        // Example: image 1500 wide starting at -200 in a 1000 view gives start 200 and range 0 to
        // 500. When the image is no wider than the view, min and max equal the start, so that axis
        // does not move.
        int maxX = rect.width() > viewWidth ? Math.round(rect.width() - viewWidth) : flingX;
        int minX = rect.width() > viewWidth ? 0 : flingX;
        int maxY = rect.height() > viewHeight ? Math.round(rect.height() - viewHeight) : flingY;
        int minY = rect.height() > viewHeight ? 0 : flingY;
        scroller.fling(flingX, flingY, Math.round(velocityX), Math.round(velocityY), minX, maxX, minY, maxY);
        postOnAnimation(new Runnable() {
            @Override
            public void run() {
                if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                    return;
                }
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                // The image moves opposite to the scroll offset, so it is translated by the
                // previous offset minus the new one.
                matrix.postTranslate(flingX - x, flingY - y);
                checkBounds();
                flingX = x;
                flingY = y;
                // The fling runs until the scroller finishes or a new touch forces it to finish.
                postOnAnimation(this);
            }
        });
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
     * edges from coming inside the view.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            matrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                    correction(rect.top, rect.bottom, getHeight()));
        }
        // Invalidates even when there is no rectangle, so every matrix change is redrawn.
        invalidate();
    }

    /**
     * Returns the shift for one axis. View 1000 with the image at 100 to 700 gives 200 - 100 =
     * 100, which centres it. A larger image at 50 to 1550 gives -50, and one at -600 to 900 gives
     * 100.
     */
    private static float correction(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
