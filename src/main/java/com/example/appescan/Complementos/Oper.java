/*
 * Carries one operation record as eleven strings, set once through the constructor and read back
 * through matching getters. Nothing is converted or checked, so numeric ids, coordinates and dates
 * stay text, and a null argument comes back as null. Fields have package access, so classes in
 * this package can reach them directly.
 */
package com.example.appescan.Complementos;

/**
 * Plain holder for one Operacion row, every value as a string. The constructor takes the columns
 * id_usuario to fecha, then the local id_oper and id_opera.
 */
public class Oper {

    String id_usuario;
    String id_ruta;
    String id_sucursal;
    String id_cliente;
    String codigo;
    String id_Toperacion;
    String nombre;
    String ubicacion;
    String fecha;
    String id_oper;
    String id_opera;

    /**
     * Positional order matters: the two local ids come last, after fecha. A caller that has only
     * the table columns must still supply values, null included, for id_oper and id_opera.
     */
    public Oper(String id_usuario, String id_ruta, String id_sucursal, String id_cliente, String codigo, String id_Toperacion, String nombre, String ubicacion, String fecha, String id_oper, String id_opera) {
        this.id_usuario = id_usuario;
        this.id_ruta = id_ruta;
        this.id_sucursal = id_sucursal;
        this.id_cliente = id_cliente;
        this.codigo = codigo;
        this.id_Toperacion = id_Toperacion;
        this.nombre = nombre;
        this.ubicacion = ubicacion;
        this.fecha = fecha;
        this.id_oper = id_oper;
        this.id_opera = id_opera;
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

    public String getId_oper() {
        return id_oper;
    }

    public String getId_opera() {
        return id_opera;
    }
}
