/*
 * Runs an IValidationGroup, which maps each text view to an error message or null, over a set of
 * views. It shows the results through an optional IErrorSetter. Views that are not VISIBLE are
 * skipped, and without a validation group every check fails. The network helpers show a dialog
 * when there is no connection, so a form can be checked in one call before a request is sent.
 */
package com.jaldazo.healthcare.utils.validations;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.interfaces.AlertClickListener;
import com.jaldazo.healthcare.utils.ALSUtilities;

public class Validator
{
	private IErrorSetter mErrorSetter;
	private IValidationGroup mValidationGroup;

	public Validator(final IValidationGroup validationGroup) {
		mValidationGroup = validationGroup;
	}

	public Validator setErrorSetter(final IErrorSetter errorSetter) {
		mErrorSetter = errorSetter;
		return this;
	}

	public void setErrorOn(final TextView textView, final String errorMessage) {
		if (mErrorSetter != null) {
			mErrorSetter.setErrorOn(textView, errorMessage);
		}
	}

	private void changeValidatedView(final TextView textView, final boolean isCheckingValidity, final String errorMessage) {
		if (mErrorSetter != null) {
			mErrorSetter.changeValidatedView(textView, isCheckingValidity, errorMessage);
		}
	}

	/**
	 * Checks every visible view so that all errors are shown at once, but moves focus only to the
	 * first invalid one.
	 */
	public final boolean areValid(final TextView... views) {
		if (mValidationGroup == null) {
			return false;
		}
		boolean valid = true;
		for (TextView view : views) {
			if (view.getVisibility() == View.VISIBLE) {
				final String errorMessage = mValidationGroup.validationMessage(view);
				setErrorOn(view, errorMessage);
				changeValidatedView(view, true, errorMessage);
				if (valid && (errorMessage != null)) {
					view.requestFocus();
					valid = false;
				}
			}
		}
		return valid;
	}

	public final void showError(final TextView view) {
		if (mValidationGroup == null) {
			return;
		}
		if (view.getVisibility() == View.VISIBLE) {
			final String errorMessage = mValidationGroup.validationMessage(view);
			setErrorOn(view, errorMessage);
			changeValidatedView(view, true, errorMessage);
		}
	}

	/**
	 * Clears any shown error, then lets the error setter restyle each view with isCheckingValidity
	 * set to false. Returns true only if every visible view is currently valid.
	 */
	public final boolean canRemoveErrors(final TextView... views) {
		if (mValidationGroup == null) {
			return false;
		}
		boolean result = true;
		for (TextView view : views) {
			if (view.getVisibility() == View.VISIBLE) {
				final String errorMessage = mValidationGroup.validationMessage(view);
				setErrorOn(view, null);
				InputErrorSetter.showErrorAndValidityStatus(false, false, view);
				changeValidatedView(view, false, errorMessage);
				if (errorMessage != null) {
					result = false;
				}
			}
		}
		return result;
	}

	public final boolean areValidForNetworkRequest(final Activity activity, final TextView... views) {
		// Short-circuits, so the network check and its dialog happen only when every field is
		// valid.
		return areValid(views) && isNetworkAvailable(activity);
	}

	public static boolean isNetworkAvailable(final Activity activity) {
		return isNetworkAvailable(activity, null);
	}

	public static boolean isNetworkAvailable(final Activity activity, final AlertClickListener listener) {
		// When offline, shows a dialog with a close button that reports to listener, which may be
		// null, and returns false.
		boolean networkAvailable = ALSUtilities.haveNetworkConnection(activity.getApplicationContext());
		if (!networkAvailable) {
			final String title = activity.getString(R.string.network_title);
			final String text = activity.getString(R.string.network_body);
			final String close = activity.getString(R.string.close);
			ALSUtilities.getConfirmDialog(activity, title, text, close, listener);
		}
		return networkAvailable;
	}

	public interface IErrorSetter
	{
		void setErrorOn(TextView textView, String errorMessage);

		void changeValidatedView(TextView textView, boolean isCheckingValidity, String errorMessage);
	}

	public interface IValidationGroup
	{
		String validationMessage(TextView textView);
	}

}
