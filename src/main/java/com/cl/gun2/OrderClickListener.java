/*
 * Handles the 是 button of the inOrder dialog by calling order on the MIDlet's AndSms with the
 * stored purchase type.
 */
package com.cl.gun2;

import android.content.DialogInterface;

class OrderClickListener implements DialogInterface.OnClickListener {
	private final int type;
	final AndSms sms;
	
	OrderClickListener(AndSms andSms,int i) {
		this.sms = andSms;
		type = i;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GUNMIDlet.midlet.andSms.order(type);
	}
}
