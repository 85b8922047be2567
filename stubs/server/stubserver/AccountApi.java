package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

/**
 * Accounts: the URLs and form fields of values/strings_account.xml (ACCOUNT's side of the same
 * contract), all V2. Password login (the password RSA-encrypted, listed in encrypted_param), then
 * the SSO check of the service ticket, which sets the session cookie auth-jwt, then getToken,
 * which hands the same JWT to the app; a login the server wants verified (User.verifyLogin, or
 * after three wrong passwords) answers login.need.verify until it comes with a Geetest result and
 * the SMS code sent by fetchSmsCode. Third-party sign-in by source and open id, and binding one to
 * an account; registration with the picture code, an SMS code and a password; password reset; the
 * fast SMS login and logout; the re-login by token of the network library; register banners and
 * the error texts (data/banners.json, data/errors.json).
 */
final class AccountApi {
    private static final long TICKET_MILLIS = 5 * 60 * 1000L;
    /** Service tickets of passed logins: ticket -> {phone, issued at}. */
    private static final Map<String, Object[]> tickets = new ConcurrentHashMap<>();
    /** Geetest challenges handed out and not yet used. */
    private static final Map<String, Boolean> challenges = new ConcurrentHashMap<>();
    /** Third-party identities ("QQ:openId") and the phone each is bound to. */
    private static final Map<String, String> identities = new ConcurrentHashMap<>();
    /** Wrong passwords in a row per phone. */
    private static final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private static volatile PrivateKey privateKey;

    private AccountApi() {
    }

    static void install(StubServer server) {
        server.onReset(() -> {
            tickets.clear();
            challenges.clear();
            identities.clear();
            failures.clear();
        });
        server.route("POST", "/api/v2/users/login", call -> {
            Map<String, String> form = decrypted(call);
            StubServer.User user = server.users.get(String.valueOf(form.get("username")));
            if (user == null || !user.passwordIs(String.valueOf(form.get("password")))) {
                if (user != null) {
                    failures.merge(user.phone, 1, Integer::sum);
                }
                return error("login.failed");
            }
            if (user.verifyLogin || failures.getOrDefault(user.phone, 0) >= 3) {
                String challenge = form.get("challenge");
                if (challenge == null || form.get("smscode") == null) {
                    user.verifyLogin = true;
                    return error("login.need.verify");
                }
                if (challenges.remove(challenge) == null || form.get("validate") == null || form.get("seccode") == null) {
                    return error("geetest.failed");
                }
                if (!form.get("smscode").equals(server.lastSmsCode(user.phone))) {
                    return error("sms.code.wrong");
                }
                user.verifyLogin = false;
            }
            failures.remove(user.phone);
            return Reply.v2(loginEntity(user, "PASSWORD"));
        });
        server.route("GET", "/api/v2/users/sso/securityCheck", call -> {
            Object[] ticket = tickets.remove(String.valueOf(call.query.get("ticket")));
            if (ticket == null || System.currentTimeMillis() - (Long) ticket[1] > TICKET_MILLIS) {
                return error("sso.ticket.invalid");
            }
            StubServer.User user = server.users.get((String) ticket[0]);
            String token = server.login(user.phone);
            return Reply.v2(StubServer.JSON.createObjectNode().put("aid", String.valueOf(user.aid)).put("cellphone", user.phone))
                    .header("Set-Cookie", "auth-jwt=" + token + "; Path=/; HttpOnly");
        });
        server.route("POST", "/api/v2/users/token", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            return Reply.v2(StubServer.JSON.createObjectNode().put("accessToken", call.token()).put("userId", user.aid)
                    .put("userName", user.phone).put("openUid", "U" + user.aid).put("status", "ACTIVE")
                    .put("expiredTime", server.expiry(call.token())));
        });
        server.route("GET", "/api/v2/users/login/geetest", call -> Reply.v2(geetest()));
        server.route("GET", "/api/v2/users/login/sms", call -> {
            String phone = call.query.get("identity");
            if (phone == null || !server.users.containsKey(phone)) {
                return error("user.not.found");
            }
            server.sendSms(phone);
            return Reply.v2(StubServer.JSON.createObjectNode().put("result", "success"));
        });
        server.route("POST", "/api/v2/users/login/third", call -> {
            String identity = identity(call.form().get("source"), call.form().get("openId"), call.form().get("code"));
            String phone = identity == null ? null : identities.get(identity);
            if (phone == null) {
                return error("lender_not_a_member");
            }
            return Reply.v2(loginEntity(server.users.get(phone), call.form().get("source")));
        });
        server.route("POST", "/api/v2/users/login/third/bind", call -> {
            Map<String, String> form = decrypted(call);
            String identity = identity(form.get("sourceType"), form.get("openId"), form.get("code"));
            StubServer.User user = server.users.get(String.valueOf(form.get("emailOrCellphone")));
            if (identity == null) {
                return error("request.invalid");
            }
            if (user == null || !user.passwordIs(String.valueOf(form.get("password")))) {
                return error("login.failed");
            }
            identities.put(identity, user.phone);
            return Reply.v2(loginEntity(user, form.get("sourceType")));
        });
        server.route("POST", "/api/v2/users/login/token", call -> {
            String token = call.form().get("accessToken");
            StubServer.User user = token == null ? null : server.users.get(String.valueOf(server.tokens.get(token)));
            if (user == null || !String.valueOf(user.aid).equals(call.form().get("userName"))) {
                return error("token.invalid");
            }
            return Reply.v2(StubServer.JSON.createObjectNode()).header("Set-Cookie", "auth-jwt=" + token + "; Path=/; HttpOnly");
        });
        server.route("POST", "/api/v2/users/logout", call -> {
            String token = call.token();
            if (token != null) {
                server.tokens.remove(token);
            }
            return Reply.v2(StubServer.JSON.createObjectNode()).header("Set-Cookie", "auth-jwt=; Path=/; Max-Age=0");
        });

        // Registration and password reset.
        server.route("GET", "/api/v2/register/captcha/init", call -> Reply.v2(StubServer.JSON.createObjectNode()
                .put("captchaMode", "normal")));
        server.route("GET", "/api/v2/register/captcha/image", call -> Reply.bytes(200, "image/png", png(server.newImageCaptcha())));
        server.route("POST", "/api/v2/register/sms", call -> {
            Map<String, String> form = decrypted(call);
            String phone = form.get("phone");
            if (phone == null || !phone.matches("1\\d{10}")) {
                return error("phone.invalid");
            }
            if (server.users.containsKey(phone)) {
                return error("register.phone.exists");
            }
            if (!server.imageCaptchaIs(form.get("captcha"))) {
                return error("captcha.wrong");
            }
            server.sendSms(phone);
            return Reply.v2(StubServer.JSON.createObjectNode().put("needCaptcha", false));
        });
        server.route("POST", "/api/v2/register/sms/verify", call ->
                smsCodeIs(server, call.form().get("phone"), call.form().get("captcha"))
                        ? Reply.v2(StubServer.JSON.createObjectNode()) : error("sms.code.wrong"));
        server.route("POST", "/api/v2/register", call -> {
            Map<String, String> form = decrypted(call);
            String phone = form.get("phone");
            String password = form.get("password");
            if (phone == null || !phone.matches("1\\d{10}") || !"on".equals(form.get("acceptAgreement"))) {
                return error("request.invalid");
            }
            if (server.users.containsKey(phone)) {
                return error("register.phone.exists");
            }
            if (!smsCodeIs(server, phone, form.get("phone_response_code"))) {
                return error("sms.code.wrong");
            }
            if (password == null || !password.equals(form.get("password_confirm")) || password.length() < 8 || password.length() > 40) {
                return error("password.invalid");
            }
            StubServer.User user = server.registerUser(phone, password);
            server.smsCodes.remove(phone);
            String identity = identity(form.get("thirdParty_type"), form.get("thirdParty_open_uid"), null);
            if (identity != null) {
                identities.put(identity, phone);
            }
            return Reply.v2(StubServer.JSON.createObjectNode().put("userId", user.aid)
                    .put("solmeroSignature", server.sign("register:" + user.aid)));
        });
        server.route("POST", "/api/v2/password/sms", call -> {
            Map<String, String> form = decrypted(call);
            String phone = form.get("emailOrPhone");
            if (phone == null || !server.users.containsKey(phone)) {
                return error("user.not.found");
            }
            if (!server.imageCaptchaIs(form.get("captcha"))) {
                return error("captcha.wrong");
            }
            server.sendSms(phone);
            return Reply.v2(StubServer.JSON.createObjectNode().put("needCaptcha", false));
        });
        server.route("POST", "/api/v2/password/sms/verify", call ->
                smsCodeIs(server, call.form().get("emailOrPhone"), call.form().get("confCode"))
                        ? Reply.v2(StubServer.JSON.createObjectNode()) : error("sms.code.wrong"));
        server.route("POST", "/api/v2/password/reset", call -> {
            Map<String, String> form = decrypted(call);
            StubServer.User user = server.users.get(String.valueOf(form.get("emailOrPhone")));
            String password = form.get("password");
            if (user == null) {
                return error("user.not.found");
            }
            if (!smsCodeIs(server, user.phone, form.get("confCode"))) {
                return error("sms.code.wrong");
            }
            if (password == null || !password.equals(form.get("passwordConfirmation")) || password.length() < 8 || password.length() > 40) {
                return error("password.invalid");
            }
            user.passwordHash = StubServer.hash(password);
            server.smsCodes.remove(user.phone);
            failures.remove(user.phone);
            server.tokens.values().removeIf(user.phone::equals);
            return Reply.v2(StubServer.JSON.createObjectNode());
        });

        // Fast SMS login.
        server.route("POST", "/api/v2/fastlogin/sms", call -> {
            String phone = call.form().get("cellphone");
            if (phone == null || !server.users.containsKey(phone)) {
                return error("user.not.found");
            }
            if (challenges.remove(String.valueOf(call.form().get("challenge"))) == null || call.form().get("validate") == null) {
                return error("geetest.failed");
            }
            server.sendSms(phone);
            return Reply.v2(StubServer.JSON.createObjectNode().put("result", "success"));
        });
        server.route("POST", "/api/v2/fastlogin/login", call -> {
            String phone = call.form().get("cellphone");
            if (phone == null || !server.users.containsKey(phone)) {
                return error("user.not.found");
            }
            if (!smsCodeIs(server, phone, call.form().get("smsCode"))) {
                return error("sms.code.wrong");
            }
            if (!"bpo-android".equals(call.form().get("login_appKey")) || !"bpo-android-secret".equals(call.form().get("login_appSecret"))) {
                return error("request.invalid");
            }
            server.smsCodes.remove(phone);
            String token = server.login(phone);
            return Reply.v2(StubServer.JSON.createObjectNode().put("authenticationJwt", token))
                    .header("Set-Cookie", "auth-jwt=" + token + "; Path=/; HttpOnly");
        });

        // Content of the account screens.
        server.route("GET", "/feapi/banners", call -> {
            ObjectNode result = StubServer.JSON.createObjectNode();
            ArrayNode list = result.putArray("list");
            long now = System.currentTimeMillis();
            for (JsonNode banner : StubServer.data("banners.json")) {
                if (banner.path("type").asText().equals(call.query.get("type")) && banner.path("isValid").asBoolean()
                        && banner.path("from").asLong() <= now && now <= banner.path("until").asLong()) {
                    ObjectNode entity = banner.deepCopy();
                    entity.remove("type");
                    list.add(entity);
                }
            }
            return Reply.v2(result.put("totalRecords", list.size()));
        });
        server.route("GET", "/feapi/errors", call -> Reply.json(StubServer.data("errors.json")));
    }

    private static ObjectNode loginEntity(StubServer.User user, String loginType) {
        String ticket = "ST-" + UUID.randomUUID();
        tickets.put(ticket, new Object[] {user.phone, System.currentTimeMillis()});
        return StubServer.JSON.createObjectNode().put("aid", String.valueOf(user.aid)).put("serviceTicket", ticket)
                .put("cellphone", user.phone).put("systemActor", false).put("loginType", loginType);
    }

    private static ObjectNode geetest() {
        String challenge = UUID.randomUUID().toString().replace("-", "");
        challenges.put(challenge, true);
        return StubServer.JSON.createObjectNode().put("challenge", challenge).put("gt", "bpo-geetest").put("success", true);
    }

    private static String identity(String source, String openId, String code) {
        String id = openId != null && !openId.isEmpty() ? openId : code;
        return source == null || source.isEmpty() || id == null || id.isEmpty() ? null : source.toUpperCase() + ":" + id;
    }

    private static boolean smsCodeIs(StubServer server, String phone, String code) {
        return phone != null && code != null && code.equals(server.lastSmsCode(phone));
    }

    /** A V2 error with the text data/errors.json gives its code. */
    static Reply error(String code) throws Exception {
        return Reply.v2Error(code, StubServer.data("errors.json").path(code).asText(code));
    }

    /**
     * The form with the fields it lists in encrypted_param / encryptedParam (";"-joined names)
     * decrypted: upper-case hex of RSA/PKCS#1 with the project's key pair.
     */
    static Map<String, String> decrypted(Call call) throws Exception {
        Map<String, String> form = new java.util.HashMap<>(call.form());
        for (String list : new String[] {form.get("encrypted_param"), form.get("encryptedParam")}) {
            if (list == null) {
                continue;
            }
            for (String name : list.split(";")) {
                String value = form.get(name);
                if (value != null && !value.isEmpty()) {
                    form.put(name, decrypt(value));
                }
            }
        }
        return form;
    }

    static String decrypt(String hex) throws Exception {
        if (privateKey == null) {
            String pem = new String(StubServer.readFile("rsa_private_key.pem"), StandardCharsets.US_ASCII);
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }

    /** The picture of a code: its digits drawn as seven-segment figures (no fonts needed). */
    static byte[] png(String code) throws Exception {
        int[] segments = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] bars = {{2, 0, 10, 2}, {12, 2, 2, 10}, {12, 14, 2, 10}, {2, 24, 10, 2}, {0, 14, 2, 10}, {0, 2, 2, 10}, {2, 12, 10, 2}};
        BufferedImage image = new BufferedImage(20 * code.length() + 8, 34, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new java.awt.Color(0x1A4C8B));
        for (int i = 0; i < code.length(); i++) {
            int on = segments[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((on >> s & 1) != 0) {
                    g.fillRect(6 + 20 * i + bars[s][0], 4 + bars[s][1], bars[s][2], bars[s][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
