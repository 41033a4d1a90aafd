/*
 * Glide decoder that hands a File through as its own resource: it accepts every source and wraps
 * it in a FileResource, ignoring width, height and options.
 */
package app.file.loader;

import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import java.io.File;

public class FileLoaderFactory implements ResourceDecoder<File, File> {


    @Override
    public boolean handles(File source, Options options) {
        return true;
    }

    @Override
    public Resource<File> decode(File source, int width, int height, Options options) {
        return new FileResource(source);
    }
}
