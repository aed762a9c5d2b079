/*
 * Creates and maintains the app's local SQLite database through Android's SQLiteOpenHelper. The
 * constructor only passes its arguments to the helper; the tables are built in onCreate the first
 * time a database is opened or written. DeleteViejos opens its own writable handle, removes
 * day-old rows from three tables and closes it. The remaining methods work on a handle the caller
 * supplies and leave it open, each rewriting one status column on every row of one table.
 */
package com.example.appescan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BaseDeDatos extends SQLiteOpenHelper {

    /**
     * Arguments go straight to SQLiteOpenHelper: a null name gives an in-memory database, and the
     * version number decides whether onCreate or onUpgrade runs when the database is opened.
     */
    public BaseDeDatos(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {

        super(context, name, factory, version);
    }
@Override
    public void onCreate(SQLiteDatabase BaseLocal){
    // SQLite treats sizes such as VARCHAR (30) as type affinity and does not enforce them, so
    // longer strings are stored whole; AUTOINCREMENT keeps ids from being reused after deletes.
    BaseLocal.execSQL("CREATE TABLE Temporal(id INTEGER PRIMARY KEY AUTOINCREMENT ,NombreUsu VARCHAR (30),id_usuario VARCHAR (30))");
    BaseLocal.execSQL("CREATE TABLE Ruta(id_Ruta INTEGER (10) PRIMARY KEY ,NombreR VARCHAR (30))");
    BaseLocal.execSQL("CREATE TABLE Sucursales(id_Sucursal INTEGER (10) PRIMARY KEY,id_Ruta INT(10), suc VARCHAR (10),descripcion VARCHAR (70),ruta VARCHAR(30))");
    BaseLocal.execSQL("CREATE TABLE RUsuario(id_RUsuario INTEGER (10) PRIMARY KEY,id_Usuario INTEGER (10),id_Ruta INTEGER(10))");
    BaseLocal.execSQL("CREATE TABLE Usuario(id_Usuario INTEGER (10) PRIMARY KEY ,Nombre VARCHAR (100), User VARCHAR (50), Password VARCHAR (10))");
    BaseLocal.execSQL("CREATE TABLE Draw(id INTEGER PRIMARY KEY AUTOINCREMENT, nombre VARCHAR (20),fecha DATETIME (0),url varchar (20))");
    BaseLocal.execSQL("CREATE TABLE P_bton(id_permiso INTEGER PRIMARY KEY AUTOINCREMENT,id_bton INT (10),usuario varchar (30),btnDocumento varchar(2),btnPendiete INT (10),btnTabla INT (10),btnRespaldo INT(10))");
    BaseLocal.execSQL("CREATE TABLE  Botones  (id_permiso INTEGER PRIMARY KEY AUTOINCREMENT,bton VARCHAR (30),referencia VARCHAR (30))");
    BaseLocal.execSQL("CREATE TABLE v_sucursal(id_visitas INTEGER  PRIMARY KEY AUTOINCREMENT,ruta VARCHAR(30),suc VARCHAR(10),tipo VARCHAR(30),fecha DATETIME(0),idUser INT(5),ubicacion varchar(100),aclaracion varchar(100),sincronizar int (2))");
    // This table and the other comparison and result tables have no primary key, so identical rows
    // can be inserted more than once.
    BaseLocal.execSQL("CREATE TABLE v_sucursalResultado(idConsecutivo varchar (30),visitasUnico varchar (30),ruta VARCHAR(30),suc VARCHAR(10),tipo VARCHAR(30),fecha DATETIME(0),idUser INT(5),ubicacion varchar(100))");
    BaseLocal.execSQL("CREATE TABLE v_sucursalComparacion(id_visitas varchar (30),visitasUnico varchar (30),ruta VARCHAR(30),suc VARCHAR(10),tipo VARCHAR(30),fecha DATETIME(0),idUser INT(5),ubicacion varchar(100))");
    BaseLocal.execSQL("CREATE TABLE Asistencia(id_Asistencia INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,fecha DATETIME (0),ubicacion VARCHAR (30),id_usuario INT(10),ruta VARCHAR (30),rutaAsignada VARCHAR (30),ECO VARCHAR (30),Odometro VARCHAR (30),sincronizar int (2))");
    BaseLocal.execSQL("CREATE TABLE AsistenciaPrueba(id_Asistencia varchar (30), asistenciaUnica varchar (30),fecha DATETIME (0),ubicacion VARCHAR (30),id_usuario INT(10),ruta VARCHAR (30))");
    BaseLocal.execSQL("CREATE TABLE OperacionC(id_oper INTEGER PRIMARY KEY AUTOINCREMENT,id_usuario VARCHAR(20), cliente VARCHAR (25),codigo VARCHAR (255),Toperacion VARCHAR (15),nombre VARCHAR (30),ubicacion VARCHAR (100),fecha datetime (0),sincronizar int (2),seccion int (3))");
    BaseLocal.execSQL("CREATE TABLE OperacionCcomparacion(id_oper INTEGER PRIMARY KEY AUTOINCREMENT,id_usuario VARCHAR(20), cliente VARCHAR (25),codigo VARCHAR (255),Toperacion VARCHAR (15),nombre VARCHAR (30),ubicacion VARCHAR (100),fecha datetime (0),sincronizar int (2))");
    BaseLocal.execSQL("CREATE TABLE OperacionCPrueba(idConsecutivo varchar (30),idUnico VARCHAR(20), id_usuario VARCHAR(20), cliente VARCHAR (25),codigo VARCHAR (255),Toperacion VARCHAR (15),nombre VARCHAR (30),ubicacion VARCHAR (100),fecha datetime (0))");
    BaseLocal.execSQL("CREATE TABLE OperacionMT(id_oper INTEGER PRIMARY KEY AUTOINCREMENT,id_usuario VARCHAR (15),id_ruta VARCHAR (10),id_sucursal VARCHAR (10),id_cliente VARCHAR (50),codigo VARCHAR (255),id_Toperacion VARCHAR (15),nombre VARCHAR (30),ubicacion VARCHAR (50),fecha DATETIME (0),sincronizar int (2))");
    BaseLocal.execSQL("CREATE TABLE Operacion(id_oper INTEGER PRIMARY KEY AUTOINCREMENT,id_usuario VARCHAR (15),id_ruta VARCHAR (10),id_sucursal VARCHAR (10),id_cliente VARCHAR (50),codigo VARCHAR (255),id_Toperacion VARCHAR (15),nombre VARCHAR (30),ubicacion VARCHAR (50),fecha DATETIME (0),sincronizar int (2),pendientes VARCHAR (2))");
    BaseLocal.execSQL("CREATE TABLE OperacionAlternativa(id_oper int (50),id_usuario VARCHAR (15),id_ruta VARCHAR (10),id_sucursal VARCHAR (10),id_cliente VARCHAR (50),codigo VARCHAR (255),id_Toperacion VARCHAR (15),nombre VARCHAR (30),ubicacion VARCHAR (50),fecha DATETIME (0))");
    BaseLocal.execSQL("CREATE TABLE ComparacionOperacionC(id_oper int,id_usuario VARCHAR(20), cliente VARCHAR (25),codigo VARCHAR (255),Toperacion VARCHAR (15),nombre VARCHAR (30),ubicacion VARCHAR (100),fecha datetime (0),sincronizar int (2))");
    BaseLocal.execSQL("CREATE TABLE ResultadoComparacion(id_oper int(50),id_opera int(50),id_usuario VARCHAR (15),id_ruta VARCHAR (10),id_sucursal VARCHAR (10),id_cliente VARCHAR (50),codigo VARCHAR (255),id_Toperacion VARCHAR (15),nombre VARCHAR (30),ubicacion VARCHAR (50),fecha DATETIME (0),pendientes varchar (30))");
    BaseLocal.execSQL("CREATE TABLE Cliente(id_cliente INTEGER PRIMARY KEY, Nombre VARCHAR (30))");
    BaseLocal.execSQL("CREATE TABLE Guias(id_guia INTEGER PRIMARY KEY AUTOINCREMENT,usuario VARCHAR (30),fecha VARCHAR (30),codigoGuia VARCHAR (30),tipoStatus VARCHAR (30),ubicacionEntrega VARCHAR (30),ubicacion VARCHAR (30),descripcion VARCHAR (30),procedencia  VARCHAR (30), status VARCHAR (30))");
    BaseLocal.execSQL("CREATE TABLE CUsuario(id_CUsuario INTEGER PRIMARY KEY, id_Usuario INT (11), id_Cliente INT (10))");
}
@Override
public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
public void DeleteViejos(){
    // This call may itself create the database and run onCreate if it has never been opened.
    SQLiteDatabase db = getWritableDatabase();
    if (db != null){
        // date('now','-1 day') yields a UTC date with no time part, and fecha is compared as text:
        // with today as day D, a row stamped D-2 goes, while a row stamped D-1 at any hour is kept
        // because its longer string sorts after the bare date.
        db.execSQL("delete from Asistencia WHERE fecha < date('now','-1 day');");
        db.execSQL("delete from v_sucursal WHERE fecha < date('now','-1 day');");
        db.execSQL("delete from Operacion WHERE fecha < date('now','-1 day');");
    }
    db.close();
}
    public void  borrarRegistros (SQLiteDatabase db) {
        // No WHERE clause, so every Asistencia row is marked at once; sincronizar has integer
        // affinity, but the non-numeric 'X' is stored as text.
        db.execSQL("UPDATE 'Asistencia' SET 'sincronizar'='X' ");
    }
    public void  borrarGuias (SQLiteDatabase db) {
        // Marks every Guias row, not just those already sent, so the caller must run it only when
        // all guides should change.
        db.execSQL("UPDATE 'Guias' SET 'status'='X' ");
    }
    public void  ActualizarVisita (SQLiteDatabase db) {
        // Sets every v_sucursal row to 'OK' in one statement; the caller owns and closes the
        // handle.
        db.execSQL("UPDATE 'v_sucursal' SET 'sincronizar'='OK' ");
    }
    public void  EditarOperacion (SQLiteDatabase db) {
        // Marks every Operacion row, including any stored after the last successful sync, so the
        // call order relative to inserts matters.
        db.execSQL("UPDATE Operacion SET 'sincronizar'='OK' ");
    }
    public void  EditarOperacionC (SQLiteDatabase db) {
        // Same bulk update as EditarOperacion, applied to the OperacionC table.
        db.execSQL("UPDATE OperacionC SET 'sincronizar'='OK' ");
    }
}
