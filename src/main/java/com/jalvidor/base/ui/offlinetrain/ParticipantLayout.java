/*
 * Compound row view that shows one participant's name and avatar. Each constructor inflates the
 * same item layout into this view and caches its two child views, and setItem later fills them
 * from a StudentEn and makes the row visible.
 */
package com.jalvidor.base.ui.offlinetrain;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.ui.entity.StudentEn;
import com.facebook.drawee.view.SimpleDraweeView;

public class ParticipantLayout extends LinearLayout {

    private TextView nameView;
    private SimpleDraweeView headerImage;

    @TargetApi(11)
    public ParticipantLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ParticipantLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ParticipantLayout(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Every constructor calls this, so both fields are set before setItem can run. inflate
     * attaches the item layout with this view as its parent.
     */
    private void initView(Context context) {
        inflate(context, R.layout.ot_participant_item, this);
        nameView = (TextView) findViewById(R.id.tv_name);
        headerImage = (SimpleDraweeView) findViewById(R.id.iv_header);
    }

    /**
     * Sets VISIBLE on every call, so a row its caller hid shows again once it is filled. The image
     * address goes through FrescoHelper.appendSizeSuffix before it is parsed into a Uri.
     */
    public void setItem(StudentEn en) {
        this.setVisibility(VISIBLE);
        nameView.setText(en.student_name);
        headerImage.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(en.student_img)));
    }
}
