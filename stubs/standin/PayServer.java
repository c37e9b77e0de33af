/*
 * Stand-in for the pay servers that the code names (pay, wallet, POS and merchant hosts): one small
 * HTTP server on 127.0.0.1 that does their work in memory. Orders and wallet accounts come from a
 * data file (-Dstandin.payserver=FILE, default stubs/payserver.properties):
 *   order.<tradeNo>=<merchantNo>|<subject>|<totalFee in yuan>|<body>
 *   account.<login>=<name>|<password>|<today balance>|<history balance>
 * Start: java -cp target/classes:<class path> standin.PayServer [port] (or new PayServer(file, port)
 * in a test). The client reaches
 * it through the standard http.proxyHost/http.proxyPort settings; the server answers by path, so
 * any host the code names ends up here.
 */
package standin;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class PayServer {

    private static final class Order {
        String tradeNo, merchantNo, subject, totalFee, body;
        boolean paid;
    }

    private static final class Account {
        String name, password;
        BigDecimal today, history;
    }

    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> workKeys = new HashMap<>();
    /** Uploaded signature pictures by file name. */
    public final Map<String, byte[]> signatures = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private int billSeq;

    public PayServer(File data, int port) throws IOException {
        Properties p = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        for (String key : p.stringPropertyNames()) {
            String[] f = p.getProperty(key).split("\\|", -1);
            if (key.startsWith("order.")) {
                Order o = new Order();
                o.tradeNo = key.substring(6);
                o.merchantNo = f[0];
                o.subject = f[1];
                o.totalFee = f[2];
                o.body = f[3];
                orders.put(o.tradeNo, o);
            } else if (key.startsWith("account.")) {
                Account a = new Account();
                a.name = f[0];
                a.password = f[1];
                a.today = new BigDecimal(f[2]);
                a.history = new BigDecimal(f[3]);
                accounts.put(key.substring(8), a);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        PayServer s = new PayServer(new File(System.getProperty("standin.payserver",
                "stubs/payserver.properties")), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("pay server stand-in on 127.0.0.1:" + s.port());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> q = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), q);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), q);
        }
        String path = ex.getRequestURI().getPath();
        String answer;
        try {
            if (path.endsWith("/payAction/find.do")) {
                answer = find(q);
            } else if (path.endsWith("/payAction/fastPay.do")) {
                answer = fastPay(q);
            } else if (path.endsWith("/albezaAction/posPay.do")) {
                answer = posPay(q);
            } else if (path.endsWith("/walletAction/bagPay.do")) {
                answer = URLEncoder.encode("[" + bagPay(q.get("xmlStr")) + "]", "UTF-8");
            } else if (path.endsWith("/walletAction/login.do")) {
                answer = login(q);
            } else if (path.endsWith("/posAction/workKey.do")) {
                answer = workKey(q);
            } else if (path.endsWith("/mer/pub/sendSmsValidate.do")) {
                answer = sendSms(q);
            } else if (path.endsWith("/mer/signUpload.do")) {
                answer = signUpload(type, body);
            } else {
                ex.sendResponseHeaders(404, -1);
                return;
            }
        } catch (Exception e) {
            answer = group(false, "请求数据有误: " + e.getMessage(), null).toJSONString();
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void form(String s, Map<String, String> q) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    private static JSONObject group(boolean success, String msg, JSONObject trade) {
        JSONObject g = new JSONObject();
        g.put("success", String.valueOf(success));
        g.put("msg", msg);
        g.put("trade", trade);
        return g;
    }

    private static JSONObject trade(Order o, String returnCode, String returnMsg) {
        JSONObject t = new JSONObject();
        t.put("returnCode", returnCode);
        t.put("returnMsg", returnMsg);
        if (o != null) {
            t.put("merchantNo", o.merchantNo);
            t.put("tradeNo", o.tradeNo);
            t.put("subject", o.subject);
            t.put("totalFee", o.totalFee);
            t.put("body", o.body);
        }
        return t;
    }

    /** The reason an order can't be paid, or null. */
    private String unpayable(Order o, String merchantNo, String amount) {
        if (o == null) {
            return "订单不存在";
        } else if (o.paid) {
            return "订单已支付";
        } else if (merchantNo != null && !merchantNo.equals(o.merchantNo)) {
            return "商户号不符";
        } else if (amount != null && new BigDecimal(amount).compareTo(new BigDecimal(o.totalFee)) != 0) {
            return "金额不符";
        }
        return null;
    }

    private String find(Map<String, String> q) {
        Order o = orders.get(q.get("trade_no"));
        String why = o == null ? "订单不存在" : o.paid ? "订单已支付" : null;
        return group(true, "", trade(o, why == null ? "SUCCESS" : "FAIL", why)).toJSONString();
    }

    /**
     * Quick pay: the card data arrives RSA-encrypted under the code's fixed public key, whose private
     * half nobody has, so the card, amount and SMS code in it can't be checked; the order can.
     */
    private String fastPay(Map<String, String> q) {
        Order o = orders.get(q.get("orderNo"));
        String why = unpayable(o, null, null);
        if (why == null) {
            o.paid = true;
        }
        return group(true, "", trade(o, why == null ? "SUCCESS" : "FAIL", why)).toJSONString();
    }

    /**
     * Card pay. The card PIN is RSA-encrypted (unreadable here); where the reader's data comes as
     * trackMsg the transMac is checked (MD5 of terminalNo, trackMsg, cardPwd, amount, transTime);
     * a MAC made inside a reader under its own key can't be checked.
     */
    private String posPay(Map<String, String> q) {
        Order o = orders.get(q.get("orderNo"));
        String why = unpayable(o, q.get("merchantNo"), q.get("amount"));
        if (why == null && q.containsKey("trackMsg")) {
            String mac = md5(q.get("terminalNo") + q.get("trackMsg") + q.get("cardPwd")
                    + q.get("amount") + q.get("transTime"));
            if (!mac.equalsIgnoreCase(q.get("transMac"))) {
                why = "MAC校验失败";
            }
        }
        if (why != null) {
            return group(false, why, null).toJSONString();
        }
        o.paid = true;
        return group(true, String.format("%012d", ++billSeq), trade(o, "SUCCESS", "")).toJSONString();
    }

    /**
     * Wallet pay: checks the MD5 sign over the sorted fields and the payer's balance, then pays.
     * The pay password is RSA-encrypted under the code's fixed key and can't be checked.
     */
    private String bagPay(String xml) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        NodeList nodes = ((Element) root.getElementsByTagName("walletHandle").item(0)).getChildNodes();
        TreeMap<String, String> f = new TreeMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node n = nodes.item(i);
            if (n instanceof Element) {
                f.put(n.getNodeName(), n.getTextContent());
            }
        }
        String sign = f.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : f.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        if (!md5(signed.toString()).equalsIgnoreCase(sign)) {
            return group(false, "签名错误", null).toJSONString();
        }
        Order o = orders.get(f.get("tradeNo"));
        String why = unpayable(o, f.get("merchantNo"), f.get("money"));
        Account a = accounts.get(f.get("payer"));
        if (why == null && a == null) {
            why = "钱包账户不存在";
        } else if (why == null && a.history.compareTo(new BigDecimal(f.get("money"))) < 0) {
            why = "余额不足";
        }
        if (why != null) {
            return group(false, why, null).toJSONString();
        }
        a.history = a.history.subtract(new BigDecimal(f.get("money")));
        o.paid = true;
        return group(true, "支付成功", trade(o, "SUCCESS", "")).toJSONString();
    }

    /** Wallet login: loginAcc and loginPwd (hex MD5 of the password). */
    private String login(Map<String, String> q) {
        Account a = accounts.get(q.get("loginAcc"));
        if (a == null || !md5(a.password).equalsIgnoreCase(q.get("loginPwd"))) {
            return group(false, "账户或密码错误", null).toJSONString();
        }
        JSONObject g = group(true, "", null);
        g.put("accName", a.name);
        g.put("todayBalance", a.today.toPlainString());
        g.put("historyBalance", a.history.toPlainString());
        return g.toJSONString();
    }

    /**
     * A work key per reader serial: PIN, MAC and track keys, each 16 bytes and its check value
     * (the key's 3DES encryption of 8 zero bytes): 8 check bytes for the M368, 4 for the others.
     */
    private String workKey(Map<String, String> q) {
        String sn = q.get("deviceSn");
        if (sn == null || sn.isEmpty()) {
            return group(false, "缺少设备序列号", null).toJSONString();
        }
        String key = workKeys.get(sn);
        if (key == null) {
            int checkLength = "M368".equals(q.get("deviceName")) ? 8 : 4;
            StringBuilder keys = new StringBuilder();
            for (int i = 0; i < 3; i++) {
                byte[] b = new byte[16];
                random.nextBytes(b);
                keys.append(ReaderOutput.hex(b))
                        .append(ReaderOutput.hex(KeyCipher.checkValue(b)), 0, 2 * checkLength);
            }
            key = keys.toString();
            workKeys.put(sn, key);
        }
        return group(true, key, null).toJSONString();
    }

    /** Makes a code and prints it, as the SMS would carry it. */
    private String sendSms(Map<String, String> q) {
        String code = String.format("%06d", random.nextInt(1000000));
        System.out.println("SMS to " + q.get("mobile") + " for order " + q.get("orderNo") + ": " + code);
        return group(true, "验证码已发送", null).toJSONString();
    }

    /** Keeps the uploaded picture under its file name. */
    private String signUpload(String type, byte[] body) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : all.split(boundary)) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("filename=\"");
            if (head > 0 && name > 0 && name < head) {
                String file = part.substring(name + 10, part.indexOf('"', name + 10));
                signatures.put(file, part.substring(head + 4, part.length() - 2)
                        .getBytes(StandardCharsets.ISO_8859_1));
                return group(true, "上传成功", null).toJSONString();
            }
        }
        return group(false, "没有图片", null).toJSONString();
    }

    private static String md5(String s) {
        try {
            return ReaderOutput.hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
