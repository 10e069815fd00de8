/*
 * Decodes a Glide File model into a File resource by wrapping the same File in a FileResource
 * without reading it; handles accepts every source.
 */
package app.loader;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

public class FileModelLoader implements ResourceDecoder<File, File> {

    @Override
    public Resource<File> decode(File model, int width, int height,
                                 Options options) {
        return new FileResource(model);
    }

    @Override
    public boolean handles(File source, Options options) {
        // Claims every File with any options, so Glide routes each File source here.
        return true;
    }
}
