/*
 * Callback contract that passes two strings and a boxed Integer id to doPrenotaAgenda.
 */
package it.obsatro.ambulatoriovirtuale.interfaces;

public interface IPrenotaFromAgenda {
    void doPrenotaAgenda(String data, String amb, Integer idAgenda);
}
