package it.taldalor.flipper.thumbnail;

import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Section;

/**
 * Taps on the thumbnail strip: a section, or a page (each with its zero-based page index).
 */
public interface IThumbnailEvents {
    void onSectionClick(Section section, int page);

    void onThumbnailClick(Page page, int position);
}
