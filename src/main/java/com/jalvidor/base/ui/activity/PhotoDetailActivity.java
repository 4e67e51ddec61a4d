/*
 * Shows every image path of one folder in a grid and lets the user pick from them: multi-select
 * when the limit exceeds 1, single-select otherwise. Paths, prior selection and limit come from
 * the intent or saved state. onCreate builds the adapter from them, so they must be set before it
 * runs. Taps update selectedUrls and the adapter's per-position check states together. The done
 * button or a single-select tap returns the list with RESULT_OK, while back returns it with
 * RESULT_CANCELED. Images that failed to load with FileNotFoundException are recorded by the
 * adapter and refused on tap.
 */
package com.jalvidor.base.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class PhotoDetailActivity extends TitlebarActivity {
    private GridView gridView;
    private PhotoDetailAdapter adapter;
    private ArrayList<String> imageUrls;// 相册详情地址.
    private ArrayList<String> selectedUrls;// 选中的图片的路径.
    private ImageView doneButton;// 完成按钮.
    //选择配置
    private int chooseLimit = 9;

    public static void start(BaseActivity activity, ArrayList<String> imageUrls,ArrayList<String> selectedUrls, int limit){
        final Intent intent = new Intent(activity, PhotoDetailActivity.class);
        intent.putStringArrayListExtra("image_urls", imageUrls);
        intent.putStringArrayListExtra("exist_image_urls", selectedUrls);
        intent.putExtra("choose_image_num", limit);
        // Request code 1 is the code PhotoClassifyActivity checks for in onActivityResult.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentViewNoTitlebar(R.layout.activity_photo_detail);
        gridView = (GridView) findViewById(R.id.gridView);
        doneButton = (ImageView) findViewById(R.id.btn_done);
        adapter = new PhotoDetailAdapter(imageUrls, selectedUrls);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String imageUrl = null;
                if (imageUrls != null && position < imageUrls.size()) {
                    imageUrl = imageUrls.get(position);
                }
                //如果是已加载失败的图片提示用户
                if (imageUrl != null && adapter.getFailedUrls().contains(imageUrl)) {
                    ToastUtil.showToast(PhotoDetailActivity.this, R.string.the_image_error);
                    return;
                }
                //多选
                if (chooseLimit > 1) {
                    ViewHolder holder = ViewHolder.getHolder(view);
                    final CheckBox checkBoxView = (CheckBox) holder.findView(R.id.cb_select);
                    final int selectedSum = selectedUrls == null ? 0 : selectedUrls.size();
                    //checkbox是没选中状态，并且选中图片数量已经超过了限定的数量显示提示
                    if (!checkBoxView.isChecked() && selectedSum >= chooseLimit) {
                        String tip = null;
                        final int limit = PhotoDetailActivity.this.chooseLimit;
                        if (selectedUrls == null) {
                            tip = getString(R.string.hint_send_image_limit, limit);
                        } else {
                            // The plural form is chosen by the limit, and both the limit and the
                            // current count are formatted into the text.
                            tip = getResources().getQuantityString(R.plurals.hint_image_select, limit, limit, selectedSum);
                        }
                        ToastUtil.showToast(PhotoDetailActivity.this, tip);
                        return;
                    }
                    //刷新checkbox
                    checkBoxView.toggle();
                    //记录checkbox状态
                    adapter.getCheckStates().put(position, checkBoxView.isChecked());
                    //修改结果集
                    if (checkBoxView.isChecked()) {
                        // The contains check keeps the result list free of duplicates.
                        if (!selectedUrls.contains(imageUrl)) {
                            selectedUrls.add(imageUrl);
                        }
                    } else {
                        selectedUrls.remove(imageUrl);
                    }
                    return;
                }
                //单选直接返回
                ArrayList<String> selected = new ArrayList<>();
                selected.add(imageUrl);
                finishWithSelection(selected);
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWithSelection(selectedUrls);
            }
        });
        // The done button is only needed when several images can be picked.
        doneButton.setVisibility(chooseLimit > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean fixTransparentStatusBarWhiteTextColor(View rootView, View contentView) {
        return super.fixTransparentStatusBarWhiteTextColor(rootView, rootView.findViewById(R.id.status_bar_background));
    }

    @Override
    protected void onResolveIntent(final Intent intent) {
        super.onResolveIntent(intent);
        imageUrls = intent.getStringArrayListExtra("image_urls");
        selectedUrls = intent.getStringArrayListExtra("exist_image_urls");
        chooseLimit = intent.getIntExtra("choose_image_num", 9);
    }

    @Override
    public void onBackPressed() {
        final Intent intent = new Intent();
        // The selection is returned even on back so the folder screen keeps the ticks made here.
        intent.putStringArrayListExtra("image_urls", selectedUrls);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    @Override
    protected void onRestoreData(final Bundle inState) {
        super.onRestoreData(inState);
        imageUrls = inState.getStringArrayList("image_urls");
        selectedUrls = inState.getStringArrayList("exist_image_urls");
        chooseLimit = inState.getInt("choose_image_num", 9);
    }

    @Override
    protected void onSaveData(final Bundle outState) {
        super.onSaveData(outState);
        outState.putStringArrayList("image_urls", imageUrls);
        outState.putStringArrayList("exist_image_urls", selectedUrls);
        outState.putInt("choose_image_num", chooseLimit);
    }

    /** Closes this activity and returns to the caller with the given selection */
    private void finishWithSelection(ArrayList<String> selectedImages) {
        Intent intent = new Intent();
        intent.setClass(this, PhotoClassifyActivity.class);
        intent.putStringArrayListExtra("image_urls", selectedImages);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Grid adapter that decodes each file at a third of the screen width, e.g. 360 x 360 on a 1080
     * px screen, and keeps one boolean per position for its checkbox.
     */
    private class PhotoDetailAdapter extends BaseListAdapter<String> {
        private LinkedHashMap<Integer, Boolean> checkStates;
        private List<String> failedUrls = new ArrayList<>();
        private ArrayList<String> existUrls;
        private int itemSize;
        private int thirdWidth;
        private ResizeOptions resizeOptions;

        public PhotoDetailAdapter(ArrayList<String> items, ArrayList<String> existUrls) {
            super(items);
            this.existUrls = existUrls;
            this.thirdWidth = EnvironmentUtils.getScreenWidth() / 3;
            this.itemSize = thirdWidth;
            this.resizeOptions = new ResizeOptions(itemSize, thirdWidth);
            initCheckStates();
        }

        @Override
        protected int getLayoutId() {
            return R.layout.griditem_photo_detail;
        }

        @Override
        protected void bindView(ViewHolder holder, String item, int position) {
            final SimpleDraweeView imgRes = (SimpleDraweeView) holder.findView(R.id.img_detail);
            final String filename = (String) getItem(position);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(
                            Uri.fromFile(new File(filename)))
                    .setResizeOptions(resizeOptions).build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(new BaseControllerListener<ImageInfo>(){
                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    // Only missing files are recorded; other load failures leave the image
                    // selectable.
                    if (throwable instanceof FileNotFoundException) {
                        failedUrls.add(filename);
                    }
                }
            }).setImageRequest(request).setTapToRetryEnabled(false)
                    .setOldController(imgRes.getController())
                    .setAutoPlayAnimations(false).build();
            imgRes.setController(controller);
            // Checkboxes are hidden in single-select mode.
            final boolean isShow = chooseLimit > 1 ? true : false;
            holder.findView(R.id.cb_select).setVisibility(isShow ? View.VISIBLE : View.GONE);
            // This unboxes the stored value, so every position needs an entry, which
            // initCheckStates puts in for each item.
            boolean isChecked = getCheckStates().get(position);
            ((CheckBox) holder.findView(R.id.cb_select)).setChecked(isChecked);
        }

        private List<String> getFailedUrls() {
            return failedUrls;
        }

        /**
         * A position starts checked when its path equals any path in the prior selection, compared
         * with equals.
         */
        private void initCheckStates() {
           checkStates = new LinkedHashMap<>();
            for (int i=0; i<items.size(); i++) {
                boolean isChecked = false;
                for (String str: existUrls) {
                    if (items.get(i).equals(str)) {
                        isChecked = true;
                        break;
                    }
                }
                getCheckStates().put(i, isChecked);
            }
        }

        private HashMap<Integer, Boolean> getCheckStates() {
            return checkStates;
        }
    }
}
