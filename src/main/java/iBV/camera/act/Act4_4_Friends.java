/*
 * Shows the current user's photos as a list under a cover picture, with likes and comments kept in
 * the local database. onCreate builds the views, fills photoList and commentMap from the database,
 * and asks the cloud for the cover address; the reply reaches handler, which downloads the bitmap
 * on a worker thread and passes it to coverHandler. Each like, comment or delete writes the
 * database and then redraws or reloads the list. Editing, sharing and going back all leave by
 * starting the next activity and finishing this one.
 */
package iBV.camera.act;

import andon.common.C;
import andon.common.ControlActivity;
import andon.common.ImageProcess;
import andon.common.Log;
import andon.common.R;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import iBV.camera.model.Act4_4_FriendsModel;
import iBV.database.DB_FriendPhotoComment;
import iBV.database.DB_FriendPhotoInfo;
import iBV.database.DataBaseOperator;
import iBV.protocol.clould.CameraCloudProtocol;
import iBV.util.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 	friends相册（朋友圈）
 *	1.列出当前用户的照片（新的在前），显示宝宝年龄和拍摄时间
 *	2.赞、评论、更多（删除、美化、分享、保存到图库）
 *	3.封面图片从服务器获取
 *
 * Started with no extras (from Home, the photo editor and the share screen), so everything is
 * read again from the DB and C.
 */
public class Act4_4_Friends extends ControlActivity {

	//Log tag
	private String TAG = "Act4_4_Friends";

	/** CircleofFriends.htm 的接口序号，也是封面请求返回消息的what */
	private static final int FRONT_IMAGE_INDEX = 38;
	/** 折叠时每张照片显示的评论条数 */
	private static final int COMMENT_SHOW_COUNT = 2;

	/**
	 * Anchor for the bottom popups opened by showPopup.
	 */
	private View friends;										//根布局，弹出框的位置
	private Button btn_title_back_friends;						//返回按钮
	private ListView lv_friends_list;							//照片列表
	private EditText edt_friends_editText;						//评论输入框
	private ImageView friend_list_head;							//封面

	private PopupWindow popupWindow;							//更多、删除评论弹出框

	private Act4_4_FriendsModel friendsModel;
	private DataBaseOperator dataOperator;
	private FriendsAdapter adapter;

	/**
	 * getView reads commentMap for every photo in photoList without a null check, so the two must
	 * be filled together, which loadPhotos does.
	 */
	private List<DB_FriendPhotoInfo> photoList = new ArrayList<DB_FriendPhotoInfo>();	//照片
	private Map<String, List<DB_FriendPhotoComment>> commentMap = new HashMap<String, List<DB_FriendPhotoComment>>();	//照片ID -> 评论
	/**
	 * Not cleared by loadPhotos, so a photo stays expanded after a comment is added or deleted.
	 */
	private Set<String> expandedPhotos = new HashSet<String>();	//已展开全部评论的照片ID
	/**
	 * Null while no comment box is open; sendComment saves only while it is set.
	 */
	private DB_FriendPhotoInfo commentPhoto;					//正在评论的照片

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.friends);
		putAndRemove(this);

		friendsModel = new Act4_4_FriendsModel(this);
		dataOperator = new DataBaseOperator(this);

		// initView must come first: it creates the adapter that loadPhotos notifies.
		initView();
		loadPhotos();
		loadFrontImage();
	}

	/**
	 * 	初始化
	 */
	private void initView() {
		friends = findViewById(R.id.friends);

		btn_title_back_friends = (Button) findViewById(R.id.btn_title_back_friends);
		btn_title_back_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		edt_friends_editText = (EditText) findViewById(R.id.edt_friends_editText);
		edt_friends_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the keyboard's send or done action and a hardware Enter; only its
				// key-down counts, so one press sends once.
				if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN)) {
					sendComment();
					return true;
				}
				return false;
			}
		});

		lv_friends_list = (ListView) findViewById(R.id.lv_friends_list);
		View head = LayoutInflater.from(this).inflate(R.layout.friend_list_head, lv_friends_list, false);
		friend_list_head = (ImageView) head.findViewById(R.id.friend_list_head);
		// isSelectable false makes the cover ignore taps; the list wraps the adapter, so getView
		// still receives photo indexes rather than positions shifted by the header.
		lv_friends_list.addHeaderView(head, null, false);
		adapter = new FriendsAdapter(this);
		lv_friends_list.setAdapter(adapter);
	}

	/**
	 * 从数据库读取当前用户的照片和评论
	 */
	private void loadPhotos() {
		photoList.clear();
		// Both collections are emptied first so deleted photos and comments disappear on reload.
		commentMap.clear();
		// Ordered newest first by the DB (photoID is the creation time in ms).
		List<DB_FriendPhotoInfo> list = dataOperator.selectFriendPhotoInfoByUserName(C.currentUserName);
		if (list != null) {
			for (DB_FriendPhotoInfo info : list) {
				List<DB_FriendPhotoComment> comments = dataOperator.selectFriendPhotoCommentInfo(info.getPhotoID());
				// A missing comment list becomes an empty one so getView can call size() on every
				// entry.
				commentMap.put(info.getPhotoID(), comments != null ? comments : new ArrayList<DB_FriendPhotoComment>());
				photoList.add(info);
			}
		}
		Log.d(TAG + ":loadPhotos", "photo count==" + photoList.size());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 从服务器获取封面图片地址
	 */
	private void loadFrontImage() {
		if (C.isStrNotNull(C.currentUserName)) {
			CameraCloudProtocol cloudProtocol = new CameraCloudProtocol(this, C.currentUserName, C.currentUserPWD);
			// No picture and time 0: ask for the current cover.
			friendsModel.getFrontImage_Http(FRONT_IMAGE_INDEX, handler, cloudProtocol.CircleofFriends("", 0));
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FRONT_IMAGE_INDEX) {
				// Only a reply with arg1 1 and an address starts the download; anything else keeps
				// the default cover.
				if (msg.arg1 == 1 && msg.obj != null) {
					final String picUrl = (String) msg.obj;
					// UploadImage does network I/O and posts the bitmap to coverHandler.
					new Thread() {
						public void run() {
							ImageProcess.UploadImage(coverHandler, picUrl);
						}
					}.start();
				} else {
					Log.d(TAG + ":handler", "获取封面失败 " + msg.obj);
				}
			}
		}
	};

	Handler coverHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The default cover stays when the picture could not be loaded.
			if (msg.obj != null) {
				// coverHandler was created on the UI thread, so setting the bitmap here runs on
				// that thread.
				friend_list_head.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	/**
	 * 赞：当前用户只能赞一次，再点一次取消
	 */
	private void likePhoto(DB_FriendPhotoInfo info) {
		// Toggles between 0 and 1 whatever the stored count: 3 becomes 0, and 0 becomes 1. Only a
		// redraw follows, because info is the same object that photoList holds.
		info.setAyes(info.getAyes() > 0 ? 0 : 1);
		dataOperator.updateFriendPhotoInfoList(info);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 显示评论输入框
	 */
	private void showEditText(DB_FriendPhotoInfo info) {
		commentPhoto = info;
		edt_friends_editText.setText("");
		edt_friends_editText.setVisibility(View.VISIBLE);
		// The field must have focus, or showSoftInput does nothing.
		edt_friends_editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edt_friends_editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 隐藏评论输入框
	 */
	private void hideEditText() {
		commentPhoto = null;
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden while the field is still shown, before it is set to GONE.
		imm.hideSoftInputFromWindow(edt_friends_editText.getWindowToken(), 0);
		edt_friends_editText.setVisibility(View.GONE);
	}

	/**
	 * 保存评论
	 */
	private void sendComment() {
		String text = edt_friends_editText.getText().toString().trim();
		// Trimmed text that is empty, or no open photo, just closes the box without saving.
		if (commentPhoto != null && !"".equals(text)) {
			DB_FriendPhotoComment comment = new DB_FriendPhotoComment();
			comment.setPhotoID(commentPhoto.getPhotoID());
			comment.setCommentUserID(C.currentUserName);
			comment.setCommentText(text);
			comment.setCommentTS(System.currentTimeMillis());
			comment.setRemark("");
			dataOperator.insertFriendPhotoCommentInfoList(comment);
			// The comment is already built, so clearing commentPhoto here is harmless; loadPhotos
			// then reads the new comment back from the database.
			hideEditText();
			loadPhotos();
		} else {
			hideEditText();
		}
	}

	/**
	 * 弹出框：更多（删除、美化、分享、保存）
	 */
	private void showMorePopup(final DB_FriendPhotoInfo info) {
		View layout = LayoutInflater.from(this).inflate(R.layout.popup_friends_more, null);

		Button btn_popup_friends_more_delete = (Button) layout.findViewById(R.id.btn_popup_friends_more_delete);
		btn_popup_friends_more_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				deletePhoto(info);
			}
		});

		Button btn_popup_friends_more_beautify = (Button) layout.findViewById(R.id.btn_popup_friends_more_beautify);
		btn_popup_friends_more_beautify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(Act4_4_Friends.this, Act4_4_3_FriendsEditPhoto.class);
				intent.putExtra("photoUrl", info.getLocalFilePath());
				// Never null: the editor stamps this text on the saved photo.
				intent.putExtra("date", friendsModel.getDateTime(C.birthday * 1000L, info.getCreatTS(), Act4_4_Friends.this));
				// finish() follows, so this activity never receives the result for request code 4.
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});

		Button btn_popup_friends_more_share = (Button) layout.findViewById(R.id.btn_popup_friends_more_share);
		btn_popup_friends_more_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent(Act4_4_Friends.this, Act4_4_4_FriendsShare.class);
				intent.putExtra("photoURL", info.getLocalFilePath());
				startActivityForResult(intent, 4);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		});

		Button btn_popup_friends_more_save = (Button) layout.findViewById(R.id.btn_popup_friends_more_save);
		btn_popup_friends_more_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// 保存到手机图库
				if (friendsModel.saveImgToLoacl(ImageProcess.getImage(info.getLocalFilePath()))) {
					Toast.makeText(Act4_4_Friends.this, R.string.save_Image_Success, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(Act4_4_Friends.this, R.string.failed, Toast.LENGTH_LONG).show();
				}
			}
		});

		Button btn_popup_friends_more_cancle = (Button) layout.findViewById(R.id.btn_popup_friends_more_cancle);
		btn_popup_friends_more_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		showPopup(layout);
	}

	/**
	 * 删除照片：确认后删除评论、照片记录和文件
	 */
	private void deletePhoto(final DB_FriendPhotoInfo info) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.delete_image_dialog_title)
				.setMessage(R.string.delete_image_dialog_msg)
				.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is removed only when the database delete reports success and a
						// path is known; the list reloads in either case.
						if (friendsModel.deletePhoto(info.getPhotoID()) && info.getLocalFilePath() != null) {
							new File(info.getLocalFilePath()).delete();
						}
						loadPhotos();
					}
				})
				.setNegativeButton(R.string.dialog_no, null)
				.create().show();
	}

	/**
	 * 弹出框：删除评论
	 */
	private void showCommentPopup(final DB_FriendPhotoComment comment) {
		View layout = LayoutInflater.from(this).inflate(R.layout.comment_text, null);

		Button btn_comment_delete = (Button) layout.findViewById(R.id.btn_comment_delete);
		btn_comment_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Deletes the comment by its row ID, then reloads so the count and the fold state
				// are recomputed.
				dataOperator.deleteFriendPhotoCommentInfoListByID(comment.getID());
				loadPhotos();
			}
		});

		Button btn_comment_cancel = (Button) layout.findViewById(R.id.btn_comment_cancel);
		btn_comment_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		showPopup(layout);
	}

	/**
	 * 在屏幕底部显示弹出框，点击外部关闭
	 */
	private void showPopup(View layout) {
		// Only one popup exists at a time; an open one is dismissed before the field is replaced.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Focusable true lets Back and taps outside close the popup; the background drawable set
		// next is what makes outside taps dismiss it on older platform versions.
		popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.showAtLocation(friends, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 返回主界面
	 */
	private void goBack() {
		// A new homepage is started; the request code has no effect because this activity finishes
		// at once.
		startActivityForResult(new Intent(Act4_4_Friends.this, Act4_1_Homepage.class), 4);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the comment box, then returns to the homepage.
			if (edt_friends_editText.getVisibility() == View.VISIBLE) {
				hideEditText();
			} else {
				goBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 行为：列表适配器
	 * 内容：照片列表，每行一张照片
	 */
	public class FriendsAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		public FriendsAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids change whenever the list reloads.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows still carry the previous photo's state, so every view and listener
			// below is reset for each bind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.friends_list_item, parent, false);
			}
			final DB_FriendPhotoInfo info = photoList.get(position);
			final List<DB_FriendPhotoComment> comments = commentMap.get(info.getPhotoID());

			// 宝宝年龄（没有生日时显示用户名）和相对时间
			TextView tv_friends_item_name = ViewHolder.get(convertView, R.id.tv_friends_item_name);
			String age = friendsModel.getDateTime(C.birthday * 1000L, info.getCreatTS(), context);
			// An empty age string, for example when no birthday is set, falls back to the user
			// name.
			tv_friends_item_name.setText("".equals(age) ? C.currentUserName : age);
			TextView tv_friends_item_time = ViewHolder.get(convertView, R.id.tv_friends_item_time);
			tv_friends_item_time.setText(friendsModel.getDate(info.getCreatTS(), context));

			ImageView iv_friends_item_photo = ViewHolder.get(convertView, R.id.iv_friends_item_photo);
			Bitmap bitmap = ImageProcess.getImage(info.getLocalFilePath());
			if (bitmap != null) {
				iv_friends_item_photo.setImageBitmap(bitmap);
			} else {
				// A missing or undecodable file shows the placeholder picture instead.
				iv_friends_item_photo.setImageResource(R.drawable.alert_list_child_photo);
			}

			// 赞和评论
			View ly_friend_item_mod = ViewHolder.get(convertView, R.id.ly_friend_item_mod);
			// The like and comment area is hidden when a photo has no likes and no comments.
			ly_friend_item_mod.setVisibility(info.getAyes() > 0 || comments.size() > 0 ? View.VISIBLE : View.GONE);
			TextView tv_friends_item_likeCount = ViewHolder.get(convertView, R.id.tv_friends_item_likeCount);
			tv_friends_item_likeCount.setText(String.valueOf(info.getAyes()));
			TextView tv_friends_item_like = ViewHolder.get(convertView, R.id.tv_friends_item_like);
			// The plural label is used only for counts above 1.
			tv_friends_item_like.setText(info.getAyes() > 1 ? R.string.friends_list_item_likes : R.string.friends_list_item_like);
			TextView tv_friends_item_comment1 = ViewHolder.get(convertView, R.id.tv_friends_item_comment1);
			tv_friends_item_comment1.setText(String.valueOf(comments.size()));

			// Folded rows show the first comments and "more"; a tap on "more" shows them all.
			boolean expanded = expandedPhotos.contains(info.getPhotoID()) || comments.size() <= COMMENT_SHOW_COUNT;
			TextView tv_friends_item_comment_more = ViewHolder.get(convertView, R.id.tv_friends_item_comment_more);
			tv_friends_item_comment_more.setVisibility(expanded ? View.GONE : View.VISIBLE);
			tv_friends_item_comment_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					expandedPhotos.add(info.getPhotoID());
					notifyDataSetChanged();
				}
			});
			// shown is captured by the click listener below, so a tapped row index always refers
			// to the comment displayed there.
			final List<DB_FriendPhotoComment> shown = expanded ? comments : comments.subList(0, COMMENT_SHOW_COUNT);
			ListView lv_friends_item_comment = ViewHolder.get(convertView, R.id.lv_friends_item_comment);
			// A new CommentAdapter is made on every bind, so the inner list always matches this
			// photo.
			lv_friends_item_comment.setAdapter(new CommentAdapter(shown));
			lv_friends_item_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// arg2 indexes shown, which is the folded or full list, whichever is
					// displayed.
					showCommentPopup(shown.get(arg2));
				}
			});

			Button btn_friends_item_like = ViewHolder.get(convertView, R.id.btn_friends_item_like);
			btn_friends_item_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					likePhoto(info);
				}
			});
			Button btn_friends_item_comment = ViewHolder.get(convertView, R.id.btn_friends_item_comment);
			btn_friends_item_comment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showEditText(info);
				}
			});
			Button btn_friends_item_more = ViewHolder.get(convertView, R.id.btn_friends_item_more);
			btn_friends_item_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMorePopup(info);
				}
			});
			return convertView;
		}
	}

	/**
	 * 行为：列表适配器
	 * 内容：一张照片的评论
	 */
	public class CommentAdapter extends BaseAdapter {
		/**
		 * May be a subList view over a photo's comments.
		 */
		private List<DB_FriendPhotoComment> list;

		public CommentAdapter(List<DB_FriendPhotoComment> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(Act4_4_Friends.this).inflate(R.layout.friend_item_text, parent, false);
			}
			DB_FriendPhotoComment comment = list.get(position);
			TextView friend_item = ViewHolder.get(convertView, R.id.friend_item);
			// Each row reads "user: text".
			friend_item.setText(comment.getCommentUserID() + ": " + comment.getCommentText());
			return convertView;
		}
	}
}
