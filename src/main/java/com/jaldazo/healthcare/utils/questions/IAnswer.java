/*
 * Answer contract: string resource ids plus an ordinal, which enum constants supply.
 */
package com.jaldazo.healthcare.utils.questions;

import java.io.Serializable;

public interface IAnswer extends Serializable {
    int getTitle();
    int getDescription();
    int ordinal();
}
