/*
 * Android helpers for shortening text and sizing GridViews. The Context overload of setEllipsize
 * cuts a TextView to a number of lines and adds a clickable "more" marker; tapping it shows the
 * full text with a "shrink up" marker, whose own click calls setEllipsize again, so the two states
 * toggle. The grid helpers measure adapter item views and set the GridView's layout height to the
 * sum of the row heights. The last two methods shorten strings, either at the view's laid-out line
 * breaks or by keeping both ends around an ellipsis.
 */
package com.jalvidor.lib.util;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvidor.lib.R;
import com.jalvidor.lib.base.BaseApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NDTextUtil {

    /**
     * 超过指定行数就省略，点击可展开/收起
     */
    public static void setEllipsize(final Context context, final TextView textView, final String originalText, final int ellipsizeLine) {
        // The text being ellipsized is the TextView's current text, not originalText, so both must
        // be non-empty.
        if (TextUtils.isEmpty(originalText) || TextUtils.isEmpty(textView.getText().toString()))
            return;// 防止返回不确定异常
        final String msgmore = "[" + context.getResources().getString(R.string.more) + "]";
        final String msgellpsize = context.getResources().getString(R.string.ellipsis);
        // The available width is the view width times the line count, for example 300px × 3 lines
        // = 900px, so the view must already be measured.
        String msg = TextUtils.ellipsize(textView.getText(), textView.getPaint(), (float) textView.getWidth() * ellipsizeLine, TextUtils.TruncateAt.END).toString();
        // If no ellipsis was added, the text fits, so originalText is shown as plain,
        // non-clickable text.
        if (msg.endsWith(msgellpsize) || msg.endsWith("...")){

        }else{
          textView.setText(originalText);
          return;
        }
        int maxLen = 0;
        // With more line breaks than allowed, the text is cut at the ellipsizeLine-th newline. For
        // example, with 2 lines, "a\nb\nc" becomes "a\nb".
        if(msg.split("\n").length > ellipsizeLine){
            Matcher m = Pattern.compile("\n").matcher(msg);
            int count = 0;
            while (m.find())
            {
                if (++count == ellipsizeLine) {
                    break;
                }
            }
            msg = msg.substring(0, m.start());
        }
        // Room is kept for the ellipsis, the bracketed marker and two more chars, and the value is
        // clamped at 0 for short text.
        maxLen = msg.length() - msgellpsize.length() - msgmore.length() - 2;
        maxLen = maxLen < 0 ? 0 : maxLen;
        String temp = msg.substring(maxLen, msg.length() - 1);
        // If the tail about to be trimmed holds a newline, the marker is appended to the full msg
        // instead of replacing the tail.
        if (temp.contains("\n")){
            msg = msg + msgmore;
        } else {
            msg = msg.substring(0, maxLen) + msgellpsize + msgmore;
        }
        // LinkMovementMethod is required for taps on a ClickableSpan to reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableString spMsg = new SpannableString(msg);
        // The click span covers the whole message, so a tap anywhere expands it. The colour span
        // below only tints the marker.
        spMsg.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                final String msgshrinkup = "[" + context.getResources().getString(R.string.desc_shrinkup) + "]";
                String msg = originalText + msgshrinkup;
                SpannableString spMsg = new SpannableString(msg);
                spMsg.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Collapsing re-runs the whole truncation from originalText.
                        setEllipsize(context,textView,originalText,ellipsizeLine);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(false);//去除下划线
                        ds.clearShadowLayer();//去除阴影
                    }
                },0,msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spMsg.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_more)),msg.length()-msgshrinkup.length(),msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(spMsg);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);//去除下划线
                ds.clearShadowLayer();//去除阴影
            }
        }, 0, msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spMsg.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_more)),msg.length()-msgmore.length(),msg.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spMsg);
    }

    /**
     * 动态设置GridView的高度, 仅适用于嵌套的情况
     */
    public static void setGridViewHeightWithinScrollView(Context context, GridView gridView){
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // Sums the height of each row's first item, which is item 0 and every index divisible by
        // col. measure(0,0) passes UNSPECIFIED specs, so each item reports its natural height.
        int col = gridView.getNumColumns();
        int totalHeight = 0;
        int i = 0;
        for (; i < listAdapter.getCount(); i++) {
            //列表项
            View listitem = listAdapter.getView(i, null, gridView);
            //衡量listitem
            listitem.measure(0, 0);
            // Height is the first item of every row, e.g. 2 columns of 100px items with 3 or 4
            // items gives 200px.
            if(i == 0)
              //获得此列表项的高度
              totalHeight = listitem.getMeasuredHeight();
            if(i > 0 && i%col == 0)
              //每行第一项时加上该项高度
              totalHeight += listitem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // 10dp is converted to pixels and truncated, then added (numColumns − 1) times. For
        // example, 3 columns at density 2 add 20px × 2 = 40px.
        float _n = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        params.height = totalHeight +  (int) (_n * (gridView.getNumColumns()-1)) ;
        gridView.setLayoutParams(params);
    }

    public static void setGridViewHeight(GridView gridView,int rows) {
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // 计算每列的高度
        int col = gridView.getNumColumns();
        int totalHeight = 0;
        // rows is capped at the number of rows the items need, ceil(count/col). For example, 7
        // items in 3 columns give 3 rows, so a request for 5 becomes 3.
        rows = Math.min(rows, listAdapter.getCount() / col + (listAdapter.getCount() % col > 0 ? 1 : 0));
        for (int i = 0; i < rows; i++) {
            // 获取listItem
            View listitem = listAdapter.getView(i * col, null, gridView);

            if (listitem != null) {
                // 测量指定子视图的宽度和高度要求
                listitem.measure(0, 0);

                // 获取项目高度
                totalHeight += listitem.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Vertical padding is added, but no spacing between rows.
        params.height = totalHeight + gridView.getPaddingBottom() + gridView.getPaddingTop();
        gridView.setLayoutParams(params);
    }

    public static String setEllipsize(TextView textView, String msg, int ellipsize, String ellipsizeStr) {
        if (TextUtils.isEmpty(msg) || TextUtils.isEmpty(textView.getText().toString()))
            return msg;// 防止返回不确定异常
        // The Layout's line offsets are applied to msg, so msg must match the text being laid out.
        // The first `ellipsize` lines are joined, and their last ellipsizeStr.length() chars are
        // replaced. For example, a 1-line limit with first line "abcd" and "..." gives "a...".
        Layout l = textView.getLayout();
        if (l.getLineCount() > ellipsize) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < ellipsize; ++i) {
                sb.append(msg.substring(l.getLineStart(i), l.getLineEnd(i)));
            }
            int pos = sb.length() - ellipsizeStr.length();
            msg = sb.substring(0, pos) + ellipsizeStr;
        }
        return msg;
    }


    /**
     * divide text to "left...right" where the original string is longer than maxLength
     */
    public static String divideTextToEllipsizeMiddle(String text, int maxLength) {
        // null gives "". A length below maxLength is kept as is. Otherwise maxLength/2 chars are
        // kept from each end, so "abcdefghij" with 6 becomes "abc" + ellipsis + "hij", and a
        // length equal to maxLength is shortened too.
        StringBuffer sb = new StringBuffer();
        if (text == null) {
            return sb.toString();
        }
        if (text.length() < maxLength) {
            sb.append(text);
        } else {
            int totalLength = text.length();
            String startString = text.substring(0, maxLength / 2);
            String endString = text.substring(totalLength - maxLength / 2, totalLength);
            sb.append(startString);
            sb.append(BaseApplication.getInstance().getResources().getString(R.string.ellipsis));
            sb.append(endString);
        }
        return sb.toString();
    }

}
