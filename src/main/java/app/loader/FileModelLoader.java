package app.loader;

import java.io.File;

import app.load.LoadOptions;
import app.load.ModelLoader;

import app.engine.Resource;

/**
 * Accepts every File and wraps it unchanged; width, height and options are ignored.
 */
public class FileModelLoader implements ModelLoader<File, File> {

    @Override
    public Resource<File> buildLoadData(File model, int width, int height,
                                 LoadOptions options) {
        return new FileResource(model);
    }

    @Override
    public boolean canHandle(File source, LoadOptions options) {
        return true;
    }
}
