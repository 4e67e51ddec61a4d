/*
 * Lets the user pick a photo folder. It asks the event manager for the device's images and shows
 * each returned PhotoEn as a grid cell with its first image, its image count and its folder name.
 * A tap opens PhotoDetailActivity with that folder's paths, the current selection and the limit.
 * The selection comes in through the "exist_image_urls" and "choose_image_num" extras and is saved
 * and restored under the same keys. The detail screen sends it back under "image_urls" with
 * request code 1, and only a RESULT_OK from there finishes this screen and passes the list on to
 * its own caller.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.thirdpart.album.PhotoEn;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoClassifyActivity extends TitlebarActivity {
    private GridView gridView;
    private PhotoClassifyAdapter adapter;
    private ArrayList<PhotoEn> photos;// 相片详细数据的地址
    /**
     * Filled from the intent or saved state, then replaced by whatever the detail screen returns,
     * so ticks made in one folder persist when another folder is opened.
     */
    private ArrayList<String> existImageUrls = null;//选中的图片的路径
    private int chooseImageNum = 9;// 选择图片数量
    private EmptyEmbeddedContainer emptyContainer = null;

    public static void start(BaseActivity activity, ArrayList<String> existImageUrls, int requestCode, int chooseImageSum ) {
        Intent intent  =new Intent(activity, PhotoClassifyActivity.class);
        // A null selection is sent as an empty list, so when started this way the detail screen
        // gets a list to match against.
        intent.putStringArrayListExtra("exist_image_urls", existImageUrls==null?new ArrayList<String>():existImageUrls);
        intent.putExtra("choose_image_num", chooseImageSum);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before content is added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentViewNoTitlebar(R.layout.activity_photo);
        emptyContainer =  (EmptyEmbeddedContainer)findViewById(R.id.empty_container);
        gridView = (GridView) findViewById(R.id.photo_gridview);
        // The loading state stays until onGetPhoneImage switches it back.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING_WITH_VIEW);
        photos = new ArrayList<>();
        // The observer is registered before the image request is fired so the response can reach
        // dataListener, and onDestroy removes it again.
        appRuntime.addObserver(dataListener);
        ((EventManager) appRuntime.getManager(4)).fireGetPhoneImage();
    }

    @Override
    protected void fixTransparentStatusBar(View contentView) {
        BaseActivity.addTransparentStatusBarBgView(this, contentView);
    }

    @Override
    protected void onRestoreData(Bundle inState) {
        super.onRestoreData(inState);
        existImageUrls = inState.getStringArrayList("exist_image_urls");
        chooseImageNum = inState.getInt("choose_image_num", 9);
    }

    @Override
    protected void onResolveIntent(Intent startIntent) {
        super.onResolveIntent(startIntent);
        existImageUrls = startIntent.getStringArrayListExtra("exist_image_urls");
        chooseImageNum = startIntent.getIntExtra("choose_image_num", 9);
    }

    @Override
    protected void onSaveData(Bundle outState) {
        super.onSaveData(outState);
        outState.putStringArrayList("exist_image_urls", existImageUrls);
        outState.putInt("choose_image_num", chooseImageNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理从照片详情返回的数据
        if (requestCode == 1) {
            existImageUrls = data.getStringArrayListExtra("image_urls");
            Intent intent = new Intent();
            intent.putStringArrayListExtra("image_urls", existImageUrls);
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(dataListener);
    }

    class PhotoClassifyAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<PhotoEn> photos;
        private int thumbSize;
        private int halfWidth;
        private ResizeOptions resizeOptions;

        public PhotoClassifyAdapter(Context c, ArrayList<PhotoEn> items) {
            this.context = c;
            this.photos = items;
            // Thumbnails are decoded at half the screen width in both dimensions, e.g. a 1080 px
            // wide screen gives 540 x 540.
            this.halfWidth = EnvironmentUtils.getScreenWidth() / 2;
            this.thumbSize = halfWidth;
            this.resizeOptions = new ResizeOptions(thumbSize, halfWidth);
        }

        public int getCount() {
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Object getItem(int arg0) {
            return getFirstPath(arg0);
        }

        /**
         * Expects each folder to hold at least one path, and index 0 serves as its cover image.
         */
        public String getFirstPath(int arg0) {
            return photos.get(arg0).getImagePaths().get(0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PhotoItemHolder holder = null;
            // New cells inflate the layout and cache their views in a holder tag, and recycled
            // cells reuse that holder.
            if (convertView == null) {
                holder = new PhotoItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.griditem_photo, parent, false);
                holder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.img_view);
                holder.countText = (TextView) convertView.findViewById(R.id.txt_count);
                holder.pathText = (TextView) convertView.findViewById(R.id.txt_pathname);
                convertView.setTag(holder);
            } else {
                holder = (PhotoItemHolder) convertView.getTag();
            }
            final String filename = getFirstPath(position);// 第一张相片
            final String countText = Integer.toString(photos.get(position)
                    .getImagePaths().size());
            final String pathText = photos.get(position).getFolderName();// 文件夹名称
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(
                            Uri.fromFile(new File(filename)))
                    .setResizeOptions(
                            resizeOptions
                    ).build();
            // Passing the old controller lets Fresco reuse it for a recycled cell instead of
            // building a new one.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).setTapToRetryEnabled(false)
                    .setOldController(holder.thumbnail.getController())
                    .setAutoPlayAnimations(false).build();
            holder.thumbnail.setController(controller);
            holder.countText.setText(countText);
            holder.pathText.setText(pathText);
            return convertView;
        }
    }

    private  class PhotoItemHolder {
        TextView countText;
        SimpleDraweeView thumbnail;
        TextView pathText;
    }

    private BaseActionObserver dataListener = new BaseActionObserver(){
        @Override
        public void onGetPhoneImage(ApiResponse<List<PhotoEn>> respone) {
            // Loading ends whether or not data arrived, and with no data the grid is left without
            // an adapter.
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            if(respone != null && respone.data!=null){
                // Results are appended to the list shared by the adapter and the click listener,
                // and a new adapter is set on each response.
                photos.addAll(respone.data);
                adapter = new PhotoClassifyAdapter(PhotoClassifyActivity.this, photos);
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ArrayList<String> urls = null;
                        // An out-of-range position or a null entry leaves urls null, and it is
                        // passed on as is.
                        if (photos != null && photos.size() > position) {
                            final PhotoEn photoEn = photos.get(position);
                            if (photoEn != null) {
                                urls = photoEn.getImagePaths();
                            }
                        }
                        PhotoDetailActivity.start(PhotoClassifyActivity.this, urls, existImageUrls, chooseImageNum);
                    }
                });
            }
        }
    };
}
