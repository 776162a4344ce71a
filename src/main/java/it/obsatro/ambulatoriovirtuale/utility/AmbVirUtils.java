/*
 * Holds two static helpers. One turns the current date into a numeric code. The other reads the
 * access row of Const.idUtente from the local database and stores the user type and table id in
 * Const's static fields.
 */
package it.obsatro.ambulatoriovirtuale.utility;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;

import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;

import java.util.Date;

public class AmbVirUtils {

    private static DatabaseHelper mDatabaseHelper;

    public static Integer getCodiceChiamata() {
        // codice di sicurezza per il middleware: data corrente (yyyyMMdd) moltiplicata per 3, meno 98462
        Date now = new Date();
        String day = (String) DateFormat.format("dd", now);
        String monthNumber = (String) DateFormat.format("MM", now);
        String year = (String) DateFormat.format("yyyy", now);

        // The MM and dd patterns zero-pad, so the concatenation is always an eight-digit
        // year-month-day number read from the device clock in its default time zone. The value
        // therefore changes at local midnight, before the arithmetic is applied.
        return Integer.parseInt(year+monthNumber+day)*3-98462;
    }

    public static boolean caricaTipoUtente(Context cntx) {
        mDatabaseHelper = new DatabaseHelper(cntx);
        String tipoAccesso = "";
        Cursor lastUserLoggedData = mDatabaseHelper.getUserDataAccess(Const.idUtente);
        // Only the first row is read. If there are no rows, Const.tipoUtente and Const.idTab keep
        // their previous values, yet the method still returns true.
        if (lastUserLoggedData.moveToFirst()) {
            Integer livelloAccesso = lastUserLoggedData.getInt(lastUserLoggedData.getColumnIndex("livelloAccesso"));
            Integer idTabInterno = lastUserLoggedData.getInt(lastUserLoggedData.getColumnIndex("idTab"));
            // The level is compared as text, so 100 matches the medico level and 3 matches the
            // informatore level; any other number, such as 0, falls through to paziente.
            if (livelloAccesso.toString().equals(Const.livelloMedico)) {
                tipoAccesso = Const.STR_Medico;
            } else if (livelloAccesso.toString().equals(Const.livelloInformatore)) {
                tipoAccesso = Const.STR_Informatore;
            } else {
                tipoAccesso = Const.STR_Paziente;
            }
            Const.tipoUtente = tipoAccesso;
            Const.idTab = idTabInterno;
        }
        lastUserLoggedData.close();
        mDatabaseHelper.close();

        return true;
    }


}
