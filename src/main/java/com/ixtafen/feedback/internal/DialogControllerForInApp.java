/*
 * Drives the in-app feedback dialog opened from the main feedback flow, wiring its continue, close
 * and submit buttons, four screenshot slots and two order-query links to one click handler.
 * Continuing swaps the hint for the submission form, closing returns to the parent dialog, and
 * submitting validates input, copies it into the FeedbackContent held by the shared FeedbackShared
 * and hands off to its submit. Screenshots are picked through the parent's fragment, decoded on
 * the shared scheduler, kept in the shared cache and recorded in the content's image list, which
 * is what slots are redrawn from.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.FeedbackInAppDialog;
import com.ixtafen.feedback.view.FeedbackAnimView;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;

public final class DialogControllerForInApp implements View.OnClickListener {
    private final FeedbackInAppDialog dialog;
    private final DialogControllerForMain parentController;
    /**
     * Taken from the parent so both controllers read and write the same feedback content, cache
     * and scheduler.
     */
    private final FeedbackShared shared;
    private final FeedbackMainPage.CustomSubmitLayout submitLayout;
    /**
     * Cards built from this dialog's shot-card views, indexed 0 to 3 by the click handler; redraws
     * go through submitLayout.shotCards instead.
     */
    private final FeedbackMainPage.SnapshotCard[] shotCards;

    /**
     * Set only when the user continues into the form; onDestroy passes it to destroyForMain.
     */
    private boolean clean = false;

    /**
     * Fails fast with IllegalArgumentException when the id is absent from this dialog; the
     * unchecked cast means a wrong view type surfaces as ClassCastException where the result is
     * assigned.
     */
    private <T extends View> T findView(int id) {
        View view = dialog.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("ID does not reference a View inside this Dialog");
        }
        @SuppressWarnings("unchecked")
        T v = (T) view;
        return v;
    }

    public DialogControllerForInApp(FeedbackInAppDialog dialog,
                                    DialogControllerForMain parentController) {
        this.dialog = dialog;
        this.parentController = parentController;
        this.shared = parentController.shared;

        // The dialog's content must already be set, since every view is looked up in it and a
        // missing one throws.
        findView(R.id.feedback_continue).setOnClickListener(this);
        findView(R.id.feedback_close).setOnClickListener(this);
        findView(R.id.feedback_submit).setOnClickListener(this);

        shotCards = new FeedbackMainPage.SnapshotCard[4];
        shotCards[0] = new FeedbackMainPage.SnapshotCard(findView(R.id.feedback_shot_card_1));
        shotCards[1] = new FeedbackMainPage.SnapshotCard(findView(R.id.feedback_shot_card_2));
        shotCards[2] = new FeedbackMainPage.SnapshotCard(findView(R.id.feedback_shot_card_3));
        shotCards[3] = new FeedbackMainPage.SnapshotCard(findView(R.id.feedback_shot_card_4));

        submitLayout =
                new FeedbackMainPage.CustomSubmitLayout(findView(R.id.feedback_in_app), false, true);

        for (FeedbackMainPage.SnapshotCard shotCard: shotCards) {
            shotCard.parent.setOnClickListener(this);
        }

        TextView queryOrder = findView(R.id.feedback_query_order);
        // setFlags replaces all paint flags, so anti-aliasing is enabled again afterwards.
        queryOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        queryOrder.getPaint().setAntiAlias(true);
        queryOrder.setOnClickListener(this);

        queryOrder = findView(R.id.feedback_query_order_2);
        queryOrder.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        queryOrder.getPaint().setAntiAlias(true);
        queryOrder.setOnClickListener(this);
    }

    private void loadBitmapFromIntent(final FeedbackMainPage.SnapshotCard snapshotCard, final int index) {
        final Context context = submitLayout.root.getContext();
        // The second callback runs when permission is denied and shows a toast; a null uri means
        // nothing was picked.
        parentController.fragment.launchForImage(context, uri -> {
            if (uri == null) return;
            // The name is the MD5 of the uri string plus ".png", so picking the same uri twice
            // gives the same name and the loop below drops the repeat.
            final String name =
                    Helper.md5(uri.toString().getBytes(StandardCharsets.UTF_8)) + ".png";

            // 防止重复添加
            for (FeedbackContent.ImageFile imageFile: shared.feedbackContent.images()) {
                if (imageFile.name.equals(name)) return;
            }

            // Loading runs on the scheduler, off the UI thread: the memory cache is tried first,
            // then an existing snapshot file of that name.
            shared.scheduler.execute(() -> {
                Bitmap bitmap = shared.cache.get(name);
                try {
                    if (bitmap == null) {
                        bitmap = Helper.loadFeedbackSnapshotImage(context, name);
                    }
                    if (bitmap != null) {
                        showSnapshotImage(snapshotCard, bitmap, name, index, null);
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // 出异常或者没有获得bitmap则需要重新读取一次文件
                try {
                    // Reached when cache and file gave nothing or reading failed: the uri content
                    // is copied into a new snapshot file and decoded; a null bitmap leaves the
                    // slot unchanged.
                    File imageFile = Helper.feedbackSnapshotImageFile(context, name, true);
                    final Bitmap finalBitmap = Helper.copyBitmapToCache(context, uri, imageFile);
                    if (finalBitmap != null) {
                        showSnapshotImage(snapshotCard, finalBitmap, name, index, imageFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            });
        }, () -> Toast.makeText(context, R.string.feedback_permission_denied, Toast.LENGTH_SHORT).show());
    }

    private void reloadSnapshotImage() {
        List<FeedbackContent.ImageFile> imageList = shared.feedbackContent.images();
        // Walks slots in order against the image list; with two images, slots 0 and 1 show them,
        // slot 2 shows the add button and slot 3 is hidden.
        int index = -1;
        for (FeedbackMainPage.SnapshotCard shotCard: submitLayout.shotCards) {
            index++;
            final int size = imageList.size();
            if (size > index) {
                final String name = imageList.get(index).name;
                Bitmap image = shared.cache.get(name);

                // A cache miss reloads from disk and refills the cache; if that fails the card is
                // given a null image.
                if (image == null) {
                    try {
                        image = Helper.loadFeedbackSnapshotImage(submitLayout.root.getContext(), name);
                        if (image != null) {
                            shared.cache.put(name, image);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                shotCard.showImage(image, v -> snapshotCloseClick(name));
            } else if (size == index) {
                shotCard.showAddImage();
            } else {
                shotCard.hide();
            }
        }
    }

    /**
     * Logs the call, then starts the activity; a null intent is ignored.
     */
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private void showSnapshotImage(final FeedbackMainPage.SnapshotCard snapshotCard,
                                   final Bitmap bitmap,
                                   final String name,
                                   final int index,
                                   File imageFile) {
        // The fresh bitmap replaces any cached entry of the same name.
        shared.cache.remove(name);
        shared.cache.put(name, bitmap);
        // Only slots 0 to 2 have a next slot to reveal. View updates are posted to the main thread
        // because this runs on the scheduler.
        final FeedbackMainPage.SnapshotCard nextShotCard = index < 3 ? submitLayout.shotCards[index + 1] : null;
        shared.scheduler.postMainThread(() -> {
            snapshotCard.showImage(bitmap, v -> snapshotCloseClick(name));
            if (nextShotCard != null) {
                nextShotCard.showAddImage();
            }
        });

        // A freshly copied file is marked for deletion at VM exit; otherwise the existing snapshot
        // file is resolved by name.
        if (imageFile != null) {
            imageFile.deleteOnExit();
        } else {
            imageFile = Helper.feedbackSnapshotImageFile(snapshotCard.image.getContext(), name,
                    false);
        }
        // The image is recorded in the shared content after the view update has been posted.
        FeedbackContent.ImageFile file = new FeedbackContent.ImageFile(name, imageFile);
        shared.feedbackContent.images().add(file);
    }

    private void snapshotCloseClick(String name) {
        // Removes only the first entry with that name, then redraws every slot so the remaining
        // images close the gap.
        Iterator<FeedbackContent.ImageFile> images = shared.feedbackContent.images().iterator();
        while (images.hasNext()) {
            if (images.next().name.equals(name)) {
                images.remove();
                break;
            }
        }
        reloadSnapshotImage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.feedback_continue) {
            // The parent's clean flag is cleared before it is dismissed, and this controller's is
            // set for onDestroy.
            parentController.clean = false;
            clean = true;
            parentController.dismiss();
            // Swaps the hint for the form and redraws the slots from images already held in the
            // shared content.
            findView(R.id.feedback_in_app_hint).setVisibility(View.GONE);
            findView(R.id.feedback_in_app).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.feedback_title)).setText(R.string.feedback_in_app);
            reloadSnapshotImage();
        } else if (id == R.id.feedback_close) {
            // Closing returns to the parent dialog rather than ending the flow.
            dialog.dismiss();
            parentController.show();
        } else if (id == R.id.feedback_submit) {
            // check() is evaluated before the description test; an empty description shows a toast
            // and stops, a failed check stops here without one, and only then are contact and
            // description stored and submit called with dialog dismissal as its callback.
            String desc = submitLayout.userInput.getText().toString();
            final boolean check = submitLayout.check();
            if (desc.isEmpty()) {
                Toast.makeText(submitLayout.root.getContext(),
                        R.string.feedback_description_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!check) return;
            String contactWay = submitLayout.contactInput.getText().toString();
            shared.feedbackContent.contact(contactWay);
            shared.feedbackContent.description(desc);
            shared.submit((Button) submitLayout.root.findViewById(R.id.feedback_submit),
                    (FeedbackAnimView) submitLayout.root.findViewById(R.id.feedback_finish_anim),
                    dialog::dismiss, true);
        } else if (id == R.id.feedback_shot_card_1) {
            // Each card click opens the picker for that card's index.
            loadBitmapFromIntent(shotCards[0], 0);
        } else if (id == R.id.feedback_shot_card_2) {
            loadBitmapFromIntent(shotCards[1], 1);
        } else if (id == R.id.feedback_shot_card_3) {
            loadBitmapFromIntent(shotCards[2], 2);
        } else if (id == R.id.feedback_shot_card_4) {
            loadBitmapFromIntent(shotCards[3], 3);
        } else if (id == R.id.feedback_query_order || id == R.id.feedback_query_order_2) {
            // Both order-query links open the same help page through an ACTION_VIEW intent.
            Uri uri = Uri.parse("https://support.google.com/googleplay/answer/2850369");
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            safeStartActivity(v.getContext(), intent);
        }
    }

    /**
     * Tells the shared destroy step whether the user reached the form.
     */
    public void onDestroy() {
        shared.destroyForMain(clean);
    }
}
