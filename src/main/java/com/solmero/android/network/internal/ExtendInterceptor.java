/*
 * An OkHttp interceptor that runs a list of inner interceptors one after another. With no inner
 * interceptors, the call simply proceeds. Each inner interceptor gets a MyChain that wraps the
 * previous chain and carries the previous response, so only the first inner interceptor reaches
 * the upstream chain and later ones receive the earlier result.
 */
package com.solmero.android.network.internal;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ExtendInterceptor implements Interceptor {
    private List<Interceptor> interceptors = new ArrayList<>(2);

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Response response = null;
        if (interceptors != null && interceptors.size() > 0) {

            // The loop walks a copy, so changes to the field while it runs cannot break the
            // iteration.
            List<Interceptor> localInterceptors = new ArrayList<>();
            localInterceptors.addAll(interceptors);

            for (Interceptor interceptor : localInterceptors) {
                // The first MyChain holds a null response and forwards proceed upstream, while
                // each later one holds the previous interceptor's response.
                chain = new MyChain(chain.request(), chain.connection(), chain, response);
                response = interceptor.intercept(chain);
            }
        } else {
            response = chain.proceed(chain.request());
        }

        return response;
    }

    static class MyChain implements Interceptor.Chain {
        private Request request;
        private Connection connection;
        private Interceptor.Chain upstreamChain;
        private Response response;

        MyChain(Request request, Connection connection, Interceptor.Chain upstreamChain, Response response) {
            this.request = request;
            this.connection = connection;
            this.upstreamChain = upstreamChain;
            this.response = response;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Response proceed(@NonNull Request request) throws IOException {
            // A stored response short-circuits the call and ignores the passed request, so an
            // inner interceptor cannot send a changed request once an earlier one has answered.
            return response != null ? response : upstreamChain.proceed(request);
        }

        @Override
        public Connection connection() {
            return connection;
        }
    }
}
