/*
 * Lists daily tasks, each with a reward line and an action label chosen by the task's action code.
 * Row clicks are routed by that code to sign-in, the birthday screen, reward collection or the
 * community tab. Rewards are claimed through AccountManager. showRewardDialog then takes the
 * finished tasks, removes them from the list (fading visible rows first when the top row is
 * collectable) and shows a summed reward dialog that closes after 3 seconds. finishedCount is
 * shared between the loop that starts the fades and their end callbacks.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.BirthdayActivity;
import com.jalvidor.base.ui.activity.HomeActivity;
import com.jalvidor.base.ui.entity.DailyTask;

import java.util.ArrayList;
import java.util.List;

public class DailyTaskAdapter extends BaseListAdapter<DailyTask> implements View.OnClickListener {

    /**
     * Reset at the start of each showRewardDialog call and raised once per finished task while the
     * animations are set up. The loop ends before any animation can end, so every callback then
     * sees it equal to the total.
     */
    int finishedCount = 0;

    public DailyTaskAdapter(List<DailyTask> items) {
        super(items);
    }

    @Override
    protected void bindView(final ViewHolder holder, DailyTask item, int position) {
        // Records the adapter position on the task so showRewardDialog can later locate its row
        // view.
        item.pos = position;
        holder.findTextView(R.id.tv_title).setText(item.task_name);
        TextView tvReward = holder.findTextView(R.id.tv_reward);
        tvReward.setText(tvReward.getResources().getString(R.string.reward_with_mao_hao));
        // Zero parts are omitted. With exp 10 and gold 5, the line is the prefix, then "10"
        // colored, the experience word plus two spaces, then "5" colored and the gold word.
        if (item.exp > 0) {
            tvReward.append(styleRewardText(String.valueOf(item.exp)));
            tvReward.append(tvReward.getResources().getString(R.string.experience) + "  ");
        }
        if (item.gold > 0) {
            tvReward.append(styleRewardText(String.valueOf(item.gold)));
            tvReward.append(tvReward.getResources().getString(R.string.text_gold));
        }
        TextView tvActionDesc = (TextView) holder.findView(R.id.iv_btn);
        switch (item.action) {
            case 1:
                tvActionDesc.setText(R.string.sign);
                tvActionDesc.setTextColor(tvReward.getResources().getColor(R.color.sign_color));
                break;
            case 2:
            case 201:
            case 202:
            case 203:
            case 211:
            case 212:
            case 213:
            case 301:
            case 302:
            case 303:
                tvActionDesc.setText(R.string.goto_finish);
                tvActionDesc.setTextColor(tvReward.getResources().getColor(R.color.color_f));
                break;
            case 4:
                tvActionDesc.setText(R.string.receive);
                tvActionDesc.setTextColor(tvReward.getResources().getColor(R.color.sign_color));
                break;
            default:
                break;
        }

        // The adapter itself handles row clicks and reads the task back from the tv_reward keyed
        // tag.
        holder.getItemView().setOnClickListener(this);

        holder.getItemView().setTag(R.id.tv_reward,item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.daily_task_list_cell;
    }

    /**
     * Sent for action 1 taps; it asks AccountManager to run doDailyTask with false for this task.
     */
    private void cancelTask(DailyTask itemEn) {
        ((AccountManager) (ElnApplication.getInstance().getAppRuntime().getManager(1)))
                .doDailyTask(false, itemEn);
    }
    /**
     * Hands the given tasks to AccountManager to claim their rewards; onClick sends a one-task
     * list.
     */
    public void submitTasks(List<DailyTask> items){
        ((AccountManager) (ElnApplication.getInstance().getAppRuntime().getManager(1)))
                .receiveTaskRewards(items);
    }
    /**
     * The context must be a BaseActivity. The method returns without a dialog when the response
     * data is null or the activity is finishing or destroyed. An empty list still shows a dialog
     * containing only the prefix.
     */
    public void showRewardDialog(Context context,ApiResponse<List<DailyTask>> response,XListView mLv){

        int goldCount = 0;
        int expCount = 0;
        List<DailyTask> finishItems = response.data;
        finishedCount = 0;
        if (finishItems != null) {
            if(((BaseActivity) context).isFinishing()||((BaseActivity) context).isDestroyed()){
                return; //先判断activity 是否退出或者被销毁
            }
            if (finishItems.size() > 0) {
                final int count = finishItems.size();
                final List<DailyTask> data = finishItems;
                int pos = 0;
                // Holds the ListView's header count. A task's child view index is pos plus headers
                // minus the first visible position; with 1 header, first visible 0 and pos 2, that
                // is child 3.
                int footerBase = mLv.getHeaderViewsCount();

                // Gets the adapter index of the top visible row as first visible position minus
                // headers, floored at 0. If that task is not collectable (action 4), the finished
                // tasks are removed at once without animation.
                if(items.get(Math.max(0, mLv.getFirstVisiblePosition() - footerBase)).action != 4) { // 首行不是领取金币的行则不执行动画，只去除数据
                    for (DailyTask finishItem : finishItems) {
                        goldCount += finishItem.gold;
                        expCount += finishItem.exp;
                        items.remove(finishItem);
                    }
                    notifyDataSetChanged();//刷新列表
                }else{
                    for (int i=0;i<data.size();i++) {
                        finishedCount += 1 ;
                        DailyTask finishItem = finishItems.get(i);
                        Animation animation = null;
                        goldCount += finishItem.gold;
                        expCount += finishItem.exp;
                        animation = AnimationUtils.loadAnimation(context, R.anim.disappear);
                        // Fades are staggered by 50 ms each, so the third task starts 100 ms in.
                        animation.setStartOffset(pos * 50);
                        int firstIndex1 = mLv.getFirstVisiblePosition();
                        // A row scrolled off screen has no child view, so its task gets no fade
                        // and is removed along with the others.
                        View v3 = mLv.getChildAt(finishItem.pos + footerBase - firstIndex1);
                        if (v3 != null) {
                            v3.startAnimation(animation);
                        }
                        pos += 1;
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The first callback to end removes all finished tasks and
                                // refreshes. The contains check turns the later callbacks' removal
                                // passes into no-ops.
                                if (count == finishedCount ) {
                                    for (DailyTask finishItem : data) {
                                        if(items.contains(finishItem))
                                        {
                                            items.remove(finishItem);
                                        }
                                    }

                                    notifyDataSetChanged();//刷新列表
                                }

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                    }
                }
            }
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_daily_task_reward, null);
            final TextView tvRewardMessage = (TextView) view.findViewById(R.id.dialog_content);
            final CommonDialog dialog = CommonDialog.showViewDialog(context, view);
            tvRewardMessage.setText(tvRewardMessage.getResources().getString(R.string.reward_with_mao_hao));
            // Shows the totals summed from all finished tasks, including when they were removed
            // without animation.
            if (expCount > 0) {
                Spannable expSpan = styleRewardText(Integer.toString(expCount));
                tvRewardMessage.append(expSpan);
                Spannable spanText = styleRewardText(tvRewardMessage.getResources().getString(R.string.experience) + "  ");
                tvRewardMessage.append(spanText);
            }
            if (goldCount > 0) {
                Spannable goldSpan = styleRewardText(Integer.toString(goldCount));
                tvRewardMessage.append(goldSpan);
                Spannable spanText = styleRewardText(context.getString(R.string.text_gold));
                tvRewardMessage.append(spanText);
            }

            if (null != tvRewardMessage){
                // Closes the dialog automatically 3000 ms after it is shown.
                tvRewardMessage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(dialog!=null)
                            dialog.dismiss();
                    }
                },3000);
            }
        }
    }

    /**
     * Empty text becomes "0", and the whole string is colored with one fixed ARGB foreground
     * color.
     */
    private SpannableString styleRewardText(String text) {
        if (TextUtils.isEmpty(text)) {
            text = "0";
        }

        SpannableString spanString = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(0xFFFC8108);
        spanString.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanString;
    }

    @Override
    public void onClick(View view) {
        DailyTask item = (DailyTask)view.getTag(R.id.tv_reward);
        if(item!=null){

            // Action 1 calls cancelTask, 2 opens the birthday screen, 4 claims only this task, and
            // the listed 201 to 303 codes open the community tab. Any other code does nothing.
            switch (item.action) {
                case 1:
                    cancelTask(item);
                    break;
                case 2:
                    BirthdayActivity.start(view.getContext());
                    break;
                case 4:
                    Log.e("DailyTaskAdapter", "position" + item.pos);
                    List<DailyTask> itemList = new ArrayList<DailyTask>();
                    itemList.clear();
                    itemList.add(item);
                    submitTasks(itemList);
                    break;
                case 201:
                case 202:
                case 203:
                case 211:
                case 212:
                case 213:
                case 301:
                case 302:
                case 303:
                    HomeActivity.start(view.getContext(), "tab_community");
                    break;
                default:
                    break;
            }
        }
    }
}
