// Stand-in for the billing SDK (the SDK can't be had here): only the members the game calls.
// It answers through the listener on the main Looper, as the SDK would. An order is answered
// unpaid unless a test has called setPaidForTests(true).
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int NOT_PAID = 401;
	private static final Purchase instance = new Purchase();
	private static boolean paid;
	private static int trades;

	public static Purchase getInstance() {
		return instance;
	}

	/** For tests only: makes later orders answer paid (true) or unpaid (false, the default). */
	public static void setPaidForTests(boolean p) {
		paid = p;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, final OnPurchaseListener listener) {
		post(() -> listener.onInitFinish(INIT_OK));
	}

	public String order(Context context, String paycode, int count, final OnPurchaseListener listener) {
		final int code = paid ? ORDER_OK : NOT_PAID;
		post(() -> listener.onBillingFinish(code, new HashMap()));
		return "trade-" + (++trades);
	}

	public void query(Context context, String paycode, String tradeId, final OnPurchaseListener listener) {
		post(() -> listener.onQueryFinish(paid ? ORDER_OK : NOT_PAID, new HashMap()));
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static String getReason(int code) {
		return code == INIT_OK ? "init ok" : code == ORDER_OK ? "paid" : code == NOT_PAID ? "not paid" : "code " + code;
	}
}
