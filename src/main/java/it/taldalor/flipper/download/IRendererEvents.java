/*
 * Told by the Renderer's thread once a page's image is rendered.
 */
package it.taldalor.flipper.download;

import it.taldalor.flipper.models.Page;

public interface IRendererEvents {
    void PDFCompleted(Page page);
}
