/*
 * Handles the 否 button of the inOrder dialog by calling sendMessageCancel.
 */
package com.cl.gun2;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	
	final AndSms sms;
	
	CancelClickListener(AndSms andSms) {
		sms = andSms;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		sms.sendMessageCancel();
	}
}
