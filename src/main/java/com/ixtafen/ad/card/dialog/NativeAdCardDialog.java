/*
 * Shows one ad as a dialog and reports its life to an optional listener. The constructor takes the
 * first ad of the config. onCreate fills the views, wires the clicks and loads the picture. show
 * and dismiss set the static flag and register or unregister this dialog for the "IxtafenAdCard"
 * messages, so a destroy message closes whichever card is on screen. Set the listener before show,
 * or onShow and onAdSelect are missed.
 */
package com.ixtafen.ad.card.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtafen.ad.card.R;
import com.ixtafen.ad.card.info.AdInfo;
import com.ixtafen.ad.card.info.ConfigInfo;
import com.ixtafen.ad.card.listener.OnNativeAdCardListener;
import com.ixtafen.lib.message.IxtafenMessage;
import com.ixtafen.lib.message.Message;
import com.ixtafen.service.core.FileDownloader;

import java.io.File;

/**
 * The ad card: the config's first ad with its picture, texts and button. A click opens the ad's
 * link, or the store page of its app; the close button shows after the config's delay.
 * IxtafenAdCard.destroy closes it.
 */
public class NativeAdCardDialog extends Dialog implements IxtafenMessage.OnMessageListener {
    /** Whether a card is on screen. */
    public static boolean mSaveInstanceShowing = false;

    private final ConfigInfo configInfo;
    private final AdInfo adInfo;
    private OnNativeAdCardListener listener;

    public NativeAdCardDialog(Context context, ConfigInfo configInfo) {
        super(context, R.style.IxtafenAdCardDialog);
        this.configInfo = configInfo;
        // The config needs at least one ad: an empty adList makes get(0) throw here.
        this.adInfo = configInfo.adList.get(0);
        // With both off, neither the back key nor a touch outside closes the card, so it closes
        // only through the close button, a click or a destroy message.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void setOnNativeAdCardListener(OnNativeAdCardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixtafen_ad_card_dialog);
        ((TextView) findViewById(R.id.ad_card_title)).setText(adInfo.title);
        ((TextView) findViewById(R.id.ad_card_caption)).setText(adInfo.caption);
        ((TextView) findViewById(R.id.ad_card_desc)).setText(adInfo.desc);
        final TextView button = findViewById(R.id.ad_card_button);
        button.setText(adInfo.button);
        button.setOnClickListener(v -> click());
        findViewById(R.id.ad_card_image).setOnClickListener(v -> click());
        final View close = findViewById(R.id.ad_card_close);
        // The listener hears onClose before dismiss runs.
        close.setOnClickListener(v -> {
            if (listener != null) listener.onClose();
            dismiss();
        });
        // The delay is in milliseconds: 3000 reveals the close button after three seconds, and 0
        // reveals it on the next pass of the UI loop.
        close.postDelayed(() -> close.setVisibility(View.VISIBLE), configInfo.closeStartDelay);
        showImage();
    }

    /** The picture from the download cache, fetched first when it isn't there yet. */
    private void showImage() {
        if (adInfo.img == null) return;
        final ImageView image = findViewById(R.id.ad_card_image);
        final File file = FileDownloader.cacheFile(getContext(), adInfo.img);
        // A cached file is decoded at once on the calling thread; only a cache miss downloads.
        if (file.isFile()) {
            image.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        new FileDownloader().download(adInfo.img, (fileInfo, result) -> {
            if (result.state != FileDownloader.Result.STATE_SUCCESS) return;
            final Bitmap bitmap = BitmapFactory.decodeFile(fileInfo.path);
            // Posting to the view sets the bitmap on the UI thread, whatever thread the download
            // callback runs on; a failed download leaves the image view as the layout draws it.
            image.post(() -> image.setImageBitmap(bitmap));
        });
    }

    private void click() {
        if (listener != null) listener.onAdClick(adInfo);
        final Uri target = adInfo.link != null && !adInfo.link.isEmpty() ? Uri.parse(adInfo.link)
                : Uri.parse("market://details?id=" + adInfo.pkg);
        // NEW_TASK lets the dialog's context start the activity even when that context is not an
        // activity.
        final Intent intent = new Intent(Intent.ACTION_VIEW, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            getContext().startActivity(intent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        mSaveInstanceShowing = true;
        IxtafenMessage.register("IxtafenAdCard", this);
        // The listener hears onShow first, then onAdSelect with the shown ad.
        if (listener != null) {
            listener.onShow();
            listener.onAdSelect(adInfo);
        }
    }

    @Override
    public void dismiss() {
        mSaveInstanceShowing = false;
        IxtafenMessage.unregister("IxtafenAdCard", this);
        super.dismiss();
    }

    @Override
    public void onMessage(Message message) {
        if ("destroy".equals(message.what) && isShowing()) {
            dismiss();
        }
    }
}
