/*
 * Binds knowledge items into rows that show the title, the author, the latest time and an icon for
 * each kind of attachment present. Clicking a row opens the detail screen. When highlighting is
 * enabled and a keyword is set, every case-insensitive occurrence of the keyword in the title is
 * recolored. highlightKeyword lowercases both strings, escapes regex metacharacters in the keyword
 * with escapeRegex, and places spans on the original-case text at the match offsets. The context
 * must be a BaseActivity, because the click handler casts it.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.KnowledgeEn.AttachmentType;
import com.jalvidor.base.common.entity.KnowledgeEn.KnowledgeItem;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.KnowledgeDetailActivity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KnowledgeListAdapter extends BaseListAdapter<KnowledgeItem> implements View.OnClickListener {

    private final Context context;
    private boolean highlightEnabled;
    /**
     * Empty by default, which leaves highlighting off until setKeyword is called.
     */
    private String keyword = "";

    public KnowledgeListAdapter(Context context, List<KnowledgeItem> items, boolean highlightEnabled) {
        super(items);
        this.context = context;
        this.highlightEnabled = highlightEnabled;
    }

    public void setKeyword(String keyword) {
        // Takes effect at the next bind; no refresh is triggered here.
        this.keyword = keyword;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_knowledge_list;
    }

    @Override
    protected void bindView(ViewHolder viewHolder, KnowledgeItem item, int pos) {
        View view = viewHolder.getItemView();
        view.setOnClickListener(this);
        // The item is stored under a resource-id tag key so onClick can read it back from the
        // view.
        view.setTag(R.string.tag, item);

        TextView tv_title = viewHolder.findTextView(R.id.tv_title);
        TextView tv_author = viewHolder.findTextView(R.id.tv_author);
        TextView tv_time = viewHolder.findTextView(R.id.tv_time);

        tv_title.setText(item.getTitle());
        tv_author.setText(item.getAuthor());
        tv_time.setText(item.getTheLatestTime());

        ImageView iv_file = viewHolder.findImageView(R.id.iv_file);
        ImageView iv_video = viewHolder.findImageView(R.id.iv_video);
        ImageView iv_picture = viewHolder.findImageView(R.id.iv_picture);
        ImageView iv_voice = viewHolder.findImageView(R.id.iv_voice);


        List<String> tag_list = item.getAttachmentTagList();
        // Rows are recycled, so each icon is shown or hidden on every bind; a null or empty tag
        // list hides all four.
        if (null != tag_list && tag_list.size() > 0) {
            if (tag_list.contains(AttachmentType.doc.name())) {
                iv_file.setVisibility(View.VISIBLE);
            } else {
                iv_file.setVisibility(View.GONE);
            }
            if (tag_list.contains(AttachmentType.video.name())) {
                iv_video.setVisibility(View.VISIBLE);
            } else {
                iv_video.setVisibility(View.GONE);
            }
            if (tag_list.contains(AttachmentType.img.name())) {
                iv_picture.setVisibility(View.VISIBLE);
            } else {
                iv_picture.setVisibility(View.GONE);
            }
            if (tag_list.contains(AttachmentType.audio.name())) {
                iv_voice.setVisibility(View.VISIBLE);
            } else {
                iv_voice.setVisibility(View.GONE);
            }
        } else {
            iv_file.setVisibility(View.GONE);
            iv_video.setVisibility(View.GONE);
            iv_picture.setVisibility(View.GONE);
            iv_voice.setVisibility(View.GONE);
        }

        if (highlightEnabled) {
            // If highlightKeyword returns null or empty, the plain title is used instead.
            if (!TextUtils.isEmpty(keyword)) {
                SpannableString spannableString = highlightKeyword(context.getResources().getColor(R.color.color_n), item.getTitle(), keyword);
                if (!TextUtils.isEmpty(spannableString)) {
                    tv_title.setText(spannableString);
                } else {
                    tv_title.setText(item.getTitle());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        KnowledgeItem item = (KnowledgeItem) v.getTag(R.string.tag);
        // Only the row root id opens the details, and the listener is set only on that root.
        switch (v.getId()) {
            case R.id.item_knowledge_list:
                KnowledgeDetailActivity.start((BaseActivity) context, item.getId());
                break;
        }
    }

    public static SpannableString highlightKeyword(int highColor, String content, String keyword) {
        SpannableString spannableString = null;
        // Offsets found in the lowercased copy are applied to the original text, which holds while
        // lowercasing keeps the length the same, as it does for ASCII. For example, keyword "ab"
        // in "xAB" matches offsets 1 to 3 and colors "AB".
        String contentClone = content.toLowerCase();
        String keywordClone = keyword.toLowerCase();
        try {
            // Escaping makes the keyword match as literal text; e.g. "c++" becomes "c\+\+".
            Pattern pattern = Pattern.compile(escapeRegex(keywordClone));
            Matcher matcher = pattern.matcher(contentClone);
            spannableString = new SpannableString(content);
            while (matcher.find()) {
                int start = matcher.start();
                int end = matcher.end();
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(highColor);
                // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its
                // edges.
                spannableString.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Log.e("KnowledgeListAdapter", "正则转义： " + e.getMessage());
            spannableString = null;
        }

        return spannableString;
    }

    public static String escapeRegex(String content) {
        String result = content;
        if (!TextUtils.isEmpty(result)) {
            // The backslash is escaped first, so backslashes added while escaping later characters
            // are not escaped again. For example, "a.b" becomes "a\.b" and not "a\\.b".
            String[] strs = {
                    "\\",
                    "$", "(", ")", "*", "+", ".", "[", "]",
                    "?", "^", "{", "}", "|"
            };
            for (String chunk : strs) {
                if (result.contains(chunk)) {
                    result = result.replace(chunk, "\\" + chunk);
                }
            }
        }
        // Null or empty input is returned unchanged.
        return result;
    }
}
