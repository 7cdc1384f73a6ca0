/*
 * Reports an alert button press; the flag is true for the positive button.
 */
package com.jaldazo.healthcare.interfaces;

public interface AlertClickListener {
    void onButtonClicked(boolean isPositiveButton);
}
