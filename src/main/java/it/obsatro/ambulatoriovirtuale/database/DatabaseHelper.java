/*
 * Keeps local SQLite copies of the user's access record and of paziente, medico and informatore
 * records, each built from a JSON object. Every add method first deletes any row with the same id
 * and then inserts a fresh row from the JSON, so calling it again for the same id replaces the row
 * instead of adding a second one. The get methods return open Cursors that the caller must close,
 * and the elimina methods delete by id. The four tables are created when the database file is
 * first made, and all of them are dropped and rebuilt when the version number rises.
 */
package it.obsatro.ambulatoriovirtuale.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.obsatro.ambulatoriovirtuale.utility.Const;

import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DatabaseHelper";

    /**
     * Used as the database file name passed to SQLiteOpenHelper and also as the name of the access
     * table.
     */
    private static final String TABLE_NAME = "user_data_access";

    /**
     * Version 1; raising it makes SQLiteOpenHelper call onUpgrade on the next open, which wipes
     * every stored row.
     */
    public DatabaseHelper(Context context) {
        super(context, TABLE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the database file is first created. The tables declare no foreign keys,
        // so each one is filled on its own by its add method, and idAccesso only links rows by
        // value.
        String createTable = "CREATE TABLE " + TABLE_NAME + " (idAccesso INTEGER PRIMARY KEY,idTab INTEGER,tabExternal TEXT," +
                "username TEXT,nome TEXT,cognome TEXT,telefono TEXT,idMedico INTEGER,livelloAccesso INTEGER,pwdSistema BOOLEAN)";
        db.execSQL(createTable);
        // Text columns keep values such as a phone number with its leading zero as they are.
        createTable = "CREATE TABLE paziente_data (idPaziente INTEGER PRIMARY KEY,idAccesso INTEGER," +
                "codFiscale TEXT,nome TEXT,cognome TEXT,telefono TEXT,dataNascita TEXT)";
        db.execSQL(createTable);
        createTable = "CREATE TABLE medico_data (idMedico INTEGER PRIMARY KEY,nomeMedico TEXT," +
                "cognomeMedico TEXT,nomeSpecialita TEXT,idSpecialita INTEGER,telefonoMedico TEXT)";
        db.execSQL(createTable);
        createTable = "CREATE TABLE informatore_data (idInformatore INTEGER PRIMARY KEY,idAccesso INTEGER," +
                "nome TEXT,cognome TEXT,telefono TEXT,email TEXT,casafarma TEXT)";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Drops all four tables whatever oldVersion and newVersion are, then rebuilds them empty
        // through onCreate, so no rows carry over.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS paziente_data");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS medico_data");
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS informatore_data");
        onCreate(sqLiteDatabase);
    }

    /**
     * Returns true only when every JSON read and the insert succeed. Example: an object with
     * idInformatore 7 removes row 7 and then inserts the new values, so repeated calls keep one
     * row per id.
     */
    public boolean addInformatoreData(JSONObject objResp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        // If a key is missing or cannot be converted, nothing is inserted and false is returned.
        try {
            // first remove the record
            db.delete("informatore_data","idInformatore" + "=" + objResp.getInt("idInformatore"),null);

            contentValues.put("idInformatore",objResp.getInt("idInformatore"));
            contentValues.put("idAccesso",objResp.getInt("idAccesso"));
            contentValues.put("nome",objResp.getString("nome"));
            contentValues.put("cognome",objResp.getString("cognome"));
            contentValues.put("telefono",objResp.getString("telefono"));
            contentValues.put("email",objResp.getString("email"));
            contentValues.put("casafarma",objResp.getString("casafarma"));
        } catch (Exception e) { Log.i("",e.getMessage()); return false;}

        // SQLiteDatabase.insert reports a failure such as a constraint violation by returning -1
        // instead of throwing.
        long result = db.insert("informatore_data",null,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Uses the same replace-by-id steps as addInformatoreData and returns false when a key is
     * absent or cannot be parsed, or when the insert fails.
     */
    public boolean addPazienteData(JSONObject objResp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        try {
            // first remove the record
            db.delete("paziente_data","idPaziente" + "=" + Integer.parseInt(objResp.getString("idPaziente")), null);
            // idPaziente is read as text and parsed, so the server may send a number or a numeric
            // string. Anything else throws, and nothing is inserted.
            contentValues.put("idPaziente", Integer.parseInt(objResp.getString("idPaziente")));
            // The Android getInt also converts numeric text, so idAccesso may arrive as a number
            // or as a numeric string.
            contentValues.put("idAccesso", objResp.getInt("idAccesso"));
            contentValues.put("codFiscale", objResp.getString("codFiscale"));
            contentValues.put("nome", objResp.getString("nome"));
            contentValues.put("cognome", objResp.getString("cognome"));
            contentValues.put("telefono", objResp.getString("telefono"));
            // The birth date is stored as the raw text received, with no date parsing or format
            // check.
            contentValues.put("dataNascita", objResp.getString("dataNascita"));
        } catch (Exception e) { Log.i("",e.getMessage()); return false;}

        long result = db.insert("paziente_data",null,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Replaces the medico_data row for idMedico. Both idMedico and idSpecialita are read as
     * strings and go through Integer.parseInt, so "12" and 12 both store 12, while 12.0 arrives as
     * "12.0", throws, and makes the method return false.
     */
    public boolean addMedicoData(JSONObject objResp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        try {
            // first remove the record
            db.delete("medico_data","idMedico" + "=" + Integer.parseInt(objResp.getString("idMedico")), null);
            contentValues.put("idMedico", Integer.parseInt(objResp.getString("idMedico")));
            contentValues.put("nomeMedico", objResp.getString("nomeMedico"));
            contentValues.put("cognomeMedico", objResp.getString("cognomeMedico"));
            contentValues.put("nomeSpecialita", objResp.getString("nomeSpecialita"));
            contentValues.put("idSpecialita", Integer.parseInt(objResp.getString("idSpecialita")));
            contentValues.put("telefonoMedico", objResp.getString("telefonoMedico"));
        } catch (Exception e) { Log.i("",e.getMessage()); return false;}

        long result = db.insert("medico_data",null,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Replaces the access row for idAccesso and sets tabExternal according to the user's
     * livelloAccesso.
     */
    public boolean addUserDataAccess(JSONObject objResp) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        try {
            // first remove the record
            db.delete(TABLE_NAME,"idAccesso=?",new String[]{objResp.getString("idAccesso")});
            contentValues.put("idAccesso", objResp.getString("idAccesso"));
            contentValues.put("idTab", objResp.getInt("id"));
            // livelloAccesso is compared as text with the two Const levels, and any other value
            // falls through to T_Pazienti. It is read again as an int below, so a level that is
            // not numeric makes the whole call return false.
            if(objResp.getString("livelloAccesso").toString().equals(Const.livelloMedico)) {
                contentValues.put("tabExternal", "T_Medici");
            } else
                if(objResp.getString("livelloAccesso").toString().equals(Const.livelloInformatore)) {
                contentValues.put("tabExternal", "T_Informatori");
            } else
                contentValues.put("tabExternal", "T_Pazienti");
            contentValues.put("username", objResp.getString("username"));
            contentValues.put("nome", objResp.getString("nome"));
            contentValues.put("cognome", objResp.getString("cognome"));
            contentValues.put("telefono", objResp.getString("telefono"));
            // A null idMedico, as an account with no doctor of its own may have, is stored as null.
            contentValues.put("idMedico", objResp.isNull("idMedico") ? null : objResp.getInt("idMedico"));
            contentValues.put("livelloAccesso", objResp.getInt("livelloAccesso"));
            // SQLite has no boolean type, so pwdSistema ends up in the column as 1 or 0.
            contentValues.put("pwdSistema", objResp.getBoolean("pwdSistema"));
        } catch (Exception e) { Log.i("",e.getMessage()); return false;}

        long result = db.insert(TABLE_NAME,null,contentValues);
        if(result == -1)
            return false;
        else
            return true;
    }

    /**
     * Returns every access row; the caller owns the Cursor and must close it.
     */
    public Cursor getAllUserData() {
        SQLiteDatabase db = this.getWritableDatabase();
        String rawSql = "SELECT * FROM " + TABLE_NAME;
        return db.rawQuery(rawSql,null);
    }

    /**
     * idUtente is concatenated into the SQL. A null becomes idAccesso=null, which SQL never
     * matches, so the Cursor comes back empty.
     */
    public Cursor getUserDataAccess(Integer idUtente) {
        SQLiteDatabase db = this.getWritableDatabase();
        String rawSql = "SELECT * FROM " + TABLE_NAME + " WHERE idAccesso=" + idUtente;
        return db.rawQuery(rawSql,null);
    }

    public Cursor getPazienteData(Integer idPaziente) {
        SQLiteDatabase db = this.getWritableDatabase();
        String rawSql = "SELECT * FROM paziente_data WHERE idPaziente=" + idPaziente;
        return db.rawQuery(rawSql,null);
    }

    public Cursor getInformatoreData(Integer idInformatore) {
        SQLiteDatabase db = this.getWritableDatabase();
        String rawSql = "SELECT * FROM informatore_data WHERE idInformatore=" + idInformatore;
        return db.rawQuery(rawSql,null);
    }

    public Cursor getMedicoData(Integer idMedico) {
        SQLiteDatabase db = this.getWritableDatabase();
        String rawSql = "SELECT * FROM medico_data WHERE idMedico=" + idMedico;
        return db.rawQuery(rawSql,null);
    }

    /**
     * Returns true whether or not a row existed, because the count returned by delete is ignored.
     */
    public boolean eliminaMedico(Integer idMedico) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("medico_data","idMedico" + "=" + idMedico,null);
        return true;
    }

    public boolean eliminaPaziente(Integer idPaziente) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("paziente_data","idPaziente" + "=" + idPaziente,null);
        return true;
    }

    public boolean eliminaInformatore(Integer idInformatore) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("informatore_data","idInformatore" + "=" + idInformatore,null);
        return true;
    }

    /**
     * Removes only the access row; matching rows in the other three tables stay in place.
     */
    public boolean eliminaUserData(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_NAME,"idAccesso" + "=" + id,null);
        return true;
    }
}
