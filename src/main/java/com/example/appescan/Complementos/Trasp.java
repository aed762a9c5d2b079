/*
 * Carries one transfer record as twelve strings, stored once and returned unchanged by the
 * getters. Nothing is parsed or checked, so flags such as CTraspaso and the ids stay text, and
 * nulls pass through. Fields have package access.
 */
package com.example.appescan.Complementos;

/**
 * Plain holder for one transfer row shown and posted by AdaptadorTraspaso: the destination, the
 * Operacion columns id_usuario to fecha, the transfer flag and the local id (Solo).
 */
public class Trasp {

    String destino;
    String id_usuario;
    String id_ruta;
    String id_sucursal;
    String id_cliente;
    String codigo;
    String id_Toperacion;
    String nombre;
    String ubicacion;
    String fecha;
    /**
     * Kept as text, so any test on this flag must compare strings, not numbers.
     */
    String CTraspaso;
    String Solo;

    /**
     * Unlike Oper, the destination leads the argument list, so copying an Oper's values in here
     * shifts every Operacion column one place to the right. All twelve are strings, so a misplaced
     * one still compiles.
     */
    public Trasp(String destino, String id_usuario, String id_ruta, String id_sucursal, String id_cliente, String codigo, String id_Toperacion, String nombre, String ubicacion, String fecha, String CTraspaso, String Solo) {
        this.destino = destino;
        this.id_usuario = id_usuario;
        this.id_ruta = id_ruta;
        this.id_sucursal = id_sucursal;
        this.id_cliente = id_cliente;
        this.codigo = codigo;
        this.id_Toperacion = id_Toperacion;
        this.nombre = nombre;
        this.ubicacion = ubicacion;
        this.fecha = fecha;
        this.CTraspaso = CTraspaso;
        this.Solo = Solo;
    }

    public String getDestino() {
        return destino;
    }

    public String getId_usuario() {
        return id_usuario;
    }

    public String getId_ruta() {
        return id_ruta;
    }

    public String getId_sucursal() {
        return id_sucursal;
    }

    public String getId_cliente() {
        return id_cliente;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getId_Toperacion() {
        return id_Toperacion;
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

    public String getCTraspaso() {
        return CTraspaso;
    }

    public String getSolo() {
        return Solo;
    }
}
