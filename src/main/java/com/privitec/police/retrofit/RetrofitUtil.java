/*
 * Builds a new Retrofit client with its own OkHttpClient on each call, returning RxJava 2
 * Observables of raw response bodies.
 */
package com.privitec.police.retrofit;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

public class RetrofitUtil {

    public static ApiService Api(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public interface ApiService {
        /**
         * @param path 相对于baseUrl的地址，带参数
         */
        @GET
        Observable<ResponseBody> testLogin(@Url String path);
    }
}
