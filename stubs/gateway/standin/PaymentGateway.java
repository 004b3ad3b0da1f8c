/*
 * STAND-IN for the payment gateway, which can't be had here (test-side code). A small HTTP server
 * on 127.0.0.1 with its own RSA key pair: point Constants.baseUrl and Constants.gatewayPublicKey at
 * baseUrl and publicKey. It decrypts each POST of ver/tm/data as HttpUtil encrypted it, and answers
 * JSON encrypted with that request's AES key. Orders are unpaid until a test's own call to
 * setOutcome says otherwise; SMS codes are printed, as the phone would show them, and read by
 * smsCode(phone).
 */
package standin;

import com.google.gson.Gson;
import com.melnetec.plugin.certification.utils.CertUtils;
import com.melnetec.plugin.certification.utils.SignUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PaymentGateway implements HttpHandler, AutoCloseable {

    /** The banks it lists: code, name, and the channel each pays by ("0" SMS, "1" UnionPay). */
    static final String[][] BANKS = {
            {"icbc", "中国工商银行", "0"},
            {"ccb", "中国建设银行", "0"},
            {"psbc", "中国邮政储蓄银行", "1"}};

    static final int MAX_WRONG_CODES = 3;

    public final String baseUrl;
    public final String publicKey;
    private final PrivateKey privateKey;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Integer> wrongCodes = new HashMap<>();

    public PaymentGateway() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        privateKey = pair.getPrivate();
        publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** The last SMS code sent to the phone, as the phone shows it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The order's payment outcome: "00" paid, "01" unpaid, "02" processing. */
    public synchronized void setOutcome(String merchantId, String outOrderId, String status) {
        order(merchantId, outOrderId).put("status", status);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
            byte[] key = null;
            String query = form.get("data");
            if (form.get("tm") != null && !form.get("tm").isEmpty()) {
                key = CertUtils.hexToBytes(new String(rsaDecrypt(Base64.getMimeDecoder().decode(form.get("tm"))), StandardCharsets.UTF_8));
                query = new String(aes(Cipher.DECRYPT_MODE, key, CertUtils.hexToBytes(query)), StandardCharsets.UTF_8);
            }
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath();
            String answer = new Gson().toJson(answer(exchange.getRequestURI().getPath(), url, query));
            byte[] body = (key == null ? answer : CertUtils.bytesToHex(aes(Cipher.ENCRYPT_MODE, key, answer.getBytes(StandardCharsets.UTF_8))))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        }
    }

    private synchronized Map<String, Object> answer(String path, String url, String query) {
        Map<String, String> p = parse(query, false);
        switch (path) {
            case "/certpay/bank/standardQueryBankList": {
                List<Map<String, String>> banks = new ArrayList<>();
                for (String[] bank : BANKS) {
                    Map<String, String> b = new LinkedHashMap<>();
                    b.put("bankName", bank[1]);
                    b.put("bankCode", bank[0]);
                    banks.add(b);
                }
                Map<String, Object> ok = result("00", "成功");
                ok.put("bankList", banks);
                return ok;
            }
            case "/certpay/pay/standardPreCertificationPay": {
                String channel = null;
                for (String[] bank : BANKS) {
                    if (bank[0].equalsIgnoreCase(p.get("selectBankCode"))) {
                        channel = bank[2];
                    }
                }
                if (channel == null) {
                    return result("10001", "不支持该银行");
                }
                Map<String, String> order = order(p.get("merchantId"), p.get("outOrderId"));
                order.putAll(p);
                order.put("bankTn", digits(21));
                Map<String, Object> ok = result("00", "成功");
                ok.put("channelWay", channel);
                ok.put("bankTn", order.get("bankTn"));
                ok.put("reserveMobileNo", p.get("reserveMobileNo"));
                if ("0".equals(channel)) {
                    sendSmsCode(p.get("reserveMobileNo"));
                }
                return ok;
            }
            case "/certpay/sms/standardSendSmsCode":
                sendSmsCode(p.get("reserveMobileNo"));
                return result("00", "成功");
            case "/certpay/pay/standardImmediatePay": {
                String sign = SignUtils.sign("amount=" + p.get("amount") + "&memberUserId=" + p.get("memberUserId")
                        + "&merchantId=" + p.get("merchantId") + "&outOrderId=" + p.get("outOrderId")
                        + "&paymentId=" + p.get("paymentId") + "&tradeNo=" + p.get("tradeNo"));
                if (!sign.equals(p.get("sign")) || !checkNoValid(url + "?" + query.substring(0, query.indexOf("&checkNo=")), p.get("checkNo"))) {
                    return result("10002", "签名校验失败");
                }
                String phone = p.get("reserveMobileNo");
                if (smsCodes.get(phone) == null) {
                    return result("30030", "验证码已失效，请重新获取");
                }
                if (!smsCodes.get(phone).equals(p.get("smsCode"))) {
                    int wrong = wrongCodes.merge(phone, 1, Integer::sum);
                    if (wrong >= MAX_WRONG_CODES) {
                        smsCodes.remove(phone);
                        return result("30030", "验证码已失效，请重新获取");
                    }
                    return result("30003", "验证码错误，请重新输入");
                }
                smsCodes.remove(phone);
                return outcome(order(p.get("merchantId"), p.get("outOrderId")));
            }
            case "/certpay/order/standardTradeQuery":
                return outcome(order(p.get("merchantId"), p.get("outOrderId")));
            case "/certpay/order/standardOrderQueryTn":
                for (Map<String, String> order : orders.values()) {
                    if (order.get("bankTn") != null && p.get("jsonData") != null && p.get("jsonData").contains(order.get("bankTn"))) {
                        return outcome(order);
                    }
                }
                return result("10003", "订单不存在");
            default:
                return result("10004", "未知接口");
        }
    }

    /** checkNo signs the query before it with a sequence number that rises on every try. */
    private static boolean checkNoValid(String signText, String checkNo) {
        for (int seq = 1; seq <= 100; seq++) {
            if (SignUtils.sign(signText + "&seq=" + seq).equals(checkNo)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, String> order(String merchantId, String outOrderId) {
        return orders.computeIfAbsent(merchantId + "/" + outOrderId, k -> {
            Map<String, String> order = new HashMap<>();
            order.put("status", "01");
            return order;
        });
    }

    private static Map<String, Object> outcome(Map<String, String> order) {
        String status = order.get("status");
        return result(status, "00".equals(status) ? "支付成功" : "02".equals(status) ? "订单处理中" : "订单未支付");
    }

    private void sendSmsCode(String phone) {
        String code = digits(6);
        smsCodes.put(phone, code);
        wrongCodes.remove(phone);
        System.out.println("[gateway stand-in] SMS to " + phone + ": 您的验证码为" + code);
    }

    private static Map<String, Object> result(String status, String msg) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("respCode", status);
        r.put("status", status);
        r.put("respMsg", msg);
        return r;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** The form is URL-encoded; the plug-in's query inside data is not. */
    private static Map<String, String> parse(String text, boolean urlEncoded) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String value = pair.substring(eq + 1);
                map.put(pair.substring(0, eq), urlEncoded ? URLDecoder.decode(value, StandardCharsets.UTF_8) : value);
            }
        }
        return map;
    }

    private byte[] rsaDecrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
        }
        return out.toByteArray();
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
