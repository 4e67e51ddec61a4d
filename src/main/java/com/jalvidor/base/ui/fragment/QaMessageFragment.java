/*
 * Shows a pull-to-refresh list of question-and-answer notifications for one show type, fetched
 * through QaManager and delivered back asynchronously through onResult. onCreateView reads the
 * show type, wires the list and its empty-state container, and sends the first request with cursor
 * 0. Later pages use the id of the last loaded message as the cursor. onResult merges each batch
 * into the messages list that the inner adapter renders, then picks the empty-state style. The
 * adapter turns taps on the avatar, name, department or message body into navigation to a home
 * page or to the question detail.
 */
package com.jalvidor.base.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.TagClickListener;
import com.jalvidor.base.common.util.TextSpanHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.QaDetailActivity;
import com.jalvidor.base.ui.activity.QaTopicActivity;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.lg.entity.PersonalMessageEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class QaMessageFragment extends BaseFragment implements XListView.IXListViewListener{


    /**
     * Puts show_type in the arguments under EXTRA_SHOW_TYPE; onCreateView reads it back from
     * there.
     */
    public static QaMessageFragment newInstance(int show_type) {
        Bundle bundle = new Bundle();
        QaMessageFragment alBatchList = new QaMessageFragment();
        bundle.putInt("EXTRA_SHOW_TYPE", show_type);
        alBatchList.setArguments(bundle);

        return alBatchList;
    }
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    private QaMessageAdapter adapter;
    private int showType;
    /**
     * Messages loaded so far, in arrival order; it is handed to the adapter in initView and
     * changed by onResult before each notifyDataSetChanged.
     */
    private ArrayList<PersonalMessageEn> messages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qa_message, container,false);
        // Falls back to -1 when the arguments lack the key.
        showType = getArguments().getInt("EXTRA_SHOW_TYPE", -1);

        initView(view);
        return view;
    }

    private void initView(View parnet){
        listView = (XListView) parnet.findViewById(R.id.msg_list);
        listView.setXListViewListener(this);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        adapter = new QaMessageAdapter(messages);
        listView.setAdapter(adapter);
        emptyContainer = (EmptyEmbeddedContainer) parnet.findViewById(R.id.empty_container);
        // Retry from the empty view starts again from the first page.
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                requestFirstPage();
            }
        });
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        // The first request goes out as soon as the view exists, and the container shows loading
        // until onResult runs.
        requestFirstPage();
    }

    /**
     * departure 0 marks a first-page reply, which replaces the list; any other value appends to
     * it. The container is reset to normal first and then switched to no-data or retry when
     * needed.
     */
    public void onResult(boolean result, long departure, List<PersonalMessageEn> data) {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        if(result) {
            if(data != null){
                if(departure == 0){
                    messages.clear();
                }
                messages.addAll(data);
                adapter.notifyDataSetChanged();
                // Empty after the merge, e.g. a first-page reply with no items.
                if(messages.size() == 0){
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
                // The flag is true when the batch held fewer than 20 messages, e.g. 12 gives true
                // and 20 gives false.
                listView.onLoadComplete(data.size() < 20);
            } else {
                // A successful reply with a null list is treated like a failure: loaded messages
                // stay, and the retry view shows only when nothing is loaded.
                listView.onLoadComplete(messages.size() < 20);
                if (messages.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        } else {
            listView.onLoadComplete(messages.size() < 20);
            if (messages.isEmpty()) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }
    }

    private void requestFirstPage(){
        // Cursor 0 asks for the first page, and onResult clears the list when departure is 0.
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.requestQaMessages(showType,0);
    }

    private void requestNextPage(){
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        // The id of the last loaded message is the cursor, so this needs at least one message in
        // the list.
        qaManager.requestQaMessages(showType,messages.get(messages.size() - 1).getId());
    }

    /**
     * Renders each PersonalMessageEn row and handles its clicks and hashtag taps itself, so views
     * are tagged with their data during binding.
     */
    class QaMessageAdapter extends BaseListAdapter<PersonalMessageEn> implements View.OnClickListener,TagClickListener.OnTagClickListener {

        public QaMessageAdapter(List<PersonalMessageEn> messages) {
            super(messages);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.qa_message_list_item;
        }

        /**
         * Fills one row with the avatar, the author name, the department, a relative time, content
         * chosen by message type, and the type label.
         */
        @Override
        protected void bindView(ViewHolder viewHolder, PersonalMessageEn item, int position) {
            SimpleDraweeView iv_staff_header = (SimpleDraweeView) viewHolder.findView(R.id.iv_author_header);
            String url = item.getStaff_header_url();
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                iv_staff_header.setImageURI(uri);
            } else {
                // Clearing the image when there is no URL keeps a reused row from showing the
                // previous avatar.
                iv_staff_header.setImageURI((Uri) null);
            }

            String txt_staff_name = item.getStaff_name();
            // e.g. account_num 3 turns "Name" into "Name..." followed by the et_al string.
            if(item.getAccount_num() > 1){
                txt_staff_name += "..." + getString(R.string.et_al);
            }
            viewHolder.findTextView(R.id.txt_author_name).setText(txt_staff_name);
            viewHolder.findTextView(R.id.txt_department).setText(item.getStaff_org());


            // Each clickable view carries the item as its tag, so onClick gets the message back
            // without looking up a position.
            iv_staff_header.setOnClickListener(this);
            iv_staff_header.setTag(item);
            TextView txt_staff = (TextView) viewHolder.findTextView(R.id.txt_author_name);
            txt_staff.setOnClickListener(this);
            txt_staff.setTag(item);
            TextView txt_depart = viewHolder.findTextView(R.id.txt_department);
            txt_depart.setOnClickListener(this);
            txt_depart.setTag(item);

            viewHolder.findTextView(R.id.txt_time).setText(DateUtil2.formatRelativeTime(item.getCreate_time()));
            TextView msg_content = viewHolder.findTextView(R.id.msg_content);
            // The color is reset on every bind because the deleted-answer branch switches it to
            // color_c.
            msg_content.setTextColor(msg_content.getResources().getColor(R.color.color_a));
            int type = item.getType();
            // 1: new answer, 2: answer liked, 3: answer commented, 4: invited to answer, 5: comment on answer commented
            if(type == 2){
                msg_content.setText(TextSpanHelper.addHashTagSpans(item.getAnswer_content(), this));

            } else if(type == 1 || type == 4){
                msg_content.setText(TextSpanHelper.addHashTagSpans(item.getQuestion_content(), this));

            } else if(type == 5 || type == 3){
                // For comment-type messages, a deleted answer shows a fixed hint in place of any
                // content.
                if(item.isDelete()){
                    msg_content.setTextColor(msg_content.getResources().getColor(R.color.color_c));
                    msg_content.setText(R.string.hint_answer_delete);
                } else {
                    if(type == 3){
                        msg_content.setText(TextSpanHelper.addHashTagSpans(item.getAnswer_content(), this));
                    } else {
                        // The formatter receives the item, and its result is then read back from
                        // the item, so formatting runs only while that field is empty.
                        if (TextUtils.isEmpty(item.getAnswerCommentFormatContent())) {
                            ContentSpanHelper.formatLgAnswerComment(msg_content.getContext(), item);
                        }

                        msg_content.setText(item.getAnswerCommentFormatContent());
                    }
                }

            }

            // The row view also listens, and onClick expects its tag to be a ViewHolder, which it
            // forwards to the message-content branch.
            viewHolder.getItemView().setOnClickListener(this);

            msg_content.setTag(item);
            msg_content.setOnClickListener(this);
            ((View) msg_content.getParent()).setOnClickListener(this);

            TextView txt_tag = viewHolder.findTextView(R.id.txt_tag);
            // The label is chosen by type alone.
            setTagText(txt_tag, item.getAccount_num(), type);
        }

        /**
         * Hashtag spans made in bindView call back here with the tag text, which opens the topic
         * page with the "qa" argument.
         */
        @Override
        public void onTagClick(String tagName) {
            QaTopicActivity.start(getActivity(), tagName, "qa");
        }
        /**
         * Types 3 and 5 share one label, and other types leave the text as it was.
         */
        private void setTagText(TextView textView, int account_num, int type){

            switch (type) {
                case 1:
                    textView.setText("" + getString(R.string.answer_the_question));
                    break;

                case 2:
                    textView.setText("" + getString(R.string.zan_your_answer));
                    break;

                case 3:
                    textView.setText("" + getString(R.string.comment_your_answer));
                    break;

                case 4:
                    textView.setText("" + getString(R.string.invite_you_answer_question));
                    break;

                case 5:
                    textView.setText("" + getString(R.string.comment_your_answer));
                    break;
            }

        }

        /**
         * The avatar, name and department open the notifier's home page with the account id passed
         * as a string. The message body opens question detail.
         */
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            switch(vId){
                case R.id.iv_author_header:
                case R.id.txt_author_name:
                case R.id.txt_department:
                    PersonalMessageEn item = (PersonalMessageEn) v.getTag();
                    HomePageActivity.start(getActivity(), Integer.toString(item.getNotifier_account_id()), item.getStaff_name(), item.getStaff_header_url());
                    break;
                case R.id.qa_msg_list_item:{
                    ViewHolder viewHolder = (ViewHolder)v.getTag();
                    TextView msg_content = viewHolder.findTextView(R.id.msg_content);
                    onClick(msg_content);
                }
                    break;
                case R.id.msg_content: {
                    PersonalMessageEn m = (PersonalMessageEn) v.getTag();
                    // Only the id and content are filled in before the object goes to
                    // QaDetailActivity.
                    LGProblemEn   p = new LGProblemEn();
                    p.setId(m.getQuestion_id());
                    p.setContent(m.getQuestion_content());
                    QaDetailActivity.start(getActivity(), p);
                }
                    break;
            }
        }
    }

    /**
     * Pull-to-refresh always reloads from cursor 0, so onResult replaces the list.
     */
    @Override
    public void onRefresh() {
        requestFirstPage();
    }

    /**
     * Continues from the last loaded message.
     */
    @Override
    public void onLoadMore() {
        requestNextPage();
    }

    @Override
    public void onStartPullDown() {

    }
}
