package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS-billing SDK, which cannot be had. It sends no SMS and
 * never reports a payment: every confirmed payment answers "failed" (-1) and a
 * cancel answers 0. Nothing here answers "paid"; only a test's own call to
 * PayScreen.setPayResult(1) does.
 */
public final class PayChannel {
	private PayScreen listener;
	private String[] params;

	public static PayChannel create(MIDlet midlet) {
		return new PayChannel();
	}

	public void setListener(PayScreen listener) {
		this.listener = listener;
	}

	/** {billing code, price in yuan, paid status, "0"} */
	public void setParams(String[] params) {
		this.params = params;
	}

	public void pay() {
		int price = Integer.parseInt(params[1]);
		int sent = Integer.parseInt(params[2]);
		listener.loadSmsParams(new int[] { 1, price, sent, sent + 1, price - sent, sent });
	}

	/** The SDK answers from its own thread once the SMS could not be sent. */
	public void confirm() {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				listener.setPayResult(-1);
			}
		}.start();
	}

	public void cancel() {
		listener.setPayResult(0);
	}
}
