package com.solmero.android.web.deeplink;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Deep link result annotation.
 *
 * The follow case is commonly used:
 *
 * <code>
 *
 * public class DeepLinkMainActivity extends BaseDeepLinkActivity {
 *     //Base code ...
 *
 *     @DeepLinkResult(
 *         requestCode = OpenoActivity.REQUEST_CODE,
 *         resultCode = Activity.RESULT_OK)
 *     public void openoSetOk() {
 *         // do something.
 *     }
 *
 *     Other codes ...
 * }
 *
 * </code>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DeepLinkResult {
    int requestCode() default 0;
    int resultCode() default 0;
}
