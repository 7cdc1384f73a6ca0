/*
 * Shows the welcome screen with a terms and privacy note whose links can be tapped, and a
 * get-started control that opens the login screen and finishes this one. Opening the screen sets
 * the welcome flag, which the splash checks first when choosing where to go.
 */
package com.jaldazo.healthcare.ui.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.ui.activity.login_and_register.LoginActivity;
import com.jaldazo.healthcare.ui.activity.to_extend.BaseActivity;
import com.jaldazo.healthcare.utils.ALSUtilities;

import healthcare.jaldazo.com.utils.ALSPreferencesManager;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener
{
	private TextView mGetStartedTextView;
	private TextView mTermsTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// set Activity's content view:
		setContentView(R.layout.activity_welcome);

		init();
		setInitialState();
		setListeners();

		// Set on creation rather than on tap, so the screen counts as seen even if the user leaves
		// without pressing get started.
		setWelcomeTextViewed();

	}

	private void setWelcomeTextViewed()
	{
		ALSPreferencesManager preferencesManager = ALSPreferencesManager.getInstance(this);
		preferencesManager.putBooleanSharedPreference("als_welcome_text", true);
	}

	private void init()
	{
		mGetStartedTextView = (TextView) findViewById(R.id.get_started);
		mTermsTextView = (TextView) findViewById(R.id.terms_condition);
	}

	private void setInitialState()
	{
		String termsAndConditionsLink = "http://app-site.example/terms-and-conditions/", privacyLink = "http://app-site.example/privacy-policy/";
		// The terms string takes the two links as format arguments; fromHtml turns the result into
		// styled text, and LinkMovementMethod makes the links respond to taps.
		String text = getString(R.string.terms, termsAndConditionsLink, privacyLink);

		mTermsTextView.setText(ALSUtilities.fromHtml(text));
		mTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private void setListeners()
	{
		mGetStartedTextView.setOnClickListener(this);

	}

	@Override
	public void onClick(View view)
	{
		ALSUtilities.openActivityFinishingThis(WelcomeActivity.this, LoginActivity.class);
	}

	@Override
	protected int getBackgroundDrawableResource()
	{
		return R.color.gray_light;
	}

}
