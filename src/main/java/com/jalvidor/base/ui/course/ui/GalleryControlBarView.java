/*
 * Control bar for a gallery screen: it shows a title, a display-only seek bar and two buttons
 * whose clicks go to a ControlBarCallback. The seek bar's progress and maximum are set from
 * outside, because the bar swallows every touch. setZoomIcon picks the screen-switch icon from the
 * current orientation.
 */
package com.jalvidor.base.ui.course.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.base.R;

public class GalleryControlBarView extends RelativeLayout implements View.OnClickListener{

	private TextView titleText;
	private SeekBar seekBar;
	private ImageView switchScreenButton;
	private ControlBarCallback callback;

	/**
	 * Implemented by the host to react to the menu and screen-switch buttons.
	 */
	public interface ControlBarCallback {
		public void onSwitchScreenClick();
		public void onMenuClick();
	}
	
	public GalleryControlBarView(Context context) {
		super(context);
		initView(context);
	}

	public GalleryControlBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GalleryControlBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.browser_control_bar_gallery, this);

		seekBar = (SeekBar)view.findViewById(R.id.control_seek_bar);
		// Consuming every touch keeps the user from dragging the bar; it only shows values set
		// through setSeekBarProgress and setSeekBarMax.
		seekBar.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		titleText = (TextView) view.findViewById(R.id.control_txt);	

		ImageView menuButton = (ImageView)view.findViewById(R.id.control_menu);
		menuButton.setOnClickListener(this);
		
		switchScreenButton = (ImageView)view.findViewById(R.id.control_switch_screen);
		switchScreenButton.setOnClickListener(this);
		// Taps on the bar's background reach onClick, which ignores any id other than the two
		// buttons.
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored until setControlBarCallback has been called.
		switch(v.getId()) {
		case R.id.control_menu:
			if (callback != null) {
				callback.onMenuClick();
			}
			break;			
		case R.id.control_switch_screen:
			if (callback != null) {
				callback.onSwitchScreenClick();
			}
			break;	
		}
	}

	public void setText(CharSequence text) {
		titleText.setText(text);
	}

	public CharSequence getText() {
		return titleText.getText();
	}
	
	public void setSeekBarMax(int max){
		seekBar.setMax(max);
	}
	
	public int getSeekBarMax(){
		return seekBar.getMax();
	}
	
	public void setSeekBarProgress(int progress){
		seekBar.setProgress(progress);
	}
	
	public int getSeekBarProgress(){
		return seekBar.getProgress();
	}
	
	public void setZoomIcon(int lastOrientation){
		//screen_orientation决定方向
		if(lastOrientation == Configuration.ORIENTATION_LANDSCAPE){
			switchScreenButton.setImageResource(R.drawable.control_bar_zoom_small_selector);
		}else{
			switchScreenButton.setImageResource(R.drawable.control_bar_zoom_large_selector);
		}
	}
	
	public void setControlBarCallback(ControlBarCallback callback) {
		this.callback = callback;
	}
}
