package cn.lorvolia.keepsecret;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Polls the crypter's progress on its own thread and posts it to the handler as an int under
 * "total". It sleeps pollInterval milliseconds between polls.
 */
final class HomeProgressPollThread extends Thread {
	/**
	 * 运行标志
	 */
	volatile int running;
	/**
	 * handler句柄
	 */
	Handler handler;
	final HomeActivity activity;
	/**
	 * HomeProgressPollThread构造函数
	 * 
	 * @param h
	 */
	HomeProgressPollThread(HomeActivity homeactivity, Handler h) {
		activity = homeactivity;
		handler = h;
	}
	/**
	 * 停止线程方法
	 */
	public final void stopPolling(){
		// The loop ends only after the current sleep and one more message.
		this.running = 0;
	}

	public final void run() {
		this.running = 1;
		while (this.running == 1) {
			try {
				//停留pollInterval时间
				Thread.sleep(activity.pollInterval);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread was Interrupted");
			}
			//更新显示进度值
			Message msg = handler.obtainMessage();	//取得一个消息
			Bundle b = new Bundle();
			//设置总量
			int total=0;
			// Sends 0 while no crypter is set.
			if(activity.crypter !=null) {
				total=activity.crypter.getProcessed();
			}
			b.putInt("total", total);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		return;
	}
}
