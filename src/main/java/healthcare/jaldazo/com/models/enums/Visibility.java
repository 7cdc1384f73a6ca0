/*
 * A two-valued flag for whether something is shown or hidden.
 */
package healthcare.jaldazo.com.models.enums;

public enum Visibility {
    SHOW, HIDE
}
