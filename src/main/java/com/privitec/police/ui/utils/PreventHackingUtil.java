/*
 * Warns the user when the app seems to have moved to the background. onPause schedules a task that
 * shows a tip 2000 ms later, and onResume disables the most recent pending task. A single lazily
 * created instance holds one Timer thread and a stack of pending tasks, so every onPause needs a
 * matching onResume.
 */
package com.privitec.police.ui.utils;

import android.app.Activity;

import com.MainApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PreventHackingUtil {
	
	private static PreventHackingUtil instance;
	private Timer timer = null;
	private List<MyTimerTask> tasks = null;
	/**
	 * Pausing into one of these activity classes, matched by exact class name, shows no background
	 * tip.
	 */
	static ArrayList list3rdUi = new ArrayList(Arrays.asList(
			"com.mob.tools.MobUIShell",  //ShareSDK授权
			"com.huawei.hms.activity.BridgeActivity", //华为推送
			"cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity", //选图
			"com.yalantis.ucrop.UCropActivity" //裁剪
	)
	);
	private PreventHackingUtil() {
		tasks = new ArrayList<MyTimerTask>();
		timer = new Timer();
	}
	
	public static PreventHackingUtil getInstance(){
		if(instance==null){
			instance = new PreventHackingUtil();
		}
		return instance;
	}
	/**
	 * When another screen resumes within 2000 ms, as in a normal switch between activities, its
	 * onResume cancels this task before it can show the tip.
	 */
	public void onPause(Activity act) {
		MyTimerTask otherPage = new MyTimerTask(act);
		tasks.add(otherPage);
		timer.schedule(otherPage, 2000);
	}
	/**
	 * Only the last-added task is disabled and removed, which assumes pause and resume calls come
	 * in nested pairs. A disabled task still runs on the Timer, but does nothing.
	 */
	public void onResume() {
		if(tasks.size()>0) {
			tasks.get(tasks.size()-1).setCanRun(false);
			tasks.remove(tasks.size()-1);
		}
	}
	class MyTimerTask extends TimerTask {
		private Activity act;
		private boolean canRun = true;
		public MyTimerTask(Activity act) {
			this.act = act;
		}
		public void setCanRun(boolean canRun) {
			this.canRun = canRun;
		}
		@Override
		public void run() {
            // This runs on the Timer thread; canRun is read later, on the UI thread, so an
            // onResume that arrives before the posted Runnable runs still suppresses the tip.
            if(list3rdUi!=null && list3rdUi.contains(act.getClass().getName())){
                return;
            }
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(canRun) {
						MainApplication.getIns().tip("切换至后台运行");
						// The fired task removes itself, so a later onResume finds no stale entry
						// to pop.
						tasks.remove(MyTimerTask.this);
					}
				}
			});
		}
	}
}
