/*
 * Lets the user type a reply and send it in one of two modes, picked by whether the launching
 * intent carries a MomentEn under EXTRA_MICROBLOG_DATA. With it, the text is limited to 140
 * characters and sent as a CommentRequest through manager 2 (FocusManager), and the outcome comes
 * back to momentCallback. Without it, the limit is 1000 and a ReplyRequest goes through manager 3
 * (QaManager), with the outcome on commentCallback. Both callbacks are registered on appRuntime in
 * onCreate and removed in onDestroy. Contacts picked in InvitePersonActivity become receivers of
 * the comment and @mentions in the text.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.jalvidor.base.common.entity.ReplyRequest;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.entity.CommentRequest;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentNotifyUser;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reply state arrives through the intent extras read in onResolveIntent; finishing with RESULT_OK
 * tells the caller the reply was posted.
 */
public class WeiboReplyActivity extends TitlebarActivity implements View.OnClickListener {
    private Context context;

    private EditText contentEdit;
    private ImageView chooseContactView;

    public boolean alive = true;

    // microblog info
    long blogId;// 微博id
    String blogAuthorId; // 微博作者id
    /**
     * Zero means a comment on the post itself: the comment path then addresses the blog author,
     * and the reply path sends no reply id.
     */
    long replyCommentId;// 回复的评论id
    String replyToUserId; // 回复用户的ID
    private String commentUserName; // 回复用户的名字
    /**
     * Created empty in initData and refilled from the contact picker result; user ids are stored
     * as decimal strings so they match the keys of userMentions.
     */
    ArrayList<String> receivers;  // 评论人员的ID
    /**
     * The last list returned by the picker; it is passed back into InvitePersonActivity.launch on
     * the next pick.
     */
    ArrayList<ContactEn> contacts;

    /**
     * Set in initViews to 140 in comment mode and 1000 in reply mode; it is checked against the
     * trimmed text both in the counter and on send.
     */
    private int maxLength; // 内容长度限制

    /**
     * Set to true only on the comment path; while it is true the send button shows a wait toast
     * instead of sending.
     */
    boolean committing = false;     // 为false的时候才能提交

    /**
     * @param authorId 微博作者的id
     * @param replyCommentId 要回复评论的id
     * @param commentUserName 被回复用户的昵称
     */
    public static void start(Activity activity, long blogId, String authorId, long replyCommentId, String replyToUserId, String commentUserName, MomentEn momentEn, int requestCode){
        // Including the MomentEn selects comment mode, with its 140-character limit and the
        // contact picker.
        Intent intent = new Intent(activity, WeiboReplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_DATA_BLOGID", blogId);
        bundle.putString("EXTRA_DATA_AUTHORID", authorId);
        // The reply comment id travels under EXTRA_DATA_AUTHORNAME and the target user id under
        // EXTRA_ISREPLY; onResolveIntent reads the same keys, so these pairs must change together
        // in all three places.
        bundle.putLong("EXTRA_DATA_AUTHORNAME", replyCommentId);
        bundle.putString("EXTRA_ISREPLY", replyToUserId);
        bundle.putString("EXTRA_COMMENT_USER_NAME", commentUserName);
        bundle.putParcelable("EXTRA_MICROBLOG_DATA",momentEn);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,requestCode);
    }

    /**
     * Same extras without the MomentEn, which opens the screen in topic reply mode: a
     * 1000-character limit and no contact picker.
     */
    public static void start(Activity activity, long blogId, String authorId, long replyCommentId, String replyToUserId, String commentUserName, int requestCode){
        Intent intent = new Intent(activity, WeiboReplyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("EXTRA_DATA_BLOGID", blogId);
        bundle.putString("EXTRA_DATA_AUTHORID", authorId);
        bundle.putLong("EXTRA_DATA_AUTHORNAME", replyCommentId);
        bundle.putString("EXTRA_ISREPLY", replyToUserId);
        bundle.putString("EXTRA_COMMENT_USER_NAME", commentUserName);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weibo_reply);
        // Registered here and removed in onDestroy; the two must stay paired so a destroyed screen
        // is not left in appRuntime's observer list.
        appRuntime.addObserver(momentCallback);
        appRuntime.addObserver(commentCallback);
        context = this;
        // initViews must run first because it creates contentEdit and chooseContactView, which
        // initData uses.
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raises the keyboard on every resume, including the return from the contact picker.
        PushWeiboActivity.showKeyboard(contentEdit);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        alive = false;
        appRuntime.removeObserver(momentCallback);
        appRuntime.removeObserver(commentCallback);
        super.onDestroy();
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        super.onResolveIntent(intent);
        // Expects the extras bundle that both start methods put on the intent.
        Bundle bundle = intent.getExtras();
        blogId = bundle.getLong("EXTRA_DATA_BLOGID");
        blogAuthorId = bundle.getString("EXTRA_DATA_AUTHORID");
        replyCommentId = bundle.getLong("EXTRA_DATA_AUTHORNAME");
        replyToUserId = bundle.getString("EXTRA_ISREPLY");
        commentUserName = bundle.getString("EXTRA_COMMENT_USER_NAME");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reply_choosecontact:
                // Request code 555 is the one onActivityResult matches; the current contacts list
                // is passed along.
                InvitePersonActivity.launch(this, 555, 1, contacts, null);
                break;
            default:
                break;
        }
    }

    private void initViews() {
        // A non-null MomentEn means comment mode; the same check is repeated on send and for the
        // contact button.
        MomentEn momentEn = (MomentEn) getIntent().getParcelableExtra("EXTRA_MICROBLOG_DATA");
        if (momentEn != null) {
            maxLength = 140;
        } else {
            maxLength = 1000;
        }
        setTitle(R.string.comment);
        setTitlebarShowTextOrDrawable(1, 1);
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(1, R.string.back);
        setTitlebarText(2, R.string.send);
        setTitlebarTextColorStateList(2, R.color.title_right_blue_color);
        // Handles the send button. It refuses while a comment is in flight, when the trimmed text
        // is empty, or when the trimmed text exceeds maxLength; otherwise it builds and sends the
        // request for the current mode. It returns true in every case.
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                if (committing) {
                    ToastUtil.showToast(context, R.string.committing_wait);
                } else {
                    // The text is trimmed, so whitespace-only input counts as empty and spaces at
                    // the ends do not count toward the limit.
                    String content = contentEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtil.showToast(context, R.string.content_not_empty);
                    } else {
                        // With maxLength 140, 141 trimmed characters show the limit toast and
                        // nothing is sent.
                        if (content.length() > maxLength) {
                            ToastUtil.showLongToast(context, getString(R.string.hint_weibo_content_limit, maxLength));
                        } else {
                            MomentEn momentEn =  getIntent().getParcelableExtra("EXTRA_MICROBLOG_DATA");
                            if (momentEn != null) {
                                CommentRequest commentRequest=new CommentRequest();
                                commentRequest.blog_id = blogId;
                                // Uses the ids gathered by the last contact pick, which is an
                                // empty list if no contact was picked.
                                commentRequest.receivers = receivers;
                                commentRequest.blog_author_id = blogAuthorId;
                                // A reply to a comment names that comment and its author;
                                // otherwise the blog author is the recipient.
                                if(replyCommentId != 0){
                                    commentRequest.reply_comment_id = replyCommentId;
                                    commentRequest.reply_to_user_id = replyToUserId;
                                }else{
                                    commentRequest.reply_to_user_id = blogAuthorId;
                                }
                                commentRequest.content = content;
                                // Only onCommentAdded or onTopicCommentPublished clears this again.
                                committing=true;
                                ((FocusManager) appRuntime.getManager(2)).sendComment(commentRequest, momentEn);
                            }else {
                                // Reply mode sends only the topic id, the optional reply id and
                                // the content; commentCallback handles the result.
                                ReplyRequest replyRequest= new ReplyRequest();
                                replyRequest.setTopicId(blogId);
                                if(replyCommentId != 0){
                                    replyRequest.setReplyId(replyCommentId);
                                }
                                replyRequest.setContent(content);
                                ((QaManager) appRuntime.getManager(3)).sendReply(replyRequest);
                            }

                        }
                    }
                }
                return true;
            }
        });

        // Starts by showing the full limit; afterTextChanged rewrites it with the remaining count.
        TextView charsLimitView = (TextView) findViewById(R.id.chars_limit_text);
        charsLimitView.setText(getResources().getQuantityString(R.plurals.hint_number_word,
                maxLength, maxLength));

        contentEdit = (EditText) findViewById(R.id.reply_edt);
        contentEdit.addTextChangedListener(new TextWatcher() {

            // Set by beforeTextChanged for the edit that is about to happen.
            private boolean needsLayout = false;

            @Override
            public void afterTextChanged(final Editable s) {
                // Example: maxLength 140 and 150 trimmed characters give -10, so the counter turns
                // red and shows -10; the plural form is chosen from the same number.
                int remainLength = maxLength - s.toString().trim().length();
                if (remainLength < 0) {
                    charsLimitView.setTextColor(Color.RED);
                } else {
                    charsLimitView.setTextColor(getResources().getColor(R.color.z_3_c));
                }
                charsLimitView.setText(getResources().getQuantityString(R.plurals.hint_number_word,
                        remainLength, remainLength));

                if (needsLayout) {
                    contentEdit.requestLayout();
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                          final int after) {
                // An edit inserting more than ten characters, such as a paste, triggers
                // requestLayout in afterTextChanged.
                needsLayout = after > 10;
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before,
                                      final int count) {

            }
        });

        chooseContactView = (ImageView) findViewById(R.id.reply_choosecontact);
        // The contact picker applies only in comment mode, so its button is hidden when no
        // MomentEn was passed.
        if (getIntent().getParcelableExtra("EXTRA_MICROBLOG_DATA") == null) {
            chooseContactView.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The send button and onActivityResult both rely on this list being non-null once onCreate
        // has finished.
        receivers =new ArrayList<>();
        contentEdit.setHint(getString(R.string.reply_to, commentUserName));
        chooseContactView.setOnClickListener(this);
        contentEdit.requestFocus();
    }

    /**
     * Hides the soft keyboard only when the view has a window token, which hideSoftInputFromWindow
     * needs.
     */
    public static void hideKeyboard(Context context, View editText) {
        final InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (editText != null && editText.getWindowToken() != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Handles the result of the comment path. It clears committing first; on success it returns
     * RESULT_OK to the caller and closes, and on failure it masks the reported words or shows a
     * generic failure.
     */
    private MomentObserver momentCallback = new MomentObserver() {
        @Override
        public void onCommentAdded(boolean success, MomentEn momentEn, ActionResult actionResult) {
            committing=false;
            if (success) {
                hideKeyboard(context, contentEdit);
                setResult(RESULT_OK);
                ToastUtil.showToast(WeiboReplyActivity.this, R.string.commit_success);
                finish();
            } else {
                if (actionResult != null) {
                    // actionResult.data lists rejected words. Each occurrence in the untrimmed
                    // text is replaced by as many asterisks as the word has characters, so a
                    // three-letter word becomes ***, and the user can edit and resend.
                    if (actionResult.data != null && actionResult.data.size() > 0) {
                        String raw = contentEdit.getText().toString();
                        int length = actionResult.data.size();
                        for (int i = 0; i < length; i++) {
                            String sensitiveWords = actionResult.data.get(i);
                            int slen = sensitiveWords.length();
                            String replacement = "";
                            for (int j = 0; j < slen; j++) {
                                replacement = replacement + "*";
                            }
                            raw = raw.replace(sensitiveWords, replacement);
                        }
                        contentEdit.setText(raw);
                    } else {
                        // The generic failure toast is shown only when the result carries no
                        // message of its own; with a message, nothing is shown here.
                        if (TextUtils.isEmpty(actionResult.message)) {
                            ToastUtil.showToast(context, R.string.commit_fail);
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the result of the reply path: on success it closes with RESULT_OK like the comment
     * path, and on failure it only clears committing.
     */
    private ResponseDispatcher commentCallback = new ResponseDispatcher() {
        @Override
        public void onTopicCommentPublished(boolean success, ApiResponse<Void> response) {
            committing=false;
            if (success) {
                hideKeyboard(context, contentEdit);
                setResult(RESULT_OK);
                ToastUtil.showToast(WeiboReplyActivity.this, R.string.commit_success);
                finish();
            }
        }
    };

    /**
     * Holds every contact ever picked, keyed by user id string. Entries are never removed, which
     * lets onActivityResult find mentions that were later deselected.
     */
    HashMap<String, MomentNotifyUser> userMentions = new HashMap<>();

    /**
     * activity返回的信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 555:
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // The class loader is set before reading the list so the parcelled
                        // ContactEn items can be unmarshalled.
                        bundle.setClassLoader(UserSession.class.getClassLoader());
                        contacts = bundle.getParcelableArrayList("list");
                        if (contacts != null) {
                            // receivers is rebuilt from this pick alone, so it always mirrors the
                            // latest selection.
                            receivers.clear();
                            MomentNotifyUser notifyUser = null;
                            for(int index = 0; index < contacts.size(); index ++) {
                                ContactEn contactEn = contacts.get(index);
                                if (contactEn != null) {
                                    receivers.add("" + contactEn.user_id);

                                    notifyUser = new MomentNotifyUser();
                                    notifyUser.setUserId(Integer.toString(contactEn.user_id));
                                    notifyUser.setUserName(contactEn.staff_name);
                                    userMentions.put(notifyUser.getUserId(), notifyUser);
                                    String insertSymbol = "@" + contactEn.staff_name;
                                    Editable editable = contentEdit.getText();
                                    int editStart = contentEdit.getSelectionStart();
                                    // A mention is inserted at the cursor only if the same @name
                                    // is not already in the text, so picking a contact again adds
                                    // no duplicate.
                                    if (!editable.toString().contains(insertSymbol)) {
                                        editable.insert(editStart, insertSymbol + " ");
                                    }
                                }
                            }

                            // sync userMentions content to editText
                            for (Map.Entry<String, MomentNotifyUser> entry : userMentions.entrySet()) {
                                // Example: picking A and B, then only A, leaves B in userMentions
                                // but not in receivers, so every "@B " is removed from the text.
                                // The same check runs again on each later pick.
                                if (!receivers.contains(entry.getKey())) {
                                    String removeSymbol = "@" + entry.getValue().getUserName() + " ";
                                    String curContent = contentEdit.getText().toString();
                                    String newContent = curContent.replace(removeSymbol, "");
                                    contentEdit.setText(newContent);
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }
}
