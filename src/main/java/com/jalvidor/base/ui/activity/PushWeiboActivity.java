/*
 * Lets the user compose a moment from text, images, a location and @-mentioned contacts, then
 * publishes it through FocusManager. Pressing send checks the text, sets submitting, and either
 * uploads the selected images first or posts straight away. The MomentObserver in sendListener is
 * registered in onCreate and removed in onDestroy. It receives onImageUploaded, which turns the
 * upload result into thumbnail ids and paths for sendMoment, and then onBlogPosted, which finishes
 * the activity on success or restores editing and masks rejected words on failure. The camera,
 * gallery, location and contact pickers report back through onActivityResult under request codes
 * 999, 111, 444 and 555, and while submitting is true, clicks, back presses and image selection
 * are refused.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.thirdpart.layout.DynImageLayout;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentRequestEn;
import com.jalvidor.base.ui.moment.entity.MomentNotifyUser;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.code.UUIDCoderUtil;
import com.jalvidor.lib.util.image.ImageUtil;
import com.jalvidor.lib.util.sdCard.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for the picture, @ and location controls and for the image dialog's
 * three buttons, all dispatched in onClick.
 */
public class PushWeiboActivity extends TitlebarActivity implements View.OnClickListener {
    private final String TAG = "PushWeiBoActivity";

    private EditText contentEdit;
    private TextView locationButton;
    private ImageButton locationDeleteIcon;
    private TextView charsLimitText;

    private DynImageLayout imageLayout;
    /**
     * True from submit until an observer callback ends the attempt; the send button, onClick,
     * onBackPressed and the image layout's canSelectImage all read it to block changes mid-send.
     */
    private boolean submitting = false;

    /**
     * Location chosen through request 444; empty strings mean no location, the delete icon resets
     * all four together, and sendMoment sends them as they are.
     */
    private String locationTitle = "";
    private String locationSubTitle = "";
    private String longitude = "";
    private String latitude = "";

    /**
     * User ids as decimal strings of ContactEn.user_id, rebuilt from each contact-picker result
     * and cleared after a successful post.
     */
    private ArrayList<String> selectedUserIds;       // 选中的人
    private ArrayList<ContactEn> selectedContacts;   // 选中的人
    /**
     * Keyed by the same id strings; the contact picker adds entries, and the whole map goes to
     * publishMoment alongside the request.
     */
    HashMap<String, MomentNotifyUser> notifyUserMap; //选择通知的人

    private Dialog imageChooseDialog;

    /**
     * Target file handed to the camera in captureImage and inspected when request 999 returns.
     */
    private File cameraImageFile; // 相机图片文件
    /**
     * Both come from the launching intent in onResolveIntent and are applied once in initViews.
     */
    private String initialContent;
    private Uri initialImageUri;

    public static void start(Activity activity) {
        Intent i = new Intent(activity, PushWeiboActivity.class);
        activity.startActivity(i);
    }

    /**
     * Prefills text and one image; the extra keys must match those read in onResolveIntent.
     */
    public static void startWithContent(Activity activity, String content, Uri uri) {
        Intent i = new Intent(activity, PushWeiboActivity.class);
        i.putExtra("content", content);
        i.putExtra("img_uri", uri);
        activity.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.push_weibo_activity);
        setTitle(R.string.push_weibo);

        // Registering here lets upload and post results reach sendListener; onDestroy unregisters
        // it.
        appRuntime.addObserver(sendListener);

        // Fresh containers for a new screen; onRestoreData, when called, replaces both with the
        // saved copies.
        selectedUserIds = new ArrayList<>();
        notifyUserMap = new HashMap<>();

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(sendListener);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        // Either extra may be absent and read as null; initViews skips a null uri and empty
        // content.
        initialContent = intent.getStringExtra("content");
        initialImageUri = intent.getParcelableExtra("img_uri");
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        // Reads back exactly the keys written in onSaveData; missing location strings default to
        // empty, meaning no location.
        selectedUserIds = (ArrayList<String>) savedInstanceState.getSerializable("selected_user");
        notifyUserMap = (HashMap<String, MomentNotifyUser>) savedInstanceState.getSerializable("moment_notify_list");
        locationTitle = savedInstanceState.getString("title", "");
        locationSubTitle = savedInstanceState.getString("sub_title", "");
        latitude = savedInstanceState.getString("lat", "");
        longitude = savedInstanceState.getString("lng", "");
    }

    @Override
    protected void onSaveData(Bundle outState) {
        // Only mention and location state go into the bundle; selected images and the camera file
        // are not saved here.
        outState.putSerializable("selected_user", selectedUserIds);
        outState.putSerializable("moment_notify_list", notifyUserMap);
        outState.putString("title", locationTitle);
        outState.putString("sub_title", locationSubTitle);
        outState.putString("lat", latitude);
        outState.putString("lng", longitude);
    }

    private void initViews() {
        imageLayout = (DynImageLayout) this.findViewById(R.id.moment_images);

        // Stops the image layout from accepting new images while a send is in progress.
        imageLayout.setDyImageLayoutInterface(new DynImageLayout.DynImageLayoutInterface() {
            @Override
            public boolean canSelectImage() {
                return !submitting;
            }
        });

        if (initialImageUri != null) {
            imageLayout.addImage(initialImageUri);
        }

        setTitlebarShowTextOrDrawable(1, 1);
        setTitlebarText(1, R.string.cancel);

        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.send);
        setTitlebarTextColorStateList(2, R.color.title_right_blue_color);
        // Send handler: every path returns true, and only input that passes both checks below
        // reaches submit.
        setTitlebarClickListener(2, new ViewFilter() {

            @Override
            public boolean acceptView(View v) {
                if (submitting) {
                    ToastUtil.showToast(PushWeiboActivity.this, getString(R.string.committing_wait));
                    return true;
                }

                String content = contentEdit.getText().toString();

                // 关闭输入法
                ((InputMethodManager) PushWeiboActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);


                // A post needs non-blank text or at least one image; for example "   " with no
                // images is refused, while "   " with one image goes through.
                Set<Uri> imageUris = imageLayout.getSelectedImages();
                if (TextUtils.isEmpty(content.trim()) && (imageUris == null || imageUris.size() == 0)) {
                    ToastUtil.showToast(PushWeiboActivity.this, getString(R.string.hint_push_weibo));
                    return true;
                }

                // Same 1000 as the live counter below, so the counter turns red exactly when a
                // send would be refused for length.
                int MOMENT_TEXT_LIMIT = 1000;
                if (content.length() > MOMENT_TEXT_LIMIT) {
                    ToastUtil.showToast(PushWeiboActivity.this, getString(R.string.hint_weibo_content_limit, MOMENT_TEXT_LIMIT));
                    return true;
                }
                submit();
                return true;
            }
        });

        // The counter shows LIMIT minus the current length; for example 1005 characters gives -5
        // in red, and 400 gives 600 in the normal color.
        final int LIMIT = 1000;
        charsLimitText = (TextView) findViewById(R.id.chars_limit_text);
        charsLimitText.setText(getResources().getQuantityString(R.plurals.hint_number_word, LIMIT,
                LIMIT));
        contentEdit = (EditText) findViewById(R.id.moment_edittext);
        contentEdit.addTextChangedListener(new TextWatcher() {
            // Set before each change: true when more than 10 characters replace the old span, as
            // in a paste.
            private boolean longInsert = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                longInsert = (after > 10);
            }

            @Override
            public void afterTextChanged(Editable s) {
                int startInx = s.toString().length();
                int num = LIMIT - startInx;
                if (num < 0) {
                    charsLimitText.setTextColor(Color.RED);
                } else {
                    charsLimitText.setTextColor(getResources().getColor(R.color.z_3_c));
                }
                charsLimitText.setText(getResources().getQuantityString(R.plurals.hint_number_word, num,
                        num));
                // After such a large insert the field is asked to lay itself out again.
                if (longInsert) {
                    contentEdit.requestLayout();
                }
            }
        });

        // Moves the cursor to the end of the prefilled text so typing continues after it.
        if (!TextUtils.isEmpty(initialContent)) {
            contentEdit.setText(initialContent);
            contentEdit.setSelection(initialContent.length());
        }

        findViewById(R.id.choose_picture_icon).setOnClickListener(this);
        findViewById(R.id.at_icon).setOnClickListener(this);
        locationButton = (TextView) findViewById(R.id.location_btn);
        locationButton.setOnClickListener(this);
        locationDeleteIcon = (ImageButton) findViewById(R.id.location_delete_icon);
        locationDeleteIcon.setVisibility(View.GONE);
        locationDeleteIcon.setOnClickListener(this);

        // When a location title is already set at this point, the button gets the
        // selected-location style and the delete icon is shown.
        if (!TextUtils.isEmpty(locationTitle)) {
            locationDeleteIcon.setVisibility(View.VISIBLE);
            locationButton.setText(locationTitle);
            locationButton.setBackgroundResource(R.drawable.button_place_cancel1_selector);
            locationButton.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.icon_place_b, 0, 0, 0);
            locationButton.setTextColor(0xFF2878A1);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored during a send, including the dialog buttons.
        if (submitting) {
            return;
        }

        switch (v.getId()) {
            // 选择照片
            case R.id.choose_picture_icon:
                showImageDialog();
                break;

            // These three ids live in the dialog built by createImageDialog, which routes their
            // clicks here.
            case R.id.get_image_layout_capute_btn:
                // 拍照
                captureImage();
                dismissImageDialog();
                break;

            case R.id.get_image_layout_sys_btn:
                // 选择系统图片
                pickLocalImage();
                dismissImageDialog();
                break;

            case R.id.get_image_layout_close_btn:
                dismissImageDialog();
                break;

            case R.id.location_btn:
                // Opens the location picker with the current values; its result arrives under
                // request 444.
                WeiboLocationActivity.start(this, 444, locationTitle, longitude, latitude, locationSubTitle);
                break;

            // Restores the no-location look and clears all four location fields, so sendMoment
            // then posts empty strings.
            case R.id.location_delete_icon:
                locationButton.setPressed(true);
                locationButton.setText(R.string.show_location);
                locationButton.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.icon_place_g, 0, 0, 0);
                locationButton.setTextColor(0xFF8D8D8C);
                locationDeleteIcon.setVisibility(View.GONE);
                locationButton.setPressed(false);
                locationButton.setBackgroundResource(R.drawable.button_place_selector);
                locationTitle = "";
                locationSubTitle = "";
                latitude = "";
                longitude = "";
                break;
            case R.id.at_icon:
                // Its result comes back under request 555 and rebuilds the mentions.
                InvitePersonActivity.launch(this, 555, 1, selectedContacts,
                        null);
                break;

        }
    }

    /**
     * Built lazily on the first showImageDialog and reused after that.
     */
    private void createImageDialog() {
        imageChooseDialog = new Dialog(this, R.style.transparent_activity);
        imageChooseDialog.setContentView(R.layout.get_image_layout);
        imageChooseDialog.findViewById(R.id.get_image_layout_capute_btn).setOnClickListener(this);
        imageChooseDialog.findViewById(R.id.get_image_layout_sys_btn).setOnClickListener(this);
        imageChooseDialog.findViewById(R.id.get_image_layout_close_btn).setOnClickListener(this);
    }

    private void showImageDialog() {
        if (imageChooseDialog == null) {
            createImageDialog();
        }
        imageChooseDialog.show();
    }

    private void dismissImageDialog() {
        if (imageChooseDialog != null) {
            imageChooseDialog.dismiss();
        }
    }

    /**
     * 提交朋友圈内容
     */
    private void sendMoment(ArrayList<Long> thumbList, ArrayList<String> attachementsPath) {

        String content = contentEdit.getText().toString();

        // Builds the request from the current text and location; when there are no images,
        // thumbList and attachementsPath are both null.
        MomentRequestEn en = new MomentRequestEn();
        en.setContent(content);
        en.setThumbList(thumbList);
        en.setPosition(locationTitle);
        en.setLatitude(latitude);
        en.setLongitude(longitude);
        en.setAttachmentsPath(attachementsPath);

        // Gives the id list to the request, then removes from selectedUserIds each id for which
        // "@" plus that id string appears in the content; for example, ids ["12","34"] with text
        // containing "@12" leave ["34"].
        int size = selectedUserIds.size();
        if (selectedUserIds != null && size > 0) {
            ArrayList<String> remove = new ArrayList<String>();
            en.setNotifyPersonList(selectedUserIds);
            for (int i = 0; i < size; i++) {
                if (content.contains("@" + selectedUserIds.get(i))) {
                    remove.add(selectedUserIds.get(i));
                }
            }
            selectedUserIds.removeAll(remove);
        }
        // The cast relies on getManager(2) returning the FocusManager; the outcome of
        // publishMoment arrives in onBlogPosted.
        FocusManager focusManager = (FocusManager) appRuntime.getManager(2);
        focusManager.publishMoment(en, notifyUserMap);
    }

    private void submit() {
        FLog.d("PushWeiBo", "submit()..");
        // Locks the editor and shows progress; both stay until an observer callback releases them.
        submitting = true;
        contentEdit.setEnabled(false);
        showProgress(getString(R.string.committing_wait));

        // 先上传图片
        Set<Uri> imageUris = imageLayout.getSelectedImages();
        // With images, only the upload starts here and sendMoment waits for onImageUploaded;
        // without images, the post is sent at once.
        if (imageUris != null && imageUris.size() != 0) {
            FocusManager focusManager = (FocusManager) appRuntime.getManager(2);
            focusManager.uploadImages(imageUris);
        } else {
            sendMoment(null, null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FLog.d("PushWeiBo", "req=" + requestCode + " res=" + resultCode);
        switch (requestCode) {
            case 999:
                // The result code is not checked and the file alone decides: an absent file adds
                // nothing, and a zero-length one is deleted.
                if (cameraImageFile == null || !cameraImageFile.exists()) {

                } else if (cameraImageFile.length() <= 0) {
                    cameraImageFile.delete();
                } else {
                    try {
                        // The scaled and rotated file replaces cameraImageFile. On IOException no
                        // image is added and the user is told.
                        cameraImageFile = ImageUtil.scaleAndRotateImage(this, cameraImageFile);
                        imageLayout.addImagePath(cameraImageFile.getAbsolutePath());
                    } catch (IOException e) {
                        FLog.e(TAG, e, "ImageUtil.scaleAndRotateImage(this, mImageFile);");
                        ToastUtil.showToast(this, R.string.get_local_image_error);
                    }
                }
                break;

            case 111:
                if (data != null) {
                    // The picker's list is passed whole to setImagePaths rather than added to the
                    // current images.
                    ArrayList<String> selectedImageUrls = data.getStringArrayListExtra("image_urls");

                    if (selectedImageUrls != null) {
                        imageLayout.setImagePaths(selectedImageUrls);
                    }
                }
                break;
            case 444:
                // Only an OK result with data changes the location; the title, sub title and
                // coordinates are taken as returned.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    locationTitle = data.getStringExtra("title");
                    locationSubTitle = data.getStringExtra("sub_title");
                    longitude = data.getStringExtra("lng");
                    latitude = data.getStringExtra("lat");
                    // An empty returned title still updates the fields but leaves the button's
                    // look unchanged.
                    if (!TextUtils.isEmpty(locationTitle)) {
                        locationDeleteIcon.setVisibility(View.VISIBLE);
                        locationButton.setBackgroundResource(R.drawable.button_place_cancel1_selector);
                        locationButton.setText(locationTitle);
                        locationButton.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.icon_place_b, 0, 0, 0);
                        locationButton.setTextColor(0xFF2878A1);
                    }
                }

                break;

            case 555:// @人
                // An empty or missing contact list leaves the ids, the map and the text untouched.
                if (resultCode == Activity.RESULT_OK) {
                    selectedContacts = data
                            .getParcelableArrayListExtra("list");
                    if (selectedContacts != null && selectedContacts.size() > 0) {
                        // Ids are rebuilt from scratch, while notifyUserMap keeps its earlier
                        // entries, so contacts that were dropped can be found in the loop below.
                        selectedUserIds.clear();
                        for (int i = 0; i < selectedContacts.size(); i++) {
                            ContactEn en = selectedContacts.get(i);
                            selectedUserIds.add(Integer.toString(en.user_id));
                            MomentNotifyUser bean = new MomentNotifyUser();
                            bean.setUserId(Integer.toString(en.user_id));
                            bean.setUserName(en.staff_name);
                            notifyUserMap.put(bean.getUserId(), bean);

                            int index = contentEdit.getSelectionStart();// 获取光标所在位置
                            Editable editable = contentEdit.getText();
                            String inputName = "@" + en.staff_name;
                            // "@name " is inserted at the cursor only when "@name" is not already
                            // in the text, so picking a contact again does not duplicate the
                            // mention.
                            if (!editable.toString().contains(inputName)) {
                                editable.insert(index, inputName + " ");
                            }

                        }

                        // 迭代删除
                        for (Map.Entry<String, MomentNotifyUser> entry : notifyUserMap.entrySet()) {
                            // Example: B was picked before and A alone is picked now, so B's key
                            // is missing from selectedUserIds and "@B " with its trailing space is
                            // stripped from the text.
                            String key = entry.getKey();
                            if (!selectedUserIds.contains(key)) {// 通知剔除@内容
                                String user = "@" + entry.getValue().getUserName() + " ";
                                String newContent = contentEdit.getText().toString()
                                        .replace(user, "");
                                contentEdit.setText(newContent);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 拍照得到图片
     */
    public boolean captureImage() {
        FLog.d("PushWeiBoActivity", ">>>>>>>> captureImage() <<<<<<<<");

        // Goes on only when storage has room; otherwise it returns false without a message.
        if (!StorageUtil.lacksSpaceForWrite(this, 2, 0, true)) {
            ToastUtil.showToast(this, getString(R.string.waitfor_image_capture));

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // A random UUID name keeps each capture in its own file.
            String maskName = UUIDCoderUtil.get36UUID() + ".jpg";

            cameraImageFile = new File(StorageUtil.getWritePathIgnoreError(this, maskName));
            Uri imageUri = Uri.fromFile(cameraImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            try {
                // A missing camera app only shows a toast; the method still returns true.
                startActivityForResult(intent, 999);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast(this, R.string.camera_invalid);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 本地图库选图
     */
    public boolean pickLocalImage() {
        FLog.d(TAG, ">>>>>>>> getLocalImage() <<<<<<<<");

        // Unlike captureImage, a lack of space here shows a toast before returning false.
        if (StorageUtil.lacksSpaceForWrite(this, 2, 0, false)) {
            ToastUtil.showToast(this, R.string.sdcard_no_space);
            return false;
        }

        ToastUtil.showToast(this, getString(R.string.wait_for_image_local));

        try {

            // Passes the paths of the currently selected images, with request 111 and 9, to the
            // picker; any exception while doing so shows the load-error toast instead.
            Set<Uri> imageUris = imageLayout.getSelectedImages();
            ArrayList<String> selectPath = new ArrayList<>();
            for (Uri uri : imageUris) {
                selectPath.add(uri.getPath());
            }
            PhotoClassifyActivity.start(this, selectPath, 111, 9);

        } catch (Exception e) {
            ToastUtil.showToast(this, R.string.get_local_image_error);
        }

        return true;
    }

    /**
     * Receives the results of the uploadImages and publishMoment calls started from submit and
     * sendMoment.
     */
    private MomentObserver sendListener = new MomentObserver() {

        @Override
        public void onBlogPosted(boolean success, MomentEn bean, ActionResult actionResult) {
            // The progress shown since submit, kept through the upload, is dismissed here whatever
            // the outcome.
            dismissProgress();
            if (success) {
                // On success the form is emptied and the screen closes through exitAfterSend.
                submitting = false;
                contentEdit.setEnabled(true);
                contentEdit.setText("");
                imageLayout.setImagePaths(new ArrayList<String>());
                selectedUserIds.clear();
                ToastUtil.showToast(PushWeiboActivity.this, R.string.send_success);

                exitAfterSend();
            } else {
                submitting = false;
                contentEdit.setEnabled(true);
                try {
                    // A failure with blog_id 0 and a word list masks each listed word in the text;
                    // for example "hi bad" with ["bad"] becomes "hi ***", and the user can edit
                    // and resend.
                    if (actionResult != null && actionResult.blog_id == 0) {// 敏感词管控
                        if (actionResult.data != null && actionResult.data.size() > 0) {
                            String content = contentEdit.getText().toString();
                            for (int i = 0; i < actionResult.data.size(); i++) {
                                String word = actionResult.data.get(i);
                                if (word != null && !"".equals(word)) {
                                    content = content.replace(word, maskContent(word));
                                }
                            }
                            contentEdit.setText(content);
                            contentEdit.setSelection(content.length());
                        } else {
                            // With no words, a toast appears only when the result has no message;
                            // a null result or a nonzero blog_id shows nothing here.
                            if (TextUtils.isEmpty(actionResult.message)) {
                                ToastUtil.showToast(PushWeiboActivity.this, R.string.send_fail);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onImageUploaded(boolean success, ApiResponse<List<UploadPhoto>> response) {
            if (success) {
                // Ids and paths are added in the same order, so index i in both lists describes
                // the same uploaded photo.
                ArrayList<Long> thumbList = new ArrayList<>();
                ArrayList<String> attachementsPath = new ArrayList<>();
                if (response.data != null) {
                    for (int i = 0; i < response.data.size(); i++) {
                        UploadPhoto photo = response.data.get(i);
                        thumbList.add(photo.file_store_id);
                        attachementsPath.add(photo.filepath);
                    }
                    sendMoment(thumbList, attachementsPath);
                } else {
                    // A success without data is handled like a failed upload: the form is unlocked
                    // and the send-failure toast is shown.
                    dismissProgress();
                    submitting = false;
                    contentEdit.setEnabled(true);
                    Toast.makeText(PushWeiboActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
                }
            } else {
                dismissProgress();
                submitting = false;
                contentEdit.setEnabled(true);

                Toast.makeText(PushWeiboActivity.this, R.string.send_fail, Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 退出
    private void exitAfterSend() {
        // Called only after a successful post.
        finish();
    }

    /**
     * Returns one "*" per UTF-16 unit of the input, so "abc" becomes "***" and the text keeps its
     * length.
     */
    private String maskContent(String content) {
        StringBuilder s = new StringBuilder("");
        for (int i = 0; i < content.length(); i++) {
            s.append("*");
        }
        return s.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard comes back after returning from any picker.
        showKeyboard(contentEdit);
    }

    public static void showKeyboard(final View view) {
        // Waits 300 ms after resume before asking for the keyboard. The request runs on the Timer
        // thread, and each call creates a new Timer, which ends once it has run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) view.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(view, 0);
                timer.cancel();
            }
        }, 300);
    }

    @Override
    public void onBackPressed() {
        // Back is refused while a send is in progress, which keeps the activity alive for the
        // observer callbacks.
        if (submitting) {
            ToastUtil.showToast(this, R.string.committing_wait);
        } else {
            super.onBackPressed();
        }
    }
}
