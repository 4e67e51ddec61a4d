/*
 * Provides the chat and question input bar: a text box, a send button, a toggle for the listen-in
 * area and a paged emoji panel. Sending and choosing the target go through ChatInputDelegate. The
 * emoji grids call back into selectAvatar, which inserts the chosen emoji at the cursor.
 * initExpression builds the pager once, and onPageSelected keeps the row of page dots in step with
 * the current page.
 */
package com.jalvidor.base.ui.fragment.live;

import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvidor.base.R;
import com.jalvidor.lib.util.ToastUtil;
import com.gensee.adapter.ChatViewPageAdapter;
import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.chat.gif.SpanResource;
import com.gensee.holder.chat.ExpressionResource;
import com.gensee.view.ChatEditText;
import com.gensee.view.ChatExpressionAdapter;

import java.util.ArrayList;

/**
 * 问题输入
 */
public class LiveInputSendFragment extends LiveBaseFragment<LiveInputSendFragment.ChatInputDelegate>
                                    implements ViewPager.OnPageChangeListener, View.OnClickListener, SelectAvatarInterface {

    //页数
    private int pageCount;
    //分页LinearLayout
    private LinearLayout expressionImageLayout;
    //输入编辑框
    private ChatEditText editInput;
    // 表情面板
    private LinearLayout expressionLayout;
    //表情按钮
    private View expressionButton;
    // 表情View
    private ViewPager expressionPager;
    // 旁听区按钮
    private View lookTalkingView;

    /**
     * Number of emojis in each grid page. It is used both to work out the page count and to offset
     * each page into the emoji list.
     */
    private static final int EXPRESS_GRIDVIEW_COUNT = 18;

    /**
     * Implemented by the host. getChatType supplies the target id used when switching targets and
     * when sending, and isLookTalking drives the selected state of the listen-in button.
     */
    public static interface ChatInputDelegate {
        boolean isLookTalking();
        int getChatType();
        void switchChatTarget(int targetId);
        void sendChatMessage(int targetId, String content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_input_send;
    }

    @Override
    public void initView(View view) {
        editInput = (ChatEditText)view.findViewById(R.id.editinput);
        expressionButton = view.findViewById(R.id.expressionbuttton);
        expressionButton.setOnClickListener(this);
        lookTalkingView = view.findViewById(R.id.looktaking_tv);
        lookTalkingView.setOnClickListener(this);
        view.findViewById(R.id.sendbutton).setOnClickListener(this);

        //初始化表情
        initExpression(view);
    }

    public void setExpressionButtonVisible(boolean show) {
        // The listen-in button state is refreshed on every call, whether or not the emoji button
        // is shown.
        setLookTalkingSelected(mDelegate.isLookTalking());
        if (expressionButton != null) {
            if (show) {
                if (expressionButton.getVisibility() == View.GONE) {
                    expressionButton.setVisibility(View.VISIBLE);
                }
            } else {
                if (expressionButton.getVisibility() == View.VISIBLE) {
                    expressionButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.expressionbuttton://表情
                toggleExpression();
                break;
            case R.id.looktaking_tv:
                // The delegate switches target first, then the button reads back the new state, so
                // the order of these two lines matters.
                mDelegate.switchChatTarget(mDelegate.getChatType());
                setLookTalkingSelected(mDelegate.isLookTalking());
                break;
            case R.id.sendbutton: {
                String content = editInput.getText().toString();
                // Empty input shows a toast and returns without closing the emoji panel or sending
                // anything.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(getActivity(), R.string.input_content);
                    return;
                }

                // The emoji panel is closed before sending, and the text box is cleared only after
                // the delegate has taken the content.
                expressionLayout.setVisibility(View.GONE);
                mDelegate.sendChatMessage(mDelegate.getChatType(), content);
                editInput.setText("");
                break;
            }
            default:
                break;
        }
    }

    private void setLookTalkingSelected(boolean isSelected) {
        if (lookTalkingView != null) {
            lookTalkingView.setSelected(isSelected);
        }
    }

    private void toggleExpression() {
        if (expressionLayout.getVisibility() == View.VISIBLE) {
            expressionLayout.setVisibility(View.GONE);
        } else {
            expressionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化表情
     */
    private void initExpression(View view) {

        // The expression resources are initialised before the emoji map is read below.
        ExpressionResource.initExpressionResource(mActivity);
        //all表情
        expressionLayout = (LinearLayout)view.findViewById(R.id.viewpageexpressionlinear);
        expressionImageLayout = (LinearLayout)view.findViewById(R.id.chatexpressaddimg);
        //得到总共的表情个数
        int length = SpanResource.getBrowMap(mActivity).keySet().toArray().length;
        //获得分页的总页数
        pageCount = length % EXPRESS_GRIDVIEW_COUNT == 0
                ? length / EXPRESS_GRIDVIEW_COUNT
                : length / EXPRESS_GRIDVIEW_COUNT + 1;
        //PagerAdapter的list
        ArrayList<View> views = new ArrayList<View>();
        //给PagerAdapter填充分页view
        for (int i = 0; i < pageCount * 2; i++) {
            // The pager gets pageCount*2 pages, so every emoji page appears twice. With 40 emojis,
            // 40 % 18 is 4, so pageCount is 2 + 1 = 3 and the pager holds 6 pages.
            View item_grid = LayoutInflater.from(mActivity).inflate(
                    R.layout.chat_gridview_expression_layout, null);
            //填充分页imageview
            if (i < pageCount) {
                // Only the first pageCount passes add a dot, one per real page. The first dot
                // starts as the focused one.
                ImageView imageView = new ImageView(mActivity);
                if (i == 0) {
                    imageView.setBackgroundResource(R.drawable.chat_viewpage_fource);
                } else {
                    imageView.setBackgroundResource(R.drawable.chat_viewpage_unfource);
                }

                FrameLayout.LayoutParams imageLayout = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                imageLayout.setMargins(0, 10, 10, 10);
                imageView.setLayoutParams(imageLayout);
                expressionImageLayout.addView(imageView);
            }

            GridView gridview = (GridView)item_grid.findViewById(R.id.allexpressionGrid);
            //表情每一页18个
            int itempageCount = i % pageCount;
            // The second copy of the pages reuses the first copy's offsets. With pageCount 3, i =
            // 4 gives page 1, which starts at emoji 18 and shows 18 emojis.
            ChatExpressionAdapter expressionAdapter = new ChatExpressionAdapter(mActivity,
                                                                    this, itempageCount * EXPRESS_GRIDVIEW_COUNT,
                                                                    EXPRESS_GRIDVIEW_COUNT);
            gridview.setAdapter(expressionAdapter);

            views.add(item_grid);
        }

        //给PagerAdapter填充Adapter
        ChatViewPageAdapter expressionPagerAdapter = new ChatViewPageAdapter(views);
        //给ViewPager设置Adapter
        expressionPager = (ViewPager)view.findViewById(R.id.viewpager);
        expressionPager.setAdapter(expressionPagerAdapter);
        // The starting index is a multiple of views.size(), which is 2*pageCount. So position %
        // pageCount is 0 there, matching the dot that starts focused.
        expressionPager.setCurrentItem(views.size() * 100);
        expressionPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    //页码发生改变的时候，改变分页
    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < expressionImageLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView)expressionImageLayout.getChildAt(i);
            // Any pager position maps to its dot by position % pageCount. With 3 pages, position
            // 604 selects dot 1.
            if (i == position % pageCount) {
                imageView.setBackgroundResource(R.drawable.chat_viewpage_fource);
            } else {
                imageView.setBackgroundResource(R.drawable.chat_viewpage_unfource);
            }
        }
    }

    @Override
    public void selectAvatar(String avatarId, Drawable avatarDrawable) {
        // The emoji id becomes a span and is inserted at the cursor rather than appended to the
        // end.
        editInput.getText().insert(editInput.getSelectionStart(),
                SpanResource.convetToSpan(avatarId, mActivity));
    }
}
