/*
 * Part of the depot web service stand-in (see DepotService): one SOAP request, its parameters
 * read by name, the checks of the user and of signed payloads, and the database helpers that the
 * methods answer from.
 */
package depotservice;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class Call {
    /** The key that the app's StringUtil.createSign appends; the signature is checked with it. */
    static final String SIGN_KEY = "YOUR_VERIFY_CODE";

    final DepotService service;
    final Connection db;
    private final Map<String, String> params;

    Call(DepotService service, Map<String, String> params) {
        this.service = service;
        this.db = service.db();
        this.params = params;
    }

    /** A parameter's text, "" when it was not sent. */
    String s(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** A parameter as an int, 0 when it was not sent or is not a number. */
    int i(String name) {
        try {
            return Integer.parseInt(s(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The user that UserInfo names, when its member, id, login name and password match; else null. */
    Map<String, String> user() throws SQLException {
        Map<String, String> info = xml(s("UserInfo"));
        if (info == null) {
            return null;
        }
        return row("SELECT UserID, MemberID, LoginName, UserName FROM SysUser WHERE UserID = ? AND MemberID = ? AND LoginName = ? AND PassWord = ?",
                info.get("UserID"), info.get("MemberID"), info.get("LoginName"), info.get("PassWord"));
    }

    /** The fields of the signed XML in the given parameter when its sign matches them; else null. */
    Map<String, String> signed(String name) {
        Map<String, String> fields = xml(s(name));
        if (fields == null || !sign(fields).equals(fields.get("sign"))) {
            return null;
        }
        return fields;
    }

    /** The app's signature: non-empty fields but sign, sorted, as k=v&amp;...&amp;key=SIGN_KEY, MD5 in capitals. */
    static String sign(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getValue().trim().isEmpty() && !"sign".equals(e.getKey()) && !"key".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.append("key=").append(SIGN_KEY).toString()).toUpperCase();
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The children of an &lt;xml&gt; payload as a map, or null when it is not such XML. */
    static Map<String, String> xml(String text) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Map<String, String> map = new TreeMap<>();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    map.put(n.getNodeName(), n.getTextContent());
                }
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    // ---- database ----

    private PreparedStatement prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        for (int k = 0; k < args.length; k++) {
            ps.setObject(k + 1, args[k]);
        }
        return ps;
    }

    /** Rows with every value as text: numbers without trailing zeros, times as yyyy-MM-dd HH:mm:ss, null as "". */
    List<Map<String, String>> rows(String sql, Object... args) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (PreparedStatement ps = prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    Object v = rs.getObject(c);
                    String text;
                    if (v == null) {
                        text = "";
                    } else if (v instanceof BigDecimal) {
                        text = ((BigDecimal) v).stripTrailingZeros().toPlainString();
                    } else if (v instanceof Timestamp) {
                        text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Timestamp) v);
                    } else {
                        text = v.toString();
                    }
                    row.put(md.getColumnLabel(c), text);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    Map<String, String> row(String sql, Object... args) throws SQLException {
        List<Map<String, String>> rows = rows(sql, args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Runs an insert, update or delete; returns the generated key of an insert, else the count. */
    long update(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = prepare(sql, args)) {
            int count = ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return sql.trim().toUpperCase().startsWith("INSERT") && keys.next() ? keys.getLong(1) : count;
            }
        }
    }

    // ---- replies: [0] result, [1] x_return_status, [2] x_return_mesg, [3] rowCount ----

    static String json(List<Map<String, String>> rows) {
        JSONArray list = new JSONArray();
        for (Map<String, String> row : rows) {
            list.put(new JSONObject(row));
        }
        try {
            return new JSONObject().put("List", list).toString();
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String[] ok(String mesg) {
        return new String[]{"1", "S", mesg};
    }

    static String[] fail(String mesg) {
        return new String[]{"0", "E", mesg};
    }

    static String[] list(List<Map<String, String>> rows) {
        return ok(json(rows));
    }

    /** One page of the query by pageNo (from 1) and pageSize, with [3] the count of all its rows. */
    String[] paged(String sql, Object... args) throws SQLException {
        int size = Math.max(i("pageSize"), 1);
        int offset = (Math.max(i("pageNo"), 1) - 1) * size;
        String total = row("SELECT COUNT(*) AS n FROM (" + sql + ")", args).get("n");
        Object[] pageArgs = java.util.Arrays.copyOf(args, args.length + 2);
        pageArgs[args.length] = size;
        pageArgs[args.length + 1] = offset;
        String[] reply = list(rows(sql + " LIMIT ? OFFSET ?", pageArgs));
        return new String[]{reply[0], reply[1], reply[2], total};
    }

    /** Adds the quantity to the product's on-hand stock in the warehouse, making its row (at this price) when it has none. */
    void addOnhand(Object storage, Object product, BigDecimal quantity, Object price) throws SQLException {
        if (update("UPDATE Onhand SET Quantity = Quantity + ? WHERE StorageID = ? AND ProductID = ?", quantity, storage, product) == 0) {
            update("INSERT INTO Onhand (StorageID, ProductID, Quantity, AvePrice) VALUES (?, ?, ?, ?)", storage, product, quantity, price);
        }
    }

    /** A document's day (yyyy-MM-dd) at the time of saving. */
    static Timestamp at(String day) {
        return Timestamp.valueOf(day.trim() + " " + new SimpleDateFormat("HH:mm:ss.SSS").format(new java.util.Date()));
    }

    /** The search key as a LIKE pattern. */
    String like(String name) {
        return "%" + s(name) + "%";
    }

    static String[] denied() {
        return fail("用户验证失败，请重新登录");
    }
}
