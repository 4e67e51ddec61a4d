/*
 * Loads one user's profile through AccountManager and fills the fixed fields of the layout from
 * the answer. The answer arrives in an ApiResponseObserver registered in onCreate and removed in
 * onDestroy. Answers are accepted only when their user id matches this screen's. The empty
 * container shows loading during a request, retry on failure and the content on success.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.UserInfoEn;

/**
 * The profile of one user (extra "user_id"): photo, name, codes, department, position and
 * contacts.
 */
public class PersonInfoActivity extends TitlebarActivity {

    /**
     * Read once from the intent and used both to request and to match answers; the match in the
     * listener calls equals on it.
     */
    private String userId;
    private EmptyEmbeddedContainer emptyContainer;

    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, PersonInfoActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        setTitle(R.string.person_info);
        userId = getIntent().getStringExtra("user_id");
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        // The retry state calls load again, which returns to loading and sends a new request.
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                load();
            }
        });
        // Registered before the first load so that the answer is not missed.
        appRuntime.addObserver(infoListener);
        load();
    }

    private void load() {
        // The loading state stays until a matching answer comes.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        ((AccountManager) appRuntime.getManager(1)).requestPersonInfo(userId);
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(infoListener);
        super.onDestroy();
    }

    private void bind(UserInfoEn info) {
        ((SimpleDraweeView) findViewById(R.id.civ_avatar)).setImageURI(FrescoHelper.appendSizeSuffix(info.header_url));
        // Each text field is set straight from the entity; a null value leaves that field empty.
        setText(R.id.tv_name, info.person_name);
        setText(R.id.tv_account, info.account_code);
        setText(R.id.tv_staff_code, info.staff_code);
        setText(R.id.tv_department, info.dept_name);
        setText(R.id.tv_position, info.position_name);
        setText(R.id.tv_post, info.post_name);
        setText(R.id.tv_sex, info.sex);
        setText(R.id.tv_birthday, info.birthday);
        setText(R.id.tv_marital, info.marital_status);
        setText(R.id.tv_phone, info.binded_mobile_phone);
        setText(R.id.tv_email, info.binded_email);
        setText(R.id.tv_signature, info.personal_signature);
    }

    /**
     * Looks the view up on each call and casts it, so every id passed must be a TextView in
     * activity_person_info.
     */
    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private ApiResponseObserver infoListener = new ApiResponseObserver() {
        @Override
        public void onHomePageDetail(boolean success, String requestedUserId, UserInfoEn userInfoEn) {
            // Answers for other users (another open profile) are not this screen's.
            if (!userId.equals(requestedUserId)) {
                return;
            }
            // A success with no entity counts as a failure and shows retry.
            if (success && userInfoEn != null) {
                bind(userInfoEn);
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            } else {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }
    };
}
