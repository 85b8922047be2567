/*
 * Holds process-wide static state and helpers: user identity fields, counters that hand out
 * request and notification codes, hosts derived from the current base URL, and an overdue check
 * for repayment status codes.
 */
package com.welronix.bpo.common;

public class Constants {
	public static String userName;
	public static String phoneNumber;
	public static String userId;
	public static String deviceId;

	/**
	 * Each call returns the current value and then increments it, so the codes run 10001, 10002
	 * and so on.
	 */
	private static int requestCodeCounter = 10001;

	public static int nextRequestCode() {
		return requestCodeCounter++;
	}

	private static int notifyCodeCounter = 10;

	public static int nextNotifyCode() {
		return notifyCodeCounter++;
	}

	public static boolean debugEnabled = false;

	public static final class COOKIE {
	}

	public static final class BIGLOAN {
	}

	public static final class CREDITCARD {
	}

	public static final class HOST {
		// build loan river host by api host.
		public static String getLoanRiverHost() {
			return URLChooser.getBaseUrl().replace("api", "loanriver");
		}

		public static String getSiteHost() {
			return URLChooser.getBaseUrl().replace("api", "s");
		}

		public static String getDemoAwareHost() {
			if (URLChooser.getBaseUrl().indexOf("api-demo") > 0) {
				return URLChooser.getBaseUrl().replace("api-demo", "s");
			} else {
				return URLChooser.getBaseUrl().replace("api", "s");
			}
		}
	}

	public static final class LoanStatus {
	}

	public static class CreditLineStatus {
	}

	public static class CreditEvaluationStatus {
	}

	public static class PaymentMethod {
	}

	public static class Action {
	}

	public static class BankCard {
	}

	public static class RepaymentStatus {
		public static boolean isRepaymentOverdue(String repaymentStatus) {
			// True only for S14, S15 or S16, because the S11 to S13 negations are already implied
			// by the positive match; any other value, null included, gives false.
			return !"S11_FUTURE".equals(repaymentStatus)
					&& !"S12_NOTIFIED".equals(repaymentStatus)
					&& !"S13_PENDING_ACH".equals(repaymentStatus)
					&& ("S14_PENDING_GRACE_PERIOD"
					.equals(repaymentStatus)
					|| "S15_PENDING_LATE16_31"
					.equals(repaymentStatus) || "S16_CLOSED_UNPAID"
					.equals(repaymentStatus));
		}
	}
}
