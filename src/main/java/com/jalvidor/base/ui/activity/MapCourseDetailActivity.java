/*
 * An Android screen for one learning-map course, with a 24-cell grid of phases, a progress bar and
 * a detail panel for one selected phase that has left/right arrows and a start button. onCreate
 * reads the course id and title and registers resultListener, and onResume requests the route
 * detail on each resume. The listener fills taskSlots (grid cells by position) and taskList (the
 * openable phases in response order), picks the phase to show and passes it to showTask.
 * currentTask and currentIndex are shared by the listener, showTask and onClick. The tag that
 * showTask puts on the start button (1 locked, 2 open and not passed, 3 passed) decides what
 * onClick launches.
 */
package com.jalvidor.base.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.MapPhase;
import com.jalvidor.base.common.entity.StudyRoutePhaseEn;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.MapPhaseAdapter;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MapCourseDetailActivity extends TitlebarActivity implements
		View.OnClickListener {
	private TextView percentText;// 进度数字
	private ProgressBar phaseProgressBar;
	private ImageView leftArrow, rightArrow, startButton;// 换任务左右箭头 ， 开始挑战按钮
	private ImageView currentImage;
	private TextView titleView, courseInfoView, monsterInfoView;// 文字内容部分
	private SimpleDraweeView courseImage;
	private GridView courseGrid;
	private MapPhaseAdapter gridAdapter;
	private MapPhase currentTask;
	/**
	 * Phases with a valid position, in response order; currentIndex indexes into this list for the
	 * arrow navigation.
	 */
	private ArrayList<MapPhase> taskList;
	/**
	 * Always 24 entries after a load, indexed by phase position with null for empty cells; the
	 * adapter holds this same list, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<MapPhase> taskSlots;

	/**
	 * Indexed by MapPhase.getIndex(), which the listener sets to the response index modulo 8, so
	 * the 10th phase (index 9) gets 9 % 8 = 1, the second image.
	 */
	public int[] monsterImages = {
			R.drawable.map_monster_big_one,
			R.drawable.map_monster_big_two,
			R.drawable.map_monster_big_three,
			R.drawable.map_monster_big_four,
			R.drawable.map_monster_big_five,
			R.drawable.map_monster_big_six,
			R.drawable.map_monster_big_seven,
			R.drawable.map_monster_big_eight
	};

	private String courseId;
	private int currentIndex;// 怪物position从0开始，获取路线图后才能得到

	private boolean hasCurrentTask;// 没有当前进行时，要主动指向第一关；有进行时，不管当前任务通过否，都指向当前关卡
	/**
	 * Starts at 0, so the bar animates on the first load with any passes and afterwards only when
	 * the passed count grows.
	 */
	private int lastPassedCount;// 进度--上一次通过的数量
	private String title = "";
	/**
	 * Counts only loads that returned phases; on the first one the server's current flag is taken
	 * as is.
	 */
	private int loadCount;// 第几次刷新
	private boolean viewingPassed;// 是否在查看已经通过的

	/**
	 * The request code is used only when context is a BaseActivity; otherwise the activity starts
	 * without a result, so the 4857 result set on revocation is not delivered.
	 */
	public static void start(Context context, String courseId, String title, int requestCode) {
		Intent intent = new Intent(context, MapCourseDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", courseId);
		bundle.putString("title", title);
		intent.putExtra("bundle", bundle);
		if (context instanceof BaseActivity) {
			((BaseActivity)context).startActivityForResult(intent, requestCode);
		}else {
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_course_detail);

		// start() puts the id and title under "bundle"; Long.parseLong in loadTasks later throws
		// if the id is not numeric.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		courseId = bundle.getString("id");
		title = bundle.getString("title", "");

		taskList = new ArrayList<MapPhase>();
		taskSlots = new ArrayList<MapPhase>();

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		// Titles longer than 6 characters get a 60dp left margin and are cut with an ellipsis at
		// the end.
		if (!TextUtils.isEmpty(title) && title.length() > 6) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleView
					.getLayoutParams();
			layoutParams.leftMargin = EnvironmentUtils.dip2px(60);
			titleView.setEllipsize(TextUtils.TruncateAt.END);
			titleView.setLayoutParams(layoutParams);
		}

		// Registered before the first load, which onResume triggers right after onCreate, so the
		// first response has a listener.
		appRuntime.addObserver(resultListener);
		initViews();
	}

	private void initViews() {
		phaseProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		percentText = (TextView) findViewById(R.id.tv_percent);

		// Six columns by four rows gives the 24 cells of taskSlots; e.g. a 1920 px screen with a
		// 72 px status bar and dip2px(370) = 1110 leaves 738 px, so each row is 184 px high.
		int itemSize = EnvironmentUtils.getScreenWidth() / 6;
		int screenHeight = EnvironmentUtils.getScreenHeight();
		int statusBarHeight = EnvironmentUtils.getStatusBarHeight();
		int fixedHeight = screenHeight - EnvironmentUtils.dip2px(370) - statusBarHeight;
		int itemHeight = fixedHeight / 4;

		leftArrow = (ImageView) findViewById(R.id.iv_left);
		rightArrow = (ImageView) findViewById(R.id.iv_right);
		startButton = (ImageView) findViewById(R.id.iv_start);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
		startButton.setOnClickListener(this);

		currentImage = (ImageView) findViewById(R.id.iv_now);
		courseInfoView = (TextView) findViewById(R.id.tv_course_info);
		courseImage = (SimpleDraweeView) findViewById(R.id.iv_course_image);
		monsterInfoView = (TextView) findViewById(R.id.tv_monster_info);

		courseGrid = (GridView) findViewById(R.id.gv_course);
		courseGrid.setNumColumns(6);
		gridAdapter = new MapPhaseAdapter(this, taskSlots, itemSize, itemHeight);
		courseGrid.setAdapter(gridAdapter);
	}

	/**本地更新进度，没有调用doget接口*/
	private void updateProgress( final StudyRoutePhaseEn route) {
		// With 3 of 8 passed the text reads "3/8" with "3" in white, and the bar animates from 0
		// to 3*100/8 = 37 (integer division truncates); the text is updated even when the bar is
		// not.
		int passedNum = route.getPassed_num();
		int totalNum = route.getTotal_num();
		String progress = passedNum + "/" + totalNum;
		if (totalNum > 0 && passedNum > lastPassedCount) {
			lastPassedCount = passedNum;
			int percentage = passedNum * 100 / totalNum;
			ObjectAnimator animator = ObjectAnimator.ofInt(phaseProgressBar, "progress", 0, percentage);
			animator.setDuration(1500);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.start();
		}

		SpannableStringBuilder builder = new SpannableStringBuilder(progress);
		builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ("" + route.getPassed_num()).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		percentText.setText(builder);
	}

	/** task：当前任务；scroll：是否按任务重新计算下标
	 * 显示当前任务 */
	public void showTask(MapPhase task, boolean scroll) {
		// Sets the monster image, the name, the course image and the start button state;
		// currentIndex changes here only when scroll is true, and every call in this class passes
		// false, so callers keep it in step.
		currentTask = task;// 更新当前任务
		if (task.isIs_pass()) {
			currentImage.setImageResource(R.drawable.map_monster_big_done);
		} else {
			currentImage.setImageResource(monsterImages[task.getIndex()]);
		}
		if (!TextUtils.isEmpty(task.getImg_url())) {
			courseImage.setImageURI(task.getImg_url());
		}
		if (!TextUtils.isEmpty(task.getTask_name())) {
			courseInfoView.setText(task.getTask_name());
		}
		if (task.isHas_lock()) {// 锁定
			startButton.setImageResource(R.drawable.ic_not_open);
			startButton.setTag(R.string.tag, 1);
		} else {// 可以进入挑战
			if (task.isIs_pass()) {// 已经通过
				startButton.setImageResource(R.drawable.ic_has_passed);
				startButton.setTag(R.string.tag, 3);
			} else {// 未通过
				startButton.setImageResource(R.drawable.ic_start_challenge);
				startButton.setTag(R.string.tag, 2);
			}
		}
		// With scroll true, indexOf returns -1 for a phase missing from taskList; the right arrow
		// accepts -1 and moves to the first phase.
		if (taskList.size() > 0) {// 有已经开通关卡 ， 即不全部锁定，保存一个--所有关都没开无法进入
			// 下标
			if(scroll){
				currentIndex = taskList.indexOf(task);
			}
			// 左右光环控制
			if (currentIndex == 0) {// 已经是第一个挂关
				leftArrow.setVisibility(View.INVISIBLE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
			}
			if (currentIndex == taskList.size() - 1) {
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				rightArrow.setVisibility(View.VISIBLE);
			}
		}

		// The hint shows only while it is INVISIBLE and is set to GONE after 3 seconds, and
		// nothing in this class makes it INVISIBLE again, so it appears at most once.
		if (monsterInfoView.getVisibility() == View.INVISIBLE && !task.isIs_pass()) {// 未通过的关卡会提示信息
			monsterInfoView.setVisibility(View.VISIBLE);
			monsterInfoView.postDelayed(new Runnable() {
				@Override
				public void run() {
					monsterInfoView.setVisibility(View.GONE);
				}
			}, 3000);

		}

	}

	/**调接口加载关卡地图*/
	private void loadTasks() {
		if (!TextUtils.isEmpty(courseId)) {
			long courId = Long.parseLong(courseId);
			showProgress();
			QaManager qaManager = (QaManager) appRuntime.getManager(3);
			qaManager.requestStudyRoutePhaseDetail(courId);
		}
	}

	private ResponseDispatcher resultListener = new ResponseDispatcher() {
		@Override
		public void onStudyRoutePhaseDetail(boolean result, ApiResponse<StudyRoutePhaseEn> res) {
			// Dismissed for failed responses too; a failure or null data leaves the screen as it
			// was.
			dismissProgress();
			if (result && res.data != null) {
				StudyRoutePhaseEn route = res.data;
				// While viewingPassed is true, responses are ignored, so returning from a passed
				// phase keeps the grid and selection unchanged.
				if (route.isRevoked()) {// 学习地图已经撤销
					showRevokedDialog();
				} else if (!viewingPassed){
					// Every successful load resets all 24 grid cells to null, so phases no longer
					// returned leave empty cells.
					taskSlots.clear();
					for (int i = 0; i < 24; i++) {
						taskSlots.add(i, null);
					}
					updateProgress(route);
					List<MapPhase> phases = route.items;
					if (phases != null && phases.size() > 0) {
						hasCurrentTask = false;
						loadCount ++ ;
						taskList.clear();
						for(int index = 0 ; index < phases.size() ; index++){
							MapPhase  phase = phases.get(index);
							int p = phase.getPosition();
							// Phases outside cells 0..23 are dropped from both the grid and
							// taskList, so they cannot be reached with the arrows either.
							if (p < 0 || p > 23) {
								continue;
							}
							// Uses the response index, not the position, so skipped phases still
							// advance the image cycle.
							phase.setIndex(index % monsterImages.length);
							taskSlots.set(p, phase);// 任务位置摆好
							taskList.add(phase);
							if (phase.isIs_current()) {//当前任务
								hasCurrentTask = true;
								// 进来以后请求第一次地图，拿到postion对应taskId和所在下标索引
								if(loadCount == 1){// 第一次，都按服务器给的数据
									currentTask = phase;
									currentIndex = taskList.size() - 1;
								}else if(currentTask.getTask_id() == phase.getTask_id()){//不是第一次，要比较id
									currentTask = phase;
									currentIndex = taskList.size() - 1;
								}else{//不是第一次，currentIndex指向的关卡已通过

									// Otherwise the user's phase is no longer current, so its pass
									// state is copied from the phase with the same task id in the
									// new response.
									for (MapPhase passPhase : phases) {//已通过阶段
										if (passPhase.getTask_id() == currentTask.getTask_id()) {
											currentTask.setIs_pass(passPhase.isIs_pass());
											break;
										}
									}

								}
							}
						}
					}
					// Passes false so the currentIndex set in the loop, or kept from the arrows,
					// is not recomputed.
					if(currentTask != null){
						showTask(currentTask, false);// 显示原来关卡
					}
					// With no current phase, the first load selects the first open phase; later
					// loads keep the selection and mark it passed.
					if(!hasCurrentTask && taskList.size() > 0){//没有当前进行中，且有已开启关卡
						if(currentTask == null){//手动指向第一关
							currentTask = taskList.get(0);
							currentIndex = 0;
						}else{
							// 手动指向当前任务，需设置通过
							currentTask.setIs_pass(true);
						}
						showTask(currentTask, false);// 每次手动或自动操作应该把翻页控制的currentIndex也设置过
					}

					// Needed because taskSlots was changed in place under the adapter.
					gridAdapter.notifyDataSetChanged();
				}
			}

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, such as after the course, exam or solution screen
		// closes, which is what refreshes progress and pass states.
		loadTasks();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops responses from reaching a destroyed activity's views.
		appRuntime.removeObserver(resultListener);
	}

	// 学习地图已撤销弹框
	private void showRevokedDialog() {
		LayoutInflater inflater = LayoutInflater.from(self);
		View layout = inflater.inflate(R.layout.dialog_route_map_finish, null);
		final CommonDialog revokedDialog = new CommonDialog.Builder(self)
				.setCustomView(layout)
				.setBackground(
						self.getResources().getDrawable(
								R.drawable.bg_dialog_map)).show();
		revokedDialog.setCancelable(false);

		TextView tv_name = (TextView) revokedDialog
				.findViewById(R.id.tv_finish_name);
		tv_name.setText(R.string.learning_map_has_been_revoked);

		ImageView sure = (ImageView) revokedDialog.findViewById(R.id.iv_sure);
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				revokedDialog.dismiss();
				// Set before finish so a caller that used startActivityForResult receives 4857 as
				// the result code.
				MapCourseDetailActivity.this.setResult(4857);
				finish();
			}
		});
	}

	/**
	 * 自己控制currentIndex，左右腾位置
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Moves one step and shows that phase; nothing happens at the first phase.
			if (currentIndex > 0 && currentIndex <= taskList.size()) {
				showTask(taskList.get(--currentIndex), false);
			}
			break;
		case R.id.iv_right:
			if (currentIndex >= -1 && currentIndex < taskList.size() - 1) {
				showTask(taskList.get(++currentIndex), false);
			}
			break;
		case R.id.iv_start:
			// An empty taskList means no open phases were loaded, so a network error toast is
			// shown instead of reading the tag.
			if (taskList.size() == 0) {
				ToastUtil.showToast(this, getString(R.string.error_network));
				return;
			}
			int tag = (Integer) v.getTag(R.string.tag);
			// Tag 1 (locked) does nothing; tag 3 sets viewingPassed, which stays true until a tag
			// 2 phase is started and until then makes the listener skip refreshes.
			if (tag != 1) {// 1：没开启
				if (tag == 3) {// 开启已通过
					viewingPassed = true;// 查看已经通过的关卡
				} else if (tag == 2) {// 开启且未通过
					viewingPassed = false;
				}
				if (currentTask != null) {
					String type = currentTask.getTask_type();
					// The type is matched without regard to case; a type matching none of the
					// three launches nothing.
					if (MapPhase.TaskType.COURSE.getValue().equalsIgnoreCase(type)) {// 课程
						CourseDetailActivity.launchCourse(this, Long.parseLong(courseId),
								currentTask.getTask_id());
					} else if (MapPhase.TaskType.EXAM.getValue().equalsIgnoreCase(type)) {// 考试
						ExamDetailActivity.start(this, "" + currentTask.getTask_id(), currentTask.getTask_name(), "", Long.parseLong(courseId),title);
					} else if (MapPhase.TaskType.SOLUTION.getValue().equalsIgnoreCase(type)) {// 答疑
						SolutionCourseDetailActivity.start(this, courseId,
								"" + currentTask.getTask_id());
					}
				}
			}
			break;
		default:
			break;
		}

	}
}
