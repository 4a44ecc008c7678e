/*
 * Account record with no setters. LoginFragment matches usuario and password against typed input
 * and copies id, nombre and telefono into preferences.
 */
package com.ralladex.sos.Models;

public class User {

    private int id;
    private String nombre;
    private String usuario;
    private String password;
    private String telefono;


    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getPassword() {
        return password;
    }

    public String getTelefono() {
        return telefono;
    }
}
