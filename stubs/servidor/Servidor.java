/*
 * Stand-in for the company's PHP server, which can't be had here (not part of the app). A small
 * HTTPS server on 127.0.0.1 that answers the app's paths under /datos/ for any host name, computed
 * from an in-memory store: the catalogs come from stubs/servidor/datos.json, and every row that the
 * app posts is kept there and handed back by the Obtener* paths for the user named.
 * Start: java -cp <classes>:<android-all jar> servidor.Servidor [port]   (port 443 by default)
 */
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Servidor {
    static final String CLAVE = "cambiame";

    /** Catalog paths and the store table that each returns whole. */
    private static final Map<String, String> CATALOGOS = new HashMap<>();
    /** Sync tables: the query parameter that names the user, and the row's key holding the user. */
    private static final Map<String, String[]> SINCRO = new HashMap<>();
    static {
        CATALOGOS.put("Escaneo/ObtenerUsuarios.php", "Usuarios");
        CATALOGOS.put("Escaneo/ObtenerSucursales.php", "Sucursales");
        CATALOGOS.put("Escaneo/ObtenerRutas.php", "Rutas");
        CATALOGOS.put("Escaneo/ObtenerRUsuario.php", "RUsuario");
        CATALOGOS.put("Escaneo/otros/P_bton.php", "P_bton");
        CATALOGOS.put("Escaneo/otros/Cliente_usuario.php", "Cliente_usuario");
        CATALOGOS.put("Escaneo/otros/Cliente.php", "Cliente");
        SINCRO.put("Operacion", new String[]{"id_usuario", "id_usuario"});
        SINCRO.put("Visita", new String[]{"idUser", "idUser"});
        SINCRO.put("Asistencia", new String[]{"id_usuario", "id_usuario"});
        SINCRO.put("Guia", new String[]{"id_usuario", "usuario"});
        SINCRO.put("OperacionC", new String[]{"id_usuario", "id_usuario"});
    }

    private final int puerto;
    private final JSONObject datos;
    private HttpsServer servidor;

    public Servidor(int puerto) throws IOException, JSONException {
        this.puerto = puerto;
        datos = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/servidor/datos.json")), StandardCharsets.UTF_8));
    }

    /** The live store: each table by name, as an array of rows. */
    public JSONObject datos() {
        return datos;
    }

    public void iniciar() throws Exception {
        KeyStore almacen = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/certs/servidor.p12")) {
            almacen.load(in, CLAVE.toCharArray());
        }
        KeyManagerFactory claves = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        claves.init(almacen, CLAVE.toCharArray());
        // Inside a Robolectric JVM (ConscryptMode ON) the JDK's own TLS server fails; Conscrypt's works.
        SSLContext ssl = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(claves.getKeyManagers(), null, null);
        iniciar(ssl);
    }

    public void iniciar(SSLContext ssl) throws IOException {
        servidor = HttpsServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.setHttpsConfigurator(new HttpsConfigurator(ssl));
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    public void detener() {
        servidor.stop(0);
    }

    private void atender(HttpExchange intercambio) throws IOException {
        String ruta = intercambio.getRequestURI().getPath();
        int codigo = 200;
        Object respuesta;
        try {
            Map<String, String> p = parametros(intercambio.getRequestURI().getRawQuery());
            p.putAll(parametros(new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            synchronized (datos) {
                respuesta = ruta.startsWith("/datos/") ? responder(ruta.substring(7), p) : null;
                if (respuesta == null) {
                    codigo = 404;
                    respuesta = "No encontrado: " + ruta;
                } else if (!(respuesta instanceof byte[])) {
                    respuesta = respuesta.toString();
                }
            }
        } catch (Exception e) {
            codigo = 400;
            respuesta = "Error: " + e;
        }
        byte[] cuerpo = respuesta instanceof byte[] ? (byte[]) respuesta : ((String) respuesta).getBytes(StandardCharsets.UTF_8);
        intercambio.getResponseHeaders().set("Content-Type", respuesta instanceof byte[] ? "image/png"
                : ((String) respuesta).startsWith("{") || ((String) respuesta).startsWith("[")
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        intercambio.sendResponseHeaders(codigo, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream salida = intercambio.getResponseBody()) {
            salida.write(cuerpo);
        }
    }

    /** The answer for a path below /datos/, or null when the path is unknown. */
    private Object responder(String ruta, Map<String, String> p) throws Exception {
        if (ruta.equals("imagen/mapa.png")) {
            return Files.readAllBytes(Paths.get("stubs/servidor/mapa.png"));
        }
        if (ruta.equals("Escaneo/ObtenerSucursales.php")) {
            JSONArray sucursales = new JSONArray();
            for (JSONObject fila : filas("Sucursales")) {
                JSONObject sucursal = new JSONObject(fila.toString());
                for (JSONObject r : filas("Rutas")) {
                    if (r.optString("id_Ruta").equals(fila.optString("id_Ruta"))) {
                        sucursal.put("ruta", r.optString("NombreR"));
                    }
                }
                sucursales.put(sucursal);
            }
            return sucursales;
        }
        if (CATALOGOS.containsKey(ruta)) {
            return tabla(CATALOGOS.get(ruta));
        }
        JSONArray resultado = new JSONArray();
        switch (ruta) {
            case "Escaneo/ObtenerProcesoTraspaso.php": // to whom the user sends
            case "Escaneo/ObtenerProcesoT.php": // who sends to the user
                boolean envia = ruta.equals("Escaneo/ObtenerProcesoTraspaso.php");
                String quien = envia ? "id_Usuario" : "Destino", otro = envia ? "Destino" : "id_Usuario";
                for (JSONObject fila : filas("ProcesoTraspaso")) {
                    if (mismo(fila.optString(quien), p.get("id_Usuario"))) {
                        resultado.put(new JSONObject().put(otro, fila.optString(otro)));
                    }
                }
                return resultado;
            case "Escaneo/insertar_Traspaso.php":
                tabla("Traspaso").put(new JSONObject(p));
                return "OK";
            case "Escaneo/insertar_Operacion.php":
                tabla("Operacion").put(new JSONObject(p));
                return "OK";
            case "Escaneo/ObtenerTraspasoCero.php":
                for (JSONObject fila : filas("Traspaso")) {
                    if (mismo(fila.optString("Destinatario"), p.get("Destinatario")) && fila.optString("Traspaso").equals("0")) {
                        resultado.put(fila);
                    }
                }
                return resultado;
            case "Escaneo/EditarTablaTraspaso.php":
                for (JSONObject fila : filas("Traspaso")) {
                    if (mismo(fila.optString("Destinatario"), p.get("Destinatario"))) {
                        fila.put("Traspaso", "1");
                    }
                }
                return "OK";
        }
        String[] partes = ruta.split("/|\\.php$");
        if (partes.length == 3 && partes[1].equals("Sincross") && partes[2].startsWith("Agregar")
                && SINCRO.containsKey(partes[2].substring(7))) {
            String nombre = partes[2].substring(7);
            JSONArray filas = new JSONObject(p.get("json")).getJSONArray(nombre);
            for (int i = 0; i < filas.length(); i++) {
                guardar(nombre, filas.getJSONObject(i));
            }
            return "OK";
        }
        if (partes.length == 3 && partes[1].equals("Sincross") && partes[2].startsWith("Obtener")
                && SINCRO.containsKey(partes[2].substring(7))) {
            String nombre = partes[2].substring(7);
            String[] usuario = SINCRO.get(nombre);
            for (JSONObject fila : filas(nombre)) {
                if (mismo(fila.optString(usuario[1]), p.get(usuario[0]))) {
                    resultado.put(fila);
                }
            }
            return new JSONObject().put(nombre, resultado);
        }
        return null;
    }

    /** Stores a synced row unless the table already holds one with the same values (a row synced twice is kept once). */
    private String guardar(String nombre, JSONObject fila) throws JSONException {
        for (JSONObject otra : filas(nombre)) {
            if (valores(otra).equals(valores(fila))) {
                return "OK";
            }
        }
        tabla(nombre).put(fila);
        return "OK";
    }

    /** Whether two values name the same user: equal, or the id and the login (User) of one user. */
    private boolean mismo(String a, String b) throws JSONException {
        if (b == null) {
            return false;
        }
        if (a.equals(b)) {
            return true;
        }
        for (JSONObject u : filas("Usuarios")) {
            List<String> nombres = Arrays.asList(u.optString("id_Usuario"), u.optString("User"));
            if (nombres.contains(a) && nombres.contains(b)) {
                return true;
            }
        }
        return false;
    }

    private JSONArray tabla(String nombre) throws JSONException {
        JSONArray tabla = datos.optJSONArray(nombre);
        if (tabla == null) {
            datos.put(nombre, tabla = new JSONArray());
        }
        return tabla;
    }

    private List<JSONObject> filas(String nombre) throws JSONException {
        List<JSONObject> filas = new ArrayList<>();
        JSONArray tabla = tabla(nombre);
        for (int i = 0; i < tabla.length(); i++) {
            filas.add(tabla.getJSONObject(i));
        }
        return filas;
    }

    private static Map<String, String> valores(JSONObject fila) {
        Map<String, String> valores = new TreeMap<>();
        for (Iterator<String> claves = fila.keys(); claves.hasNext(); ) {
            String clave = claves.next();
            valores.put(clave, fila.optString(clave));
        }
        return valores;
    }

    /** Decodes a query string or an application/x-www-form-urlencoded body. */
    private static Map<String, String> parametros(String texto) {
        Map<String, String> parametros = new HashMap<>();
        if (texto != null && !texto.isEmpty()) {
            for (String par : texto.split("&")) {
                int igual = par.indexOf('=');
                parametros.put(URLDecoder.decode(igual < 0 ? par : par.substring(0, igual), StandardCharsets.UTF_8),
                        igual < 0 ? "" : URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
            }
        }
        return parametros;
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        new Servidor(puerto).iniciar();
        System.out.println("Servidor en https://127.0.0.1:" + puerto + "/datos/");
        Thread.currentThread().join();
    }
}
