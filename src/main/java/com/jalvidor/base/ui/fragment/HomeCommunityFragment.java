/*
 * Inflates the community tab, sets its title bar, hooks four entry views to open their activities,
 * and nests a CommunityListFragment for all users in the content frame. The post button runs its
 * own listener, while the four entry views share this fragment's onClick. Each tap only starts an
 * activity from the host; nothing is shared with the list.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.TitleBarUtil;
import com.jalvidor.base.ui.activity.MyTopicActivity;
import com.jalvidor.base.ui.activity.PushWeiboActivity;
import com.jalvidor.base.ui.activity.QaActivity;
import com.jalvidor.base.ui.activity.TopicGroupListActivity;
import com.jalvidor.base.ui.activity.WeiboMessageActivity;

/**
 * The community tab of HomeActivity ("tab_community"): a title bar whose right button posts a
 * moment, a row of entries (Q&A, topic groups, my topics, moment messages) and, in
 * fl_community_content, the community list.
 */
public class HomeCommunityFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_community, container, false);
        TitleBarUtil.setTitle(view, getString(R.string.home_community));
        // INVISIBLE hides the left button but keeps its space in the layout.
        view.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        TitleBarUtil.setRightButton(view, getString(R.string.push_weibo), false, false, new TitleBarUtil.TitleBarClickListener() {
            @Override
            public void onClick() {
                PushWeiboActivity.start(getActivity());
            }
        });
        view.findViewById(R.id.tv_qa).setOnClickListener(this);
        view.findViewById(R.id.tv_topic_group).setOnClickListener(this);
        view.findViewById(R.id.tv_my_topic).setOnClickListener(this);
        view.findViewById(R.id.tv_weibo_message).setOnClickListener(this);
        // After recreation the child fragment manager restores the list fragment on its own;
        // adding one only on a fresh create keeps a second list from stacking in
        // fl_community_content.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_community_content, CommunityListFragment.newInstance(null)).commit();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed reach default and do nothing.
        switch (v.getId()) {
            case R.id.tv_qa:
                QaActivity.start(getActivity());
                break;
            case R.id.tv_topic_group:
                TopicGroupListActivity.start(getActivity());
                break;
            case R.id.tv_my_topic:
                MyTopicActivity.start(getActivity());
                break;
            case R.id.tv_weibo_message:
                WeiboMessageActivity.start(getActivity());
                break;
            default:
                break;
        }
    }
}
