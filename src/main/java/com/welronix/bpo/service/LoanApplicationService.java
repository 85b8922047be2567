/*
 * Lists the current borrower's loan applications, filtered by the subType query, as LoanEntity
 * items.
 */
package com.welronix.bpo.service;

import com.welronix.bpo.service.loanapplication.LoanEntity;

import io.reactivex.Flowable;

import java.util.List;

import retrofit2.adapter.rxjava2.Result;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LoanApplicationService {

  @GET("gw/loanriver-api/v3/borrowers/self/applications")
  Flowable<Result<List<LoanEntity>>> withdrawing(@Query("subType") String subType);
}
