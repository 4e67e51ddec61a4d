// Stand-in for the Gensee live SDK: loads the emoticon table before the emoticon grid is built.
package com.gensee.holder.chat;

import android.content.Context;

import com.gensee.chat.gif.SpanResource;

public class ExpressionResource {
    public static void initExpressionResource(Context context) {
        SpanResource.getBrowMap(context);
    }
}
