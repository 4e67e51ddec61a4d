/*
 * Lets the user write a course scene record with text and images, then submits it in two network
 * steps. Images can come from the launch intent, from the camera (request 258) or from a picker
 * screen (request 257), and are held in the DynImageLayout. Send first uploads the selected images
 * through QaManager. The uploadCallback observer, registered in initView and removed in onDestroy,
 * receives the uploaded file paths in onSceneImageUpload and then posts the text, image paths and
 * plan, solution and course ids. The post response closes the screen on success or masks sensitive
 * words in the text box. While the submitting flag is set, send, photo, pick and back are all
 * ignored.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.SceneCommitData;
import com.jalvidor.base.common.entity.CourseSceneResultEn;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.layout.DynImageLayout;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.code.UUIDCoderUtil;
import com.jalvidor.lib.util.image.ImageUtil;
import com.jalvidor.lib.util.sdCard.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建现场创建界面
 */
public class CourseSceneCreateActivity extends TitlebarActivity {

    /**
     * Holds the selected image URIs that are uploaded on send and passed to the picker.
     */
    private DynImageLayout imageLayout;
    private EditText contentEdit;

    /**
     * Camera output file: takePhoto creates it, and the 258 result branch checks it, scales it or
     * deletes it.
     */
    private File photoFile;

    /**
     * Set when the send tap starts an upload, and cleared on upload failure or when any post
     * response arrives.
     */
    private boolean submitting = false;

    /**
     * The three ids default to 0 when extras are missing. They go into the post request and are
     * compared against responses in matchesIds.
     */
    private long courseId = 0;
    private long planId = 0;
    private long solutionId = 0;

    /**
     * Does nothing for a null context. Callers pass courseId, solutionId, planId in that order,
     * while each value is stored under its own extra key.
     */
    public static void launch(Activity context, ArrayList<String> imageUrls, long courseId, long solutionId, long planId) {
        if(context!=null) {
            Intent intent = new Intent(context, CourseSceneCreateActivity.class);
            intent.putStringArrayListExtra("images", imageUrls);
            intent.putExtra("scene_course_id", courseId);
            intent.putExtra("scene_plan_id", planId);
            intent.putExtra("scene_solution_id", solutionId);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_scene_create);
        initView();
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        super.onResolveIntent(intent);
        // Reads back the extra keys written in launch.
        courseId = intent.getLongExtra("scene_course_id", 0);
        planId = intent.getLongExtra("scene_plan_id", 0);
        solutionId = intent.getLongExtra("scene_solution_id", 0);
    }

    private void initView() {
        setTitle(R.string.scene_record);

        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.send);
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View view) {
                if (!submitting) {
                    closeInputMethod(CourseSceneCreateActivity.this);
                    Set<Uri> localImages = imageLayout.getSelectedImages();
                    // At least one image is required; an empty or null selection shows a toast and
                    // nothing is sent.
                    if (localImages == null || localImages.size() == 0) {
                        ToastUtil.showToast((CourseSceneCreateActivity.this), getString(R.string.scene_submit_at_least_one_pic));
                    } else {
                        // Set before the upload starts so that repeated taps are ignored until a
                        // callback clears it.
                        submitting = true;
                        showProgress();
                        // The text is not sent here; onSceneImageUpload reads it after the images
                        // upload.
                        QaManager qaManager = (QaManager) appRuntime.getManager(3);
                        qaManager.uploadSceneImages(localImages);
                    }
                }
                return true;
            }
        });
        contentEdit = (EditText) findViewById(R.id.et_content);

        findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!submitting) {
                    closeInputMethod(CourseSceneCreateActivity.this);
                    takePhoto();
                }
            }
        });

        findViewById(R.id.choose_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!submitting) {
                    closeInputMethod(CourseSceneCreateActivity.this);
                    chooseLocalImages();
                }
            }
        });

        imageLayout = (DynImageLayout) findViewById(R.id.dil_image);
        // Images passed in by the launching screen are shown first.
        ArrayList<String> imagePaths = getIntent().getStringArrayListExtra("images");
        if (imagePaths != null && imagePaths.size() > 0) {
            imageLayout.setImagePaths(imagePaths);
        }

        // Paired with removeObserver in onDestroy.
        appRuntime.addObserver(uploadCallback);
    }


    /**
     * 拍照
     */
    public boolean takePhoto() {
        boolean result = false;
        // The camera opens only when the storage check reports enough space; otherwise this
        // returns false and shows nothing.
        if (!StorageUtil.lacksSpaceForWrite(CourseSceneCreateActivity.this, 2, 0, true)) {
            ToastUtil.showToast(CourseSceneCreateActivity.this, getString(R.string.waitfor_image_capture));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 创建用来保存照片的文件
            String filename = UUIDCoderUtil.get36UUID() + ".jpg";
            // A random UUID file name gives each capture its own file, which the camera writes
            // through EXTRA_OUTPUT.
            photoFile = new File(StorageUtil.getWritePathIgnoreError(CourseSceneCreateActivity.this, filename));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            try {
                startActivityForResult(intent, 258);
            } catch (ActivityNotFoundException ex) {
                ToastUtil.showToast(CourseSceneCreateActivity.this, R.string.camera_invalid);
            }
            // Returns true once a capture was attempted, even when no camera app was found.
            result = true;
        }
        return result;
    }

    /**
     * 从本地选择图片
     */
    public boolean chooseLocalImages() {
        boolean result = false;
        // Unlike takePhoto, low storage shows a toast here.
        if (StorageUtil.lacksSpaceForWrite(CourseSceneCreateActivity.this, 2, 0, true)) {
            ToastUtil.showToast(CourseSceneCreateActivity.this, R.string.sdcard_no_space);
        } else {
            ToastUtil.showToast(CourseSceneCreateActivity.this, getString(R.string.wait_for_image_local));
            try {
                //获取选择图片集
                Set<Uri> selectedImages = imageLayout.getSelectedImages();

                ArrayList<String> selectedImagePaths = new ArrayList<>();
                // Uri.getPath keeps only the path part of each URI, so the picker receives file
                // paths.
                for (Uri uri : selectedImages) {
                    selectedImagePaths.add(uri.getPath());
                }
                // The picker result returns under request code 257 and is handled in
                // onActivityResult.
                PhotoClassifyActivity.start(CourseSceneCreateActivity.this, selectedImagePaths, 257, 9);
            } catch (Exception ex) {
                ToastUtil.showToast(CourseSceneCreateActivity.this, R.string.get_local_image_error);
            }
            result = true;
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 257:
                    if (data != null) {
                        // The picker returns its selection under the image_urls key.
                        ArrayList<String> photoUrls = data.getStringArrayListExtra("image_urls");
                        if (photoUrls != null) {
                            imageLayout.setImagePaths(photoUrls);
                        }
                    }
                    break;
                case 258:
                    if (photoFile != null && photoFile.exists()) {
                        // An empty capture file is deleted and not added to the layout.
                        if (photoFile.length() <= 0) {// 为空，直接删除
                            photoFile.delete();
                        } else {
                            try {
                                // photoFile is replaced by the file that ImageUtil returns, and
                                // that path is the one added.
                                photoFile = ImageUtil.scaleAndRotateImage(this, photoFile);
                                imageLayout.addImagePath(photoFile.getAbsolutePath());
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                ToastUtil.showToast(CourseSceneCreateActivity.this, R.string.get_local_image_error);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        finishWithDelay();
    }

    /**
     * Does nothing while submitting. Otherwise it closes the keyboard and finishes 500 ms later on
     * the UI handler.
     */
    private void finishWithDelay() {
        if (!submitting) {
            closeInputMethod(this);
            ThreadPool.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }
    }

    /**
     * Returns one asterisk per character, so "abc" becomes "***" and an empty word gives an empty
     * mask.
     */
    private String starMask(String sensitiveWords) {
        StringBuilder starBuilder = new StringBuilder("");
        for (int i = 0; i < sensitiveWords.length(); i++) {
            starBuilder.append("*");
        }
        return starBuilder.toString();
    }

    /**
     * True only when all three ids equal the ones this screen was launched with.
     */
    private boolean matchesIds(long planId,long solutionId,long courseId){
        if(this.planId == planId && this.courseId == courseId && this.solutionId == solutionId ){
            return true;
        }else{
            return false;
        }
    }

    private ResponseDispatcher uploadCallback = new ResponseDispatcher() {

        @Override
        public void onPostCourseScene(boolean success, ApiResponse<CourseSceneResultEn> resp) {

            // The ids and the sent text come back in the response extras, defaulting to 0 and "".
            // The text is what was sent, not the current box content.
            long planId = resp.extras.getLong("planId", 0);
            long solutionId = resp.extras.getLong("solutionId", 0);
            long courseId = resp.extras.getLong("courseId", 0);
            String content = resp.extras.getString("content", "");

            // Progress and the flag are cleared before the id check, so any post response ends
            // submitting even if its ids differ.
            dismissProgress();
            submitting = false;

            if (matchesIds(planId,solutionId,courseId)) {
                if (success) {
                    CourseSceneResultEn conetnt = resp.data;
                    // A success with no data is treated as a failed commit.
                    if (conetnt != null) {
                        finish();
                    } else {
                        ToastUtil.showToast(CourseSceneCreateActivity.this, R.string.commit_fail);
                    }
                } else {
                    int statusCode = resp.extras.getInt("statusCode", 0);
                    String errorData = resp.extras.getString("errorData", "");
                    // Only a 400 status whose body has errorCode 10 and a non-empty data array
                    // changes the text; other 400 bodies show nothing, and other statuses show
                    // commit_fail.
                    if (statusCode == 400) {
                        if (errorData != null) {
                            try {
                                JSONObject errorJson = new JSONObject(errorData);
                                int errorCode = errorJson.optInt("errorCode", 0);
                                if (errorCode == 10) {
                                    JSONArray sensitive_words = errorJson.optJSONArray("data");
                                    if (sensitive_words != null && sensitive_words.length() > 0) {
                                        String sensitive_word;
                                        for (int i = 0; i < sensitive_words.length(); i++) {
                                            sensitive_word = sensitive_words.optString(i, "");
                                            // Each listed word is masked throughout the text; for
                                            // example, content "nice bar" with data ["bar"]
                                            // becomes "nice ***".
                                            content = content.replace(sensitive_word, starMask(sensitive_word));
                                        }
                                        // Overwrites the text box with the masked version of the
                                        // sent text so the user can edit and resend.
                                        contentEdit.setText(content);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ToastUtil.showToast(CourseSceneCreateActivity.this, R.string.commit_fail);
                    }
                }
            }

        }

        @Override
        public void onSceneImageUpload(boolean success, ApiResponse<List<UploadPhoto>> resp) {
            // Progress stays visible on success, because it is dismissed only when the post
            // response arrives.
            if (success) {
                List<String> imageUrls = new ArrayList<>();
                // A null response or data gives an empty image list, and the post is still sent.
                if (resp != null && resp.data != null) {
                    for (UploadPhoto photo : resp.data) {
                        imageUrls.add(photo.filepath);
                    }
                }
                // The text is trimmed before sending.
                String content = contentEdit.getText().toString().trim();
                SceneCommitData data = new SceneCommitData();
                data.course_id = courseId;
                data.content = content;
                data.imgs = imageUrls;
                QaManager qaManager = (QaManager) appRuntime.getManager(3);
                // The post carries the same ids that onPostCourseScene reads back from the
                // response extras for matchesIds.
                qaManager.postCourseScene(planId,solutionId,courseId,data);
            } else {
                //失败
                ToastUtil.showToast(CourseSceneCreateActivity.this, R.string.commit_fail);
                // A failed upload clears progress and the flag so the user can retry.
                dismissProgress();
                submitting = false;
            }
        }

    };



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops upload and post callbacks from reaching this activity after it is destroyed.
        appRuntime.removeObserver(uploadCallback);
    }
}
