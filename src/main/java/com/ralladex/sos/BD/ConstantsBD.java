/*
 * Builds the web-service endpoint URLs from a base path that the sos.webservice system property
 * can override.
 */
package com.ralladex.sos.BD;

public class ConstantsBD {
    private static final String PATH = System.getProperty("sos.webservice",
            "https://www.alerta-demo.example/webserviceApps/wsapi/webservice");


    public static final String URL_USER_READ = PATH + "/user/read.php";
    public static final String URL_TELEFONO_READ = PATH + "/telefono/read.php";
}
