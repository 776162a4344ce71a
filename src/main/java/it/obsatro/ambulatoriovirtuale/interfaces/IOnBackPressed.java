/*
 * Callback contract whose only method, onBackPressed, hands a boolean result back to its caller.
 */
package it.obsatro.ambulatoriovirtuale.interfaces;

public interface IOnBackPressed {
    boolean onBackPressed();
}
