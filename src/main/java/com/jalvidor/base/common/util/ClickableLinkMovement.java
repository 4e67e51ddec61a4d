/*
 * Routes touches on a TextView's spannable text to its clickable spans: a press selects the span
 * under the finger, a release fires that span's onClick, and a press or release anywhere else
 * clears the selection. getInstance lazily creates one shared instance.
 */
package com.jalvidor.base.common.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovement extends LinkMovementMethod {
	
	private static ClickableLinkMovement instance;

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		int action = event.getAction();

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Touch coordinates are relative to the view, so padding is subtracted and scroll is
			// added to get layout coordinates. For example, y=50 with 10 top padding and 30
			// scrolled maps to layout y=70.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// 查找出当前位置的所有可点击的列表
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					// 执行这个点击事件的onClick()事件
					link[0].onClick(widget);
				} else if (action == MotionEvent.ACTION_DOWN) {
					Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
				}
				// Only the first span at the offset is used, and both press and release on a link
				// are consumed; other events return false without calling LinkMovementMethod.
				return true;
			} else {
				Selection.removeSelection(buffer);
			}
		}
		return false;
	}
	
	public static ClickableLinkMovement getInstance() {
		if (instance == null) {
			instance = new ClickableLinkMovement();
		}
		return instance;
	}

}
