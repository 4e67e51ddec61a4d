/*
 * Wraps the next Retrofit body converter so that a body declared empty yields null instead of
 * being parsed.
 */
package com.jalvidor.base.http;

import retrofit2.Converter;
import retrofit2.Retrofit;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

class ResponseBodyConverterFactory extends Converter.Factory {

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        final Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody body) throws IOException {
                // Only an explicit length of 0 short-circuits; an unknown length (-1) still goes
                // to the delegate.
                Object obj = body.contentLength() == 0 ? null : delegate.convert(body);// 空响应体返回null
                return obj;
            }
        };
    }
}
