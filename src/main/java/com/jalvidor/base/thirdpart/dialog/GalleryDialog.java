/*
 * Shows a list of image URIs in a full-screen paged dialog and lets the user either delete the
 * current image or save it to the public Pictures folder. showGallery copies the caller's
 * collection into uris, builds a ViewPagerAdapter over that same list and opens the dialog. The
 * action button then either removes the current entry from uris or copies the current image file
 * out. The adapter shares the uris list with the dialog, so each removal is followed by
 * notifyDataSetChanged. Remote images are first fetched into the Fresco disk cache and then
 * displayed from the cached file, while file URIs are shown directly from their path.
 */
package com.jalvidor.base.thirdpart.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.Md5Util;
import com.jalvidor.base.common.view.photodraweeview.MultiTouchViewPager;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.ui.widget.ImageWebView;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GalleryDialog extends Dialog {

    private MultiTouchViewPager viewPager;
    private TextView pageNumberText;
    private TextView actionButton;
    /**
     * Owned by the dialog and shared with the adapter; it is null between a cancel and the next
     * showGallery call.
     */
    private List<Uri> uris = new ArrayList<Uri>();
    private ViewPagerAdapter adapter;

    Context context;
    /** 是否为删除模式 */
    private boolean deleteMode = true;
    /**
     * Told of the removed URI after the dialog's own list and pager have been updated, or after
     * the dialog has been dismissed.
     */
    private OnDeleteListener deleteListener;

    /**
     * Delegates to the theme constructor with the gallery_dialog style.
     */
    public GalleryDialog(Context context) {
        this(context, R.style.gallery_dialog);
        this.context = context;
    }

    /**
     * Inflates the layout and wires the action button once; the button starts in delete mode until
     * setSaveMode changes it.
     */
    public GalleryDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setOnDismissListener(dismissListener);
        // Cancelling clears uris and sets it to null. showGallery recreates the list when it
        // finds null, and the dismiss listener skips its work in that case.
        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                uris.clear();
                uris = null;
            }
        });

        setContentView(R.layout.gallery_dialog);

        pageNumberText = (TextView) findViewById(R.id.txt_page_num);
        viewPager = (MultiTouchViewPager) findViewById(R.id.gallery_dialog_view_pager);
        actionButton = (TextView) findViewById(R.id.btn_save);

        actionButton.setOnClickListener(buttonClickListener);
        actionButton.setVisibility(View.VISIBLE);
        deleteMode = true;
        actionButton.setText(R.string.delete);
    }

    public void dismiss() {
        super.dismiss();
    }

    /**
     * Rebuilds the list from imageCollection in iteration order and opens at the entry whose
     * string form equals toView. If several entries match, the last one wins; if none matches,
     * page 0 is shown. Example: [a, b, a] with toView a opens at index 2 and the label reads 3/3.
     * A new adapter is created on every call. Any exception is logged, and the dialog is not
     * shown.
     */
    public void showGallery(Uri toView, Collection<Uri> imageCollection, OnDeleteListener mDeleteListener) {
        try {
            deleteListener = mDeleteListener;
            if (uris == null) {
                uris = new ArrayList<Uri>();
            }
            uris.clear();
            int index = 0;
            int indexToView = 0;
            for (Uri image : imageCollection) {
                uris.add(image);
                indexToView = image.toString().equals(toView.toString()) ? index : indexToView;
                index++;
            }

            adapter = new ViewPagerAdapter(getContext(), uris);
            // The listener is attached before setAdapter so that later page changes keep the x/y
            // label current.
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager.setAdapter(adapter);
            viewPager.setEnabled(false);
            adapter.notifyDataSetChanged();
            indexToView = indexToView > 0 ? indexToView : 0;
            viewPager.setCurrentItem(indexToView);
            // The label is set explicitly here rather than left to the page-change listener.
            updatePageNumber();
            super.show();
        }catch (Exception e){
            FLog.e("GalleryDialog.java", e, ">>>>>>>>>> showGallery() <<<<<<<<<<");
        }
    }

    /**
     * Passing true makes the button save the current image; passing false makes it delete the
     * image.
     */
    public void setSaveMode(boolean deleteMode) {
        if (deleteMode) {
            this.deleteMode = false;
            actionButton.setText(R.string.save_image);
        } else {
            this.deleteMode = true;
            actionButton.setText(R.string.delete);
        }
    }

    /**
     * Receives the URI of the image the user removed.
     */
    public interface OnDeleteListener {

        public void onDeleteImage(Uri deletedUri);
    }

    ////////////////////////////////////////////////// Listeners
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Only the action button is handled; deleteMode chooses between deleting and saving.
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_save:
                    if (!deleteMode) {
                        // 保存当前图片至固定文件夹
                        saveCurrentImage();
                    } else {
                        // 从列表中删除当前image并通知监听者
                        deleteCurrentImage();
                    }
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Empties the shared list and notifies the adapter, so the pager drops all of its pages before
     * the dialog is shown again.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        public void onDismiss(DialogInterface dialog) {
            try {
                if (uris != null) {
                    uris.clear();
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                FLog.e("GalleryDialog.java", e, ">>>>>>>>>> mDismissListener -- onDismiss() <<<<<<<<<<");
            }

        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Keeps the x/y label in step with both swipes and programmatic page changes.
        public void onPageSelected(int index) {
            updatePageNumber();
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    };

    ////////////////////////////////////////////////// Tools
    private void updatePageNumber() {
        // Shows the 1-based current position over the list size; for example, item 0 of 4 reads
        // 1/4.
        int pageCount = uris.size();
        pageNumberText.setText(viewPager.getCurrentItem() + 1 + "/" + pageCount);
    }

    /**
     * Deleting the only remaining image closes the dialog instead, and the dismiss listener then
     * empties the list. Otherwise the URI is removed and the pager moves back one page, or stays
     * at 0 when the first page was deleted. Example: with 3 images on index 2, the pager shows
     * index 1 and the label reads 2/2. The listener is notified in both cases, and exceptions are
     * only logged.
     */
    private void deleteCurrentImage() {
        try {
            int index = viewPager.getCurrentItem();
            int count = uris.size();
            Uri deletedImage = uris.get(index);
            if (count == 1) {
                dismiss();
            } else {
                uris.remove(deletedImage);
                adapter.notifyDataSetChanged();
                // Position 0 stays current after the removal, so the label is refreshed here; in
                // the other branch the page change triggers onPageSelected.
                if (index == 0) {
                    viewPager.setCurrentItem(0);
                    updatePageNumber();
                } else {
                    viewPager.setCurrentItem(index - 1);
                }
            }
            deleteListener.onDeleteImage(deletedImage);
        } catch (Exception e) {
            FLog.e("GalleryDialog.java", e, ">>>>>>>>>> mClickListener -- delete -- btn() <<<<<<<<<<");
        }

    }

    private void saveCurrentImage() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(getContext(), R.string.no_sdcard);
            return;
        }
        File file = null;
        Uri uri = uris.get(viewPager.getCurrentItem());
        String key = uri.toString();

        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (key.startsWith("http")) {
            com.facebook.cache.common.CacheKey cacheKey = new SimpleCacheKey(key);
            FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainFileCache()
                    .getResource(cacheKey);
            if (null != resource) {
                file = resource.getFile();
            }
        } else {
            String tempStr = uri.toString().replace("file://","");
            file = new File(tempStr);
        }

        if (file == null) {
            ToastUtil.showToast(context, context.getString(R.string.file_not_exist_save_fail));
            return;
        }

        // Copies go into the eln folder under the public Pictures directory.
        String path = getPublicAlbumDir("eln").getAbsolutePath();
        String fileName = Md5Util.md5String(key);
        String suffix = ".jpg";
        String lastSegment = uri.getLastPathSegment();
        // The suffix comes from the last path segment: photo.png gives .png, while a name with no
        // dot, or one whose only dot is at the start as in .hidden, keeps .jpg.
        int index = lastSegment == null ? -1 : lastSegment.lastIndexOf(".");
        if (index > 0 && index < lastSegment.length()) {
            suffix = lastSegment.substring(index);
        }
        copyFile(file.toString(), path + File.separator + fileName + suffix);
        // The broadcast lets gallery apps index the new file.
        notifyMediaScanner(getContext(), path + File.separator + fileName + suffix);

    }

    /**
     * mkdirs also returns false when the folder already exists, so the log line appears on every
     * save after the first.
     */
    private File getPublicAlbumDir(String albumName) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        if (!file.mkdirs()) {
            FLog.e("GalleryDialog.java", "Directory not created");
        }

        return file;
    }

    /** 通知系统相册的媒体扫描器有新的文件生成 */
    private void notifyMediaScanner(Context context, String path) {
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(path);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            FLog.e("GalleryDialog.java", "notify image library failed:" + e.getMessage());
        }
    }

    /**
     * Returns 0 on success and -1 on any exception, showing the matching toast. When the
     * destination already exists, nothing is copied and success is still reported; with MD5 names,
     * this makes re-saving an image a no-op. The nested finally blocks close the output stream
     * before the input stream, even when writing fails.
     */
    private int copyFile(String srcPath, String toPath) {
        int state = -1;
        try {
            state = 0;
            FileInputStream inStream;
            FileOutputStream fs;
            File newFile = new File(toPath);
            if (!newFile.exists()) {
                if (!newFile.getParentFile().exists()) {
                    newFile.getParentFile().mkdirs();
                }
                inStream = new FileInputStream(srcPath);
                try {
                    fs = new FileOutputStream(newFile);
                    try {
                        int byteread;
                        byte[] buffer = new byte[1024];
                        // Copies in 1 KB chunks until the end of the stream is reached.
                        while ((byteread = inStream.read(buffer)) > 0) {
                            fs.write(buffer, 0, byteread);
                        }
                        fs.flush();
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
            ToastUtil.showToast(context, R.string.save_success);
        } catch (Exception e) {
            state = -1;// 复制失败
            ToastUtil.showToast(context, R.string.save_fail);
        }
        return state;
    }

////////////////////////////////////////////////// ViewPagerAdapter

    class ViewPagerAdapter extends PagerAdapter {

        /**
         * Replaced by the list passed to the constructor, which is the dialog's own uris, so
         * removals in the dialog appear after notifyDataSetChanged.
         */
        private List<Uri> uris = new ArrayList<Uri>();
        private Context context;

        ViewPagerAdapter(Context context, List<Uri> uris) {
            this.context = context;
            this.uris = uris;
        }

        /**
         * Each page is a freshly inflated view with a progress bar, a hidden empty-photo view and
         * an ImageWebView. A file: URI is shown directly from its path. Any other scheme is
         * prefetched into Fresco's disk cache on the thread pool. When the fetch finishes, a
         * UI-thread task 500 ms later looks up the cached file under the URI string and shows it;
         * otherwise the empty-photo view is shown.
         */
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_image, container, false);
            final View ivEmpty = view.findViewById(R.id.iv_empty_photo);
            ivEmpty.setVisibility(View.GONE);
            final ProgressBar loading = (ProgressBar) view.findViewById(R.id.progress_bar);
            final ImageWebView webView = (ImageWebView) view.findViewById(R.id.photo_view);

            final Uri uri = uris.get(position);
            String schemeStr = uri.getScheme();
            FLog.d("GalleryDialog.java", schemeStr);
            if ("file".equals(schemeStr)) {
                FLog.d("GalleryDialog.java", uri.getPath());
                loading.setVisibility(View.GONE);
                loadImage(webView, uri.getPath());
            } else {
                ImageRequest imageRequest = ImageRequest.fromUri(uri);
                DataSource<Void> dataSource = Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
                dataSource.subscribe(new BaseDataSubscriber<Void>() {
                    @Override
                    protected void onNewResultImpl(DataSource<Void> dataSource) {
                        // A result that arrives before the source has finished shows the empty
                        // placeholder.
                        if (dataSource.isFinished()) {
                            ThreadPool.getUIHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the same string key as saveCurrentImage, so a page
                                    // shown from cache can also be saved.
                                    com.facebook.cache.common.CacheKey cacheKey = new SimpleCacheKey(uri.toString());
                                    FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory()
                                            .getMainFileCache().getResource(cacheKey);
                                    if (null != resource) {
                                        File file = resource.getFile();
                                        if (file != null) {
                                            FLog.d("GalleryDialog.java", file.getAbsolutePath());
                                            loading.setVisibility(View.GONE);
                                            loadImage(webView, file.getAbsolutePath());
                                            return;
                                        }
                                    }
                                    showView(ivEmpty);
                                }
                            }, 500);
                        } else {
                            showView(ivEmpty);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<Void> dataSource) {
                        showView(ivEmpty);
                    }

                }, ThreadPool.getThreadsExecutor());
            }

            (container).addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        /**
         * A single tap on the image closes the whole dialog, which also runs the dismiss listener.
         */
        private void loadImage(final ImageWebView webView, String imgUri) {
            webView.setImageViewInterface(new ImageWebView.ImageWebViewInterface() {

                @Override
                public void onSingleTap() {
                    dismiss();
                }

            });
            webView.showImage(imgUri, false);
            webView.setVisibility(View.VISIBLE);
        }

        /**
         * Posts to the UI handler because the Fresco callbacks run on the thread pool executor.
         */
        private void showView(final View view) {
            ThreadPool.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public int getCount() {
            return uris.size();
        }

        /**
         * Each page is keyed by its own view, as returned from instantiateItem.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            (container).removeView((View) object);
        }

        /**
         * POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged,
         * so pages after a deleted one show their new URI.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
