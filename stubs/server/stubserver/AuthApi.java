package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Credit authorisation: the product's checking items (data/checking_items.json) and each
 * borrower's status of them, the auth steps that move an item to VALID (ID card, face, basic info,
 * contacts, carrier and JD with their SMS step, credit card, Zhima), and the credit evaluation,
 * which completes EVALUATION_MILLIS after it was asked for and gives a credit line whose quota is
 * the sum of the quotas of the valid items.
 */
final class AuthApi {
    static final long EVALUATION_MILLIS = 1000;
    private static final long DAY = 86400000L;
    /** Pending carrier and JD authorisations by token: {phone or account, item}. */
    private static final Map<String, String[]> pending = new ConcurrentHashMap<>();
    /** When each borrower's evaluation was asked for. */
    private static final Map<String, Long> evaluations = new ConcurrentHashMap<>();
    /** The app's address picker data, by whose regions the posted addresses are split. */
    private static final File REGIONS = new File(System.getProperty("user.dir"), "src/main/assets/cities.json");

    private AuthApi() {
    }

    static List<JsonNode> checkingItems() throws Exception {
        List<JsonNode> items = new ArrayList<>();
        StubServer.data("checking_items.json").forEach(items::add);
        return items;
    }

    static boolean isValid(ObjectNode item) {
        return "VALID".equals(item.path("status").asText()) && item.path("expireDate").asLong() > System.currentTimeMillis();
    }

    /** The sum of the quotas of the borrower's valid items. */
    static double itemQuota(StubServer.User user) throws Exception {
        double quota = 0;
        for (JsonNode item : checkingItems()) {
            ObjectNode status = user.items.get(item.path("name").asText());
            if (status != null && isValid(status)) {
                quota += item.path("quota").asDouble();
            }
        }
        return quota;
    }

    /** Marks an item VALID for its validity period. */
    static void validate(StubServer.User user, String name) throws Exception {
        for (JsonNode item : checkingItems()) {
            if (item.path("name").asText().equals(name)) {
                user.items.put(name, StubServer.JSON.createObjectNode().put("name", name).put("status", "VALID")
                        .put("expireDate", System.currentTimeMillis() + item.path("validDays").asLong() * DAY));
            }
        }
    }

    /** Finishes an evaluation whose time has come: the credit line from the valid items. */
    static void settleEvaluation(StubServer.User user) throws Exception {
        Long asked = evaluations.get(user.phone);
        if (asked == null || System.currentTimeMillis() - asked < EVALUATION_MILLIS) {
            return;
        }
        evaluations.remove(user.phone);
        double quota = itemQuota(user);
        ObjectNode line = StubServer.JSON.createObjectNode();
        line.put("productCode", "LOAN_RIVER").put("productName", "Loan River").put("appId", "APP" + user.aid)
                .put("institution", "Welronix").put("quota", quota).put("leftQuota", quota).put("withdrawQuota", 0d)
                .put("creditEvaluationStatus", "COMPLETED").put("creditLineStatus", "UNUSED")
                .put("appDate", asked).put("effectiveDate", System.currentTimeMillis())
                .put("expireDate", System.currentTimeMillis() + 365 * DAY);
        ObjectNode limits = line.putObject("productLimitBo").put("minimum", 500).put("unit", 100);
        limits.putArray("paymentMethodList").add("BULLET").add("AMORTIZATION");
        user.creditLines.removeIf(existing -> "LOAN_RIVER".equals(existing.path("productCode").asText()));
        user.creditLines.add(line);
        user.creditEvaluationStatus = "COMPLETED";
    }

    static void install(StubServer server) {
        server.onReset(() -> {
            pending.clear();
            evaluations.clear();
        });
        server.route("GET", "/gw/loanriver-api/v3/products/([^/]+)/checking-items", call -> {
            ArrayNode names = StubServer.JSON.createArrayNode();
            for (JsonNode item : checkingItems()) {
                names.addObject().put("name", item.path("name").asText());
            }
            return Reply.json(names);
        });
        server.route("GET", "/gw/loanriver-api/v3/borrowers/self/checking-items", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            ArrayNode items = StubServer.JSON.createArrayNode();
            for (JsonNode item : checkingItems()) {
                ObjectNode status = user.items.get(item.path("name").asText());
                items.add(status != null ? status : StubServer.JSON.createObjectNode()
                        .put("name", item.path("name").asText()).put("status", "PENDING").put("expireDate", 0));
            }
            return Reply.json(items);
        });
        server.route("POST", "/gw/loanriver-api/v3/borrowers/self/credit-evaluations", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            for (JsonNode item : checkingItems()) {
                ObjectNode status = user.items.get(item.path("name").asText());
                if (item.path("basic").asBoolean() && (status == null || !isValid(status))) {
                    return Reply.v3Error(400, "CHECKING_ITEMS_INCOMPLETE", "Please complete " + item.path("name").asText() + " first");
                }
            }
            user.materials.put("evaluation", call.json());
            user.creditEvaluationStatus = "EVALUATING";
            // the lines given by an earlier evaluation are in review again until this one is done
            user.creditLines.forEach(line -> line.put("creditEvaluationStatus", "EVALUATING"));
            evaluations.put(user.phone, System.currentTimeMillis());
            return Reply.json(StubServer.JSON.createObjectNode());
        });

        // The auth steps (V2).
        server.route("POST", "/gw/cashloan/api/v2/cashloan/material/init/loanappuser", call ->
                call.user() == null ? Reply.v2Login() : Reply.v2(StubServer.JSON.createObjectNode()));
        server.route("POST", "/gw/cashloan/api/v2/cashloan/material/files", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            if (call.body.length == 0) {
                return Reply.v2Error("NO_FILE", "No file was uploaded");
            }
            user.materials.put("idCardImages", StubServer.JSON.getNodeFactory().numberNode(call.body.length));
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
        server.route("POST", "/gw/cashloan/api/v2/borrower/idinformation/details", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            String name = call.param("name");
            String ssn = call.param("ssn");
            if (name == null || name.isEmpty() || ssn == null || !ssn.matches("\\d{17}[\\dXx]")) {
                return Reply.v2Error("INVALID_ID", "The name or the ID number is not valid");
            }
            ObjectNode card = StubServer.JSON.createObjectNode();
            card.put("name", name).put("ssn", ssn).put("address", call.param("address"))
                    .put("signPlace", call.param("issuer")).put("deadLine", call.param("deadline"));
            user.materials.put("IDENTITY_CARD_INFO", card);
            user.name = name;
            user.ssn = ssn;
            validate(user, "IDENTITY_CARD_INFO");
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
        server.route("GET", "/gw/cashloan/api/v2/borrower/identitycard/info", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            JsonNode card = user.materials.get("IDENTITY_CARD_INFO");
            return Reply.v2(card != null ? card : StubServer.JSON.createObjectNode());
        });
        server.route("POST", "/gw/cashloan/api/v2/borrower/identity/verify/faceplusplus", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            if (user.ssn == null) {
                return Reply.v2Error("ID_FIRST", "Please verify your ID card first");
            }
            if (call.body.length == 0) {
                return Reply.v2Error("NO_IMAGE", "No face image was uploaded");
            }
            user.materials.put("FACE_RECOGNITION", StubServer.JSON.getNodeFactory().numberNode(call.body.length));
            validate(user, "FACE_RECOGNITION");
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
        material(server, "/gw/cashloan/api/v2/cashloan/material/baseinfo", "BASE_INFO");
        material(server, "/gw/cashloan/api/v2/cashloan/material/contacts", "CONTACT_INFO");
        server.route("POST", "/gw/borrow-api/v3/authorizations/moxie-zhima", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            if (call.form().isEmpty()) {
                return Reply.v2Error("NO_TASK", "No Zhima task was given");
            }
            user.materials.put("CREDIT_ZHIMA_AGENCY", StubServer.JSON.valueToTree(call.form()));
            validate(user, "CREDIT_ZHIMA_AGENCY");
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
        server.route("GET", "/gw/cashloan/api/v2/lendingchannel/zhima/auth/url", call -> {
            StubServer.User user = call.user();
            return user == null ? Reply.v2Login() : Reply.v2(StubServer.JSON.createObjectNode()
                    .put("url", "https://m.lender.example/zhima/auth?aid=" + user.aid));
        });
        server.route("GET", "/gw/cashloan/api/v2/lendingchannel/zhima/auth/callback", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            boolean granted = call.query.get("params") != null && !call.query.get("params").isEmpty();
            if (granted) {
                validate(user, "CREDIT_ZHIMA_AGENCY");
            }
            return Reply.v2(StubServer.JSON.createObjectNode().put("authResult", granted).put("acrcReviewResult", granted)
                    .put("channel", "zhima").put("authRespMessage", granted ? "Authorised" : "Not authorised"));
        });
        server.route("POST", "/gw/cashloan/api/v2/cashloan/material/bindbankcard", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            String card = call.param("bankCard");
            String phone = call.param("phone");
            String bank = bankOf(card);
            if (card == null || !card.matches("\\d{12,19}") || bank == null) {
                return Reply.v2Error("INVALID_CARD", "The card number is not valid");
            }
            if (phone == null || !phone.matches("1\\d{10}")) {
                return Reply.v2Error("INVALID_PHONE", "The phone number is not valid");
            }
            ObjectNode bound = StubServer.JSON.createObjectNode();
            bound.put("id", user.bankCards.size() + 1).put("aid", (int) user.aid).put("bankAccountNumber", card)
                    .put("bankName", StubServer.data("banks.json").path("banks").path(bank).asText())
                    .put("financialInstitution", bank).put("verify", "VERIFIED").put("type", "AUTO_DEDUCT")
                    .put("name", user.name).put("userName", user.phone);
            user.bankCards.add(bound);
            validate(user, "CREDIT_CARD");
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
        server.route("GET", "/gw/cashloan/api/v2/payment-banks/bank-acronyms", call -> Reply.v2(
                StubServer.JSON.createObjectNode().set("banksAcronym", StubServer.data("banks.json").path("banks"))));
        server.route("GET", "/gw/cashloan/api/v2/lendingchannel/creditcard/validation", call -> {
            String card = call.query.get("creditCardNo");
            String bank = bankOf(card);
            if (bank == null) {
                return Reply.v2Error("UNKNOWN_CARD", "The bank of this card is not supported");
            }
            String name = StubServer.data("banks.json").path("banks").path(bank).asText();
            return Reply.v2(StubServer.JSON.createObjectNode().put("bankCardNo", card).put("bankAcronym", bank)
                    .put("bankName", name).put("bankCardName", name + " card").put("issuingBank", name)
                    .put("bankCardType", "CREDIT").put("version", 1));
        });
        server.route("GET", "/gw/cashloan/api/v2/borrower/geography/geocodercity", call -> {
            double lat = Double.parseDouble(call.query.getOrDefault("lat", "0"));
            double lng = Double.parseDouble(call.query.getOrDefault("lng", "0"));
            JsonNode nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonNode city : StubServer.data("cities.json")) {
                double d = Math.pow(city.path("lat").asDouble() - lat, 2) + Math.pow(city.path("lng").asDouble() - lng, 2);
                if (d < best) {
                    best = d;
                    nearest = city;
                }
            }
            return Reply.v2(StubServer.JSON.createObjectNode().put("result", "OK")
                    .put("city", nearest.path("city").asText()).put("province", nearest.path("province").asText()));
        });
        agency(server, "/gw/cashloan/api/v2/cashloan/material/telAuth/submit", "phone", "MOBILE_CARRIER", "chinamobile");
        agency(server, "/gw/cashloan/api/v2/cashloan/material/ecommerce/submit", "account", "JINGDONG_AGENCY", "jingdong");
        server.route("POST", "/gw/cashloan/api/v2/cashloan/material/telecom/captcha/v2", call -> {
            String[] started = pending.get(String.valueOf(call.param("token")));
            if (started == null) {
                return Reply.v2Error("TOKEN_EXPIRED", "Please start the authorisation again");
            }
            server.sendSms(started[0]);
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
    }

    /** A material posted as a form and read back, which validates its item. */
    private static void material(StubServer server, String path, String item) {
        server.route("POST", path, call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            if (call.form().isEmpty()) {
                return Reply.v2Error("EMPTY_FORM", "Nothing was submitted");
            }
            ObjectNode stored = StubServer.JSON.createObjectNode();
            for (Map.Entry<String, String> field : call.form().entrySet()) {
                String value = field.getValue();
                stored.set(field.getKey(), value.startsWith("[") || value.startsWith("{")
                        ? StubServer.JSON.readTree(value) : StubServer.JSON.getNodeFactory().textNode(value));
            }
            user.materials.put(item, stored);
            validate(user, item);
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
        server.route("GET", path, call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            JsonNode stored = user.materials.get(item);
            if (stored != null && stored.has("contacts")) {
                return Reply.v2(StubServer.JSON.createObjectNode().set("contactList", stored.get("contacts")));
            }
            if ("BASE_INFO".equals(item)) {
                return Reply.v2(baseInfo(stored != null ? stored : StubServer.JSON.createObjectNode()));
            }
            return Reply.v2(stored != null ? stored : StubServer.JSON.createObjectNode());
        });
    }

    /**
     * An address as the app posts it, its picked regions' names run together and then the typed
     * address, split by the regions of the app's own picker (its cities asset) into province, city,
     * district and detailedAddress.
     */
    private static ObjectNode address(String posted) throws Exception {
        ObjectNode address = StubServer.JSON.createObjectNode();
        String rest = posted == null ? "" : posted;
        JsonNode regions = StubServer.JSON.readTree(REGIONS).path("items");
        for (String level : new String[] {"province", "city", "district"}) {
            JsonNode found = null;
            for (JsonNode region : regions) {
                String name = region.path("name").asText();
                if (!name.isEmpty() && rest.startsWith(name)
                        && (found == null || name.length() > found.path("name").asText().length())) {
                    found = region;
                }
            }
            if (found == null) {
                break;
            }
            address.put(level, found.path("name").asText());
            rest = rest.substring(found.path("name").asText().length());
            regions = found.path("items");
        }
        return address.put("detailedAddress", rest.isEmpty() ? null : rest);
    }

    /** The posted basic-info form read back in its sections (NewBasicInfoVerifyEntity). */
    private static ObjectNode baseInfo(JsonNode form) throws Exception {
        ObjectNode info = StubServer.JSON.createObjectNode();
        ObjectNode person = info.putObject("person").put("maritalStatus", form.path("maritalStatus").asText(null))
                .put("hukouType", form.path("hukouType").asText(null)).put("annualIncome", form.path("annualIncome").asText(null));
        person.set("residenceAddr", address(form.path("detailedAddress").asText(null)));
        ObjectNode finance = info.putObject("finance").put("otherIncomeSource", form.path("otherIncomeSource").asText(null))
                .put("otherLoanPlatformNum", form.path("otherLoanPlatformNum").asText(null))
                .put("otherLoanPlatformAmt", form.path("otherLoanPlatformAmt").asText(null))
                .put("allDeptAmt", form.path("allDeptAmt").asText(null));
        if (form.has("incomeSource")) {
            finance.putArray("incomeSource").add(form.path("incomeSource").asText());
        }
        ObjectNode job = info.putObject("job").put("occupation", form.path("occupation").asText(null))
                .put("category", form.path("category").asText(null)).put("companyName", form.path("jobCompanyName").asText(null))
                .put("tel", form.path("jobTel").asText(null));
        job.set("operationAddress", address(form.path("jobAddress").asText(null)));
        return info;
    }

    /**
     * A carrier or shopping-site authorisation: the account and password start it and ask for an
     * SMS code ("NEED_SMS_CAPTCHA" with a token); the same call with the code received finishes it.
     */
    private static void agency(StubServer server, String path, String accountField, String item, String website) {
        server.route("POST", path, call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            String account = call.param(accountField);
            String password = call.param("password");
            if (account == null || account.isEmpty() || password == null || password.length() < 6) {
                return Reply.v2Error("INVALID_ACCOUNT", "The account or the password is not valid");
            }
            ObjectNode result = StubServer.JSON.createObjectNode();
            String smsCode = call.param("smsCode");
            if (smsCode == null) {
                String token = UUID.randomUUID().toString();
                pending.put(token, new String[] {account, item});
                server.sendSms(account);
                result.put("status", "NEED_SMS_CAPTCHA").put("token", token).put("website", website);
                result.putObject("applyVo").put("token", token).put("website", website);
                return Reply.v2(result);
            }
            // The JD SMS step sends no token: its authorisation is found by account.
            String token = call.param("token");
            if (token == null) {
                for (Map.Entry<String, String[]> started : pending.entrySet()) {
                    if (started.getValue()[0].equals(account) && started.getValue()[1].equals(item)) {
                        token = started.getKey();
                    }
                }
            }
            String[] started = token == null ? null : pending.get(token);
            if (started == null || !started[0].equals(account)) {
                return Reply.v2Error("TOKEN_EXPIRED", "Please start the authorisation again");
            }
            if (!smsCode.equals(server.lastSmsCode(account))) {
                return Reply.v2Error("SMS_CODE_ERROR", "The verification code is wrong");
            }
            pending.remove(token);
            validate(user, item);
            return Reply.v2(result.put("status", "OK").put("finish", true));
        });
    }

    /** The bank code of a card number by its first six digits, or null. */
    static String bankOf(String card) throws Exception {
        if (card == null || card.length() < 6) {
            return null;
        }
        JsonNode bank = StubServer.data("banks.json").path("bins").path(card.substring(0, 6));
        return bank.isMissingNode() ? null : bank.asText();
    }
}
