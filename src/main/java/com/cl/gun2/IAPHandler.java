/*
 * Receives SDK result messages that AndSms posts, keyed by the what codes declared here. Only
 * INIT_FINISH is handled: it closes any progress dialog through the MIDlet's andSms and shows the
 * init result as a long toast. Other codes are ignored. It also offers an alert dialog that is
 * closed by HandlerDismissListener.
 */
package com.cl.gun2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class IAPHandler extends Handler {
	/**MIDlet*/
	private GUNMIDlet context;
	/**初始化*/
	public static final int INIT_FINISH = 10000;
	/**扣费*/
	public static final int BILL_FINISH = 10001;
	/**查询*/
	public static final int QUERY_FINISH = 10002;
	/**退订*/
	public static final int UNSUB_FINISH = 10003;
	/***
	 * 功能描述: 构造函数 <br>
	 * @param paramActivity Activity
	 */
	public IAPHandler(Activity paramActivity) {
		// Throws ClassCastException unless the given activity is the GUNMIDlet.
		this.context = ((GUNMIDlet) paramActivity);
	}
	
	/***
	 * 功能描述: 显示初始化结果 <br>
	 * @param paramString String
	 */
	private void initShow(String paramString) {
		StringBuilder localStringBuilder = new StringBuilder("初始化：");
		localStringBuilder.append(paramString);
		Toast.makeText(this.context, localStringBuilder.toString(), Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void handleMessage(Message paramMessage) {
		super.handleMessage(paramMessage);
		switch (paramMessage.what) {
		case INIT_FINISH:
			context.andSms.dismissProgressDialog();
			// obj is the result text built by AndSms.onInitFinish.
			initShow((String) paramMessage.obj);
			break;
		}
	}
	
	/**
	 * 显示提示对话框
	 * 
	 * @param title
	 *            String 标题
	 * @param message
	 *            String 消息
	 */
	public void showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(title);
		builder.setIcon(context.getResources().getDrawable(R.drawable.icon));
		builder.setMessage(message != null ? message : "Undefined error");
		builder.setPositiveButton("OK", new com.cl.gun2.HandlerDismissListener(this));
		builder.create().show();
	}
}
