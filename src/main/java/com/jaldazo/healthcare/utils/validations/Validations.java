/*
 * Static checks for form input that each return null when the value is accepted, or a localized
 * error message. Heights are compared in centimetres and weights in kilograms, after converting
 * feet and inches or pounds. Length limits for names and passwords come from ALSConstants.
 */
package com.jaldazo.healthcare.utils.validations;

import android.content.Context;
import android.widget.TextView;

import com.jaldazo.healthcare.R;
import com.jaldazo.healthcare.utils.ALSConstants;
import com.rilixtech.Country;

public class Validations implements ALSConstants
{
	private Validations() {
	}

	public static String phoneValidationMessage(final Context context, final String phoneText) {
		String result = null;
		if (phoneText.isEmpty()) {
			result = context.getString(R.string.no_phone);
		} else {
			// Only the character count is checked: a text of nine or more characters passes.
			final int minPhoneLength = 9;
			if (phoneText.length() < minPhoneLength) {
				result = context.getString(R.string.short_phone);
			}
		}
		return result;
	}

	public static String heightValidationMessage(final Context context, final String heightText, final String inchText, final LengthUnit unit) {
		int height = 0;
		String result = null;

		// With INCH, heightText holds whole feet and inchText the extra inches.
		switch (unit) {
			case CM:
				if (heightText.isEmpty()) {
					result = context.getString(R.string.enter_height);
				} else {
					height = Integer.valueOf(heightText);
				}
				break;

			case INCH:
				if (heightText.isEmpty() && inchText.isEmpty()) {
					result = context.getString(R.string.enter_height);
				} else {
					if (!heightText.isEmpty()) {
						// The += narrows back to int, dropping the fraction: 5 ft plus 10.5 in
						// gives 70 inches.
						height = Integer.valueOf(heightText) * 12;
					}
					if (!inchText.isEmpty()) {
						final float inches = Float.valueOf(inchText);
						// Inches of 12 or more are refused, since they should be given as feet.
						if (inches < 12) {
							height += inches;
						} else {
							result = context.getString(R.string.inches_less_12);
						}
					}
					if (result == null) {
						// Converted to whole centimetres: 70 inches is 177.8 cm, truncated to 177.
						height = (int) ( height * 2.54 );
					}
				}
				break;
		}

		// Range is 30..300 cm, checked only when no earlier message was set.
		if (result == null) {
			if (height < 30) {
				result = context.getString(R.string.too_small_height);
			} else if (height > 300) {
				result = context.getString(R.string.too_large_height);
			}
		}

		return result;
	}

	/**
	 * Same conversion as heightValidationMessage without range checks, giving whole centimetres as
	 * text or null when nothing was entered. Inches are not limited to below 12 here. Example: 5
	 * ft 10 in gives "177".
	 */
	public static String getHeight(final String heightText, final String inchText, final LengthUnit unit) {
		int height = 0;

		switch (unit) {
			case CM:
				if (heightText.isEmpty()) {
					return null;
				} else {
					height = Integer.valueOf(heightText);
				}
				break;

			case INCH:
				if (heightText.isEmpty() && inchText.isEmpty()) {
					return null;
				} else {
					if (!heightText.isEmpty()) {
						height = Integer.valueOf(heightText) * 12;
					}
					if (!inchText.isEmpty()) {
						final float inches = Float.valueOf(inchText);
						height += inches;
					}
					height = (int) ( height * 2.54 );
				}
				break;
		}
		return height + "";
	}

	/**
	 * Range is 20..300 kg, checked on the whole kilograms of a decimal weight. Example: 150 lbs
	 * gives (int)(150 / 2.20462) = 68 kg. Text that is not a number is refused like an empty one.
	 */
	public static String weightValidationMessage(final Context context, final String weightText, final WeightUnit unit) {
		int weightInKg = 0;
		String result = null;

		try {
			switch (unit) {
				case KG:
					if (weightText.isEmpty()) {
						result = context.getString(R.string.enter_weight);
					} else {
						// A fractional weight is truncated: "70.9" is checked as 70.
						weightInKg = (int) Float.parseFloat(weightText);
					}
					break;

				case LBS:
					if (weightText.isEmpty()) {
						result = context.getString(R.string.enter_weight);
					} else {
						final float weightInLbs = Float.valueOf(weightText);
						weightInKg = (int) ( weightInLbs / 2.20462 );
					}
					break;
			}

			if (result == null) {
				if (weightInKg < 20) {
					result = context.getString(R.string.too_small_weight);
				} else if (weightInKg > 300) {
					result = context.getString(R.string.too_large_weight);
				}
			}
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
			result = context.getString(R.string.enter_weight);
		}
		return result;
	}

	public static String nameValidationMessage(final Context context, final String text, final boolean strict) {
		String result = null;
		// An empty name is accepted unless strict is set.
		if (text.isEmpty()) {
			if (strict) {
				result = context.getString(R.string.cannot_be_empty);
			}
		} else {
			// Any digit anywhere in the text is refused.
			if (text.matches(".*\\d.*")) {
				result = context.getString(R.string.cannot_contain_digits);
			} else {
				final int minLength = MIN_USERNAME_CHARACTERS;
				if (text.length() < minLength) {
					// The minimum length is also passed as the plural quantity, so the message can
					// show the number.
					result = context.getResources().getQuantityString(R.plurals.too_short_name, minLength);
				}
			}
		}
		return result;
	}

	public static String passwordValidationMessage(final Context context, final String text) {
		String result = null;
		if (text.isEmpty()) {
			result = context.getString(R.string.enter_password);
		} else {
			int minLength = MIN_PASSWORD_CHARACTERS;
			if (text.length() < minLength) {
				result = context.getResources().getQuantityString(R.plurals.enter_longer_password, minLength);
			}
		}
		return result;
	}

	public static String confirmPasswordValidationMessage(final Context context, final TextView passwordView, final TextView repeatPasswordView, final String password) {
		// The password argument is checked first; only if it passes are the texts of the two views
		// compared.
		String result = passwordValidationMessage(context, password);
		if (result == null) {
			if (!passwordView.getText().toString().equals(repeatPasswordView.getText().toString())) {
				result = context.getString(R.string.password_not_the_same);
			}
		}
		return result;
	}

	public static String countryValidationMessage(final Context context, final Country country) {
		String result = null;
		if (country == null) {
			result = context.getString(R.string.enter_country);
		}
		return result;
	}

}
