/*
 * Start/stop toggle page for a sensor task on one HumanSide. Clicking the action image flips its
 * selected state. With a listener set, selecting it shows the timer, relabels the button "stop"
 * and calls onCountStart. Deselecting it calls onSensorsStop and restores the "start" label. The
 * host pushes timer text through showText and clears the counters with reset.
 */
package com.jaldazo.healthcare.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.HumanSide;
import com.jaldazo.healthcare.utils.ALSUtilities;

public class SensorsTaskFragment extends MotionTaskFragment<HumanSide> implements View.OnClickListener {

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {

			// The selected state flips even without a listener, but the label, timer and callbacks
			// change only when a listener is set.
			case R.id.FST_action: {
				boolean isSelected = !view.isSelected();
				view.setSelected(isSelected);
				if (mListener != null) {
					if (isSelected) {
						start();
					} else {
						stop();
					}
				}
				break;
			}
		}
	}

	private void start() {
		mTime.setVisibility(View.VISIBLE);
		mActionName.setText(R.string.stop);
		mListener.onCountStart();
	}

	private void stop() {
		mListener.onSensorsStop();
		showStop();
	}

	/**
	 * Also usable by the host to return the toggle to its start state without calling
	 * onSensorsStop.
	 */
	public void showStop() {
		mAction.setSelected(false);
		mActionName.setText(R.string.start);
	}

	private TextView mTopText;
	private TextView mTime;
	private ImageView mAction;
	private TextView mActionName;
	private View mRootView;
	private ISensorsFragmentListener mListener;

	public void setSensorsFragmentListener(ISensorsFragmentListener listener) {
		this.mListener = listener;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mRootView = inflater.inflate(R.layout.fragment_sensors_task, null);
		init();
		setInitialState();
		setListeners();
		return mRootView;
	}

	private void init() {
		mTopText = (TextView) mRootView.findViewById(R.id.FST_top_text);
		mTime = (TextView) mRootView.findViewById(R.id.FST_time);
		mAction = (ImageView) mRootView.findViewById(R.id.FST_action);
		mActionName = (TextView) mRootView.findViewById(R.id.FST_action_name);
	}

	/**
	 * TOP_TEXT is rendered as HTML. The timer stays invisible until start is called.
	 */
	private void setInitialState() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			mTopText.setText(ALSUtilities.fromHtml(arguments.getString("TOP_TEXT")));
		}
		mTime.setVisibility(View.INVISIBLE);
	}

	private void setListeners() {
		ALSUtilities.setOnClickListener(this, mAction);
	}

	public void showText(String text) {
		mTime.setText(ALSUtilities.fromHtml(text));
	}

	/**
	 * Shows the formatted time for 0, and sets the HumanSide's done count to 0 and its
	 * just-completed flag to false.
	 */
	public void reset() {
		mTime.setText(ALSUtilities.fromHtml(ALSUtilities.getFullTime(0)));
		final HumanSide type = getType();
		type.setDoneTimes(0);
		type.setJustCompleted(false);
	}

	public interface ISensorsFragmentListener {

		void onSensorsStop();

		void onCountStart();

	}

}
