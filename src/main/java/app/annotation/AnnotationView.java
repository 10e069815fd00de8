package app.annotation;

import app.model.AnnotationData;

/**
 * A view placed on a book page for one annotation (link, inline image or video).
 */
public interface AnnotationView {
    AnnotationData getData();

    void setData(AnnotationData data);

    boolean isZoomable();

    void setZoomable(boolean zoomable);

    void setZoomScale(float zoom, boolean forIncrement);
}
