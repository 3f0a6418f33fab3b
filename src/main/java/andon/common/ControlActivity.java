/*
 * Keeps one static list of activities, shared by every subclass, as a hand-kept back stack whose
 * last entry is the top. Screens join through putAndRemove, and entries are matched by local class
 * name. The startActivity variants launch with reorder-to-front and then move the target's entry
 * to the end. back, move, goBack and goOn walk or trim the list by index, and moveAll offers to
 * finish every entry and end the process.
 */
package andon.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class ControlActivity extends Activity {
	private static String TAG = "ControlActivity";
	/**
	 * Index 0 is the bottom, where goBack offers to quit; the last index is the top read by
	 * getActivity() and putAndRemove.
	 */
	private static List<Activity> list = new ArrayList<Activity>();

	// 移除已结束的栈顶Activity，并添加尚未记录的Activity
	public void putAndRemove(Activity activity) {
		try {
			Log.r(TAG + "putAndRemove", "Enter: "
					+ activity.getLocalClassName());
			// With C.finishActivty set, a finishing top entry is dropped before the add unless it
			// has the named welcome class. Example: [A, B] with B finishing, called with C, gives
			// [A, C].
			if (C.finishActivty) {
				if (list.size() > 0) {
					boolean act1_1 = list.get(list.size() - 1)
							.getLocalClassName()
							.equals("iBV.start.act.Act1_1_Welcome");
					if (!act1_1) {
						Activity removeActivity = list.get(list.size() - 1);
						if (removeActivity.isFinishing()) {
							list.remove(removeActivity);
						}
						Log.r(TAG + "putAndRemove",
								"Exit: " + removeActivity.getLocalClassName());
					}
				}
			}
			// 判断所添加的Activity是否存在，如果不存在，添加
			int num = searchActivity(activity);
			// Skipping a name already listed means a repeat call leaves that screen's position
			// unchanged.
			if (-1 == num)// 不存在则添加
			{
				list.add(activity);
			}
		} catch (Exception e) {
			Log.i("Control Activity", "catch:" + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * @desc 排序，将指定位置的Activity移到列表末尾
	 * @param num
	 */
	private static void sort(int num) {
		// The append does not shift earlier indexes, so removing the old index leaves one copy at
		// the end. Example: [A, B, C] with num 0 becomes [A, B, C, A], then [B, C, A].
		if (num != -1 && list.size() > 1) {
			list.add(list.get(num));
			list.remove(num);
		}
		for (int i = 0; i < list.size(); i++) {
			Log.d(TAG + ":sort", list.get(i).getLocalClassName());
		}

	}

	/**
	 * @desc 查询Activity是否已经存在
	 * @param activity
	 * @return 0 ~ list.size(),if -1 then none1
	 */
	public int searchActivity(Activity activity) {
		return searchActivity(activity.getLocalClassName());
	}

	/**
	 * @desc 查询Activity是否已经存在
	 * @param activitName
	 * @return 0 ~ list.size(),if -1 then none1
	 */
	public static int searchActivity(String activitName) {
		int i = 0;
		int num = -1;
		// The first entry whose name matches wins; an empty list gives -1.
		for (Activity a : list) {
			if (a.getLocalClassName().equals(activitName))
			{
				num = i;
				break;
			}
			i++;
		}
		return num;
	}

	/**
	 * Builds the name getLocalClassName gives, so a Class can be matched to entries: in package
	 * andon.common, andon.common.ui.Main becomes ui.Main, and a class outside the package keeps
	 * its full name.
	 */
	private static String localName(Context context, Class<?> cls) {
		String pkg = context.getPackageName();
		String name = cls.getName();
		if (name.startsWith(pkg + ".")) {
			return name.substring(pkg.length() + 1);
		}
		return name;
	}

	/**
	 * @desc 后退
	 * @param activity
	 */
	public void back(Activity activity) {
		int num = searchActivity(activity);
		if (num != -1) {
			list.remove(num);
			activity.finish();
		}

	}

	/**
	 * @desc 关闭指定位置的Activity
	 * @param activity
	 */
	public void move(int activity) {
		int num = list.size();
		if (activity < num && activity >= 0) {
			// Closing the only entry shows the quit dialog instead; an index outside 0 to size-1
			// is ignored.
			if (list.size() == 1) {
				moveAll();
			} else {
				Activity a = list.get(activity);
				a.finish();
				list.remove(activity);
			}
		}
	}

	/*
	 * @desc 显示退出对话框
	 */
	public void moveAll() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.Quit))
				.setPositiveButton(getResources().getString(R.string.No),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						})
				.setNegativeButton(getResources().getString(R.string.Yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								int num = list.size();
								Log.e(TAG, "list的长度==" + num);
								// Size is reread each pass and the last entry is finished and
								// removed, so screens close from the top down until none are left.
								while (true) {
									num = list.size();
									if (num > 0) {
										Log.e(TAG,
												"移除的Activity"
														+ list.get(num - 1)
																.getLocalClassName());
										list.get(num - 1).finish();
										list.remove(num - 1);
									} else {
										break;
									}
								}
								finish();
								System.exit(0);
								android.os.Process.killProcess(android.os.Process
										.myPid());

							}
						}).create();
		dialog.show();
	}

	/**
	 * @desc 打开新的Activity
	 * @param intent
	 * @param activity
	 */
	public <T> void startActivity(Intent intent, Activity activity1,
			Class<T> cls) {
		intent.setClass(activity1, cls);
		// 已存在的实例移到前台
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		for (int i = 0; i < list.size(); i++) {
			Log.d(TAG + ":startActivity", list.get(i).getLocalClassName());
		}
		// The reorder flag brings a running cls forward, so its entry moves to the end; if cls is
		// not listed, num is -1 and the list stays as it is.
		int num = searchActivity(localName(this, cls));
		sort(num);
	}

	/**
	 * @desc 打开新的Activity
	 * @param intent
	 * @param activity
	 */
	protected <T> void startActivityClose(Intent intent, Activity activity1,
			Class<T> cls) {
		intent.setClass(activity1, cls);
		// 已存在的实例移到前台
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		for (int i = 0; i < list.size(); i++) {
			Log.d(TAG + ":startActivityClose", "startActivityClose11 :" + i
					+ "===" + list.get(i).getLocalClassName());
		}
		// 从列表中删除要结束的页面
		list.remove(activity1);
		int num = searchActivity(localName(activity1, cls));
		Log.d(TAG + ":startActivityClose",
				"目的页面：" + cls.getSimpleName());
		sort(num);
		activity1.finish();
	}

	/**
	 * @desc 打开新的Activity
	 * @param intent
	 * @param activity
	 */
	public static <T> void startActivityClose(Intent intent, Context context,
			Class<T> cls) {
		intent.setClass(context, cls);
		// 已存在的实例移到前台
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		context.startActivity(intent);
		for (int i = 0; i < list.size(); i++) {
			Log.d(TAG + "：startActivityClose", "startActivityClose22 :" + i
					+ "===" + list.get(i).getLocalClassName());
		}
		// 从列表中删除要结束的页面
		int num = searchActivity(localName(context, context.getClass()));
		Activity activity1 = list.get(num);
		Log.d(TAG + "：startActivityClose",
				"错误页面：" + activity1.getLocalClassName());
		list.remove(activity1);
		sort(searchActivity(localName(context, cls)));
		activity1.finish();
	}

	// 返回
	public void goBack(Intent intent, Activity activity) {
		int num = searchActivity(activity);
		// Backing off index 0 offers to quit; otherwise the entry just below is brought forward by
		// class, and the list itself is not changed here.
		if (num == 0) {
			moveAll();
		} else {
			Activity activity2 = getActivity(num - 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(activity, activity2.getClass());
			startActivity(intent);
		}
	}

	// 前进
	public int goOn(Intent intent, Activity activity1) {
		int num = -1;
		int num1 = searchActivity(activity1);
		// Returns 1 after starting the next entry up, -1 when already at the top. Example: with
		// [A, B, C], B starts C and gets 1; C gets -1.
		if (num1 == list.size() - 1) {
			Log.d(TAG + ":goOn", "这是第一页了，不能再前进了");
		} else {
			Activity activity2 = getActivity(num1 + 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.setClass(activity1, activity2.getClass());
			startActivity(intent);
			num = 1;
		}
		return num;
	}

	public Activity getActivity(int num) {
		Activity activity = null;
		if (num < list.size() && num > -1) {
			activity = list.get(num);
		}
		return activity;
	}

	public Activity getActivity() {
		Activity activity = null;
		if (list.size() > 0) {
			activity = list.get(list.size() - 1);
		}
		return activity;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Each screen extending this class keeps the display awake while shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		// Returning true marks every touch on the activity as handled.
		super.onTouchEvent(paramMotionEvent);
		return true;
	}

}
