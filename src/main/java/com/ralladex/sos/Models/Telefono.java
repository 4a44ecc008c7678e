/*
 * Model for one contact, read only through getNumero.
 */
package com.ralladex.sos.Models;

public class Telefono {

    private String numero;


    public String getNumero() {
        return numero;
    }
}
