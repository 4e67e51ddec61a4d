/*
 * Native module "NetworkProtocolModule" that checks form input from JavaScript before handing it
 * to native code. postChangePassword validates the three password fields and passes valid input to
 * the AccountManager from the application's AppRuntime2. postPushTopic turns a topic map into a
 * TopicDraft and gives it to the current PushTopicActivity, which uploads and publishes it.
 */
package com.jalvidor.base.ui.rn.module;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.entity.TopicDraft;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.ui.rn.PushTopicActivity;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

class NetworkProtocolModule extends ReactContextBaseJavaModule {

    public static final String TAG = NetworkProtocolModule.class.getSimpleName();

    NetworkProtocolModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "NetworkProtocolModule";
    }

    @ReactMethod
    public void postChangePassword(String oldPwd, String newPwd, String newPwdCheck) {
        // Each failing check shows one toast and stops. The order is: old password, new password,
        // repeat, match, then different from the old one. Example: old "abc1", new "abc1", repeat
        // "abc2" fails at the match check before the same-as-old check is reached.
        Context context = getCurrentActivity();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.showToast(context, context.getString(R.string.please_input_old_password));
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.showToast(context, context.getString(R.string.input_new_pwd));
        } else if (TextUtils.isEmpty(newPwdCheck)) {
            ToastUtil.showToast(context, context.getString(R.string.input_new_pwd_repeat));
        } else if (!newPwd.equals(newPwdCheck)) {
            ToastUtil.showToast(context, context.getString(R.string.password_twice_not_same));
        } else if (oldPwd.equals(newPwd)) {
            ToastUtil.showToast(context, context.getString(R.string.password_same_with_old));
        } else {
            // Both casts require the application to be a BaseApplication whose runtime is an
            // AppRuntime2, or they throw.
            AppRuntime2 runtime =
                    (AppRuntime2) ((BaseApplication) getReactApplicationContext().getApplicationContext()).getAppRuntime();
            AccountManager accountManager = (AccountManager) runtime.getManager(1);
            accountManager.changePassword(oldPwd, newPwd);
        }
    }

    @ReactMethod
    public void postPushTopic(ReadableMap topic) {
        // Any exception here, including a failed cast or a bad number, is logged and reported as a
        // commit failure toast.
        try {
            if (topic != null) {
                // The cast requires the current activity to be a PushTopicActivity; any other
                // activity throws into the catch below.
                PushTopicActivity activity = (PushTopicActivity) getCurrentActivity();
                String title = topic.hasKey("title") ? topic.getString("title") : null;
                String content = topic.hasKey("content") ? topic.getString("content") : null;
                String address = topic.hasKey("address") ? topic.getString("address") : null;
                // Content may be empty only when a title is given and there is no address, so
                // empty content is rejected with an empty title or with an address present.
                // Non-empty content may hold up to 1000 characters, so 1001 is rejected.
                if (TextUtils.isEmpty(content)) {
                    if (TextUtils.isEmpty(title)) {
                        ToastUtil.showToast(getCurrentActivity(), R.string.input_content);
                        return;
                    } else if (!TextUtils.isEmpty(address)) {
                        ToastUtil.showToast(getCurrentActivity(), R.string.input_content);
                        return;
                    }
                } else if (content.length() > 1000) {
                    ToastUtil.showToast(activity, activity
                            .getString(R.string.hint_weibo_content_limit, 1000));
                    return;
                }
                // A missing "id" gives group 0. Coordinates arrive as strings and are parsed, so a
                // non-numeric value throws NumberFormatException into the catch.
                int groupId = topic.hasKey("id") ? topic.getInt("id") : 0;
                Double lng = topic.hasKey("longitude")
                        ? Double.parseDouble(topic.getString("longitude")) : null;
                Double lat = topic.hasKey("latitude")
                        ? Double.parseDouble(topic.getString("latitude")) : null;
                // photos stays null when there is no "images" key. Empty paths are skipped, and
                // the LinkedHashSet keeps the input order while dropping duplicate paths.
                Set<Uri> photos = null;
                if (topic.hasKey("images")) {
                    ReadableArray array = topic.getArray("images");
                    int size = array.size();
                    photos = new LinkedHashSet<>(size);
                    for (int index = 0; index < size; index++) {
                        String path = array.getString(index);
                        if (!TextUtils.isEmpty(path)) {
                            photos.add(Uri.fromFile(new File(path)));
                        }
                    }
                }
                TopicDraft unPushTopic = new TopicDraft();
                unPushTopic.setTopicGroupId(groupId);
                unPushTopic.setTitle(title);
                unPushTopic.setContent(content);
                unPushTopic.setAddressName(address);
                unPushTopic.setLatitude(lat);
                unPushTopic.setLongitude(lng);
                unPushTopic.setAttachments(photos);
                activity.pushTopic(unPushTopic);
            }
        } catch (Exception e) {
            FLog.d("PushTopic", e.getMessage());
            ToastUtil.showToast(getCurrentActivity(), R.string.commit_fail);
        }
    }
}
