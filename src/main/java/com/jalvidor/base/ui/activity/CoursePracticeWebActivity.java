/*
 * Hosts a bundled HTML practice page in a web view and talks to it through a JavaScript bridge.
 * Once the page finishes loading, course and chapter data is read from the launch intent and the
 * plan, solution and course ids are handed to the page's initPage function. The page later calls
 * unlock, which lets the screen close without confirmation, and result, which passes a JSON
 * outcome. That outcome is handled on the UI thread: a first pass marks the chapter challenge as
 * passed and fires a completion event, while other outcomes show a toast and close the screen.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.entity.PracticeResultData;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.GsonUtil;
import com.jalvidor.lib.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程下的课件类练习
 */
public class CoursePracticeWebActivity extends BaseWebViewActivity{

	/**
	 * Asset page that initUrl assigns as the web view address.
	 */
	String practiceUrl = "file:///android_asset/html/module/course/training/index.html";

	/**
	 * Both fields stay null until onPageFinishedEvent reads the intent, so a result call before
	 * that finds no challenge and does nothing.
	 */
	private CourseTrainAndChapterEn trainAndChapter;
	private CourseInfoEn courseInfo;

	/**
	 * Set only by the page through unlock; until then a back press asks for confirmation before
	 * quitting.
	 */
	private boolean unlocked = false;

	/**
	 * The extra keys here must match the ones read back in onPageFinishedEvent.
	 */
	public static void launch(Context context,CourseInfoEn course,CourseTrainAndChapterEn courseTrainChap){
		Intent intent = new Intent(context,CoursePracticeWebActivity.class);
		intent.putExtra("EXTRA_COURSE",course);
		intent.putExtra("EXTRA_RESOURCE",courseTrainChap);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitlebarDrawable(1, R.drawable.top_bar_left_btn, 0);
		setTitle(R.string.title_course_practice);
	}

	@Override
	public void onBackPressed() {
		showQuitConfirm();
	}

	/**
	 * Only the end-practice button finishes the activity; the cancel button has a null listener.
	 */
	private void showQuitConfirm(){
		if(!unlocked){
			String message = getString(R.string.current_practice_not_finish_confirm_quit);
			CommonDialog.showTwoButtonDialog(CoursePracticeWebActivity.this,
					getString(R.string.honey_hint),
					message ,
					getString(R.string.end_practice),
					new CommonDialog.OnDialogButtonClick() {
						@Override
						public void onClick(CommonDialog dialog, View v) {
							finish();
						}
					},
					getString(R.string.cancel), null);
		}else{
			finish();
		}
	}

	/**
	 * The bridge calls this off the UI thread, so the parsing and UI work are posted with
	 * runOnUiThread.
	 */
	@JavascriptInterface
	public void result(final String json) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PracticeResultData practiceResult = GsonUtil.fromJson(json, PracticeResultData.class);
					CourseChallengeEn courseChallenge = (trainAndChapter == null)?null:trainAndChapter.getPass_way();

					if(courseChallenge != null){
						// Not a first pass when the challenge is already at pass state 2 or the
						// page reports a state other than 1. For example, pass state 2 with
						// current_state 1 shows the completion toast and closes the screen.
						if(courseChallenge.getPass_state()== 2 || practiceResult.state!=1){
							if(practiceResult.current_state == 1){
								ToastUtil.showToast(CoursePracticeWebActivity.this, R.string.complete_course_practice);
								finish();
							}else{
								TextView practiceToast = new TextView(CoursePracticeWebActivity.this);
								practiceToast.setBackgroundResource(R.drawable.bg_practice_toast);
								practiceToast.setLayoutParams(new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
								practiceToast.setPadding(40, 50, 40, 50);
								// The plural form is picked by to_do, and to_do is also the value
								// substituted, so to_do 3 gives the plural text containing 3.
								practiceToast.setText(getResources().getQuantityString(R.plurals.practice_to_do, practiceResult.to_do, practiceResult.to_do));
								practiceToast.setTextColor(getResources().getColor(R.color.white));
								practiceToast.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								practiceToast.setGravity(Gravity.CENTER);
								ToastUtil.showViewToast(CoursePracticeWebActivity.this, practiceToast, Gravity.CENTER);
								finish();
							}
						}else{
							// Updates the in-memory challenge, so a later result call in this
							// activity takes the branch above; this branch does not close the
							// screen.
							courseChallenge.setPass_state(2);
							courseChallenge.setRead_state(7);
							// A reward of all zeros is only logged; the completion event still
							// fires.
							if(practiceResult.coin==0 && practiceResult.exp == 0 && practiceResult.rank == 0){
								if(courseInfo != null){
									FLog.wtf(CoursePracticeWebActivity.class.getSimpleName(), "你到底从哪里来，为什么会为0 ["+courseInfo.getCourse_name()+"][json:"+json+"]");
								}
							}
							// 通知练习已完成
							if(courseInfo != null && courseInfo.plan != null){
								// The completion event is sent only when plan data is present.
								EventManager eventManager = (EventManager) appRuntime.getManager(4);
								eventManager.firePracticeCourseFinish(courseInfo.plan.getId(),courseInfo.getSolution_id(),courseInfo.getCourse_id(),practiceResult);
							}
						}
					}
				}
			});
		}catch (Exception ex){
			ex.printStackTrace();
			FLog.e("CoursePracticeWebActivity",ex.getMessage());
		}
	}

	@JavascriptInterface
	public void unlock(){
		unlocked = true;
	}

	@Override
	public void onPageFinishedEvent(WebView view, String url) {
        // Intent extras are read here rather than in onCreate, so the fields are filled on each
        // page load.
        Intent intent = getIntent();
        courseInfo = intent.getParcelableExtra("EXTRA_COURSE");
        trainAndChapter = intent.getParcelableExtra("EXTRA_RESOURCE");

        if(courseInfo != null && courseInfo.plan != null){
        	JSONObject keyPiar =new JSONObject();
    		try {
				keyPiar.put("plan_id",courseInfo.plan.getId());
				keyPiar.put("solution_id",courseInfo.getSolution_id());
				keyPiar.put("course_id",courseInfo.getCourse_id());
			} catch (JSONException ex) {
				ex.printStackTrace();
			}


			// The JSON text is placed inside single quotes as the argument to the page's initPage
			// function.
			loadUrl("javascript:initPage('"+keyPiar.toString()+"')");
		}
	}

	@Override
	public void initUrl() {
		// Sets the url and html5Address fields of the base web activity.
		url = practiceUrl;
		html5Address = AppConfig.FLAVOR_HTML5_ADDRESS;
	}
}
