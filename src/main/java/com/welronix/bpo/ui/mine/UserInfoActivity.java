/*
 * Profile screen that reloads the borrower data on every resume and shows the name, the ID
 * verification state and a formatted phone number. The ID and phone rows open verification or
 * binding only while those values are still empty. Each resume also loads a fixed image, shows it
 * as a circular avatar and blurs it on an AsyncTask whose result becomes the header background.
 * onPause undoes this by clearing the background, cancelling a running blur and recycling the
 * blurred bitmap.
 */
package com.welronix.bpo.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmero.android.common.utils.GaussianBlur;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.ContentWrapper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.ImageLoader;
import com.welronix.bpo.common.StringUtils;
import com.welronix.bpo.service.user.BorrowerInfo;
import com.welronix.bpo.service.user.ProfileService;
import com.welronix.bpo.ui.auth.idcard.IDCardVerifyActivity;
import com.welronix.bpo.widget.ItemView;

import java.lang.ref.WeakReference;

import io.reactivex.functions.Consumer;

public class UserInfoActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Res
    ImageView imgAvatar;
    @Res
    ImageView imgBlurAvatar;
    @Res
    ItemView itemIdCard;
    @Res
    ItemView itemPhoneNum;

    @Res
    TextView tvName;
    @Res
    TextView tvLevel;

    /**
     * Only a weak reference is kept here. While the bitmap is shown, the background drawable holds
     * it, and onPause recycles it if it is still reachable.
     */
    private WeakReference<Bitmap> blurredBitmapRef;

    /**
     * The most recent blur task. Each applyAvatar call replaces it, so onPause can cancel only the
     * latest one.
     */
    private BlurTask blurTask;

    private BorrowerInfo borrowerInfo;

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_user_info;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setTitle((CharSequence) null);

        itemIdCard.setOnClickListener(this);
        itemPhoneNum.setOnClickListener(this);
    }

    @Override
    protected boolean hasToolbarLayout() {
        return false;
    }

    @Override
    protected void onResume() {
        //请求数据
        loadBorrowerInfo();
        loadBanner();
        super.onResume();

    }

    @Override
    protected void onPause() {
        // The background is cleared before the blurred bitmap is recycled, so the view is not left
        // drawing a recycled bitmap.
        setBlurBackground(null);
        if (blurTask != null && !blurTask.isCancelled()) {
            blurTask.cancel(true);
        }
        recycleBitmap(blurredBitmapRef != null ? blurredBitmapRef.get() : null);
        super.onPause();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Clicks do nothing until a profile has loaded. After a failed load borrowerInfo is null,
        // so both rows stay inactive.
        if (borrowerInfo != null) {
            if (v == itemIdCard) {//验证身份证
                openIdCardVerify();
            } else if (v == itemPhoneNum) {//绑定手机号
                openPhoneBinding();
            }
        }
    }

    private void loadBorrowerInfo() {
        addRequest("borrower/info",
            retrofit.create(ProfileService.class).getBorrowerInfo(),
            (Consumer<ContentWrapper<BorrowerInfo>>) o -> handleBorrowerInfo(o),
            (Consumer<Throwable>) o -> handleBorrowerError(o));
    }

    private void handleBorrowerInfo(ContentWrapper<BorrowerInfo> wrapper) throws Exception {
        borrowerInfo = wrapper.getContent();
        refreshViews();
    }

    private void handleBorrowerError(Throwable e) throws Exception {
        // On error the profile is cleared, which blanks the rows and disables their clicks.
        borrowerInfo = null;
        refreshViews();
    }

    /**
     * 设置用户行
     */
    private void refreshViews() {
        // An empty or null ssn counts as unverified, so the row shows the go-verify text. Any
        // other value shows the verified text.
        if (borrowerInfo == null) {
            tvName.setText(null);
            itemIdCard.setDesc(null);
            itemPhoneNum.setDesc(null);
        } else {
            //用户名称
            tvName.setText(borrowerInfo.name);
            //身份证验证状态
            itemIdCard.setDesc(TextUtils.isEmpty(borrowerInfo.ssn)
                ? getString(R.string.mine_goVerify) : getString(R.string.mine_verified));
            //用户手机号绑定
            itemPhoneNum.setDesc(StringUtils.formatPhone(borrowerInfo.cellphone));
        }
    }

    /**
     * 验证身份证
     */
    private void openIdCardVerify() {
        if (borrowerInfo == null) {
            return;
        }
        // A verified user gets no navigation from this row.
        if (TextUtils.isEmpty(borrowerInfo.ssn)) {
            openActivity(IDCardVerifyActivity.class);
        }
    }

    /**
     * 绑定手机号
     */
    private void openPhoneBinding() {
        if (borrowerInfo == null) {
            return;
        }
        // When a number is already bound, the row only displays it. An empty cellphone opens
        // binding through BlankActivity with the phone layout and title extras.
        if (TextUtils.isEmpty(borrowerInfo.cellphone)) {
            Intent intent = new Intent(this, BlankActivity.class);
            intent.putExtra("title", getString(R.string.mobilePhone_title));
            intent.putExtra("layoutId", R.layout.activity_mobile_phone);
            startActivity(intent);
        }
    }

    /**
     * 加载背景图片
     */
    private void loadBanner() {
        String link = "https://static.example/static/image/touzichenggongyebanner-690X260px.jpg";
        ImageLoader.loadBitmapOptionalCache(this, link, bitmap -> applyAvatar(bitmap), false);
    }

    /**
     * 显示头像
     */
    private void applyAvatar(Bitmap b) {
        if (b != null) {
            // The same bitmap feeds both the blur task and the circular avatar. A null bitmap
            // leaves both views unchanged.
            blurTask = new BlurTask();
            blurTask.execute(b);

            RoundedBitmapDrawable roundedAvatar = RoundedBitmapDrawableFactory.create(getResources(), b);
            roundedAvatar.setCircular(true);
            imgAvatar.setImageDrawable(roundedAvatar);
        }
    }

    //设置模糊背景
    private void setBlurBackground(Bitmap bitmap) {
        BitmapDrawable drawable = null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(getResources(), bitmap);
        }
        // setBackground exists from API 16 on, and older releases use setBackgroundDrawable. A
        // null bitmap passes a null drawable, which removes the background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imgBlurAvatar.setBackground(drawable);
        } else {
            imgBlurAvatar.setBackgroundDrawable(drawable);
        }
    }

    private void recycleBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 模糊处理
     */
    class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return blurBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBlurred(bitmap);
        }

        protected Bitmap blurBitmap(Bitmap... params) {
            // Only the first bitmap is blurred. If the task is cancelled during the blur, it
            // returns null so no background is applied.
            if (params != null && params[0] != null) {
                Bitmap blurred = GaussianBlur.blur(params[0], 64, 36, 3);
                return isCancelled() ? null : blurred;
            }
            return null;
        }

        protected void onBlurred(Bitmap result) {
            super.onPostExecute(result);
            // A null result leaves the background as it is. Otherwise the blurred bitmap is
            // remembered for recycling in onPause and shown as the background.
            if (result != null) {
                blurredBitmapRef = new WeakReference<>(result);
                setBlurBackground(blurredBitmapRef.get());
            }
        }
    }
}
