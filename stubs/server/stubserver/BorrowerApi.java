package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The borrower: profile (V2), the account overview the home cards are chosen from, credit lines,
 * bound cards, recent payments, switches and the saved location.
 */
final class BorrowerApi {
    private BorrowerApi() {
    }

    static void install(StubServer server) {
        server.route("GET", "/gw/cashloan/api/v2/borrower/info", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            ObjectNode info = StubServer.JSON.createObjectNode();
            info.put("aid", user.aid).put("cellphone", user.phone).put("username", user.phone)
                    .put("name", user.name).put("ssn", user.ssn).put("idCard", user.ssn)
                    .put("bankAccountNum", user.bankCards.size())
                    .put("loanable", leftQuota(user) > 0)
                    .put("status", "ACTIVE");
            return Reply.v2(info);
        });
        server.route("GET", "/gw/loanriver-api/v3/borrow-accounts/self", call -> {
            StubServer.User user = call.user();
            return user == null ? Reply.v3Login() : Reply.json(overview(user));
        });
        server.route("GET", "/gw/loanriver-api/v3/borrowers/self/creditlines", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            AuthApi.settleEvaluation(user);
            return Reply.json(user.creditLines);
        });
        server.route("GET", "/gw/loanriver-api/v3/borrow-accounts/self/bankcards", call -> {
            StubServer.User user = call.user();
            return user == null ? Reply.v3Login() : Reply.json(user.bankCards);
        });
        server.route("GET", "/gw/loanriver-api/v3/borrow-accounts/self/recent-payment", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            long since = System.currentTimeMillis() - Long.parseLong(call.query.getOrDefault("recentDays", "7")) * LoanApi.DAY;
            int loans = 0;
            int repayments = 0;
            double total = 0;
            for (ObjectNode loan : user.loans) {
                if (loan.path("applyTime").asLong() >= since) {
                    loans++;
                }
                for (JsonNode payment : loan.path("payments")) {
                    if (payment.path("time").asLong() >= since) {
                        repayments++;
                        total += payment.path("amount").asDouble();
                    }
                }
            }
            ObjectNode recent = StubServer.JSON.createObjectNode();
            recent.put("recentLoanCount", loans).put("recentRepayCount", repayments).put("totalAmount", total);
            return Reply.json(recent);
        });
        // The cards a loan application may be signed with (declared by the app, not called).
        server.route("GET", "/v3/borrowers/([^/]+)/applications/([^/]+)/sign-conditions", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v3Login();
            }
            boolean own = call.groups[0].equals("self") || call.groups[0].equals(String.valueOf(user.aid));
            boolean application = user.creditLines.stream().anyMatch(line -> line.path("appId").asText().equals(call.groups[1]));
            return own && application ? Reply.json(user.bankCards) : Reply.v3Error(404, "NO_APPLICATION", "No such application");
        });
        server.route("POST", "/gw/cashloan/api/v2/borrower/agent/attribute", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            if (call.param("lat") == null || call.param("lng") == null) {
                return Reply.v2Error("MISSING_LOCATION", "lat and lng are required");
            }
            user.materials.put("location", StubServer.JSON.createObjectNode()
                    .put("lat", Double.parseDouble(call.param("lat"))).put("lng", Double.parseDouble(call.param("lng"))));
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
    }

    /** The OverviewEntity of a borrower, from the checking items, credit lines and loans. */
    static ObjectNode overview(StubServer.User user) throws Exception {
        AuthApi.settleEvaluation(user);
        int all = AuthApi.checkingItems().size();
        long valid = user.items.values().stream().filter(AuthApi::isValid).count();
        double quota = 0;
        // A product is loanable until its credit line is used up: before any evaluation every
        // product in data/loan_products.json counts, so the quota hub can ask for one.
        int loanable = StubServer.data("loan_products.json").size();
        for (ObjectNode line : user.creditLines) {
            quota += line.path("quota").asDouble();
            if (line.path("leftQuota").asDouble() <= 0) {
                loanable--;
            }
        }
        ObjectNode overview = StubServer.JSON.createObjectNode();
        overview.put("borrowerLoanStatus", LoanApi.loanStatus(user))
                .put("creditEvaluationStatus", user.creditEvaluationStatus)
                .put("checkingProgress", all == 0 ? 0f : (float) valid / all)
                .put("loanRiverQuota", quota)
                .put("loanRiverLeftQuota", leftQuota(user))
                .put("checkingItemQuota", AuthApi.itemQuota(user))
                .put("alternativeQuota", partnerQuota(user))
                .put("loanableProductNumber", loanable);
        return overview;
    }

    /**
     * What the partner platforms of the small-loan ads (data/ads.json) would lend once the
     * evaluation is done: the largest line whose minimum the valid items' quota reaches, at most
     * that quota.
     */
    static double partnerQuota(StubServer.User user) throws Exception {
        if (!"COMPLETED".equals(user.creditEvaluationStatus)) {
            return 0;
        }
        double reach = AuthApi.itemQuota(user);
        double best = 0;
        for (JsonNode ad : StubServer.data("ads.json")) {
            if (ad.path("types").toString().contains("lr-app-smallads") && ad.path("minAmount").asDouble() <= reach) {
                best = Math.max(best, Math.min(reach, ad.path("maxAmount").asDouble()));
            }
        }
        return best;
    }

    static double leftQuota(StubServer.User user) {
        double left = 0;
        for (ObjectNode line : user.creditLines) {
            left += line.path("leftQuota").asDouble();
        }
        return left;
    }
}
