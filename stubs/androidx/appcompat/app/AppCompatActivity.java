/* Stand-in for androidx.appcompat's AppCompatActivity (an AAR no registry here serves as a jar). */
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
