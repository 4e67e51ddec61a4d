/*
 * Lets the user watch push messages and manage push settings: switch the push service on or off,
 * set or clear an alias, and set or clear comma-separated tags. initViews shows the debug log that
 * the push manager keeps and registers messageListener, whose callbacks redraw that same log
 * whenever a message or notification arrives. Clicks go to PushHelper calls. Alias and tag
 * requests pass this activity as the TagAliasCallback, so their outcome comes back through
 * gotResult as a toast. The observer is removed in onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.TagAliasCallback;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.PushHelper;
import com.jalvidor.base.manager.JPushMessageProtocol;
import com.jalvidor.base.manager.PushMessageObserver;
import com.jalvidor.lib.util.ToastUtil;

import java.util.Set;

public class JPushMessageActivity extends TitlebarActivity implements View.OnClickListener, TagAliasCallback {
    private Button pushButton = null;
    private EditText aliasInput;
    private EditText tagInput;
    /**
     * Holds the result of PushHelper.isPushStopped(), so true means the service is currently
     * stopped; onClick reads it to decide between resuming and stopping.
     */
    private boolean pushEnabled;
    private TextView messageView = null;
    /**
     * The manager's own debug-log builder, kept so that every observer callback can redraw it
     * without fetching it again.
     */
    private StringBuilder receivedMessage;

    public static void start(Context context) {
        context.startActivity(new Intent(context, JPushMessageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush_message);
        setTitle("消息推送");
        initViews();
    }

    private void initViews() {
        // Registered before any view is bound; the matching removeObserver in onDestroy keeps the
        // observer from outliving this activity.
        appRuntime.addObserver(messageListener);
        pushButton = (Button) findViewById(R.id.btn_jpush);
        pushButton.setOnClickListener(this);
        updatePushButton();

        messageView = (TextView) findViewById(R.id.tv_ui_jpush);
        messageView.setText("还没接收到推送消息。(别名:" + PrefsHelper.getInstance().getGlobalString("alias") + ")");
        // The manager at index 6 is cast to JPushMessageProtocol; if that log is empty, the
        // placeholder text showing the saved alias stays visible.
        receivedMessage = ((JPushMessageProtocol) appRuntime
                .getManager(6)).getDebugLog();
        if (!TextUtils.isEmpty(receivedMessage)) {
            messageView.setText(receivedMessage.toString());
        }

        aliasInput = (EditText) findViewById(R.id.et_alias);
        tagInput = (EditText) findViewById(R.id.et_tag);
        findViewById(R.id.btn_alias).setOnClickListener(this);
        findViewById(R.id.btn_tag).setOnClickListener(this);
        findViewById(R.id.btn_clean_alias).setOnClickListener(this);
        findViewById(R.id.btn_clean_tag).setOnClickListener(this);
    }

    private void updatePushButton() {
        // Called on create and after every toggle, so the button label and pushEnabled always
        // reflect the service state at that moment.
        pushEnabled = PushHelper.isPushStopped();
        if (pushEnabled) {
            pushButton.setText("服务已关闭，点击开启");
        } else {
            pushButton.setText("服务已开启，点击关闭");
        }
    }

    PushMessageObserver messageListener = new PushMessageObserver() {
        @Override
        public void onMessageReceived(boolean success, String title, String content, String extrasTitle,
                                      String extrasMessage) {
            // The callback arguments are ignored; each of the three callbacks simply redraws the
            // shared log builder with its current contents.
            messageView.setText(receivedMessage.toString());
        }

        @Override
        public void onNotificationReceived(boolean success, String title, String alert, String extrasTitle,
                                           String extrasMessage, int notId) {
            messageView.setText(receivedMessage.toString());
        }

        @Override
        public void onNotificationOpened(boolean success, String title, String alert, String extrasTitle,
                                         String extrasMessage, int notId) {
            messageView.setText(receivedMessage.toString());
        }
    };

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(messageListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_jpush:
                // Because pushEnabled is true when push is stopped, a click while stopped resumes
                // the service and a click while running stops it.
                if (pushEnabled) {
                    PushHelper.resumePush();
                } else {
                    PushHelper.stopPush();
                }
                updatePushButton();
                break;
            case R.id.btn_alias:
                String alias = aliasInput.getText().toString();
                if (TextUtils.isEmpty(alias)) {
                    ToastUtil.showToast(this, "别名不能为空");
                } else {
                    PushHelper.setAlias(alias, this);
                }
                break;
            case R.id.btn_tag:
                String tag = tagInput.getText().toString();
                if (TextUtils.isEmpty(tag)) {
                    ToastUtil.showToast(this, "标签不能为空");
                } else {
                    // String.split drops trailing empty strings, so "a,b," sends ["a","b"], but
                    // ",a" sends ["", "a"] and leaves the empty tag to the push library.
                    PushHelper.setTags(tag.split(","), this);
                }
                break;
            case R.id.btn_clean_alias:
                // Clearing needs no input; the result still comes back through gotResult, as it
                // does for setting.
                PushHelper.clearAlias(this);
                break;
            case R.id.btn_clean_tag:
                PushHelper.clearTags(this);
                break;
        }
    }

    @Override
    public void gotResult(int i, String s, Set<String> set) {
        // Maps result codes to toasts: 0 reports success, the listed 600x codes report specific
        // alias or tag errors, and any other code shows nothing.
        switch (i) {
            case 0:
                ToastUtil.showToast(this, "设置成功");
                break;
            case 6001:
                ToastUtil.showToast(this, "无效的设置，标签/别名 不应参数都为 null");
                break;
            case 6002:
                ToastUtil.showToast(this, "设置超时");
                break;
            case 6003:
                ToastUtil.showToast(this, "别名字符串不合法");
                break;
            case 6004:
                ToastUtil.showToast(this, "别名超长,最多40个字节");
                break;
            case 6005:
                ToastUtil.showToast(this, "某一个标签字符串不合法");
                break;
            case 6006:
                ToastUtil.showToast(this, "某一个标签超长,最多40个字节");
                break;
            case 6007:
                ToastUtil.showToast(this, "一台设备最多只能设置100个标签");
                break;
            case 6008:
                ToastUtil.showToast(this, "标签超出总长度限制");
                break;
            case 6011:
                ToastUtil.showToast(this, "短时间内操作过于频繁");
                break;
            default:
                break;
        }
    }
}
