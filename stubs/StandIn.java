/*
 * Stand-in, for runs and tests on this machine only, because no machine here reaches the real
 * servers: the Alipay gateway (openapi.alipay.com, sandbox openapi.alipaydev.com), WeChat Pay
 * (api.mch.weixin.qq.com, sandbox under /sandboxnew) and the WeChat official-account API
 * (api.weixin.qq.com). One HTTPS server on 127.0.0.1:443 with the self-signed certificate in
 * stubs/stand-in.jks; a JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and
 * -Djavax.net.ssl.trustStore=stubs/stand-in.jks. It keeps trades and tokens in memory, answers from
 * what it is sent, checks the callers' signatures and signs its answers with the test keys of
 * stubs/application.properties. Trades start unpaid: only opening the pay URL and its pay link pays
 * them. JDK only, run from the project root: java stubs/StandIn.java
 */

import com.sun.net.httpserver.*;
import java.io.*;
import java.math.*;
import java.net.*;
import java.security.*;
import java.security.spec.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.*;
import java.util.stream.Collectors;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;
import org.xml.sax.InputSource;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Unlike the real services, one Alipay key pair and one WeChat merchant key serve every app and
 * both live and sandbox, and all trades, tokens and codes live in memory that a restart loses and
 * that never expires, so nothing here shows how the real servers time out, rotate keys or tell
 * apps apart.
 */
public class StandIn {

    static final Properties SETTINGS = new Properties();
    /** Trades by scope (host or WeChat live/sandbox) + each of their numbers. */
    static final Map<String, Map<String, String>> TRADES = new HashMap<>();
    static final Map<Map<String, String>, List<Map<String, String>>> REFUNDS = new IdentityHashMap<>();
    /** Official-account access tokens: the user's openid, "" for an app token. */
    static final Map<String, String> TOKENS = new HashMap<>();
    static final Map<String, String> REFRESH_TOKENS = new HashMap<>();
    static final Set<String> USED_CODES = new HashSet<>();
    static long sequence = System.currentTimeMillis();

    public static void main(String[] args) throws Exception {
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/application.properties"), UTF_8)) {
            SETTINGS.load(in);
        }
        char[] password = "stand-in".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        keyStore.load(new FileInputStream("stubs/stand-in.jks"), password);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        // Trusts the test merchant certificate, which WeChat Pay's /secapi/ calls present.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters parameters = ssl.getDefaultSSLParameters();
                parameters.setWantClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/", StandIn::handle);
        server.start();
        System.out.println("stand-in answers on https://127.0.0.1:443");
    }

    static synchronized void handle(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            int status = 200;
            String answer;
            try {
                answer = host.equals("api.weixin.qq.com") ? officialAccount(path, params)
                        : host.equals("api.mch.weixin.qq.com") ? wxpay(exchange, path, params, body)
                        : alipay(host, path, params, body);
                if (answer == null) {
                    status = 404;
                    answer = "no such page";
                }
            } catch (Exception e) {
                e.printStackTrace();
                status = 500;
                answer = e.toString();
            }
            String type = answer.startsWith("{") ? "application/json" : answer.startsWith("<xml>") ? "text/xml" : "text/html";
            byte[] bytes = answer.getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type + ";charset=UTF-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    // ---- Alipay gateway: scope is the host, so sandbox trades stay apart from live ones ----

    static String alipay(String scope, String path, Map<String, String> params, String body) throws Exception {
        if (path.equals("/stand-in/pay")) {
            // The buyer's step: the pay link on the page that the pay URL opened.
            Map<String, String> trade = TRADES.get(scope + params.get("trade_no"));
            if (trade == null || !"WAIT_BUYER_PAY".equals(trade.get("trade_status"))) {
                return page("交易不可支付");
            }
            trade.put("trade_status", "TRADE_SUCCESS");
            trade.put("send_pay_date", now("yyyy-MM-dd HH:mm:ss"));
            trade.put("buyer_user_id", "2088" + next());
            trade.put("buyer_logon_id", "buyer***@example.com");
            return page("支付成功");
        }
        if (!path.equals("/gateway.do")) {
            return null;
        }
        params.putAll(form(body));
        String method = String.valueOf(params.get("method"));
        Map<String, String> biz = parseJson(params.getOrDefault("biz_content", "{}"));
        // Alipay picks the algorithm from sign_type (RSA or RSA2) and checks the public key
        // registered for app_id, while this stub ignores both and always verifies SHA256withRSA
        // against the one configured application key.
        boolean signed = rsaVerify(signContent(params, ""), params.get("sign"));
        if (method.equals("alipay.trade.wap.pay")) {
            return signed ? wapPay(scope, biz) : page("验签出错");
        }
        Map<String, String> trade = trade(scope, biz, "trade_no", "out_trade_no");
        Map<String, String> answer;
        if (!signed) {
            answer = alipayError("isv.invalid-signature", "验签出错");
        } else if (trade == null) {
            answer = alipayError("ACQ.TRADE_NOT_EXIST", "交易不存在");
        } else if (method.equals("alipay.trade.query")) {
            answer = new TreeMap<>(trade);
        } else if (method.equals("alipay.trade.close")) {
            answer = !"WAIT_BUYER_PAY".equals(trade.get("trade_status")) ? alipayError("ACQ.TRADE_STATUS_ERROR", "交易状态不合法")
                    : pick(trade, "trade_no", "out_trade_no");
            trade.replace("trade_status", "WAIT_BUYER_PAY", "TRADE_CLOSED");
        } else if (method.equals("alipay.trade.refund")) {
            answer = alipayRefund(trade, biz);
        } else if (method.equals("alipay.trade.fastpay.refund.query")) {
            String requestNo = biz.getOrDefault("out_request_no", trade.get("out_trade_no"));
            Map<String, String> refund = refund(trade, "out_request_no", requestNo);
            answer = refund != null ? new TreeMap<>(refund) : pick(trade, "trade_no", "out_trade_no");
        } else {
            answer = alipayError("isv.invalid-method", "不存在的方法名");
        }
        answer.putIfAbsent("code", "10000");
        answer.putIfAbsent("msg", "Success");
        String content = json(answer);
        return "{\"" + method.replace('.', '_') + "_response\":" + content + ",\"sign\":\"" + rsaSign(content) + "\"}";
    }

    static String wapPay(String scope, Map<String, String> biz) {
        Map<String, String> trade = TRADES.get(scope + biz.get("out_trade_no"));
        if (trade == null) {
            trade = pick(biz, "out_trade_no", "total_amount", "subject");
            trade.put("trade_no", now("yyyyMMdd") + "2200" + next());
            trade.put("trade_status", "WAIT_BUYER_PAY");
            TRADES.put(scope + trade.get("out_trade_no"), trade);
            TRADES.put(scope + trade.get("trade_no"), trade);
        } else if (!"WAIT_BUYER_PAY".equals(trade.get("trade_status"))) {
            return page("交易状态不合法");
        }
        return page("<a href=\"https://" + scope + "/stand-in/pay?trade_no=" + trade.get("trade_no") + "\">付款 "
                + trade.get("total_amount") + " 元</a>");
    }

    static Map<String, String> alipayRefund(Map<String, String> trade, Map<String, String> biz) {
        String requestNo = biz.getOrDefault("out_request_no", trade.get("out_trade_no"));
        boolean fresh = refund(trade, "out_request_no", requestNo) == null;
        if (fresh) {
            if (!"TRADE_SUCCESS".equals(trade.get("trade_status"))) {
                return alipayError("ACQ.TRADE_STATUS_ERROR", "交易状态不合法");
            }
            BigDecimal refunded = new BigDecimal(trade.getOrDefault("refund_fee", "0")).add(new BigDecimal(biz.get("refund_amount")));
            int left = new BigDecimal(trade.get("total_amount")).compareTo(refunded);
            if (left < 0) {
                return alipayError("ACQ.REFUND_AMT_NOT_EQUAL_TOTAL", "退款金额超限");
            }
            trade.put("refund_fee", refunded.toPlainString());
            if (left == 0) {
                trade.put("trade_status", "TRADE_CLOSED");
            }
            Map<String, String> refund = pick(trade, "trade_no", "out_trade_no", "total_amount");
            refund.putAll(pick(biz, "refund_amount", "refund_reason"));
            refund.put("out_request_no", requestNo);
            refund.put("refund_status", "REFUND_SUCCESS");
            REFUNDS.computeIfAbsent(trade, key -> new ArrayList<>()).add(refund);
        }
        Map<String, String> answer = pick(trade, "trade_no", "out_trade_no", "buyer_logon_id", "refund_fee");
        answer.put("fund_change", fresh ? "Y" : "N");
        return answer;
    }

    static Map<String, String> alipayError(String subCode, String subMsg) {
        Map<String, String> answer = new TreeMap<>();
        answer.put("code", subCode.startsWith("isv.") ? "40002" : "40004");
        answer.put("msg", subCode.startsWith("isv.") ? "Invalid Arguments" : "Business Failed");
        answer.put("sub_code", subCode);
        answer.put("sub_msg", subMsg);
        return answer;
    }

    // ---- WeChat Pay: scope "wxpay:" for live, "wxpay/sandboxnew:" for the sandbox ----

    static String wxpay(HttpExchange exchange, String path, Map<String, String> params, String body) throws Exception {
        String sandbox = path.startsWith("/sandboxnew/") ? "/sandboxnew" : "";
        String scope = "wxpay" + sandbox + ":";
        path = path.substring(sandbox.length());
        if (path.equals("/stand-in/pay")) {
            // The buyer's step: opening the mweb_url pays the order.
            Map<String, String> trade = TRADES.get(scope + params.get("prepay_id"));
            if (trade == null || !"NOTPAY".equals(trade.get("trade_state"))) {
                return page("订单不可支付");
            }
            trade.put("trade_state", "SUCCESS");
            trade.put("transaction_id", "4200" + next());
            trade.put("openid", "o" + next());
            trade.put("time_end", now("yyyyMMddHHmmss"));
            TRADES.put(scope + trade.get("transaction_id"), trade);
            return page("支付成功");
        }
        Map<String, String> request = parseXml(body);
        Map<String, String> answer = new TreeMap<>();
        answer.put("return_code", "FAIL");
        // Real WeChat Pay also accepts HMAC-SHA256 signatures when sign_type asks for them, and
        // its sandbox checks requests with a separate key fetched from the sandbox getsignkey
        // call; this stub only checks the MD5 form, with the same merchant key for sandbox and
        // live.
        if (!wxSign(request).equals(request.get("sign"))) {
            answer.put("return_msg", "签名错误");
            return xml(answer);
        }
        if (path.startsWith("/secapi/") && !hasClientCertificate(exchange)) {
            answer.put("return_msg", "证书错误");
            return xml(answer);
        }
        Map<String, String> trade = trade(scope, request, "transaction_id", "out_trade_no");
        if (path.equals("/pay/unifiedorder")) {
            for (String key : List.of("body", "out_trade_no", "total_fee", "spbill_create_ip", "notify_url", "trade_type")) {
                if (!request.containsKey(key)) {
                    answer.put("return_msg", "缺少参数" + key);
                    return xml(answer);
                }
            }
            if (trade != null) {
                answer = wxError("OUT_TRADE_NO_USED", "商户订单号重复");
            } else {
                trade = pick(request, "out_trade_no", "total_fee", "trade_type");
                trade.put("trade_state", "NOTPAY");
                trade.put("prepay_id", "wx" + next());
                TRADES.put(scope + trade.get("out_trade_no"), trade);
                TRADES.put(scope + trade.get("prepay_id"), trade);
                answer = pick(trade, "prepay_id", "trade_type");
                answer.put("mweb_url", "https://api.mch.weixin.qq.com" + sandbox + "/stand-in/pay?prepay_id=" + trade.get("prepay_id"));
            }
        } else if (path.equals("/pay/refundquery")) {
            if (trade == null) {
                trade = TRADES.get(scope + "refund|" + request.get("out_refund_no"));
            }
            List<Map<String, String>> refunds = REFUNDS.getOrDefault(trade, List.of()).stream()
                    .filter(refund -> !request.containsKey("out_refund_no") || refund.get("out_refund_no").equals(request.get("out_refund_no")))
                    .collect(Collectors.toList());
            if (refunds.isEmpty()) {
                answer = wxError("REFUNDNOTEXIST", "退款订单查询失败");
            } else {
                answer = pick(trade, "transaction_id", "out_trade_no", "total_fee");
                answer.put("refund_count", String.valueOf(refunds.size()));
                for (int i = 0; i < refunds.size(); i++) {
                    for (Map.Entry<String, String> field : refunds.get(i).entrySet()) {
                        answer.put(field.getKey() + "_" + i, field.getValue());
                    }
                }
            }
        } else if (trade == null) {
            answer = wxError("ORDERNOTEXIST", "订单不存在");
        } else if (path.equals("/pay/orderquery")) {
            answer = new TreeMap<>(trade);
        } else if (path.equals("/pay/closeorder")) {
            answer = "NOTPAY".equals(trade.get("trade_state")) ? new TreeMap<>()
                    : wxError("CLOSED".equals(trade.get("trade_state")) ? "ORDERCLOSED" : "ORDERPAID", "订单不可关闭");
            trade.replace("trade_state", "NOTPAY", "CLOSED");
        } else if (path.equals("/secapi/pay/refund")) {
            answer = wxRefund(scope, trade, request);
        } else {
            return null;
        }
        answer.putIfAbsent("result_code", "SUCCESS");
        answer.put("return_code", "SUCCESS");
        answer.putAll(pick(request, "appid", "mch_id"));
        answer.put("nonce_str", next());
        answer.put("sign", wxSign(answer));
        return xml(answer);
    }

    static Map<String, String> wxRefund(String scope, Map<String, String> trade, Map<String, String> request) {
        String refundNo = request.get("out_refund_no");
        Map<String, String> refund = refund(trade, "out_refund_no", refundNo);
        if (refund == null) {
            if (!List.of("SUCCESS", "REFUND").contains(trade.get("trade_state"))) {
                return wxError("TRADE_STATE_ERROR", "订单状态错误");
            }
            if (!trade.get("total_fee").equals(request.get("total_fee"))) {
                return wxError("INVALID_REQUEST", "订单金额与原订单不一致");
            }
            long refunded = Long.parseLong(trade.getOrDefault("refund_fee", "0")) + Long.parseLong(request.get("refund_fee"));
            if (refunded > Long.parseLong(trade.get("total_fee"))) {
                return wxError("NOTENOUGH", "退款金额超过可退金额");
            }
            trade.put("refund_fee", String.valueOf(refunded));
            trade.put("trade_state", "REFUND");
            refund = pick(request, "out_refund_no", "refund_fee");
            refund.put("refund_id", "5030" + next());
            refund.put("refund_status", "SUCCESS");
            REFUNDS.computeIfAbsent(trade, key -> new ArrayList<>()).add(refund);
            TRADES.put(scope + "refund|" + refundNo, trade);
        }
        Map<String, String> answer = pick(trade, "transaction_id", "out_trade_no", "total_fee");
        answer.putAll(pick(refund, "out_refund_no", "refund_id", "refund_fee"));
        return answer;
    }

    static Map<String, String> wxError(String code, String description) {
        Map<String, String> answer = new TreeMap<>();
        answer.put("result_code", "FAIL");
        answer.put("err_code", code);
        answer.put("err_code_des", description);
        return answer;
    }

    static boolean hasClientCertificate(HttpExchange exchange) {
        try {
            return ((HttpsExchange) exchange).getSSLSession().getPeerCertificates().length > 0;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- WeChat official-account API ----

    static String officialAccount(String path, Map<String, String> params) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String openid = TOKENS.get(String.valueOf(params.get("access_token")));
        if (path.equals("/cgi-bin/token")) {
            // The real endpoint also requires grant_type=client_credential and rejects a secret
            // that does not belong to the appid; this stub ignores grant_type and takes any
            // non-null appid and secret.
            if (params.get("appid") == null || params.get("secret") == null) {
                return error(41002, "appid or secret missing");
            }
            answer.put("access_token", issue(""));
            // The 7200 seconds are only reported: tokens here are never removed from TOKENS.
            // WeChat stops honouring a token after that time and retires the previous app token
            // soon after a new one is issued, whereas every app token issued here stays valid.
            answer.put("expires_in", 7200);
        } else if (path.equals("/sns/oauth2/access_token")) {
            // A code serves once.
            if (params.get("code") == null || !USED_CODES.add(params.get("code"))) {
                // WeChat also rejects codes it never issued or that are more than a few minutes
                // old, and it checks appid and secret; this stub accepts any code it has not seen
                // before and ignores appid and secret.
                return error(40163, "code been used");
            }
            userToken(answer, "o" + next(), UUID.randomUUID().toString());
        } else if (path.equals("/sns/oauth2/refresh_token")) {
            // Refresh tokens here never lapse, while WeChat's expire after about thirty days.
            String user = REFRESH_TOKENS.get(String.valueOf(params.get("refresh_token")));
            if (user == null) {
                return error(40030, "invalid refresh_token");
            }
            userToken(answer, user, params.get("refresh_token"));
        } else if (path.equals("/sns/userinfo")) {
            if (openid == null || openid.isEmpty() || !openid.equals(params.get("openid"))) {
                return error(40001, "invalid credential, access_token is invalid or not latest");
            }
            answer.put("openid", openid);
            answer.put("nickname", "stand-in user " + openid);
            answer.put("sex", 0);
            answer.put("province", "");
            answer.put("city", "");
            answer.put("country", "");
            answer.put("headimgurl", "");
            answer.put("privilege", List.of());
        } else if (path.equals("/cgi-bin/ticket/getticket")) {
            // The real call also needs type=jsapi or type=wx_card; this stub ignores type and only
            // checks that the token is an app token.
            if (!"".equals(openid)) {
                return error(40001, "invalid credential, access_token is invalid or not latest");
            }
            answer.put("errcode", 0);
            answer.put("errmsg", "ok");
            answer.put("ticket", UUID.randomUUID().toString());
            answer.put("expires_in", 7200);
        } else {
            return null;
        }
        return json(answer);
    }

    static void userToken(Map<String, Object> answer, String openid, String refreshToken) {
        REFRESH_TOKENS.put(refreshToken, openid);
        answer.put("access_token", issue(openid));
        answer.put("expires_in", 7200);
        answer.put("refresh_token", refreshToken);
        answer.put("openid", openid);
        answer.put("scope", "snsapi_userinfo");
    }

    static String issue(String openid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, openid);
        return token;
    }

    static String error(int code, String message) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + message + "\"}";
    }

    // ---- shared parts ----

    static Map<String, String> trade(String scope, Map<String, String> request, String... numbers) {
        for (String number : numbers) {
            if (request.containsKey(number)) {
                return TRADES.get(scope + request.get(number));
            }
        }
        return null;
    }

    static Map<String, String> refund(Map<String, String> trade, String field, String value) {
        return REFUNDS.getOrDefault(trade, List.of()).stream()
                .filter(refund -> refund.get(field).equals(value)).findFirst().orElse(null);
    }

    static Map<String, String> pick(Map<String, String> from, String... keys) {
        Map<String, String> picked = new TreeMap<>();
        for (String key : keys) {
            if (from.get(key) != null) {
                picked.put(key, from.get(key));
            }
        }
        return picked;
    }

    static String next() {
        return String.valueOf(++sequence);
    }

    static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return format.format(new Date());
    }

    static String page(String content) {
        return "<html><body>" + content + "</body></html>";
    }

    /** Sorted key=value pairs joined by &, leaving out sign and empty values. */
    static String signContent(Map<String, String> params, String end) {
        StringBuilder content = new StringBuilder();
        new TreeMap<>(params).forEach((key, value) -> {
            if (!key.equals("sign") && value != null && !value.trim().isEmpty()) {
                content.append(content.length() > 0 ? "&" : "").append(key).append('=').append(value.trim());
            }
        });
        return content + end;
    }

    static String rsaSign(String content) throws Exception {
        byte[] key = Base64.getDecoder().decode(SETTINGS.getProperty("stand-in.alipay.private-key"));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
        signature.update(content.getBytes(UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    static boolean rsaVerify(String content, String sign) {
        try {
            byte[] key = Base64.getDecoder().decode(SETTINGS.getProperty("stand-in.alipay.app-public-key"));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
            signature.update(content.getBytes(UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    /** WeChat Pay's MD5 signature with the merchant key. */
    static String wxSign(Map<String, String> data) throws Exception {
        String content = signContent(data, "&key=" + SETTINGS.getProperty("easy.pay.wxpay.config.mch-key"));
        return String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content.getBytes(UTF_8))));
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new TreeMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                map.put(URLDecoder.decode(pair.substring(0, at), UTF_8), URLDecoder.decode(pair.substring(at + 1), UTF_8));
            }
        }
        return map;
    }

    /** A flat JSON object of string values, as biz_content is. */
    static Map<String, String> parseJson(String json) {
        Map<String, String> map = new TreeMap<>();
        Matcher field = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        while (field.find()) {
            map.put(field.group(1), field.group(2).replaceAll("\\\\(.)", "$1"));
        }
        return map;
    }

    static String json(Map<String, ?> map) {
        StringJoiner json = new StringJoiner(",", "{", "}");
        map.forEach((key, value) -> json.add("\"" + key + "\":" + (value instanceof String
                ? "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"" : value)));
        return json.toString();
    }

    static Map<String, String> parseXml(String xml) throws Exception {
        Map<String, String> map = new TreeMap<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(xml))).getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                map.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
            }
        }
        return map;
    }

    static String xml(Map<String, String> map) {
        StringBuilder xml = new StringBuilder("<xml>");
        map.forEach((key, value) -> xml.append('<').append(key).append("><![CDATA[").append(value).append("]]></").append(key).append('>'));
        return xml.append("</xml>").toString();
    }
}
