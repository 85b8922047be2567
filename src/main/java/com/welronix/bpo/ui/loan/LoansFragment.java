/*
 * Lists the user's unsettled loans and pending withdrawal applications, with a summary header
 * showing the withdrawal count and the auto-deduct bank card. Each time the fragment becomes
 * visible it fetches three sources in parallel: the CMS product catalogue, the loan applications
 * and the loans. It merges them into one list: applications still being processed come first, then
 * every unsettled loan, and each entry takes the icon of its matching product. The merged entries
 * replace the contents of the list that backs the adapter, and the inner ViewHolder renders each
 * row. A row fetches its repayment detail the first time it is bound, and the arrival of that
 * detail triggers a rebind that shows the amount and due-date state.
 */
package com.welronix.bpo.ui.loan;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solmero.android.common.utils.CommonAdapter;
import com.solmero.android.common.viewholder.AutomaticViewHolder;
import com.solmero.android.common.viewholder.Res;
import com.solmero.android.dialog.CommonDialog;
import com.solmero.android.network.ContentWrapper;
import com.solmero.android.network.retrofit.ServiceCreator;
import com.solmero.android.widgets.NetImageView;
import com.welronix.bpo.DRApplication;
import com.welronix.bpo.R;
import com.welronix.bpo.base.BaseFragment;
import com.welronix.bpo.base.BlankActivity;
import com.welronix.bpo.common.Constants;
import com.welronix.bpo.common.DateUtils;
import com.welronix.bpo.common.MappingUtil;
import com.welronix.bpo.service.CMSService;
import com.welronix.bpo.service.LoanApplicationService;
import com.welronix.bpo.service.RepaymentService;
import com.welronix.bpo.service.cms.ShuoJieProductEntity;
import com.welronix.bpo.service.loanapplication.LoanEntity;
import com.welronix.bpo.service.repayment.BankCardEntity;
import com.welronix.bpo.service.repayment.LoanDetailEntity;
import com.welronix.bpo.ui.drpay.PaymentUtil;
import com.welronix.bpo.util.EventUtils;
import com.welronix.bpo.util.Formatter;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class LoansFragment extends BaseFragment implements CommonAdapter.ViewBinder<LoanEntity>
{

    @Res
    private ListView listView;

    @Res
    private TextView tvCardInfo;

    @Res
    private TextView tvTotal;

    /**
     * Passed by reference to the adapter in init, so it is only ever cleared and refilled, never
     * replaced, or the adapter would keep showing the old list.
     */
    private List<LoanEntity> loans = new ArrayList<>();

    private CommonAdapter<LoanEntity> adapter;

    private LoanApplicationService loanApplicationService;

    private RepaymentService repaymentService;

    private String subType;

    /**
     * Points at the site host rather than the inherited retrofit. Only the product catalogue
     * request in loadLoans goes through it.
     */
    private Retrofit cmsRetrofit;

    @Res
    private View layoutHeader;

    private View noLoanHeader;

    private View footerView;

    /**
     * Set inside combineLoans and read in onLoansLoaded to fill tvTotal, so that text always
     * reflects the most recent merge.
     */
    private int withdrawingCount;

    public LoansFragment()
    {
        // Built in the constructor, so it is ready before init or loadLoans run.
        cmsRetrofit = DRApplication.createRetrofit(Constants.HOST.getSiteHost());
    }

    @Override
    protected int getContentViewResId()
    {
        return R.layout.fragment_loans;
    }

    @Override
    protected void init(Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);

        // Read from the hosting activity's intent and passed unchanged to both the applications
        // request and the loans request.
        subType = getActivity().getIntent().getStringExtra("subType");

        repaymentService = retrofit.create(RepaymentService.class);
        loanApplicationService = retrofit.create(LoanApplicationService.class);

        // The adapter calls back into bindView on this fragment for every row, using the
        // list_loans_item layout.
        adapter = new CommonAdapter<>(getContext(), loans, this, R.layout.list_loans_item);
        listView.setAdapter(adapter);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        noLoanHeader = inflater.inflate(R.layout.list_header_no_loan, null);
        listView.addHeaderView(noLoanHeader);
        footerView = inflater.inflate(R.layout.list_footer_loan, null);
        listView.addFooterView(footerView);

        View tvHistory = findView(root, R.id.tvHistory);
        tvHistory.setOnClickListener(v -> onHistoryClick(v));
    }

    private void onHistoryClick(View v)
    {
        openHistory();
    }

    @Override
    protected void onVisible()
    {
        super.onVisible();

        // Runs again on every visibility change, so returning to this screen always refetches and
        // replaces the list.
        loadLoans();
    }

    private void loadLoans()
    {
        showLoading(true);

        // Flowable.zip waits for one result from each of the three requests before calling
        // combineLoans. An error from any one of them goes to onLoadError, and none of the partial
        // results are shown.
        addDisposable(Flowable.zip(ServiceCreator.createWrappedWithDefaultLogin("shuojie-products", cmsRetrofit.create(CMSService.class).getWelroNixProducts()),
                ServiceCreator.createWrappedWithDefaultLogin("borrowers/self/applications", loanApplicationService.withdrawing(subType)),
                ServiceCreator.createWrappedWithDefaultLogin("borrow-accounts/self/loans", repaymentService.getLoans(subType)),
                ((productsWrapper, applicationsWrapper, loansWrapper) -> combineLoans(productsWrapper, applicationsWrapper, loansWrapper)))
                .subscribe((loans) -> onLoansLoaded(loans), (error) -> onLoadError(error)));
    }

    /**
     * Runs as the zip combiner. Applications with status ACCEPTED, IN_FUNDING or ISSUING are
     * flagged as withdrawals and placed first, and their count goes into withdrawingCount. Every
     * loan whose status is not SETTLED follows. For example, applications with statuses ACCEPTED,
     * REJECTED and ISSUING plus loans with statuses SETTLED and OVERDUE give a three-entry list,
     * and withdrawingCount is 2.
     */
    final List combineLoans(ContentWrapper<List<ShuoJieProductEntity>> productsWrapper, ContentWrapper<List<LoanEntity>> applicationsWrapper, ContentWrapper<List<LoanEntity>> loansWrapper) throws Exception
    {
        List<LoanEntity> list = new ArrayList<>();
        for (LoanEntity application : applicationsWrapper.getContent())
        {
            String status = application.getStatus();
            if (("ACCEPTED".equals(status) || "IN_FUNDING".equals(status) || "ISSUING".equals(status)))
            {
                // This flag later decides both the row layout and whether a row click opens the
                // detail screen.
                application.setWithdraw(true);
                list.add(application);
            }
        }

        withdrawingCount = list.size();

        for (LoanEntity loan : loansWrapper.getContent())
        {
            if (!"SETTLED".equals(loan.getStatus()))
                list.add(loan);
        }

        List<ShuoJieProductEntity> products = productsWrapper.getContent();
        // With no product list, entries simply keep whatever icon they already carry.
        if (products != null)
        {
            for (LoanEntity entity : list)
            {
                String productCode = entity.getProductCode();
                // Entries without a product code are skipped so that equals is never called on
                // null. The first product with the same code wins.
                if (!TextUtils.isEmpty(productCode))
                {
                    for (ShuoJieProductEntity product : products) if (productCode.equals(product.getCode()))
                    {
                        entity.setIcon(product.getIcon());
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * The parameter shadows the field, so this.loans is the list the adapter is bound to.
     */
    private void onLoansLoaded(List<LoanEntity> loans) throws Exception
    {
        this.loans.clear();
        this.loans.addAll(loans);

        if (this.loans.size() > 0)
        {
            showLoanSummary();

            tvTotal.setVisibility(View.VISIBLE);

            hideNoLoanHeader();

            // Bank cards are requested only when at least one entry exists, because the card text
            // appears only in the summary that is shown here.
            loadBankCards();

            adapter.notifyDataSetChanged();
        }
        else
        {
            hideLoanSummary();

            showNoLoanHeader();

            adapter.notifyDataSetChanged();
        }

        // Set in both branches. In the empty branch tvTotal has already been hidden by
        // hideLoanSummary.
        tvTotal.setText(getString(R.string.loans_total, withdrawingCount));
        hideLoading(true);
    }

    private void onLoadError(Throwable e) throws Exception
    {
        hideLoading(true);
        // The error's own message is shown to the user in a confirm dialog.
        CommonDialog.showConfirm(getContext(), e.getMessage());
    }

    @Override
    public void bindView(Context context, View view, LoanEntity loan, int position)
    {
        // The holder is cached on the row view's tag, so a recycled view reuses its holder and its
        // view lookups instead of building new ones.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null)
        {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        holder.bindLoan(loan);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.loan_cal, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        if (item.getItemId() == R.id.actionbar_menu_cal)
        {
            result = true;
        }
        else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    private void openHistory()
    {
    }

    private void showLoanSummary()
    {
        layoutHeader.setVisibility(View.VISIBLE);
        tvTotal.setVisibility(View.VISIBLE);
    }

    private void hideLoanSummary()
    {
        layoutHeader.setVisibility(View.GONE);
        tvTotal.setVisibility(View.GONE);
    }

    private void showNoLoanHeader()
    {
        noLoanHeader.setVisibility(View.VISIBLE);
        View tvNoData = noLoanHeader.findViewById(R.id.tvNoData);
        tvNoData.setVisibility(View.VISIBLE);
    }

    private void hideNoLoanHeader()
    {
        View tvNoData = noLoanHeader.findViewById(R.id.tvNoData);
        tvNoData.setVisibility(View.GONE);
        noLoanHeader.setVisibility(View.GONE);
    }


    private void loadBankCards()
    {
        // Asks only for AUTO_DEDUCT cards. onBankCardsLoaded handles the result.
        addRequestV3("v3/borrow-accounts/self/bankcards", repaymentService.getBankcards("AUTO_DEDUCT"), (wrapper) -> onBankCardsLoaded(wrapper));
    }

    private void onBankCardsLoaded(ContentWrapper<List<BankCardEntity>> wrapper) throws Exception
    {
        List<BankCardEntity> cards = wrapper.getContent();
        if (cards != null)
        {
            // Only the first card whose verify value is VERIFIED or VERIFIED_BIND_3PARTY is shown.
            // If none matches, tvCardInfo keeps its previous text.
            for (BankCardEntity card : cards)
                if ("VERIFIED".equals(card.getVerify()) || "VERIFIED_BIND_3PARTY".equals(card.getVerify()))
                {
                    tvCardInfo.setText(getString(R.string.loans_cardInfo, card.getBankName(), maskAccountNumber(card.getBankAccountNumber())));

                    int iconResId = MappingUtil.getBankIconRes(card.getBankName());
                    // Only a positive resource id is treated as a known bank icon. Otherwise the
                    // text is shown without an icon.
                    if (iconResId > 0)
                    {
                        Drawable icon = ContextCompat.getDrawable(getContext(), iconResId);
                        int smallIconSize = getResources().getDimensionPixelSize(R.dimen.smallIconSize);
                        // setCompoundDrawables draws with the drawable's own bounds, so the icon
                        // must be given a size, here a square of smallIconSize pixels.
                        icon.setBounds(0, 0, smallIconSize, smallIconSize);
                        tvCardInfo.setCompoundDrawables(icon, null, null, null);
                    }

                    break;
                }
        }
    }

    /**
     * Keeps only the last four characters. For example, "6222021234567890" becomes "7890", a
     * three-character value is returned as is, and null or empty gives "".
     */
    private String maskAccountNumber(String accountNumber)
    {
        String result = "";
        if (!TextUtils.isEmpty(accountNumber))
        {
            result = accountNumber;
            int length = accountNumber.length();
            if (accountNumber.length() >= 4)
                result = accountNumber.substring(length - 4, length);
        }
        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }


    /**
     * Renders one loan row. It also holds the in-flight detail request for whichever loan is
     * currently bound to this recycled view.
     */
    class ViewHolder extends AutomaticViewHolder implements View.OnClickListener
    {
        @Res
        private NetImageView imgLogo;

        @Res
        private TextView tvLoanInfo;

        @Res
        private TextView tvDesc;

        @Res
        private View layoutLoanContent;

        @Res
        private TextView tvAmount;

        @Res
        private TextView tvProgress;

        @Res
        private TextView tvPayAtTheEnd;

        @Res
        private TextView tvDueDate;

        @Res
        private TextView tvLeft;

        @Res
        private TextView tvDelay;

        @Res
        private TextView btnRepayment;

        @Res
        private View imgDetail;

        @Res
        private View layoutHeader;

        @Res
        private View viewLine1;

        /**
         * Replaced on every bind. onClick and onLoanDetailLoaded both act on whatever loan is
         * bound at the time they run.
         */
        private LoanEntity loan;

        private Disposable detailDisposable;

        public ViewHolder(View v)
        {
            super(v);

            btnRepayment.setOnClickListener(this);
            // The whole row and the repayment button share one listener, and onClick tells them
            // apart.
            v.setOnClickListener(this);
        }

        public void bindLoan(LoanEntity loan)
        {
            if (loan == null)
                return;

            this.loan = loan;

            // Cancels the request started for a loan this view showed earlier. Without it, that
            // response would be stored on the newly bound loan, because onLoanDetailLoaded writes
            // to this.loan.
            if (detailDisposable != null && !detailDisposable.isDisposed())
                detailDisposable.dispose();

            double amount = 0d;
            if (!loan.isWithdraw())
            {
                layoutHeader.setVisibility(View.VISIBLE);
                viewLine1.setVisibility(View.VISIBLE);
                tvDesc.setVisibility(View.GONE);
                layoutLoanContent.setVisibility(View.GONE);
                imgDetail.setVisibility(View.GONE);

                LoanDetailEntity detail = loan.getDetail();
                // The first bind of a loan has no detail yet, so only the header is drawn, with an
                // amount of 0, and the detail is requested. Its arrival triggers a rebind through
                // notifyDataSetChanged, which then takes the full path below.
                if (detail == null)
                {
                    imgLogo.setImageUrl(loan.getIcon());
                    tvLoanInfo.setText(getString(R.string.loans_info, Formatter.formatYearMonthDay(loan.getApplyTime()), Formatter.formatMoney(amount)));
                    loadLoanDetail();
                    return;
                }

                int currentPeriodNumber = detail.getCurrentPeriodNumber();
                int totalPeriodNumber = detail.getTotalPeriodNumber();
                // Loans with more than one period show progress as current over total. A
                // single-period loan shows the pay-at-the-end label instead.
                if (totalPeriodNumber > 1)
                {
                    tvProgress.setVisibility(View.VISIBLE);
                    tvPayAtTheEnd.setVisibility(View.GONE);
                    tvProgress.setText(getString(R.string.loans_progress, currentPeriodNumber, totalPeriodNumber));
                }
                else
                {
                    tvProgress.setVisibility(View.GONE);
                    tvPayAtTheEnd.setVisibility(View.VISIBLE);
                }

                List<LoanDetailEntity.PaymentPlan> plans = detail.getPaymentPlans();
                List<LoanDetailEntity.PaymentDetail> details = detail.getPaymentDetails();

                boolean past = false;
                long dueD = 0;
                int detailCount = details != null ? details.size() : 0;
                int planCount = plans != null ? plans.size() : 0;
                // Plans and details are paired by index. Only as many pairs as the shorter list
                // are examined.
                int count = Math.min(detailCount, planCount);

                // Sum overdue installments; without any, take the first upcoming installment and its due date
                double totalAmount = 0;
                for (int i = 0; i < count; i++)
                {
                    LoanDetailEntity.PaymentDetail paymentDetail = details.get(i);
                    LoanDetailEntity.PaymentPlan paymentPlan = plans.get(i);

                    String status = paymentDetail.getStatus();
                    // For example, statuses S17_CLOSED_PAID, S14_PENDING_GRACE_PERIOD,
                    // S16_CLOSED_UNPAID and S11_FUTURE with plan totals 100, 200, 300 and 400 give
                    // a total of 500 and leave dueD at 0. With only S17 followed by S11, the total
                    // is 400 and dueD is that plan's due date.
                    if ("S11_FUTURE".equals(status)
                            || "S12_NOTIFIED".equals(status)
                            || "S13_PENDING_ACH".equals(status))
                    {
                        // Once an overdue installment has been seen, the upcoming one adds neither
                        // its amount nor its due date, so dueD stays 0 and the final else branch
                        // below applies.
                        if (!past)
                        {
                            totalAmount = paymentPlan.getTotalAmount();
                            dueD = paymentPlan.getDueD();
                        }

                        break;
                    }
                    else if ("S14_PENDING_GRACE_PERIOD".equals(status)
                            || "S15_PENDING_LATE16_31".equals(status)
                            || "S16_CLOSED_UNPAID".equals(status))
                    {
                        past = true;
                        totalAmount += paymentPlan.getTotalAmount();
                    }
                    else if ("S17_CLOSED_PAID".equals(status))
                    {

                    }
                }

                tvAmount.setText(Formatter.formatMoney(totalAmount));

                // The sign and size of daysBetween(now, dueD) choose the state. More than 7 shows
                // the "no repayment required" text. From 0 to 7 shows the days left and the
                // repayment button. Negative shows the delay.
                if (dueD > 0)
                {
                    tvDueDate.setText(getString(R.string.loans_dueDate, Formatter.formatMdDate(dueD)));

                    if (DateUtils.daysBetween(System.currentTimeMillis(), dueD) > 7)
                    {
                        tvDesc.setVisibility(View.VISIBLE);
                        tvDesc.setText(R.string.loans_noRepaymentRequired);
                        layoutLoanContent.setVisibility(View.GONE);
                        imgDetail.setVisibility(View.VISIBLE);
                    }
                    else if (DateUtils.daysBetween(System.currentTimeMillis(), dueD) >= 0)
                    {
                        tvDesc.setVisibility(View.GONE);
                        layoutLoanContent.setVisibility(View.VISIBLE);
                        tvAmount.setVisibility(View.VISIBLE);
                        tvLeft.setVisibility(View.VISIBLE);
                        tvLeft.setText(getString(R.string.loans_left, DateUtils.daysBetween(System.currentTimeMillis(), dueD)));
                        tvDelay.setVisibility(View.GONE);
                        btnRepayment.setVisibility(View.VISIBLE);
                        imgDetail.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tvDesc.setVisibility(View.GONE);
                        layoutLoanContent.setVisibility(View.VISIBLE);
                        tvAmount.setVisibility(View.VISIBLE);
                        tvLeft.setVisibility(View.GONE);
                        tvDelay.setVisibility(View.VISIBLE);
                        // The arguments are swapped relative to the other branches, so the delay
                        // is counted from the due date to now.
                        tvDelay.setText(LoansFragment.this.getString(R.string.loans_delay, DateUtils.daysBetween(dueD, System.currentTimeMillis())));
                        btnRepayment.setVisibility(View.VISIBLE);
                        imgDetail.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    tvDesc.setVisibility(View.GONE);
                    layoutLoanContent.setVisibility(View.VISIBLE);
                    tvAmount.setVisibility(View.VISIBLE);
                    tvLeft.setVisibility(View.GONE);
                    tvDelay.setVisibility(View.GONE);
                    btnRepayment.setVisibility(View.GONE);
                    imgDetail.setVisibility(View.VISIBLE);
                }

                // A loan row shows the approved amount from its detail.
                amount = loan.getDetail() != null ? loan.getDetail().getApprovedAmount() : 0d;
            }
            else
            {
                // A withdrawal row hides the loan header and details and shows only the pending
                // text. Its amount is the application's appAmount.
                layoutHeader.setVisibility(View.GONE);
                viewLine1.setVisibility(View.GONE);
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(R.string.loans_withdrawPendding);
                layoutLoanContent.setVisibility(View.GONE);
                imgDetail.setVisibility(View.GONE);

                amount = loan.getAppAmount();
            }

            imgLogo.setImageUrl(loan.getIcon());
            tvLoanInfo.setText(getString(R.string.loans_info, Formatter.formatYearMonthDay(loan.getApplyTime()), Formatter.formatMoney(amount)));
        }

        @Override
        public void onClick(View v)
        {
            // The repayment button always opens the detail. A plain row click does so only for
            // real loans, so withdrawal rows do nothing when tapped.
            if (v == btnRepayment)
                onLoanClick();
            else if (!loan.isWithdraw())
                onLoanClick();
        }

        private void onLoanClick()
        {
            // The tap is tracked before either detail screen opens.
            EventUtils.trackEvent(LoansFragment.this.getActivity(), EventUtils.myloanRepayClick);

            // The loan's payment method chooses between the two detail layouts,
            // activity_loan_detail_b and activity_loan_detail_a. Both open in BlankActivity with
            // the same title and loanId extras.
            if (PaymentUtil.isRepaymentType(loan.getPaymentMethod()))
                openPaymentLoanDetail();
            else
                openLoanDetail();
        }

        private void openLoanDetail()
        {
            Intent intent = new Intent(getContext(), BlankActivity.class);
            intent.putExtra("title", getString(R.string.loans_detail));
            intent.putExtra("layoutId", R.layout.activity_loan_detail_a);
            intent.putExtra("loanId", loan.getLoanId());
            startActivity(intent);
        }

        private void openPaymentLoanDetail()
        {
            Intent intent = new Intent(getContext(), BlankActivity.class);
            intent.putExtra("title", getString(R.string.loans_detail));
            intent.putExtra("layoutId", R.layout.activity_loan_detail_b);
            intent.putExtra("loanId", loan.getLoanId());
            startActivity(intent);
        }

        private void loadLoanDetail()
        {
            // A failed detail request leaves the row showing its header only.
            detailDisposable = ServiceCreator.createWrappedWithDefaultLogin("borrow-accounts/self/loans/" + loan.getLoanId(), retrofit.create(RepaymentService.class).getLoanDetail(loan.getLoanId())).subscribe(wrapper -> onLoanDetailLoaded(wrapper), error -> { });
            // The same disposable is kept in detailDisposable, so the next bind can cancel it, and
            // is also registered through addDisposable on the fragment.
            addDisposable(detailDisposable);
        }

        private void onLoanDetailLoaded(ContentWrapper<LoanDetailEntity> wrapper) throws Exception
        {
            // The detail is stored even when it is null. Only a non-null detail triggers a rebind,
            // so a null one leaves the row header-only until the list is rebound for another
            // reason.
            loan.setDetail(wrapper.getContent());
            if (wrapper.getContent() != null)
                adapter.notifyDataSetChanged();
        }
    }
}
