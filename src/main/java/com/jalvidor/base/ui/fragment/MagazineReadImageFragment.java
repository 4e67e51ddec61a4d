/*
 * Hosts a paged reader for one magazine's images: a ViewPager of MagazineReadFragment pages, a
 * seek bar and a "page/total" label kept in step, plus a favor button. Every piece of magazine
 * data is fetched from the MagazineReadDelegate when needed, so the delegate must be set before
 * onCreateView. The current page is stored as a 1-based string in preferences under a per-volume
 * key. Both swipes and seek-bar moves write it, and bindData reads it back. Listeners are attached
 * only after the restored position is applied, so restoring does not write back.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.ui.activity.MagazineDetailActivity;
import com.jalvidor.base.ui.entity.MagazineReadEn;

public class MagazineReadImageFragment extends BaseFragment<MagazineReadImageFragment.MagazineReadDelegate> {

    View bottomBar;
    ImageView favorImage;
    ViewPager viewPager;
    TextView progressText;
    SeekBar seekBar;

    ViewPager.OnPageChangeListener pageListener;
    SeekBar.OnSeekBarChangeListener seekListener;

    ReadPagerAdapter pagerAdapter;

    String magazineKey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.magazinereadimagefragment, container, false);
        initViews(root);

        return root;
    }

    void initViews(View view) {

        favorImage = (ImageView) view.findViewById(R.id.mgread_ding);
        progressText = (TextView) view.findViewById(R.id.mgread_progress_txt);
        viewPager = (ViewPager) view.findViewById(R.id.mgread_viewpager);
        seekBar = (SeekBar) view.findViewById(R.id.mgread_seekbar);
        bottomBar = view.findViewById(R.id.mgread_bottom);

        // ARGB black with alpha 0xb2 (178 of 255), about 70% opaque.
        bottomBar.setBackgroundColor(0xb2000000);

        setupListeners();
        bindData();
    }

    void setupListeners() {

        // The key depends on the delegate's volume id, so each volume keeps its own last page.
        magazineKey = MagazineDetailActivity.pageCacheKey(getActivity(), mDelegate.getVolumeId());

        pagerAdapter = new ReadPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based, while the stored value, the label and the seek bar
                // are 1-based; position 0 stores "1".
                PrefsHelper.getInstance().putString(magazineKey, "" + (position + 1)).commit();
                updateProgress(position + 1);
                // Changing progress in code also calls seekListener.onProgressChanged, which
                // stores the same value again.
                seekBar.setProgress(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar starts at 0 but pages start at 1, so any value at or below 1 is
                // pinned to 1. Setting 1 re-enters this branch once with no further change.
                if(progress<=1){
                    MagazineReadImageFragment.this.seekBar.setProgress(1);
                    PrefsHelper.getInstance().putString(magazineKey, "1").commit();
                    updateProgress(1);
                }else{
                    PrefsHelper.getInstance().putString(magazineKey, "" + progress).commit();
                    updateProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // The pager moves only when the finger lifts, to the 0-based index of the chosen
                // page; progress 5 selects item 4.
                updateProgress(seekBar.getProgress());
                viewPager.setCurrentItem(seekBar.getProgress() - 1);
            }
        };

        favorImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelegate.onFavorClick();
            }
        });
    }

    void bindData() {
        // The bottom bar is shown only for more than one image; with no images, the bar and the
        // favor image keep their layout visibility.
        if(mDelegate.getMagazine().getImgs()==null || mDelegate.getMagazine().getImgs().size()==0){
            // donothing
        }else{
            if(mDelegate.getMagazine().getImgs().size()>1){
                bottomBar.setVisibility(View.VISIBLE);
            }else{
                bottomBar.setVisibility(View.INVISIBLE);
            }
            favorImage.setVisibility(View.VISIBLE);
        }
        // isFavor equal to 1 shows the pressed icon; any other value shows the normal icon.
        favorImage.setImageResource(mDelegate.getMagazine().getIsFavor() == 1 ? R.drawable.zan_press : R.drawable.zan_normal);
        pagerAdapter.notifyDataSetChanged();
        // Max equals the page count, so seek values run from 0 to count, with 0 pinned to 1 by
        // seekListener.
        seekBar.setMax(pagerAdapter.getCount());

        updateProgress(0);
        // Restores the saved 1-based page, defaulting to 1. A saved value equal to count minus 1
        // also resets to 1: with 10 pages, a saved 9 opens page 1, while a saved 10 opens page 10.
        String page = PrefsHelper.getInstance().getString(magazineKey, null);
        int position = 1;
        if (page != null) {
            position = Integer.parseInt(page);
            if (pagerAdapter.getCount() - 1 == position) {
                position = 1;
            }
        }
        updateProgress(position);

        seekBar.setProgress(position);
        // The pager index is the page number minus one.
        viewPager.setCurrentItem(position - 1);
        // Attached last, so the restore steps above trigger no listener writes.
        viewPager.setOnPageChangeListener(pageListener);
        seekBar.setOnSeekBarChangeListener(seekListener);
    }

    void updateProgress(int position) {
        // Renders "position/count", e.g. 3/12.
        progressText.setText(position + "/" + pagerAdapter.getCount());
    }

    public void setFavorState(boolean favored) {
        favorImage.setImageResource(favored ? R.drawable.zan_press : R.drawable.zan_normal);
    }

    /**
     * The favor image always follows the request; the bottom bar is left untouched for a
     * single-page magazine.
     */
    public void toggleControls(boolean isVisiable, boolean isAnim) {

        animateView(getActivity(), favorImage, isVisiable, isAnim);
        if(pagerAdapter.getCount() == 1){

        }else{
            animateView(getActivity(), bottomBar, isVisiable, isAnim);
        }
    }

    /**
     * When isVisible is true the view is hidden (GONE); when it is false the view is shown. With
     * animation, hiding is skipped if the view is already GONE, and otherwise fades out and sets
     * GONE only when the fade ends. Showing sets VISIBLE first and then fades in.
     */
    public void animateView(Context context, final View view, boolean isVisible, boolean isAnimation) {
        if (isAnimation) {
            if (isVisible) {
                if (view.getVisibility() != View.GONE) {
                    Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
                    view.startAnimation(animation);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setVisibility(View.GONE);
                        }
                    });
                }
            } else {
                view.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                view.startAnimation(animation);
            }
        } else {
            if (isVisible) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface MagazineReadDelegate {
        public void onFavorClick();

        MagazineReadEn getMagazine();

        long getVolumeId();
    }

    class ReadPagerAdapter extends FragmentPagerAdapter {

        public ReadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new MagazineReadFragment built from the image URL at that index.
            return MagazineReadFragment.newInstance(mDelegate.getMagazine().getImgs().get(position));
        }

        @Override
        public int getCount() {
            // Returns zero when the magazine or its image list is null, which leaves the pager
            // empty and the label at "n/0".
            return mDelegate.getMagazine() == null || mDelegate.getMagazine().getImgs() == null
                    ? 0 : mDelegate.getMagazine().getImgs().size();
        }
    }
}
