/*
 * Shows validation results on text fields, using the TextInputLayout two levels above a field when
 * there is one, or else the field's own error. It also marks the field and layout through view
 * states: selected means the error state is shown, activated means valid.
 */
package com.jaldazo.healthcare.utils.validations;

import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

public class InputErrorSetter implements Validator.IErrorSetter
{

	@Override
	public void setErrorOn(TextView textView, String errorMessage) {
		final ViewParent textInputLayoutViewParent = textView.getParent().getParent();
		if (textInputLayoutViewParent instanceof TextInputLayout) {
			TextInputLayout inputLayout = (TextInputLayout) textInputLayoutViewParent;
			inputLayout.setError(errorMessage);
		} else {
			textView.setError(errorMessage);
		}
	}

	@Override
	public void changeValidatedView(final TextView textView, final boolean isCheckingValidity, final String errorMessage) {
		final TextInputLayout textInputLayout = getTextInputLayout(textView);
		// No message: shown as valid. A message while checking: error shown and not valid. A
		// message while typing (not checking): the layout's states are cleared unless it already
		// shows this same message. Without a layout, nothing changes in that last case.
		if (errorMessage == null) {
			showErrorAndValidityStatus(true, true, textView, textInputLayout);
		} else {
			if (isCheckingValidity) {
				showErrorAndValidityStatus(true, false, textView, textInputLayout);
			} else {
				if (textInputLayout != null) {
					CharSequence error = textInputLayout.getError();
					if (error != null && error.toString().equals(errorMessage)) {
						return;
					}
					showErrorAndValidityStatus(false, false, textView, textInputLayout);
				}
			}
		}
	}

	@Nullable
	public static TextInputLayout getTextInputLayout(final TextView textView) {
		final ViewParent parent = textView.getParent().getParent();
		return ( parent instanceof TextInputLayout ) ? (TextInputLayout) parent : null;
	}

	/**
	 * Null views are skipped, so a missing layout can be passed directly.
	 */
	static void showErrorAndValidityStatus(final boolean isErrorVisible, final boolean isValid, final View... views) {
		for (View view : views) {
			if (view != null) {
				view.setSelected(isErrorVisible);
				view.setActivated(isValid);
			}
		}
	}

}
