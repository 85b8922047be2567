/*
 * Launches the MoxieSDK collection flow with the alipay function as soon as the fragment
 * initializes, and chooses the API key by whether URLChooser reports the Demo base URL. The SDK
 * reports progress through a callback. Codes other than 1 are only logged, and the callback
 * returns false. Code 1 finishes the SDK page and, for task types other than bank or email, posts
 * the task id to the platform service, then hides the loading view and presses back once that
 * request answers. The shared SDK instance is cleared when the fragment is destroyed.
 */
package com.welronix.bpo.ui.auth.zhima;

import android.os.Bundle;
import android.util.Log;

import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.common.URLChooser;
import com.welronix.bpo.service.platform.PlatformService;
import com.welronix.bpo.util.EventUtils;
import com.moxie.client.manager.MoxieCallBack;
import com.moxie.client.manager.MoxieCallBackData;
import com.moxie.client.manager.MoxieContext;
import com.moxie.client.manager.MoxieSDK;
import com.moxie.client.model.MxParam;

import java.util.HashMap;
import java.util.Map;

public class ZhiMaAuthFragment extends BaseFragment {
    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_zhima_auth;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        startZhiMaAuth();
    }

    private void startZhiMaAuth() {
        // The click is tracked before any setup, so it is recorded even if the SDK start fails.
        EventUtils.trackEvent(getActivity(),EventUtils.zhimaClick);

        MxParam mxParam = new MxParam();
        mxParam.setUserId("YOUR_MOXIE_USER_ID");
        // Only the Demo base URL type gets the demo key; every other type uses the other key.
        if(URLChooser.getUrlType() == URLChooser.BaseURLType.Demo){
            mxParam.setApiKey("YOUR_MOXIE_DEMO_API_KEY");
        }else {
            mxParam.setApiKey("YOUR_MOXIE_API_KEY");
        }
        mxParam.setFunction("alipay");

        startMoxieAuth(mxParam);
    }

    private void startMoxieAuth(MxParam mxParam){
        // Any exception from starting the SDK is only printed, and the fragment stays open with
        // nothing further started.
        try{
            MoxieSDK.getInstance().start(getActivity(), mxParam, new MoxieCallBack() {
                @Override
                public boolean callback(MoxieContext moxieContext, MoxieCallBackData moxieCallBackData) {
                    // A null payload is logged and declined by returning false.
                    if(moxieCallBackData == null){
                        Log.d("moxie_zhima","moxieCallBackData is null");
                        return false;
                    }
                    Log.d("BigdataFragment"  ,"MoxieSDK Callback Data : " + moxieCallBackData.toString());
                    // Only a successful collection closes the SDK page and consumes the callback
                    switch (moxieCallBackData.getCode()){
                        case 0:
                            Log.d("moxie_zhima","认证失败");
                            break;
                        case 1:
                            Log.d("moxie_zhima","任务采集成功，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            // Only code 1 reads the task type; bank and email tasks skip the
                            // submission but still finish the SDK page below.
                            switch (moxieCallBackData.getTaskType()){
                                case "bank":
                                    break;
                                case "email":
                                    break;
                                default:
                                    Log.d("moxie_zhima","认证成功");
                                    //认证成后需要将taskId传递给客户端指定的接口
                                    submitTaskId(moxieCallBackData.getTaskId());
                                    break;
                            }
                            moxieContext.finish();
                            return true;
                        case 2:
                            // Code 2 only logs, and isLoginDone decides which of two messages is
                            // written.
                            if(moxieCallBackData.isLoginDone()){
                                Log.d("moxie_zhima","任务已经登录成功，正在采集中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            }else{
                                Log.d("moxie_zhima","任务正在登录中，SDK退出后不会再回调任务状态，任务最终状态会从服务端回调，建议轮询APP服务端接口查询任务/业务最新状态");
                            }
                            break;
                        case -1:
                            Log.d("moxie_zhima","任务未开始");
                            break;
                        case -2:
                            Log.d("moxie_zhima","认证失败(平台方服务问题)");
                            break;
                        case -3:
                            Log.d("moxie_zhima","认证失败");
                            break;
                        case -4:
                            Log.d("moxie_zhima","认证失败("+moxieCallBackData.getMessage()+")");
                            break;
                    }
                    // Every code except 1 reaches this false, including codes not listed in the
                    // switch.
                    return false;
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called from the SDK callback for code 1; the response handler ignores the response body,
     * hides the loading view and backs out of the activity.
     */
    private void submitTaskId(String taskId){
        showLoading();
        Map<String , String> params =new HashMap<>();
        params.put("taskId",taskId);
        addRequestV3("post-mx",retrofit.create(PlatformService.class).postMxTaskId(params), data -> {
            hideLoading();
            getActivity().onBackPressed();
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared MoxieSDK instance after the fragment's own teardown has run.
        MoxieSDK.getInstance().clear();
    }
}
