/*
 * Binds the sidebar's camera list to the shared camera state. getView fills each row from its
 * cameraList map and hooks up a click that calls selectCamera with the row's cmid. selectCamera
 * writes the choice to C.currentCameraMac and the database, closes the old connection, takes
 * menuTop out of menu, starts the home page and finishes the current screen. The new camera has to
 * be set and the old connection closed before the home page starts, since that page connects only
 * when no connection is up.
 */
package iBV.util;

import andon.common.C;
import andon.common.R;
import andon.usb.USBConnectCamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import iBV.add.camera.Act5_2_AddCamera;
import iBV.camera.act.Act4_1_Homepage;
import iBV.database.DataBaseOperator;

import java.util.List;
import java.util.Map;

/**
 * The sidebar's camera rows (layout sidebar_camera_list_item). Each row shows the camera's name
 * and the M2 or M3S icon; the current camera (C.currentCameraMac) is shown selected.
 * <p>
 * A tap on a camera other than the current one makes it current (C.currentCameraMac and the DB),
 * closes the connection to the old one and reopens the home page, which connects to the new one.
 * A tap on the current camera closes the menu on the home page, and opens the home page from the
 * other screens.
 */
public class MyCameraListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> cameraList;
	private View menuTop;
	private FlyInMenu menu;
	private LayoutInflater inflater;

	/**
	 * @param cameraList rows with "cmid", "camtype" and "cname"
	 * @param menuTop the host view of menu, detached before the screen is left
	 * @param menu the side menu holding this list
	 */
	public MyCameraListAdapter(Context context, List<Map<String, Object>> cameraList,
			View menuTop, FlyInMenu menu) {
		this.context = context;
		this.cameraList = cameraList;
		this.menuTop = menuTop;
		this.menu = menu;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty rather than failing.
		return cameraList == null ? 0 : cameraList.size();
	}

	@Override
	public Object getItem(int position) {
		return cameraList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no id of their own, so the position is used.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view handed back for reuse is filled again. Selection and listener are set on
			// every bind, so a reused row never keeps a former camera's state.
			convertView = inflater.inflate(R.layout.sidebar_camera_list_item, parent, false);
		}
		View btn_sidebar_camera = ViewHolder.get(convertView, R.id.btn_sidebar_camera);
		ImageView iv_sidebar_camera_ico = ViewHolder.get(convertView, R.id.iv_sidebar_camera_ico);
		TextView tv_sidebar_camera_name = ViewHolder.get(convertView, R.id.tv_sidebar_camera_name);

		Map<String, Object> row = cameraList.get(position);
		// Missing values become empty strings, so a row without a cmid still shows but ignores
		// taps.
		final String cmid = toText(row.get("cmid"));
		String camtype = toText(row.get("camtype"));

		// Any type other than m3s, including a missing one, gets the M2 icon.
		if ("m3s".equalsIgnoreCase(camtype)) {
			iv_sidebar_camera_ico.setImageResource(R.drawable.sidebar_camera_m3s);
		} else {
			iv_sidebar_camera_ico.setImageResource(R.drawable.sidebar_camera_m2);
		}
		tv_sidebar_camera_name.setText(toText(row.get("cname")));

		// cmid is never null, so this works even while C.currentCameraMac is null, in which case
		// no row is selected.
		boolean isCurrent = cmid.equals(C.currentCameraMac);
		btn_sidebar_camera.setSelected(isCurrent);
		tv_sidebar_camera_name.setSelected(isCurrent);

		// Each bind sets a new listener that captures this row's cmid, replacing the one from the
		// view's last position.
		btn_sidebar_camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCamera(cmid);
			}
		});
		return convertView;
	}

	private static String toText(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Makes cmid the current camera and reopens the home page on it.
	 */
	private void selectCamera(String cmid) {
		if (cmid.length() == 0) {
			return;
		}
		boolean isCurrent = cmid.equals(C.currentCameraMac);
		// On the home page, picking the camera already shown only closes the menu. On other
		// screens it still goes to the home page.
		if (isCurrent && context instanceof Act4_1_Homepage) {
			menu.animateToggle();
			return;
		}

		if (!isCurrent) {
			C.currentCameraMac = cmid;
			// The choice is also saved through DataBaseOperator, which is closed right after the
			// single write.
			DataBaseOperator db = new DataBaseOperator(context);
			db.setCurrentUserCmid(cmid);
			db.close();
			// The home page connects only when no connection is up.
			Act4_1_Homepage.closeCameraConnect();
		}

		if (context instanceof Act5_2_AddCamera) {
			// Every other way out of the add page drops its unplug handler too.
			USBConnectCamera.getUsbConnectCameraInstance().unRegisterUnPlugUsb();
		}

		// As the sidebar buttons do, the host is detached before the screen is left.
		menu.removeView(menuTop);

		// context has to be able to start activities. The transition and finish run only when it
		// is an Activity.
		context.startActivity(new Intent(context, Act4_1_Homepage.class));
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			((Activity) context).finish();
		}
	}
}
