/*
 * React Native screen for publishing a topic. The topic id comes from the intent or saved state
 * and reaches JavaScript in the launch bundle, and NetworkProtocolModule.postPushTopic calls
 * pushTopic with the finished draft. Publishing runs through appRuntime observers in two steps: a
 * draft with attachments has them uploaded first, and uploadListener copies the returned store ids
 * into it before publishing; a draft without attachments is published at once. The submitting flag
 * blocks a second submit until an upload or publish result comes back.
 */
package com.jalvidor.base.ui.rn;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.entity.TopicDraft;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PushTopicActivity extends ElnReactBaseActivity {
    /**
     * The id is read back by onResolveIntent under the same "id" key.
     */
    public static void start(Context context, long topicId) {
        Intent intent = new Intent(context, PushTopicActivity.class);
        intent.putExtra("id", topicId);
        context.startActivity(intent);
    }

    private long topicId;
    /**
     * The draft in flight, kept so the upload callback can attach the ids and publish it. It is
     * cleared in onDestroy.
     */
    private TopicDraft topic;
    /**
     * Set when a submission starts and cleared by a failed upload or by any publish result, so the
     * user can submit again after a failure.
     */
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appRuntime.addObserver(pushListener);
        appRuntime.addObserver(uploadListener);
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(pushListener);
        appRuntime.removeObserver(uploadListener);
        topic = null;
        super.onDestroy();
    }

    @Override
    protected String getModuleType() {
        return "push_topic";
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        // A missing id defaults to 0. Super is not called, so "type" is not read here; moduleType
        // comes from getModuleType.
        topicId = intent.getLongExtra("id", 0);
    }

    @Override
    protected void onRestoreData(Bundle data) {
        super.onRestoreData(data);
        topicId = data.getLong("id");
    }

    @Override
    protected void onSaveData(Bundle data) {
        super.onSaveData(data);
        data.putLong("id", topicId);
    }

    /**
     * topicId is read at the moment the base onCreate calls this, and JavaScript receives it as
     * the "id" property next to "type".
     */
    @Override
    protected Bundle getInitialBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("id", topicId);
        return bundle;
    }

    /**
     * A null draft is ignored. While a submission is pending, the call only shows a wait toast and
     * the new draft is dropped.
     */
    public void pushTopic(TopicDraft topic) {
        if (topic != null) {
            if (submitting) {
                ToastUtil.showToast(this, R.string.committing_wait);
            } else {
                submitting = true;
                this.topic = topic;
                Set<Uri> photos = topic.getAttachments();
                // Attachments are uploaded first; the topic is published once their ids are known
                if (photos != null && !photos.isEmpty()) {
                    ((FocusManager) appRuntime.getManager(2)).uploadImages(photos);
                } else {
                    ((QaManager) appRuntime.getManager(3)).publishTopic(topic);
                }
            }
        }
    }

    private ResponseDispatcher pushListener = new ResponseDispatcher() {
        @Override
        public void onTopicPublished(boolean isSuccess, ApiResponse<Void> response) {
            // Cleared on both success and failure; only success closes the screen.
            submitting = false;
            if (isSuccess) {
                ToastUtil.showToast(PushTopicActivity.this, R.string.commit_success);
                finish();
            }
        }
    };

    private MomentObserver uploadListener = new MomentObserver() {
        @Override
        public void onImageUploaded(boolean isSuccess, ApiResponse<List<UploadPhoto>> response) {
            // Example: three uploaded photos give a list of three file_store_id values in response
            // order. These become the draft's attachment ids before it is published.
            if (isSuccess) {
                ArrayList<Long> photos = new ArrayList<>();
                if (response.data != null) {
                    for (UploadPhoto item : response.data) {
                        photos.add(item.file_store_id);
                    }
                    topic.setAttachmentIdList(photos);
                    ((QaManager) appRuntime.getManager(3)).publishTopic(topic);
                } else {
                    // A successful upload with no data ends the submission the same way as a
                    // failed one.
                    submitting = false;
                    ToastUtil.showToast(PushTopicActivity.this, R.string.send_fail);
                }
            } else {
                submitting = false;
                ToastUtil.showToast(PushTopicActivity.this, R.string.send_fail);
            }
        }
    };
}
