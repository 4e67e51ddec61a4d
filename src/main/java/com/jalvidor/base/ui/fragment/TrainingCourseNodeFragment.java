/*
 * Lists the sub-courses (training_courses) of the delegate's course as expandable rows. Each row
 * shows its state, place, lecturer, time, credit, a sign-in or evaluate action, and its chapter
 * resources. Sign-in is a chain: a tap on the sign label calls startSign, which requests a
 * location, builds a SignInfoEn and passes it to QaManager.signIn through submitSign. The result
 * comes back through onSignResponse, which must be called from outside; only then are the signing
 * flag and loading state cleared, except on a location failure, which clears them at once.
 * signEnabled, computed from plan type and apply status, controls both the sign column and the
 * resource lists, and the adapter renders a private list that refreshList refills from the
 * delegate.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.location.LocationInfo;
import com.jalvidor.base.common.location.LocationManager;
import com.jalvidor.base.common.location.NamedLocationListener;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.LinearLayoutForListView;
import com.jalvidor.base.ui.activity.BrowserHomeActivity;
import com.jalvidor.base.ui.activity.TrainingCourseNodeEvaluateActivity;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.course.entity.CourseChapterNodeEn;
import com.jalvidor.base.ui.entity.SignInfoEn;
import com.jalvidor.base.ui.entity.TrainingCourseEn;
import com.jalvidor.base.ui.entity.TrainingCourseEn.TrainingCourseItem;
import com.jalvidor.base.ui.entity.TrainingSignEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.ui.widget.ExpandableLinearLayout;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情：培训安排
 */
public class TrainingCourseNodeFragment extends TrainingCourseBaseFragment<TrainingCourseBaseFragment.CourseDelegate> {
    /**
     * Created in onCreateView; refreshList does nothing while it is still null.
     */
    private TrainingCourseNodeAdapter adapter;
    /**
     * Makes only the first row auto-expand, once per fragment instance, not on every rebind of row
     * 0.
     */
    private boolean firstExpand = true;//第一次展开
    /**
     * Stays null until the first sign attempt; kept in a field so onPause and onDestroy can stop
     * and destroy it.
     */
    private LocationManager locationHelper;//定位
    /**
     * The adapter's backing list; it is cleared and refilled in place, never replaced, so the
     * adapter keeps the same reference.
     */
    private List<TrainingCourseItem> courseItems = new ArrayList<>();
    /**
     * Recomputed by canSign in onCreateView and refreshList only.
     */
    private boolean signEnabled = false;//是否可签到
    /**
     * Set in startSign and cleared on location failure or in onSignResponse; while it is true,
     * further sign taps are ignored.
     */
    private boolean signing = false;//是否在签到中

    @Override
    public int getLayoutId() {
        // No layout resource is used because onCreateView is overridden and builds the root view
        // in code, which is also why initViews is empty.
        return 0;
    }

    @Override
    public void initViews(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayoutForListView rootView = new LinearLayoutForListView(getActivity());
        // This local shadows the field; its items are copied into this.courseItems, and a null
        // list leaves the field empty.
        List<TrainingCourseItem> courseItems = mDelegate.getCourse().training_courses;
        signEnabled = canSign(mDelegate.getCourse());
        if (courseItems != null) {
            this.courseItems.addAll(courseItems);
        }
        adapter = new TrainingCourseNodeAdapter(this.courseItems);
        rootView.setAdapter(adapter);
        return rootView;
    }

    public void refreshList() {
        // Skips the refresh if the fragment is detached, the adapter is not yet created, or the
        // course has no sub-course list; an empty list still clears the rows.
        if (isAdded() && mDelegate.getCourse().training_courses != null && adapter != null) {
            signEnabled = canSign(mDelegate.getCourse());
            courseItems.clear();
            courseItems.addAll(mDelegate.getCourse().training_courses);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean canSign(TrainingCourseEn course) {
        // Only an elective whose apply_status is not STATUS_APPLY_PASS is blocked; required plans
        // and electives that passed application may sign.
        return !(course.plan_type == TrainingCourseEn.TYPE_ELECTIVE && course.apply_status != TrainingCourseEn.STATUS_APPLY_PASS);
    }

    private void startSign(final TrainingCourseItem item) {
        // A repeated tap while a request is pending does nothing and shows no message.
        if (!signing) {
            signing = true;
            mDelegate.setLoading(true);
            locationHelper = LocationManager.getInstance();
            locationHelper.requestLocation(new NamedLocationListener("SignLocationListener"){
                @Override
                public void onLocationSuccess(LocationInfo locationInfo) {
                    SignInfoEn signEn = new SignInfoEn();
                    // The request combines the sub-course's sign id, course id and end time with
                    // the province, city, district, address and coordinates of the fix, the
                    // coordinates turned into strings.
                    signEn.setSignId(item.signing_id);
                    signEn.setCourseId(String.valueOf(item.course_id));
                    signEn.setEndTime(item.training_end_time);
                    signEn.setProvince(locationInfo.getProvince());
                    signEn.setCity(locationInfo.getCity());
                    signEn.setDistrict(locationInfo.getDistrict());
                    signEn.setAddress(locationInfo.getAddress());
                    signEn.setLatitude(String.valueOf(locationInfo.getLatitude()));
                    signEn.setLongitude(String.valueOf(locationInfo.getLongitude()));
                    // signing stays true and loading stays shown until onSignResponse arrives.
                    submitSign(signEn);
                }

                @Override
                public void onLocationFailed(int errorCode) {
                    signing = false;
                    mDelegate.setLoading(false);
                    // Error code 12 shows the authority-failure message and every other code shows
                    // the retry message; both append the code, e.g. "(12)".
                    if (errorCode == 12) {
                        ToastUtil.showToast(getActivity(), getString(R.string.location_fail_authority) + "(" + errorCode + ")");
                    } else {
                        ToastUtil.showToast(getActivity(), getString(R.string.location_fail_wait) + "(" + errorCode + ")");
                    }
                }
            });
        }
    }

    private class TrainingCourseNodeAdapter extends BaseListAdapter<TrainingCourseItem> {

        public TrainingCourseNodeAdapter(List<TrainingCourseItem> list) {
            super(list);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_course_list;
        }

        @Override
        protected void bindView(ViewHolder holder, final TrainingCourseItem item, int position) {
            final ExpandableLinearLayout expandable = (ExpandableLinearLayout) holder.findView(R.id.layout_expandable);
            // The flag is cleared before posting, so later rebinds after notifyDataSetChanged do
            // not expand row 0 again; expand is posted rather than called during binding.
            if (position == 0 && firstExpand) {
                firstExpand = false;
                expandable.post(new Runnable() {
                    @Override
                    public void run() {
                        expandable.expand();
                    }
                });
            }
            View headLayout = holder.findView(R.id.layout_expand);
            // A new toggle listener replaces the old one on each bind.
            headLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandable.isExpand()) {
                        expandable.collapse();
                    } else {
                        expandable.expand();
                    }
                }
            });

            holder.findTextView(R.id.trainingclass_nodename_label).setText(item.name);
            TextView statusLabel = holder.findTextView(R.id.trainingclass_nodestatus_label);
            // Going shows green, not-beginning shows blue, and any other state counts as over,
            // with a "not evaluated" text when status is STATUS_EVALUATION_WAIT.
            if (item.training_status == TrainingCourseItem.STATUS_TRAINING_GOING) {
                statusLabel.setText(R.string.be_going);
                statusLabel.setTextColor(getResources().getColor(R.color.white));
                statusLabel.setBackgroundResource(R.drawable.icon_btn_bg_green);
            } else if (item.training_status == TrainingCourseItem.STATUS_TRAINING_NOT_BEGINNING) {
                statusLabel.setText(R.string.not_open);
                statusLabel.setTextColor(getResources().getColor(R.color.white));
                statusLabel.setBackgroundResource(R.drawable.icon_btn_bg_blue);
            } else {
                if (item.status == TrainingCourseItem.STATUS_EVALUATION_WAIT) {
                    statusLabel.setText(R.string.over_not_evaluation);
                } else {
                    statusLabel.setText(R.string.over);
                }
                statusLabel.setTextColor(getResources().getColor(R.color.training_status_over));
                statusLabel.setBackgroundResource(R.drawable.icon_btn_bg_gray);
            }
            holder.findTextView(R.id.trainingclass_place_content_label).setText(item.address);
            holder.findTextView(R.id.trainingclass_nodelecturer_content_label).setText(item.lecturer);
            holder.findTextView(R.id.trainingclass_node_content_label).setText(DateUtil2.toMinutePrecision(item.training_start_time) + "~" + DateUtil2.toMinutePrecision(item.training_end_time));
            View creditLayout = holder.findView(R.id.llyt_credit);
            TextView steCredit = holder.findTextView(R.id.tv_scheduled_credit);
            // Credit is cut to an int and the fraction is kept only when present: 2.5 shows "2.5",
            // 2.0 shows "2"; a credit of zero or less hides the credit row.
            int credit = (int) item.credit;
            if (item.credit > 0) {
                creditLayout.setVisibility(View.VISIBLE);
                // Cleared first because the lines below append, and a rebind would otherwise stack
                // text.
                steCredit.setText("");
                if (item.credit > credit) {
                    steCredit.append(buildCreditText(String.valueOf(item.credit)));
                } else {
                    steCredit.append(buildCreditText(String.valueOf(credit)));
                }
                steCredit.append(mActivity.getString(R.string.text_credit));
            } else {
                creditLayout.setVisibility(View.GONE);
            }

            //签到状态
            ImageView signIv = holder.findImageView(R.id.signup_yes_or_no_icon);
            TextView signText = holder.findTextView(R.id.tv_sign_text);
            View signLayout = holder.findView(R.id.layout_sign);
            // When signing is disabled, every row hides both the icon and the action label.
            if (!signEnabled) {
                //不可签到
                signIv.setVisibility(View.GONE);
                signLayout.setVisibility(View.GONE);
            } else {
                // The label text itself is what clickListener compares to choose between signing
                // and evaluating, so these literals must match the ones there.
                if (item.status == TrainingCourseItem.STATUS_SIGN_NOT || item.status == TrainingCourseItem.STATUS_SIGN_WAIT) {
                    //签到
                    signLayout.setVisibility(View.VISIBLE);
                    signIv.setVisibility(View.GONE);
                    signText.setText("签到");
                    // The item rides on the label's tag so the shared listener knows which
                    // sub-course was tapped.
                    signText.setTag(item);
                    signText.setOnClickListener(clickListener);
                } else if (item.status == TrainingCourseItem.STATUS_SIGN_DONE) {
                    //已签到
                    signLayout.setVisibility(View.GONE);
                    signIv.setVisibility(View.VISIBLE);
                    signIv.setImageDrawable(signIv.getContext().getResources().getDrawable(R.drawable.icon_train_sign));
                } else if (item.status == TrainingCourseItem.STATUS_EVALUATION_WAIT) {
                    //去评价
                    signLayout.setVisibility(View.VISIBLE);
                    signIv.setVisibility(View.GONE);
                    signText.setText("去评价");
                    signText.setTag(item);
                    signText.setOnClickListener(clickListener);
                } else if (item.status == TrainingCourseItem.STATUS_EVALUATION_DONE) {
                    //已评价
                    signLayout.setVisibility(View.GONE);
                    signIv.setVisibility(View.VISIBLE);
                    signIv.setImageDrawable(signIv.getContext().getResources().getDrawable(R.drawable.icon_train_evaluate));
                } else {
                    //缺席
                    signLayout.setVisibility(View.GONE);
                    signIv.setVisibility(View.VISIBLE);
                    signIv.setImageDrawable(signIv.getContext().getResources().getDrawable(R.drawable.icon_train_absence));
                }
            }
            //课程资源列表
            LinearLayout nodeLayout = (LinearLayout) holder.findView(R.id.layout_train_source);
            addChapterNodes(item, nodeLayout);
        }

        /**
         * Resource views are added only when the container is empty, so rebinding a row that
         * already has them adds nothing; with signing disabled all of them are removed.
         */
        private void addChapterNodes(TrainingCourseItem item, LinearLayout parent) {
            ArrayList<CourseChapterNodeEn> sources = item.chapter_nodes;
            if (signEnabled) {
                if (parent.getChildCount() == 0 && sources != null) {
                    for (CourseChapterNodeEn node : sources) {
                        View rootView = View.inflate(getActivity(), R.layout.item_course_source, null);
                        TextView nameTv = (TextView) rootView.findViewById(R.id.courseware_name_label);
                        nameTv.setText(node.getNode_name());
                        int type = node.getNode_type();
                        // Node types map to icons: 1 and 6 video, 2 file, 3 practice, 4 audio, 5
                        // picture, 7 h5, 9 survey; any other type gets no icon.
                        if (type == 1 || type == 6) {
                            nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_video, 0, 0, 0);
                        } else if (type == 3) {
                            nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_practice, 0, 0, 0);
                        } else if (type == 2) {
                            nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_file, 0, 0, 0);
                        } else if (type == 5) {
                            nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_picture, 0, 0, 0);
                        } else if (type == 7) {
                            nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_h5, 0, 0, 0);
                        } else if (type == 4) {
                            nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_audio, 0, 0, 0);
                        } else if (type == 9) {
                            nameTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_survey, 0, 0, 0);
                        }

                        // The node goes in the plain tag and the sub-course under the
                        // layout_train_source key, where the id serves only as a tag key; the
                        // listener reads both back.
                        rootView.setTag(node);
                        rootView.setTag(R.id.layout_train_source, item);
                        rootView.setOnClickListener(clickListener);
                        parent.addView(rootView);
                    }
                }
            } else {
                parent.removeAllViews();
            }
        }

        /**
         * Shared by the sign labels and the resource rows: the tv_sign_text id marks a sign label,
         * and any other id is treated as a resource row.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.tv_sign_text:
                            TrainingCourseItem course = (TrainingCourseItem) v.getTag();
                            String name = ((TextView) v).getText().toString();
                            if (course != null) {
                                // The action is chosen by the label's displayed text as set in
                                // bindView.
                                if ("签到".equals(name)) {
                                    startSign(course);
                                } else if ("去评价".equals(name)) {
                                    // Evaluates one sub-course: its id as a string, its name, its
                                    // lecturer and the type "o2o".
                                    TrainingCourseNodeEvaluateActivity.launch(mActivity, course.course_id + "", course.name, course.lecturer, "o2o");

                                }
                            }
                            break;
                        default:
                            CourseChapterNodeEn node = (CourseChapterNodeEn) v.getTag();
                            TrainingCourseItem item = (TrainingCourseItem) v.getTag(R.id.layout_train_source);
                            // A row missing either tag shows the file_format_error toast instead
                            // of opening.
                            if (item != null && node != null) {
                                openCourseNode(item, node);
                            } else {
                                ToastUtil.showToast(getActivity(), getActivity().getString(R.string.file_format_error));
                            }
                    }
                } catch (Exception e) {
                    // Any exception in a click, including one from openCourseNode, is logged and
                    // not rethrown.
                    FLog.e("CourseNodeAdapter", e, null);
                }
            }
        };

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a sign attempt ever creates the location helper, so this is skipped if the user
        // never signed.
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        if (locationHelper != null) {
            // Destroyed before super.onDestroy runs.
            locationHelper.destroy();
        }
        super.onDestroy();
    }

    private void submitSign(SignInfoEn signEn) {
        if (signEn != null) {
            //上报签到信息
            QaManager manager = (QaManager) appRuntime.getManager(3);
            // Plan id, course id and sign id travel with the request; course id and sign id come
            // back to onSignResponse for matching.
            manager.signIn(signEn, mDelegate.getCourse().plan_id, signEn.getCourseId(), signEn.getSignId());
        }
    }

    /**
     * 签到结果，只处理本页课程的签到
     */
    public void onSignResponse(boolean success, TrainingSignEn result, String courseId, String signId) {
        // A response is handled only if both String.valueOf(course_id) and signing_id match an
        // item here, e.g. course "12" with sign "a"; any other response returns early and leaves
        // signing as it was.
        boolean found = false;
        for (TrainingCourseItem item : courseItems) {
            if (String.valueOf(item.course_id).equals(courseId) && item.signing_id.equals(signId)) {
                found = true;
                break;
            }
        }
        if (!found) {
            return;
        }
        // On success, result.code decides: 0 shows sign_success, updates the item and refreshes
        // the course; 1 shows a dialog with the sign time window; 2, 3 and 4 show the messages
        // named by their strings; any other code shows nothing.
        if (success) {
            mDelegate.setLoading(false);
            signing = false;
            // The flag and loading are cleared even when the fragment is detached; only the
            // messages depend on isAdded.
            if (isAdded()) {
                if (result != null) {
                    switch (result.code) {
                        case 0:
                            ToastUtil.showToast(getActivity(), R.string.sign_success);
                            // Only the first item with that course_id takes the returned status
                            // before the delegate reloads the whole course.
                            for (TrainingCourseItem item : courseItems) {
                                if (String.valueOf(item.course_id).equals(courseId)) {
                                    item.status = result.status;
                                    adapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            mDelegate.refreshCourse();
                            break;
                        case 1: {
                            CommonDialog.Builder builder = new CommonDialog.Builder(mActivity);
                            builder.setMessage(mActivity.getString(R.string.not_start_sign));
                            builder.setPositiveButton(mActivity.getString(R.string.okay), null);
                            CommonDialog dialog = builder.create();
                            // The builder's message is replaced by the_sign_time text, then the
                            // colored times are appended as "start\n~end"; an empty start also
                            // drops the "\n~".
                            TextView messageView = dialog.getContentTextView();
                            messageView.setText(R.string.the_sign_time);
                            String startTime = result.start_time;
                            if (!TextUtils.isEmpty(startTime)) {
                                SpannableString sp = new SpannableString(startTime);
                                sp.setSpan(new ForegroundColorSpan(0xfffc8108), 0, startTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                messageView.append(sp);
                                messageView.append("\n~");
                            }
                            String endTime = result.end_time;
                            if (!TextUtils.isEmpty(endTime)) {
                                SpannableString sp = new SpannableString(endTime);
                                sp.setSpan(new ForegroundColorSpan(0xfffc8108), 0, endTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                messageView.append(sp);
                            }
                            dialog.show();
                            break;
                        }
                        case 2:
                            ToastUtil.showToast(getActivity(), mActivity.getString(R.string.beyond_the_sign_time));
                            break;
                        case 3:
                            CommonDialog.showSimpleDialog(getActivity(), mActivity.getString(R.string.dlg_title),
                                    mActivity.getString(R.string.the_sign_address, result.address),
                                    mActivity.getString(R.string.okay));
                            if (!TextUtils.isEmpty(result.message)) {
                                try {
                                    // Only the part of message before the first comma is logged,
                                    // and any failure in doing so is caught.
                                    FLog.d("sign", "距离:" + result.message.split(",")[0]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 4:
                            ToastUtil.showToast(getActivity(), mActivity.getString(R.string.tip_repeat_sign));
                            break;
                        default:
                            break;
                    }
                } else {
                    // A successful request with a null result shows the retry toast.
                    ToastUtil.showToast(getActivity(), mActivity.getString(R.string.sign_fail_wait_try));
                }
            }
        } else {
            // A failed request only clears the pending state and shows no message.
            signing = false;
            mDelegate.setLoading(false);
        }
    }

    private void openCourseNode(TrainingCourseItem item, CourseChapterNodeEn node) {
        TrainingCourseEn course = mDelegate.getCourse();
        if (course != null) {
            // plan_id is converted through Double to long, dropping any fraction.
            BrowserHomeActivity.startFromTraining(mActivity, Double.valueOf(course.plan_id).longValue(), course.name, item, node);
        }
    }

    private SpannableString buildCreditText(String credit) {
        // A null or empty credit is shown as "0", and the whole text is colored.
        if (TextUtils.isEmpty(credit)) {
            credit = "0";
        }
        SpannableString sp = new SpannableString(credit);
        sp.setSpan(new ForegroundColorSpan(0xfffdb32e), 0, credit.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
