/*
 * Handles the OK button of AndSms.showDialog and only dismisses the dialog.
 */
package com.cl.gun2;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
	
	final AndSms sms;
	
	DismissClickListener(AndSms sms) {
		this.sms = sms;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
