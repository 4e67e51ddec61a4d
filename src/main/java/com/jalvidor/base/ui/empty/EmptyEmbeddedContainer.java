package com.jalvidor.base.ui.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * Wraps a screen's content (its children in the layout) and lays a state view over it: loading,
 * no data (with a settable picture and text), or a load error that retries when tapped.
 */
public class EmptyEmbeddedContainer extends FrameLayout {

    public enum EmptyStyle {
        /** The content is shown. */
        EmptyStyle_NORMAL,
        /** A spinner in place of the content. */
        EmptyStyle_LOADING,
        /** A spinner over the content, which stays visible. */
        EmptyStyle_LOADING_WITH_VIEW,
        /** The no-data picture and text in place of the content. */
        EmptyStyle_NODATA,
        /** A load-failed message in place of the content; tapping it retries. */
        EmptyStyle_RETRY
    }

    public interface EmptyListener {
        void onRetry();
    }

    private View stateView;
    private View progressView;
    private ImageView imageView;
    private TextView textView;
    private EmptyListener listener;
    private EmptyStyle type = EmptyStyle.EmptyStyle_NORMAL;
    private int noDataImage;
    private String noDataText;

    public EmptyEmbeddedContainer(Context context) {
        super(context);
    }

    public EmptyEmbeddedContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureStateView();
    }

    private void ensureStateView() {
        if (stateView != null) {
            return;
        }
        stateView = View.inflate(getContext(), R.layout.widget_empty_container, null);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = stateView.findViewById(R.id.widget_empty_progress);
        imageView = (ImageView) stateView.findViewById(R.id.widget_empty_image);
        textView = (TextView) stateView.findViewById(R.id.widget_empty_text);
        stateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == EmptyStyle.EmptyStyle_RETRY && listener != null) {
                    setType(EmptyStyle.EmptyStyle_LOADING);
                    listener.onRetry();
                }
            }
        });
        if (noDataText == null) {
            noDataText = getContext().getString(R.string.widget_empty_no_data);
        }
        setType(type);
    }

    public void setEmptyInterface(EmptyListener listener) {
        this.listener = listener;
    }

    public void setNoDataDefault(String text) {
        noDataText = text;
        if (type == EmptyStyle.EmptyStyle_NODATA) {
            setType(type);
        }
    }

    public void setNoDataDefault(int drawableRes) {
        noDataImage = drawableRes;
        if (type == EmptyStyle.EmptyStyle_NODATA) {
            setType(type);
        }
    }

    /**
     * No-data state for a course search that found nothing for keyword.
     */
    public void setEmptyViewForSearchCourse(String keyword) {
        setNoDataDefault(getContext().getString(R.string.widget_empty_search_course, keyword));
        setType(EmptyStyle.EmptyStyle_NODATA);
    }

    /**
     * No-data state for a course classification that holds no courses.
     */
    public void setEmptyViewForSearchCourseByClassification(String classification) {
        setNoDataDefault(getContext().getString(R.string.widget_empty_search_classification, classification));
        setType(EmptyStyle.EmptyStyle_NODATA);
    }

    public void setType(EmptyStyle style) {
        type = style;
        ensureStateView();
        boolean showContent = style == EmptyStyle.EmptyStyle_NORMAL || style == EmptyStyle.EmptyStyle_LOADING_WITH_VIEW;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != stateView) {
                child.setVisibility(showContent ? VISIBLE : INVISIBLE);
            }
        }
        boolean loading = style == EmptyStyle.EmptyStyle_LOADING || style == EmptyStyle.EmptyStyle_LOADING_WITH_VIEW;
        stateView.setVisibility(style == EmptyStyle.EmptyStyle_NORMAL ? GONE : VISIBLE);
        // Over visible content the state view must let touches through.
        stateView.setClickable(style != EmptyStyle.EmptyStyle_LOADING_WITH_VIEW);
        progressView.setVisibility(loading ? VISIBLE : GONE);
        boolean noData = style == EmptyStyle.EmptyStyle_NODATA;
        imageView.setVisibility(noData && noDataImage != 0 ? VISIBLE : GONE);
        if (noData && noDataImage != 0) {
            imageView.setImageResource(noDataImage);
        }
        textView.setVisibility(noData || style == EmptyStyle.EmptyStyle_RETRY ? VISIBLE : GONE);
        textView.setText(style == EmptyStyle.EmptyStyle_RETRY ? getContext().getString(R.string.widget_empty_retry) : noDataText);
    }
}
