package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Loans: the loan-maturity rules of a product (data/loan_products.json), payment summaries,
 * withdrawals within a credit line's left quota, which create an application and a loan with a
 * repayment plan (BULLET: one payment at the end of the term; AMORTIZATION: equal principal each
 * month, interest and management fee on what is outstanding), the loan lists and details, the
 * amounts due (repayment, early settlement), bank quotas, and payments applied to a loan.
 * A new application is ISSUING for ISSUE_MILLIS, then its loan is issued.
 */
final class LoanApi {
    static final long ISSUE_MILLIS = 1000;
    static final long DAY = 86400000L;
    private static final AtomicLong nextLoanId = new AtomicLong(5000);

    private LoanApi() {
    }

    /** NEW without loans, OVERDUE when a period is past due, NORMAL with unsettled loans, else SETTLED. */
    static String loanStatus(StubServer.User user) {
        if (user.loans.isEmpty()) {
            return "NEW";
        }
        boolean open = false;
        for (ObjectNode loan : user.loans) {
            for (JsonNode period : loan.path("paymentPlans")) {
                if (!period.path("paid").asBoolean()) {
                    open = true;
                    if (period.path("dueD").asLong() < System.currentTimeMillis()) {
                        return "OVERDUE";
                    }
                }
            }
        }
        return open ? "NORMAL" : "SETTLED";
    }

    static JsonNode product(String code) throws Exception {
        return StubServer.data("loan_products.json").path(code);
    }

    /** The plan of a loan: one entry a period with its due date and amounts. */
    static ArrayNode plan(JsonNode product, double principal, String method, String maturity, long start) {
        JsonNode term = product.path("terms").path(maturity);
        double monthlyRate = product.path("monthlyInterestRate").asDouble();
        double feeRate = product.path("monthlyManagementFeeRate").asDouble();
        ArrayNode plan = StubServer.JSON.createArrayNode();
        if (term.has("days") || !method.contains("AMORTIZATION")) {
            double days = term.has("days") ? term.path("days").asDouble() : term.path("months").asDouble() * 30;
            period(plan, 1, start + (long) days * DAY, principal, principal * monthlyRate * days / 30, principal * feeRate * days / 30);
            return plan;
        }
        int months = term.path("months").asInt();
        double outstanding = principal;
        for (int i = 1; i <= months; i++) {
            double part = i == months ? outstanding : round(principal / months);
            period(plan, i, start + i * 30 * DAY, part, outstanding * monthlyRate, outstanding * feeRate);
            outstanding = round(outstanding - part);
        }
        return plan;
    }

    private static void period(ArrayNode plan, int index, long due, double principal, double interest, double fee) {
        plan.addObject().put("periodIndex", index).put("dueD", due).put("principal", round(principal))
                .put("interest", round(interest)).put("managementFee", round(fee))
                .put("totalAmount", round(principal) + round(interest) + round(fee)).put("paid", false);
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    static ObjectNode loan(StubServer.User user, long loanId) {
        for (ObjectNode loan : user.loans) {
            if (loan.path("loanId").asLong() == loanId) {
                return loan;
            }
        }
        return null;
    }

    /** The application / loan row of the lists (loanapplication.LoanEntity). */
    private static ObjectNode row(ObjectNode loan) {
        ObjectNode row = StubServer.JSON.createObjectNode();
        boolean issued = System.currentTimeMillis() - loan.path("applyTime").asLong() >= ISSUE_MILLIS;
        row.put("loanId", loan.path("loanId").asLong()).put("appAmount", loan.path("approvedAmount").asDouble())
                .put("applyTime", loan.path("applyTime").asLong()).put("productCode", loan.path("productCode").asText())
                .put("paymentMethod", loan.path("paymentMethod").asText())
                .put("status", !issued ? "ISSUING" : "SETTLED".equals(loan.path("loanStatus").asText()) ? "SETTLED" : "ISSUED");
        return row;
    }

    /** The loan detail (LoanDetailEntity), its period statuses worked out from today. */
    static ObjectNode detail(ObjectNode loan) {
        ObjectNode detail = loan.deepCopy();
        detail.remove("paymentMethod");
        detail.remove("loanMaturity");
        detail.remove("payments");
        ArrayNode details = detail.putArray("paymentDetails");
        double outstanding = 0;
        double paid = 0;
        int current = 0;
        for (JsonNode period : loan.path("paymentPlans")) {
            boolean isPaid = period.path("paid").asBoolean();
            long due = period.path("dueD").asLong();
            String status;
            if (isPaid) {
                status = "S17_CLOSED_PAID";
                paid += period.path("totalAmount").asDouble();
            } else {
                outstanding += period.path("totalAmount").asDouble();
                long days = (due - System.currentTimeMillis()) / DAY;
                status = days < -30 ? "S16_CLOSED_UNPAID" : days < -15 ? "S15_PENDING_LATE16_31" : days < 0 ? "S14_PENDING_GRACE_PERIOD"
                        : days <= 7 ? "S12_NOTIFIED" : "S11_FUTURE";
                if (current == 0) {
                    current = period.path("periodIndex").asInt();
                }
            }
            if (!isPaid && current != period.path("periodIndex").asInt()) {
                continue; // billed so far: the paid periods and the current one
            }
            details.addObject().put("periodIndex", period.path("periodIndex").asInt()).put("dueD", due).put("status", status)
                    .put("totalAmt", period.path("totalAmount").asDouble())
                    .put("currentTotalAmt", isPaid ? 0 : period.path("totalAmount").asDouble())
                    .put("prncpAccr", period.path("principal").asDouble()).put("totalInterest", period.path("interest").asDouble())
                    .put("totalManagmentFee", period.path("managementFee").asDouble()).put("totalFeeAccr", 0).put("totalOtherFee", 0);
        }
        for (JsonNode period : detail.path("paymentPlans")) {
            ((ObjectNode) period).remove("paid");
        }
        detail.put("outstandingAmount", round(outstanding)).put("paidAmount", round(paid))
                .put("currentPeriodNumber", current == 0 ? loan.path("totalPeriodNumber").asInt() : current);
        return detail;
    }

    /** Pays an amount into a loan, period by period; a loan paid in full is SETTLED. */
    static void pay(ObjectNode loan, double amount) {
        loan.withArray("payments").addObject().put("time", System.currentTimeMillis()).put("amount", amount);
        double left = amount;
        for (JsonNode period : loan.path("paymentPlans")) {
            ObjectNode p = (ObjectNode) period;
            if (!p.path("paid").asBoolean() && left + 0.005 >= p.path("totalAmount").asDouble() - p.path("paidPart").asDouble()) {
                left -= p.path("totalAmount").asDouble() - p.path("paidPart").asDouble();
                p.put("paid", true).remove("paidPart");
            } else if (!p.path("paid").asBoolean() && left > 0) {
                p.put("paidPart", round(p.path("paidPart").asDouble() + left));
                left = 0;
            }
        }
        boolean settled = true;
        for (JsonNode period : loan.path("paymentPlans")) {
            settled &= period.path("paid").asBoolean();
        }
        if (settled) {
            loan.put("loanStatus", "SETTLED");
        }
    }

    /** What is due now: the unpaid periods whose due date is within a month, at least the first unpaid one. */
    static ObjectNode repayment(ObjectNode loan) {
        double due = 0;
        double principal = 0;
        double interest = 0;
        double fee = 0;
        long firstDue = 0;
        int period = 0;
        for (JsonNode p : loan.path("paymentPlans")) {
            if (p.path("paid").asBoolean()) {
                continue;
            }
            long dueD = p.path("dueD").asLong();
            if (firstDue == 0 || dueD < System.currentTimeMillis() + 30 * DAY) {
                due += p.path("totalAmount").asDouble() - p.path("paidPart").asDouble();
                principal += p.path("principal").asDouble() - p.path("paidPart").asDouble();
                interest += p.path("interest").asDouble();
                fee += p.path("managementFee").asDouble();
                if (firstDue == 0) {
                    firstDue = dueD;
                    period = p.path("periodIndex").asInt();
                }
            }
        }
        ObjectNode repayment = StubServer.JSON.createObjectNode();
        repayment.put("dueAmount", round(due)).put("totalAmt", round(due)).put("canRepay", due > 0)
                .put("prncpAccr", round(principal)).put("totalInterest", round(interest)).put("totalManagmentFee", round(fee))
                .put("totalOtherFee", 0).put("totalFeeAccr", 0)
                .put("periodIndex", period).put("currentPeriodNumber", period)
                .put("totalPeriodNumber", loan.path("totalPeriodNumber").asInt())
                .put("paymentDays", firstDue == 0 ? 0 : (int) Math.floorDiv(firstDue - System.currentTimeMillis(), DAY))
                .put("dueD", String.valueOf(firstDue));
        return repayment;
    }

    /** Settling early: the outstanding principal plus the interest and fee accrued in the current period. */
    static ObjectNode settlement(ObjectNode loan) {
        double principal = 0;
        double accrued = 0;
        double fee = 0;
        boolean current = true;
        for (JsonNode p : loan.path("paymentPlans")) {
            if (p.path("paid").asBoolean()) {
                continue;
            }
            principal += p.path("principal").asDouble();
            if (current) {
                accrued = p.path("interest").asDouble();
                fee = p.path("managementFee").asDouble();
                principal -= p.path("paidPart").asDouble();
                current = false;
            }
        }
        double total = round(principal + accrued + fee);
        ObjectNode settlement = StubServer.JSON.createObjectNode();
        settlement.put("outPrincipal", round(principal)).put("accrueInterest", accrued).put("monthlyManageFee", fee)
                .put("intBal", accrued).put("lateFee", 0).put("penaltyFee", 0).put("operationFee", 0)
                .put("refundableRiskFee", 0).put("collectionFee", 0)
                .put("totalAmountToPay", total).put("dueAmount", total)
                .put("paymentDays", repayment(loan).path("paymentDays").asInt())
                .put("totalPeriodNumber", loan.path("totalPeriodNumber").asInt());
        return settlement;
    }

    static void install(StubServer server) {
        installCashLoan(server);
        server.route("GET", "/gw/loanriver-api/v3/products/([^/]+)/loan-maturity", call -> {
            JsonNode product = product(call.groups[0]);
            if (product.isMissingNode()) {
                return Reply.v3Error(404, "NO_PRODUCT", "No product " + call.groups[0]);
            }
            ObjectNode maturity = StubServer.JSON.createObjectNode();
            maturity.put("fieldCode", "loanMaturity").put("fieldType", "SELECT").put("label", "Term").put("name", "loanMaturity");
            ArrayNode options = maturity.putArray("options");
            product.path("terms").fields().forEachRemaining(term ->
                    options.addObject().put("name", term.getValue().path("name").asText()).put("value", term.getKey()));
            ObjectNode rule = maturity.putObject("constraintRule");
            rule.putArray("dependentFields").add("loan_appAmount");
            ArrayNode rules = rule.putArray("rules");
            for (JsonNode r : product.path("rules")) {
                ObjectNode item = rules.addObject().put("index", r.path("index").asInt()).put("condition", r.path("condition").asText());
                ArrayNode values = item.putArray("value");
                for (JsonNode code : r.path("value")) {
                    values.addObject().put("name", product.path("terms").path(code.asText()).path("name").asText()).put("value", code.asText());
                }
            }
            return Reply.json(maturity);
        });
        server.route("GET", "/gw/loanriver-api/v3/borrowers/self/applications/([^/]+)/payment-summary", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            JsonNode product = product(call.query.getOrDefault("productCode", "LOAN_RIVER"));
            String maturity = call.query.get("loanMaturityType");
            if (product.isMissingNode() || !product.path("terms").has(String.valueOf(maturity))) {
                return Reply.v3Error(400, "INVALID_TERM", "Please choose a term");
            }
            double principal = Double.parseDouble(call.query.get("principal"));
            ArrayNode plan = plan(product, principal, String.valueOf(call.query.get("paymentMethod")), maturity, System.currentTimeMillis());
            double interest = 0;
            double fee = 0;
            for (JsonNode p : plan) {
                interest += p.path("interest").asDouble();
                fee += p.path("managementFee").asDouble();
            }
            ObjectNode summary = StubServer.JSON.createObjectNode();
            summary.put("totalPrincipal", principal).put("totalInterest", round(interest)).put("totalManagementFee", round(fee))
                    .put("origFee", round(principal * product.path("origFeeRate").asDouble())).put("risk", 0)
                    .put("periodNumber", plan.size()).put("monthlyRepaymentAmount", plan.get(0).path("totalAmount").asDouble())
                    .put("totalAmount", round(principal + interest + fee))
                    .put("lastRepaymentDate", plan.get(plan.size() - 1).path("dueD").asLong());
            return Reply.json(summary);
        });
        server.route("POST", "/gw/loanriver-api/v3/borrow-accounts/self/creditline-withdrawals", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            JsonNode body = call.json();
            String refusal = withdraw(user, body);
            ObjectNode result = StubServer.JSON.createObjectNode();
            result.putObject("data").put("result", refusal == null).put("message", refusal == null ? "" : refusal);
            return Reply.json(result);
        });
        server.route("GET", "/gw/loanriver-api/v3/borrowers/self/applications", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            ArrayNode rows = StubServer.JSON.createArrayNode();
            for (ObjectNode loan : user.loans) {
                rows.add(row(loan));
            }
            return Reply.json(rows);
        });
        server.route("GET", "/gw/loanriver-api/v3/borrow-accounts/self/loans", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            ArrayNode rows = StubServer.JSON.createArrayNode();
            for (ObjectNode loan : user.loans) {
                ObjectNode row = row(loan);
                if (!"ISSUING".equals(row.path("status").asText())) {
                    rows.add(row.put("status", loan.path("loanStatus").asText()));
                }
            }
            return Reply.json(rows);
        });
        server.route("GET", "/gw/loanriver-api/v3/borrow-accounts/self/loans/(\\d+)", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            ObjectNode loan = loan(user, Long.parseLong(call.groups[0]));
            return loan == null ? Reply.v3Error(404, "NO_LOAN", "No such loan") : Reply.json(detail(loan));
        });
        server.route("GET", "/gw/loanriver-api/v3/payment/repayment", call -> dueOf(call, false));
        server.route("GET", "/gw/loanriver-api/v3/payment/settlement", call -> dueOf(call, true));
        server.route("POST", "/gw/loanriver-api/v3/payment/settlement", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            ObjectNode loan = loan(user, Long.parseLong(String.valueOf(call.param("loanId"))));
            if (loan == null) {
                return Reply.v3Error(404, "NO_LOAN", "No such loan");
            }
            double total = settlement(loan).path("totalAmountToPay").asDouble();
            if (total > 0) {
                return Reply.v3Error(400, "AMOUNT_DUE", "This loan still has " + total + " to pay");
            }
            pay(loan, 0);
            return Reply.json(settlement(loan));
        });
        server.route("GET", "/gw/loanriver-api/v3/payment/bank-quotas", call -> {
            JsonNode quota = StubServer.data("banks.json").path("quotas").path(String.valueOf(call.query.get("bank")));
            if (quota.isMissingNode()) {
                return Reply.v3Error(404, "NO_BANK", "Unknown bank " + call.query.get("bank"));
            }
            return Reply.json(StubServer.JSON.createObjectNode().put("singleTransactionMaxAmount", quota.asDouble()));
        });
        server.route("GET", "/gw/cashloan/api/v2/payment/fastpay/getAmountLimit", call -> {
            // The app's list takes all banks; the payments library's pages them (page from 0).
            JsonNode banks = StubServer.data("banks.json");
            ObjectNode result = StubServer.JSON.createObjectNode();
            ArrayNode data = result.putArray("data");
            int size = Integer.parseInt(call.query.getOrDefault("pageSize", "1000"));
            int first = Integer.parseInt(call.query.getOrDefault("page", "0")) * size;
            int[] index = {0};
            banks.path("quotas").fields().forEachRemaining(bank -> {
                if (index[0] >= first && index[0] < first + size) {
                    data.addObject().put("bankName", banks.path("banks").path(bank.getKey()).asText())
                            .put("maxSingleAmount", bank.getValue().asInt()).put("maxDayAmount", bank.getValue().asInt() * 2)
                            .put("maxMonthAmount", bank.getValue().asInt() * 10).put("status", "AVAILABLE");
                }
                index[0]++;
            });
            return Reply.v2(result);
        });
    }

    /**
     * The older cash-loan calls (V2): repay what is due now, or settle every open loan, from the
     * auto-deduct card; code 803 when nothing is left to pay. And the cash rewards balance.
     */
    private static void installCashLoan(StubServer server) {
        for (boolean settle : new boolean[] {false, true}) {
            server.route(settle ? "POST" : "GET", settle ? "/gw/cashloan/api/v2/cashloan/settlement" : "/gw/cashloan/api/v2/cashloan/repay", call -> {
                StubServer.User user = call.user();
                if (user == null) {
                    return Reply.v2Login();
                }
                if (user.bankCards.isEmpty()) {
                    return Reply.v2Error("NO_CARD", "Please bind a bank card first");
                }
                boolean paid = false;
                for (ObjectNode loan : user.loans) {
                    double due = settle ? settlement(loan).path("totalAmountToPay").asDouble() : repayment(loan).path("dueAmount").asDouble();
                    if (!"SETTLED".equals(loan.path("loanStatus").asText()) && due > 0) {
                        pay(loan, due);
                        paid = true;
                    }
                }
                return paid ? Reply.v2(StubServer.JSON.createObjectNode()) : Reply.v2Error("803", "Nothing is left to pay");
            });
        }
        server.route("GET", "/gw/cashloan/api/v2/cashRewards", call -> {
            StubServer.User user = call.user();
            return user == null ? Reply.v2Login() : Reply.v2(StubServer.JSON.createObjectNode().put("balance", user.cashRewards));
        });
        server.route("POST", "/gw/loanriver-api/v3/payment/repayment", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            ObjectNode loan = loan(user, Long.parseLong(String.valueOf(call.param("loanId"))));
            if (loan == null) {
                return Reply.v3Error(404, "NO_LOAN", "No such loan");
            }
            double amount = Double.parseDouble(String.valueOf(call.param("amount")));
            if (amount <= 0 || amount > repayment(loan).path("dueAmount").asDouble() + 0.005) {
                return Reply.v3Error(400, "INVALID_AMOUNT", "The amount is not what is due");
            }
            pay(loan, amount);
            return Reply.json(repayment(loan));
        });
    }

    private static Reply dueOf(Call call, boolean settle) {
        StubServer.User user = call.user();
        if (user == null) {
            return Reply.v3Login();
        }
        ObjectNode loan = loan(user, Long.parseLong(String.valueOf(call.query.get("loanId"))));
        if (loan == null) {
            return Reply.v3Error(404, "NO_LOAN", "No such loan");
        }
        return Reply.json(settle ? settlement(loan) : repayment(loan));
    }

    /** Creates the loan of a withdrawal, or says why it is refused. */
    static String withdraw(StubServer.User user, JsonNode body) throws Exception {
        String productCode = body.path("productCode").asText();
        double amount = body.path("appAmount").asDouble();
        String maturity = body.path("loanMaturity").asText();
        String method = body.path("paymentMethod").asText();
        ObjectNode line = null;
        for (ObjectNode candidate : user.creditLines) {
            if (candidate.path("productCode").asText().equals(productCode)) {
                line = candidate;
            }
        }
        JsonNode product = product(productCode);
        if (line == null || product.isMissingNode()) {
            return "You have no credit line for this product";
        }
        if (amount <= 0 || amount > line.path("leftQuota").asDouble()) {
            return "The amount is over your available quota of " + line.path("leftQuota").asDouble();
        }
        if (amount < line.path("productLimitBo").path("minimum").asDouble()) {
            return "The amount is below the minimum of " + line.path("productLimitBo").path("minimum").asLong();
        }
        if (!product.path("terms").has(maturity)) {
            return "Please choose a term";
        }
        if (user.bankCards.isEmpty()) {
            return "Please bind a bank card first";
        }
        long now = System.currentTimeMillis();
        ArrayNode plan = plan(product, amount, method, maturity, now);
        ObjectNode loan = StubServer.JSON.createObjectNode();
        loan.put("loanId", nextLoanId.incrementAndGet()).put("borrowerId", user.aid).put("productCode", productCode)
                .put("paymentMethod", method).put("loanMaturity", maturity).put("applyTime", now).put("startDate", now)
                .put("approvedAmount", amount).put("loanStatus", "NORMAL").put("totalPeriodNumber", plan.size())
                .put("installmentAmount", plan.get(0).path("totalAmount").asDouble())
                .put("serviceCharge", round(amount * product.path("origFeeRate").asDouble()));
        double total = 0;
        for (JsonNode p : plan) {
            total += p.path("totalAmount").asDouble();
        }
        loan.put("totalAmount", round(total));
        loan.set("paymentPlans", plan);
        loan.putArray("payments");
        user.loans.add(loan);
        double left = round(line.path("leftQuota").asDouble() - amount);
        line.put("leftQuota", left).put("withdrawQuota", round(line.path("withdrawQuota").asDouble() + amount))
                .put("creditLineStatus", left <= 0 ? "ALL_USED" : "PARTIAL_USED");
        return null;
    }
}
