/*
 * Lists topic groups, each with a cover, a name with its topic count, a description and a pin
 * icon, and opens a group's detail screen on tap. bindView stores each TopicGroupEn on its row
 * under R.id.layout_root. onClick is registered only on rows; it reads the group back from that
 * key and starts TopicGroupDetailActivity with the group id.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.TopicGroupEn;
import com.jalvidor.base.ui.activity.TopicGroupDetailActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TopicGroupAdapter extends BaseListAdapter<TopicGroupEn> implements View.OnClickListener{
    private Context context;

    public TopicGroupAdapter(Context context, List<TopicGroupEn> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected void bindView(com.jalvidor.base.ui.adapter.ViewHolder holder, TopicGroupEn object, int position) {
        SimpleDraweeView iv_cover = (SimpleDraweeView) holder.findView(R.id.iv_cover);
        iv_cover.setImageURI(object.topic_group_cover_url);

        TextView tv_topic_group_name = (TextView) holder.findView(R.id.tv_topic_group_name);
        // The topic count is shown in parentheses after the name; a group named Java with 12
        // topics shows "Java(12)".
        tv_topic_group_name.setText(object.topic_group_name + "(" + object.topic_count + ")");
        showTopIcon(tv_topic_group_name, object.stick_flag);

        TextView tv_topic_group_desc = holder.findTextView(R.id.tv_topic_group_desc);
        tv_topic_group_desc.setText(object.topic_group_desc);

        View layout_root = holder.getItemView();
        layout_root.setOnClickListener(this);
        // A keyed tag is used because the row's plain tag already holds the ViewHolder.
        layout_root.setTag(R.id.layout_root, object);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_topic_group_list_adapter;
    }

    @Override
    public void onClick(View v) {
        TopicGroupEn topicGroupEn = (TopicGroupEn) v.getTag(R.id.layout_root);
        TopicGroupDetailActivity.start(v.getContext(), topicGroupEn.topic_group_id);
    }

    /**
     * Bounds are set explicitly because setCompoundDrawables draws the drawable only within them.
     * Here the pin goes to the right of the name, and unpinned rows have it cleared so a reused
     * row drops an earlier pin.
     */
    private void showTopIcon(TextView txt_name, boolean stick) {
        //置顶
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_micro_top);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (stick) {
            txt_name.setCompoundDrawables(null, null, drawable, null); //设置右图标
        } else {
            txt_name.setCompoundDrawables(null, null, null, null);
        }
    }
}
