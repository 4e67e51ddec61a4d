/*
 * Shows who liked a moment as one TextView of clickable names, separated by "、" and followed by
 * the already_like text, along with a load-more view. requestLikes and loadMore ask FocusManager
 * for pages of up to 20 likes. Results come back through onLikesLoaded and onMoreLikesLoaded,
 * which fill likes, keep lastLikeId as the paging cursor and call renderLikes. The truncated flag
 * decides how renderLikes draws: a first page is measured after layout and cut to about three
 * lines, while a load-more page is drawn in full. All views are looked up in the constructor, so
 * the other methods need a non-null moment there.
 */
package com.jalvidor.base.ui.moment;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentZanInfo;

import java.util.ArrayList;
import java.util.List;

public class LikeListHolder extends BaseListAdapter<MomentZanInfo> implements View.OnClickListener {

    /**
     * Holds every like fetched so far, in page order; only a first-page result clears it.
     */
    ArrayList<MomentZanInfo> likes = new ArrayList<MomentZanInfo>();
    TextView likeNameView;
    TextView loadMoreView;
    private View spaceView;
    private View dividerView;
    MomentEn moment;
    /**
     * The like_id of the last like received, sent as the cursor for the next page.
     */
    private long lastLikeId;
    private int likeCount;

    public LikeListHolder(View view, MomentEn moment) {
        // With a null moment no view is looked up, so later calls on this holder would fail.
        if (moment != null) {
            this.moment = moment;
            likeCount = this.moment.getLikeCount();
            likeNameView = (TextView) view.findViewById(R.id.like_name_array);
            likeNameView.setMovementMethod(LinkMovementMethod.getInstance());
            loadMoreView = (TextView) view.findViewById(R.id.load_more_like);
            loadMoreView.setOnClickListener(this);
            spaceView = view.findViewById(R.id.v_space);
            dividerView = view.findViewById(R.id.iv_divider);
            // The like row stays hidden until a non-empty page arrives.
            setLikeVisible(false);
        }
    }

    public void requestLikes() {
        // likeCount is refreshed from the moment before the first page is requested.
        likeCount = moment.getLikeCount();
        ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2)).requestLikes(moment
                .getBlogId());
    }

    public void onLikesLoaded(boolean result, List<MomentZanInfo> ens) {
        if (result) {
            // A first page resets truncated, so renderLikes measures the names and may cut them.
            truncated = false;
            boolean bNoMoreZanInfo = false;
            likes.clear();
            boolean success = false;
            if (ens != null) {
                int size = ens.size();
                // Fewer than 20 entries means there are no more pages. For example, 12 sets this
                // flag and 20 leaves it false.
                bNoMoreZanInfo = size < 20;
                if (size > 0) {
                    lastLikeId = ens.get(size - 1).like_id;
                    likes.addAll(ens);
                    success = true;
                } else {
                    // An empty page hides both the names and load-more. A successful result with a
                    // null list hides nothing, even though likes has already been cleared.
                    setLikeVisible(false);
                    setLoadMoreVisible(false);
                }
            }
            if (success) {
                renderLikes(bNoMoreZanInfo);
            }
        } else {
            setLoadMoreVisible(false);
            setLikeVisible(false);
        }
    }

    public void onMoreLikesLoaded(boolean result, List<MomentZanInfo> ens) {
        if (result) {
            // A load-more result makes renderLikes draw every loaded name without the width limit.
            truncated = true;
            boolean bNoMoreZanInfo = false;
            if (ens != null) {
                int size = ens.size();
                bNoMoreZanInfo = size < 20;
                if (size > 0) {
                    lastLikeId = ens.get(size - 1).like_id;
                    likes.addAll(ens);
                } else {
                    // An empty extra page only hides load-more; the names are still redrawn below.
                    setLoadMoreVisible(false);
                }
            }

            // With a null list, bNoMoreZanInfo stays false, so load-more remains shown.
            renderLikes(bNoMoreZanInfo);

        } else {
            setLoadMoreVisible(false);
        }
    }

    private void setLikeVisible(boolean visible) {
        if (visible) {
            // Only the names view is checked; the spacer and divider are assumed to match its
            // state.
            if (!(likeNameView.getVisibility() == View.VISIBLE)) {
                likeNameView.setVisibility(View.VISIBLE);
                spaceView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (!(likeNameView.getVisibility() == View.GONE)) {
                likeNameView.setVisibility(View.GONE);
                spaceView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mode flag for renderLikes: true draws every name, while false measures and sets it to true
     * when names had to be cut.
     */
    private boolean truncated = false;

    /**
     * b is true when no further page exists, and only the full-drawing branch reads it.
     */
    private void renderLikes(final boolean b) {
        setLikeVisible(true);
        likeNameView.setText("");
        final String alreadyLike = likeNameView.getResources().getString(R.string.already_like);
        if (truncated) {
            int nLike = likes.size();
            for (int idx = 0; idx < nLike; idx++) {
                MomentZanInfo like = likes.get(idx);
                // Each name is padded with a space on both sides, and the span receives this
                // padded string as the author name.
                String likeStr = " " + like.getAuthorName() + " ";
                String authorId = like.getAuthorId();
                AuthorClickSpan authorClckSpan = new AuthorClickSpan(likeStr, authorId);
                SpannableString clickableAuthor = new SpannableString(likeStr);
                clickableAuthor.setSpan(authorClckSpan, 0, likeStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                likeNameView.append(clickableAuthor);
                // The separator goes only between names, never after the last one.
                if (idx + 1 < nLike) {
                    String separator = "、";
                    likeNameView.append(separator);
                }

            }
            // hide "load more" when no more likes remain
            if (b) {
                setLoadMoreVisible(false);
            } else {
                setLoadMoreVisible(true);
            }
            likeNameView.append(alreadyLike);
        } else {
            // Measuring needs the laid-out width, so building the text waits for a pre-draw pass.
            likeNameView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (likeNameView.getWidth() <= 0) {
                        // Returning true lets the frame draw while the listener stays attached to
                        // try again once a real width exists.
                        return true;
                    }
                    truncated = false;
                    TextPaint paint = likeNameView.getPaint();
                    int paddingLeft = likeNameView.getPaddingLeft();
                    int paddingRight = likeNameView.getPaddingRight();
                    int charSize = (int) paint.getTextSize();
                    int likeAlreadyLen = alreadyLike.length();
                    // Width is estimated as the text size per character instead of being measured
                    // with the paint.
                    int likeAlreadyWidth = likeAlreadyLen * (charSize);

                    // names are limited to roughly three lines of text
                    final int limitN = 3;
                    final int viewWidth = (likeNameView.getWidth() - paddingLeft - paddingRight);
                    // Example: a width of 600, padding of 20 and 20, a text size of 40 and a
                    // three-character suffix give viewWidth 560 and limitWidth 3*560-120=1560.
                    int limitWidth = limitN * viewWidth - likeAlreadyWidth;
                    int curWidth = 0;
                    int nLike = likes.size();
                    for (int idx = 0; idx < nLike; idx++) {
                        // The check runs before a name is added, so the name that crosses the
                        // limit is still shown. With names like " Ann " costing 5*40+40=240, seven
                        // names bring curWidth to 1680, and the eighth is cut.
                        if (curWidth > limitWidth) {
                            truncated = true;
                            break;
                        }
                        MomentZanInfo like = likes.get(idx);
                        String liker = " " + like.getAuthorName() + " ";
                        int likeWidth = charSize * liker.length();
                        String authorId = like.getAuthorId();
                        AuthorClickSpan authorClckSpan = new AuthorClickSpan(liker, authorId);
                        SpannableString clickableAuthor = new SpannableString(liker);
                        clickableAuthor.setSpan(authorClckSpan, 0, liker.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        likeNameView.append(clickableAuthor);
                        if (idx + 1 < nLike) {
                            String separator = "、";
                            likeNameView.append(separator);
                            likeWidth += charSize * separator.length();
                        }
                        curWidth += likeWidth;
                    }
                    likeNameView.append(likeNameView.getResources().getString(R.string.already_like));
                    // Here load-more is shown only when names were cut, whatever the page size
                    // was.
                    setLoadMoreVisible(truncated);
                    // The listener removes itself after one run, so the text is built once per
                    // render.
                    likeNameView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.load_more_like:
                loadMore();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the next page of likes after lastLikeId.
     */
    private void loadMore() {
        ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2)).requestMoreLikes(moment
                .getBlogId(), lastLikeId);
    }

    private void setLoadMoreVisible(boolean bMore) {
        if (bMore) {
            // Visibility is set only when it actually changes.
            if (!(loadMoreView.getVisibility() == View.VISIBLE)) {
                loadMoreView.setVisibility(View.VISIBLE);
            }
        } else {
            if (!(loadMoreView.getVisibility() == View.GONE)) {
                loadMoreView.setVisibility(View.GONE);
            }
        }
    }
}
