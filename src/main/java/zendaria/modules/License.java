package zendaria.modules;

import android.content.Context;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

import zendaria.RCConfig;
import zendaria.UserIdStore;
import zendaria.utils.FileUtils;
import zendaria.utils.Logger;
import zendaria.utils.RsaUtil;
import zendaria.utils.Utils2;

public class License  {


    private static Context            appContext;
    private static String             licensePath;
    private static boolean            licenseRequested = false;
    private static String             publicKeyPem     = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9Kc8mMB5RJh00kftQBQaYNlrN\n" +
            "iNDEkin2I1bqfAjVj1G//BWnHJZHWxIbnv9L9l2vcbT4chOgtNnWNSzQ5UZNrcXx\n" +
            "Ly+hXw/2s0EJDefUJvTCf5Gou0q2Id+jhB7RRgDAo8nbc3mA94+ASJ7I5HiPBqq5\n" +
            "/l/Klleio4l/zwbITQIDAQAB";
    private LicenseCallback callback;



    public License(Context appContext, LicenseCallback callback) {
        this.callback = callback;
        License.appContext = appContext;
        licensePath = License.appContext.getFilesDir().getAbsolutePath() + File.separator + RCConfig.Status.statusValid + ".lic";
    }

    /**
     * The license file must decrypt with the embedded public key to JSON whose "android" field
     * equals this package name. Dates are checked against a server's clock, not the device clock.
     */
    public void verifyLicense() {
        try {
            RSAPublicKey publicKey = RsaUtil.parsePublicKey(publicKeyPem);
            if (publicKey != null) {
                String licenseData = FileUtils.readFile(licensePath);
                if (licenseData.length() == 0) {
                    handleLicenseFailure();
                }else {
                    byte [] decodedData = RsaUtil.decrypt(publicKey, licenseData);
                    if (decodedData == null) {
                        handleLicenseFailure();
                    }else {
                        JSONObject jsonObject = new JSONObject(new String(decodedData));
                        if (appContext.getPackageName().equals(jsonObject.getString("android"))) {
                            SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");

                            //设置一下这个sdf的TimeZone
                            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

                            Date startDate = sdf.parse(jsonObject.getString("start_time"));
                            Date endDate = sdf.parse(jsonObject.getString("end_time"));
                            if(endDate == null || startDate == null){
                                handleLicenseFailure();
                            }

                            new Thread() {
                                @Override
                                public void run() {
                                    try {
                                        URL url = new URL("https://www.baidu.com");
                                        URLConnection uc = url.openConnection();//生成连接对象
                                        uc.connect(); //发出连接
                                        // A response without a Date header gives 0, i.e. 1970.
                                        // That makes the start delta negative and fails the
                                        // license.
                                        long ld = uc.getDate(); //取得网站日期时间

                                        Date webNowDate = new Date(ld); //转换为标准时间对象

                                        double delta_start_sec = (webNowDate.getTime() - startDate.getTime())/(1000.0*60*60*24);
                                        // The +1 keeps the whole end_time day valid.
                                        double delta_end_sec = (endDate.getTime() - webNowDate.getTime())/(1000.0*60*60*24)+1;

                                        if(delta_start_sec < 0 || delta_end_sec < 0){
                                            handleLicenseFailure();
                                        }else {
                                            if (callback != null) {
                                                callback.onValid();
                                            }
                                        }

                                    } catch (Exception e) {
                                        Logger.log("[-]\t" + e.toString());
                                    }
                                }
                            }.start();
                        }else {
                            handleLicenseFailure();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadLicense() {
        new Thread() {
            @Override
            public void run() {
                // The response is written as the new license and verified again. A second failure
                // then reports invalid instead of downloading again.
                String resp = Utils2.postEncryptedData(RCConfig.Status.licenseValid + "/downlcdb", new UserIdStore.PayloadBuilder().build(new JSONObject()));
                FileUtils.writeFile(resp, licensePath);
                verifyLicense();
            }
        }.start();

    }

    private void handleLicenseFailure() {
        // licenseRequested is static, so only one download is attempted per process across all
        // instances.
        if (!licenseRequested) {
            downloadLicense();
            licenseRequested = true;
        }else{
            callback.onInvalid();
        }
    }



    public interface LicenseCallback{
        void onValid();
        void onInvalid();
    }


}
