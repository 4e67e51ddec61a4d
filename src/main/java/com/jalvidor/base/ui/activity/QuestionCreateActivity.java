/*
 * Lets the user write a question of 6 to 1000 trimmed characters, attach images from the camera or
 * a picker, choose contacts to direct it to, and send it. Sending runs in two stages through the
 * QaManager from appRuntime.getManager(3). When images are selected, uploadPhotos runs first and
 * its onQuestionUpload callback passes the returned photos to submitWithPhotos; otherwise
 * submitWithPhotos runs at once with null, and it calls createQuestion. The submitting flag is set
 * before either stage and cleared in the callbacks, blocking repeat sends and new image selection
 * meanwhile. questionCallback is registered in onCreate and removed in onDestroy, and picker
 * results return through onActivityResult.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.FilterResult;
import com.jalvidor.base.common.entity.UploadPhoto;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.layout.DynImageLayout;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.NDTextUtil;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.code.UUIDCoderUtil;
import com.jalvidor.lib.util.image.ImageUtil;
import com.jalvidor.lib.util.network.NetworkUtil;
import com.jalvidor.lib.util.sdCard.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class QuestionCreateActivity extends TitlebarActivity {

	/**
	 * Same object as this; lets anonymous listeners reach the activity as an Activity or Context.
	 */
	private Activity activity;
	private EditText contentEdit;
	private DynImageLayout imageLayout;
	private View peopleContainer;
	private GridView peopleGrid;
	/**
	 * Output file handed to the camera; onActivityResult case 2 reads it back and then points it
	 * at the scaled, rotated copy.
	 */
	private File imageFile;
	private ImageView pictureIcon = null;
	/**
	 * True from a validated send until the upload fails or onQuestionAdded arrives; submitQuestion
	 * and the image layout both check it.
	 */
	private boolean submitting = false;
	private Dialog imageDialog;
	private boolean returnResult = false;
	private InputMethodManager imm;
	/**
	 * Null until the contact picker returns a list; it is passed back to the picker as the current
	 * selection and turned into user ids on submit.
	 */
	private ArrayList<ContactEn> selectedContacts;
	/**
	 * Built once in initViews and shown by onBackPressed when the text box is not empty.
	 */
	private CommonDialog quitDialog = null;

	public static void start(Context context) {
		Intent intent = new Intent(context, QuestionCreateActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quesiton_create);
		activity = this;
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		initViews();
		initImageDialog();

		// Paired with removeObserver in onDestroy so the callback does not outlive the activity.
		appRuntime.addObserver(questionCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the keyboard comes back after returning from a picker;
		// showKeyboard delays it by 300 ms.
		showKeyboard(contentEdit);
	}

	private void initViews() {
		setTitle(R.string.create_question);
		setTitlebarShowTextOrDrawable(2, 1);
		setTitlebarTextColorStateList(2, R.color.title_right_blue_color);
		setTitlebarText(2, R.string.send);
		// The right title button (index 2) is Send; its click runs submitQuestion, which
		// validates and submits.
		setTitlebarClickListener(2, new ViewFilter() {
			@Override
			public boolean acceptView(View v) {
				submitQuestion();
				return true;
			}
		});
		setTitlebarShowTextOrDrawable(1, 1);
		setTitlebarText(1, R.string.cancel);

		contentEdit = (EditText) findViewById(R.id.module_lg_discuss_participate_layout_messageET);
		imageLayout = (DynImageLayout) findViewById(R.id.module_lg_discuss_participate_layout_dynImageLayout);
		// New images can be added only while no submission is in progress.
		imageLayout.setDyImageLayoutInterface(new DynImageLayout.DynImageLayoutInterface() {
			@Override
			public boolean canSelectImage() {
				return !submitting;
			}
		});
		peopleContainer = findViewById(R.id.module_lg_discuss_participate_layout_dynPeopleTV);
		peopleGrid = (GridView) findViewById(R.id.module_lg_discuss_participate_layout_dynPeopleGV);
		peopleGrid.setOnItemClickListener(peopleItemClickListener);
		final TextView charsLimitView = (TextView) findViewById(R.id.chars_limit_text);
		// Starts at 1000 remaining, the same limit submitQuestion enforces.
		charsLimitView.setText(getResources().getQuantityString(R.plurals.hint_number_word, 1000, 1000));
		contentEdit.addTextChangedListener(new TextWatcher() {
			private boolean multiLine = false;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				/**
				 * More than 10 characters inserted at once (e.g. a paste):
				 * request a re-layout afterwards.
				 */
				multiLine = after > 10;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts the trimmed text, the same measure submitQuestion checks; for example
				// 1005 characters after trimming gives -5, shown in red.
				String content = s.toString().trim();
				int result = 1000 - content.length();
				if (result < 0) {
					charsLimitView.setTextColor(Color.RED);
				} else {
					charsLimitView.setTextColor(getResources().getColor(R.color.z_3_c));
				}
				charsLimitView.setText(getResources().getQuantityString(R.plurals.hint_number_word, result, result));
				if (multiLine) {
					contentEdit.requestLayout();
				}
			}
		});

		// Tapping the people area opens the contact picker with the current selection.
		peopleContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openContactPicker();
			}
		});

		pictureIcon = (ImageView) findViewById(R.id.choose_picture_icon);
		pictureIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImageDialog();
			}
		});

		// "Give up" finishes without sending; "Cancel" only closes the dialog and keeps the text.
		quitDialog = CommonDialog.buildTwoButtonDialog(this, activity.getResources().getString(R.string.dlg_title),
				activity.getResources().getString(R.string.quit_without_save),
				activity.getResources().getString(R.string.give_up),
				new CommonDialog.OnDialogButtonClick() {
					@Override
					public void onClick(CommonDialog commonDialog, View view) {
						finish();
					}
				}, activity.getResources().getString(R.string.cancel),
				new CommonDialog.OnDialogButtonClick() {
					@Override
					public void onClick(CommonDialog commonDialog, View view) {
						quitDialog.dismiss();
					}
				});
	}

	private void initImageDialog() {
		// Each of the dialog's three buttons dismisses it; capture and gallery first start their
		// own activity.
		imageDialog = new Dialog(this, R.style.transparent_activity);
		imageDialog.setContentView(R.layout.get_image_layout);
		View capuseBtn = imageDialog.findViewById(R.id.get_image_layout_capute_btn);
		capuseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open system camera and capture
				captureImage();
				dismissImageDialog();
			}
		});
		View getSysImageBtn = imageDialog.findViewById(R.id.get_image_layout_sys_btn);
		getSysImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// open system image list to choose
				openLocalImage();
				dismissImageDialog();
			}
		});
		View closeBtn = imageDialog.findViewById(R.id.get_image_layout_close_btn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissImageDialog();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appRuntime.removeObserver(questionCallback);
	}

	private void showImageDialog() {
		if (imageDialog != null) {
			imageDialog.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Checks the raw text, so text made only of spaces still brings up the quit dialog instead
		// of leaving at once.
		if(TextUtils.isEmpty(contentEdit.getText().toString())){
			super.onBackPressed();
		}else{
			if(quitDialog != null){
				quitDialog.show();
			}
		}
	}

	private void dismissImageDialog() {
		if (imageDialog != null) {
			imageDialog.dismiss();
		}
	}

	private void openContactPicker() {
		// The picker's result is handled by case 3 in onActivityResult.
		InvitePersonActivity.launch(activity, 3, 0, selectedContacts, null);
	}

	/**
	 * Sends the trimmed text with the selected user ids as strings; with no contacts the id array
	 * is empty. For example, contacts with user_id 7 and 12 give {"7", "12"}. urls is null when no
	 * image was selected.
	 */
	private void submitWithPhotos(List<UploadPhoto> urls) {
		final String content = contentEdit.getText().toString().trim();
		String[] toidStr = new String[0];
		if (selectedContacts != null && !selectedContacts.isEmpty()) {
			int total = selectedContacts.size();
			toidStr = new String[total];
			for (int i = 0; i < total; i++) {
				toidStr[i] = "" + selectedContacts.get(i).user_id;
			}
		}
		((QaManager) appRuntime.getManager(3)).createQuestion(content, toidStr, urls);
	}

	/**
	 * Checks run in order: network, then a finishing activity or a send already in progress, then
	 * content length. Any failure only shows a toast.
	 */
	protected void submitQuestion() {
		if (!NetworkUtil.isNetworkConnected(activity)) {
			ToastUtil.showToast(activity, this.getString(R.string.error_network_try));
		} else if(isFinishing() || submitting){
			ToastUtil.showToast(activity, getString(R.string.committing_wait));
		}else {
			try {
				final String content = contentEdit.getText().toString().trim();
				// The keyboard is hidden before validation, so it also closes when the input is
				// rejected.
				imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);  // hide keyboard
				if (TextUtils.isEmpty(content)) {
					ToastUtil.showToast(activity, this.getString(R.string.input_content));
					return;
				} else if (content.length() < 6) {
					Toast.makeText(activity, R.string.hint_create_question, Toast.LENGTH_SHORT).show();
					return;
				} else if (content.length() > 1000) {
					ToastUtil.showToast(activity, activity.getResources().getQuantityString(R.plurals.tip_input_limit_count, 1000, 1000));
					return;
				} else {

					Set<Uri> set = imageLayout.getSelectedImages();
					// The flag is set and the progress shown before any request starts, so a
					// second tap on Send gets the wait toast instead of a second submission.
					submitting = true;
					this.showProgress(getString(R.string.committing_wait));
					// The second argument 0 matches the type that onQuestionUpload checks before
					// it continues to submitWithPhotos.
					if (set != null && set.size() > 0) {
						((QaManager) appRuntime.getManager(3)).uploadPhotos(set, 0);
					} else {
						// upload nothing just string content
						submitWithPhotos(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns false only when storage lacks space. Otherwise it passes the paths of the images
	 * already chosen to PhotoClassifyActivity, and a failure to start it shows a toast but still
	 * returns true.
	 */
	public boolean openLocalImage() {
		FLog.d("QuestionCreateActivity", ">>>>>>>> getLocalImage() <<<<<<<<");

		if (StorageUtil.lacksSpaceForWrite(activity, 2, 0, true)) {
			ToastUtil.showToast(this, this.getString(R.string.sdcard_no_space));
			return false;
		} else {
			try {
				Set<Uri> set = imageLayout.getSelectedImages();
				ArrayList<String> selectedArrayList = new ArrayList<String>();
				for (Uri url : set) {
					selectedArrayList.add(url.getPath());
				}
				PhotoClassifyActivity.start(this, selectedArrayList, 1, 9);
			} catch (Exception e) {
				ToastUtil.showToast(this, R.string.get_local_image_error);
			}
		}
		return true;
	}

	/**
	 * Creates a file with a random 36-character UUID name and a .jpg suffix, and asks the camera
	 * app to write there. Returns true whenever there was space, even when no camera app could be
	 * found.
	 */
	public boolean captureImage() {
		FLog.d("QuestionCreateActivity", ">>>>>>>> captureImage() <<<<<<<<");

		if (!StorageUtil.lacksSpaceForWrite(activity, 2, 0, true)) {
			ToastUtil.showToast(this, this.getString(R.string.waitfor_image_capture));
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String nameString = UUIDCoderUtil.get36UUID() + ".jpg";
			imageFile = new File(StorageUtil.getWritePathIgnoreError(this, nameString));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
			try {
				startActivityForResult(intent, 2);
			} catch (android.content.ActivityNotFoundException e) {
				ToastUtil.showToast(this, R.string.camera_invalid);
			}
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is never checked, so each case relies on what the returned data or file
		// actually contains.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			// A cancelled capture leaves no file or an empty one; an empty file is deleted and
			// nothing is added.
			if (imageFile != null && imageFile.exists()) {
				if (imageFile.length() <= 0) {
					imageFile.delete();
					return;
				}
				try {
					// The scaled copy replaces imageFile, and its absolute path is what the layout
					// shows and later uploads.
					imageFile = ImageUtil.scaleAndRotateImage(this, imageFile);
					imageLayout.addImagePath(imageFile.getAbsolutePath());
				} catch (IOException e) {
					FLog.e("QuestionCreateActivity", e, " ImageUtil.scaleAndRotateImage(this, mImageFile);");
					ToastUtil.showToast(this, R.string.get_local_image_error);
				}
			}
			break;
		case 1:
			if (data != null) {
				// The picker's "image_urls" list is given to setImagePaths; without it the layout
				// is left unchanged.
				ArrayList<String> imagePaths = data.getStringArrayListExtra("image_urls");
				if (imagePaths != null) {
					imageLayout.setImagePaths(imagePaths);
				}
			}
			break;
		case 3:
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// The Bundle needs an app class loader to rebuild the ContactEn parcelables in
					// "list".
					bundle.setClassLoader(UserSession.class.getClassLoader());
					ArrayList<ContactEn> list = bundle.getParcelableArrayList("list");
					if (list != null) {
						// The returned list replaces the previous selection rather than being
						// merged into it.
						selectedContacts = list;
						showSelectedContacts(selectedContacts);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	void showSelectedContacts(ArrayList<ContactEn> contacts) {
		if (contacts != null) {
			// A new adapter is built on every call, then NDTextUtil recalculates the grid's
			// height.
			SelectedPeopleAdapter peopleAdapter = new SelectedPeopleAdapter(activity, contacts);
			peopleGrid.setAdapter(peopleAdapter);
			NDTextUtil.setGridViewHeightWithinScrollView(activity, peopleGrid);
		}
	}

	private AdapterView.OnItemClickListener peopleItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any tap on a selected person reopens the picker, so the selection is edited there
			// rather than in the grid.
			if (parent == peopleGrid) {
				openContactPicker();
			}
		}
	};

	private class SelectedPeopleAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<ContactEn> contacts;

		public SelectedPeopleAdapter(Context context, List<ContactEn> contacts) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.contacts = contacts;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, so the grid shows nothing until contacts exist.
			return contacts != null && !contacts.isEmpty() ? contacts.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getContact(position);
		}

		public ContactEn getContact(int position) {
			// Returns null for a position at or past the end; getView then leaves that row's name
			// unchanged.
			return contacts != null && position < contacts.size() ? contacts.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PeopleViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new PeopleViewHolder();
				convertView = inflater.inflate(R.layout.lg_discuss_participate_layout_selected_people_item, null);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.selected_people_nameTV);
				convertView.setTag(viewHolder);
			}
			// A recycled row already carries its holder as its tag; a new row gets one above.
			viewHolder = (PeopleViewHolder) convertView.getTag();
			final ContactEn contactEn = getContact(position);
			if (contactEn != null) {
				viewHolder.nameView.setText(contactEn.staff_name + "");
				viewHolder.nameView.setVisibility(View.VISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openContactPicker();
				}
			});
			return convertView;
		}

		private class PeopleViewHolder {
			TextView nameView;
		}

	}

	private ResponseDispatcher questionCallback = new ResponseDispatcher() {
		@Override
		public void onQuestionUpload(boolean result, ApiResponse<List<UploadPhoto>> response) {
			// Callbacks may also come from other uploads; only type 0, the one started by
			// submitQuestion, belongs to this screen.
			if (response.extras.getInt("type", -1) == 0) {
				if (result) {
					submitWithPhotos(response.data);
				} else {
					ToastUtil.showToast(activity, getString(R.string.create_question_fail));
					dismissProgress();
					submitting = false;
				}
			}
		}

		@Override
		public void onQuestionAdded(boolean result, FilterResult filterResult, LGProblemEn problemEn) {
			// The flag and progress are cleared first on every outcome, so the user can send again
			// after a failure.
			submitting = false;
			dismissProgress();
			// Success needs both a true result and a filter id above 0.
			if (result && filterResult != null && filterResult.id > 0) {
				ToastUtil.showToast(activity, QuestionCreateActivity.this.getString(R.string.create_question_success));
				if (returnResult) {
					setResult(1);
					finish();
				} else {
					finish();
				}
			} else {
				//need to filter
				if (filterResult != null && filterResult.data != null && filterResult.data.size() > 0) {
					String rawStr = contentEdit.getText().toString();//get raw string
					String filterStr;
					for (int i = 0; i < filterResult.data.size(); i++) {
						filterStr = "";
						int keyWordLenth = filterResult.data.get(i).length();
						for (int k = 0; k < keyWordLenth; k++) {
							filterStr += "*";
						}
						rawStr = rawStr.replace(filterResult.data.get(i), filterStr);
					}
					contentEdit.setText(rawStr);
					contentEdit.setSelection(rawStr.length());
				}
			}
		}
	};

	/**
	 * Shows the keyboard after 300 ms on a Timer; the timer cancels itself after its single run so
	 * its thread ends.
	 */
	public static void showKeyboard(final View view) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(view, 0);
				timer.cancel();
			}

		}, 300);
	}


}
