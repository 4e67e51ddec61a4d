/*
 * A clickable text span that keeps an author's name and id and, when tapped, opens
 * HomePageActivity for that author using the tapped widget's context.
 */
package com.jalvidor.base.ui.moment;

import android.view.View;

import com.jalvidor.base.common.util.LinkSpan;
import com.jalvidor.base.ui.activity.HomePageActivity;

public class AuthorClickSpan extends LinkSpan {

    String authorName;
    String authorId;

    public AuthorClickSpan(String authorName, String authorId) {
        this.authorName = authorName;
        this.authorId = authorId;
    }

    @Override
    public void onClick(View widget) {
        HomePageActivity.start(widget.getContext(), authorId,
                authorName, null);
    }
}
