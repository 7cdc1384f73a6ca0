/*
 * Runs the launch screen: a banner stays up while a four-second timer runs and, if a phone and
 * password are stored, a login request is sent through RequestHelper. Afterwards it routes to the
 * welcome, phone-registration or login screen, or starts loading the main data. The timer and the
 * login outcome each acknowledge their own action code to the shared MultiPerformer. Its
 * positive-result callback chooses the next step from preferences, the loaded user and the session
 * cookie. The chosen step is kept in mNextAction so onResume can carry it out if it was decided
 * while the activity was paused.
 */
package com.jaldazo.healthcare.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.android.volley.VolleyError;
import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.api.RequestHelper;
import com.jaldazo.healthcare.ui.activity.login_and_register.LoginActivity;
import com.jaldazo.healthcare.ui.activity.login_and_register.RegisterPhoneVerifyActivity;
import com.jaldazo.healthcare.ui.activity.to_extend.BaseActivity;
import com.jaldazo.healthcare.utils.ALSConstants;
import com.jaldazo.healthcare.utils.ALSUtilities;
import com.jaldazo.healthcare.utils.AlarmMaker;
import com.jaldazo.healthcare.utils.MultiPerformer;

import healthcare.jaldazo.com.models.RequestInfo;
import healthcare.jaldazo.com.models.User;
import healthcare.jaldazo.com.utils.ALSPreferencesManager;

import java.util.List;

import lorvelio.co.il.httpclient.helper_class.AppHelper;
import lorvelio.co.il.httpclient.helper_class.IResponseErrorListener;
import lorvelio.co.il.httpclient.helper_class.IResponseSuccessListener;

public class SplashActivity extends BaseActivity implements ALSConstants, IResponseSuccessListener<List<User>, RequestInfo>, IResponseErrorListener<RequestInfo>
{

	private enum EventCode
	{
		OPEN_APP
	}

	/**
	 * Each action code names one step the performer tracks for the OPEN_APP event: the splash
	 * delay and the login attempt.
	 */
	private enum ActionCode
	{
		WAIT_4_SEC, LOGIN
	}

	private View mBanner;
	private ALSPreferencesManager alsPreferencesManager;
	private User mUser;
	/**
	 * Opens the fixed web address in whatever app handles ACTION_VIEW.
	 */
	private View.OnClickListener mBannerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Uri uri = Uri.parse("https://sponsor-site.example/patient/");
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);

			startActivity(browserIntent);
		}
	};

	/**
	 * Built with both action codes; the timer in continueApp and every branch of the login step
	 * each acknowledge one of them, always as a success.
	 */
	private MultiPerformer<EventCode, ActionCode, String, MultiPerformer.IAsyncResult<EventCode, ActionCode, String>> mMultiPerformer = new MultiPerformer<EventCode, ActionCode, String, MultiPerformer.IAsyncResult<EventCode, ActionCode, String>>(
			new ActionCode[] { ActionCode.WAIT_4_SEC, ActionCode.LOGIN })
	{

		@Override
		protected void onFirstNotSucceedFound(ActionCode code, String resultMessage)
		{
		}
	};
	private NextAction mNextAction = NextAction.NONE;
	private MultiPerformer.IAsyncResult<EventCode, ActionCode, String> mPerformerListener = new MultiPerformer.IAsyncResult<EventCode, ActionCode, String>()
	{
		@Override
		public void onTaskPerformed(boolean isPositiveResult, ActionCode key, String resultMessage)
		{
		}

		@Override
		public void onPerformerPositiveResult(EventCode eventKey)
		{
			// Decided here rather than in onCreate because mUser and the session cookie are known
			// only once the login step has been acknowledged.
			mNextAction = getNextAction();
			switch (mNextAction)
			{
			case DOWLOAD_MAIN_INFO:
				requestForAllTasksInfosToOpenOrRefreshMain();
				break;
			default:
				// While paused, navigation is deferred; onResume performs the stored mNextAction
				// instead.
				if (!isPaused)
				{
					performAction(mNextAction);
				}
				break;
			}
		}

		@Override
		public void onPerformerNegativeResult(EventCode eventKey, int firstNotValid, String resultMessage)
		{
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// set Activity's content view:
		setContentView(R.layout.activity_splash);

		// init must run first, since setListeners and continueApp use the banner view and
		// preferences manager it fetches.
		init();
		setInitialState();
		setListeners();
		continueApp();

	}

	private void init()
	{
		mBanner = findViewById(R.id.AS_banner);

		alsPreferencesManager = ALSPreferencesManager.getInstance(this);
	}

	private void setInitialState()
	{
		(new AlarmMaker(this)).onAppEntered();
	}

	private void setListeners()
	{
		mBanner.setOnClickListener(mBannerClickListener);
	}

	private void continueApp()
	{
		// This is for introduce the intro logo for at least 4 seconds:
		mMultiPerformer.fullReset(mPerformerListener);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mMultiPerformer.ackPerforming(EventCode.OPEN_APP, ActionCode.WAIT_4_SEC, true, null);
			}
		}, 4000);

		String phone = alsPreferencesManager.getStringSharedPreference("als_phone", null);
		String password = alsPreferencesManager.getStringSharedPreference("als_password", null);

		// Both credentials are required; with either missing, the login step is acknowledged at
		// once and mUser stays null, which leads to OPEN_LOGIN unless welcome or registration
		// takes priority.
		if (phone != null && password != null)
		{
			// This activity is both the success and the error listener, so the outcome arrives in
			// onResponse or onErrorResponse.
			RequestHelper.login(this, phone, password, this, this);
		}
		else
		{
			mMultiPerformer.ackPerforming(EventCode.OPEN_APP, ActionCode.LOGIN, true, null);
		}
	}

	private NextAction getNextAction()
	{
		// Checks run in priority order: e.g. on a first launch the welcome flag is still false, so
		// OPEN_WELCOME wins even with a valid session.
		if (!alsPreferencesManager.getBooleanSharedPreference("als_welcome_text", false))
		{
			return NextAction.OPEN_WELCOME;
		}
		// Only the presence of the key matters here, not its value.
		if (alsPreferencesManager.contains("als_email"))
		{
			return NextAction.OPEN_REGISTER;
		}
		if (mUser != null && AppHelper.isSessionCookieStored(getApplicationContext()))
		{
			return NextAction.DOWLOAD_MAIN_INFO;
		}

		return NextAction.OPEN_LOGIN;
	}

	private void performAction(NextAction nextAction)
	{
		Class<?> classToOpen = null;
		switch (nextAction)
		{
		case OPEN_WELCOME:
			classToOpen = WelcomeActivity.class;
			break;
		case OPEN_REGISTER:
			classToOpen = RegisterPhoneVerifyActivity.class;
			break;
		case OPEN_LOGIN:
			classToOpen = LoginActivity.class;
			break;
		default:
			break;
		}
		// NONE and DOWLOAD_MAIN_INFO map to no screen, so nothing is opened for them.
		if (classToOpen != null)
		{
			ALSUtilities.openActivityFinishingThis(this, classToOpen);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Skipping DOWLOAD_MAIN_INFO keeps the main-data request from being reissued on every
		// resume; for NONE, performAction opens nothing.
		if (mNextAction != NextAction.DOWLOAD_MAIN_INFO)
		{
			performAction(mNextAction);
		}
	}

	@Override
	public void onResponse(RequestInfo key, List<User> users)
	{
		dismissProgressDialog();
		// A finishing activity returns early without acknowledging the login step.
		if (isFinishing())
		{
			return;
		}
		// Only the first user in the list is kept; a null or empty list leaves mUser null, so
		// getNextAction cannot pick DOWLOAD_MAIN_INFO.
		if (users != null && !users.isEmpty())
		{
			mUser = users.get(0);
		}
		mMultiPerformer.ackPerforming(EventCode.OPEN_APP, ActionCode.LOGIN, true, null);

	}

	@Override
	public void onErrorResponse(RequestInfo key, VolleyError error)
	{
		dismissProgressDialog();
		if (isFinishing())
		{
			return;
		}
		// A failed login still counts as a completed step so the splash moves on; with mUser null
		// the choice falls through to OPEN_LOGIN.
		mMultiPerformer.ackPerforming(EventCode.OPEN_APP, ActionCode.LOGIN, true, null);
	}

	public void openWebSite(@SuppressWarnings("unused") View view)
	{

		String uri = getString(R.string.lorvelio_web_site);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(uri));
		startActivity(intent);
	}

	@Override
	protected int getBackgroundDrawableResource()
	{
		return R.drawable.rectangle_blue_gradient_vertical;
	}

	enum NextAction
	{
		NONE, OPEN_WELCOME, OPEN_REGISTER, OPEN_LOGIN, DOWLOAD_MAIN_INFO
	}

}
