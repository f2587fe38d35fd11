/*
 * Runs in-app purchases through the mm.purchasesdk Purchase SDK for three kinds of purchase
 * (activation, a new gun, revival), each identified by an index from 0 to 2. inOrder shows a
 * confirm dialog, order starts the SDK order and query, and the SDK callbacks (arriving through
 * IAPListener) either apply the reward or undo the revive pause. messageType is shared state:
 * inOrder sets it and order, sendMessageCancel and sendSuccessLogic read it, so inOrder must run
 * first. The isBought flags are loaded from a record store when the object is built and saved
 * after each successful purchase.
 */
package com.cl.gun2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Message;

import com.game.CGame;
import com.game.Player;
import com.game.SoundManager;
import com.game.Unit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

import javax.microedition.rms.RecordStore;

import mm.purchasesdk.Purchase;

public class AndSms {
	// 正式计费点信息
	private static final int PRODUCT_NUM = 1;
	/**
	 * Record 1 of this store holds isBought as three booleans, in index order.
	 */
	private static final String SMS_RMS = "sms_data";
	/**
	 * Indexed by messageType, so entry i is the pay code sent for purchase type i.
	 */
	private static final String[] LEASE_PAYCODE = { "YOUR_PAYCODE_1", "YOUR_PAYCODE_2", "YOUR_PAYCODE_3", };
	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	/**
	 * These type values index strT, LEASE_PAYCODE, isOnceFee and isBought alike.
	 */
	public static final int TYPE_Activation = 0;// 激活
	public static final int TYPE_Guns = 1;// 购买新枪
	public static final int TYPE_Revival = 2;// 复活

	public static final String[] strT = {
			"现在购买正版游戏，即可开启横扫千军如卷席畅快淋漓的快感，现在购买还将获赠100金币，你还在等什么？资费4元。",
			"只需花费2元即可得到该武器装备。现在购买还将获赠100金币，心动不如行动！",
			"一不小心失败了？不用怕，仅需2元即可原地复活继续战斗，现在购买还将获赠100金币、5颗手雷,你还在等什么？" };

	private ProgressDialog mProgressDialog;
	private IAPListener mListener;
	public int messageType;
	public static Purchase purchase;
	private Activity context;
	private IAPHandler iapHandler;
	/**
	 * Set by order and cleared by onBillingFinish, sendMessageCancel and sendSuccessLogic.
	 */
	public boolean isInSms;
	/**
	 * Only activation is one-time: once bought, inOrder never offers it again, while guns and
	 * revival can be bought repeatedly.
	 */
	public final boolean[] isOnceFee = { true, false, false };
	// boolean是否购买成功
	public boolean[] isBought = new boolean[3];

	public AndSms() {
		// Reads the static GUNMIDlet.midlet, which the GUNMIDlet constructor sets, so it must
		// exist before this runs; readRMS also runs before initSMS.
		context = GUNMIDlet.midlet;
		// 读取持久化数据
		readRMS();
		// 初始化短信计费
		initSMS();

	}

	/*
	 * 读取rms中数据
	 */
	private void readRMS() {
		RecordStore grp = null;
		try {
			// Opened without create, so a missing store throws here, leaving grp null and every
			// isBought flag false.
			grp = RecordStore.openRecordStore(SMS_RMS, false);
		} catch (Exception e) {
		}
		try {
			if (grp != null) {
				// Reads the flags in the same order saveRMS writes them.
				byte[] tmpData = grp.getRecord(1);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(tmpData));
				for (int i = 0; i < isBought.length; i++) {
					isBought[i] = dis.readBoolean();
				}
				dis.close();
				grp.closeRecordStore();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 保存数据
	 */
	private void saveRMS() {
		RecordStore grps = null;
		try {
			grps = RecordStore.openRecordStore(SMS_RMS, false);
		} catch (Exception e) {
		}
		try {
			if (grps == null) {
				// A new store gets a one-byte record so that record id 1 exists for the setRecord
				// call below.
				grps = RecordStore.openRecordStore(SMS_RMS, true);
				grps.addRecord(new byte[1], 0, 1);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			try {
				for (int i = 0; i < isBought.length; i++) {
					dos.writeBoolean(isBought[i]);
				}
			} catch (Exception e) {
			}
			dos.close();
			byte[] tmpData = bos.toByteArray();
			// Replaces record 1 entirely with the current flags.
			grps.setRecord(1, tmpData, 0, tmpData.length);
			grps.closeRecordStore();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭ProgressDialog
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void inOrder(final int type) {
		// Example: type 0 already bought returns without a dialog, while type 1 already bought
		// still prompts because isOnceFee[1] is false.
		if (isBought[type] && isOnceFee[type]) {
			return;
		}
		messageType = type;
		// Not cancelable, so the user must press 否 (sendMessageCancel) or 是 (order).
		new AlertDialog.Builder(context).setMessage(strT[type]).setCancelable(false)
				.setNegativeButton("否", new CancelClickListener(this)) 
				.setPositiveButton("是", new OrderClickListener(this, type)).show();
	}

	public void initSMS() {
		StringBuilder sb = new StringBuilder(context.getResources().getString(R.string.app_name));
		sb.append("(APPID:").append(APPID).append(")");
		context.setTitle(sb.toString());
		// IAPHandler and IAPListener both cast context to GUNMIDlet.
		iapHandler = new IAPHandler(context);
		mListener = new IAPListener(context);
		purchase = Purchase.getInstance();
		try {
			// SDK setup failures are only printed; construction continues.
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			purchase.init(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isInSms() {
		return isInSms;
	}

	/**
	 * Only status codes 102 and 104 grant the purchase and save it; any other code goes through
	 * the cancel path. The progress dialog is dismissed in both cases.
	 */
	public void onBillingFinish(int paramInt, HashMap paramHashMap) {
		this.isInSms = false;
		iapHandler.obtainMessage(10001);
		switch (paramInt) {
		case 102:
		case 104:
			smsOK();
			break;
		default:
			sendMessageCancel();
		}
		dismissProgressDialog();
	}

	public void onInitFinish(int paramInt) {
		String msgStr = "初始化结果：" + Purchase.getReason(paramInt);
		// Posted to iapHandler so that its handleMessage shows the result as a toast.
		Message msg = iapHandler.obtainMessage(10000);
		msg.obj = msgStr;
		msg.sendToTarget();
	}

	public void onQueryFinish(int paramInt, HashMap paramHashMap) {
		iapHandler.obtainMessage(10002);
		dismissProgressDialog();
	}

	public void onUnsubscribeFinish(int paramInt) {
		String strResult = "退订结果：" + Purchase.getReason(paramInt);
		System.out.println(strResult);
		dismissProgressDialog();
	}

	public void order(final int type) {
		isInSms = true;
		// Repeatable types always order; the one-time type orders only if it is not yet bought.
		// The cpparam returned by order is passed on to query.
		if (!isOnceFee[messageType]) {
			try {
				String cpparam = purchase.order(context, LEASE_PAYCODE[messageType], 1, mListener);
				purchase.query(context, LEASE_PAYCODE[messageType], cpparam, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (!isBought[messageType]) {
			try {
				String cpparam = purchase.order(context, LEASE_PAYCODE[messageType], 1, mListener);
				purchase.query(context, LEASE_PAYCODE[messageType], cpparam, mListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void sendMessageCancel() {
		isInSms = false;
		// Only revival needs undoing: it clears player flag 128, sets game state 2 and unpauses;
		// other types only clear isInSms.
		switch (messageType) {
		case 2:
			CGame.player.clearFlag(128);
			CGame.setGameState(2);
			CGame.paused = false;
			break;
		}
	}

	public void sendSuccessLogic() {
		isInSms = false;
		// The type is marked bought before the reward is applied, and smsOK saves it afterwards.
		isBought[messageType] = true;
		switch (messageType) {
		case 0:// 购买完成赠送100金币
			Player.money += 100;
			CGame.setGameState(2); 
			break;
		case 1:// 购买完成赠送100金币
			Player.money += 100;
			// The bought gun is the one at the display's current group and index; it is healed,
			// equipped and marked in Unit.inOk, and then the game is saved.
			int i = GUNMIDlet.display.selectedGroup;
			int j = GUNMIDlet.display.selectedIndexes[i];
			Unit newUnit = Unit.ets[i][j];
			newUnit.healFully();
			CGame.useGun(newUnit);
			Unit.inOk[i][j] = true;
			CGame.saveGame();
			SoundManager.playEffect(18);
			break;
		case 2:// 原地复活
			// Revives the player in place: it changes flags and state, sets values[4] to 100,
			// restores weapon charge and hp, adds 5 to weapons[2], grants 100 money and unpauses.
			CGame.player.clearFlag(128);
			CGame.player.setState(((short) 0));
			CGame.player.clearFlag(256);
			CGame.player.addFlag(8);
			CGame.player.addFlag(16);
			CGame.player.values[4] = 100;
			Player.weapons[0].refillCharge();
			Player.weapons[2].addHp(5);
			Player.weapons[3].restoreHp();
			Player.money += 100;
			CGame.paused = false;
			break;
		}
	}

	public void showDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setIcon(context.getResources().getDrawable(R.drawable.icon));
		// A null message is replaced by a fixed text, so the dialog never appears empty.
		builder.setMessage(message != null ? message : "Undefined error");
		builder.setPositiveButton("OK", new DismissClickListener(this));
		builder.create().show();
	}

	public void smsOK() {
		// Applies the reward first, so the flags saved to the record store include this purchase.
		sendSuccessLogic();
		saveRMS();
	}

}
