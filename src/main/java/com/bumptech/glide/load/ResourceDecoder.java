package com.bumptech.glide.load;

import java.io.IOException;

import options.DecodeOptions;
import resource.Resource;

public interface ResourceDecoder<T, Z> {
    Resource<Z> decode(T source, int width, int height, DecodeOptions options) throws IOException;

    boolean handles(T source, DecodeOptions options) throws IOException;
}
