/*
 * Lets the user write an answer to a problem passed in through the intent, attach pictures from a
 * gallery screen or the camera, and send it. Sending runs in two stages. submitAnswer validates
 * the text and, if images are selected, starts a photo upload whose callback onQuestionUpload then
 * calls submitAnswerWithPhotos; without images it submits directly. The submitting flag is set
 * when a send starts and is cleared in the answer callback or on a failed upload, blocking
 * resubmits and image selection meanwhile. answerListener is registered on appRuntime in onCreate
 * and removed in onDestroy, so callbacks reach the screen only while it exists.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.AnswerDraftEn;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.layout.DynImageLayout;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.code.UUIDCoderUtil;
import com.jalvidor.lib.util.image.ImageUtil;
import com.jalvidor.lib.util.network.NetworkUtil;
import com.jalvidor.lib.util.sdCard.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class AddAnswerActivity extends TitlebarActivity implements View.OnClickListener, ViewFilter {

    private Activity activity;
    private LGProblemEn problem; // 要回答的问题
    /**
     * True from the moment submitAnswer starts a send until onAnswerAdded or a failed upload in
     * onQuestionUpload clears it; while true, submitAnswer refuses to start again and the image
     * layout refuses new selections.
     */
    private boolean submitting = false;
    private InputMethodManager inputMethodManager;
    private EditText messageEditText;
    private DynImageLayout imageLayout;

    // 对话框，选择图片途径
    private Dialog captureDialog;
    // 拍照，临时文件
    private File captureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.issue_add_answer_activity);
        activity = this;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                // The bundle needs the problem class's class loader so getParcelable can rebuild
                // the LGProblemEn; with no extras, problem stays null.
                b.setClassLoader(LGProblemEn.class.getClassLoader());
                problem = b.getParcelable("subjectEn");
            }
        }
        initViews();
        initCaptureDialog();
        // Registered here and removed in onDestroy, so answer and upload callbacks only arrive
        // while this screen exists.
        appRuntime.addObserver(answerListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(answerListener);
    }

    /**
     * Packs the problem under the same "subjectEn" key that onCreate reads back.
     */
    public static void start(Context context, LGProblemEn problem) {
        Intent intent = new Intent(context, AddAnswerActivity.class);
        Bundle b = new Bundle();
        b.putParcelable("subjectEn", problem);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard is requested again for the message field after
        // returning from the picture picker or the camera as well.
        showKeyboardDelayed(this,messageEditText);
    }

    private void initViews() {
        setTitlebarShowTextOrDrawable(1, 1);
        setTitlebarText(1, R.string.cancel);
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarTextColorStateList(2, R.color.title_right_blue_color);
        setTitlebarText(2, R.string.send);
        setTitlebarClickListener(2, this);

        messageEditText = (EditText) findViewById(R.id.module_lg_discuss_participate_layout_messageET);
        imageLayout = (DynImageLayout)findViewById(R.id.module_lg_discuss_participate_layout_dynImageLayout);
        imageLayout.setDyImageLayoutInterface(new DynImageLayout.DynImageLayoutInterface() {
            @Override
            public boolean canSelectImage() {
                // Refuses image selection during a send, so the chosen set cannot change while
                // submitAnswer's upload is in progress.
                if (submitting) {
                    return false;
                }
                return true;
            }
        });
        setTitle(R.string.add_answer);
        messageEditText.setHint(R.string.hint_answer_content);
        ImageView choosePictureIcon = (ImageView) findViewById(R.id.choose_picture_icon);
        choosePictureIcon.setOnClickListener(this);

        final TextView charsLimitText = (TextView) findViewById(R.id.chars_limit_text);

        // The same 1000 limit is enforced in submitAnswer; here it only drives the
        // remaining-characters label.
        final int maxCharsNum = 1000;
        charsLimitText.setText(getResources().getQuantityString(R.plurals.hint_number_word, maxCharsNum, maxCharsNum));
        messageEditText.addTextChangedListener(new TextWatcher() {
            private boolean needsLayout = false;
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // The fourth argument is how many characters will replace the changed range; a
                // bulk insert of more than 10, such as a paste, makes afterTextChanged request a
                // new layout.
                needsLayout = i3>10;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The remaining count is measured on trimmed text, as submitAnswer measures it;
                // for example 1003 characters leave -3, which turns the label red and passes -3 to
                // the plural string.
                int textNumCount = maxCharsNum - editable.toString().trim().length();

                if (textNumCount < 0) {
                    charsLimitText.setTextColor(Color.RED);
                } else {
                    charsLimitText.setTextColor(getResources().getColor(R.color.z_3_c));
                }
                charsLimitText.setText(getResources().getQuantityString(R.plurals.hint_number_word, textNumCount, textNumCount));
                if (needsLayout) {
                    messageEditText.requestLayout();
                }
            }
        });
    }

    private void initCaptureDialog() {
        // Builds the picture-source dialog once; its three buttons route back to onClick through
        // this activity's listener.
        captureDialog = new Dialog(this, R.style.transparent_activity);
        captureDialog.setContentView(R.layout.get_image_layout);
        captureDialog.findViewById(R.id.get_image_layout_capute_btn).setOnClickListener(this);
        captureDialog.findViewById(R.id.get_image_layout_sys_btn).setOnClickListener(this);
        captureDialog.findViewById(R.id.get_image_layout_close_btn).setOnClickListener(this);
    }

    @Override
    public boolean acceptView(View v) {
        // Starts the send through submitAnswer and reports the event as handled whether or not the
        // send actually started.
        submitAnswer();
        return true;
    }

    private void showCaptureDialog() {
        if (captureDialog != null) {
            captureDialog.show();
        }
    }

    private void hideCaptureDialog() {
        if (captureDialog != null) {
            captureDialog.dismiss();
        }
    }


    // 对话框：选择图片途径
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_picture_icon:
                showCaptureDialog();
                break;
            case R.id.get_image_layout_sys_btn:
                // Each source button closes the dialog after the launch attempt, even when the
                // launch is refused for lack of space.
                pickLocalImage();
                hideCaptureDialog();
                break;
            case R.id.get_image_layout_capute_btn:
                captureImage();
                hideCaptureDialog();
                break;
            case R.id.get_image_layout_close_btn:
                hideCaptureDialog();
                break;
        }
    }

    public boolean pickLocalImage() {
        FLog.d("AddAnswer", ">>>>>>>> getLocalImage() <<<<<<<<");
        // Refuses to open the picker when storage lacks space, showing a toast and returning
        // false.
        if (StorageUtil.lacksSpaceForWrite(this, 2, 0, true)) {
            ToastUtil.showToast(this, R.string.sdcard_no_space);
            return false;
        }
        ToastUtil.showToast(this, getString(R.string.wait_for_image_local));
        try {
            // The current selections are passed as file paths so the picker screen can start from
            // them; any failure while building or launching falls back to an error toast.
            Set<Uri> paths = imageLayout.getSelectedImages();
            ArrayList<String> pathList = new ArrayList<String>();
            for (Uri uri : paths) {
                pathList.add(uri.getPath());
            }
            PhotoClassifyActivity.start(this, pathList, 1, 9);
        } catch (Exception e) {
            ToastUtil.showToast(this, R.string.get_local_image_error);
        }
        return true;
    }

    public boolean captureImage() {
        FLog.d("AddAnswer", ">>>>>>>> captureImage() <<<<<<<<");
        // Unlike pickLocalImage, a storage shortage here returns false without a toast.
        if (StorageUtil.lacksSpaceForWrite(this, 2, 0, true)) {
            return false;
        }
        ToastUtil.showToast(this, getString(R.string.waitfor_image_capture));
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // A random UUID file name gives each shot its own file, and its path is kept in
        // captureFile for onActivityResult to check.
        String uuid = UUIDCoderUtil.get36UUID();
        String imgName = uuid + ".jpg";
        String imagePath = StorageUtil.getWritePathIgnoreError(this, imgName);
        captureFile = new File(imagePath);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));

        try {
            // Request code 2 is matched in onActivityResult; if no camera app exists, only a toast
            // appears, though captureFile is already set.
            startActivityForResult(intent, 2);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, R.string.camera_invalid);
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case 1:{
                // The picked list arrives under the "image_urls" extra and goes to setImagePaths;
                // a missing intent or extra leaves the images unchanged.
                if(data!=null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("image_urls");
                    if(paths!=null){
                        imageLayout.setImagePaths(paths);
                    }
                }
                break;
            }
            // Request code 2 is the camera launch in captureImage.
            case 2:
                // Whether a photo was taken is judged from the file alone: a missing file is
                // ignored and a zero-length one is deleted.
                if (captureFile != null && captureFile.exists()) {
                    if (captureFile.length() <= 0) {
                        captureFile.delete();
                    } else {
                        try {
                            // captureFile is replaced by the file ImageUtil returns, and that
                            // file's path is what the layout records; an IOException only logs and
                            // shows a toast.
                            captureFile = ImageUtil.scaleAndRotateImage(this, captureFile);
                            imageLayout.addImagePath(captureFile.getAbsolutePath());
                        } catch (IOException e) {
                            FLog.e("AddAnswer", e, " ImageUtil.scaleAndRotateImage(this, mImageFile);");
                            ToastUtil.showToast(this, R.string.get_local_image_error);
                        }
                    }
                }
                break;
            default:break;
        }

    }

    /**
     * onAnswerAdded ends a send; onQuestionUpload carries it on after the photo stage.
     */
    private ResponseDispatcher answerListener = new ResponseDispatcher() {

        @Override
        public void onAnswerAdded(boolean issuccess, LGAnswerEn answerEn, AnswerDraftEn errordata) {
            dismissProgress();
            submitting = false;
            // A non-null answer counts as success regardless of issuccess, and the screen closes.
            if (answerEn != null) {
                ToastUtil.showToast(activity, R.string.answer_success);
                finish();
            } else {
                // Each word in errordata.data is masked in the field with asterisks of equal
                // length, every occurrence, e.g. "abc" becomes "***"; the untrimmed text is used,
                // and the user can edit and send again.
                if (errordata != null && errordata.data != null && errordata.data.size() > 0) {
                    String msg = messageEditText.getText().toString();
                    int size = errordata.data.size();
                    for (int i = 0; i < size; i++) {
                        String word = errordata.data.get(i);
                        int length = word.length();
                        String text = "";
                        for (int k = 0; k < length; k++) {
                            text += "*";
                        }
                        msg = msg.replace(word, text);
                    }
                    messageEditText.setText(msg);

                }
            }
        }

        @Override
        public void onQuestionUpload(boolean success, ApiResponse<List<UploadPhoto>> response) {
            // Handles only uploads whose "type" extra is 1, the value submitAnswer passes to
            // uploadPhotos; on success the uploaded photo list goes into the answer, on failure
            // the send ends here.
            int uploadModule = response.extras.getInt("type", -1);
            if (1 == uploadModule) {
                if (success) {
                    submitAnswerWithPhotos(response.data);
                } else {
                    ToastUtil.showToast(activity, R.string.answer_fail);
                    dismissProgress();
                    submitting = false;
                }
            }
        }
    };

    /**
     * Final stage of a send; photos is null when nothing was selected, and the outcome returns
     * through onAnswerAdded.
     */
    private void submitAnswerWithPhotos(List<UploadPhoto> photos) {
        String content = messageEditText.getText().toString().trim();
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.submitAnswer(problem.getId(), problem.getAuthorId(), content, photos);
    }

    protected boolean submitAnswer() {
        // Checks run in order: network, then a send already in progress or a closing screen, then
        // a trimmed length of 6 to 1000 characters; e.g. "  hi  " trims to 2 and is refused.
        // submitting is set only after every check passes, so a refused attempt can be retried.
        if (!NetworkUtil.isNetworkConnected(activity)) {
            ToastUtil.showToast(activity, R.string.error_network_try);
            return false;
        } else if (isFinishing() || submitting) {
            ToastUtil.showToast(activity, R.string.committing_wait);
            return false;
        }

        String msg = messageEditText.getText().toString().trim();
        // The keyboard is hidden before the length checks, so it closes even when a toast rejects
        // the text.
        inputMethodManager.hideSoftInputFromWindow(messageEditText.getWindowToken(), 0);
        if (TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(activity, R.string.input_content);
            return false;
        } else if (msg.length() < 6) {
            ToastUtil.showToast(activity, getString(R.string.tip_answer_content));
            return false;
        } else if (msg.length() > 1000) {
            String tip = activity.getResources().getQuantityString(R.plurals.tip_input_limit_count, 1000, 1000);
            ToastUtil.showToast(activity, tip);
            return false;
        }
        Set<Uri> paths = imageLayout.getSelectedImages();
        // Set before the asynchronous work starts, so a second tap during the upload is refused.
        submitting = true;
        showProgress(getString(R.string.committing_wait));
        if (paths != null && paths.size() > 0) {
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.uploadPhotos(paths, 1);
        } else {
            submitAnswerWithPhotos(null);
        }
        return true;
    }

    public static void showKeyboardDelayed(final Context context,final View view) {
        // A one-shot timer fires after 300 ms; cancelling it inside run lets its thread end.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                timer.cancel();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(view, 0);
            }
        }, 300);
    }
}
