/*
 * Stand-in for the depot web service that the app logs in to and works against: a small program
 * on the JDK's HttpServer that takes the app's SOAP 1.2 requests on every path, answers them from
 * an embedded H2 database made at start from schema.sql and seed.sql, and serves the files under
 * stubs/service/www (the update check). Start it alone with: mvn -q test-compile exec:java
 */
package depotservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.h2.jdbcx.JdbcDataSource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class DepotService {
    /** The classes whose public static methods answer the operations of the same name. */
    private static final Class<?>[] METHODS = {LoginMethods.class, HomeMethods.class, MasterMethods.class, RecordMethods.class,
            MoveCheckMethods.class, StockInMethods.class, StockOutMethods.class};
    private static final String[] SCRIPTS = {"schema.sql", "seed.sql"};

    private final int port;
    private final File www;
    private final Connection db;
    private HttpServer server;

    public DepotService(int port, File www) throws SQLException {
        this.port = port;
        this.www = www;
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:depot" + port + ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE");
        db = ds.getConnection();
        reset();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        new DepotService(port, new File("stubs/service/www")).start();
        System.out.println("depot service on http://127.0.0.1:" + port + "/");
    }

    public String host() {
        return "http://127.0.0.1:" + port + "/";
    }

    public Connection db() {
        return db;
    }

    /** Makes the database anew from the schema and the seed. */
    public synchronized void reset() throws SQLException {
        try (Statement st = db.createStatement()) {
            st.execute("DROP ALL OBJECTS");
            for (String script : SCRIPTS) {
                for (String sql : resource(script).split(";\\s*\n")) {
                    if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) {
                        st.execute(sql.replace("{host}", host()));
                    }
                }
            }
        }
    }

    private static String resource(String name) {
        try (InputStream in = DepotService.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    public DepotService start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                soap(ex);
            } else {
                File file = new File(www, ex.getRequestURI().getPath()).getCanonicalFile();
                if (file.isFile() && file.getPath().startsWith(www.getCanonicalPath())) {
                    send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } finally {
            ex.close();
        }
    }

    private void soap(HttpExchange ex) throws IOException {
        String op = "";
        String ns = "";
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Document doc = f.newDocumentBuilder().parse(ex.getRequestBody());
            Element body = (Element) doc.getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            Element request = firstElement(body);
            op = request.getLocalName();
            ns = request.getNamespaceURI() == null ? "" : request.getNamespaceURI();
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
            Method method = find(op);
            if (method == null) {
                fault(ex, "unknown operation " + op);
                return;
            }
            String[] values;
            synchronized (this) {
                values = (String[]) method.invoke(null, new Call(this, params));
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>");
            xml.append('<').append(op).append("Response xmlns=\"").append(escape(ns)).append("\">");
            for (int i = 0; i < values.length; i++) {
                String name = i == 0 ? op + "Result" : "Value" + i;
                xml.append('<').append(name).append('>').append(escape(values[i])).append("</").append(name).append('>');
            }
            xml.append("</").append(op).append("Response></soap:Body></soap:Envelope>");
            send(ex, 200, "application/soap+xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            fault(ex, op + ": " + e.getCause());
        } catch (Exception e) {
            e.printStackTrace();
            fault(ex, op + ": " + e);
        }
    }

    private static Method find(String op) {
        for (Class<?> c : METHODS) {
            try {
                return c.getMethod(op, Call.class);
            } catch (NoSuchMethodException ignored) {
                // try the next class
            }
        }
        return null;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("empty SOAP Body");
    }

    private static void fault(HttpExchange ex, String reason) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body><soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text>"
                + escape(reason) + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
        send(ex, 500, "application/soap+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
