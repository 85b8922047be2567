package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The payments library's endpoints (the app's own server takes the card payments: no billing
 * service): the bound cards as payment accounts, card binding and removal, card BINs, coupons,
 * and a repayment in three steps: prepay (an SMS code goes to the card's phone), confirm with the
 * code (the amount, plus a coupon used, is paid into the loan), then the transaction's status.
 * Each borrower starts with one coupon.
 */
final class PayApi {
    private static final AtomicLong nextTransaction = new AtomicLong(9000);
    /** Transactions by id: {transId, phone, loanId, amount, couponId, fundPurpose, status, transactionStatus}. */
    private static final Map<String, ObjectNode> transactions = new ConcurrentHashMap<>();
    /** Phones whose welcome coupon is used. */
    private static final Map<String, Boolean> usedCoupons = new ConcurrentHashMap<>();
    static final long COUPON_ID = 301;
    static final double COUPON_AMOUNT = 10;

    private PayApi() {
    }

    /** The bound cards as Accounts.Account objects. */
    private static ObjectNode accounts(StubServer.User user) {
        ObjectNode accounts = StubServer.JSON.createObjectNode();
        ArrayNode list = accounts.putArray("accountList");
        for (ObjectNode card : user.bankCards) {
            list.addObject().put("id", card.path("id").asLong()).put("bankName", card.path("bankName").asText())
                    .put("bankAccountNumber", card.path("bankAccountNumber").asText()).put("reservedPhone", user.phone)
                    .put("userName", user.name == null ? user.phone : user.name).put("type", card.path("type").asText())
                    .put("verify", card.path("verify").asText()).put("idNo", user.ssn == null ? "" : user.ssn);
        }
        return accounts;
    }

    private static ObjectNode payParams(ObjectNode reply, String orderStatus, String message) {
        reply.putObject("payParams").put("orderStatus", orderStatus).put("message", message);
        return reply;
    }

    static void install(StubServer server) {
        server.onReset(() -> {
            transactions.clear();
            usedCoupons.clear();
        });
        for (String path : new String[] {"/gw/cashloan/api/v2/payment/fastpay/accounts", "/gw/cashloan/api/v2/payment/fastpay/default-accounts"}) {
            server.route("GET", path, call -> {
                StubServer.User user = call.user();
                return user == null ? Reply.v2Login() : Reply.v2(accounts(user));
            });
        }
        server.route("GET", "/gw/cashloan/api/v2/payment/coupons", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            ObjectNode coupons = StubServer.JSON.createObjectNode();
            ArrayNode list = coupons.putArray("couponList");
            if (!usedCoupons.containsKey(user.phone)) {
                list.addObject().put("couponId", COUPON_ID).put("amount", COUPON_AMOUNT).put("couponDisplayName", "10.00 off a repayment")
                        .put("couponCode", "WELCOME10").put("couponStatus", "AVAILABLE").put("couponType", "CASH")
                        .put("validStartDate", System.currentTimeMillis() - LoanApi.DAY)
                        .put("validEndDate", System.currentTimeMillis() + 30 * LoanApi.DAY);
            }
            return Reply.v2(coupons);
        });
        server.route("GET", "/gw/cashloan/api/v2/payment/card-bins", call -> {
            String card = String.valueOf(call.query.get("bankCard"));
            String bank = card.length() < 6 ? null : StubServer.data("banks.json").path("bins").path(card.substring(0, 6)).asText(null);
            if (bank == null) {
                return Reply.v2Error("UNKNOWN_BIN", "This bank is not supported");
            }
            String name = StubServer.data("banks.json").path("banks").path(bank).asText();
            return Reply.v2(StubServer.JSON.createObjectNode().put("bankName", name).put("bankAcronym", bank)
                    .put("bankCardNo", card).put("issuingBank", name).put("bankCardType", "DEBIT"));
        });
        server.route("POST", "/gw/cashloan/api/v2/payment/fastpay/account", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            String card = call.param("bankCard");
            String bank = card == null || card.length() < 6 ? null
                    : StubServer.data("banks.json").path("bins").path(card.substring(0, 6)).asText(null);
            if (bank == null || !card.matches("\\d{12,19}")) {
                return Reply.v2Error("INVALID_CARD", "The card number is not valid");
            }
            if (call.param("phone") == null || !call.param("phone").matches("1\\d{10}")) {
                return Reply.v2Error("INVALID_PHONE", "The phone number is not valid");
            }
            ObjectNode bound = StubServer.JSON.createObjectNode();
            bound.put("id", user.bankCards.size() + 1).put("aid", (int) user.aid).put("bankAccountNumber", card)
                    .put("bankName", StubServer.data("banks.json").path("banks").path(bank).asText())
                    .put("financialInstitution", bank).put("verify", "VERIFIED").put("type", "AUTO_DEDUCT")
                    .put("name", user.name).put("userName", user.phone);
            user.bankCards.add(0, bound);
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
        server.route("DELETE", "/gw/cashloan/api/v2/payment/fastpay/account", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            if (!user.bankCards.isEmpty()) {
                user.bankCards.remove(0);
            }
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
        server.route("POST", "/gw/loanriver-api/v3/payment/prepay", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            ObjectNode loan = LoanApi.loan(user, Long.parseLong(String.valueOf(call.param("loanId"))));
            if (loan == null) {
                return Reply.v3Error(404, "NO_LOAN", "No such loan");
            }
            ObjectNode reply = StubServer.JSON.createObjectNode();
            reply.put("paymentChannel", "FASTPAY");
            double amount = Double.parseDouble(String.valueOf(call.param("requestAmount")));
            double due = LoanApi.repayment(loan).path("dueAmount").asDouble();
            if ("EARLY_PAY_OFF".equals(call.param("fundPurpose"))) {
                due = LoanApi.settlement(loan).path("totalAmountToPay").asDouble();
            }
            if (amount <= 0 || amount > due + 0.005) {
                return Reply.json(payParams(reply.put("responseStatus", "REFUSED"), "REFUSED", "The amount is more than is due"));
            }
            String transId = "T" + nextTransaction.incrementAndGet();
            transactions.put(transId, StubServer.JSON.createObjectNode().put("transId", transId).put("phone", user.phone)
                    .put("loanId", loan.path("loanId").asLong()).put("amount", amount)
                    .put("couponId", call.param("couponId") == null ? "" : call.param("couponId"))
                    .put("fundPurpose", String.valueOf(call.param("fundPurpose"))).put("status", "PREPARED"));
            server.sendSms(user.phone);
            return Reply.json(payParams(reply.put("transactionId", transId).put("responseStatus", "SUCCESS"), "PREPARED", ""));
        });
        server.route("POST", "/gw/loanriver-api/v3/payment/confirm", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            ObjectNode transaction = transactions.get(String.valueOf(call.param("transId")));
            ObjectNode reply = StubServer.JSON.createObjectNode().put("transactionId", String.valueOf(call.param("transId")));
            if (transaction == null || !user.phone.equals(transaction.path("phone").asText())) {
                return Reply.v3Error(404, "NO_TRANSACTION", "No such payment");
            }
            if (!String.valueOf(call.param("token")).equals(server.lastSmsCode(user.phone))) {
                return Reply.json(payParams(reply.put("responseStatus", "FAILED"), "FAILED", "The code is not right"));
            }
            if (!"PREPARED".equals(transaction.path("status").asText())) {
                return Reply.json(payParams(reply.put("responseStatus", "FAILED"), "FAILED", "This payment is already done"));
            }
            ObjectNode loan = LoanApi.loan(user, transaction.path("loanId").asLong());
            double amount = transaction.path("amount").asDouble();
            if (String.valueOf(COUPON_ID).equals(transaction.path("couponId").asText()) && usedCoupons.putIfAbsent(user.phone, true) == null) {
                amount += COUPON_AMOUNT;
            }
            boolean payOff = "EARLY_PAY_OFF".equals(transaction.path("fundPurpose").asText())
                    && amount + 0.005 >= LoanApi.settlement(loan).path("totalAmountToPay").asDouble();
            LoanApi.pay(loan, LoanApi.round(amount));
            if (payOff) {
                // settling early: what the plan still holds beyond the settlement amount is waived
                for (JsonNode period : loan.path("paymentPlans")) {
                    ((ObjectNode) period).put("paid", true).remove("paidPart");
                }
                loan.put("loanStatus", "SETTLED");
            }
            transaction.put("status", "SUCCEED").put("transactionStatus", "EXECUTED");
            return Reply.json(payParams(reply.put("responseStatus", "SUCCESS"), "EXECUTED", ""));
        });
        server.route("GET", "/gw/cashloan/api/v2/payment/transaction-status", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            ObjectNode transaction = transactions.get(String.valueOf(call.query.get("transId")));
            if (transaction == null) {
                return Reply.v2Error("NO_TRANSACTION", "No such payment");
            }
            JsonNode status = StubServer.JSON.createObjectNode().put("transId", transaction.path("transId").asText())
                    .put("couponId", transaction.path("couponId").asText()).put("status", transaction.path("status").asText())
                    .put("transactionStatus", transaction.path("transactionStatus").asText(""));
            return Reply.v2(status);
        });
    }
}
