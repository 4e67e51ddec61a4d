package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.TitleBarUtil;

/**
 * The community tab of HomeActivity ("tab_community"): a title bar over fl_community_content, the
 * place of the community list.
 */
public class HomeCommunityFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_community, container, false);
        TitleBarUtil.setTitle(view, getString(R.string.home_community));
        view.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_community_content, CommunityListFragment.newInstance(null)).commit();
        }
        return view;
    }
}
