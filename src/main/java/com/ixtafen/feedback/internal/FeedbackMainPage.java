/*
 * Builds the description page from the data the controller holds for this layout. data[0] is the
 * FeedbackReason, and data[1] and data[2] are the fast-clean and swap flags. The fields are filled
 * from the shared draft, and the draft's image list drives the four SnapshotCards through reload,
 * which runs again after each image is added or removed. Picking goes through the lifecycle
 * fragment, copies the image on the worker, caches the bitmap and appends to the draft in a posted
 * task. Next writes the text into the draft only after validation passes.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.ixtafen.android.feedback.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The page where the user describes the problem for the reason picked: the text, a way to reach
 * them and up to four snapshots. Next stores them in the draft and goes on to the finish page.
 */
final class FeedbackMainPage extends Page<LinearLayout> {

    /** One snapshot slot: the image with its close button, or the add button. */
    static final class SnapshotCard {
        /**
         * The whole card is clickable; the page attaches pick for its index to this view.
         */
        final View parent;
        final ImageView image;
        private final View add;
        private final View close;

        SnapshotCard(View parent) {
            this.parent = parent;
            image = parent.findViewById(R.id.feedback_shot_image);
            add = parent.findViewById(R.id.feedback_shot_add);
            close = parent.findViewById(R.id.feedback_shot_close);
        }

        /**
         * The bitmap can be null when neither the cache nor the file gave one; the slot then shows
         * an empty image but keeps its close button.
         */
        void showImage(@Nullable Bitmap bitmap, View.OnClickListener onClose) {
            parent.setVisibility(View.VISIBLE);
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
            add.setVisibility(View.GONE);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(onClose);
        }

        void showAddImage() {
            parent.setVisibility(View.VISIBLE);
            // The old bitmap is cleared so a card turned back into the add slot does not keep the
            // removed image.
            image.setImageBitmap(null);
            image.setVisibility(View.GONE);
            add.setVisibility(View.VISIBLE);
            close.setVisibility(View.GONE);
        }

        void hide() {
            parent.setVisibility(View.GONE);
        }
    }

    /**
     * The form of feedback_submit_layout. useFastClean shows a button that empties the
     * description; swapCustomInputView puts the description, the user's own words, first.
     */
    static final class CustomSubmitLayout {
        final View root;
        final EditText userInput;
        final EditText contactInput;
        /**
         * There are always four slots, matching the loops over 0..3 in the page.
         */
        final SnapshotCard[] shotCards = new SnapshotCard[4];

        CustomSubmitLayout(View root, boolean useFastClean, boolean swapCustomInputView) {
            this.root = root;
            userInput = root.findViewById(R.id.feedback_user_input);
            contactInput = root.findViewById(R.id.feedback_contact_input);
            shotCards[0] = new SnapshotCard(root.findViewById(R.id.feedback_shot_card_1));
            shotCards[1] = new SnapshotCard(root.findViewById(R.id.feedback_shot_card_2));
            shotCards[2] = new SnapshotCard(root.findViewById(R.id.feedback_shot_card_3));
            shotCards[3] = new SnapshotCard(root.findViewById(R.id.feedback_shot_card_4));
            final View clean = root.findViewById(R.id.feedback_clean);
            clean.setVisibility(useFastClean ? View.VISIBLE : View.GONE);
            clean.setOnClickListener(v -> userInput.setText(""));
            // Moves the description field to index 0 of its parent, ahead of its siblings; this
            // requires the field's parent to be a ViewGroup.
            if (swapCustomInputView) {
                final ViewGroup group = (ViewGroup) userInput.getParent();
                group.removeView(userInput);
                group.addView(userInput, 0);
            }
        }

        /** A contact, when given, must be an e-mail address or a phone number. */
        boolean check() {
            final String contact = contactInput.getText().toString().trim();
            if (contact.isEmpty() || Patterns.EMAIL_ADDRESS.matcher(contact).matches() || Patterns.PHONE.matcher(contact).matches()) {
                return true;
            }
            Toast.makeText(root.getContext(), R.string.feedback_contact_invalid, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    static int layoutId() {
        return R.layout.feedback_page_main;
    }

    /**
     * Field initializers run after the Page constructor and before the body below, so controller
     * is set when getData is called.
     */
    private final DialogControllerForMain controller = controller();
    private final CustomSubmitLayout submitLayout;

    FeedbackMainPage(LinearLayout view) {
        super(view, layoutId());
        final Object[] data = controller.getData(layoutId());
        final FeedbackReason reason = (FeedbackReason) data[0];
        ((TextView) view.findViewById(R.id.feedback_reason_title)).setText(reason.getTitle(controller.locales));
        // The casts rely on the controller having stored a Boolean at indices 1 and 2 for this
        // layout.
        submitLayout = new CustomSubmitLayout(view.findViewById(R.id.feedback_submit_layout), (Boolean) data[1], (Boolean) data[2]);
        final FeedbackContent content = controller.shared.feedbackContent;
        // Restores the draft's text, so a recovered draft or a return to this page shows what was
        // typed before.
        submitLayout.userInput.setText(content.description());
        submitLayout.contactInput.setText(content.contact());
        for (int i = 0; i < 4; i++) {
            // A final copy of the loop index, so each listener captures its own slot number.
            final int index = i;
            submitLayout.shotCards[i].parent.setOnClickListener(v -> pick(index));
        }
        reload();
        view.findViewById(R.id.feedback_submit).setOnClickListener(v -> next());
    }

    private void next() {
        final String desc = submitLayout.userInput.getText().toString();
        // check runs before the empty test, so an invalid contact shows its toast even when the
        // description is empty, followed by the empty-description toast.
        final boolean check = submitLayout.check();
        if (desc.isEmpty()) {
            Toast.makeText(view.getContext(), R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!check) return;
        // The draft changes only when both checks pass; the contact is stored as typed, without
        // the trim used for validation.
        controller.shared.feedbackContent.description(desc);
        controller.shared.feedbackContent.contact(submitLayout.contactInput.getText().toString());
        controller.switchToFinishedPage();
    }

    /** Copies the picked image into a snapshot file on the worker and shows it in its slot. */
    private void pick(int index) {
        final Context context = view.getContext();
        final FeedbackShared shared = controller.shared;
        // Only the add slot reacts, the one whose index equals the image count. With 2 images,
        // only card 2 opens the picker.
        if (index != shared.feedbackContent.images().size()) return;
        controller.fragment.launchForImage(context, uri -> {
            if (uri == null) return;
            // The name is the MD5 hex of the URI string, so picking the same URI again gives the
            // same name and is rejected just below.
            final String name = Helper.md5(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";
            for (FeedbackContent.ImageFile image : shared.feedbackContent.images()) {
                if (image.name.equals(name)) return;
            }
            // Copying and decoding run on the worker; the draft list is changed only inside the
            // task posted back through the scheduler.
            shared.scheduler.execute(() -> {
                try {
                    final File file = Helper.feedbackSnapshotImageFile(context, name, true);
                    final Bitmap bitmap = Helper.copyBitmapToCache(context, uri, file);
                    // A null result means the resolver gave no stream or the file did not decode;
                    // no slot is added in that case.
                    if (bitmap == null) return;
                    // The bitmap is cached before the post, so the reload that follows finds it
                    // without reading the file again.
                    shared.cache.put(name, bitmap);
                    shared.scheduler.postMainThread(() -> {
                        shared.feedbackContent.images().add(new FeedbackContent.ImageFile(name, file));
                        reload();
                    });
                } catch (IOException e) {
                    // A failed copy is only logged; the draft and the slots stay as they were.
                    e.printStackTrace();
                }
            });
        }, () -> Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show());
    }

    private void reload() {
        // This is the draft's live list, so the close handler below edits the draft directly.
        final List<FeedbackContent.ImageFile> images = controller.shared.feedbackContent.images();
        for (int i = 0; i < 4; i++) {
            final SnapshotCard card = submitLayout.shotCards[i];
            if (i < images.size()) {
                final FeedbackContent.ImageFile image = images.get(i);
                Bitmap bitmap = controller.shared.cache.get(image.name);
                // On a cache miss the image is read from its snapshot file. A missing file yields
                // null, and a read error is logged and also leaves null.
                if (bitmap == null) {
                    try {
                        bitmap = Helper.loadFeedbackSnapshotImage(view.getContext(), image.name);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Removal is by object, so the other images move up one slot when reload runs.
                card.showImage(bitmap, v -> {
                    images.remove(image);
                    reload();
                });
            } else if (i == images.size()) {
                card.showAddImage();
            } else {
                card.hide();
            }
        }
    }
}
