/*
 * Holds shared protocol code constants and builds error messages from a localized prefix picked by
 * type plus numeric codes.
 */
package iBV.common.model;

import andon.common.C;
import andon.common.R;

import android.content.Context;

public class IbabyCommonModel {
	public static int HCPPROTOCOLCODE = 1;
	
	public static int UDPPROTOCOLCODE = 2;
	public static int HTTPPROTOCOLCODE = 3;
	public static int HUTKPROTOCOLCODE = 4;	
	
	static public String FEEDBACK_MAIL_ADDRESS = "support@company.example";
	
	static public String ErrorMessageByStyle(Context context, float TS3G, int type, int code146)
	{
		String Message = new String();
		switch (type) {
		case 0:
			Message += context.getResources().getString(R.string.error_style_0);
			break;
		case 2:
			Message += context.getResources().getString(R.string.error_style_2);
			break;
		case 3:
			Message += context.getResources().getString(R.string.error_style_3);
			break;
		case 102:
			Message += context.getResources().getString(R.string.error_102);
		default:
			break;
		}
		String sTS3g = "000";
		if (type!=102) {
			sTS3g = new StringBuilder().append((int)TS3G).toString();
		}	
		// Type 0 with code146 5 and TS3G 12.7 gives the error_style_0 text, then ":5", then
		// C.deviceCode, then "12". Type 102 ends in "000" instead, and unlisted types get no
		// prefix.
		Message += ":" + code146+ C.deviceCode+sTS3g;
		return Message;
	}
}
