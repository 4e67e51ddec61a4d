/*
 * Lays out a set of selected image URIs as rows of three thumbnails, with an add button as the
 * last item of the last row. selectedImages is the source of truth: addImage appends to it and
 * inserts a thumbnail in place, while refreshImages rebuilds every row from it. Tapping the add
 * button asks OnAddImageListener for more images. Tapping a thumbnail opens GalleryDialog over the
 * set, and its delete callback removes the URI and rebuilds the rows. maxImageCount caps the set
 * and hides the add button once the cap is reached.
 */
package com.jalvidor.base.thirdpart.layout;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.thirdpart.dialog.GalleryDialog;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.sdCard.StorageUtil;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class DynImageLayout extends LinearLayout {
    /**
     * Optional gate; when it is set and canSelectImage returns false, tapping a thumbnail does not
     * open the gallery.
     */
    DynImageLayoutInterface listener;
    /**
     * Insertion-ordered and free of duplicates, so rows and gallery pages follow the order in
     * which images were added.
     */
    private Set<Uri> selectedImages = new LinkedHashSet<Uri>();

    private int itemSize = 0;
    private boolean showAddButton = false;
    /**
     * The count checks below use this value.
     */
    private int maxImageCount = 9;
    /**
     * Always the most recently created add button, since getAddImage replaces it each time; older
     * buttons have already been removed from their rows.
     */
    private ImageView addImageView;

    private GalleryDialog galleryDialog;

    private LinearLayout.LayoutParams itemLayoutParams;
    private TextView promptView;

    private OnAddImageListener addImageListener;

    public DynImageLayout(Context context) {
        super(context);
        initLayout();
    }

    /**
     * Attribute 0 sets showAddButton (default false) and attribute 1 sets maxImageCount (default
     * 9). Both are read before initLayout because getAddImage depends on showAddButton.
     */
    public DynImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DynImageLayout);
        showAddButton = a.getBoolean(0, false);
        maxImageCount = a.getInteger(1, 9);
        a.recycle();
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DynImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DynImageLayout);
        showAddButton = a.getBoolean(0, false);
        maxImageCount = a.getInteger(1, 9);
        a.recycle();
        initLayout();
    }

    /**
     * Every thumbnail and add button shares itemLayoutParams: a square of discuss_add_width with
     * right and top margins. The layout starts as a single row that holds only the add button.
     */
    private void initLayout() {
        itemSize = (int) (getResources().getDimension(R.dimen.discuss_add_width));

        itemLayoutParams = new LayoutParams(itemSize, itemSize);
        itemLayoutParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.discuss_add_margin);
        itemLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.discuss_add_margin);

        // The layout itself has no tag, so a tap on its empty area is treated like a tap on the
        // add button.
        this.setOnClickListener(itemClickListener);

        galleryDialog = new GalleryDialog(getContext());

        addAddButtonRow();
    }

    private void addAddButtonRow() {
        LinearLayout addRow = createRow();
        addRow.addView(getAddImage(), itemLayoutParams);
        if (selectedImages.isEmpty()) {
        }
        addView(addRow);
    }

    /**
     * 根据这个列表刷新布局
     */
    public void refreshImages() {
        // Rebuilds from scratch: one row with the add button, then each URI inserted in set order.
        // Example: four images give rows [1 2 3] and [4 add].
        removeAllViews();
        addAddButtonRow();
        for (Uri uri : this.selectedImages) {
            addImageView(uri);
        }

        if (selectedImages.size() < maxImageCount && showAddButton) {
            addImageView.setVisibility(View.VISIBLE);
        } else {
            addImageView.setVisibility(View.GONE);
        }

    }

    public void setOnAddImageListener(OnAddImageListener listener) {
        this.addImageListener = listener;
    }

    /**
     * The add button carries no tag, which is how the click listener tells it apart from
     * thumbnails.
     */
    private ImageView getAddImage() {
        addImageView = new ImageView(getContext());
        EnvironmentUtils.dip2px(5);
        int addIvWidth = getResources().getDimensionPixelSize(R.dimen.discuss_add_width);
        addImageView.setLayoutParams(new LayoutParams(addIvWidth, addIvWidth));
        addImageView.setOnClickListener(itemClickListener);
        addImageView.setImageResource(R.drawable.module_lg_discuss_participate_layout_img_add_icon2);
        addImageView.setBackgroundResource(R.drawable.common_trans_selector);
        if (!showAddButton) {
            addImageView.setVisibility(GONE);
        }
        return addImageView;
    }

    private View getPromptTV() {
        promptView = new TextView(getContext());
        promptView.setText(R.string.click_to_add_image);
        promptView.setTextColor(Color.rgb(188, 188, 188));
        promptView.setTextSize(26);
        promptView.setPadding(5, 0, 80, 0);
        promptView.setOnClickListener(itemClickListener);
        return promptView;
    }

    /**
     * addImagePath already inserts views one by one; refreshImages then rebuilds, so the final
     * rows match the set. Paths beyond maxImageCount get the limit toast.
     */
    public void setImagePaths(Collection<String> selectedImgPaths) {
        if (selectedImages != null) {
            selectedImages.clear();
            for (String selectedImgPath : selectedImgPaths) {
                addImagePath(selectedImgPath);
            }
            refreshImages();
        }
    }

    /**
     * Wraps a filesystem path as a file: URI, which GalleryDialog displays directly without
     * Fresco.
     */
    public void addImagePath(String imgPath) {
        addImage(Uri.fromFile(new File(imgPath)));
    }

    /**
     * With maxImageCount already selected nothing is added. A duplicate is rejected with a toast. Either way
     * the add button's visibility is updated.
     */
    public void addImage(Uri imgUri) {
        // The size is checked before adding, so this path never grows the set past maxImageCount.
        if (selectedImages != null && selectedImages.size() < maxImageCount) {
            if (selectedImages.add(imgUri)) {
                addImageView(imgUri);
            } else {
                ToastUtil.showToast(getContext(), getContext().getString(R.string.the_image_selected));
            }
            if (selectedImages.size() < maxImageCount && showAddButton) {
                addImageView.setVisibility(View.VISIBLE);
            } else {
                addImageView.setVisibility(View.GONE);
            }
        } else {
            addImageView.setVisibility(View.GONE);
            ToastUtil.showToast(getContext(), getContext().getString(R.string.hint_send_image_limit, maxImageCount));
        }
    }

    /**
     * The URI is stored as the view's tag, which the click listener uses to open the gallery at
     * that image.
     */
    public void addImageView(Uri imageUri) {
        try {
            SimpleDraweeView imageView = getImageView();
            imageView.setTag(imageUri);
            imageView.setImageURI(imageUri);
            insertImageView(imageView);
        } catch (Exception e) {
            FLog.e("DynImageLayout", e, ">>>>>>>>>>>>> createNewIV() <<<<<<<<<<<");
        }
    }

    /**
     * 将新加的图片插入到合适的图片层中，每行3个，超过三个就换行
     */
    private void insertImageView(ImageView newImageView) {
        // Expects the last child of the last row to be the add button. It removes that button,
        // appends the thumbnail, then puts a new add button either at the end of this row or, if
        // the row now holds three items, into a new row. Example: [a b add] becomes [a b c] plus a
        // new row [add]; [add] becomes [a add]. With no rows, nothing is inserted.
        int childCount = this.getChildCount();
        if (childCount > 0) {
            LinearLayout lastRow = (LinearLayout) this.getChildAt(getChildCount() - 1);
            if (childCount == 1) {
                lastRow.removeView(promptView);
            }
            lastRow.removeViewAt(lastRow.getChildCount() - 1);// 移除添加用ImageView

            lastRow.addView(newImageView, itemLayoutParams);
            if (isLastRowFull()) {
                LinearLayout row = createRow();
                row.addView(getAddImage(), itemLayoutParams);
                addView(row);
            } else {
                lastRow.addView(getAddImage(), itemLayoutParams);
            }
        }
    }

    private SimpleDraweeView getImageView() {
        SimpleDraweeView iv = new SimpleDraweeView(getContext());

        // create a GenericDraweeHierarchy
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setFailureImage(getResources().getDrawable(R.drawable.empty_photo))
                .build();
        iv.setHierarchy(hierarchy);

        iv.setOnClickListener(itemClickListener);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return iv;
    }

    /**
     * Called after the add button has been removed, so the count covers thumbnails only, and any
     * multiple of three means full. Having no rows counts as full.
     */
    private boolean isLastRowFull() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return true;
        } else {
            LinearLayout lastRow = (LinearLayout) getChildAt(childCount - 1);
            int count = lastRow.getChildCount();
            return count % 3 == 0;
        }
    }

    /**
     * 创建一个排列图片的行
     */
    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    /**
     * Returns the live set; changes to it do not update the rows until refreshImages is called.
     */
    public Set<Uri> getSelectedImages() {
        return selectedImages;
    }

    public void setDyImageLayoutInterface(DynImageLayoutInterface listener) {
        this.listener = listener;
    }

    public interface DynImageLayoutInterface {
        public boolean canSelectImage();
    }

    ////////////////////////////////////////////////// 图片Layout的监听器 /////////////////////
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!StorageUtil.isSDcardExist(getContext())) {
                ToastUtil.showToast(getContext(), getContext().getString(R.string.no_exist_sdcard_for_send));
            } else {
                Object tag = v.getTag();
                if (tag == null) {// 点击添加图片按钮
                    if (selectedImages != null && selectedImages.size() < maxImageCount) {
                        if (addImageListener != null) {
                            addImageListener.onAddImage();
                        }
                    }
                } else if (tag instanceof Uri) {// 点击图片，显示Gallery
                    Uri uri = (Uri) tag;
                    if (galleryDialog != null && (listener == null || listener.canSelectImage())) {
                        // The dialog copies the set into its own list, so selectedImages changes
                        // only through deleteListener.
                        galleryDialog.showGallery(uri, selectedImages, deleteListener);
                    }
                } else {
                    ToastUtil.showToast(getContext(), getContext().getString(R.string.no_find_the_image));
                }
            }
        }
    };

    public interface OnAddImageListener {
        public void onAddImage();
    }

    /**
     * Runs after the dialog has removed the URI from its own list. It then updates the set and
     * rebuilds all rows, so the thumbnails and the add button match the set.
     */
    private GalleryDialog.OnDeleteListener deleteListener = new GalleryDialog.OnDeleteListener() {
        @Override
        public void onDeleteImage(Uri deletedUri) {
            selectedImages.remove(deletedUri);//从队列中移除
            refreshImages();
        }
    };
}
