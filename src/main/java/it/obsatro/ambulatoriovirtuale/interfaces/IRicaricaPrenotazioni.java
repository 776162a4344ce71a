/*
 * Callback contract whose only method, ricaricaPrenotazioni, takes no arguments and returns
 * nothing.
 */
package it.obsatro.ambulatoriovirtuale.interfaces;

public interface IRicaricaPrenotazioni {
    void ricaricaPrenotazioni();
}
