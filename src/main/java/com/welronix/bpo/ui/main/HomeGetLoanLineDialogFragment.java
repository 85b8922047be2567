/*
 * Dialog that shows the loan line amount passed in its arguments under "LoanRiverQuota" and closes
 * on a tap of the acknowledge text, on back, or on a touch outside.
 */
package com.welronix.bpo.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solmero.android.common.viewholder.AutomaticViewHolderUtil;
import com.solmero.android.common.viewholder.Res;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.welronix.bpo.R;
import com.welronix.bpo.util.Formatter;

public class HomeGetLoanLineDialogFragment extends DialogFragment implements View.OnClickListener {
  @Res TextView tvISee;
  @Res TextView tvHomeGetLoanLineAmount;

  public HomeGetLoanLineDialogFragment() {
    super();
    // The style is set in the constructor so it is in place before the dialog is created.
    setStyle(STYLE_NORMAL, R.style.DRDialogFragment);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_home_get_loan_line_dialog, container);
    // Binding must come before initContent, which uses the @Res fields.
    AutomaticViewHolderUtil.bind(this, view);
    initContent();
    return view;
  }

  private void initContent() {
    // The caller must set arguments, or getArguments() is null; a missing key yields 0.0.
    double amount = this.getArguments().getDouble("LoanRiverQuota");
    tvHomeGetLoanLineAmount.setText(Formatter.formatOptionalDecimal(amount));
    tvISee.setOnClickListener(this);
    setCancelable(true);
    getDialog().setCanceledOnTouchOutside(true);
  }

  @Override @Instrumented public void onClick(View v) {
    VdsAgent.onClick(this, v);
    if (v.getId() == R.id.tvISee) {
      dismiss();
    }
  }
}
