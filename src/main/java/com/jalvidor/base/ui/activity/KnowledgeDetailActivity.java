/*
 * Shows one knowledge item, fetched by the id passed in the "ID" extra, together with its
 * attachments. onCreate registers the response listener, binds the views and starts the request
 * under a progress indicator. onKnowledgeDetail hides the progress and, if data came back, fills
 * the text fields and adds one row per attachment. Each row shows the attachment's status and a
 * type icon. Tapping a row whose status is succeeded opens a video or audio player, a PDF screen,
 * or an image gallery, depending on the course type set from the attachment's type.
 */
package com.jalvidor.base.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.KnowledgeDetailEn;
import com.jalvidor.base.common.entity.KnowledgeEn;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.dialog.GalleryDialog;
import com.jalvidor.lib.util.EnvironmentUtils;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeDetailActivity extends TitlebarActivity {
    /**
     * Taken from the "ID" extra, with 0 when the extra is absent; that value is sent to
     * fetchKnowledgeDetail unchanged.
     */
    private int knowledgeId;
    private TextView titleView;
    private TextView typeView;
    private TextView authorView;
    private TextView timeView;
    private TextView contentText;
    private LinearLayout attachmentContainer;

    public static void start(BaseActivity activity, int id) {
        Intent intent = new Intent(activity, KnowledgeDetailActivity.class);
        intent.putExtra("ID", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_detail);
        setTitle(R.string.knowledge_detail_title);
        knowledgeId = getIntent().getIntExtra("ID", 0);
        // Registered before the request in loadData so the detail response reaches
        // listener.
        appRuntime.addObserver(listener);
        initViews();
        loadData();
    }

    private void loadData() {
        // The progress indicator is dismissed in onKnowledgeDetail whether or not the request
        // succeeded.
        showProgress();
        ((QaManager) appRuntime.getManager(3))
                .fetchKnowledgeDetail(knowledgeId);
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.tv_title);
        typeView = (TextView) findViewById(R.id.tv_type);
        authorView = (TextView) findViewById(R.id.tv_author);
        timeView = (TextView) findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_content);
        attachmentContainer = (LinearLayout) findViewById(R.id.llyt_file);
    }

    /**
     * Fills the header fields; the class label is hidden when it is empty, and a null author is
     * shown as an empty string.
     */
    private void bindKnowledge(KnowledgeDetailEn dataBean) {
        titleView.setText(dataBean.getTitle());
        if (!TextUtils.isEmpty(dataBean.getKnowledgeClassName())) {
            typeView.setText(dataBean.getKnowledgeClassName());
            typeView.setVisibility(View.VISIBLE);
        } else {
            typeView.setVisibility(View.GONE);
        }

        String str = dataBean.getAuthor();
        if (TextUtils.isEmpty(str)) {
            str = "";
        }
        authorView.setText(str);

        timeView.setText(dataBean.getTheLatestTime());
        contentText.setText(dataBean.getContent());
        List<KnowledgeDetailEn.Attachment> attachments = dataBean.getAttachmentVoList();
        // Rows are appended to attachmentContainer in list order, and a null or empty list adds
        // nothing.
        if (attachments != null && attachments.size() > 0) {
            for (int i = 0; i < attachments.size(); i++) {
                addAttachment(attachments.get(i));
            }
        }
    }

    private void addAttachment(final KnowledgeDetailEn.Attachment attachment) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_knowledge_detail,null);
        ImageView typeImage = (ImageView) view.findViewById(R.id.iv_type);
        TextView statusTextText = (TextView) view.findViewById(R.id.tv_status);
        TextView titleTextView = (TextView) view.findViewById(R.id.tv_title);
        TextView sizeTextView = (TextView) view.findViewById(R.id.tv_size);
        titleTextView.setText(attachment.getName());
        // Size and unit are joined with no space, so a size of 12 with the unit "MB" shows as
        // "12MB".
        sizeTextView.setText(attachment.getSize() + attachment.getSizeUnit());
        String status = attachment.getStatus();
        // Status is compared without regard to case; any status other than succeeded, failed or
        // executing leaves the row's label as the layout defines it.
        if (!TextUtils.isEmpty(status)) {
            if(status.equalsIgnoreCase(KnowledgeDetailEn.AttachmentStatus.succeeded.name())){
                statusTextText.setText(R.string.knowledge_detail_status_success);
                statusTextText.setTextColor(getResources().getColor(R.color.color_f));
            }else if(status.equalsIgnoreCase(KnowledgeDetailEn.AttachmentStatus.failed.name())){
                statusTextText.setText(R.string.knowledge_detail_status_failed);
                statusTextText.setTextColor(getResources().getColor(R.color.z_2_b));
            }else if(status.equalsIgnoreCase(KnowledgeDetailEn.AttachmentStatus.executing.name())){
                statusTextText.setText(R.string.knowledge_detail_status_executing);
                statusTextText.setTextColor(getResources().getColor(R.color.color_n));
            }
        }
        String type = attachment.getType();
        // Maps the type name, without regard to case, to an icon and a course type: video becomes
        // 1, audio 4, img 5 and doc 2. Other types leave both unchanged, so the click switch below
        // matches no case for them.
        if (!TextUtils.isEmpty(type)){
            if(KnowledgeEn.AttachmentType.video.name().equalsIgnoreCase(type)){
                typeImage.setImageResource(R.drawable.ic_knowledge_video);
                attachment.setCourse_type(1);
            }else if(KnowledgeEn.AttachmentType.audio.name().equalsIgnoreCase(type)){
                typeImage.setImageResource(R.drawable.ic_knowledge_voice);
                attachment.setCourse_type(4);
            }else if(KnowledgeEn.AttachmentType.img.name().equalsIgnoreCase(type)){
                typeImage.setImageResource(R.drawable.ic_knowledge_picture);
                attachment.setCourse_type(5);
            }else if(KnowledgeEn.AttachmentType.doc.name().equalsIgnoreCase(type)){
                typeImage.setImageResource(R.drawable.ic_knowledge_file);
                attachment.setCourse_type(2);
            }
        }
        // Id, name and url are copied into finals for the click handler, while the status and
        // course type are read from the attachment when the row is clicked.
        final String id = String.valueOf(attachment.getId());
        final String name = attachment.getName();
        final String url = attachment.getUrl();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The status is checked again at click time, so rows whose status is failed,
                // executing or missing do nothing when tapped.
                if(!KnowledgeDetailEn.AttachmentStatus.succeeded.name().equalsIgnoreCase(attachment.getStatus())){
                    return;
                }
                switch (attachment.getCourse_type()) {
                    case 1: // 视频文件
                        VideoPlayNoticeActivity.start(KnowledgeDetailActivity.this, name, url, false);
                        break;
                    case 2: // 文档
                        // The click already runs on the UI thread, so runOnUiThread runs the
                        // action immediately rather than posting it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openPdf(id, attachment.getName(), attachment.getUrl());
                            }
                        });
                        break;
                    case 4: // 音频
                        VideoPlayNoticeActivity.start(KnowledgeDetailActivity.this, name, url, true);
                        break;
                    case 5: // 图片
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openImage(attachment.getUrl());
                            }
                        });
                        break;
                }
            }
        });
        // The row is inflated without a parent, so its width (match parent) and its fixed 60dp
        // height are supplied here.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, EnvironmentUtils.dip2px(60));
        attachmentContainer.addView(view,params);
    }

    ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onKnowledgeDetail(boolean success, ApiResponse<KnowledgeDetailEn> ar) {
            // The progress indicator goes away before the result is checked, so a failed or empty
            // response leaves the fields unfilled without a spinner.
            dismissProgress();
            if (success) {
                KnowledgeDetailEn dataBean = ar.data;
                if (dataBean != null) {
                    bindKnowledge(dataBean);

                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(listener);
    }

    private void openImage(String url) {
        // Builds a one-entry list from the attachment url; the gallery opens on that entry, with
        // save mode switched on.
        List<Uri> mPicPathList = new ArrayList<Uri>();
        mPicPathList.add(Uri.parse(url));
        if (mPicPathList.size() > 0) {
            GalleryDialog dialog = new GalleryDialog(this);
            dialog.setSaveMode(true);
            dialog.showGallery(mPicPathList.get(0), mPicPathList, null);
        }
    }

    private void openPdf(String id, String name, String url) {
        // The attachment id is passed last, after the name and the url.
        PdfNoticeActivity.start(this, name, url, id);
    }
}
