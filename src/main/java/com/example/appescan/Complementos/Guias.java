/*
 * Carries one guide record between screens and adapters. The constructor stores nine strings, and
 * each getter hands one back unchanged. Nothing is parsed, trimmed or null-checked, so a date or
 * status arrives exactly as it was read. The fields have package access, so code in this package
 * can still reassign them after construction.
 */
package com.example.appescan.Complementos;

/**
 * Plain holder for one Guias row, every value as a string, in the table's column order.
 */
public class Guias {

    String id_guia;
    String usuario;
    String fecha;
    String codigoGuia;
    String tipoStatus;
    String ubicacionEntrega;
    String ubicacion;
    String descripcion;
    String procedencia;

    /**
     * All nine parameters are strings, so a swapped pair still compiles and simply lands under the
     * wrong getter.
     */
    public Guias(String id_guia, String usuario, String fecha, String codigoGuia, String tipoStatus, String ubicacionEntrega, String ubicacion, String descripcion, String procedencia) {
        this.id_guia = id_guia;
        this.usuario = usuario;
        this.fecha = fecha;
        this.codigoGuia = codigoGuia;
        this.tipoStatus = tipoStatus;
        this.ubicacionEntrega = ubicacionEntrega;
        this.ubicacion = ubicacion;
        this.descripcion = descripcion;
        this.procedencia = procedencia;
    }

    public String getId_guia() {
        return id_guia;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getFecha() {
        return fecha;
    }

    public String getCodigoGuia() {
        return codigoGuia;
    }

    public String getTipoStatus() {
        return tipoStatus;
    }

    public String getUbicacionEntrega() {
        return ubicacionEntrega;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getProcedencia() {
        return procedencia;
    }
}
