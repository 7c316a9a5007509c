/*
 * Each start command checks isRegistered() first, so repeated starts send no extra REGISTER while
 * a binding is live, and START_STICKY asks the system to restart the service after it is killed.
 */
package org.oblevel.telua.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// 运行期间保持 SIP 帐号注册: 启动时没注册就注册, 之后由 OneShotAlarm 续订; 停止时不再续订
public class RegisterService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!Receiver.engine(this).isRegistered())
			Receiver.engine(this).register();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Receiver.reRegister(0);
	}
}
