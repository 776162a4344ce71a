/*
 * Callback contract that passes a single string, listaMedici, to selezionaMedico.
 */
package it.obsatro.ambulatoriovirtuale.interfaces;

public interface ISelezionaMedico {
    void selezionaMedico(String listaMedici);
}
