/*
 * Shows the event's images in a pager and counts viewing time toward marking the item read. A page
 * with a local file path loads it straight into an ImageWebView. A page with a remote image
 * prefetches it into Fresco's disk cache and then loads the cached file. Every successful load
 * sets imageShown and calls scheduleTick. The timer is a Handler message with what 1: each message
 * raises elapsedTime, updates the control bar and calls scheduleTick again. scheduleTick then
 * queues the next tick, shows a first-use guide, or reports completion once elapsedTime reaches
 * maxTime, the event's pass time. The current image's Uri is tracked on page change and saved in
 * instance state, so showGallery can reopen the same page.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.jalvidor.base.R;
import com.jalvidor.base.common.view.photodraweeview.MultiTouchViewPager;
import com.jalvidor.base.ui.course.entity.BrowserEvent;
import com.jalvidor.base.ui.course.ui.GalleryControlBarView;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.ui.widget.ImageWebView;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.util.Iterator;

public class GalleryFragment extends BaseBrowserFragment<BaseBrowserFragment.BrowserDelegate>
        implements GalleryControlBarView.ControlBarCallback {

    private ViewPager viewPager;

    private Uri currentUri;

    private boolean imageShown = false;

    /**
     * The Handler uses the Looper of the thread that creates the fragment. Only message 1 is acted
     * on, but every message is reported as handled.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Example with maxTime 3: ticks at about 1, 2 and 3 seconds show 1, 2 and 3. After
                // the third, scheduleTick finds the time up and calls completeReading instead of
                // queuing more.
                elapsedTime++;
                setProgress(elapsedTime);
                FLog.d("GalleryFragment.java", "time counter:" + elapsedTime);
                scheduleTick(1000);
            }
            return true;
        }
    });

    @Override
    protected String getFirstUseKey() {
        return "is_first_look_gallery_v1";
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            resumeCourse();
        }
    }

    @Override
    public void resumeCourse() {
        FLog.d("GalleryFragment.java", "resumeCourse");
        // Queues the next tick after a second, but nothing happens until an image has been shown.
        scheduleTick(1000);
    }

    @Override
    public void refreshView() {
        resetProgress();
        // Cleared before the pager is rebuilt. The timer stays idle until a page of the new pager
        // loads an image and sets the flag again.
        imageShown = false;
        // The pending tick is dropped so the old count stops before the pager is rebuilt.
        handler.removeMessages(1);
        // The new pager reloads every page, and the first image it shows restarts the timer.
        showGallery(currentUri);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCourse();
    }

    @Override
    public void pauseCourse() {
        handler.removeMessages(1);
    }

    @Override
    public boolean hasRead() {
        // When this is true, scheduleTick only fills the bar and queues no tick.
        return mDelegate.getEvent().isRead;
    }

    @Override
    public boolean onBackPressed() {
        // Stops the timer before leaving. It returns false.
        handler.removeMessages(1);
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again rebuilds the pager at the current image. Each page that
            // loads calls scheduleTick again.
            showGallery(currentUri);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);

        viewPager = (MultiTouchViewPager) rootView.findViewById(R.id.gallery_dialog_view_pager);

        setTitle(mDelegate.getEvent().title);

        // Restores the Uri saved by onSaveInstanceState. On a fresh start it stays null, and
        // showGallery opens page 0.
        if (savedInstanceState != null) {
            currentUri = savedInstanceState.getParcelable(KEY_URI);
        }

        showGallery(currentUri);

        return rootView;
    }

    private GalleryControlBarView controlBarView;

    @Override
    protected View onCreateControlBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Built once and reused when the view is recreated. resetProgress still restarts the count
        // each time.
        if (controlBarView == null) {
            controlBarView = new GalleryControlBarView(mActivity);
            controlBarView.setControlBarCallback(this);
        }
        resetProgress();
        return controlBarView;
    }

    private void resetProgress() {
        // Requires controlBarView to exist, which holds only after onCreateControlBarView.
        // refreshView relies on that too.
        elapsedTime = 0;
        maxTime = mDelegate.getEvent().passTimeInfo.getPass_time();
        controlBarView.setSeekBarMax(maxTime);
        // The display starts at 1. setProgress clamps it, so a pass time of 0 shows "0' / 0'".
        setProgress(1);
    }

    /**
     * ---------------------------------Controller---------------------------------------------
     */

    @Override
    public void onMenuClick() {
        mDelegate.onCourseReset();
    }

    @Override
    public void onSwitchScreenClick() {
        mDelegate.onCourseStarted();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // With getItemPosition returning POSITION_NONE, notifyDataSetChanged recreates every page
        // for the new orientation.
        controlBarView.setZoomIcon(newConfig.orientation);
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void scheduleTick(long delay) {
        // Nothing happens until some page has displayed an image.
        if (imageShown) {
            if (isFirstUse()) {
                setFirstUseFalse();
                // The guide replaces the tick. pauseCourse clears any pending tick, and a later
                // scheduleTick, such as from resumeCourse, starts counting once the flag is
                // cleared.
                pauseCourse();
                mDelegate.showGuide(R.drawable.icon_guide_browser_gallery_land, R.drawable.icon_guide_browser_gallery_port);
            } else if (!hasRead()) {
                if (!isTimeUp()) {
                    // Removing first keeps at most one tick pending. Another image load restarts
                    // the one-second wait instead of adding a second tick.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, delay);
                } else {
                    // Time is up: the bar is pinned at maxTime and the delegate marks the item
                    // read. No further tick is queued from here.
                    setProgress(maxTime);
                    mDelegate.completeReading();
                }
            } else {
                setProgress(maxTime);
            }
        }
    }

    /**
     * Whole seconds counted since resetProgress. maxTime is the event's pass time, also in ticks.
     */
    private int elapsedTime = 0;
    private int maxTime;

    private boolean isTimeUp() {
        return elapsedTime >= maxTime;
    }

    private void setProgress(int progress) {
        // Clamps the display. Example: maxTime 5 with progress 7 shows "5' / 5'".
        if (progress> maxTime){
            progress = maxTime;
        }
        controlBarView.setSeekBarProgress(progress);
        controlBarView.setText(progress + "' / " + maxTime + "'");
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        private Activity activity;

        GalleryPagerAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // One page per Uri in the event's imageUris, inflated fresh each time.
            final View view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_image, container, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the page asks the delegate to apply this fragment's full-screen
                    // preference.
                    mDelegate.setFullScreenState(needFullScreen(), true);
                }
            });

            final View emptyView = view.findViewById(R.id.iv_empty_photo);
            // Hidden until loading fails or no cached file is found.
            emptyView.setVisibility(View.GONE);

            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            final ImageWebView photoView = (ImageWebView) view.findViewById(R.id.photo_view);

            final Uri uri = mDelegate.getEvent().imageUris.get(position);

            String scheme = uri.getScheme();
            FLog.d("GalleryFragment.java", scheme);

            // A file Uri needs no download, so the spinner is hidden at once.
            if ("file".equals(scheme)) {
                FLog.d("GalleryFragment.java", uri.getPath());
                progressBar.setVisibility(View.GONE);
                loadImage(photoView, uri.getPath());
            } else {

                ImagePipeline imagePipeline = Fresco.getImagePipeline();

                // Remote images are only written to the disk cache, not decoded. The subscriber
                // runs on ThreadPool's executor, which is why view changes below go through the UI
                // handler.
                DataSource<Void> dataSource = imagePipeline.prefetchToDiskCache(ImageRequest.fromUri(uri), null);
                dataSource.subscribe(new BaseDataSubscriber<Void>() {
                    @Override
                    protected void onNewResultImpl(DataSource<Void> dataSource) {
                        // A result that arrives before the source has finished is treated as a
                        // missing image.
                        if (dataSource.isFinished()) {
                            // After half a second the main file cache is read, keyed by the Uri's
                            // string. If no file is found, the empty view is shown.
                            ThreadPool.getUIHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    FileBinaryResource cacheResult = (FileBinaryResource) Fresco.getImagePipelineFactory()
                                            .getMainFileCache().getResource(new SimpleCacheKey(uri.toString()));

                                    if (cacheResult != null) {
                                        File cachedImage = cacheResult.getFile();
                                        if (cachedImage != null) {
                                            FLog.d("GalleryFragment.java", cachedImage.getAbsolutePath());
                                            progressBar.setVisibility(View.GONE);
                                            loadImage(photoView, cachedImage.getAbsolutePath());
                                            // Returning here skips the empty view below.
                                            return;
                                        }
                                    }
                                    showView(emptyView);
                                }
                            }, 500);
                        } else {
                            showView(emptyView);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<Void> dataSource) {
                        showView(emptyView);
                    }
                }, ThreadPool.getThreadsExecutor());
            }

            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        private void loadImage(ImageWebView webView, String path) {
            webView.setImageViewInterface(new ImageWebView.ImageWebViewInterface() {
                @Override
                public void onSingleTap() {
                    mDelegate.setFullScreenState(needFullScreen(), true);
                }
            });
            webView.showImage(path, false);
            webView.setVisibility(View.VISIBLE);
            // Any page that loads sets the flag, including the neighbour pages kept by the
            // offscreen limit of 1.
            imageShown = true;
            scheduleTick(1000);
        }

        private void showView(final View view) {
            // Posted because callers may be on the executor thread.
            ThreadPool.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public int getCount() {
            // Zero pages when there is no delegate, event or image list.
            if (mDelegate != null) {
                BrowserEvent event = mDelegate.getEvent();
                if (event != null && event.imageUris != null) {
                    return event.imageUris.size();
                }
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page view itself is the key object returned by instantiateItem.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every notifyDataSetChanged to destroy and recreate all pages.
            return POSITION_NONE;
        }
    }


    /**
     * Finds the page by Uri equality, so an equal Uri from imageUris matches;
     * a null uri falls back to page 0. A new adapter is created each call, so all pages reload.
     */
    public void showGallery(Uri uri) {
        try {
            Iterator<Uri> iterator = mDelegate.getEvent().imageUris.iterator();
            int index = 0;
            while (true) {
                // an unknown uri falls back to the first page
                if (!iterator.hasNext()) {
                    index = 0;
                    break;
                }
                Uri next = iterator.next();
                if (next != null && next.equals(uri)) {
                    break;
                }
                index ++;
            }
            pagerAdapter = new GalleryPagerAdapter(mActivity);
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager.setAdapter(pagerAdapter);
            // Keeps one page on each side alive, so neighbours load and can start the timer too.
            viewPager.setOffscreenPageLimit(1);
            viewPager.setEnabled(false);
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(index > 0 ? index : 0);

            // Syncs currentUri with the selected page. A Uri that was not found therefore moves
            // currentUri to the first image.
            updateCurrentUri();
            setTitle(mDelegate.getEvent().title);

        } catch (Exception e) {
            // Any exception is only logged, so the pager and title stay as far as they got.
            FLog.e("GalleryFragment.java", e, ">>>>>>>>>> showGallery() <<<<<<<<<<");
        }
    }

    private GalleryPagerAdapter pagerAdapter;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every page change updates the Uri that onSaveInstanceState stores.
            updateCurrentUri();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void updateCurrentUri() {
        int index = viewPager.getCurrentItem();
        currentUri = mDelegate.getEvent().imageUris.get(index);
    }

    private final static String KEY_URI = "Current_Uri";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreateContentView reads this back to reopen the same image.
        outState.putParcelable(KEY_URI, currentUri);
    }
}
