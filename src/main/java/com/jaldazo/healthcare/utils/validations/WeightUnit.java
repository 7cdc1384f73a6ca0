/*
 * Weight input units; pounds are converted to kilograms for checks.
 */
package com.jaldazo.healthcare.utils.validations;

public enum WeightUnit {KG, LBS}
