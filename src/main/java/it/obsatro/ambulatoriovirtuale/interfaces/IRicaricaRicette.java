/*
 * Callback contract whose only method, ricaricaRicette, takes no arguments and returns nothing.
 */
package it.obsatro.ambulatoriovirtuale.interfaces;

public interface IRicaricaRicette {
    void ricaricaRicette();
}
