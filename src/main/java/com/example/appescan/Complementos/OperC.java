/*
 * Carries one OperacionC record as seven strings with matching getters and no conversion.
 * MainSincronizarOperacionC builds it both from local cursor columns and from server JSON. When
 * posting, it turns the getters back into JSON keys of the same names.
 */
package com.example.appescan.Complementos;

/**
 * Plain holder for one OperacionC row, every value as a string, in the table's column order.
 */
public class OperC {

    String id_usuario;
    String cliente;
    String codigo;
    String Toperacion;
    String nombre;
    String ubicacion;
    String fecha;

    /**
     * Every parameter is a String, so a swapped pair of arguments still compiles.
     */
    public OperC(String id_usuario, String cliente, String codigo, String Toperacion, String nombre, String ubicacion, String fecha) {
        this.id_usuario = id_usuario;
        this.cliente = cliente;
        this.codigo = codigo;
        this.Toperacion = Toperacion;
        this.nombre = nombre;
        this.ubicacion = ubicacion;
        this.fecha = fecha;
    }

    public String getId_usuario() {
        return id_usuario;
    }

    public String getCliente() {
        return cliente;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getToperacion() {
        return Toperacion;
    }

    public String getNombre() {
        return nombre;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public String getFecha() {
        return fecha;
    }
}
