/*
 * Tracks a fixed list of subjects that finish asynchronously, each acknowledged by reference
 * through ackPerforming, and reduces their outcomes to one verdict for a listener on the main
 * thread. Results are stored per index. The handler reports tasks in list order as soon as every
 * earlier one is known, fires one negative result for a failure or one positive result once all
 * succeed, and hands the subclass the first failure once everything before it is known. fullReset
 * must run before the first acknowledgement, since only it sets the listener and firstNotValid.
 */
package com.jaldazo.healthcare.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;

@SuppressWarnings("unused")
public abstract class MultiPerformer<EventCodeType, ActionType, MessageType, ListenerType extends MultiPerformer.IAsyncResult<EventCodeType, ActionType, MessageType>> {
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	
	private boolean isAlreadyResulted;
	private ActionType[] subjects;
	private ListenerType result;
	private Boolean[] isSucceed;
	
	/**
	 * Index of the first task not yet passed to onTaskPerformed; it only moves forward.
	 */
	private int firstNotRecognized;
	/**
	 * Lowest failing index seen so far; fullReset sets it to the task count, which stands for no
	 * failure.
	 */
	private int firstNotValid;
	
	@SafeVarargs
	protected MultiPerformer(ActionType... subjects) {
		this.subjects = subjects;
		isSucceed = new Boolean[subjects.length];
		firstNotRecognized = 0;
	}
	
	/**
	 * Set metadata, ready for send event and result
	 */
	public final void fullReset(ListenerType result) {
		this.result = result;
		isAlreadyResulted = false;
		Arrays.fill(isSucceed, null);
		firstNotRecognized = 0;
		firstNotValid = isSucceed.length;
	}
	
	private void ackPerforming(final EventCodeType code, final int number, final boolean isSuccess,
	                           final MessageType resultMessage) {
		// Stored on the calling thread before any hop, so a posted handler still sees this result.
		isSucceed[number] = isSuccess;
		// Main-thread calls are handled at once and other threads post, so all handling and its
		// state changes run on the main thread.
		if (Looper.myLooper() == Looper.getMainLooper()) handlePerformedEvent(code, number, isSuccess, resultMessage);
		else HANDLER.post(new Runnable() {
			@Override
			public void run() {
				handlePerformedEvent(code, number, isSuccess, resultMessage);
			}
		});
	}
	
	/*
	Must be called after on perform done with value
	 */
	public final void ackPerforming(EventCodeType code, ActionType subject, boolean isSuccess, MessageType resultMessage) {
		// Matches by reference, not equals; a subject not in the list is ignored, and a subject
		// listed twice only ever fills its first slot.
		for (int i = 0; i < subjects.length; i++) {
			if (subjects[i] == subject) {
				ackPerforming(code, i, isSuccess, resultMessage);
				break;
			}
		}
	}
	
	private void handlePerformedEvent(EventCodeType code, int number, boolean isSuccess,
	                                  MessageType resultMessage) {
		// Report every leading task whose result is already known, in order
		if (result != null) while (firstNotRecognized < isSucceed.length && isSucceed[firstNotRecognized] != null) {
			// Every task reported in this pass receives the message of the current
			// acknowledgement, not the one it was acked with.
			result.onTaskPerformed(isSucceed[firstNotRecognized], subjects[firstNotRecognized++], resultMessage);
		}
		
		if (!isSucceed[number] && number < firstNotValid) {
			firstNotValid = number;
			if (!isAlreadyResulted && result != null) {
				isAlreadyResulted = true;
				result.onPerformerNegativeResult(code, firstNotValid, resultMessage);
			}
		}
		
		// Example with three subjects: acks of 2 ok, then 0 ok, then 1 failed leave firstNotValid
		// at 1; the loop finds index 0 known, so onFirstNotSucceedFound gets subjects[1]. With
		// firstNotValid at 0 the loop body never runs.
		if (number <= firstNotValid) for (int i = firstNotValid - 1; i >= 0; i--)
			if (isSucceed[i] == null) break;
			else if (i == 0)
				if (firstNotValid == isSucceed.length) {
					if (!isAlreadyResulted && result != null) {
						isAlreadyResulted = true;
						result.onPerformerPositiveResult(code);
					}
				} else if (subjects != null && subjects.length > number) onFirstNotSucceedFound(subjects[firstNotValid], resultMessage);
	}
	
	protected abstract void onFirstNotSucceedFound(ActionType subject, MessageType resultMessage);
	
	public interface IAsyncResult<EventCodeType, SubjectType, MessageType> {

		void onTaskPerformed(boolean isSucceed, SubjectType subject, MessageType resultMessage);
		
		void onPerformerNegativeResult(EventCodeType code, int firstNotValid, MessageType resultMessage);
		
		/**
		 * All successful invoked
		 */
		void onPerformerPositiveResult(EventCodeType code);
	}
}
