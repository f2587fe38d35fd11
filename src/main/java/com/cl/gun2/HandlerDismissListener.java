/*
 * Handles the OK button of IAPHandler.showDialog; it dismisses the dialog and does nothing else.
 */
package com.cl.gun2;

import android.content.DialogInterface;

class HandlerDismissListener implements DialogInterface.OnClickListener {
	
	final IAPHandler handler;
	
	HandlerDismissListener(IAPHandler iapHandler) {
		this.handler = iapHandler;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
