/*
 * Collects a loan amount and a repayment period, then opens MaoConsultProductActivity with both.
 * The period is picked by swiping a ViewPager whose adapter reports a huge page count and maps
 * each position onto the ten labels, so the list wraps endlessly. onPageSelected stores the label
 * index in currentIndex and shows the neighbouring labels in two side TextViews. onClick reads
 * that index, looks up the day count in periodDays and puts amount, label and day count into the
 * intent.
 */
package com.welronix.bpo.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solmero.android.common.viewholder.Res;
import com.solmero.android.widgets.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragmentActivity;
import com.welronix.bpo.util.EventUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaoConsultActivity extends BaseFragmentActivity implements View.OnClickListener {

    @Res
    ImageView maoConsultClose;
    @Res
    Button maoConsultBtn;
    @Res
    EditText consultMoneyEText;
    @Res
    ViewPager consultViewPager;
    @Res
    TextView consultTextBefore;
    @Res
    TextView consultTextAfter;
    /**
     * Maps each label to its day count as text. Keys must match the periodLabels strings exactly,
     * because onClick looks up by the selected label and a miss puts null in the consulValue
     * extra; the last entry is one day more than the 36-month value.
     */
    private static Map<String, String> periodDays = new HashMap<>();

    static {
        periodDays.put("1个月以内", "30");
        periodDays.put("2个月", "60");
        periodDays.put("3个月", "90");
        periodDays.put("6个月", "180");
        periodDays.put("9个月", "270");
        periodDays.put("12个月", "360");
        periodDays.put("18个月", "540");
        periodDays.put("24个月", "720");
        periodDays.put("36个月", "1080");
        periodDays.put("36个月以上", "1081");
    }

    ;
    /**
     * Page order for the pager: init builds one view per entry, and onPageSelected and onClick
     * index into this array, so its length is the wrap size.
     */
    private String[] periodLabels = new String[]{"1个月以内", "2个月", "3个月", "6个月", "9个月", "12个月", "18个月", "24个月", "36个月", "36个月以上"};;
    /**
     * Starts at 1 to match the "2个月" item selected in init, because onPageSelected is not called for
     * that first position and would otherwise never set this.
     */
    private volatile int currentIndex = 1;//指针指针默认指向第二个

    @Override
    protected boolean hasToolbarLayout() {
        return false;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_mao_consult;
    }


    @Override
    protected void init(Bundle savedInstanceState) {


        maoConsultBtn.setOnClickListener(this);
        maoConsultClose.setOnClickListener(this);
        consultMoneyEText.setFocusable(true);
        consultMoneyEText.setFocusableInTouchMode(true);

        // One centred TextView per label in periodLabels order, so view index i always shows
        // periodLabels[i].
        List<View> views = new ArrayList<>();
        for (String label : periodLabels) {
            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(getResources().getColor(R.color.black15));
            textView.setText(label);
            textView.setTextSize(25);
            views.add(textView);
        }

        consultViewPager.setAdapter(new MyViewPagerAdapter(views));
        // This selects "2个月". Positions start near the middle of the range, so swiping either
        // way keeps wrapping through the labels.
        int middle = Integer.MAX_VALUE / 2;
        // Integer.MAX_VALUE / 2 is 1073741823, whose remainder by 10 is 3; subtracting it gives
        // 1073741820, a multiple of the label count, and adding 1 lands on index 1.
        consultViewPager.setCurrentItem(middle - middle % periodLabels.length + 1);
        consultViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("onPageSelected.position", position + "");
                // Reduces the pager position to a label index; for example, position 1073741830
                // gives index 0, so the before text shows "36个月以上" and the after text shows "2个月".
                int index = position % periodLabels.length;
                Log.d("onPageSelected.index", index + "");
                currentIndex = index;
                // The first and last indices wrap to the other end of the array for the side
                // labels; the final branch covers indices 1 through length minus 2.
                if (index == 0) {
                    consultTextBefore.setText(periodLabels[periodLabels.length-1]);
                    consultTextAfter.setText(periodLabels[index + 1]);
                } else if (index == periodLabels.length - 1) {
                    consultTextBefore.setText(periodLabels[index - 1]);
                    consultTextAfter.setText(periodLabels[0]);
                } else if (index < periodLabels.length - 1) {
                    consultTextBefore.setText(periodLabels[index - 1]);
                    consultTextAfter.setText(periodLabels[index + 1]);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this,view);
        if (maoConsultBtn == view) {
            String consultMoneyText = consultMoneyEText.getText().toString();
            // An empty amount only shows a toast and stays on this screen; no other check is made
            // on the text.
            if (TextUtils.isEmpty(consultMoneyText)) {
                ToastUtil.showResource(this, R.string.basicInfoVerify_inputMoney, 0);
            } else {
                String amount = consultMoneyEText.getText().toString();
                EventUtils.trackEvent(this,EventUtils.homepageConsultClickSecond
                );
                // The extra names amount, consulKey and consulValue are the ones
                // MaoConsultProductActivity reads in its init.
                Intent intent = new Intent(this,MaoConsultProductActivity.class);
                intent.putExtra("amount",amount);
                if(currentIndex<periodLabels .length){
                    // currentIndex is a remainder by the label count, or 1 before any swipe, so it
                    // indexes periodLabels directly.
                    String consulKey = periodLabels[currentIndex];
                    String consulValue = periodDays.get(consulKey);
                    intent.putExtra("consulKey",consulKey);
                    intent.putExtra("consulValue",consulValue);
                }
                startActivity(intent);

            }
        }else if(maoConsultClose == view){
            finish();
        }
    }

    /**
     * Endless adapter over a fixed list of views: positions are reduced modulo the list size, so
     * the same view objects are reused on every lap.
     */
    public class MyViewPagerAdapter extends PagerAdapter {

        private List<View> views;


        public MyViewPagerAdapter(List<View> views) {

            this.views = views;
        }



        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 23 with 10 views reuses view 3. A view can have only one parent, so it is
            // detached from wherever it was last attached before being added here.
            int index = position % views.size();
            View view = views.get(index);
            ViewParent viewParent = view.getParent();
            if (viewParent != null) {
                ViewGroup parent = (ViewGroup) view.getParent();
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself as the page key, so identity comparison is
            // enough.
            return view == o;
        }

        @Override
        public int getCount() {
            // A null or empty list reports zero pages, which also keeps instantiateItem from
            // taking a remainder by zero.
            return views == null || views.size() == 0 ? 0 : Integer.MAX_VALUE;
        }

        /**
         * Pages are not removed here; a view left in the container is detached and re-added by
         * instantiateItem when its index comes up again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }


}
