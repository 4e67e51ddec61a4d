/*
 * Binds question rows for a Q&A list on top of BaseListAdapter, which supplies the ViewHolder and
 * calls bindView for each item using getLayoutId's layout. Each clickable view gets this adapter
 * as its listener and the LGProblemEn as a tag keyed by the view's own id. That lets one onClick
 * find the item and route by id to the question detail, the author's home page or the answer
 * screen. Row content comes from the item: author, formatted text, images, time, counts and the
 * best answer.
 */
package com.jalvidor.base.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.ui.activity.AddAnswerActivity;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.QaDetailActivity;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.moment.ReplyContentTextView;
import com.jalvidor.lib.util.NumberUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class QaListAdapter extends BaseListAdapter<LGProblemEn> implements
		View.OnClickListener {
	public QaListAdapter(List<LGProblemEn> items) {
		super(items);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.list_item_qa;
	}

	@Override
	public void onClick(View v) {
		// Reads the tag stored under the view's own id. A click on a view without such a tag is
		// ignored.
		LGProblemEn problemEn = (LGProblemEn) v.getTag(v.getId());
		if(problemEn == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.layout_root:
			case R.id.layout_content:
			{
				QaDetailActivity.start((BaseActivity)v.getContext(), problemEn);
				break;
			}
			case R.id.iv_author_header:
			case R.id.txt_author_name:
			{
				HomePageActivity.start(v.getContext(), problemEn.getAuthorId(), problemEn.author_name, problemEn.author_header_url);
				break;
			}
			case R.id.txt_problem_content: {
				QaDetailActivity.start((BaseActivity) v.getContext(), problemEn);
				break;
			}
			case R.id.layout_qa_write_answer:
			case R.id.tv_answer_num: {
				String user_id = UserSession.getInstance(v.getContext()).user_id;
				// With no answers yet, the question's author gets a toast and anyone else is sent
				// to write an answer. Once answers exist, everyone goes to the detail screen.
				if(problemEn.answer_cnt == 0) {
					if(problemEn.getAuthorId().equals(user_id)) {
						Toast.makeText(v.getContext(), R.string.no_one_answer_now, Toast.LENGTH_SHORT).show();
					} else {
						AddAnswerActivity.start(v.getContext(), problemEn);
					}
				} else {
					QaDetailActivity.start((Activity) v.getContext(), problemEn);
				}
				break;
			}
		}
	}

	@Override
	protected void bindView(ViewHolder holder, final LGProblemEn item, int position) {
		int visibility;
		View view = holder.findView(R.id.vTop);
		// The top spacer is hidden only on the first row.
		if(position == 0) {
			visibility = View.GONE;
		} else{
			visibility = View.VISIBLE;
		}
		if(view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
		ImageView view2 = (ImageView) holder.findView(R.id.iv_qa_focus);
		if(item.follow_flag) {
			visibility = View.VISIBLE;
		} else {
			visibility = View.GONE;
		}
		if(view2.getVisibility() != visibility) {
			view2.setVisibility(visibility);
		}


		TextView txtName = holder.findTextView(R.id.txt_author_name);
		txtName.setText(item.author_name);
		txtName.setOnClickListener(this);
		txtName.setTag(R.id.txt_author_name, item);

		TextView txtWork = holder.findTextView(R.id.txt_department);
		txtWork.setText(item.author_org);
		txtWork.setTag(R.id.txt_department, item);

		SimpleDraweeView imgHead = (SimpleDraweeView) holder
				.findView(R.id.iv_author_header);
		imgHead.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(item.author_header_url)));
		imgHead.setTag(R.id.iv_author_header, item);
		imgHead.setOnClickListener(this);

		TextView txtTitle = (TextView) holder.findView(R.id.txt_problem_content);
		// The formatted text is built once. When the item has none, ContentSpanHelper is asked to
		// format it, and the result is then read back from the item. LinkMovementMethod lets the
		// spans in it take taps.
		if (TextUtils.isEmpty(item.getFormatContent())) {
			ContentSpanHelper.formatLgProblem(txtTitle.getContext(), item, true, false);
		}
		txtTitle.setText(item.getFormatContent());
		txtTitle.setMovementMethod(LinkMovementMethod.getInstance());
		txtTitle.setTag(R.id.txt_problem_content, item);
		txtTitle.setOnClickListener(this);

		NineGridlayout imagesLayout = (NineGridlayout) holder.findView(R.id.txt_problem_images);
		// The image grid shows only when the attachment list is non-null and non-empty.
		if (item.getAttachmentsString() == null || item.getAttachmentsString().size() == 0) {
			if(imagesLayout.getVisibility() != View.GONE) {
				imagesLayout.setVisibility(View.GONE);
			}

		} else {
			if(imagesLayout.getVisibility() != View.VISIBLE) {
				imagesLayout.setVisibility(View.VISIBLE);
			}
			imagesLayout.setResourceList(item.getAttachmentsString());
		}

		TextView txtTime = holder.findTextView(R.id.txt_time);
		// Items flagged hot or top show no relative time.
		if (item.isHot() || item.isTop()) {
			if(txtTime.getVisibility() != View.GONE) {
				txtTime.setVisibility(View.GONE);
			}
		} else {
			if(txtTime.getVisibility() != View.VISIBLE) {
				txtTime.setVisibility(View.VISIBLE);
			}
			txtTime.setText(DateUtil2.formatRelativeTime(item.create_time));
		}

		TextView browserNum = (TextView) holder.findView(R.id.tv_browse_num);
		// view_cnt is both the plural quantity and the format argument, so 12 picks the plural
		// form for 12 and fills in 12.
		browserNum.setText(browserNum.getResources().getQuantityString(R.plurals.qa_browser_number, item.view_cnt, item.view_cnt));

		String user_id = UserSession.getInstance(browserNum.getContext()).user_id;
		int answerNum = item.answer_cnt;
		TextView answerNumV = (TextView) holder.findView(R.id.tv_answer_num);
		// There are three labels. Answered questions show the answer-plus-comment count. A
		// question the viewer asked shows a no-answer note. Anyone else sees a write-answer prompt
		// with its own icon and colour.
		if(answerNum > 0) {
			answerNumV.setText(NumberUtils.format(item.getAnswerAndCommentCount()));
			answerNumV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qa_comment, 0, 0, 0);
			answerNumV.setTextColor(answerNumV.getResources().getColor(R.color.color_b));
		} else if(item.getAuthorId().equals(user_id)) {
			answerNumV.setText(R.string.no_answer_now);
			answerNumV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qa_comment, 0, 0, 0);
			answerNumV.setTextColor(answerNumV.getResources().getColor(R.color.color_b));
		} else {
			answerNumV.setText(R.string.write_answer);
			answerNumV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_qa_write_answer, 0, 0, 0);
			answerNumV.setTextColor(answerNumV.getResources().getColor(R.color.color_f));
		}
		holder.findView(R.id.layout_qa_answer).setOnClickListener(this);
		View writeAnswerV = holder.findView(R.id.layout_qa_write_answer);
		writeAnswerV.setOnClickListener(this);
		writeAnswerV.setTag(R.id.layout_qa_write_answer, item);

		final LGAnswerEn bestAnswer = item.best_answer;
		 ReplyContentTextView txtAnswerContent = (ReplyContentTextView)
		 holder.findView(R.id.txt_best_answer_content);
		 View reply_container = (View) txtAnswerContent.getParent();
		 // The best-answer block shows only when a best answer exists with at least one like;
		 // otherwise its container is hidden.
		 if (bestAnswer != null && bestAnswer.getUser_like() > 0) {
			 txtAnswerContent.setTag(R.id.txt_best_answer_content, item);
			 txtAnswerContent.setTextContent(item);
			 TextView tv_agree_num = (TextView) holder.findView(R.id.tv_agree_num);
			 tv_agree_num.setText(tv_agree_num.getResources().getQuantityString(
					 R.plurals.like_num, bestAnswer.getUser_like(), bestAnswer.getUser_like()));
			 if(reply_container.getVisibility() != View.VISIBLE) {
				 reply_container.setVisibility(View.VISIBLE);
			 }
		} else {
			if(reply_container.getVisibility() != View.GONE) {
				reply_container.setVisibility(View.GONE);
			}
		}
		// The root and content views are each tagged under their own id, so a tap on either
		// reaches the detail screen through onClick.
		holder.getItemView().setTag(R.id.layout_root, item);
		holder.getItemView().setOnClickListener(this);
		holder.findView(R.id.layout_content).setTag(R.id.layout_content, item);
		holder.findView(R.id.layout_content).setOnClickListener(this);
	}
}
