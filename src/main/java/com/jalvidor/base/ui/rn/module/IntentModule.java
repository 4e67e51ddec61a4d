/*
 * Native module "Intent" that lets JavaScript open a photo picker, a location picker or the
 * camera, and returns each result as a device event. Each ReactMethod starts an activity for
 * result with its own request code. Because initialize registers the module as an activity event
 * listener, onActivityResult can match the code and emit "onPickPhoto", "onPickLocation" or
 * "onTakePhoto". Camera capture keeps state between calls: takePhoto sets the target file in
 * mImageFile, and the result handler checks it, processes it and then clears it.
 */
package com.jalvidor.base.ui.rn.module;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.PhotoClassifyActivity;
import com.jalvidor.base.ui.activity.WeiboLocationActivity;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.code.UUIDCoderUtil;
import com.jalvidor.lib.util.image.ImageUtil;
import com.jalvidor.lib.util.sdCard.StorageUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

class IntentModule extends ReactContextBaseJavaModule implements ActivityEventListener {
    private static final String TAG = "IntentModule";

    /**
     * The listener sees results for every request the activity makes, so these codes must not
     * clash with codes used elsewhere by the host activity.
     */
    private static final int REQ_CODE_PICK_PHOTO = 1000;
    private static final int REQ_CODE_PICK_LOCATION = 1001;
    private static final int REQ_CODE_TAKE_PHOTO = 1002;

    /**
     * Target file of the pending camera capture. takePhoto sets it, and it is cleared once the
     * result has been handled.
     */
    private File mImageFile;

    IntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void initialize() {
        super.initialize();
        // Without this registration onActivityResult is never called for this module.
        getReactApplicationContext().addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "Intent";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        FLog.d(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode + " data="
                + (data == null ? "null" : data.toString()));
        // A cancelled result sends no event, so in that case JavaScript gets no reply.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_CODE_PICK_PHOTO:
                    if (data != null) {
                        // Selected paths come back under "image_urls". If the list is missing, an
                        // empty array is still emitted.
                        ArrayList<String> photos = data.getStringArrayListExtra("image_urls");
                        WritableArray result = Arguments.createArray();
                        if (photos != null) {
                            for (String it : photos) {
                                result.pushString(it);
                            }
                        }
                        sendEvent("onPickPhoto", result);
                    }
                    break;
                case REQ_CODE_PICK_LOCATION:
                    if (data != null) {
                        String title = data.getStringExtra("title");
                        String sub_title = data.getStringExtra("sub_title");
                        String lng = data.getStringExtra("lng");
                        String lat = data.getStringExtra("lat");
                        // The result keys match the keys pickLocation reads, so JavaScript can
                        // pass a result back in as the starting point.
                        WritableMap result2 = Arguments.createMap();
                        result2.putString("address", title);
                        result2.putString("addressInfo", sub_title);
                        result2.putString("longitude", lng);
                        result2.putString("latitude", lat);
                        sendEvent("onPickLocation", result2);
                    }
                    break;
                case REQ_CODE_TAKE_PHOTO:
                    // A missing or empty file means no photo was saved. The file is dropped and no
                    // event is sent.
                    if (mImageFile == null || !mImageFile.exists()) {
                        mImageFile = null;
                        break;
                    }
                    if (mImageFile.length() <= 0) {
                        mImageFile.delete();
                        mImageFile = null;
                        break;
                    }
                    // On IOException the unprocessed file is kept and still reported. If the
                    // helper returns null, no event is sent.
                    try {
                        mImageFile = ImageUtil.scaleAndRotateImage(getCurrentActivity(), mImageFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (mImageFile != null) {
                        sendEvent("onTakePhoto", mImageFile.getAbsolutePath());
                        mImageFile = null;
                    }
                    break;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @ReactMethod
    public void pickPhoto(ReadableMap arg) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            ArrayList<String> defPhotos = new ArrayList<>();
            // The limit defaults to 9 photos when "count" is absent. The "selectList" paths are
            // passed to the picker as its defaults.
            int selectMax = 9;
            if (arg != null) {
                if (arg.hasKey("count")) {
                    selectMax = arg.getInt("count");
                }
                if (arg.hasKey("selectList")) {
                    ReadableArray selectList = arg.getArray("selectList");
                    int size = selectList.size();
                    for (int index = 0; index < size; index++) {
                        defPhotos.add(selectList.getString(index));
                    }
                }
            }
            // This cast requires the current activity to be a BaseActivity.
            PhotoClassifyActivity.start((BaseActivity) activity, defPhotos, REQ_CODE_PICK_PHOTO, selectMax);
        }
    }

    @ReactMethod
    public void pickLocation(ReadableMap arg) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // Absent keys are passed as empty strings.
            String title = "";
            String subtitle = "";
            String lng = "";
            String lat = "";
            if (arg != null) {
                if (arg.hasKey("address")) {
                    title = arg.getString("address");
                }
                if (arg.hasKey("addressInfo")) {
                    subtitle = arg.getString("addressInfo");
                }
                if (arg.hasKey("longitude")) {
                    lng = arg.getString("longitude");
                }
                if (arg.hasKey("latitude")) {
                    lat = arg.getString("latitude");
                }
            }
            // Note the argument order: longitude and latitude come before the subtitle.
            WeiboLocationActivity.start(activity, REQ_CODE_PICK_LOCATION, title, lng, lat, subtitle);
        }
    }

    @ReactMethod
    public void takePhoto() {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            // The camera app writes the full image to the file Uri given in EXTRA_OUTPUT, which is
            // why the result handler reads the file and not the returned intent. The file name is
            // a fresh UUID plus ".jpg".
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String fileName = UUIDCoderUtil.get36UUID() + ".jpg";
            mImageFile = new File(StorageUtil.getWritePathIgnoreError(activity, fileName));
            Uri uri = Uri.fromFile(mImageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            try {
                activity.startActivityForResult(intent, REQ_CODE_TAKE_PHOTO);
            } catch (ActivityNotFoundException e) {
                // Shown when no app can take the capture intent.
                ToastUtil.showToast(activity, R.string.camera_invalid);
            }
        }
    }

    /**
     * Emits a global device event that JavaScript subscribes to by name. arg can be an array, a
     * map or a string, depending on the caller.
     */
    private void sendEvent(String eventName, Object arg) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, arg);
    }
}
