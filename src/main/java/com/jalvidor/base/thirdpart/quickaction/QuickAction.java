/*
 * Builds a vertical menu of ActionItem rows inside a PopupWindow and places it under an anchor
 * view. Callers add items, may set the animation type, item width and vertical offset, and then
 * call show. show runs prepareWindow and rebuilds the rows from actionItems through
 * populateActions and createActionView. It then measures the inflated popup, picks an x position
 * near the anchor, caps the scroller height to the space below the anchor, chooses an animation
 * style and displays the window.
 */
package com.jalvidor.base.thirdpart.quickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvidor.base.R;

import java.util.ArrayList;

/**
 * QuickAction dialog, shows action list as icon and text.
 * 固定QuickAction高度，添加滚动框判断
 */
public class QuickAction extends CustomPopupWindow {
    // 左弹
    public static final int ANIM_MENU_LEFT = 1;
    // 右弹
    public static final int ANIM_MENU_RIGHT = 2;
    // 居中
    public static final int ANIM_MENU_CENTER = 3;

    // reflect
    public static final int ANIM_MENU_REFLECT = 4;
    /**
     * Root inflated from R.layout.popup; it holds the tracks container that receives the rows and
     * the scroller whose height show may cap.
     */
    private final View popupView;
    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Added to yPos in show; zero leaves the popup directly under the anchor.
     */
    int yOffset = 0;
    /**
     * Fixed row width in pixels when nonzero; zero lets each row match the container width.
     */
    int itemWidth = 0;
    private ViewGroup trackContainer;
    private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
    private ScrollView scrollView;
    /**
     * One of the ANIM_MENU constants, ANIM_MENU_RIGHT by default; any other value leaves the
     * window's animation style unchanged.
     */
    private int animationType;

    public QuickAction(Context context, View anchor) {
        super(anchor);
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupView = inflater.inflate(R.layout.popup, null);

        // Setting the content here satisfies the check in prepareWindow, which show calls later.
        setContentView(popupView);

        trackContainer = (ViewGroup) popupView.findViewById(R.id.tracks);
        scrollView = (ScrollView) popupView.findViewById(R.id.scroller);

        animationType = ANIM_MENU_RIGHT;

    }

    /**
     * Set animation type from using static field in QuickAction class
     */
    public void setAnimationType(int aAnimationType) {
        animationType = aAnimationType;
    }

    /**
     * Items are only collected here; their row views are built on the next show call.
     */
    public void addActionItem(ActionItem aAction) {
        actionItems.add(aAction);
    }

    public void setYOffset(int yoff) {
        yOffset = yoff;
    }

    /**
     * Show popup window. Popup is automatically positioned below the anchor view.
     */
    public void show() {
        prepareWindow();

        int xWidth, xPos, yPos;
        boolean onTop;
        boolean out = false;

        int[] location = new int[2];

        anchorView.getLocationOnScreen(location);

        // Anchor bounds in screen coordinates, e.g. an anchor 120 wide at x 500 gives left 500,
        // right 620 and centerX 560.
        Rect anchorRect =
                new Rect(location[0], location[1], location[0] + anchorView.getWidth(), location[1] + anchorView.getHeight());

        // 调用方法用actionItems初始化scrollView
        populateActions();

        popupView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 测量popupView的大小
        popupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // 取出高度
        int popupHeight = popupView.getMeasuredHeight();

        // 取出宽度
        xWidth = popupView.getMeasuredWidth();

        // on top or bottom
        int screenW = windowManager.getDefaultDisplay().getWidth();
        int screenH = windowManager.getDefaultDisplay().getHeight();

        // Example on a 720-wide screen: a 300-wide popup at anchor left 500 would end at 800, so
        // xPos becomes 500 - (300 - 120) = 320 and the popup's right edge meets the anchor's right
        // edge at 620. An anchor wider than the popup centers it; otherwise the left edges align.
        if (anchorRect.left + xWidth > screenW) {
            xPos = anchorRect.left - (xWidth - anchorView.getWidth());
        } else if (anchorView.getWidth() > xWidth) {
            xPos = anchorRect.centerX() - (xWidth / 2);
        } else {
            xPos = anchorRect.left;
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenH - anchorRect.bottom;

        // True when more space lies above the anchor than below it; it is used only to choose the
        // animation style.
        onTop = (dyTop > dyBottom) ? true : false;

        // Both outcomes give anchorRect.bottom, so the popup starts below the anchor before
        // yOffset is added.
        yPos = (onTop) ? anchorRect.bottom : anchorRect.bottom;

        // Only the space below is compared, e.g. a 600-high popup with the anchor bottom at 1000
        // on a 1280 screen gives dyBottom 280, so the scroller is cut to 280 and its content
        // scrolls.
        if (popupHeight > dyBottom) {
            out = true;
        }

        // 高度超出屏幕范围
        if (out) {
            // 重新设置高度
            scrollView.getLayoutParams().height = dyBottom;

        }

        applyAnimation(screenW, anchorRect.centerX(), onTop);

        if (yOffset != 0) {
            yPos += yOffset;
        }

        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public void setScrollBackground(int resId) {
        scrollView.setBackgroundResource(resId);
    }

    /**
     * Apply animation
     *
     * @param width   Width of screen
     * @param center  center of achoredview's location
     * @param onTop   whether appeared on top
     */
    private void applyAnimation(int width, int center, boolean onTop) {

        // Each constant maps to a pop-up style when onTop is true and to a pop-down style
        // otherwise.
        switch (animationType) {
            case ANIM_MENU_LEFT:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left
                        : R.style.Animations_PopDownMenu_Left);
                break;

            case ANIM_MENU_RIGHT:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right
                        : R.style.Animations_PopDownMenu_Right);
                break;

            case ANIM_MENU_CENTER:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center
                        : R.style.Animations_PopDownMenu_Center);
                break;

            case ANIM_MENU_REFLECT:
                popupWindow.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Reflect
                        : R.style.Animations_PopDownMenu_Reflect);
                break;

            default:
                break;
        }

    }

    /**
     * Populate actions
     */
    private void populateActions() {
        int i = 0;
        int len = actionItems.size();

        // params gives full-width rows; params2 is replaced by a fixed itemWidth when one is set.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams params2;
        if (itemWidth != 0) {
            params2 = new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params2 = params;
        }

        // Clearing first keeps repeated show calls from stacking duplicate rows.
        trackContainer.removeAllViews();

        for (i = 0; i < len; i++) {
            ActionItem actionItem = actionItems.get(i);

            String title = actionItem.getTitle();
            Drawable icon = actionItem.getIcon();
            Drawable bgColor = actionItem.getBackground();
            View.OnClickListener listener = actionItem.getClickListener();
            int color = actionItem.getTextColor();

            // The last flag hides the divider under the final row only.
            View container = createActionView(title, icon, bgColor, color, listener, i == len - 1);

            container.setFocusable(true);
            container.setClickable(true);

            trackContainer.addView(container, params2);
        }

    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    /**
     * Builds one action row; the divider line is hidden for the last row.
     */
    private View createActionView(String text, Drawable drawable, Drawable bgColor, Integer color, View.OnClickListener listener,
                                  boolean hideLine) {
        LinearLayout container = (LinearLayout) inflater.inflate(R.layout.action_item, null);

        ImageView mActionLine = (ImageView) container.findViewById(R.id.action_line);
        TextView textview = (TextView) container.findViewById(R.id.title);
        ImageView imageView = (ImageView) container.findViewById(R.id.icon);

        if (hideLine) {
            mActionLine.setVisibility(View.GONE);
        } else {
            mActionLine.setVisibility(View.VISIBLE);
        }

        // Null drawables, titles and listeners leave the inflated layout's defaults in place,
        // except that the icon is hidden when absent.
        if (bgColor != null) {
            container.setBackgroundDrawable(bgColor);
        }

        if (drawable != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundDrawable(drawable);

        } else {
            imageView.setVisibility(View.GONE);
        }

        // -1 means no text color, which leaves the layout's color unchanged.
        if (color != -1) {
            textview.setTextColor(color);
        }

        if (text != null) {
            textview.setText(text);
        }

        if (listener != null) {
            container.setOnClickListener(listener);
        }

        return container;
    }

}
