/*
 * Callback contract whose only method, doResponseConferma, takes nothing and returns nothing.
 */
package it.obsatro.ambulatoriovirtuale.interfaces;

public interface IConfermaPrenotazione {
    void doResponseConferma();
}
