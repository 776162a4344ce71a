package it.obsatro.ambulatoriovirtuale.classi;

/**
 * One patient of the doctor's list, suggested in the patient fields.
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
     * The text a field receives when this patient is picked. Its readers take the fiscal code
     * after the first "-".
     */
    @Override
    public String toString() {
        return cognomeNome() + "-" + cf;
    }
}
