package com.solmero.android.web.deeplink;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Deep linking mapping annotation.
 *
 * The follow case is commonly used:
 *
 * <code>
 *
 * public class DeepLinkMainActivity extends BaseDeepLinkActivity {
 *     //Base code ...
 *
 *     @DeepLinkMapping(action = "product/all")
 *     public void orderMember(Map paramsMap) {
 *         startActivity(OpenoActivity.class);
 *     }
 *
 *     @DeepLinkMapping(action = "account/bills")
 *     public void bills(Map paramsMap) {
 *         startActivity(MessageActivity.class);
 *     }
 *
 *     @DeepLinkMapping(action = "account/payment")
 *     public void paymentLodging(Map paramsMap) {
 *         startActivity(MessageActivity.class);
 *     }
 *
 *     @DeepLinkMapping(action = "profile")
 *     public void account(Map paramsMap) {
 *         finish();
 *     }
 *
 *     Other codes ...
 * }
 *
 * </code>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DeepLinkMapping {
    String action();
}
