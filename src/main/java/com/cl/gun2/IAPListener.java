/*
 * Passes each Purchase SDK callback to the MIDlet's andSms after logging the status code. The
 * apply and download hooks do nothing. The context must be the GUNMIDlet, and its andSms is looked
 * up on every callback.
 */
package com.cl.gun2;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;

/***
 * <pre>
 * 功能说明: 短信监听类
 * </pre>
 */
public class IAPListener implements OnPurchaseListener  {
	
	/**
	 * 监听类的tag标签
	 */
	private final String TAG = "IAPListener";
	/**
	 * MIDlet
	 */
	private GUNMIDlet context;
	
	public IAPListener(Context paramContext) {
		 // Throws ClassCastException unless the given context is the GUNMIDlet.
		 context = (GUNMIDlet) paramContext;
	}
	
	@Override
	public void onAfterApply() {
	}
	
	@Override
	public void onAfterDownload() {
	}

	@Override
	public void onBeforeApply() {
	}

	@Override
	public void onBeforeDownload() {
	}

	@Override
	public void onBillingFinish(int paramInt, HashMap paramHashMap) {
		Log.d(TAG, "billing finish, status code = " + paramInt);
		// andSms decides from the status code whether to grant the purchase or cancel it.
		context.andSms.onBillingFinish(paramInt, paramHashMap);
	}

	@Override
	public void onInitFinish(int paramInt) {
		Log.d(TAG, "Init finish, status code = " + paramInt);
		context.andSms.onInitFinish(paramInt);
	}

	@Override
	public void onQueryFinish(int paramInt, HashMap paramHashMap) {
		Log.d(TAG, "license finish, status code = " + paramInt);
		context.andSms.onQueryFinish(paramInt, paramHashMap);
	}
	
	@Override
	public void onUnsubscribeFinish(int paramInt) {
		context.andSms.onUnsubscribeFinish(paramInt);
	}
	
	
}
