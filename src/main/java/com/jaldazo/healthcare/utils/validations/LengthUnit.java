/*
 * Height input units: centimetres, or feet with extra inches.
 */
package com.jaldazo.healthcare.utils.validations;

public enum LengthUnit {CM, INCH}
