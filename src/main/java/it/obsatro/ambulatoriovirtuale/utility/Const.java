package it.obsatro.ambulatoriovirtuale.utility;

/**
 * Classe delle costanti da prendere nell'applicazione
 */
public class Const {
    public static String middleWare = "https://ws.clinic-portal.example/serviceWS/service.asmx";
    public static String linkSiteWeb = "https://www.clinic-portal.example";
    public static String nomeVersione = "v. ";

    public static Integer idUtente = -1, idTab = -1;
    public static String tipoUtente = "";

    public static String livelloMedico = "100";
    public static String livelloInformatore = "3";

    public static String STR_Medico = "medico";
    public static String STR_Paziente = "paziente";
    public static String STR_Informatore = "informatore";

    public static String appoDataPrenotazione = null;
    public static String appoAmbulatorio = null;

    public static String dataCorrenteAgendamedico = null;

    public static String directionSwipe = null;

    public static Boolean enableAddUser = false; // attiva o disattiva la funzionalita di aggiunta di un nuovo utente
    public static Boolean enableAppu = true; // interruttore functionality per appu
    public static Boolean enableRicette = true; // interruttore functionality per la ricetta elettronica

    public static String XToken = "";

    public static String listaInViewConst = "";


}
