/*
 * Holds one attendance record as seven string fields. The constructor sets all of them, and each
 * has a plain getter and setter.
 */
package com.example.appescan.Complementos;

public class Asistencia {

    String fecha;
    String ubicacion;
    /**
     * The field keeps its spelling idusurario, and its accessors use the same spelling.
     */
    String idusurario;
    String ruta;
    String rutaAsignada;
    String ECO;
    /**
     * The odometer reading is kept as text, so no numeric check or conversion happens here.
     */
    String Odometro;

    /**
     * The arguments are assigned in the order they are declared. Callers must pass fecha first and
     * odometro last, because all seven have the same type and a swap would not be caught at
     * compile time.
     */
    public Asistencia(String fecha, String ubicacion, String idusurario, String ruta, String rutaAsignada, String ECO, String odometro){

        this.fecha = fecha;
        this.ubicacion = ubicacion;
        this.idusurario = idusurario;
        this.ruta = ruta;
        this.rutaAsignada = rutaAsignada;
        this.ECO = ECO;
        this.Odometro = odometro;
    }

    public String getOdometro() {
        return Odometro;
    }

    public void setOdometro(String odometro) {
        Odometro = odometro;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    public String getIdusurario() {
        return idusurario;
    }

    public void setIdusurario(String idusurario) {
        this.idusurario = idusurario;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getRutaAsignada() {
        return rutaAsignada;
    }

    public void setRutaAsignada(String rutaAsignada) {
        this.rutaAsignada = rutaAsignada;
    }

    public String getECO() {
        return ECO;
    }

    public void setECO(String ECO) {
        this.ECO = ECO;
    }


}
