/*
 * List fragment for picking a coupon. It loads the coupon list and appends an empty coupon as the
 * "don't use" row. A row shows as checked when its id equals the couponId extra of the host
 * activity's intent; that id is read in initListView and compared on every bind. Tapping a row
 * returns that coupon's id, amount and display name to the caller as RESULT_OK and finishes the
 * activity.
 */
package com.solmero.android.payments.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.common.utils.StringFormatter;
import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.network.NetworkFactory;
import com.solmero.android.payments.R;
import com.solmero.android.payments.base.DRPayBaseListFragment;
import com.solmero.android.payments.net.PaymentsRequest;
import com.solmero.android.payments.net.content.Coupons;
import com.solmero.android.payments.ui.widget.ColorFilterDrawable;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.Date;

public class CouponsListFragment extends DRPayBaseListFragment<Coupons.Coupon> {

  /**
   * Stays 0 when the intent is null or lacks the extra.
   */
  private long couponId;

  public CouponsListFragment() {
    super(false, "couponsListFragment", R.layout.drpay_list_item_coupon);
  }

  @Override
  protected void initListView(ListView view) {
    Activity activity = getCompatActivity();
    Intent intent = activity.getIntent();
    if(intent!=null) {
      couponId = intent.getLongExtra("couponId",0);
    }
  }

  @Override
  protected void requestData(final int pageIndex, int size, long timeStamp) {
    PaymentsRequest request = NetworkFactory.getRetrofit().create(PaymentsRequest.class);
    addRequest("coupons", request.coupons(getString(R.string.drpay_coupons_url)), contentWrapper -> {
          // 末尾追加一个空优惠券，作为"不使用"选项
          Coupons.Coupon cp = new Coupons.Coupon();
          Coupons coupons = contentWrapper.getContent();
          // The list from the reply is changed in place, and both the item count and the loaded
          // size include the extra entry, so n coupons give n+1 rows.
          coupons.getCouponList().add(cp);
          setItemCount(coupons.getCouponList().size());
          onDataLoaded(coupons.getCouponList().size(), coupons.getCouponList(), pageIndex, timeStamp, false);
        }
    );
  }

  @Override
  public void bindItemView(Context context, View view, Coupons.Coupon bean, int position) {
    // The holder is cached in the view tag, so a recycled row reuses its holder instead of
    // building a new one.
    ItemViewHolder holder = (ItemViewHolder) view.getTag();
    if(holder == null) {
      holder = new ItemViewHolder(view);
      view.setTag(holder);
    }
    holder.bind(bean);
  }

  /**
   * Holds the row's views and the coupon last bound to it; onClick reads that coupon.
   */
  class ItemViewHolder extends AutomaticViewHolder implements View.OnClickListener {
    @Res
    private TextView txtUnuse;
    @Res
    private LinearLayout lyCouponInfo;
    @Res
    private TextView txtName;
    @Res
    private TextView txtDate;
    @Res
    private ImageView ivChecked;

    private Coupons.Coupon coupon;

    public ItemViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
    }

    void bind(Coupons.Coupon bean) {
      coupon = bean;
      // Id 0 marks the appended "don't use" row, which shows only its label.
      if(coupon.getCouponId()==0){
        txtUnuse.setVisibility(View.VISIBLE);
        lyCouponInfo.setVisibility(View.GONE);
      }else{
        txtUnuse.setVisibility(View.GONE);
        lyCouponInfo.setVisibility(View.VISIBLE);
        txtName.setText(coupon.getCouponDisplayName());
        // The valid end date is read by Date as epoch milliseconds and formatted with the shared
        // date formatter into the expiry text.
        txtDate.setText(getString(R.string.drpay_xmlCoupons_expiryDate,StringFormatter.dateFormat.format(new Date(coupon.getValidEndDate()))));
      }
      // Because couponId defaults to 0, the "don't use" row is the one checked when no coupon was
      // preselected.
      if(couponId==coupon.getCouponId()){
        ivChecked.setImageDrawable(new ColorFilterDrawable(getContext(), R.drawable.drpay_choose, R.color.drBg));
      } else {
        ivChecked.setImageResource(R.drawable.drpay_unchoose);
      }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
      VdsAgent.onClick(this, view);
      Intent intent = new Intent();
      // Returns the tapped coupon, including the empty "don't use" one, to the activity that
      // started this screen.
      intent.putExtra("couponId",coupon.getCouponId());
      intent.putExtra("deductAmount",coupon.getAmount());
      intent.putExtra("deductInfo",coupon.getCouponDisplayName());
      getActivity().setResult(Activity.RESULT_OK,intent);
      getActivity().finish();
    }
  }

}
