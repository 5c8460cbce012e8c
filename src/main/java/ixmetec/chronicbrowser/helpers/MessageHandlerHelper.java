package ixmetec.chronicbrowser.helpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class MessageHandlerHelper {

	/**
	 * Schickt value unter dem Schlüssel key an den Handler, z. B. einen Statustext unter "status".
	 */
	public static void sendMessagetoHandler(Handler handler, String value, String key) {
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		Message msg = new Message();
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
