package webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app's PHP web service (ConstantsBD), whose server can't be had here. Serves, from
 * stubs/datos.json, GET <base>/user/read.php (every user) and <base>/telefono/read.php?id_usuario=N
 * (that user's contacts), each as a JSON object whose "body" is the array. <base> is the setting
 * sos.webservice that ConstantsBD reads. For the tests and the start command only.
 */
public class ServidorWeb {

    private static HttpServer server;

    public static synchronized void iniciar() throws IOException {
        if (server != null) {
            return;
        }
        URI base = URI.create(System.getProperty("sos.webservice"));
        JsonObject datos = JsonParser.parseString(Files.readString(Path.of("stubs/datos.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        server.createContext(base.getPath() + "/user/read.php", exchange -> responder(exchange, datos.getAsJsonArray("users")));
        server.createContext(base.getPath() + "/telefono/read.php", exchange -> {
            String idUsuario = null;
            for (String parametro : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
                if (parametro.startsWith("id_usuario=")) {
                    idUsuario = parametro.substring("id_usuario=".length());
                }
            }
            JsonArray telefonos = new JsonArray();
            for (JsonElement telefono : datos.getAsJsonArray("telefonos")) {
                if (telefono.getAsJsonObject().get("id_usuario").getAsString().equals(idUsuario)) {
                    telefonos.add(telefono);
                }
            }
            responder(exchange, telefonos);
        });
        server.start();
    }

    private static void responder(HttpExchange exchange, JsonArray body) throws IOException {
        JsonObject respuesta = new JsonObject();
        respuesta.add("body", body);
        byte[] bytes = respuesta.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
