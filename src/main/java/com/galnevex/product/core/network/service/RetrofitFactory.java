/*
 * Builds a fresh Retrofit on each call, using GexinMsgReceiver.serverUrl as it reads at that
 * moment, so call it only after ReaderApplication.onCreate; Retrofit needs that URL to be non-null
 * and to end in "/".
 */
package com.galnevex.product.core.network.service;

import com.galnevex.product.push.GexinMsgReceiver;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitFactory {
    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(GexinMsgReceiver.serverUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .build()
                .create(service);
    }
}
