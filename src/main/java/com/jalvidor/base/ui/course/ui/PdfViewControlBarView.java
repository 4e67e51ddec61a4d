/*
 * Inflates pdf_control_bar and relays its buttons and seek bar to a ControlBarCallback. The host
 * pushes state in with setTotalPage, setCurrentPage, setOrientation and setProgressDrag. User
 * drags flow back out as onPageScrolled while moving and onPageSelected on release, both with a
 * zero-based position. currentPage and totalPage feed the "page / pages" text, and hasReadPage
 * caps drags while progressDrag is false.
 */
package com.jalvidor.base.ui.course.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * The bar under a PDF: the menu button, "page / pages", a page seek bar and the screen button.
 * Pages given to the bar count from 1, the seek bar's positions from 0. Until a node is read
 * (progress drag off) the seek bar does not go past the furthest page read, which grows as pages
 * are shown.
 */
public class PdfViewControlBarView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface ControlBarCallback {
        void onPageScrolled(int position);

        void onPageSelected(int position);

        void onMenuClick();

        void onSwitchScreenClick();

        /**
         * A drag began: the bars are to stay until it ends.
         */
        void pauseReader();
    }

    private TextView pageText;
    private TextView screenButton;
    private SeekBar seekBar;
    private ControlBarCallback callback;
    /**
     * true lets the user drag anywhere; false limits drags to hasReadPage.
     */
    private boolean progressDrag = true;
    private int currentPage = 0;
    private int totalPage = 0;
    /**
     * One-based furthest page shown. setCurrentPage only raises it, while setHasReadPage sets it
     * directly and may lower it.
     */
    private int hasReadPage = 0;

    public PdfViewControlBarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pdf_control_bar, this);
        pageText = (TextView) findViewById(R.id.control_page_text);
        screenButton = (TextView) findViewById(R.id.control_switch_screen);
        seekBar = (SeekBar) findViewById(R.id.control_seek_bar);
        findViewById(R.id.control_menu).setOnClickListener(this);
        screenButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setIPdfViewControlCallback(ControlBarCallback callback) {
        this.callback = callback;
    }

    public void setOrientation(int orientation) {
        screenButton.setText(orientation == Configuration.ORIENTATION_LANDSCAPE ? R.string.control_portrait : R.string.control_landscape);
    }

    public void setProgressDrag(boolean enable) {
        progressDrag = enable;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        if (page > hasReadPage) {
            hasReadPage = page;
        }
        // Converts the one-based page to a zero-based seek position: page 5 puts the thumb at 4.
        seekBar.setProgress(page - 1);
        updatePageText();
    }

    public void setTotalPage(int total) {
        totalPage = total;
        // Positions run from 0 to total-1, so 10 pages gives a max of 9. A zero or negative total
        // gives 0 rather than a negative max.
        seekBar.setMax(total > 0 ? total - 1 : 0);
        updatePageText();
    }

    public void setHasReadPage(int page) {
        hasReadPage = page;
    }

    public int getHasReadPage() {
        return hasReadPage;
    }

    private void updatePageText() {
        pageText.setText(getContext().getString(R.string.control_page_of, currentPage, totalPage));
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.control_menu) {
            callback.onMenuClick();
        } else if (v.getId() == R.id.control_switch_screen) {
            callback.onSwitchScreenClick();
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, the clamp below among them, arrive with fromUser false
        // and stop here, so the clamp does not feed back into itself.
        if (!fromUser) {
            return;
        }
        // hasReadPage is one-based, so with 3 pages read the last allowed position is 2, and a
        // drag to 5 snaps back to 2. With nothing read (0), max keeps the thumb at 0 instead of
        // -1.
        if (!progressDrag && progress > hasReadPage - 1) {
            bar.setProgress(Math.max(hasReadPage - 1, 0));
            return;
        }
        // Shows the page being dragged to, converted back to one-based, before the host actually
        // turns pages.
        pageText.setText(getContext().getString(R.string.control_page_of, progress + 1, totalPage));
        if (callback != null) {
            callback.onPageScrolled(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (callback != null) {
            callback.pauseReader();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (callback != null) {
            // Reports the position left after any snap-back in onProgressChanged.
            callback.onPageSelected(bar.getProgress());
        }
    }
}
