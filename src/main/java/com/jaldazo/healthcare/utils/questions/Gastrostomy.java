/*
 * Two gastrostomy states whose text form uses spaces, e.g. "WITH GASTROSTOMY".
 */
package com.jaldazo.healthcare.utils.questions;

public enum Gastrostomy {
    WITH_GASTROSTOMY,
    WITHOUT_GASTROSTOMY;

    @Override
    public String toString() {
        return super.toString().replace('_', ' ');
    }
}
