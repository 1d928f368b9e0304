package cn.lorvolia.keepsecret;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AddProgressPollThread extends Thread {

	/* This class manages communication between the encrypt/decrypt task thread
	 * and the main UI thread.  Periodically, it sends updates to the Android
	 * messaging system that eventually reach the UI thread.  */
	
	/**
	 * 运行标志
	 */
	volatile int running;
	/**
	 * handler句柄
	 */
	Handler handler;
	final AddActivity activity;
	/**
	 * AddProgressPollThread构造函数
	 * 
	 * @param h
	 */
	AddProgressPollThread(AddActivity addactivity, Handler h) {
		activity = addactivity;
		handler = h;
	}
	/**
	 * 停止线程方法
	 */
	public final void stopPolling(){
		// After this call, one more message can still be sent once the current sleep ends.
		this.running = 0;
	}

	public final void run() {
		this.running = 1;
		// Each pass sleeps pollInterval milliseconds, then sends the helper's progress. It sends 0
		// before encryptor is set.
		while (this.running == 1) {
			try {
				//停留pollInterval时间
				Thread.sleep(activity.pollInterval);
			} catch (InterruptedException e) {
				// An interrupt does not end the loop. It continues until running is cleared.
				Log.e("ERROR", "Thread was Interrupted");
			}
			//更新显示进度值
			Message msg = handler.obtainMessage();	//取得一个消息
			Bundle b = new Bundle();
			//设置总量
			int total=0;
			if(activity.encryptor !=null) {
				total=activity.encryptor.getProcessed();
			}
			b.putInt("total", total);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		return;
	}
}
