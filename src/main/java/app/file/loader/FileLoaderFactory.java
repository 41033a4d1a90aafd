package app.file.loader;

import com.bumptech.glide.load.ResourceDecoder;

import g2.d_2;

import j2.c_2;

import java.io.File;

/**
 * Accepts every File and wraps the source as given; the requested width and height are not used.
 */
public class FileLoaderFactory implements ResourceDecoder<File, File> {


    @Override
    public boolean handles(File source, d_2 options) {
        return true;
    }

    @Override
    public c_2<File> decode(File source, int width, int height, d_2 options) {
        return new FileDataFetcher(source);
    }
}
