/*
 * Shows a tutorial the user steps through with a button. Each page is a TutorialFragment built
 * from parallel intent arrays of video resource ids and texts, shown in a pager with swiping
 * disabled. Two CustomVideoView instances are handed between pages: the page being entered gets
 * the spare view, the page being left releases its own, and the two views then swap roles.
 * swipeFragment moves the index, pager, dots and button label together. Next and Back call it and
 * finish the screen when it cannot move further, recording the tutorial as seen unless it was
 * opened from a task.
 */
package com.jaldazo.healthcare.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.IFragmentPager;
import com.jaldazo.healthcare.ui.TaskId;
import com.jaldazo.healthcare.ui.activity.to_extend.LeftGradientBackSettingsBarActivity;
import com.jaldazo.healthcare.ui.adapter.GenericFragmentsAdapter;
import com.jaldazo.healthcare.ui.fragment.TutorialFragment;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.view.CustomVideoView;

import healthcare.jaldazo.com.utils.ALSPreferencesManager;

public class TutorialActivity extends LeftGradientBackSettingsBarActivity implements View.OnClickListener, TutorialFragment.IVideoManager
{
	/**
	 * Dot ids by page index; swipeFragment checks the entry for the current page.
	 */
	private final static int[] RADIO_IDS = { R.id.GBD_1, R.id.GBD_2, R.id.GBD_3 };

	private int[] mVideoResources;
	private String[] mTextResources;
	private RadioGroup mDotsGroup;
	private Button mNextButton;
	private int mTitle;
	private TutorialFragment[] mTutorialFragments;
	/**
	 * Index of the shown page; cannotSwipe keeps it between 0 and the last fragment index.
	 */
	private int mCurrentFragmentNumber = 0;
	private TaskId mTaskId;
	private CustomVideoView mVisibleVideo;
	private IFragmentPager mViewPager;
	private CustomVideoView mHiddenVideo;
	/**
	 * Set only while swipeFragment updates the dots, so a call made during that update returns
	 * before touching them again.
	 */
	private boolean isSystemChange;
	private boolean isFromTask;

	@Override
	protected Integer getScreenTitleResId()
	{
		return mTitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		obtainIntentSentInfo();
		// set Activity's content view:
		setContentView(R.layout.activity_tutorial_common);
		init();
		setInitialState();
		setListeners();
	}

	private void obtainIntentSentInfo()
	{
		Intent intent = getIntent();
		mTaskId = (TaskId) intent.getSerializableExtra("TASK_ID");
		// Falls back to the app name when no title extra is sent.
		mTitle = intent.getIntExtra("title", R.string.app_name);
		mVideoResources = intent.getIntArrayExtra("video_resource_id");
		mTextResources = intent.getStringArrayExtra("text");
		isFromTask = intent.getBooleanExtra("from task", false);
	}

	private void init()
	{
		mViewPager = (IFragmentPager) findViewById(R.id.ATC_pager);
		mDotsGroup = (RadioGroup) findViewById(R.id.ATC_dots);
		mNextButton = (Button) findViewById(R.id.ATC_next);
		mVisibleVideo = new CustomVideoView(this);
		mHiddenVideo = new CustomVideoView(this);

		if (mVideoResources != null && mTextResources != null)
		{
			// Pages pair texts and videos by index, so the shorter array sets the count: e.g. 3
			// videos and 2 texts give 2 pages.
			int fragmentsCount = Math.min(mVideoResources.length, mTextResources.length);
			mTutorialFragments = new TutorialFragment[fragmentsCount];

			// hide the undesired radio buttons:
			for (int i = 0; i < mDotsGroup.getChildCount(); i++)
			{
				// With 2 pages, dot children at index 2 and above are hidden.
				if (i > fragmentsCount - 1)
				{
					mDotsGroup.getChildAt(i).setVisibility(View.GONE);
				}
			}
			// create the fragments
			for (int i = 0; i < mTutorialFragments.length; i++)
			{
				TutorialFragment fragment = new TutorialFragment();
				Bundle args = new Bundle();
				args.putString("text", mTextResources[i]);
				args.putInt("movie_resource_id", mVideoResources[i]);
				fragment.setArguments(args);
				// The index lets the fragment report its readiness through onReady.
				fragment.setVideoManager(this, i);
				mTutorialFragments[i] = fragment;
			}
		}
	}

	private void setInitialState()
	{
		// Starts the pager with no swipe permission - the user must navigate
		// using the button:
		mViewPager.setPagingEnabled(false);
		GenericFragmentsAdapter adapter = new GenericFragmentsAdapter(getSupportFragmentManager());
		// Missing extras leave mTutorialFragments null, so the pager gets no adapter.
		if (mTutorialFragments != null)
		{
			adapter.setFragments(mTutorialFragments);
			mViewPager.setAdapter(adapter);
			// The first page gets the visible video; the hidden one is kept for the next page
			// entered.
			mTutorialFragments[mCurrentFragmentNumber].setVideo(mVisibleVideo);
		}
	}

	private void setListeners()
	{
		ALSUtilities.setOnClickListener(this, mNextButton);
	}

	@Override
	public void onBackPressed()
	{
		// An open drawer is closed first; otherwise Back goes to the previous page, and on the
		// first page it finishes as cancelled.
		if (closeDrawerIfIsOpen())
		{
			return;
		}
		else
		{
			if (!swipeFragment(-1))
			{
				animateFinish(RESULT_CANCELED);
			}
		}
	}

	private void animateFinish(int resultCode)
	{
		final Intent intent = new Intent();
		// The seen flag and the TASK_ID reply are written only when the tutorial was not opened
		// from a task; the slide-out animation is applied only when it was.
		if (!isFromTask)
		{
			rememberTutorialAlreadySeen();
			intent.putExtra("TASK_ID", mTaskId);
		}
		setResult(resultCode, intent);
		finish();
		if (isFromTask)
		{
			overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_up);
		}
	}

	private void rememberTutorialAlreadySeen()
	{
		ALSPreferencesManager preferences = ALSPreferencesManager.getInstance(this);
		// The key is the task id's string form, and true means the tutorial was already seen.
		preferences.putBooleanSharedPreference(mTaskId.toString(), true);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ATC_next:
			if (!swipeFragment(1))
			{
				animateFinish(RESULT_OK);
			}
			break;
		}
	}

	private boolean swipeFragment(int increase)
	{
		if (cannotSwipe(increase))
		{
			return false;
		}

		final TutorialFragment fragmentLose = mTutorialFragments[mCurrentFragmentNumber];
		fragmentLose.stop();

		mCurrentFragmentNumber += increase;
		// Because cannotSwipe rejects moves past either end, the index is already in range before
		// the modulo: e.g. 1 + 1 with 3 pages gives 2.
		mCurrentFragmentNumber %= mTutorialFragments.length;
		final TutorialFragment fragmentShow = mTutorialFragments[mCurrentFragmentNumber];
		fragmentShow.setVideo(mHiddenVideo);

		mViewPager.setCurrentItem(mCurrentFragmentNumber, true);
		// On the last page the button is relabelled and marked selected; Next there then finishes
		// with RESULT_OK.
		boolean isLast = mCurrentFragmentNumber == mTutorialFragments.length - 1;
		mNextButton.setText(isLast ? R.string.lets_go : R.string.next);
		mNextButton.setSelected(isLast);
		// The old page releases its video only after the new page holds the other view and the
		// pager has moved.
		fragmentLose.removeVideo();

		// swap the two videos:
		final CustomVideoView newHidden = mVisibleVideo;
		mVisibleVideo = mHiddenVideo;
		mHiddenVideo = newHidden;

		if (isSystemChange)
		{
			return true;
		}
		isSystemChange = true;
		mDotsGroup.check(RADIO_IDS[mCurrentFragmentNumber]);
		isSystemChange = false;

		return true;
	}

	private boolean cannotSwipe(int difference)
	{
		// Without pages (an extra was missing) there is nothing to swipe to.
		return mTutorialFragments == null || difference > 0 && mCurrentFragmentNumber == mTutorialFragments.length - 1 || difference < 0 && mCurrentFragmentNumber == 0;
	}

	@Override
	public void onCompletion(MediaPlayer media)
	{
		// Restarts the current page's video when playback completes, so it loops.
		mTutorialFragments[mCurrentFragmentNumber].play();
	}

	@Override
	public void onReady(int fragmentNumber)
	{
		// Only the first page starts playing when it becomes ready; later pages are entered
		// through swipeFragment.
		if (fragmentNumber == 0)
		{
			mTutorialFragments[0].play();
		}
	}
}
