/*
 * Runs a sequence of schedules one after another on a background java.util.Timer. Each schedule
 * waits its delay and then ticks a set number of times at a fixed interval. Every tick, schedule
 * end, interruption and the final finish is posted to the listener on the main thread. Schedules
 * are mutable: ticks use up times and interrupt stores the remaining wait as the new delay, so
 * calling start again resumes where it stopped. cancel ends the Timer itself, after which
 * scheduling on it throws IllegalStateException.
 */
package com.jaldazo.healthcare.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings({"SpellCheckingInspection", "unused"})
public class ProgrammableTimer {
	private static final Handler UI_THREAD = new Handler(Looper.getMainLooper());
	
	private Timer mTimer;
	private Schedule[] mTasks;
	private Schedule mCurrentSchedule;
	
	private long mLastTickTime;
	private ITimerListener mTimerListener;
	private int mCurrentTaskIndex;
	private TimerTask mCurrentTask;
	private boolean isTimerWork;
	
	public ProgrammableTimer(ITimerListener timerListener, Schedule... tasks) {
		mTimer = new Timer();
		this.mTasks = tasks;
		this.mTimerListener = timerListener;
	}
	
	public void start() {
		if (mCurrentTaskIndex < mTasks.length) {
			mLastTickTime = System.currentTimeMillis();
			mCurrentSchedule = mTasks[mCurrentTaskIndex];
			
			final long delay = mCurrentSchedule.delay;
			final long interval = mCurrentSchedule.interval;
			
			// Schedules with no ticks are skipped; skipping the last one finishes the timer.
			if (mCurrentSchedule.times <= 0) {
				mCurrentTaskIndex++;
				if (mCurrentTaskIndex < mTasks.length) start();
				else UI_THREAD.post(finished);
				return;
			}
			// Until its next tick, a resumed schedule counts from the stored delay.
			mCurrentSchedule.isTicked = false;
			isTimerWork = true;
			mTimer.schedule(mCurrentTask = new TimerTask() {
				@Override
				public void run() {
					// Interrupt and cancel clear the flag, so a run already in progress on the
					// timer thread returns without ticking.
					if (!isTimerWork) return;
					
					mCurrentSchedule.isTicked = true;
					
					mLastTickTime = System.currentTimeMillis();
					Log.d("LAST_TICK", "time: " + mLastTickTime);
					mCurrentSchedule.times--;
					// Index and remaining count are copied into the runnable now, because the
					// timer thread may advance them before the main thread runs it.
					UI_THREAD.post(new TimerTick(mCurrentTaskIndex, mCurrentSchedule.times));
					
					if (mCurrentSchedule.times == 0) {
						isTimerWork = false;
						UI_THREAD.post(new TimerTaskFinished(mCurrentTaskIndex));
						// Resolves to TimerTask.cancel on this anonymous task, stopping only its
						// repeats; the Timer stays alive, and start then adds the next schedule
						// from this same thread.
						cancel();
						mCurrentTaskIndex++;
						if (mCurrentTaskIndex < mTasks.length) start();
						else UI_THREAD.post(finished);
					}
				}
			}, delay, interval);
		}
	}
	
	public void interrupt() {
		if (mCurrentSchedule == null) return;
		isTimerWork = false;
		// Time since the last tick, or since start when no tick has happened yet. Example: a 5000
		// ms delay interrupted after 2000 ms leaves delay 3000; a 1000 ms interval interrupted 300
		// ms after a tick leaves delay 700.
		long deduction = (System.currentTimeMillis() - mLastTickTime);
		if (mCurrentTask != null) mCurrentTask.cancel();
		if (mCurrentSchedule.isTicked) {
			// The resumed run waits only the rest of the current interval before its next tick.
			long midInterval = mCurrentSchedule.interval - deduction;
			if (midInterval < 0) mCurrentTaskIndex++;
			else mCurrentSchedule.delay = midInterval;
		} else {
			long midDelay = mCurrentSchedule.delay - deduction;
			// Clamped at zero because Timer.schedule rejects a negative delay.
			mCurrentSchedule.delay = midDelay <= 0 ? 0 : midDelay;
		}
		UI_THREAD.post(new TimerInterrupted(mCurrentTaskIndex, mCurrentSchedule.times));
	}
	
	public void cancel() {
		isTimerWork = false;
		mTimer.cancel();
	}
	
	public interface ITimerListener {
		void onTimerTick(int taskIndex, int remains);
		
		void onTaskFinished(int taskIndex);
		
		void onTimerFinished();
		
		void onTimerInterrupted(int interruptedTaskIndex, int remains);
	}
	
	public static class Schedule {
		private long delay;
		private final long interval;
		private int times;

		private boolean isTicked;
		
		public Schedule(long delay, long interval, int times) {
			this.delay = delay;
			this.interval = interval;
			this.times = times;
		}
	}
	
	private class TimerTick implements Runnable {
		private int task;
		private int remains;
		
		private TimerTick(int task, int remains) {
			this.task = task;
			this.remains = remains;
		}
		
		@Override
		public void run() {
			mTimerListener.onTimerTick(task, remains);
		}
	}
	
	// One shared runnable, posted when the last schedule ends or is skipped.
	private Runnable finished = new Runnable() {
		@Override
		public void run() {
			mTimerListener.onTimerFinished();
		}
	};
	
	private class TimerTaskFinished implements Runnable {
		private int task;
		
		private TimerTaskFinished(int task) {
			this.task = task;
		}
		
		@Override
		public void run() {
			mTimerListener.onTaskFinished(task);
		}
	}
	
	private class TimerInterrupted implements Runnable {
		private int task;
		private int remains;
		
		private TimerInterrupted(int task, int remains) {
			this.task = task;
			this.remains = remains;
		}
		
		@Override
		public void run() {
			mTimerListener.onTimerInterrupted(task, remains);
		}
	}
}
