// Stand-in for Media3's androidx.media3.transformer.EditedMediaItemSequence: items played one after
// another, taking their video or their audio.
package androidx.media3.transformer;

import java.util.List;

public final class EditedMediaItemSequence {
    public final List<EditedMediaItem> editedMediaItems;
    public final boolean video;

    private EditedMediaItemSequence(List<EditedMediaItem> items, boolean video) {
        this.editedMediaItems = items;
        this.video = video;
    }

    public static EditedMediaItemSequence withVideoFrom(List<EditedMediaItem> items) {
        return new EditedMediaItemSequence(items, true);
    }

    public static EditedMediaItemSequence withAudioFrom(List<EditedMediaItem> items) {
        return new EditedMediaItemSequence(items, false);
    }
}
