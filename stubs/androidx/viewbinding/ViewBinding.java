/* Stand-in for androidx.viewbinding.ViewBinding (androidx.databinding:viewbinding, not served here), which PermissionX
 * 1.6.1's generated bindings implement. */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
