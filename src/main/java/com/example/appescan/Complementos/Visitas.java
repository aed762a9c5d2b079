/*
 * Holds one visit record as seven string fields. The constructor fills all of them, and each has a
 * getter and setter. AdapterServidorVisitas reads these getters to fill a list row.
 */
package com.example.appescan.Complementos;

public class Visitas {

    String ruta;
    String suc;
    String tipo;
    String fecha;
    String idUser;
    /**
     * The field is spelled ubicaion. Its accessors getUbicaion and setUbicaion use the same
     * spelling, and AdapterServidorVisitas calls that getter.
     */
    String ubicaion;
    String aclaracion;



    /**
     * All parameters are Strings, so the order ruta, suc, tipo, fecha, idUser, ubicaion,
     * aclaracion must be respected by callers. A swapped pair still compiles.
     */
    public Visitas(String ruta, String suc, String tipo, String fecha, String idUser, String ubicaion, String aclaracion)
    {
        this.ruta = ruta;
        this.suc = suc;
        this.tipo = tipo;

        this.fecha = fecha;
        this.idUser = idUser;
        this.ubicaion = ubicaion;
        this.aclaracion = aclaracion;
    }

    public String getAclaracion() {
        return aclaracion;
    }

    public void setAclaracion(String aclaracion) {
        this.aclaracion = aclaracion;
    }
    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getSuc() {
        return suc;
    }

    public void setSuc(String suc) {
        this.suc = suc;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getUbicaion() {
        return ubicaion;
    }

    public void setUbicaion(String ubicaion) {
        this.ubicaion = ubicaion;
    }
}
