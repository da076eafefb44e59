/* Stand-in for androidx.fragment's FragmentActivity (an AAR no registry here serves as a jar). */
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
