/*
 * Shows live-event banners in a ViewPager that loops endlessly and advances by itself every five
 * seconds. Banners arrive through bannerListener, which is registered on appRuntime when the view
 * is created and removed in onDestroy. It refills the shared banners list that the adapter reads,
 * then jumps to a middle page the first time there are two or more banners. The adapter reports
 * Integer.MAX_VALUE pages for two or more banners, maps each position to a banner by position
 * modulo the count, and recycles page views through RecycleStack. A tap on a banner opens the play
 * or detail screen, and the dot row below is rebuilt and highlighted on each page change.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.ui.activity.LiveDetailActivity;
import com.jalvidor.base.ui.activity.LivePlayActivity;
import com.jalvidor.base.ui.entity.LiveBannerEn;
import com.jalvidor.base.ui.magazine.ForegroundToBackgroundTransformer;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class HomeLiveBannerFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Shared by reference with the adapter, so updates must clear and refill this list rather than
     * replace it, followed by notifyDataSetChanged.
     */
    private List<LiveBannerEn> banners = new ArrayList<>();
    private ViewPager viewPager;
    private BannerPagerAdapter adapter;
    private LinearLayout indicatorLayout;
    /**
     * Banner count from the last successful load; the auto-scroll handler reads it to skip
     * scrolling when there are fewer than two banners.
     */
    private int pageCount;
    /**
     * Set once the pager has jumped to its middle start page, so later reloads keep the user's
     * position.
     */
    private boolean initialized = false;

    private Handler autoScrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each message moves one page ahead when two or more banners exist and then schedules
            // the next one, so a single message keeps the cycle running until it is removed.
            if (viewPager != null && pageCount >= 2) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
            scheduleAutoScroll();
            return true;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_live_banner, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.vp_ad);
        viewPager.setPageMargin(EnvironmentUtils.dip2px(8));
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        viewPager.setOnPageChangeListener(this);
        viewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
        // Keeps up to three pages on each side of the current one attached.
        viewPager.setOffscreenPageLimit(3);

        adapter = new BannerPagerAdapter(banners);
        viewPager.setAdapter(adapter);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_ad_indicator);

        // Registered before loadBanners sends the request; onDestroy removes it.
        appRuntime.addObserver(bannerListener);
        loadBanners();
        return view;
    }

    private void scheduleAutoScroll() {
        // Message what 0 is the only one used, so removeMessages(0) in cancelAutoScroll clears
        // every pending step.
        autoScrollHandler.sendEmptyMessageDelayed(0, 5000);
    }

    private void cancelAutoScroll() {
        autoScrollHandler.removeMessages(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scroll runs only between onResume and onPause.
        scheduleAutoScroll();
    }


    @Override
    public void onPause() {
        super.onPause();
        cancelAutoScroll();
    }

    @Override
    public void onPageSelected(int position) {
        // Brings the dot count to the banner count, then selects the dot for the real banner. With
        // three banners, page 301 gives 301 % 3 = 1, so the second dot is selected.
        int count = indicatorLayout.getChildCount();
        int targetCount = banners.size();
        int actPos = position % targetCount;
        if (count > targetCount) {
            indicatorLayout.removeViews(targetCount, count - targetCount);
        } else if (targetCount > count) {
            for (int i = 0; i < targetCount - count; i++) {
                ImageView iv = new ImageView(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(EnvironmentUtils.dip2px(8), 0, EnvironmentUtils.dip2px(8), 0);
                iv.setLayoutParams(lp);
                indicatorLayout.addView(iv);
            }
        }

        for (int i = 0; i < targetCount; i++) {
            ImageView ivItem = (ImageView) indicatorLayout.getChildAt(i);
            if (i == actPos) {
                ivItem.setImageResource(R.drawable.icon_ad_live_selected);
            } else {
                ivItem.setImageResource(R.drawable.icon_ad_live_normal);
            }
        }
    }

    static class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {
        private List<LiveBannerEn> banners;
        RecycleStack<View> viewCache = new RecycleStack<>();

        BannerPagerAdapter(List<LiveBannerEn> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            // With two or more banners the count is effectively unbounded, so swiping never
            // reaches an end; with zero or one banner the real count is used and there is no
            // looping.
            return banners.size() < 2 ? banners.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            final View view = (View) object;
            // Removed pages go to the cache, and instantiateItem takes them back before inflating
            // new ones.
            viewCache.push(view);
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = container.getContext();
            View view;
            if (viewCache.isEmpty()) {
                view = View.inflate(context, R.layout.ad_live_cell, null);
            } else {
                view = viewCache.pop();
            }

            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.iv_ad);
            ImageView ivLabel = (ImageView) view.findViewById(R.id.iv_label);
            // Maps the virtual position back to a banner; for example, position 300 with three
            // banners is banner 0.
            int item = position % banners.size();
            LiveBannerEn live = banners.get(item);

            String bizType = live.getBiz_type();
            // Biz types other than meeting, open and live leave the label image as it was, which
            // on a recycled view is the previous banner's label.
            if ("meeting".equals(bizType)) {
                ivLabel.setImageResource(R.drawable.icon_meeting);
            } else if ("open".equals(bizType)) {
                ivLabel.setImageResource(R.drawable.icon_public_class);
            } else if ("live".equals(bizType)) {
                ivLabel.setImageResource(R.drawable.icon_class);
            }

            // The tag carries the banner to onClick, which is shared by all pages.
            imageView.setTag(live);

            imageView.setOnClickListener(this);


            // The placeholder and the failure image are both ad_default, stretched with FIT_XY.
            imageView.setHierarchy(new GenericDraweeHierarchyBuilder(context.getResources())
                    .setFailureImage(context.getResources().getDrawable(R.drawable.ad_default),
                            ScalingUtils.ScaleType.FIT_XY)
                    .setPlaceholderImage(context.getResources().getDrawable(R.drawable.ad_default),
                            ScalingUtils.ScaleType.FIT_XY).build());
            DraweeController controller = FrescoHelper.buildDraweeController(imageView.getController(), live.getImg());
            imageView.setController(controller);
            container.addView(view);
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged recreate every attached page, so pages
            // rebind to the refreshed list.
            return POSITION_NONE;
        }

        @Override
        public void onClick(View v) {
            try {
                Object object = v.getTag();
                if (object != null && object instanceof LiveBannerEn) {
                    LiveBannerEn banner = (LiveBannerEn) object;
                    // Only banners with a positive biz id open a screen. live and open both use
                    // the open title, meeting uses its own, and any other type gets an empty
                    // title. A banner the user has entered goes straight to playback; otherwise
                    // the detail screen opens.
                    if (banner != null && banner.getBiz_id() > 0) {
                        String title = "";
                        String bizType = banner.getBiz_type();
                        if ("live".equals(bizType)) {
                            title = v.getContext().getString(R.string.live_title_open);
                        } else if ("meeting".equals(bizType)) {
                            title = v.getContext().getString(R.string.live_title_meeting);
                        } else if ("open".equals(bizType)) {
                            title = v.getContext().getString(R.string.live_title_open);
                        }

                        if (banner.isHas_entered()) {
                            LivePlayActivity.start(v.getContext(), title, banner.getBiz_id());
                        } else {
                            LiveDetailActivity.start(v.getContext(), title, banner.getBiz_id(), false);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Simple growable stack used to recycle pager item views.
     */
    static class RecycleStack<E> {
        private Object[] elements;

        private int size;
        private int capacity;

        {
            elements = new Object[5];
            capacity = 3;
        }

        /**
         * Grows when size reaches capacity by doubling capacity and copying the first capacity
         * slots. With the starting capacity of 3, the fourth push makes a six-slot array and
         * copies three views.
         */
        public void push(E e) {
            if (capacity <= size) {
                int newCapacity = capacity * 2;
                Object[] oldElems = elements;
                Object[] newElems = new Object[newCapacity];
                System.arraycopy(oldElems, 0, newElems, 0, capacity);
                capacity = newCapacity;
                elements = newElems;
            }
            elements[size++] = e;
        }

        @SuppressWarnings("unchecked")
        public E pop() {
            // Callers must check isEmpty first, as instantiateItem does; the freed slot is cleared
            // so the stack keeps no reference to the popped view.
            E e = (E) elements[--size];
            elements[size] = null;
            return e;
        }

        public boolean isEmpty() {
            return size == 0;
        }
    }


    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreateView and drops any pending scroll message.
        appRuntime.removeObserver(bannerListener);
        cancelAutoScroll();
        super.onDestroy();
    }

    private ResponseDispatcher bannerListener = new ResponseDispatcher() {
        @Override
        public void onLiveBanner(boolean success, ApiResponse<List<LiveBannerEn>> response) {
            List<LiveBannerEn> list = response.data;
            // A failed load or null data keeps the current banners.
            if (success && list != null) {
                banners.clear();
                banners.addAll(list);
                adapter.notifyDataSetChanged();
                pageCount = banners.size();
                // The first load with two or more banners jumps to page count times 100. For
                // example, 3 banners go to page 300, which shows banner 0 with 300 pages to swipe
                // back through. A single banner is shown at page 0.
                if (!initialized && pageCount >= 2) {
                    initialized = true;
                    viewPager.setCurrentItem(pageCount * 100);
                } else if (pageCount == 1) {
                    viewPager.setCurrentItem(0);
                }
            }
        }
    };

    /**
     * HomeLiveFragment calls this on pull-to-refresh and on retry.
     */
    public void loadBanners() {
        QaManager QaCourseManager = ((QaManager) appRuntime.getManager(3));
        QaCourseManager.requestLiveBanners();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
