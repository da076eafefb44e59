/*
 * Stand-in for androidx.appcompat's AlertDialog: the platform AlertDialog and its Builder.
 */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Unlike appcompat, where AlertDialog extends AppCompatDialog, this stub extends the platform
 * AlertDialog, and its Builder returns platform dialogs.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context, int theme) { super(context, theme); }

    public static class Builder {
        private final android.app.AlertDialog.Builder builder;

        public Builder(Context context) { builder = new android.app.AlertDialog.Builder(context); }

        public Builder(Context context, int theme) { builder = new android.app.AlertDialog.Builder(context, theme); }

        public Builder setTitle(CharSequence title) { builder.setTitle(title); return this; }

        public Builder setMessage(CharSequence message) { builder.setMessage(message); return this; }

        public Builder setView(View view) { builder.setView(view); return this; }

        public Builder setCancelable(boolean cancelable) { builder.setCancelable(cancelable); return this; }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(text, listener);
            return this;
        }

        public android.app.AlertDialog create() { return builder.create(); }

        public android.app.AlertDialog show() { return builder.show(); }
    }
}
