// Stand-in for the Gensee live SDK: told which emoticon the user picked in the emoticon grid.
package com.gensee.adapter;

import android.graphics.drawable.Drawable;

public interface SelectAvatarInterface {
    void selectAvatar(String avatarId, Drawable avatarDrawable);
}
