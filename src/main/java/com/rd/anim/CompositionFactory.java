package com.rd.anim;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieResult;

import java.io.InputStream;

public class CompositionFactory {

    /**
     * Parses animation JSON in the Lottie format with Lottie, which closes the stream. A result
     * without a value holds the failure.
     */
    public static LottieResult<Composition> fromInputStreamSync(InputStream stream, String cacheKey) {
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromJsonInputStreamSync(stream, cacheKey);
        if (result.getValue() == null) {
            return new LottieResult<>(result.getException());
        }
        return new LottieResult<>(new Composition(result.getValue()));
    }
}
