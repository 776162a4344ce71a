package it.obsatro.ambulatoriovirtuale.classi;

/**
 * Un paziente dell'elenco del medico, suggerito nei campi paziente.
 */
public class pazientiMedico {

    String cf;
    String nome;
    String cognome;
    String dtNascita;

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public void setCognome(String cognome) {
        this.cognome = cognome;
    }

    public void setDtNascita(String dtNascita) {
        this.dtNascita = dtNascita;
    }

    public String cognomeNome() {
        return cognome + " " + nome;
    }

    /**
     * Il testo che il campo riceve quando il paziente viene scelto: chi lo legge prende il codice
     * fiscale dopo il primo "-".
     */
    @Override
    public String toString() {
        return cognomeNome() + "-" + cf;
    }
}
